/*
 * Shows the field definitions of the form data as a four-column table, one row per field, and lets
 * the user reorder fields through the shared command set. Commands enter through performAction,
 * and edits run as EditOperation objects via execute, which empties the redo history and hands
 * this panel to the operation. Field callbacks rebuild the rows and reselect one through
 * selectRow, while record callbacks only inform the user. Column widths are stored as percentages
 * in the model's properties: activate reads them, and deactivate or commands 6 and 33 write them.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Lists the fields of the form data, one table row each. Only field moves are handled; record
 * events reset selectedRecord and show a message.
 */
public final class StructurePanel extends JScrollPane implements EditListener, TableHost,
											MouseListener, ListSelectionListener {

  private ProjectWindow context;
  private FormDataFile  model;
  private StructureTableModel tableModel;
  private JTable        table;
  private JPopupMenu    popupMenu;
  /**
   * The undo and redo stacks come from the caller; execute empties redoStack and undo performs
   * against it.
   */
  private Stack         undoStack;
  private Stack         redoStack;
  /**
   * Record index set by activate and returned by getSelectedRecord. -1 means none, and record events
   * reset it to -1.
   */
  private int           selectedRecord;
  private StatusListener  callback;

  public StructurePanel( ProjectWindow context, FormDataFile model,
                         Stack undoStack, Stack redoStack,
                         StatusListener callback) {
    this.context = context;
    this.model = model;
    this.undoStack = undoStack;
    this.redoStack = redoStack;
    selectedRecord = -1;
    this.callback = callback;
    // The structure table model has no host and no editable cells, so changes here come only from
    // commands.
    tableModel = new StructureTableModel( model);
    table = new JTable( tableModel);
    setViewportView( table);

    // set up table for display
    table.setBackground( Color.lightGray);
    table.getTableHeader().setReorderingAllowed( false);
    ListSelectionModel slm = table.getSelectionModel();
    slm.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
    slm.addListSelectionListener( this);
    table.addMouseListener( this);

    // initialize popup menu for structure panel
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
   * Turns a stored percentage into pixels, accepting only 1 to 99 and keeping the default on a
   * missing or malformed property. With a total of 800, a stored "25" gives 200, while "0" falls
   * back to the default.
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
   * Saves each column as a truncated percentage of the total. For example, 120, 120, 240 and 320
   * out of 800 become "15", "15", "30" and "40".
   */
  private void saveColumnWidths() {
    int point = table.getColumnModel().getTotalColumnWidth();
    int width1 = table.getColumnModel().getColumn( 0).getWidth();
    int width2 = table.getColumnModel().getColumn( 1).getWidth();
    int width3 = table.getColumnModel().getColumn( 2).getWidth();
    int width4 = table.getColumnModel().getColumn( 3).getWidth();
    int width1_f = (width1 * 100 / point);
    int width2_f = (width2 * 100 / point);
    int width3_f = (width3 * 100 / point);
    int width4_f = (width4 * 100 / point);
    String p1_s = String.valueOf( width1_f);
    String p2_s = String.valueOf( width2_f);
    String p3_s = String.valueOf( width3_f);
    String p4_s = String.valueOf( width4_f);
    model.setProperty( "structure-name-width", p1_s);
    model.setProperty( "structure-type-width", p2_s);
    model.setProperty( "structure-label-width", p3_s);
    model.setProperty( "structure-features-width", p4_s);
  }

  private void clearSelections() {
    table.clearSelection();
    table.getSelectionModel().setAnchorSelectionIndex( -1);
    table.getColumnModel().getSelectionModel().setAnchorSelectionIndex( -1);
  }

  /**
   * row is a field index. A negative index falls back to the first field when fields exist; with
   * no fields it stays negative, only the scroll happens and nothing is selected.
   */
  private void selectRow( int row) {
    if (row < 0 && model.getFieldCount() > 0) {
      row = 0;
    }
    clearSelections();
    Rectangle rect = table.getCellRect( row, 2, true);
    table.scrollRectToVisible( rect);
    if (row >= 0) {
      table.setRowSelectionInterval( row, row);
    }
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

    // Entries 16 to 21 are not assigned here, so they keep whatever values the caller's array
    // held. Entries 22 and 23 keep the first field from moving up and the last from moving down.
    int col = table.getSelectedRow();
    boolean flag = col >= 0;
    enabled[8] = true;
    enabled[9] = flag;
    enabled[10] = flag;
    enabled[11] = true;
    enabled[12] = true;
    enabled[13] = true;

    enabled[14] = !undoStack.empty();
    enabled[15] = !redoStack.empty();

    enabled[22] = flag && col != 0;
    enabled[23] = flag && col != model.getFieldCount() - 1;
    // Entries 24 and 25 are checked against the row stored by the last popup, when one has been
    // stored.
    Object row = context.getActions().getUserData();
    if (row instanceof Integer) {
      int rowIndex = ((Integer) row).intValue();
      enabled[24] = rowIndex != 0;
      enabled[25] = rowIndex != model.getFieldCount() - 1;
    }
  }

  @Override
  public final boolean performAction( int cmdID) {

    // Commits any open edit before the command runs.
    TableCellEditor editor = table.getCellEditor();
    if (editor != null) {
      editor.stopCellEditing();
    }
    int col = table.getSelectedRow();
    // Commands 6 and 33 save the widths and then fall through to the final return false.
    if (cmdID == 6 || cmdID == 33) {
      saveColumnWidths();
    }

    // Only the four field move commands are handled here, two on the selection and two on the
    // popup row.
    if (cmdID == 22) {
      moveUp( col);
      return true;
    }
    if (cmdID == 24) {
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
    return selectedRecord;
  }

  @Override
  public final int getSelectedField() {
    // Table rows are fields, so the selected row is the selected field.
    return table.getSelectedRow();
  }

  @Override
  public final void activate( int mode, int record, int field) {

    // The defaults 15, 15, 30 and 40 add up to 100 percent of the total width.
    TableColumn column1 = table.getColumnModel().getColumn( 0);
    column1.setPreferredWidth( computeColumnWidth( "structure-name-width", "15"));
    TableColumn column2 = table.getColumnModel().getColumn( 1);
    column2.setPreferredWidth( computeColumnWidth( "structure-type-width", "15"));
    TableColumn column3 = table.getColumnModel().getColumn( 2);
    column3.setPreferredWidth( computeColumnWidth( "structure-label-width", "30"));
    TableColumn column4 = table.getColumnModel().getColumn( 3);
    column4.setPreferredWidth( computeColumnWidth( "structure-features-width", "40"));

    // The record index is only kept to be handed back; the status bar gets -1 because no record is
    // shown here.
    selectedRecord = record;
    tableModel.fireTableDataChanged();
    selectRow( field);
    callback.showRecordNumber( -1);
  }

  @Override
  public final boolean deactivate() {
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

    // A cell value has no row in this table, so the user only gets a message.
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-cell-data-changed"));
  }

  /**
   * There is no record view here, so a request to show a record changes nothing.
   */
  @Override
  public final void showRecord( int rowIndex) {

  }

  @Override
  public final void onRecordDeleted( int i) {

    // Deletes and inserts also clear the record number in the status bar; the move handlers below
    // leave it unchanged.
    selectedRecord = -1;
    callback.showRecordNumber( -1);
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-record-deleted"));
  }

  @Override
  public final void onRecordInserted( int i) {

    selectedRecord = -1;
    callback.showRecordNumber( -1);
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-record-inserted"));
  }

  @Override
  public final void onRecordMovedUp( int i) {

    selectedRecord = -1;
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-record-order-changed"));
  }

  @Override
  public final void onRecordMovedDown( int i) {

    selectedRecord = -1;
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-record-order-changed"));
  }

  @Override
  public final void onFieldChanged( int i) {

    // Field properties can appear in any column, so all rows are refreshed and the changed field
    // is reselected.
    tableModel.fireTableDataChanged();
    selectRow( i);
  }

  @Override
  public final void onFieldInserted( int i) {

    tableModel.fireTableDataChanged();
    selectRow( i);
  }

  @Override
  public final void  selectField( int i) {
    selectRow( i);
  }

  @Override
  public final void onFieldDeleted() {

    // The selection is cleared before the rows are rebuilt for the smaller field count.
    clearSelections();
    tableModel.fireTableDataChanged();
  }

  @Override
  public final void onRecordsSorted( int i) {

    // A reorder resets selectedRecord instead of reselecting a row.
    selectedRecord = -1;
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-record-order-changed"));
  }

  @Override
  public final void onFieldMovedUp( int i) {
    // Rows are rebuilt first so that selecting row i uses the new field order.
    tableModel.fireTableDataChanged();
    selectRow( i);
  }

  @Override
  public final void onFieldMovedDown( int i) {
    tableModel.fireTableDataChanged();
    selectRow( i);
  }

  @Override
  public final void onImportComplete( int i) {

    // An import leaves no record remembered and clears the status bar record number.
    selectedRecord = -1;
    callback.showRecordNumber( -1);
    Command.showInfo( context.readHeader(),
                       Messages.get( "msg-import-complete"));
  }

  /*
   * List selection change
   */
  @Override
  public final void valueChanged( ListSelectionEvent e) {

    // A different selected field can change which move commands apply, so the action group
    // refreshes its enabled states.
    context.getActions().refreshEnabled();
  }

  /**
   * Runs for both press and release, because platforms differ in which one reports the popup
   * trigger. A click below the last row gives -1 and opens no popup. The clicked row becomes the
   * action group's user data before the refresh, so entries 24 and 25 are checked against it
   * before the menu shows.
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
