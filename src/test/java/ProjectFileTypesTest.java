/*
 * Checks two acceptance rules through the real classes. The project chooser filter must accept
 * directories, plus files ending in .mbpr in any letter case. A data source file must load only
 * when its single field's type code is 0, 1 or 2. Every file is made inside a JUnit temporary
 * folder, so each test starts in an empty directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which files count as projects in the chooser, and which field types a data source may hold.
 */
public class ProjectFileTypesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chooserShowsFoldersAndProjectFilesOnly() throws Exception {
        ProjectFileFilter filter = new ProjectFileFilter();
        // A directory passes even though its name carries the data-source extension rather than
        // the project one.
        assertTrue(filter.accept(tmp.newFolder("folder.bmds")));
        assertTrue(filter.accept(tmp.newFile("a.mbpr")));
        assertTrue(filter.accept(tmp.newFile("B.MBPR")));
        assertFalse(filter.accept(tmp.newFile("a.mbui")));
        // A bare name equal to the extension, with no dot before it, fails, and so does a name
        // where .mbpr is followed by another suffix.
        assertFalse(filter.accept(tmp.newFile("mbpr")));
        assertFalse(filter.accept(tmp.newFile("a.mbpr.$$$")));
        assertEquals(Messages.get("file-filter-project"), filter.getDescription());
    }

    private String source(String type) throws Exception {
        File file = new File(tmp.getRoot(), "t" + type + ".bmds");
        // A minimal version 2.0 data source with one field of the given type and one record
        // holding an empty value, so the type code is the only thing that varies between loads.
        String text = "<mbdata version=\"2.0\"><structure>"
            + "<field name=\"f\" type=\"" + type + "\" label=\"f\" show-null=\"0\" hidden=\"0\" title=\"0\" dictionary=\"0\"/>"
            + "</structure><records><record><data value=\"\"/></record></records></mbdata>";
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file.getPath();
    }

    @Test
    public void sourceFieldTypeMustBeTextNumberOrImage() throws Exception {
        for (int type = 0; type <= 2; type++) {
            // Each accepted code comes back unchanged, e.g. a file written with type "1" reports
            // field type 1.
            assertEquals(type, FormDataFile.load(source(Integer.toString(type))).getFieldType(0));
        }
        // Codes just above the range, below it and far above it must each make load throw
        // LoadException; reaching fail means one of them loaded.
        String[] bad = {"3", "-1", "9"};
        for (int i = 0; i < bad.length; i++) {
            try {
                FormDataFile.load(source(bad[i]));
                fail("type " + bad[i] + " loaded");
            } catch (LoadException expected) {
            }
        }
    }
}
