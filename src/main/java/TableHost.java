/**
 * Interface between table view and data file. Table window contains instances
 * of data file and index access instance which are used to show data in table.
 * This interface acts like bridge between them and is used by table and field
 * models.
 */
public interface TableHost extends ActionHandler {
	/**
	 * Load only one row of data.
	 * 
	 * @return row type.
	 */
	public int loadBody();
	
	/**
	 * Get current index of database.
	 * 
	 * @return database index.
	 */
	public int getIndex();

	/**
	 * Set new value in data file and notify table model for that change.
	 * @param row row to be changed.
	 * @param field field to be changed.
	 * @param value new value.
	 */
	public void updateField(int row, int field, int value);
	
	/**
	 * Is data file dirty.
	 * 
	 * @return <b>true</b> if data file is dirty, otherwise <b>false</b> is
	 *		returned.
	 */
	public boolean isDirty();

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
