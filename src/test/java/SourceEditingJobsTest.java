import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of a data source tab, run through the main window's action group as a user runs them:
 * MainFrame -> ProjectWindow -> SourceManagerPanel -> SourceEditorPanel -> active view.
 * Needs a display (Xvfb).
 */
public class SourceEditingJobsTest {

    interface Check { boolean ok(Window w); }

    MainFrame frame;
    SourceEditorPanel editor;
    FormDataFile source;
    File dir;
    String dataPath;
    volatile boolean running;

    static void now(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static Window window(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && check.ok(w))
                    return w;
            Thread.sleep(50);
        }
        fail("window did not show");
        return null;
    }

    static <T extends Window> T dialog(final Class<T> type) throws Exception {
        return type.cast(window(w -> type.isInstance(w)));
    }

    /** Answers the showing message or prompt with value and returns its text. */
    static String answer(final int value) throws Exception {
        Window w = window(x -> x instanceof JDialog && !ComponentSearch.find(x, JOptionPane.class).isEmpty());
        final JOptionPane pane = ComponentSearch.find(w, JOptionPane.class).get(0);
        now(() -> pane.setValue(value));
        while (w.isShowing())
            Thread.sleep(20);
        return (String) pane.getMessage();
    }

    static void choose(File file) throws Exception {
        Window w = window(x -> x instanceof JDialog && !ComponentSearch.find(x, JFileChooser.class).isEmpty());
        final JFileChooser chooser = ComponentSearch.find(w, JFileChooser.class).get(0);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    void start(final int id) {
        running = true;
        SwingUtilities.invokeLater(() -> {
            try {
                frame.menuBuilder.handleAction(id);
            } finally {
                running = false;
            }
        });
    }

    void finish() throws Exception {
        for (int i = 0; i < 200 && running; i++)
            Thread.sleep(50);
        assertFalse("action still running", running);
        now(() -> {});
    }

    void act(int id) throws Exception {
        start(id);
        finish();
    }

    boolean enabled(int id) {
        return frame.menuBuilder.getAction(id).isEnabled();
    }

    void popupIndex(int i) {
        frame.menuBuilder.setUserData(new Integer(i));
    }

    JTable table(Class<?> view) {
        return ComponentSearch.find((Container) ComponentSearch.find(editor, view).get(0), JTable.class).get(0);
    }

    void mode(final int mode) throws Exception {
        for (final JComboBox combo : ComponentSearch.find(frame.getContentPane(), JComboBox.class))
            if (ModeLabels.MODE_LABELS[0].equals(combo.getItemAt(0)))
                now(() -> combo.setSelectedIndex(mode));
    }

    String status() {
        for (Component c : editor.getComponents())
            if (c instanceof JLabel)
                return ((JLabel) c).getText();
        return null;
    }

    String column(int field) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < source.getRecordCount(); r++)
            b.append(source.getValue(r, field).getText()).append(',');
        return b.toString();
    }

    @Before
    public void openProjectWithThreeRecords() throws Exception {
        closeWindows();
        System.setProperty("user.home", Files.createTempDirectory("home").toFile().getAbsolutePath());
        dir = Files.createTempDirectory("jobs").toFile();
        final String projectPath = new File(dir, "jobs.mbpr").getAbsolutePath();
        Project project = Project.create(new ProjectConfig(projectPath, "Jobs", "images", "out", "jobs", "data"));
        FormDataFile data = project.getSource(0);
        dataPath = new File(dir, "data.bmds").getAbsolutePath();
        data.insertField(3, new FieldDef("count", 1, "Count", false, false, false, false));
        String[][] values = { { "pear", "3" }, { "apple", "12" }, { "fig", "" } };
        for (int r = 0; r < 3; r++) {
            if (r > 0)
                data.insertRecord(r);
            data.setValue(r, 0, new TextValue(values[r][0]));
            data.setValue(r, 3, new NumberValue(values[r][1]));
        }
        data.save();

        Thread launch = new Thread(() -> MainFrame.launch(projectPath));
        launch.start();
        JDialog registration = (JDialog) window(w -> w instanceof JDialog
                && Messages.get("registration-title").equals(((JDialog) w).getTitle()));
        ComponentSearch.clickLater(registration, Messages.get("registration-late"));
        launch.join(10000);
        frame = (MainFrame) window(w -> w instanceof MainFrame && ((MainFrame) w).getTitle().contains("[Jobs]"));
        editor = ComponentSearch.find(frame.getContentPane(), SourceEditorPanel.class).get(0);
        source = editor.getSource();
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    public void viewsShowTheSourceAndKeepSelectionAndWidthsAcrossSwitches() throws Exception {
        final JTable table = table(TablePanel.class);
        now(() -> {
            table.changeSelection(1, 3, false, false);
            table.getColumnModel().getColumn(1).setPreferredWidth(222);
        });
        assertEquals(MessageFormat.format(Messages.get("se-record-current"), "2", "3"), status());
        mode(1);
        JTable form = table(FormPanel.class);
        assertEquals(1, ((FieldTableModel) form.getModel()).getSelectedRow());
        assertEquals(3, form.getSelectedRow());
        assertEquals("apple", ((FieldValue) form.getValueAt(0, 2)).getText());
        mode(2);
        JTable structure = table(StructurePanel.class);
        assertEquals(4, structure.getRowCount());
        assertEquals(3, structure.getSelectedRow());
        mode(0);
        assertEquals(1, table.getSelectedRow());
        assertEquals(3, table.getSelectedColumn());
        assertEquals(222, table.getColumnModel().getColumn(1).getPreferredWidth());
    }

    @Test
    public void editingCompletesTextNormalisesNumbersAndEnablesUndoAndSave() throws Exception {
        final JTable table = table(TablePanel.class);
        final AutoCompleteField[] text = new AutoCompleteField[1];
        now(() -> {
            table.editCellAt(2, 0);
            text[0] = (AutoCompleteField) table.getEditorComponent();
            text[0].setText("l");
            text[0].setCaretPosition(0);
            text[0].replaceSelection("app");
        });
        // typing before the end completes nothing
        assertEquals("appl", text[0].getText());
        now(() -> {
            text[0].setText("");
            text[0].replaceSelection("ap");
        });
        assertEquals("apple", text[0].getText());
        assertEquals("ple", text[0].getSelectedText());
        now(() -> {
            text[0].replaceSelection("ricot");
            table.getCellEditor().stopCellEditing();
            table.editCellAt(2, 3);
            NumberField number = (NumberField) table.getEditorComponent();
            number.setText("007");
            number.replaceSelection("x");
            table.getCellEditor().stopCellEditing();
        });
        assertEquals("apricot", source.getValue(2, 0).getText());
        assertEquals("7", source.getValue(2, 3).getText());
        assertTrue(enabled(14));
        assertTrue(enabled(33));
    }

    @Test
    public void addFieldRefusesAUsedNameAndAppendsAnEmptyTitleField() throws Exception {
        start(8);
        FieldPropertiesDialog d = dialog(FieldPropertiesDialog.class);
        final List<JTextField> texts = ComponentSearch.find(d, JTextField.class);
        now(() -> texts.get(0).setText("FIELD001"));
        ComponentSearch.clickLater(d, Messages.get("button-ok"));
        assertEquals(Messages.format("msg-field-already-exist", "FIELD001"), answer(JOptionPane.OK_OPTION));
        assertTrue(d.isShowing());
        final List<JCheckBox> checks = ComponentSearch.find(d, JCheckBox.class);
        final JComboBox type = ComponentSearch.find(d, JComboBox.class).get(0);
        now(() -> {
            texts.get(0).setText("price");
            type.setSelectedIndex(1);
            checks.get(2).setSelected(true);
        });
        ComponentSearch.clickLater(d, Messages.get("button-ok"));
        finish();
        assertEquals(5, source.getFieldCount());
        assertEquals("price", source.getFieldName(4));
        assertEquals(1, source.getFieldType(4));
        assertEquals(",,,", column(4));
        assertEquals(4, source.findTitleField());
        assertFalse(source.isTitleField(0));
    }

    @Test
    public void deleteFieldAsksAndUndoBringsBackValuesAndTitle() throws Exception {
        final JTable table = table(TablePanel.class);
        now(() -> table.changeSelection(0, 0, false, false));
        start(9);
        assertEquals(Messages.get("msg-delete-field-prompt", "field000"), answer(JOptionPane.OK_OPTION));
        finish();
        assertEquals("field001", source.getFieldName(0));
        assertEquals(-1, source.findTitleField());
        act(14);
        assertEquals("pear,apple,fig,", column(0));
        assertEquals(0, source.findTitleField());
    }

    @Test
    public void fieldPropertiesFromThePopupChangeTheFieldAndTellSo() throws Exception {
        popupIndex(1);
        start(13);
        FieldPropertiesDialog d = dialog(FieldPropertiesDialog.class);
        assertFalse(ComponentSearch.find(d, JComboBox.class).get(0).isEnabled());
        final JTextField label = ComponentSearch.find(d, JTextField.class).get(1);
        now(() -> label.setText("Kind"));
        ComponentSearch.clickLater(d, Messages.get("button-ok"));
        assertEquals(Messages.format("msg-field-properties-changed", "field001"), answer(JOptionPane.OK_OPTION));
        finish();
        assertEquals("Kind", source.getFieldLabel(1));
    }

    @Test
    public void recordsAreAppendedInsertedAndTheSelectedOnesDeleted() throws Exception {
        act(16);
        popupIndex(0);
        act(18);
        assertEquals(5, source.getRecordCount());
        assertEquals(",pear,apple,fig,,", column(0));
        final JTable table = table(TablePanel.class);
        now(() -> {
            table.changeSelection(1, 0, false, false);
            table.changeSelection(3, 0, true, false);
        });
        start(17);
        assertEquals(Messages.format("msg-delete-record", "2"), answer(JOptionPane.OK_OPTION));
        finish();
        assertEquals(",apple,,", column(0));
        assertEquals(MessageFormat.format(Messages.get("se-record-current"), "0", "3"), status());
    }

    @Test
    public void formViewStepsThroughRecordsAndStopsAtTheEnds() throws Exception {
        mode(1);
        FieldTableModel form = (FieldTableModel) table(FormPanel.class).getModel();
        assertEquals(0, form.getSelectedRow());
        assertFalse(enabled(21));
        act(20);
        act(20);
        assertEquals(2, form.getSelectedRow());
        assertFalse(enabled(20));
        assertTrue(enabled(21));
        act(21);
        assertEquals(1, form.getSelectedRow());
        assertEquals(MessageFormat.format(Messages.get("se-record-current"), "2", "3"), status());
    }

    @Test
    public void recordsMoveInTheTableViewAndFieldsInTheFormView() throws Exception {
        final JTable table = table(TablePanel.class);
        now(() -> table.changeSelection(0, 0, false, false));
        assertFalse(enabled(22));
        act(23);
        assertEquals("apple,pear,fig,", column(0));
        assertEquals(1, table.getSelectedRow());
        act(22);
        assertEquals("pear,apple,fig,", column(0));
        mode(1);
        final JTable form = table(FormPanel.class);
        now(() -> form.changeSelection(3, 2, false, false));
        assertFalse(enabled(23));
        act(22);
        assertEquals("count", source.getFieldName(2));
        assertEquals(2, form.getSelectedRow());
    }

    @Test
    public void sortingFromTheHeaderPopupIsOneUndoStep() throws Exception {
        popupIndex(3);
        act(29);
        assertEquals("apple,pear,fig,", column(0));
        popupIndex(0);
        act(28);
        assertEquals("apple,fig,pear,", column(0));
        mode(1);
        act(14);
        act(14);
        assertEquals("pear,apple,fig,", column(0));
        // the form view keeps the sorted field selected
        assertEquals(3, table(FormPanel.class).getSelectedRow());
        assertFalse(enabled(14));
    }

    @Test
    public void undoAndRedoWorkAcrossViewsWithTheFormOnTheLastRecord() throws Exception {
        popupIndex(0);
        act(18);
        act(16);
        mode(1);
        final JTable form = table(FormPanel.class);
        FieldTableModel model = (FieldTableModel) form.getModel();
        // the form shows the record selected in the table: the appended last one
        assertEquals(4, model.getSelectedRow());
        assertFalse(enabled(20));
        act(14);
        act(14);
        assertEquals(3, source.getRecordCount());
        assertEquals(2, model.getSelectedRow());
        now(() -> {
            for (int f = 0; f < form.getRowCount(); f++)
                form.getValueAt(f, 2);
        });
        mode(2);
        start(15);
        assertEquals(Messages.get("msg-record-inserted"), answer(JOptionPane.OK_OPTION));
        finish();
        mode(0);
        act(15);
        assertEquals(",pear,apple,fig,,", column(0));
        assertFalse(enabled(15));
        act(14);
        act(14);
        assertEquals(FormDataFile.load(dataPath).getRecordCount(), source.getRecordCount());
        assertEquals("pear,apple,fig,", column(0));
    }

    @Test
    public void saveSourceWritesTheFileAndTurnsItselfOff() throws Exception {
        final JTable table = table(TablePanel.class);
        now(() -> table.setValueAt(new TextValue("plum"), 1, 0));
        assertTrue(enabled(33));
        act(33);
        assertFalse(enabled(33));
        assertEquals("plum", FormDataFile.load(dataPath).getValue(1, 0).getText());
    }

    static int codePage(String name) {
        for (int i = 0; i < CsvFormat.getEncodingCount(); i++)
            if (CsvFormat.getEncodingName(i).equals(name))
                return i;
        return -1;
    }

    /** Chooses the code page, the delimiter (combo index) and the header flag, then OK. */
    static void format(final int codePage, final int delimiter, final boolean header) throws Exception {
        CsvFormatDialog d = dialog(CsvFormatDialog.class);
        final List<JComboBox> combos = ComponentSearch.find(d, JComboBox.class);
        final JCheckBox box = ComponentSearch.find(d, JCheckBox.class).get(0);
        now(() -> {
            combos.get(0).setSelectedIndex(codePage);
            combos.get(1).setSelectedIndex(delimiter);
            box.setSelected(header);
        });
        ComponentSearch.clickLater(d, Messages.getMessage("button-ok"));
    }

    @Test
    public void importSplitsTheFileMapsColumnsAndOneUndoRemovesTheRows() throws Exception {
        File in = new File(dir, "in.txt");
        Files.write(in.toPath(), ("Name;Count\r\n\"ki;w\"\"i\";5\r\n\r\n\u043b\u0438\u043c\u043e\u043d;x7;\n"
                + "pl\u0001um;;9").getBytes("Cp1251"));
        start(34);
        choose(in);
        format(codePage("Cp1251"), 2, true);
        ColumnSetupDialog d = dialog(ColumnSetupDialog.class);
        final JTable preview = ComponentSearch.find(d, JTable.class).get(0);
        assertEquals("Name", preview.getColumnName(0));
        assertEquals("C", preview.getColumnName(2));
        assertEquals(3, preview.getRowCount());
        assertEquals("", preview.getValueAt(1, 2));
        final JCheckBox importBox = ComponentSearch.find(d, JCheckBox.class).get(0);
        final JComboBox field = ComponentSearch.find(d, JComboBox.class).get(0);
        now(() -> {
            preview.setColumnSelectionInterval(0, 0);
            importBox.doClick();
            preview.setColumnSelectionInterval(1, 1);
            importBox.doClick();
            field.setSelectedIndex(3);
        });
        ComponentSearch.clickLater(d, Messages.getMessage("button-ok"));
        assertEquals(Messages.get("msg-import-complete"), answer(JOptionPane.OK_OPTION));
        finish();
        assertEquals("pear,apple,fig,ki;w\"i,\u043b\u0438\u043c\u043e\u043d,plum,", column(0));
        assertEquals("3,12,,5,,,", column(3));
        assertEquals(dir.getAbsolutePath(), MainFrame.getRecentProjects().getProperty("import-export-path"));
        act(14);
        assertEquals("pear,apple,fig,", column(0));
    }

    @Test
    public void exportWritesATxtFileAndAsksBeforeOverwriting() throws Exception {
        now(() -> table(TablePanel.class).setValueAt(new TextValue("f\"i\tg"), 2, 0));
        start(35);
        choose(new File(dir, "out"));
        format(codePage("UTF-16LE"), 6, true);
        assertEquals(Messages.getString("msg-export-complete"), answer(JOptionPane.OK_OPTION));
        finish();
        File out = new File(dir, "out.txt");
        String expected = "field000\tfield001\tfield002\tcount\r\npear\t\t\t3\r\napple\t\t\t12\r\n\"f\"\"i\tg\"\t\t\t\r\n";
        assertEquals(expected, new String(Files.readAllBytes(out.toPath()), "UTF-16LE"));

        start(35);
        choose(out);
        assertEquals(Messages.getString("msg-overwrite-file-prompt", out.getAbsolutePath()),
                answer(JOptionPane.CANCEL_OPTION));
        finish();
        assertEquals(expected, new String(Files.readAllBytes(out.toPath()), "UTF-16LE"));

        // the next format dialog shows the last choices
        start(35);
        choose(new File(dir, "again.txt"));
        CsvFormatDialog d = dialog(CsvFormatDialog.class);
        List<JComboBox> combos = ComponentSearch.find(d, JComboBox.class);
        assertEquals(codePage("UTF-16LE"), combos.get(0).getSelectedIndex());
        assertEquals(6, combos.get(1).getSelectedIndex());
        assertTrue(ComponentSearch.find(d, JCheckBox.class).get(0).isSelected());
        ComponentSearch.clickLater(d, Messages.getMessage("button-cancel"));
        finish();
        assertFalse(new File(dir, "again.txt").exists());
    }
}
