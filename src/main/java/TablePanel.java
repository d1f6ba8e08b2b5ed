/*
 * Shows the records of a FormDataFile in a JTable through RecordTableModel. Menu commands, header
 * clicks, popup choices and Alt+Up/Down become EditOperation objects. Every edit passes through
 * execute(), which stores column widths, clears the redo stack and hands the operation the data
 * model, the undo stack and this panel. undo() does the same but uses the redo stack and keeps its
 * contents. The on* callbacks fire the matching table model event and move the selection with
 * selectCell. Column widths live in each field's "column-width" property and are read back in
 * columnAdded whenever the table rebuilds its columns. Right-click popups store the clicked row or
 * column index as user data in the controller's action group; updateMenuState and the context
 * commands in performAction read it back.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Data table (JTable + model) and manipulation edit tables 
public final class TablePanel extends JScrollPane 
	                                        implements EditListener, 
	                                        		   TableHost, 
	                                       				ActionListener, 
	                                        		MouseListener, 
	                                        		   ListSelectionListener,
	                                       				TableColumnModelListener {
    private ProjectWindow 			controller;
    private FormDataFile                       dataModel;
    private RecordTableModel  		  	 tableModel;
    private JTable                      		 table;
    private JPopupMenu                headerPopup;
    private JPopupMenu                   rowPopup;
    /**
     * Both stacks come from the constructor's caller and are passed to each operation's perform().
     * This class itself only clears the redo stack and checks whether either stack is empty.
     */
    private Stack                       undoStack;  // Undo action stack 
    private Stack                       redoStack;  // Redo action stack    
    private StatusListener            selectionSink;
    
    public TablePanel(ProjectWindow controller, FormDataFile dataModel, Stack undoStack, Stack redoStack, StatusListener selectionSink) 
    {
    	this.controller=controller;
    	
        this.dataModel = dataModel;
        this.undoStack = undoStack; 
        this.redoStack = redoStack;
        this.selectionSink=selectionSink;
        
        tableModel = new RecordTableModel(dataModel, this);
        table = new JTable(tableModel);
        setViewportView(table);
        table.setCellSelectionEnabled(true);
        table.setBackground(Color.LIGHT_GRAY);
        // Columns must stay in field order, because saveColumnWidths and columnAdded treat view
        // column i as field i.
        table.getTableHeader().setReorderingAllowed(false);
        // With auto-resize off, columns keep their stored preferred widths and the scroll pane
        // scrolls sideways instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        ListSelectionModel m = table.getSelectionModel();
        m.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m.addListSelectionListener(this);
        
        // Prepare column single selection
        TableColumnModel cm = table.getColumnModel();
        cm.setColumnSelectionAllowed(true);
        ListSelectionModel n = cm.getSelectionModel();
        // Rows may be selected in several intervals, which the multi-record delete uses. Only one
        // column can be selected at a time, which is what the column sort commands read.
        n.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cm.addColumnModelListener(this);

        table.getTableHeader().addMouseListener(this);
        table.addMouseListener(this);
        
        // The following statements defines the default cells editors & renderers
        table.setDefaultEditor(FieldValue.class, new ValueCellEditor(0, controller, dataModel));	
        table.setDefaultRenderer(FieldValue.class, new ValueCellRenderer());

        // Prepare the popup menu that comes out when the user right-clicks a column header.
        AppActionGroup mc = controller.getActions();
        // The header popup's commands 28 and 29, and the row popup's 18, 19, 24 and 25, are
        // answered in performAction from the index that showPopupIfTriggered stores as user data.
        headerPopup = new JPopupMenu();
        mc.addToPopupMenu(headerPopup, 11);
        mc.addToPopupMenu(headerPopup, 12);
        mc.addToPopupMenu(headerPopup, 13);
        mc.addToPopupMenu(headerPopup, -1);
        mc.addToPopupMenu(headerPopup, 28);
        mc.addToPopupMenu(headerPopup, 29);
        // Prepare the popup menu that comes out when the user right-clicks on a row
        rowPopup = new JPopupMenu();
        mc.addToPopupMenu(rowPopup, 18);
        mc.addToPopupMenu(rowPopup, 19);
        mc.addToPopupMenu(rowPopup, -1);
        mc.addToPopupMenu(rowPopup, 24);
        mc.addToPopupMenu(rowPopup, 25);
        // Alt+Up and Alt+Down reach actionPerformed only while the table has focus, with the
        // action commands "move-up" and "move-down".
        table.registerKeyboardAction(this, "move-up",   
        		                               KeyStroke.getKeyStroke(KeyEvent.VK_UP,   InputEvent.ALT_MASK), 
                                       JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "move-down", 
        		                       KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), 
                                       JComponent.WHEN_FOCUSED);
    }

    private int readColumnWidth(int field) {
        // Fallback width, used when parsing the stored property throws for any reason. For
        // example, a missing or non-numeric value gives 150, while "220" gives 220.
        int width = 150;

        try {
            width = Integer.parseInt(dataModel.getFieldProperty(field, "column-width"));
        } catch (Exception ex) {
        }

        return width;
    }

    private void saveColumnWidths() {
        int fieldCount = dataModel.getFieldCount();

        // Relies on the column model holding one column per field in field order, so the view
        // index doubles as the field index.
        for (int field = 0; field < fieldCount; ++field) {
            dataModel.setFieldProperty(field, "column-width",
            		String.valueOf(table.getColumnModel().getColumn(field).getPreferredWidth()));
        }

    }

    // Clear data selection
    private void clearSelection() {
        table.clearSelection();
        // Both anchors are reset to -1 so that no later selection extension starts from the
        // previously selected cell.
        table.getSelectionModel().setAnchorSelectionIndex(-1);
        table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }

    // make a cell visible and select it
    private void selectCell(int rec, int field) {
        // A negative index means no specific record. It becomes 0 when records exist, so
        // selectCell(-1, f) selects the first row of column f. On an empty table it stays negative
        // and nothing is selected.
        if(rec < 0 && dataModel.getRecordCount() > 0) {
            rec = 0;
        }

        if(field < 0 && dataModel.getFieldCount() > 0) {
            field = 0;
        }

        clearSelection();


        Rectangle rect = new Rectangle();
        int i;
        // The scroll target assumes a uniform row height: with 16-pixel rows, record 5 gives y =
        // 80. Record 0 leaves y at 0, and an index past the last record targets the panel's
        // height.
        if(rec >= dataModel.getRecordCount()) {
            rect.y = getHeight();
        } else if(rec > 0) {
            rect.height = table.getRowHeight(rec);

            rect.y = rect.height * rec;
        }

        // x is the sum of the preferred widths of the columns to the left. With widths 150 and
        // 200, field 2 starts at x = 350; field 0 keeps x = 0.
        if(field > 0 && field < dataModel.getFieldCount()) {
            TableColumnModel cm = table.getColumnModel();
            for(i = 0; i < field; ++i) {
                rect.x += cm.getColumn(i).getPreferredWidth();
            }

            rect.width = cm.getColumn(field).getPreferredWidth();
        }

        table.scrollRectToVisible(rect);

        // After the normalisation above, a negative index survives only when there are no records
        // or no fields, so nothing is selected then.
        if(rec >= 0 && field >= 0) {
            table.setRowSelectionInterval(rec, rec);
            table.setColumnSelectionInterval(field, field);
        }

        // The record is reported even when it is -1, so the status display can show that no record
        // is selected.
        selectionSink.showRecordNumber(rec);
    }

    /* Sort records by column
     * field: Column to sort.  
     * ascending:  true for ascending and false for descending sort order.
     */
    private void toggleColumnSort(int field, boolean ascending) {
        // The sort is applied as a PermuteOp built from the model's sorted record order, so it
        // goes through execute like any other edit.
        execute(new PermuteOp(dataModel.sortedRecordIndexes(field, ascending), field));
    }

    // insert a record in the table
    private void pushInsert(int rec) {
        execute(new InsertRecordOp(rec, null));
    }

    // delete a record from the table
    private void pushDelete(int rec) {
        execute(new DeleteRecordOp(rec));
    }

    // move a record in the record list
    private void pushMoveUp(int rec) {
        execute(new MoveRecordUpOp(rec));
    }

    private void pushMoveDown(int rec) {
        execute(new MoveRecordDownOp(rec));
    }

    // Update the state of the Edit menu in the ProjectWindow
    @Override
    public final void updateMenuState(boolean[] state) {
        boolean columnsSelected = table.getSelectedColumnCount() != 0;
        int countOfSelRows = table.getSelectedRowCount();
        int iRow = table.getSelectedRow();
        // The caller's array needs at least 30 entries. Slots 14 and 15 show whether the undo and
        // redo stacks hold anything. Slots 22 and 23 allow a move only with exactly one selected
        // row that is not already first or last; with 10 records and row 9 selected, slot 23 is
        // false.
        state[8] = true;
        state[9] = columnsSelected;
        state[10] = columnsSelected;
        state[11] = true;
        state[12] = true;
        state[13] = true;
        state[14] = !undoStack.empty();
        state[15] = !redoStack.empty();
        state[16] = dataModel.getFieldCount() != 0;
        state[17] = countOfSelRows != 0;
        state[18] = true;
        state[19] = true;
        state[22] = countOfSelRows == 1 && iRow != 0;
        state[23] = countOfSelRows == 1 && iRow != dataModel.getRecordCount() - 1;
        Object contextRow = controller.getActions().getUserData();  // Retrieve selected row in header/record menu
        // Slots 24 and 25 are written only when the action group's user data is an Integer.
        // Otherwise they keep whatever the caller's array held.
        if (contextRow instanceof Integer) {
        	int i = ((Integer) contextRow).intValue();
        	state[24] = i != 0;
	        state[25] = i != dataModel.getRecordCount() - 1;
        }
        state[26] = columnsSelected;
        state[27] = columnsSelected;
        state[28] = true;
        state[29] = true;
    }

    @Override
    public final boolean performAction(int cmd) {
    	// Stop editing cell when appropriate
        TableCellEditor editor;
		// The editor is stopped first so that a pending cell edit is applied before the command
		// reads the selection or changes the data.
		if ((editor = table.getCellEditor()) != null) 
			editor.stopCellEditing();
		
        int iField = table.getSelectedColumn();
        int iRow = table.getSelectedRow();
        // Persist column widths before these commands are processed further
        if (cmd == 6 || cmd == 33) {
            // Commands 6 and 33 match no branch below and end with false, but the widths are
            // stored before the caller goes on with them.
            saveColumnWidths();
        }

        if(cmd == 16) { 
            // An index equal to the record count appends the new record after the last one.
            pushInsert(dataModel.getRecordCount());
            return true;
        }

        if(cmd == 18) { // header/record context menu
            // Uses the row index stored by the popup, not the table selection, which the popup
            // cleared.
            pushInsert(((Integer)controller.getActions().getUserData()).intValue());
            return true;
        }

        int nI;
        if(cmd == 17) {
            // Only OK from the prompt counts as confirmation. Any other answer deletes nothing, but
            // the command still counts as handled.
            if(Command.showPrompt(controller.readHeader(), 
            		Messages.format("msg-delete-record", String.valueOf(table.getSelectedRowCount()))) == JOptionPane.OK_OPTION) {
                // The prompt above gave the count of selected rows, and every one of these rows is
                // deleted.
                int[] selectedRows = table.getSelectedRows();

                int i, j;
                // A simple exchange sort puts the indexes in ascending order; [5, 2, 7] becomes
                // [2, 5, 7]. The loop below then deletes 7, 5 and 2, each as a separate operation
                // through execute. Deleting 2 first would shift record 5 to index 4.
                for (i = 0; i < selectedRows.length - 1; ++i) {
                    for (j = i + 1; j < selectedRows.length; ++j) {
                        if (selectedRows[i] > selectedRows[j]) {
                            nI = selectedRows[i];
                            selectedRows[i] = selectedRows[j];
                            selectedRows[j] = nI;
                        }
                    }
                }

                // delete from the highest index down so lower indexes stay valid
                for (i = selectedRows.length - 1; i >= 0; --i) {
                    pushDelete(selectedRows[i]);
                }
            }

            return true;
        }

        if(cmd == 19) {
            if(Command.showPrompt(controller.readHeader(), 
            		Messages.format("msg-delete-record", "1")) == JOptionPane.OK_OPTION) {
                // The popup variant asks the same prompt with a count of 1 and deletes the row
                // index stored by the popup.
                pushDelete(((Integer)controller.getActions().getUserData()).intValue());
            }

            return true;
        }

        // Commands 22 and 23 move the lowest selected row, as returned by getSelectedRow. Commands
        // 24 and 25 use the stored popup index instead.
        if(cmd == 22) {
            pushMoveUp(iRow);
            return true;
        }

        if(cmd == 24) {
            pushMoveUp(((Integer)controller.getActions().getUserData()).intValue());
            return true;
        }

        if(cmd == 23) {
            pushMoveDown(iRow);
            return true;
        }

        if(cmd == 25) {
            pushMoveDown(((Integer)controller.getActions().getUserData()).intValue());
            return true;
        }

        // Commands 26 and 27 sort by the selected column, ascending and descending. Commands 28
        // and 29 sort by the header column stored by the popup.
        if(cmd == 26) {
            toggleColumnSort(iField, true);
            return true;
        }

        if(cmd == 28) {
            toggleColumnSort(((Integer)controller.getActions().getUserData()).intValue(), true);
            return true;
        }

        if(cmd == 27) {
            toggleColumnSort(iField, false);
            return true;
        }

        if(cmd == 29) {
            toggleColumnSort(((Integer)controller.getActions().getUserData()).intValue(), false);
            return true;
        }

        // Any other command is reported as not handled.
        return false;
    }

    @Override
    public final int getSelectedRecord() 
    {
        // Both getters return -1 when nothing is selected.
        return table.getSelectedRow();
    }

    @Override
	public final int getSelectedField() 
    {
        return table.getSelectedColumn();
    }

    @Override
	public final void activate(int mode, int record, int field) 
    {
        // A structure change makes the JTable rebuild its columns. This triggers columnAdded,
        // which restores the stored widths before the cell is selected.
        tableModel.fireTableStructureChanged();
        selectCell(record, field);
    }

    @Override
	public final boolean deactivate() 
    {
        // Stop any cell editing
        TableCellEditor editor;
		if ((editor = table.getCellEditor()) != null) 
			editor.stopCellEditing();

        // Widths are stored when the panel is left, so the next rebuild of the columns restores
        // them. The method returns true unconditionally.
        saveColumnWidths();
        return true;
    }

    // Edit commands implementation     
    @Override
	public final void execute(EditOperation op) 
    {
        // Widths are saved before the operation runs because several callbacks fire a structure
        // change, and rebuilt columns take their widths from the stored properties. The redo stack
        // is cleared because a new edit starts a fresh history.
        saveColumnWidths(); // save column width
        redoStack.clear();  // clear redo stack
        op.perform(dataModel, undoStack, this);
    }

    @Override
	public final void undo(EditOperation op) 
    {
        saveColumnWidths(); // save column width
        // Unlike execute, undo keeps the redo stack and passes it to the operation in place of the
        // undo stack.
        op.perform(dataModel, redoStack, this);
    }

    @Override
	public final void onValueChanged(int rec, int field) 
    {
        tableModel.fireTableCellUpdated(rec, field);
        selectCell(rec, field);
    }

    @Override
	public final void showRecord(int rec) 
    {
        selectCell(rec, -1);
    }

    @Override
	public final void onRecordDeleted(int rec) 
    {
        // Nothing is reselected after a deletion, and the status shows -1.
        clearSelection();
        tableModel.fireTableRowsDeleted(rec, rec);
        selectionSink.showRecordNumber(-1);
    }

    @Override
	public final void onRecordInserted(int rec) 
    {
        tableModel.fireTableRowsInserted(rec, rec);
        selectCell(rec, -1);
    }

    @Override
	public final void onRecordMovedUp(int rec) 
    {
        // After a move up, rec is the record's new index, so rows rec and rec+1 are the two that
        // changed.
        tableModel.fireTableRowsUpdated(rec, rec+1);
        selectCell(rec, -1);
    }

    @Override
	public final void onRecordMovedDown(int rec) 
    {
        // After a move down, rec is again the new index, so rows rec-1 and rec changed.
        tableModel.fireTableRowsUpdated(rec-1, rec);
        selectCell(rec, -1);
    }

    @Override
	public final void onFieldChanged(int field) 
    {
        tableModel.fireTableStructureChanged();
        selectCell(-1, field);
        // Unlike the other field callbacks, this one also tells the user which field changed, by
        // its current name.
        Command.showInfo(controller.readHeader(), Messages.format("msg-field-properties-changed", dataModel.getFieldName(field)));
    }

    @Override
	public final void onFieldInserted(int field) 
    {
        tableModel.fireTableStructureChanged();
        selectCell(-1, field);
    }

    @Override
	public final void selectField(int field) 
    {
        selectCell(-1, field);
    }

    @Override
	public final void onFieldDeleted() 
    {
        clearSelection();
        // No field index is given, so no column is reselected.
        tableModel.fireTableStructureChanged();
        selectionSink.showRecordNumber(-1);
    }

    @Override
	public final void onRecordsSorted(int field) 
    {
        // Only the row order changes, so a data change is enough and the columns keep their
        // widths. The sorted column is then selected on the first row.
        tableModel.fireTableDataChanged();
        selectCell(-1, field);
    }

    @Override
	public final void onFieldMovedUp(int field) 
    {
       tableModel.fireTableStructureChanged();
       selectCell(-1, field);
    }
    
    @Override
	public final void onFieldMovedDown(int field) 
    {
        tableModel.fireTableStructureChanged();
        selectCell(-1, field);
    }
    
    @Override
	public final void onImportComplete(int rec) 
    {
        // An import changes rows only, so a data change is fired and the columns are kept as they
        // are.
        tableModel.fireTableDataChanged();
        selectCell(rec, -1);
        Command.showInfo(controller.readHeader(), Messages.get("msg-import-complete"));
    }

    // TableColumnModelListener
    @Override
	public final void columnAdded(TableColumnModelEvent e) 
    {
        // Runs for every column the JTable creates, including each rebuild after a structure
        // change. The column index is used as the field index when the stored width is looked up.
        for(int i=e.getFromIndex(); i<=e.getToIndex(); ++i) 
        {
            TableColumn c = table.getColumnModel().getColumn(i);
            c.setPreferredWidth(readColumnWidth(i));
        }
    }

    @Override
	public final void columnRemoved(TableColumnModelEvent e) 
    {
    }

    @Override
	public final void columnMoved(TableColumnModelEvent e) 
    {
    }

    @Override
	public final void columnMarginChanged(ChangeEvent e) 
    {
    }

    @Override
	public final void columnSelectionChanged(ListSelectionEvent e) 
    {
        // Column selection decides slots 9, 10, 26 and 27 in updateMenuState, so the enabled
        // actions are recomputed.
        controller.getActions().refreshEnabled();
    }

    // ListSelectionListener
    @Override
	public final void valueChanged(ListSelectionEvent e)
    {
    	// Every row selection change refreshes the actions and reports the first selected row, or
    	// -1 when none is selected.
    	controller.getActions().refreshEnabled();
        selectionSink.showRecordNumber(table.getSelectedRow());
    }

    // MouseListener
    private void showPopupIfTriggered(MouseEvent e) 
    {
        // Called on both press and release, because platforms differ in which of the two events
        // reports the popup trigger.
        if(e.isPopupTrigger() && e.getSource()==table.getTableHeader()) 
        {
            int column = table.columnAtPoint(e.getPoint());
            if (column<0) 
            	return;  // Ignore if point is outside the column headers

            // Stop editing any cell
            TableCellEditor editor;
    		if ((editor = table.getCellEditor()) != null) 
    			editor.stopCellEditing();
            clearSelection(); // Clear selection before displaying header popup menu
            // Update selection in menu controller data
            controller.getActions().setUserData(new Integer(column));
            // The index is stored before the refresh, so updateMenuState and the chosen command
            // work from the clicked column rather than the cleared selection.
            controller.getActions().refreshEnabled();
            headerPopup.show(e.getComponent(), e.getX(), e.getY());
        }
        if(e.isPopupTrigger() && e.getSource()==table) 
        {
            // Process right click on a row
            int row = table.rowAtPoint(e.getPoint());
            if (row<0) 
            	return;  // Ignore if point is outside the containing rows

            // Stop editing any cell
            TableCellEditor editor;
    		if ((editor = table.getCellEditor()) != null) 
    			editor.stopCellEditing();
            clearSelection(); // Clear selection before displaying row popup menu
            // Update selection in menu controller data
            controller.getActions().setUserData(new Integer(row));
            // The same is done for rows; commands 18, 19, 24 and 25 read this stored row index.
            controller.getActions().refreshEnabled();
            rowPopup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
	public final void mouseClicked(MouseEvent e) {
        // Only single left clicks on a header sort. A point outside any column gives -1 and is
        // ignored, and the second click of a double click has a count of 2 and is skipped.
        if(e.getButton() == MouseEvent.BUTTON1 && e.getSource()==table.getTableHeader()) {
            int column = table.columnAtPoint(e.getPoint());
            if(e.getClickCount() == 1 && column != -1) {
                // Process left click on a column header
                // Stop editing any cell
                TableCellEditor editor;
        		if ((editor = table.getCellEditor()) != null) 
        			editor.stopCellEditing();
                
                // A plain click sorts ascending and a Shift+click sorts descending: with Shift
                // held, the masked modifiers are non-zero, which gives false.
                toggleColumnSort(column, (e.getModifiers() & InputEvent.SHIFT_MASK) == 0);
                controller.getActions().refreshEnabled();
            }
        }
    }

    @Override
	public final void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
	public final void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
	public final void mouseEntered(MouseEvent e) {
    }

    @Override
	public final void mouseExited(MouseEvent e) {
    }

    // ActionListener
    @Override
	public final void actionPerformed(ActionEvent e) {
        // The key moves a row only under the same conditions as slots 22 and 23: one selected row
        // that is not already first, or last for move-down. Otherwise the key does nothing.
        int iRow = table.getSelectedRow();
        int countOfSelRows = table.getSelectedRowCount();
        
        // Handle alt-up
        if(e.getActionCommand() == "move-up"
        		&& countOfSelRows == 1 && iRow != 0) {
            pushMoveUp(iRow);
            controller.getActions().refreshEnabled();
            return;
        }
        
        // Handle alt-down
        if(e.getActionCommand() == "move-down" 
        		&& countOfSelRows == 1 && iRow != dataModel.getRecordCount() - 1) {
            pushMoveDown(iRow);
            controller.getActions().refreshEnabled();
            return;
        }
    }
}
