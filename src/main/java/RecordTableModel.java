import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per record and one column per field; edits are
 * passed to the host as commands.
 */
public final class RecordTableModel extends AbstractTableModel {

  private FormDataFile    model;
  private TableHost       listener;

  public RecordTableModel( FormDataFile model, TableHost listener) {

    this.model = model;
    this.listener = listener;
  }

  @Override
  public final int getColumnCount() {
    return model.getFieldCount();
  }

  @Override
  public final String getColumnName( int index) {
    return model.getFieldName( index);
  }

  @Override
  public final int getRowCount() {
    return model.getRecordCount();
  }

  /**
   * Returns the value of a field in a record.
   *
   * @param index   Record index
   * @param i       Field index
   * @return        Value of the record's field
   */
  @Override
  public final Object getValueAt( int index, int i) {

    return model.getValue( index, i);
  }

  @Override
  public final boolean isCellEditable( int i, int j) {
    return true;
  }

  @Override
  public final void setValueAt( Object value, int row, int col) {

    FieldValue newValue = (FieldValue) value;
    if (ValueTypes.equalValues( newValue, model.getValue( row, col))) {
      return;
    }
    SetValueOp op = new SetValueOp( row, col, newValue);
    listener.execute( op);
  }

  @Override
  public final Class getColumnClass( int i) {
    return FieldValue.class;
  }

}
