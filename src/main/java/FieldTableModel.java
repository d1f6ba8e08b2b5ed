import javax.swing.table.AbstractTableModel;

/**
 * Field table model.
 */
public final class FieldTableModel extends AbstractTableModel {
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static final String columnNames[] = {
			Messages.get("se-column-field-name"),
			Messages.get("se-column-field-type"),
			Messages.get("se-column-field-value")};

	/**
	 * Data source reference.
	 */
	private FormDataFile dataSource;

	/**
	 * Selected row. -1 means that no row is selected and thus fields have no
	 * values.
	 */
	private int selectedRow;

	/**
	 * Table host reference.
	 */
	private TableHost editor;

	/**
	 * Construct table model with <code>datasource</code> as source for data and
	 * <code>editor</code> for table host.
	 * 
	 * @param dataSource data source.
	 * @param editor table host.
	 */
	public FieldTableModel(FormDataFile dataSource, TableHost editor) {
		this.dataSource = dataSource;
		this.editor = editor;
		selectedRow = -1;
	}

	public final int getColumnCount() { return columnNames.length; }
	public final String getColumnName(int column) {
		return columnNames[column];
	}
	/**
	 * Rows of this table are fields of the data file. selectedRow is a data row, and each field
	 * shows its value in that row.
	 */
	public final int getRowCount() { return dataSource.getFieldCount(); }
	
	public final Object getValueAt(int row, int col) {
		switch(col) {
		case 0: return dataSource.getFieldName(row);
		case 1: return ValueTypes.getTypeName(dataSource.getFieldType(row));
		// With no data row selected there is no value to show, so a dash is displayed and the cell
		// is not editable.
		case 2: if(selectedRow == -1) {
					return "-";
				} else {
					return dataSource.getValue(selectedRow, row);
				}
		default: return "";
		}
	}

	public final boolean isCellEditable(int row, int col) {
		if(col == 2 && selectedRow != -1) {
			return true;
		} else {
			return false;
		}
	}

	public final void setValueAt(Object value, int row, int column) {
		if(column == 2 && selectedRow != -1) {
			// Column 2 reports FieldValue as its class while a row is selected, so edited values
			// arrive as FieldValue.
			FieldValue cfg = (FieldValue)value;
			// An unchanged value is dropped, so no no-op command enters the undo history.
			if(ValueTypes.equalValues(cfg,
					dataSource.getValue(selectedRow, row))) {
				return;
			} else {
				// Goes through execute so the change can be undone rather than written directly.
				editor.execute(
					new SetValueOp(selectedRow, row, cfg));
			}
		}
	}

	/**
	 * The class depends on the selection, so it changes whenever setSelectedRow fires a data
	 * change.
	 */
	public final Class getColumnClass(int column) {
		if(column == 2 && selectedRow != -1) {
			return FieldValue.class;
		} else {
			return Object.class;
		}
	}
	
	public final int getSelectedRow() { return selectedRow; }
	
	public final void setSelectedRow(int selectedRow) {
		// Fires only on an actual change. The whole table refreshes, because every value in column
		// 2 and every cell's editability depend on it.
		if(this.selectedRow != selectedRow) {
			this.selectedRow = selectedRow;
			fireTableDataChanged();
		}
	}
}
