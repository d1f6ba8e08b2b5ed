import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query language of the views (J9): the examples of the gap list, evaluation of every operator
 * and function over two sources, sorting, and the parser's errors with their positions.
 */
public class QueryLanguageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;

    /** A saved source with fields "name:type,..." (the first is the title field) and rows. */
    static FormDataFile source(File dir, String name, String fields, String[]... rows) throws Exception {
        FormDataFile file = FormDataFile.createNew(new File(dir, name + ".bmds").getPath());
        for (int i = file.getFieldCount() - 1; i >= 0; i--)
            file.removeField(i);
        file.removeRecord(0);
        String[] defs = fields.split(",");
        for (int i = 0; i < defs.length; i++) {
            String[] def = defs[i].split(":");
            file.insertField(i, new FieldDef(def[0], Integer.parseInt(def[1]), def[0], false, false, i == 0, false));
        }
        for (int r = 0; r < rows.length; r++) {
            file.insertRecord(r);
            for (int i = 0; i < defs.length; i++)
                file.setValue(r, i, ValueTypes.createValue(file.getFieldType(i), rows[r][i]));
        }
        file.save();
        return file;
    }

    /** The project of the gap list's example: rows carol, alice, bob and an empty row. */
    static Project people(File dir, String path) throws Exception {
        Project project = Project.create(new ProjectConfig(path, "Q", "images", "out", "q", ""));
        project.addSource(source(dir, "people", "name:0,f2:0,age:1",
                new String[] { "carol", "", "30" }, new String[] { "alice", "", "9" },
                new String[] { "bob", "z", "10" }, new String[] { "", "", "" }));
        return project;
    }

    @Before
    public void setUp() throws Exception {
        project = people(tmp.getRoot(), new File(tmp.getRoot(), "q.mbpr").getPath());
    }

    private void addPets() throws Exception {
        project.addSource(source(tmp.getRoot(), "pets", "name:0,kind:0", new String[] { "rex", "dog" }));
    }

    /** Names of the matching rows, sorted on the field, joined with "|". */
    private String names(String query, String field, int direction) throws Exception {
        Vector rows = QueryParser.sortRows(project, QueryParser.compile(project, query), field, direction);
        List<String> names = new ArrayList<String>();
        for (Object o : rows) {
            RowRef row = (RowRef) o;
            names.add(row.getSource().getValue(row.getRowIndex(), 0).getText());
        }
        return String.join("|", names);
    }

    private void fails(String query, String message, int position) {
        try {
            QueryParser.sortRows(project, QueryParser.compile(project, query), "name", 0);
            fail("accepted: " + query);
        } catch (QueryException e) {
            assertEquals(query, message, e.getMessage());
            assertEquals(query, position, e.getPosition());
        }
    }

    @Test
    public void examplesOfTheGapListGiveTheirRowsAndErrors() throws Exception {
        assertEquals("|alice|bob|carol", names("all()", "name", 0));
        assertEquals("carol|bob|alice|", names("ALL ( )", "name", 1));
        assertEquals("alice|bob", names("StartsWith([name],'a') or [f2]='z'", "name", 0));
        fails("not ([name]='a')", "Unknown identifier (.", 4);
        fails("", "Unexpected end of query.", 0);
    }

    @Test
    public void operatorsCompareByTypeAndFunctionsIgnoreCase() throws Exception {
        addPets();
        // number fields compare as integers: as text "30" and "10" would be below "9"
        assertEquals("bob|carol", names("[age] > 9", "name", 0));
        assertEquals("bob|carol", names("-[age] < -9", "name", 0));
        assertEquals("alice|bob", names("[age] >= 9 and [age] <= 10", "name", 0));
        // an empty number and a source without the field compare as 0 and count as null
        assertEquals("|bob|rex", names("[age] <> 30 and not [age] = 9", "name", 0));
        assertEquals("|rex", names("isnull([age])", "name", 0));
        assertEquals("|alice|carol|rex", names("IsNull([f2])", "name", 0));
        assertEquals("|alice", names("[name] < 'B'", "name", 0));
        assertEquals("bob", names("[NAME] = \"BOB\"", "name", 0));
        assertEquals("carol", names("contain([name], 'AR')", "name", 0));
        assertEquals("|carol", names("contain('carol', [name])", "name", 0));
        assertEquals("rex", names("table() = 'PETS'", "name", 0));
        // and/or share one level, left to right: (bob or alice) and age 9
        assertEquals("alice", names("[name]='bob' or [name]='alice' and [age]=9", "name", 0));
        assertEquals("alice|bob", names("[name]='bob' or ([name]='alice' and [age]=9)", "name", 0));
    }

    @Test
    public void sortingPutsEmptyNumbersFirstAndSourcesWithoutTheFieldAmongThem() throws Exception {
        addPets();
        assertEquals("|rex|alice|bob|carol", names("all()", "age", 0));
        assertEquals("carol|bob|alice||rex", names("all()", "age", 1));
        assertEquals("rex|carol|bob|alice|", names("all()", "NAME", 1));
    }

    @Test
    public void parserErrorsGiveTheirMessageAndPosition() {
        fails("[name] = 'ab", "Unexpected end of query.", 12);
        fails("[name", "Unexpected end of query.", 5);
        fails("[name] =", "Unexpected end of query.", 8);
        fails("'a\tb' = [name]", "Unallowed char.", 2);
        fails("[name] = \u0001", "Unallowed char.", 9);
        fails("all() all()", "Logical operator request.", 6);
        fails("(all() or all()", "')' request.", 15);
        fails("isnull([name]", "')' request.", 13);
        fails("isnull [name]", "'(' request.", 7);
        fails("[name] 'a'", "Compare operator request.", 7);
        fails("[name] = foo", "Unknown identifier foo.", 9);
        fails("[nope] = 1", "Unknown field [nope].", 0);
        fails("isnull([name], [f2])", "Function can't get 2 argument(s).", 0);
        fails("[age] = 1 or startswith([name])", "Function can't get 1 argument(s).", 13);
        fails("contain()", "Function can't get 0 argument(s).", 0);
        fails("all(1)", "Function can't get 1 argument(s).", 0);
        fails("[name] = source(1)", "Function can't get 1 argument(s).", 9);
        fails("- 'a' = 1", "Integer type request.", 2);
    }

    @Test
    public void fieldTypesMustAgreeAcrossSourcesAndTheSortFieldMustExist() throws Exception {
        try {
            QueryParser.sortRows(project, QueryParser.compile(project, "all()"), "zz", 0);
            fail();
        } catch (QueryException e) {
            assertEquals("Unknown sort field zz.", e.getMessage());
            assertEquals(-1, e.getPosition());
        }
        project.addSource(source(tmp.getRoot(), "other", "age:0", new String[] { "x" }));
        try {
            QueryParser.compile(project, "all()");
            fail();
        } catch (QueryException e) {
            assertEquals("Different field age types in sources.", e.getMessage());
            assertEquals(-1, e.getPosition());
        }
    }
}
