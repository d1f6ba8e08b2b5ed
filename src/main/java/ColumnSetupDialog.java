import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for setting up column field assignments.
 */
public final class ColumnSetupDialog extends EscapeDialog implements ActionListener, TableColumnModelListener {
    private ProjectWindow owner;
    private FormDataFile fields;

    private Vector data;
    private int columnCount;
    private CsvFormat format;
    private TableHost callback;

    /**
     * fieldMapping[i] is the field index imported from column i, or -1 when column i is not
     * imported. Every column starts unimported.
     */
    private int[] fieldMapping;

    private JCheckBox importCheck;
    private JComboBox fieldCombo;

    private JTable table;

    private ColumnSetupDialog(ProjectWindow owner, FormDataFile fields, Vector data, int columnCount, CsvFormat format, TableHost host) {
        super(owner.readHeader(), Messages.getMessage("ie-columns-setup-title"));

        this.owner = owner;
        this.fields = fields;
        this.data = data;
        this.columnCount = columnCount;
        this.format = format;
        callback = host;

        fieldMapping = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            fieldMapping[i] = -1;
        }

        /*
         Dialog creation
         */
        JPanel mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        // Main panel
        JPanel panel = new JPanel(new BorderLayout());
        mainPanel.add(panel, BorderLayout.CENTER);

        // Table
        table = new JTable(new ColumnTableModel(data, columnCount, format));

        // Must come before setColumnSelectionAllowed. Disabling cell selection also turns off
        // column selection, which the column model then re-enables on its own.
        table.setCellSelectionEnabled(false);
        table.setBackground(Color.LIGHT_GRAY);

        JTableHeader th = table.getTableHeader();

        // Reordering is off so the view column index from getSelectedColumn equals the data column
        // index used in fieldMapping.
        th.setReorderingAllowed(false);

        // Without auto-resize, wide data scrolls horizontally instead of squeezing every column
        // into the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TableColumnModel cm = table.getColumnModel();

        cm.setColumnSelectionAllowed(true);

        ListSelectionModel lsm = cm.getSelectionModel();

        // One column at a time, since the field controls edit a single column's mapping.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        cm.addColumnModelListener(this);

        // Scroll pane for the table
        JScrollPane sp = new JScrollPane(table);

        panel.add(sp, BorderLayout.CENTER);

        sp.setPreferredSize(new Dimension(400, 300));

        // Right
        JPanel right = new JPanel(new BorderLayout());
        panel.add(right, BorderLayout.EAST);

        right.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        // Field control panel
        JPanel panelC = new JPanel(new GridLayout(0, 1));
        right.add(panelC, BorderLayout.NORTH);

        // Import check
        importCheck = new JCheckBox(Messages.getMessage("ie-import-field"));
        panelC.add(importCheck);

        importCheck.setActionCommand("import-check");
        importCheck.addActionListener(this);

        // "as-field" label
        panelC.add(new JLabel(Messages.getMessage("ie-as-field")));

        // Field combo box
        fieldCombo = new JComboBox();
        panelC.add(fieldCombo);

        Dimension d = fieldCombo.getPreferredSize();
        fieldCombo.setPreferredSize(new Dimension(150, d.height));

        fieldCombo.setActionCommand("field-select");
        fieldCombo.addActionListener(this);

        for (int i = 0; i < fields.getFieldCount(); i++) {
            fieldCombo.addItem(fields.getFieldName(i));
        }

        /*
         Buttons
         */
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        mainPanel.add(buttons, BorderLayout.SOUTH);

        JButton okButton = new JButton(Messages.getMessage("button-ok"));
        buttons.add(okButton);
        getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(Messages.getMessage("button-cancel"));
        buttons.add(cancelButton);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        // Button size

        Dimension bsize1 = cancelButton.getPreferredSize();

        // Gives OK the same size as Cancel.
        okButton.setPreferredSize(bsize1);

        /*
         Display
         */
        pack();

        setModal(true);
        setResizable(false);
        setLocationRelativeTo(owner.readHeader());

        // Called last because the table and both controls must exist. With no column selected yet,
        // the controls start disabled.
        updateFieldControls();
    } // ColumnSetupDialog(owner, fields, data, columnCount, format, host)

    private void updateFieldControls() {
        int column = table.getSelectedColumn();

        if (column < 0) { // No column selected
            importCheck.setEnabled(false);
            importCheck.setSelected(false);

            fieldCombo.setEnabled(false);
            fieldCombo.setSelectedIndex(-1);
        } else {
            importCheck.setEnabled(true);
            // importCheck is set before the combo because setSelectedIndex fires a "field-select"
            // action whose handler reads importCheck. In this order the handler writes back the
            // same mapping.
            importCheck.setSelected(fieldMapping[column] >= 0);

            fieldCombo.setEnabled(fieldMapping[column] >= 0);
            fieldCombo.setSelectedIndex(fieldMapping[column]);
        } // if
    } // updateFieldControls()

    /**
     * Processes action commands.
     * @param e event object describing an event to be processed
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "import-check") {
            int column = table.getSelectedColumn();

            if (column < 0) { // No column selected
                return;
            }

            if (!importCheck.isSelected()) {
                fieldMapping[column] = -1;
                updateFieldControls();
            } else {
                // Checking import maps the column to the first field until another is picked.
                fieldMapping[column] = 0;
                updateFieldControls();
            } // if
        } else if (e.getActionCommand() == "field-select") {
            int column = table.getSelectedColumn();

            // Combo events are ignored when no column is selected or the column is not imported,
            // including events fired by updateFieldControls.
            if ((column < 0) || !importCheck.isSelected()) {
                return;
            }

            fieldMapping[column] = fieldCombo.getSelectedIndex();
        } else if (e.getActionCommand() == "ok") { // OK/import button pressed
            // Check for multiple occurrences of each field
            boolean ok = false;
            // Each field may be fed by at most one column, and at least one column must be
            // imported. For example, mapping {0, -1, 0} reports field 0 as chosen twice, and {-1,
            // -1} reports that nothing is chosen. In both cases the dialog stays open.
            boolean[] fieldFlags = new boolean[fields.getFieldCount()];
            for (int i = 0; i < columnCount; i++) {
                if (fieldMapping[i] < 0) {
                    continue;
                }
                ok = true;

                if (fieldFlags[fieldMapping[i]]) { // Found a field that is redefined
                    Command.showError(owner.readHeader(), Messages.getMessage("msg-field-multiselect", fields.getFieldName(fieldMapping[i])));
                    return;
                }
                fieldFlags[fieldMapping[i]] = true;
            } // column setup check

            if (!ok) {
                Command.showError(owner.readHeader(), Messages.getMessage("msg-no-field-for-import-selected"));
                return;
            } // if

            // Hide the dialog and hand over the column mapping
            setVisible(false);

            // The dialog is hidden before the callback runs. The callback is invoked only here,
            // never on cancel.
            callback.execute(new ImportRecordsOp(data, fieldMapping, format));
        } else if (e.getActionCommand() == "cancel") { // Cancel button pressed
            // Cancel closes without calling the callback, so nothing is imported.
            setVisible(false);
        } // if
    }

    /**
     * Ignores added columns.
     * @param e event object describing the model change
     */
    @Override
    public final void columnAdded(TableColumnModelEvent e) {
    }

    /**
     * Ignores removed columns.
     * @param e event object describing the model change
     */
    @Override
    public final void columnRemoved(TableColumnModelEvent e) {
    }

    /**
     * Ignores moved columns.
     * @param e event object describing the model change
     */
    @Override
    public final void columnMoved(TableColumnModelEvent e) {
    }

    /**
     * Ignores margin changes.
     * @param e event object describing the model change
     */
    @Override
    public final void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Processes column selection change and updates the field controls.
     * @param e event object describing the model change
     */
    @Override
    public final void columnSelectionChanged(ListSelectionEvent e) {
        // Refreshes the controls to show the newly selected column's mapping.
        updateFieldControls();
    }

    /**
     * Opens a column setup dialog.
     * @param owner project window owning the dialog
     * @param fields field definition object
     * @param data 2D spreadsheet data
     * @param columnCount number of columns in data
     * @param format CSV format object used for defining table view
     * @param host parent host object
     */
    public static void show(ProjectWindow owner, FormDataFile fields, Vector data, int columnCount, CsvFormat format, TableHost host) {
        ColumnSetupDialog dialog = new ColumnSetupDialog(owner, fields, data, columnCount, format, host);

        // Blocks until OK or Cancel hides the dialog. If OK passed the checks, the callback has
        // already run by then.
        dialog.setVisible(true);
        dialog.dispose();
    }
}
