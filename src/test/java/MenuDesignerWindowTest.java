/*
 * Drives the running main window from a test thread, checking that it adds, edits, deletes, moves
 * and saves menu screens and that it previews them on the emulated phone. Each test starts with a
 * fresh temporary home directory and saves a project whose menu tree is Shop(Goods(All
 * goods,Cheap),About,Map,Find). It then launches the window, answers the registration dialog, and
 * takes the window's own menu model and tree. Work on components goes through invokeAndWait or
 * invokeLater. Assertions run only after flush, or after a dialog's waitHidden, has let the queued
 * events run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Menu designer and phone preview as the user works them (J1-J8) in the main window of a project
 * with two sources and a menu tree. Needs a display.
 */
public class MenuDesignerWindowTest {
    /**
     * Button texts come from Messages, so clickLater finds the buttons by the same localized
     * captions the dialogs show.
     */
    private static final String OK = Messages.get("button-ok"), CANCEL = Messages.get("button-cancel");
    private File dir;
    private String path;
    private MainFrame frame;
    private MenuDocument menu;
    private JTree tree;

    @Before
    public void openProject() throws Exception {
        // Giving each test its own user.home keeps any per-user files the launch reads or writes
        // apart from other runs.
        File home = Files.createTempDirectory("part4-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        dir = new File(home, "shop");
        new File(dir, "images").mkdirs();
        path = new File(dir, "shop.mbpr").getAbsolutePath();
        Project project = QueryLanguageTest.people(dir, path);
        project.addSource(QueryLanguageTest.source(dir, "pets", "name:0,kind:0", new String[] { "rex", "dog" }));
        project.setPageSize(2);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "images/map.png"));
        // This model only builds the menu file that gets saved; after launch the field is pointed
        // at the model the window loaded instead.
        menu = project.getMenuModel();
        DefaultMutableTreeNode root = menu.getRoot();
        screen(root).setProperty("title", "Shop");
        screen(root).setProperty("splash-screen", "map.png");
        // The menu tree is built under the root screen. The root's title, Shop, is what dump and
        // node see as its name.
        DefaultMutableTreeNode goods = add(root, "submenu", "Goods", "title", "Goods");
        screen(add(goods, "view", "All goods", "query", "all()")).setProperty("field", "name");
        screen(add(goods, "view", "Cheap", "query", "[age] < 10")).setProperty("field", "age");
        add(root, "text-screen", "About", "text", "Hello phone");
        add(root, "picture-screen", "Map", "img", "map.png");
        MenuScreen find = screen(add(root, "search-screen", "Find", "title", "Find"));
        find.setItemProperty(0, "label", "Name");
        find.setItemProperty(0, "field", "name");
        project.save();
        menu.save();

        // Launch runs on its own thread because it blocks on the registration dialog. That dialog
        // is answered from here with the registration-late button, and join then waits up to ten
        // seconds for launch to return.
        Thread starter = new Thread(() -> MainFrame.launch(path));
        starter.setDaemon(true);
        starter.start();
        ComponentSearch.clickLater(ComponentSearch.waitFor(RegistrationDialog.class), Messages.get("registration-late"));
        starter.join(10000);
        frame = MainFrame.findFrame(path);
        // Edits made through the window change the window's own project, so from here on node,
        // dump and isDirty read that model.
        menu = ComponentSearch.find(frame, ProjectWindow.class).get(0).getProject().getMenuModel();
        tree = ComponentSearch.find(ComponentSearch.find(frame, UiTreePanel.class).get(0), JTree.class).get(0);
    }

    @After
    public void closeWindows() throws Exception {
        // Disposing every window, dialogs included, keeps a box left open by a failed test from
        // being matched by the next test's answer or waitFor.
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Appends a screen with a title and one more property as the parent's last child and returns
     * its node, so calls can be nested to build a subtree.
     */
    private DefaultMutableTreeNode add(DefaultMutableTreeNode parent, String type, String title, String key, String value) {
        MenuScreen screen = new MenuScreen(menu, type);
        screen.setProperty("title", title);
        screen.setProperty(key, value);
        parent.add(new DefaultMutableTreeNode(screen));
        return (DefaultMutableTreeNode) parent.getLastChild();
    }

    private static MenuScreen screen(DefaultMutableTreeNode node) {
        return (MenuScreen) node.getUserObject();
    }

    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static void flush() throws Exception {
        // Three empty round trips through the event queue let the tasks queued so far run, along
        // with tasks those tasks queue in turn, before the caller asserts.
        for (int i = 0; i < 3; i++)
            onEdt(() -> {
            });
    }

    static void waitHidden(Window w) throws Exception {
        ComponentSearch.waitHidden(w);
        flush();
    }

    static void close(Window dialog, String button) throws Exception {
        ComponentSearch.clickLater(dialog, button);
        waitHidden(dialog);
    }

    /** Answers the message box shown and returns its text. */
    static String answer(int option) throws Exception {
        // Polls about every 50 ms, up to 300 times (about 15 seconds), for a showing dialog that
        // holds a JOptionPane.
        JDialog box = null;
        for (int i = 0; i < 300 && box == null; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !ComponentSearch.find((JDialog) w, JOptionPane.class).isEmpty())
                    box = (JDialog) w;
        JOptionPane pane = ComponentSearch.find(box, JOptionPane.class).get(0);
        // Setting the pane's value is what pressing one of its buttons does; the dialog made
        // around the pane hides on that change.
        onEdt(() -> pane.setValue(Integer.valueOf(option)));
        waitHidden(box);
        return String.valueOf(pane.getMessage());
    }

    /** Runs the action as menus, toolbars and popups do. */
    private void act(int id) {
        // invokeLater keeps the test thread free, because the action may open a modal dialog that
        // the test must answer afterwards.
        SwingUtilities.invokeLater(() -> frame.menuBuilder.handleAction(id));
    }

    /** Presses the key on the tree through its key binding. */
    private void key(int code, int modifiers) throws Exception {
        KeyStroke stroke = KeyStroke.getKeyStroke(code, modifiers);
        SwingUtilities.invokeLater(() -> {
            // The action bound to the stroke in the tree's WHEN_FOCUSED map is run directly, so
            // the key works without the tree having keyboard focus.
            Action action = tree.getActionMap().get(tree.getInputMap(JComponent.WHEN_FOCUSED).get(stroke));
            SwingUtilities.notifyAction(action, stroke, new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, modifiers, code,
                    KeyEvent.CHAR_UNDEFINED), tree, modifiers);
        });
        flush();
    }

    private String flags() {
        StringBuilder b = new StringBuilder();
        // Gives one digit per action id from 45 to 54, '1' when the action is enabled. For
        // example, "1111101000" means ids 45 to 49 and 51 are enabled.
        for (int id = 45; id <= 54; id++)
            b.append(frame.menuBuilder.getAction(id).isEnabled() ? '1' : '0');
        return b.toString();
    }

    private DefaultMutableTreeNode node(String title) {
        // Finds a node by its displayed title in preorder, so the first of two equal titles wins.
        // An unknown title fails the test with that title as the message.
        for (Object n : Collections.list(menu.getRoot().preorderEnumeration()))
            if (n.toString().equals(title))
                return (DefaultMutableTreeNode) n;
        throw new AssertionError(title);
    }

    private void select(String title) throws Exception {
        onEdt(() -> tree.setSelectionPath(new TreePath(node(title).getPath())));
    }

    private String selected() {
        // String.valueOf turns an empty selection into "null" rather than throwing.
        return String.valueOf(tree.getLastSelectedPathComponent());
    }

    private String dump() {
        return dump(menu.getRoot());
    }

    /**
     * Writes a node as its title followed by its children in parentheses, separated by commas.
     * Goods with two views gives "Goods(All goods,Cheap)", and a leaf gives just its title.
     */
    private static String dump(DefaultMutableTreeNode n) {
        StringBuilder b = new StringBuilder(n.toString());
        for (int i = 0; i < n.getChildCount(); i++)
            b.append(i == 0 ? "(" : ",").append(dump((DefaultMutableTreeNode) n.getChildAt(i)));
        return n.getChildCount() == 0 ? b.toString() : b.append(')').toString();
    }

    @Test
    public void treePanelShowsTheMenuAndSetsTheFlagsBySelection() throws Exception {
        UiTreePanel panel = ComponentSearch.find(frame, UiTreePanel.class).get(0);
        List<AbstractButton> tools = ComponentSearch.find(ComponentSearch.find(panel, JToolBar.class).get(0), AbstractButton.class);
        assertEquals(5, tools.size());
        assertNotNull(tools.get(4).getIcon());
        assertEquals("Shop(Goods(All goods,Cheap),About,Map,Find)", dump());
        // With nothing selected, only ids 45 to 49 are enabled. Each selection after that is
        // checked against the digits paired with it in expected.
        assertEquals("1111100000", flags());
        String[] expected = { "Shop", "1111101000", "Goods", "1111111010", "All goods", "1111111110", "Find", "1111111100" };
        for (int i = 0; i < expected.length; i += 2) {
            select(expected[i]);
            assertEquals(expected[i], expected[i + 1], flags());
        }
    }

    @Test
    public void addingPutsTheScreenUnderAMenuOrAfterTheSelectionAndCancelAddsNothing() throws Exception {
        // Nothing is selected yet, so the new menu goes in as the root's first child. The title
        // typed with spaces around it is stored trimmed, and the new node becomes the selection.
        act(45);
        JDialog dialog = ComponentSearch.waitFor(TitleEditDialog.class);
        ComponentSearch.find(dialog, JTextField.class).get(0).setText("  New menu ");
        close(dialog, OK);
        assertEquals("New menu", selected());
        assertEquals("1111111011", flags());

        // With a leaf selected, the new text screen is inserted right after it, and its text is
        // trimmed as well.
        select("About");
        act(48);
        dialog = ComponentSearch.waitFor(TextEditDialog.class);
        ComponentSearch.find(dialog, JTextField.class).get(0).setText("Help");
        ComponentSearch.find(dialog, JTextArea.class).get(0).setText(" Call us \n");
        close(dialog, OK);
        assertEquals("Call us", screen(node("Help")).getProperty("text"));

        // Cancelling the picture and search dialogs must leave the tree and the selection
        // unchanged.
        select("Goods");
        act(47);
        close(ComponentSearch.waitFor(PictureDialog.class), CANCEL);
        act(49);
        close(ComponentSearch.waitFor(SearchDialog.class), CANCEL);
        assertEquals("Shop(New menu,Goods(All goods,Cheap),About,Help,Map,Find)", dump());
        assertEquals("Goods", selected());
    }

    @Test
    public void editingChecksTheDialogAndStoresItsFields() throws Exception {
        select("All goods");
        key(KeyEvent.VK_ENTER, 0);
        JDialog dialog = ComponentSearch.waitFor(ViewDialog.class);
        JComboBox field = ComponentSearch.find(dialog, JComboBox.class).get(0);
        JTextArea query = ComponentSearch.find(dialog, JTextArea.class).get(0);
        assertEquals("all()", query.getText());
        onEdt(() -> field.setSelectedItem(" "));
        ComponentSearch.clickLater(dialog, OK);
        // A blank field is refused first. Then a field holding '[' is refused, and the dialog
        // stays open after each message box.
        assertEquals(Messages.get("msg-no-view-field"), answer(JOptionPane.OK_OPTION));
        onEdt(() -> field.setSelectedItem("a[b"));
        ComponentSearch.clickLater(dialog, OK);
        assertEquals(Messages.get("msg-view-field-char-error"), answer(JOptionPane.OK_OPTION));
        JCheckBox descending = ComponentSearch.find(dialog, JCheckBox.class).get(0);
        JTextField title = ComponentSearch.find(dialog, JTextField.class).get(0);
        onEdt(() -> {
            title.setText("Old first");
            field.setSelectedItem("age");
            // Only the ends of the query are trimmed, so the line break inside is stored, as the
            // expected description shows. Ticking descending stores order 1.
            query.setText(" [age] > \n 9 ");
            descending.setSelected(true);
        });
        close(dialog, OK);
        assertEquals("view|Old first|age|[age] > \n 9|1", MenuTreeFileTest.describe(node("Old first")));

        select("Find");
        act(51);
        dialog = ComponentSearch.waitFor(SearchDialog.class);
        List<JCheckBox> rows = ComponentSearch.find(dialog, JCheckBox.class);
        List<JComboBox> fields = ComponentSearch.find(dialog, JComboBox.class);
        assertTrue(rows.get(0).isSelected() && !rows.get(1).isSelected());
        // text fields only, merged over both sources: f2, kind, name
        assertEquals(3, fields.get(1).getItemCount());
        // Enabling a third search row that has no field yet must be refused with the field-name
        // message.
        onEdt(() -> rows.get(2).doClick());
        ComponentSearch.clickLater(dialog, OK);
        assertEquals(Messages.get("msg-field-name-not-defined"), answer(JOptionPane.OK_OPTION));
        onEdt(() -> {
            // Turning off the first row as well as the new one leaves no enabled row, which gives
            // the no-search-data message.
            rows.get(0).doClick();
            rows.get(2).doClick();
        });
        ComponentSearch.clickLater(dialog, OK);
        assertEquals(Messages.get("msg-search-data-not-defined"), answer(JOptionPane.OK_OPTION));
        onEdt(() -> {
            rows.get(3).doClick();
            fields.get(3).setSelectedItem("kind");
        });
        close(dialog, OK);
        // The first item keeps its label and field while disabled. The newly enabled row is stored
        // as the second item, with an empty label and field kind.
        assertEquals("search-screen|Find|0Name/name|1/kind", MenuTreeFileTest.describe(node("Find")));
    }

    @Test
    public void deleteAsksAndOnlyOkRemovesTheSubtreeButNeverTheRoot() throws Exception {
        select("Goods");
        act(50);
        // The same prompt comes from action 50 and from the Delete key. Only the answer with OK
        // removes Goods together with its two views.
        assertEquals(Messages.localize("msg-ui-delete-submenu-prompt", "Goods"), answer(JOptionPane.CANCEL_OPTION));
        key(KeyEvent.VK_DELETE, 0);
        assertEquals(Messages.localize("msg-ui-delete-submenu-prompt", "Goods"), answer(JOptionPane.OK_OPTION));
        assertEquals("Shop(About,Map,Find)", dump());
        assertTrue(menu.isDirty());
        select("Shop");
        // Delete on the root shows no box and leaves the tree as it was.
        key(KeyEvent.VK_DELETE, 0);
        assertEquals("Shop(About,Map,Find)", dump());
    }

    @Test
    public void movesGoOneRowInPreorderAndNeverAboveTheRoot() throws Exception {
        select("About");
        // One preorder row up from About is Cheap, so About goes in as the last child of Goods.
        key(KeyEvent.VK_UP, KeyEvent.ALT_MASK);
        assertEquals("Shop(Goods(All goods,Cheap,About),Map,Find)", dump());
        act(52);
        flush();
        assertEquals("Shop(Goods(All goods,About,Cheap),Map,Find)", dump());
        assertEquals("About", selected());
        select("All goods");
        // All goods is the first child of Goods, so one row up leaves Goods and lands before it.
        // As the first child of the root it cannot rise further, so action 52 turns off.
        act(52);
        flush();
        assertEquals("Shop(All goods,Goods(About,Cheap),Map,Find)", dump());
        assertFalse(frame.menuBuilder.getAction(52).isEnabled());
        key(KeyEvent.VK_UP, KeyEvent.ALT_MASK);
        select("Cheap");
        // Moving down from the last child of Goods leaves the submenu and places Cheap just after
        // it. Moving All goods down then drops it back in as the first child of Goods.
        key(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK);
        assertEquals("Shop(All goods,Goods(About),Cheap,Map,Find)", dump());
        select("All goods");
        act(53);
        flush();
        assertEquals("Shop(Goods(All goods,About),Cheap,Map,Find)", dump());
        select("Find");
        // Find is the last row in preorder, so moving it down changes nothing.
        key(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK);
        assertEquals("Shop(Goods(All goods,About),Cheap,Map,Find)", dump());
        assertTrue(menu.isDirty());
    }

    @Test
    public void saveAllWritesTheMenuTreeThatReopeningRestores() throws Exception {
        select("Map");
        act(50);
        answer(JOptionPane.OK_OPTION);
        // Action 54 is enabled while the menu has unsaved changes. After action 6 saves
        // everything, it turns off again, and no .$$$ file remains beside the menu file.
        assertTrue(frame.menuBuilder.getAction(54).isEnabled());
        act(6);
        flush();
        assertFalse(menu.isDirty());
        assertFalse(frame.menuBuilder.getAction(54).isEnabled());
        assertFalse(new File(dir, "shop.mbui.$$$").exists());
        // A fresh load from disk must show the tree without the deleted Map.
        assertEquals("Shop(Goods(All goods,Cheap),About,Find)", dump(Project.load(path).getMenuModel().getRoot()));
    }

    @Test
    public void viewDialogShowsQueryErrorsAndPreviewsTheRows() throws Exception {
        select("Cheap");
        act(51);
        JDialog dialog = ComponentSearch.waitFor(ViewDialog.class);
        JTextArea query = ComponentSearch.find(dialog, JTextArea.class).get(0);
        onEdt(() -> query.setText("[age] < x"));
        ComponentSearch.clickLater(dialog, Messages.get("ui-btn-table-preview"));
        // The caret goes to where the error is: in "[age] < x", index 8 is the x.
        assertEquals(Messages.format("msg-noname-query-execute-error", "Unknown identifier x."), answer(JOptionPane.OK_OPTION));
        assertEquals(8, query.getCaretPosition());

        onEdt(() -> query.setText("[age] < 10 or source() = 'pets'"));
        ComponentSearch.clickLater(dialog, Messages.get("ui-btn-table-preview"));
        TablePreviewDialog table = ComponentSearch.waitFor(TablePreviewDialog.class);
        JList list = ComponentSearch.find(table, JList.class).get(0);
        // sorted and captioned by age: the empty row, rex (no age field), alice
        assertEquals(3, list.getModel().getSize());
        // Joins the three row captions with '|'. The first two are blank and the third is 9.
        assertEquals(" | |9", list.getModel().getElementAt(0) + "|" + list.getModel().getElementAt(1) + "|" + list.getModel().getElementAt(2));
        JTable values = ComponentSearch.find(table, JTable.class).get(0);
        // Checks the row count of the value table together with its first cell pair, which shows
        // the name field with an empty value.
        assertEquals("3 name=", values.getRowCount() + " " + values.getValueAt(0, 0) + "=" + values.getValueAt(0, 1));
        close(table, Messages.localize("button-close"));

        ComponentSearch.clickLater(dialog, Messages.get("ui-btn-emulator-preview"));
        EmulatorDialog phone = ComponentSearch.waitFor(EmulatorDialog.class);
        Screen page = ComponentSearch.find(phone, ScreenPanel.class).get(0).getCurrent();
        assertTrue(page instanceof PagedItemList);
        assertEquals("Cheap", page.getLabel());
        close(phone, Messages.get("emulator-back"));
        close(dialog, CANCEL);
        // Preview and cancel leave the stored query as it was before the dialog changed its text.
        assertEquals("[age] < 10", screen(node("Cheap")).getProperty("query"));
    }

    @Test
    public void phonePreviewWalksFromTheSplashThroughEveryScreenAndBackOut() throws Exception {
        act(38);
        EmulatorDialog phone = ComponentSearch.waitFor(EmulatorDialog.class);
        ScreenPanel screen = ComponentSearch.find(phone, ScreenPanel.class).get(0);
        assertEquals(Messages.getMessage("emulator-splash"), screen.getCurrent().getLabel());
        // Waits up to about five seconds (100 polls of 50 ms) for the splash screen to give way to
        // the root menu.
        for (int i = 0; i < 100 && screen.getCurrent() instanceof SplashScreen; i++)
            Thread.sleep(50);
        assertEquals("Shop", screen.getCurrent().getLabel());
        String select = Messages.get("emulator-select"), back = Messages.get("emulator-back"), up = "\u25B2", down = "\u25BC";
        // page size 2: "", alice, [next] | bob, carol, [previous], [next] | rex, [previous]
        String[] walk = { select, "Goods", select, "All goods", down, "All goods", down, "All goods", select, "All goods",
                select, "bob", Messages.get("emulator-next"), "carol", back, "All goods", back, "Goods", back, "Shop",
                down, "Shop", down, "Shop", select, "Map" };
        // Each pair is a button to press and the label expected on the screen shown next. Buttons
        // that only move the cursor, such as the arrows, leave the label unchanged.
        for (int i = 0; i < walk.length; i += 2)
            assertEquals(walk[i], walk[i + 1], press(phone, walk[i]).getLabel());
        // the picture comes from the image directory: 40 x 30 gives a content height of 30
        assertEquals(30, screen.getCurrent().getTotalHeight());
        String[] rest = { back, "Shop", down, "Shop", select, "Find", back, "Shop", up, "Shop", up, "Shop", select, "About", back, "Shop" };
        for (int i = 0; i < rest.length; i += 2)
            assertEquals(rest[i], rest[i + 1], press(phone, rest[i]).getLabel());
        // Going back from the root menu closes the phone dialog.
        press(phone, back);
        waitHidden(phone);

        // With an empty query, the preview stops at an error box naming the view, and no emulator
        // window is left showing.
        screen(node("Cheap")).setProperty("query", "");
        act(38);
        assertEquals(Messages.get("msg-query-execute-error", "Cheap", "Unexpected end of query."), answer(JOptionPane.OK_OPTION));
        for (Window w : Window.getWindows())
            assertFalse(w instanceof EmulatorDialog && w.isShowing());
    }

    /** Presses the enabled phone button with the text and returns the screen then on top. */
    private static Screen press(EmulatorDialog phone, String text) throws Exception {
        // Fails with the button text as the message if the button is disabled, rather than
        // clicking it.
        AbstractButton b = ComponentSearch.button(phone, text);
        assertTrue(text, b.isEnabled());
        onEdt(() -> b.doClick());
        return ComponentSearch.find(phone, ScreenPanel.class).get(0).getCurrent();
    }
}
