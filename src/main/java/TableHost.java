/**
 * Interface between table view and data file. Table window contains instances
 * of data file and index access instance which are used to show data in table.
 * This interface acts like bridge between them and is used by table and field
 * models.
 */
public interface TableHost extends ActionHandler {
	/**
	 * Get the selected record.
	 * 
	 * @return record index, or -1 when no record is selected.
	 */
	public int getSelectedRecord();
	
	/**
	 * Get the selected field.
	 * 
	 * @return field index, or -1 when no field is selected.
	 */
	public int getSelectedField();

	/**
	 * Show the view in a mode and select a record and a field in it.
	 * @param mode view mode, an index of ModeLabels.
	 * @param record record to be selected, or -1.
	 * @param field field to be selected, or -1.
	 */
	public void activate(int mode, int record, int field);
	
	/**
	 * Leave the view: end an open cell edit and store the column widths.
	 * 
	 * @return <b>true</b> if the view may be left, otherwise <b>false</b> is
	 *		returned.
	 */
	public boolean deactivate();

	/**
	 * Execute new action. Also, push action to action history so user can undo
	 * or redo it. 
	 * @param action action to be executed.
	 */
	public void execute(EditOperation action);

	/**
	 * Undo last action.
	 * @param action action to be undone.
	 */
	public void undo(EditOperation action);
}
