/*
 * Shows one record of the form data as a three-column table in which each table row is a field and
 * column 2 holds that field's value. The index of the record on display lives in the
 * FieldTableModel, not in the JTable selection. Commands from the shared action group arrive
 * through performAction, and edits run as EditOperation objects through execute, which hands the
 * model, the undo stack and this panel to each operation. The on... callbacks refresh the table,
 * restore the record and field selection through selectRowAndColumn and report the record number
 * to the StatusListener. Column widths round-trip as percentages kept in the model's properties:
 * activate reads them and deactivate writes them.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public final class FormPanel extends JScrollPane implements EditListener, TableHost,
											MouseListener, ListSelectionListener {

  private ProjectWindow context;
  private FormDataFile  model;
  /**
   * Besides serving the field rows, this model holds the index of the record on display, so record
   * navigation and record commands go through it rather than through the JTable.
   */
  private FieldTableModel tableModel;
  private JTable        table;
  private JPopupMenu    popupMenu;
  /**
   * The undo and redo stacks are supplied by the caller; execute empties redoStack before every
   * new edit, and undo performs against it.
   */
  private Stack         undoStack;
  private Stack         redoStack;
  private StatusListener  callback;

  public FormPanel( ProjectWindow context, FormDataFile model, Stack undoStack,
                    Stack redoStack, StatusListener callback) {
    this.context = context;
    this.model = model;
    this.undoStack = undoStack;
    this.redoStack = redoStack;
    this.callback = callback;
    // The table model gets this panel as its host.
    tableModel = new FieldTableModel( model, this);
    table = new JTable( tableModel);
    setViewportView( table);

    // set up table for display
    table.setBackground( Color.lightGray);
    table.getTableHeader().setReorderingAllowed( false);
    ListSelectionModel slm = table.getSelectionModel();
    // Single selection keeps getSelectedRow a single field index, which the move commands and
    // updateMenuState rely on.
    slm.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
    // Selection changes and mouse events both come back to this panel: the first refreshes command
    // states, the second may open the popup.
    slm.addListSelectionListener( this);
    table.addMouseListener( this);

    // Value cells render and edit through custom classes registered for the FieldValue column
    // class, which the value column reports.
    table.setDefaultEditor( FieldValue.class,
                            new ValueCellEditor( 1,
                                                 context, model));
    table.setDefaultRenderer( FieldValue.class,
                              new ValueCellRenderer());

    // initialize popup menu for the field rows
    AppActionGroup commands = context.getActions();
    popupMenu = new JPopupMenu();
    // Entries 24 and 25 act on the row stored by showPopupIfTriggered rather than on the current
    // selection.
    commands.addToPopupMenu( popupMenu, 11);
    commands.addToPopupMenu( popupMenu, 12);
    commands.addToPopupMenu( popupMenu, 13);
    commands.addToPopupMenu( popupMenu, -1);
    commands.addToPopupMenu( popupMenu, 24);
    commands.addToPopupMenu( popupMenu, 25);
  }

  /**
   * Returns a pixel width from a stored percentage. The default string must parse, while the
   * property may be missing or malformed, in which case the exception keeps the default. Only 1 to
   * 99 is accepted: with a total width of 600, a stored "20" gives 120, but "150" falls back to
   * the default of 15 and gives 90.
   */
  private int computeColumnWidth( String key, String defaultValue) {
    int default_int = Integer.parseInt( defaultValue);
    try {
      int prop = Integer.parseInt( model.getProperty( key));
      if (prop > 0 && prop < 100) {
        default_int = prop;
      }
    } catch (Exception e) {
    }
    int totalWidth = table.getColumnModel().getTotalColumnWidth();
    return totalWidth * default_int / 100;
  }

  /**
   * Stores each column's share of the total width as a truncated whole percentage. For example,
   * widths 90, 90 and 420 out of 600 are saved as "15", "15" and "70", which activate turns back
   * into pixels.
   */
  private void saveColumnWidths() {
    int point = table.getColumnModel().getTotalColumnWidth();
    int width1 = table.getColumnModel().getColumn( 0).getWidth();
    int width2 = table.getColumnModel().getColumn( 1).getWidth();
    int width3 = table.getColumnModel().getColumn( 2).getWidth();
    int width1_f = (width1 * 100 / point);
    int width2_f = (width2 * 100 / point);
    int width3_f = (width3 * 100 / point);
    String p1_s = String.valueOf( width1_f);
    String p2_s = String.valueOf( width2_f);
    String p3_s = String.valueOf( width3_f);
    model.setProperty( "form-name-width", p1_s);
    model.setProperty( "form-type-width", p2_s);
    model.setProperty( "form-value-width", p3_s);
  }

  /**
   * Resetting both anchors as well as the selection means the next selection starts without a
   * leftover anchor from an earlier one.
   */
  private void clearSelections() {
    table.clearSelection();
    table.getSelectionModel().setAnchorSelectionIndex( -1);
    table.getColumnModel().getSelectionModel().setAnchorSelectionIndex( -1);
  }

  /**
   * Here row is a record index and col is a field index, which is also a JTable row. Negative
   * indexes fall back to 0 when the model has records or fields, so showRecord(-1) with 4 records
   * shows record 0. With no records, row stays -1 and is still passed to the table model and the
   * status listener.
   */
  private void selectRowAndColumn( int row, int col) {

    if (row < 0 && model.getRecordCount() > 0) {
      row = 0;
    }
    if (col < 0 && model.getFieldCount() > 0) {
      col = 0;
    }
    clearSelections();
    tableModel.setSelectedRow( row);
    // Scrolls to the value cell (column 2) of the field row before selecting it.
    Rectangle rect = table.getCellRect( col, 2, true);
    table.scrollRectToVisible( rect);
    // With no fields col stays negative, so nothing is selected and only the scroll and the record
    // report happen.
    if (col >= 0) {
      table.setRowSelectionInterval( col, col);
      table.setColumnSelectionInterval( 2, 2);
    }
    
    callback.showRecordNumber( row);
  }

  private void moveUp( int col) {

    EditOperation op = new MoveFieldUpOp( col);
    execute( op);
  }

  private void moveDown( int col) {

    EditOperation op = new MoveFieldDownOp( col);
    execute( op);
  }

  @Override
  public final void updateMenuState( boolean[] enabled) {

    // col is the selected table row, that is the field index. Entries 22 and 23 keep the first
    // field from moving up and the last from moving down: with 5 fields and field 4 selected, 4 !=
    // 4 is false, so entry 23 is off.
    int col = table.getSelectedRow();
    boolean gotSelection = col >= 0;
    enabled[8] = true;
    enabled[9] = gotSelection;
    enabled[10] = gotSelection;
    enabled[11] = true;
    enabled[12] = true;
    enabled[13] = true;

    enabled[14] = !undoStack.empty();
    enabled[15] = !redoStack.empty();

    enabled[16] = model.getFieldCount() != 0;
    // Entry 17 needs a record on display, and entries 20 and 21 step that record. With 5 records
    // and record 4 shown, 4 + 1 == 5 disables 20. With no records, the index -1 gives 0 == 0, so
    // 20 is off too.
    enabled[17] = tableModel.getSelectedRow() != -1;
    enabled[20] = tableModel.getSelectedRow() + 1 != model.getRecordCount();
    enabled[21] = tableModel.getSelectedRow() > 0;
    enabled[22] = gotSelection && col != 0;
    enabled[23] = gotSelection && col != model.getFieldCount() - 1;
    // Entries 24 and 25 follow the row stored by the last popup, not the current selection; until
    // an Integer has been stored, they keep whatever the caller's array held.
    Object row = context.getActions().getUserData();
    if (row instanceof Integer) {
      int rowIndex = ((Integer) row).intValue();
      enabled[24] = rowIndex != 0;
      enabled[25] = rowIndex != model.getFieldCount() - 1;
    }
  }

  @Override
  public final boolean performAction( int cmdID) {

    // Any open cell edit is committed first, so the command sees the edited value.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
    int col = table.getSelectedRow();
    // Commands 6 and 33 save the column widths and then fall through, so they still reach the
    // final return false.
    if (cmdID == 6 || cmdID == 33) {
      saveColumnWidths();
    }

    if (cmdID == 16) {
      // The new record goes after the last one: with 3 records it is inserted at index 3.
      int row = model.getRecordCount();
      EditOperation oif = new InsertRecordOp( row, null);
      execute( oif);
      return true;
    }

    if (cmdID == 17) {
      // The record is deleted only when the prompt returns OK.
      int status = Command.showPrompt( context.readHeader(),
                                        Messages.format( "msg-delete-record", "1") );
      if (status == JOptionPane.OK_OPTION) {
        int selectedRow = tableModel.getSelectedRow();
        EditOperation undoTyp = new DeleteRecordOp( selectedRow);
        execute( undoTyp);
      }
      return true;
    }
    if (cmdID == 20) {
      // Steps the shown record without an edit operation, so paging creates no undo entry;
      // updateMenuState keeps this command from passing the last record.
      tableModel.setSelectedRow( tableModel.getSelectedRow() + 1);
      callback.showRecordNumber( tableModel.getSelectedRow());
      return true;
    }
    if (cmdID == 21) {
      // Entry 21 is enabled only when the shown record is above 0, so this never goes below record
      // 0 through the menu state.
      tableModel.setSelectedRow( tableModel.getSelectedRow() - 1);
      callback.showRecordNumber( tableModel.getSelectedRow());
      return true;
    }

    if (cmdID == 22) {
      moveUp( col);
      return true;
    }

    if (cmdID == 24) {
      // Moves the field under the popup, stored as user data by showPopupIfTriggered, instead of
      // the selected one.
      moveUp( (Integer) context.getActions().getUserData());
      return true;
    }
    if (cmdID == 23) {
      moveDown( col);
      return true;
    }
    if (cmdID == 25) {
      moveDown( (Integer) context.getActions().getUserData());
      return true;
    }
    return false;
  }

  @Override
  public final int getSelectedRecord() {
    // The selected record is the one on display in the table model, not a JTable row.
    return tableModel.getSelectedRow();
  }

  @Override
  public final int getSelectedField() {
    // Table rows are fields, so the selected row is the selected field.
    return table.getSelectedRow();
  }

  @Override
  public final void activate( int mode, int record, int field) {

    // Widths are percentages of the current total column width; the defaults 15, 15 and 70 add up
    // to the whole table.
    TableColumn column1 = table.getColumnModel().getColumn( 0);
    column1.setPreferredWidth( computeColumnWidth( "form-name-width", "15"));
    TableColumn column2 = table.getColumnModel().getColumn( 1);
    column2.setPreferredWidth( computeColumnWidth( "form-type-width", "15"));
    TableColumn column3 = table.getColumnModel().getColumn( 2);
    column3.setPreferredWidth( computeColumnWidth( "form-value-width", "70"));
    // The rows are refreshed before selecting, so the selection applies to the current fields.
    tableModel.fireTableDataChanged();

    selectRowAndColumn( record, field);
  }

  @Override
  public final boolean deactivate() {
    // Commits any open edit before leaving, then stores the widths; it always returns true.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
    saveColumnWidths();
    return true;
  }

  @Override
  public final void execute( EditOperation operation) {

    // A new edit drops the redo history before the operation runs with the undo stack.
    redoStack.clear();
    operation.perform( model, undoStack, this);
  }

  @Override
  public final void undo( EditOperation operation) {
    // Unlike execute, this clears neither stack.
    operation.perform( model, redoStack, this);
  }

  @Override
  public final void onValueChanged( int row, int col) {

    selectRowAndColumn( row, col);
    // Repaints only the value cell of the changed field's row.
    tableModel.fireTableCellUpdated( col, 2);
  }

  @Override
  public final void showRecord( int rowIndex) {
    selectRowAndColumn( rowIndex, -1);
  }

  @Override
  public final void onRecordDeleted( int i) {  // record index as a parameter

    clearSelections();
    // Keeps the shown index inside the shrunken record list: with 3 records and record 2 shown,
    // deleting leaves 2 records, 2 >= 2 holds, and record 1 is shown. Deleting the only record
    // gives -1.
    if (tableModel.getSelectedRow() >= model.getRecordCount()) {
      tableModel.setSelectedRow( model.getRecordCount() - 1);
    }
    tableModel.fireTableDataChanged();
    callback.showRecordNumber( tableModel.getSelectedRow());
  }

  @Override
  public final void onRecordInserted( int i) {

    // Shows the new record; the field argument -1 makes the selection fall back to the first
    // field.
    tableModel.setSelectedRow( i);
    selectRowAndColumn( i, -1);
  }

  @Override
  public final void onRecordMovedUp( int i) {

    tableModel.setSelectedRow( i);
    selectRowAndColumn( i, -1);
  }

  @Override
  public final void onRecordMovedDown( int i) {

    tableModel.setSelectedRow( i);
    selectRowAndColumn( i, -1);
  }

  @Override
  public final void onFieldChanged( int i) {

    // Keeps the shown record, reselects the changed field and repaints only its row, then tells
    // the user the field's name.
    int selectedRow = tableModel.getSelectedRow();
    selectRowAndColumn( selectedRow, i);
    tableModel.fireTableRowsUpdated( i, i);
    String s1 = model.getFieldName( i);
    Command.showInfo( context.readHeader(),
                       Messages.format( "msg-field-properties-changed", s1) );
  }

  @Override
  public final void onFieldInserted( int i) {

    // The whole table is refreshed because the field count, and so the row count, changed before
    // reselecting.
    tableModel.fireTableDataChanged();
    int selectedRow = tableModel.getSelectedRow();
    selectRowAndColumn( selectedRow, i);
  }

  @Override
  public final void selectField( int i) {

    int selectedRow = tableModel.getSelectedRow();
    selectRowAndColumn( selectedRow, i);
  }

  @Override
  public final void onFieldDeleted() {

    clearSelections();
    tableModel.fireTableDataChanged();
  }

  @Override
  public final void onRecordsSorted( int i) {

    // After a sort the first record is shown, or none when the model has no records.
    int row = 0;
    if (model.getRecordCount() == 0) {
      row = -1;
    }
    tableModel.fireTableDataChanged();
    selectRowAndColumn( row, i);
  }

  @Override
  public final void onFieldMovedUp( int i) {
    // Rows are rebuilt first so that selecting field i uses the new field order.
    tableModel.fireTableDataChanged();
    int selectedRow = tableModel.getSelectedRow();
    selectRowAndColumn( selectedRow, i);
  }

  @Override
  public final void onFieldMovedDown( int i) {
    tableModel.fireTableDataChanged();
    int selectedRow = tableModel.getSelectedRow();
    selectRowAndColumn( selectedRow, i);
  }

  @Override
  public final void onImportComplete( int i) {

    tableModel.fireTableDataChanged();
    // i is used as the record to show; a negative value falls back to the first record when any
    // exist.
    selectRowAndColumn( i, -1);
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-import-complete"));
  }

  /*
   * List selection change
   */
  @Override
  public final void valueChanged( ListSelectionEvent e) {
    // A different selected field can change which commands apply, so the shared action group
    // refreshes its enabled states.
    context.getActions().refreshEnabled();
  }

  /**
   * Called from both mousePressed and mouseReleased, because platforms differ in which of the two
   * reports the popup trigger. A click below the last row gives -1 and opens no popup. The clicked
   * row is stored as the action group's user data before the refresh, so updateMenuState checks
   * entries 24 and 25 against it before the menu shows.
   */
  private void showPopupIfTriggered( MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    Object source = e.getSource();
    if (source != table) {
      return;
    }
    Point p = e.getPoint();
    int col = table.rowAtPoint( p);
    if (col < 0) {
      return;
    }
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
    clearSelections();
    context.getActions().setUserData( new Integer( col));
    context.getActions().refreshEnabled();
    popupMenu.show( e.getComponent(), e.getX(), e.getY());
  }

  /*
   * Mouse listener methods
   */
  @Override
  public final void mouseClicked( MouseEvent e) {
  }

  @Override
  public final void mousePressed( MouseEvent e) {

    showPopupIfTriggered( e);
  }

  @Override
  public final void mouseReleased( MouseEvent e) {

    showPopupIfTriggered( e);
  }

  @Override
  public final void mouseEntered( MouseEvent e) {
  }

  @Override
  public final void mouseExited( MouseEvent e) {
  }

}
