/*
 * Presents one row of a FormDataFile as a read-only two-column table, with the file's field names
 * on the left and that row's values as text on the right. setItem chooses the file and row and
 * tells listening tables to reload; with no file the table has zero rows.
 */
import javax.swing.table.AbstractTableModel;

public final class PropertyTableModel extends AbstractTableModel
{
  private static final String[] headers = {Messages.localize("ui-table-header-field"), Messages.localize("ui-table-header-value")};
  private FormDataFile item = null;
  /**
   * Row of the file whose values fill column 1; the table's rows are the file's fields, not its
   * rows.
   */
  private int valueIndex = -1;

  public int getColumnCount() {return 2;}
  public String getColumnName(int columnIndex) { return headers[columnIndex]; }
  public int getRowCount()
  {
    if (item == null)
      return 0;
    return item.getFieldCount();
  }
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
      {
        return item.getFieldName(rowIndex);
      }
      case 1:
      {
        return item.getValue(valueIndex, rowIndex).getText();
      }
    }
    return "";
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
  }
  
  public final void setItem(FormDataFile file, int rowIndex)
  {
    item = file;
    valueIndex = rowIndex;
    fireTableDataChanged();
  }
}
