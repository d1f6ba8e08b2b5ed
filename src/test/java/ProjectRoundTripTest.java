/*
 * Exercises the project model on real files in a temporary folder. Create writes the project file,
 * its .mbui menu-tree file and a first data source. Save and load then carry every setting back.
 * Malformed or incomplete files raise LoadException, and an unusable target path raises
 * SaveException. The main test changes settings, adds a second source and a menu screen, saves the
 * project and its menu model with two separate calls, then reloads and compares value by value.
 * Subdirectory names are resolved against the project's folder, and empty ones mean the folder
 * itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project model: create, save and load a project through its files, and the load failures.
 */
public class ProjectRoundTripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Overwrites the file with the text as UTF-8 bytes; used to replace a valid project file with
     * a broken one at the same path.
     */
    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void createSaveLoadKeepsEverything() throws Exception {
        File dir = tmp.newFolder("p");
        String path = new File(dir, "shop.mbpr").getPath();
        // The arguments, as the getters below confirm, are the project file path, the display
        // name, the image and output subdirectories, the jar name and the first source's name
        // without extension.
        Project project = Project.create(new ProjectConfig(path, "Shop", "img", "out", "shopapp", "items"));

        assertTrue(new File(dir, "shop.mbpr").isFile());
        assertTrue(new File(dir, "shop.mbui").isFile());
        assertTrue(new File(dir, "items.bmds").isFile());
        // A fresh project leaves no .$$$ file beside its project file and starts with no unsaved
        // changes.
        assertFalse(new File(dir, "shop.mbpr.$$$").exists());
        assertFalse(project.isModified());
        // defaults the dialog and the generator rely on
        assertEquals(32, project.getDataFileSize());
        assertEquals(10, project.getPageSize());
        assertEquals("1.0", project.getMidletAttribute("MIDlet-Version"));
        assertEquals("MIDP-1.0", project.getMidletAttribute("MicroEdition-Profile"));
        assertEquals("CLDC-1.0", project.getMidletAttribute("MicroEdition-Configuration"));
        // The MIDlet name is taken from the project name, and the vendor exists as an empty
        // string.
        assertEquals("Shop", project.getMidletAttribute("MIDlet-Name"));
        assertEquals("", project.getMidletAttribute("MIDlet-Vendor"));
        assertEquals("More", project.getLocalization("next-page"));
        // Directory getters return absolute paths: the project folder joined with the
        // subdirectory, e.g. <dir>/img.
        assertEquals(dir.getAbsolutePath() + File.separator + "img", project.getImageDirectory());
        assertEquals(dir.getAbsolutePath() + File.separator + "out", project.getOutputDirectory());

        project.setName("Shop 2");
        project.setPageSize(25);
        project.setDataFileSize(8);
        project.setMidletAttribute("MIDlet-Vendor", "Me & Co");
        project.setLocalization("exit", "Quit");
        // After these setter calls the project reports unsaved changes.
        assertTrue(project.isModified());
        FormDataFile second = FormDataFile.createNew(project.getDirectory() + File.separator + "Alpha.bmds");
        project.addSource(second);
        // Lookup by file name ignores letter case: "alpha.BMDS" finds the source created as
        // "Alpha.bmds", while an unknown name gives null.
        assertSame(second, project.findSource("alpha.BMDS"));
        assertNull(project.findSource("beta.bmds"));
        DefaultMutableTreeNode root = project.getMenuModel().getRoot();
        MenuScreen text = new MenuScreen(project.getMenuModel(), "text-screen");
        text.setProperty("title", "About");
        root.add(new DefaultMutableTreeNode(text));
        project.save();
        // The menu model is saved by its own call after the project's; the loaded tree below is
        // checked for the added screen.
        project.getMenuModel().save();
        assertFalse(project.isModified());

        Project loaded = Project.load(path);
        // Load keeps the absolute form of the path it was given.
        assertEquals(new File(path).getAbsolutePath(), loaded.getPath());
        assertEquals("Shop 2", loaded.getName());
        assertEquals("img", loaded.getImageSubdirectory());
        assertEquals("out", loaded.getOutputSubdirectory());
        assertEquals("shopapp", loaded.getJarFileName());
        assertEquals(25, loaded.getPageSize());
        assertEquals(8, loaded.getDataFileSize());
        assertEquals("Me & Co", loaded.getMidletAttribute("MIDlet-Vendor"));
        assertEquals("MIDP-1.0", loaded.getMidletAttribute("MicroEdition-Profile"));
        assertEquals("Quit", loaded.getLocalization("exit"));
        // A localization that was never set keeps its default text after a reload, "New search"
        // here.
        assertEquals("New search", loaded.getLocalization("new-search"));
        assertEquals(2, loaded.getSourceCount());
        // Sources keep the order they were added in, with the one made by create first, and the
        // added file name keeps its letter case.
        assertEquals("items.bmds", loaded.getSource(0).getFileName());
        assertEquals("Alpha.bmds", loaded.getSource(1).getFileName());
        // The source made by create comes with three fields.
        assertEquals(3, loaded.getSource(0).getFieldCount());
        DefaultMutableTreeNode loadedRoot = loaded.getMenuModel().getRoot();
        assertEquals(1, loadedRoot.getChildCount());
        assertEquals("About", ((MenuScreen) ((DefaultMutableTreeNode) loadedRoot.getChildAt(0)).getUserObject()).getProperty("title"));
        assertFalse(loaded.isModified());
        // Both the loaded project and its menu model start with nothing to save.
        assertFalse(loaded.getMenuModel().isDirty());

        // an excluded source leaves its file on disk and the project file
        loaded.removeSource(loaded.getSource(1));
        // Removing a source counts as a change that needs saving.
        assertTrue(loaded.isModified());
        loaded.save();
        // After the save, a fresh load sees one source left.
        assertEquals(1, Project.load(path).getSourceCount());
        assertTrue(new File(dir, "Alpha.bmds").isFile());
    }

    @Test
    public void noSourceAndNoSubdirectoriesUseTheProjectFolder() throws Exception {
        File dir = tmp.newFolder("q");
        // With empty subdirectory names and an empty source name, create writes no data file, and
        // both directory getters fall back to the project folder.
        Project project = Project.create(new ProjectConfig(new File(dir, "q.mbpr").getPath(), "Q", "", "", "q", ""));
        assertEquals(0, project.getSourceCount());
        assertEquals(2, dir.list().length); // the .mbpr and the .mbui only
        Project loaded = Project.load(new File(dir, "q.mbpr").getPath());
        assertEquals(dir.getAbsolutePath(), loaded.getImageDirectory());
        assertEquals(dir.getAbsolutePath(), loaded.getOutputDirectory());
        assertEquals(0, loaded.getSourceCount());
    }

    @Test
    public void brokenProjectsFailToLoad() throws Exception {
        File dir = tmp.newFolder("b");
        String good = new File(dir, "b.mbpr").getPath();
        // A valid project is created and loaded first, so each failure below comes from the
        // rewritten file and not from the setup.
        Project.create(new ProjectConfig(good, "B", "", "", "b", "data"));
        Project.load(good);
        String sections = "<properties/><midlet-attributes/><localization/>";
        // The cases in order: not XML at all, an older version, no version, a wrong root element,
        // no sources section, and a source whose file does not exist.
        String[] broken = {
            "not xml",
            "<project version=\"1.0\">" + sections + "<sources/></project>",
            "<project>" + sections + "<sources/></project>",
            "<mbdata version=\"2.0\">" + sections + "<sources/></mbdata>",
            "<project version=\"2.0\">" + sections + "</project>",
            "<project version=\"2.0\">" + sections + "<sources><source file=\"missing.bmds\"/></sources></project>",
        };
        for (int i = 0; i < broken.length; i++) {
            // Each case overwrites the same project file while its .mbui stays beside it, so only
            // the project file's content differs.
            write(new File(good), broken[i]);
            try {
                Project.load(good);
                fail("loaded case " + i);
            } catch (LoadException expected) {
            }
        }
        // a good project file without its menu tree fails too
        write(new File(good), "<project version=\"2.0\">" + sections + "<sources/></project>");
        // This content loads while the .mbui is present, so the failure after deleting it is due
        // to the missing menu tree alone.
        Project.load(good);
        assertTrue(new File(dir, "b.mbui").delete());
        try {
            Project.load(good);
            fail("loaded without menu tree");
        } catch (LoadException expected) {
        }
        try {
            // A project path that does not exist also reports LoadException.
            Project.load(new File(dir, "none.mbpr").getPath());
            fail("loaded a missing file");
        } catch (LoadException expected) {
        }
    }

    @Test
    public void unwritableFolderFailsToCreate() throws Exception {
        // The project's folder is an ordinary file, so nothing can be created inside it and create
        // must report SaveException.
        File file = tmp.newFile("plain");
        try {
            Project.create(new ProjectConfig(new File(file, "x.mbpr").getPath(), "X", "", "", "x", ""));
            fail("created inside a file");
        } catch (SaveException expected) {
        }
    }
}
