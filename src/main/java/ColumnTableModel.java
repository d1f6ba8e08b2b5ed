import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only preview of the rows to import in the column setup dialog.
 * Model column i is data column i. When the format uses a header line, row 0 names the columns
 * and is not shown as data.
 */
public final class ColumnTableModel extends AbstractTableModel {
  private Vector    data;
  private int       columnCount;
  private boolean   header;

  public ColumnTableModel(Vector data, int columnCount, CsvFormat format) {
    this.data        = data;
    this.columnCount = columnCount;
    this.header      = format.isUseHeader() && data.size() > 0;
  }

  @Override
  public final int getRowCount() {
    return this.header ? this.data.size() - 1 : this.data.size();
  }

  @Override
  public final int getColumnCount() {
    return this.columnCount;
  }

  @Override
  public final String getColumnName(int column) {
    if (this.header) {
      Vector row = (Vector) this.data.get(0);

      if (column < row.size()) {
        return (String) row.get(column);
      }
    }

    return super.getColumnName(column);
  }

  @Override
  public final Object getValueAt(int row, int column) {
    Vector values = (Vector) this.data.get(this.header ? row + 1 : row);

    // A short row shows empty cells past its end.
    if (column >= values.size()) {
      return "";
    }

    return values.get(column);
  }
}
