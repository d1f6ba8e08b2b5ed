/*
 * Presents each field of the form data as a read-only row holding its name, type name, label and a
 * text list of its feature flags. The column names are looked up once when the class loads, while
 * every cell is read from the model on demand, so the panel only needs to fire table events after
 * changes.
 */
import javax.swing.table.AbstractTableModel;

/**
 * Data model for Structure panel.
 */
public final class StructureTableModel extends AbstractTableModel {

  /**
   * Indexed by column number; its length must stay in step with the 4 returned by getColumnCount.
   */
  private static final String COLUMN_NAMES[] = {
    Messages.get( "se-column-field-name"),
    Messages.get( "se-column-field-type"),
    Messages.get( "se-column-field-label"),
    Messages.get( "se-column-field-features") 
  };

  private FormDataFile  model;

  public StructureTableModel( FormDataFile model) {
    this.model = model;
  }

  // table model's methods

  @Override
  public final int getColumnCount() {
    return 4;
  }

  @Override
  public final String getColumnName( int i) {
    return COLUMN_NAMES[i];
  }

  @Override
  public final int getRowCount() {
    return model.getFieldCount();
  }

  @Override
  public final Object getValueAt( int index, int i) {

    // Column 3 joins the flags that are set with ", " in a fixed order: show-null, hidden, title,
    // dictionary. A field that is hidden and a dictionary gives the hidden text, a comma and
    // space, then the dictionary text; a field with no flags gives an empty string.
    switch (i)  {
      case 0:
        return model.getFieldName( index);
      case 1:
        return ValueTypes.getTypeName( model.getFieldType( index));
      case 2:
        return model.getFieldLabel( index);
      case 3:
        StringBuffer buffer = new StringBuffer( 64);
        boolean flag = model.isShowNull( index);
        if (flag) {
          if (buffer.length() != 0) {
            buffer.append( ", ");
          }
          buffer.append( Messages.get( "se-field-show-null"));
        }
        flag = model.isHidden( index);
        if (flag) {
          if (buffer.length() != 0) {
            buffer.append( ", ");
          }
          buffer.append( Messages.get( "se-field-hidden"));
        }
        flag = model.isTitleField( index);
        if (flag) {
          if (buffer.length() != 0) {
            buffer.append( ", ");
          }
          buffer.append( Messages.get( "se-field-title"));
        }
        flag = model.isDictionary( index);
        if (flag) {
          if (buffer.length() != 0) {
            buffer.append( ", ");
          }
          buffer.append( Messages.get( "se-field-dictionary"));
        }
        return buffer.toString();
    }
    // Any column index past 3 yields an empty string.
    return "";
  }

  @Override
  public final boolean isCellEditable( int i, int j) {
    // No cell is editable, so JTable editing never calls setValueAt.
    return false;
  }

  @Override
  public final void setValueAt( Object obj, int i, int j) {
  }

  @Override
  public final Class getColumnClass( int i) {
    return Object.class;
  }

}
