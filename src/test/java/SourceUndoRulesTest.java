/*
 * Checks that each edit operation on a FormDataFile undoes and redoes exactly, by replaying the
 * views' stack handling against two raw stacks and a listener that logs every callback. An
 * operation's perform changes the source, pushes its own reverse onto the stack it is given and
 * calls the listener once; undo performs a popped reverse onto the redo stack, and redo performs
 * onto the redo stack then moves the result to the undo stack. The state string snapshots the
 * whole source so that before and after can be compared as text.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The undo model of a source: every operation run the way the views run it (execute, undo all,
 * redo all) against a real FormDataFile, comparing the whole source after each step.
 */
public class SourceUndoRulesTest {

    /** Records each callback as "name index". */
    static class Recorder implements EditListener {
        /**
         * Kept in call order, so roundTrip can compare it with the expected list and undo can
         * count exactly one new entry per step.
         */
        final List<String> calls = new ArrayList<String>();
        public void onValueChanged(int record, int field) { calls.add("value " + record + "," + field); }
        public void showRecord(int record) { calls.add("show " + record); }
        public void onRecordDeleted(int record) { calls.add("recordDeleted " + record); }
        public void onRecordInserted(int record) { calls.add("recordInserted " + record); }
        public void onRecordMovedUp(int record) { calls.add("recordUp " + record); }
        public void onRecordMovedDown(int record) { calls.add("recordDown " + record); }
        public void onFieldChanged(int field) { calls.add("fieldChanged " + field); }
        public void onFieldInserted(int field) { calls.add("fieldInserted " + field); }
        public void selectField(int field) { calls.add("select " + field); }
        public void onFieldDeleted() { calls.add("fieldDeleted"); }
        public void onRecordsSorted(int field) { calls.add("sorted " + field); }
        public void onFieldMovedUp(int field) { calls.add("fieldUp " + field); }
        public void onFieldMovedDown(int field) { calls.add("fieldDown " + field); }
        public void onImportComplete(int record) { calls.add("imported " + record); }
    }

    FormDataFile source;
    String path;
    /**
     * Raw stacks of EditOperation: execute leaves reverses here, undo leaves them on redoStack.
     * JUnit builds a new instance for each test, so both start empty.
     */
    Stack undoStack = new Stack();
    Stack redoStack = new Stack();
    Recorder view = new Recorder();

    @Before
    public void createSource() throws Exception {
        // A temporary directory for each test, so the import test's save writes only its own file.
        File dir = Files.createTempDirectory("undo").toFile();
        // field000 (text, title), field001, field002 (text) and one empty record
        path = new File(dir, "data.bmds").getAbsolutePath();
        source = FormDataFile.createNew(path);
        // Adds the count field at index 3, after the three fields the new source starts with, so
        // count is field 3 everywhere below.
        source.insertField(3, new FieldDef("count", 1, "Count", false, false, false, false));
        source.setValue(0, 0, new TextValue("pear"));
        source.setValue(0, 3, new NumberValue("3"));
        // A record is inserted before it is filled, giving three records: pear/3, apple/12 and fig
        // with an empty count.
        source.insertRecord(1);
        source.setValue(1, 0, new TextValue("apple"));
        source.setValue(1, 3, new NumberValue("12"));
        source.insertRecord(2);
        source.setValue(2, 0, new TextValue("fig"));
    }

    /**
     * Writes each field definition with its flags, then each record's values with their types, so
     * any change in order, flags, types or text gives a different string.
     */
    String state() {
        StringBuilder b = new StringBuilder();
        for (int f = 0; f < source.getFieldCount(); f++) {
            FieldDef d = source.getField(f);
            b.append(d.getName()).append('/').append(d.getType()).append('/').append(d.getLabel())
                    .append(d.isShowNull()).append(d.isHidden()).append(d.isTitleField()).append(d.isDictionary()).append(' ');
        }
        for (int r = 0; r < source.getRecordCount(); r++) {
            b.append('|');
            for (int f = 0; f < source.getFieldCount(); f++)
                b.append(source.getValue(r, f).getType()).append(source.getValue(r, f).getText()).append(';');
        }
        return b.toString();
    }

    // as TablePanel/FormPanel/StructurePanel.execute
    void execute(EditOperation op) {
        // A new edit drops the redo history, as the views do.
        redoStack.clear();
        int size = undoStack.size();
        op.perform(source, undoStack, view);
        // An operation that pushes no reverse, or more than one, would break undo and redo, which
        // each pop exactly one.
        assertEquals("one reverse pushed", size + 1, undoStack.size());
    }

    // as SourceEditorPanel.performAction(14) and performAction(15)
    void undo() {
        // Each undo must report its change to the view with exactly one callback.
        int calls = view.calls.size();
        ((EditOperation) undoStack.pop()).perform(source, redoStack, view);
        assertEquals("one callback", calls + 1, view.calls.size());
    }

    void redo() {
        ((EditOperation) redoStack.pop()).perform(source, redoStack, view);
        undoStack.push(redoStack.pop());
    }

    /** Runs the edits, then undoes all and redoes all, comparing the source at every step. */
    void roundTrip(EditOperation[] ops, String[] callbacks) {
        // states.get(i) is the source after i operations; with 7 operations there are 8 snapshots,
        // and undoing operation i must give back states.get(i).
        List<String> states = new ArrayList<String>();
        states.add(state());
        for (EditOperation op : ops) {
            execute(op);
            states.add(state());
        }
        assertEquals(Arrays.asList(callbacks), view.calls);
        for (int i = ops.length - 1; i >= 0; i--) {
            undo();
            assertEquals("after undo " + i, states.get(i), state());
        }
        assertTrue(undoStack.isEmpty());
        for (int i = 1; i <= ops.length; i++) {
            redo();
            assertEquals("after redo " + i, states.get(i), state());
        }
        assertTrue(redoStack.isEmpty());
        // A second undo pass checks that the reverses redo pushed are themselves exact.
        for (int i = ops.length - 1; i >= 0; i--) {
            undo();
            assertEquals("after second undo " + i, states.get(i), state());
        }
    }

    @Test
    public void recordEditsUndoAndRedoExactlyAndNameTheChangedPlace() {
        // The PermuteOp's order is computed here from the initial three records, before anything
        // runs; it still fits because the insert at 0 and the delete at 2 bring the count back to
        // three. Move callbacks name the record's new index: up from 2 reports 1, down from 0
        // reports 1.
        roundTrip(new EditOperation[] {
                new SetValueOp(1, 3, new NumberValue("7")),
                new InsertRecordOp(0, null),
                new DeleteRecordOp(2),
                new MoveRecordUpOp(2),
                new MoveRecordDownOp(0),
                new PermuteOp(source.sortedRecordIndexes(0, true), 0),
                new InsertRecordOp(3, null) },
            new String[] { "value 1,3", "recordInserted 0", "recordDeleted 2", "recordUp 1", "recordDown 1",
                "sorted 0", "recordInserted 3" });
    }

    @Test
    public void fieldEditsUndoAndRedoExactlyAndKeepOneTitleMark() {
        int title = source.findTitleField();
        roundTrip(new EditOperation[] {
                // a new title field takes the mark from field000
                new InsertFieldOp(1, new FieldDef("code", 0, "Code", true, false, true, true), null),
                new MoveFieldDownOp(1),
                new MoveFieldUpOp(2),
                // properties of field001 (now index 2) change; the title moves to it
                new UpdateFieldOp(2, new FieldDef("kind", 0, "Kind", false, true, true, false), 1),
                new DeleteFieldOp(2, -1),
                new DeleteFieldOp(0, -1) },
            new String[] { "fieldInserted 1", "fieldDown 2", "fieldUp 1", "fieldChanged 2", "fieldDeleted",
                "fieldDeleted" });
        // roundTrip ends with the second undo pass, so the source is back at its start, with the
        // title mark and field000's values.
        assertEquals(title, source.findTitleField());
        assertEquals("pear", source.getValue(0, 0).getText());
    }

    @Test
    public void titleMarkGoesBackWhereItWasOnUndo() {
        // Index 4 appends the new field after count.
        execute(new InsertFieldOp(4, new FieldDef("t", 0, "", false, false, true, false), null));
        assertEquals(4, source.findTitleField());
        assertFalse(source.isTitleField(0));
        undo();
        assertEquals(0, source.findTitleField());
        // the user clears the title flag of field000: no title remains, undo brings it back
        execute(new UpdateFieldOp(0, new FieldDef("field000", 0, "field000", false, false, false, false),
                source.findTitleField()));
        // With the flag cleared no field holds the mark; the last argument passed 0, so the
        // reverse can put it back.
        assertEquals(-1, source.findTitleField());
        undo();
        assertEquals(0, source.findTitleField());
    }

    /**
     * Rows may be shorter than the header, as the lime and plum rows are.
     */
    static Vector row(String... values) {
        return new Vector(Arrays.asList(values));
    }

    @Test
    public void importAppendsMappedColumnsStoresInvalidNumbersEmptyAndUndoesInOneStep() throws Exception {
        Vector rows = new Vector();
        rows.add(row("Name", "Count", "Extra"));
        rows.add(row("kiwi", "12.5", "x"));
        rows.add(row("lime", "-4"));
        rows.add(row("plum"));
        String before = state();
        // column 0 -> field000, column 1 -> count, column 2 not imported
        execute(new ImportRecordsOp(rows, new int[] { 0, 3, -1 }, new CsvFormat(0, ',', true)));
        // One callback for the whole import, naming the first new record, 3, the old record count.
        // The header row is not added: 3 data rows take the count from 3 to 6.
        assertEquals(Arrays.asList("imported 3"), view.calls);
        assertEquals(6, source.getRecordCount());
        assertEquals("kiwi", source.getValue(3, 0).getText());
        // 12.5 is expected to be stored as an empty value that keeps the number type 1.
        assertEquals("", source.getValue(3, 3).getText());
        assertEquals(1, source.getValue(3, 3).getType());
        assertEquals("-4", source.getValue(4, 3).getText());
        // The plum row has no second column, so its count stays empty; field001 has no column
        // mapped, so it stays empty too.
        assertEquals("", source.getValue(5, 3).getText());
        assertEquals("", source.getValue(4, 1).getText());
        String after = state();

        // the source with the imported rows saves and loads again
        source.save();
        // Reloading from the file checks that the saved source holds all six records.
        FormDataFile loaded = FormDataFile.load(path);
        assertEquals(6, loaded.getRecordCount());

        undo();
        assertEquals(before, state());
        // The undo reported the removed rows from index 3; the import's callback is at 0.
        assertEquals("recordDeleted 3", view.calls.get(1));
        redo();
        assertEquals(after, state());
        assertEquals("imported 3", view.calls.get(2));

        // without a header every row is data; nothing added calls back with start - 1
        execute(new ImportRecordsOp(new Vector(), new int[] { 0 }, new CsvFormat(0, ',', false)));
        // The source now has 6 records, so an import adding nothing reports 6 - 1 = 5.
        assertEquals("imported 5", view.calls.get(3));
    }
}
