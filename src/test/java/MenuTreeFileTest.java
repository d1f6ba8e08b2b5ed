/*
 * Saves a menu tree holding each screen type and reads it back, comparing the result through
 * describe, which other tests also use to check one node. A second test loads small hand-written
 * files, where some must throw MenuLoadException and a main-menu nested inside another must load
 * as a child screen. A third test deletes the folder a document was created in and expects save to
 * throw MenuSaveException while the document stays dirty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The menu-tree file (J6, format of 3.3): a save/load round trip of every screen type, and the
 * files that fail to load or save.
 */
public class MenuTreeFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the new screen instead of its node, so callers can go on setting its properties.
     */
    private static MenuScreen add(DefaultMutableTreeNode parent, MenuDocument doc, String type, String title) {
        MenuScreen screen = new MenuScreen(doc, type);
        screen.setProperty("title", title);
        parent.add(new DefaultMutableTreeNode(screen));
        return screen;
    }

    /**
     * Follows child indices from the node, so screen(root, 0, 0) is the first child of the first
     * child. With no indices it returns the node's own screen.
     */
    private static MenuScreen screen(DefaultMutableTreeNode node, int... path) {
        for (int i : path)
            node = (DefaultMutableTreeNode) node.getChildAt(i);
        return (MenuScreen) node.getUserObject();
    }

    @Test
    public void everyScreenTypeSurvivesSaveAndLoad() throws Exception {
        String path = tmp.newFolder("p").getPath() + File.separator + "shop.mbui";
        MenuDocument doc = MenuDocument.create(path);
        DefaultMutableTreeNode root = doc.getRoot();
        screen(root).setProperty("title", "Shop");
        screen(root).setProperty("splash-screen", "s.png");
        add(root, doc, "submenu", "Goods");
        DefaultMutableTreeNode subNode = (DefaultMutableTreeNode) root.getChildAt(0);
        MenuScreen view = add(subNode, doc, "view", "All goods");
        view.setProperty("field", "name");
        view.setProperty("query", "[price] > 3 and StartsWith([name], \"a\")");
        view.setProperty("order", "1");
        add(subNode, doc, "text-screen", "About").setProperty("text", "Line one\nline <two> & 'three'");
        add(root, doc, "picture-screen", "Map").setProperty("img", "map.png");
        MenuScreen search = add(root, doc, "search-screen", "Find");
        search.setItemProperty(0, "label", "Name");
        search.setItemProperty(0, "field", "name");
        // The added second item sets only enabled = 0. Its label and field stay unset and are read
        // back as empty, giving "0/".
        search.addItem();
        search.setItemProperty(1, "enabled", "0");
        assertTrue(doc.isDirty());
        doc.save();
        assertFalse(doc.isDirty());
        // After a save, no .$$$ file may remain beside the menu file.
        assertFalse(new File(path + ".$$$").exists());

        Element xml = new SAXBuilder().build(new File(path)).getRootElement();
        // Reads the saved XML directly to check the root element, its version, and the attributes
        // stored on main-menu and on the view.
        assertEquals("midlet-ui 2.0 s.png 1", xml.getName() + " " + xml.getAttributeValue("version") + " "
                + xml.getChild("main-menu").getAttributeValue("splash-screen") + " "
                + xml.getChild("main-menu").getChild("submenu").getChild("view").getAttributeValue("order"));

        MenuDocument loaded = MenuDocument.load(path);
        assertFalse(loaded.isDirty());
        assertEquals("main-menu|Shop|s.png(submenu|Goods(view|All goods|name|[price] > 3 and StartsWith([name], \"a\")|1)"
                + "(text-screen|About|Line one\nline <two> & 'three'))(picture-screen|Map|map.png)"
                + "(search-screen|Find|1Name/name|0/)", describe(loaded.getRoot()));
    }

    /** Type, properties, search items and children of the screen. */
    static String describe(DefaultMutableTreeNode node) {
        MenuScreen s = (MenuScreen) node.getUserObject();
        StringBuilder b = new StringBuilder(s.getType());
        // Properties are added in this fixed key order, and a key whose value is null is skipped.
        // Each search item is written as enabled, then label, a slash and field. Each child is
        // wrapped in its own parentheses, so the root with one leaf gives
        // "main-menu|Shop|s.png(…)".
        for (String key : new String[] { "title", "splash-screen", "field", "query", "order", "text", "img" })
            if (s.getProperty(key) != null)
                b.append('|').append(s.getProperty(key));
        for (int i = 0; i < s.getItemCount(); i++)
            b.append('|').append(s.getItemProperty(i, "enabled") + s.getItemProperty(i, "label") + "/" + s.getItemProperty(i, "field"));
        for (int i = 0; i < node.getChildCount(); i++)
            b.append('(').append(describe((DefaultMutableTreeNode) node.getChildAt(i))).append(')');
        return b.toString();
    }

    private MenuDocument load(String version, String menus) throws Exception {
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // Wraps the menu XML in a main-menu with an empty splash screen. The version text is
        // pasted straight into the midlet-ui tag, so an empty string leaves the attribute out.
        out.write(("<midlet-ui" + version + "><main-menu title=\"t\" splash-screen=\"\">" + menus + "</main-menu></midlet-ui>")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        return MenuDocument.load(file.getPath());
    }

    @Test
    public void badFilesFailToLoadAndANestedMainMenuReadsLikeASubmenu() throws Exception {
        String v = " version=\"2.0\"";
        // Each pair gives the version attribute and then the menu content of one file that must
        // fail to load.
        String[] bad = { " version=\"1.0\"", "", "", "", v, "<menu title=\"x\"/>", v, "<view title=\"v\" field=\"f\" order=\"0\"/>",
                v, "<search-screen title=\"s\"><search-item enabled=\"1\" label=\"l\"/></search-screen>", v, "<submenu>" };
        for (int i = 0; i < bad.length; i += 2)
            try {
                load(bad[i], bad[i + 1]);
                fail(bad[i] + bad[i + 1]);
            } catch (MenuLoadException expected) {
            }
        // A main-menu inside the root loads as the root's first child, and that child keeps its
        // own text-screen below it.
        DefaultMutableTreeNode root = load(v, "<main-menu title=\"inner\" splash-screen=\"\"><text-screen title=\"x\" text=\"y\"/></main-menu>").getRoot();
        assertEquals("inner", screen(root, 0).toString());
        assertEquals("y", screen(root, 0, 0).getProperty("text"));
    }

    @Test
    public void aFailedSaveKeepsTheDocumentDirty() throws Exception {
        File dir = tmp.newFolder("gone");
        MenuDocument doc = MenuDocument.create(new File(dir, "m.mbui").getPath());
        assertTrue(new File(dir, "m.mbui").delete());
        // Removing the folder means save has nowhere to write.
        assertTrue(dir.delete());
        doc.markDirty();
        try {
            doc.save();
            fail();
        } catch (MenuSaveException expected) {
        }
        assertTrue(doc.isDirty());
    }
}
