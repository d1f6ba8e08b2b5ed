/*
 * Drives the designer window through its menu actions with real Swing components, so it needs a
 * display. Before each test, user.home is pointed at a temporary folder, a new project is created,
 * and MainFrame is launched with it after the registration dialog is dismissed. Action ids then go
 * through the frame's menu builder. Actions that show modal dialogs are queued on the event thread
 * by start or later; the test thread answers their dialogs, then blocks in finish on the shared
 * latch. Actions without dialogs run synchronously through now. The checks cover enabled states,
 * files on disk, the recent-project list, the frame title and the source tabs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The project jobs as a user runs them: the designer is started with a project (start argument),
 * and actions go through the frame's action group to MainFrame, ProjectWindow and its panels.
 * Needs a display.
 */
public class ProjectWindowJobsTest {
    private File home;
    private File dir;
    private String path;
    private MainFrame frame;
    /**
     * Latch for the action most recently queued by later; each call replaces it, so only one such
     * action may be pending at a time.
     */
    private CountDownLatch done;

    /**
     * Menu action ids that need an open project; the first test expects all of them enabled while
     * a project is open and disabled after Close (id 7).
     */
    private static final int[] PROJECT_IDS = {4, 5, 6, 7, 36, 37, 38, 39};

    @Before
    public void startWithProject() throws Exception {
        home = Files.createTempDirectory("part2-home").toFile();
        // An empty temporary home directory, so anything the designer stores under user.home
        // starts empty in each test.
        System.setProperty("user.home", home.getAbsolutePath());
        dir = Files.createTempDirectory("part2-jobs").toFile();
        path = new File(dir, "jobs.mbpr").getAbsolutePath();
        Project.create(new ProjectConfig(path, "Jobs", "images", "out", "jobs", "data"));
        // launch runs on a daemon thread while this thread waits for the registration dialog and
        // clicks its late-registration button; the join then allows up to ten seconds for launch
        // to return.
        Thread launch = new Thread(() -> MainFrame.launch(path));
        launch.setDaemon(true);
        launch.start();
        ComponentSearch.clickLater(ComponentSearch.waitFor(RegistrationDialog.class), Messages.get("registration-late"));
        launch.join(10000);
        // The frame is looked up by the project path it was started with.
        frame = MainFrame.findFrame(path);
        assertNotNull(frame);
    }

    @After
    public void closeWindows() throws Exception {
        // Disposing every window on the event thread keeps one test's frames and dialogs from
        // being found by the next.
        now(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    private static void now(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Runs an action on the event thread without waiting, so the test can answer its dialogs. */
    private void start(int id) {
        later(() -> frame.menuBuilder.handleAction(id));
    }

    private void later(Runnable task) {
        done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            // If the task throws, countDown is skipped, so finish fails after its 15-second wait
            // instead of hanging.
            task.run();
            done.countDown();
        });
    }

    /** Waits until the action begun by start or later has returned. */
    private void finish() throws Exception {
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    private boolean enabled(int id) {
        return frame.menuBuilder.getAction(id).isEnabled();
    }

    private ProjectWindow window() {
        List<ProjectWindow> found = ComponentSearch.find(frame, ProjectWindow.class);
        // null when no project window is inside the frame; the tests use this to tell that a
        // project is closed.
        return found.isEmpty() ? null : found.get(0);
    }

    private JTabbedPane tabs() {
        // The tab pane inside the source manager panel, one tab per data source, titled with the
        // source name.
        return ComponentSearch.find(ComponentSearch.find(frame, SourceManagerPanel.class).get(0), JTabbedPane.class).get(0);
    }

    /** Waits for a message box, answers it and returns its message. */
    private static String answer(int option, String input) throws Exception {
        // Polls every 50 ms for up to 300 rounds, about 15 seconds, looking for a showing dialog
        // that contains a JOptionPane.
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !ComponentSearch.find((JDialog) w, JOptionPane.class).isEmpty()) {
                    JOptionPane pane = ComponentSearch.find((JDialog) w, JOptionPane.class).get(0);
                    now(() -> {
                        // The input value is set before the option value, so an input dialog hands
                        // the given text to the waiting action once its value is set.
                        if (input != null)
                            pane.setInputValue(input);
                        pane.setValue(Integer.valueOf(option));
                    });
                    ComponentSearch.waitHidden(w);
                    // The message is read after the dialog hides and is turned into text so it can
                    // be compared with a Messages string.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message box");
    }

    @Test
    public void closeThenNewProjectWithDefaults() throws Exception {
        for (int id : PROJECT_IDS)
            assertTrue("id " + id, enabled(id));
        // Close (action 7) runs synchronously because an unmodified project raises no prompt.
        now(() -> frame.menuBuilder.handleAction(7));
        assertEquals(null, window());
        for (int id : PROJECT_IDS)
            assertFalse("id " + id, enabled(id));
        // The closed project becomes the first recent entry, and the title drops its "-[name]"
        // part.
        assertEquals(path, MainFrame.getRecentProjects().getLastProject(0));
        assertFalse(frame.getTitle().contains("-["));

        // Action 1 opens the new-project dialog, which is accepted with its default values.
        start(1);
        NewProjectDialog dialog = ComponentSearch.waitFor(NewProjectDialog.class);
        ComponentSearch.clickLater(dialog, Messages.get("button-ok"));
        ComponentSearch.waitHidden(dialog);
        finish();
        // The new project's folder is the stored working path joined with the default name
        // untitled-project; it holds the project, menu and data files plus the images and out
        // folders.
        File folder = new File(MainFrame.getRecentProjects().getProperty("working-path"), "untitled-project");
        for (String name : new String[] {"untitled-project.mbpr", "untitled-project.mbui", "data.bmds"})
            assertTrue(name, new File(folder, name).isFile());
        assertTrue(new File(folder, "images").isDirectory());
        assertTrue(new File(folder, "out").isDirectory());
        assertNotNull(window());
        // The title shows the default display name Untitled, and the single tab is the data
        // source.
        assertTrue(frame.getTitle().contains("-[Untitled]"));
        assertEquals(1, tabs().getTabCount());
        assertEquals("data", tabs().getTitleAt(0));
        assertEquals(1, ComponentSearch.find(frame, UiTreePanel.class).size());
        for (int id : PROJECT_IDS)
            assertTrue("id " + id, enabled(id));
    }

    @Test
    public void saveAllThenReopenFromRecentShowsEveryChange() throws Exception {
        Project project = window().getProject();
        // The edits and Save All (action 6) run in one event-thread task; afterwards the project,
        // its menu model and the source each report no unsaved changes, and no data.bmds.$$$ file
        // remains.
        now(() -> {
            project.getSource(0).setValue(0, 1, new TextValue("pear"));
            project.setLocalization("exit", "Quit");
            MenuScreen text = new MenuScreen(project.getMenuModel(), "text-screen");
            text.setProperty("title", "About");
            project.getMenuModel().getRoot().add(new DefaultMutableTreeNode(text));
            frame.menuBuilder.handleAction(6);
        });
        assertFalse(project.isModified());
        assertFalse(project.getMenuModel().isDirty());
        assertFalse(project.getSource(0).isModified());
        assertFalse(new File(dir, "data.bmds.$$$").exists());
        // nothing unsaved, so Close asks nothing
        now(() -> frame.menuBuilder.handleAction(7));
        assertEquals(null, window());

        // Sending the first recent path as the action command reopens it; the reopened project
        // shows all three saved changes.
        now(() -> frame.actionPerformed(new ActionEvent(frame, 0, MainFrame.getRecentProjects().getLastProject(0))));
        Project reopened = window().getProject();
        // Row 0, field 1 of the first source holds the saved value.
        assertEquals("pear", reopened.getSource(0).getValue(0, 1).getText());
        assertEquals("Quit", reopened.getLocalization("exit"));
        assertEquals(1, reopened.getMenuModel().getRoot().getChildCount());
    }

    @Test
    public void closeWithUnsavedChangesAsks() throws Exception {
        now(() -> window().getProject().setPageSize(20));
        start(7);
        // Cancel keeps the project open. The second Close is confirmed with OK and closes without
        // saving, so the page size read back from disk is still the default 10.
        assertEquals(Messages.get("msg-project-change-no-saved"), answer(JOptionPane.CANCEL_OPTION, null));
        finish();
        assertNotNull(window());
        start(7);
        answer(JOptionPane.OK_OPTION, null);
        finish();
        assertEquals(null, window());
        assertEquals(path, MainFrame.getRecentProjects().getLastProject(0));
        assertEquals(10, Project.load(path).getPageSize());
    }

    @Test
    public void recentOverUnsavedProjectAsksAndRecordsIt() throws Exception {
        String other = new File(dir, "other.mbpr").getAbsolutePath();
        // A second project in the same folder, without a first source, to open by its path.
        Project.create(new ProjectConfig(other, "Other", "images", "out", "other", ""));
        now(() -> window().getProject().setPageSize(20));
        // Opening another project while the current one has unsaved changes asks about them first;
        // cancelling leaves the current project open.
        later(() -> frame.actionPerformed(new ActionEvent(frame, 0, other)));
        assertEquals(Messages.get("msg-project-change-no-saved"), answer(JOptionPane.CANCEL_OPTION, null));
        finish();
        assertEquals(path, window().getProject().getPath());
        later(() -> frame.actionPerformed(new ActionEvent(frame, 0, other)));
        answer(JOptionPane.OK_OPTION, null);
        // After OK, a second prompt asks about a new frame; No opens the other project in this
        // frame, and the abandoned project becomes the first recent entry.
        assertEquals(Messages.get("msg-new-frame-prompt"), answer(JOptionPane.NO_OPTION, null));
        finish();
        assertEquals(other, window().getProject().getPath());
        assertEquals(path, MainFrame.getRecentProjects().getLastProject(0));
    }

    @Test
    public void brokenProjectFileGivesLoadErrorAndOpensNothing() throws Exception {
        File broken = new File(dir, "broken.mbpr");
        // A project file cut off after its opening tag, so it is not complete XML.
        FileOutputStream out = new FileOutputStream(broken);
        out.write("<project version=\"2.0\">".getBytes("UTF-8"));
        out.close();
        ProjectWindow[] opened = new ProjectWindow[1];
        // openProject returns null when the load fails, after reporting the error with the file's
        // absolute path.
        later(() -> opened[0] = ProjectWindow.openProject(frame, broken.getPath()));
        assertEquals(Messages.get("msg-project-load-error", broken.getAbsolutePath()), answer(JOptionPane.OK_OPTION, null));
        finish();
        assertEquals(null, opened[0]);
    }

    @Test
    public void propertiesRenameShowsInTitleAndIconUsesImageChooser() throws Exception {
        start(4);
        ProjectPropertiesDialog dialog = ComponentSearch.waitFor(ProjectPropertiesDialog.class);
        // The name field has no handle of its own, so it is picked out by its current text, the
        // project name.
        now(() -> {
            for (JTextField field : ComponentSearch.find(dialog, JTextField.class))
                if (field.getText().equals("Jobs")) {
                    field.setText("Renamed");
                    break;
                }
        });
        // The "..." button opens the image chooser for the icon; the chooser is hidden and the
        // properties dialog is accepted with OK.
        ComponentSearch.clickLater(dialog, "...");
        ImageManagerDialog chooser = ComponentSearch.waitFor(ImageManagerDialog.class);
        now(() -> chooser.setVisible(false));
        ComponentSearch.clickLater(dialog, Messages.get("button-ok"));
        ComponentSearch.waitHidden(dialog);
        finish();
        // The rename reaches both the title and the model and leaves the project unsaved.
        assertTrue(frame.getTitle().contains("-[Renamed]"));
        assertEquals("Renamed", window().getProject().getName());
        assertTrue(window().getProject().isModified());
    }

    @Test
    public void newExcludeIncludeAndSaveSource() throws Exception {
        Project project = window().getProject();
        // Action 30 asks for a source name; "more" creates more.bmds in the project folder and
        // selects its new tab.
        start(30);
        answer(JOptionPane.OK_OPTION, "more");
        finish();
        File more = new File(dir, "more.bmds");
        assertTrue(more.isFile());
        assertEquals(2, project.getSourceCount());
        assertEquals("more", tabs().getTitleAt(tabs().getSelectedIndex()));

        start(32);
        // Action 32 removes the selected source from the project after a prompt naming it, but the
        // file stays on disk.
        assertEquals(Messages.get("msg-delete-source-prompt", "more"), answer(JOptionPane.OK_OPTION, null));
        finish();
        assertEquals(1, project.getSourceCount());
        assertEquals(1, tabs().getTabCount());
        assertTrue(more.isFile());

        start(31);
        SourceSelectDialog select = ComponentSearch.waitFor(SourceSelectDialog.class);
        JList list = ComponentSearch.find(select, JList.class).get(0);
        // Action 31 lists source files for inclusion; here the list holds just the excluded
        // more.bmds, not the included data.bmds.
        assertEquals(1, list.getModel().getSize());
        assertEquals("more.bmds", list.getModel().getElementAt(0));
        now(() -> list.setSelectedIndex(0));
        ComponentSearch.clickLater(select, Messages.getString("button-ok"));
        ComponentSearch.waitHidden(select);
        finish();
        assertEquals(2, project.getSourceCount());
        FormDataFile included = project.getSource(1);
        assertEquals("more", tabs().getTitleAt(tabs().getSelectedIndex()));

        now(() -> {
            included.setValue(0, 0, new TextValue("kiwi"));
            // refreshEnabled is called after the edit so the action states are recomputed and
            // action 33, saving the selected source, is enabled.
            frame.menuBuilder.refreshEnabled();
        });
        assertTrue(enabled(33));
        now(() -> frame.menuBuilder.handleAction(33));
        assertFalse(included.isModified());
        // The saved file, reloaded from disk, holds the new value in row 0, field 0.
        assertEquals("kiwi", FormDataFile.load(more.getPath()).getValue(0, 0).getText());
    }

    @Test
    public void previewAndRunOpenTheirDialogs() throws Exception {
        // Action 38 opens the emulator preview dialog, which is hidden so the action can return;
        // action 37 opens the run dialog, which is cancelled.
        start(38);
        EmulatorDialog preview = ComponentSearch.waitFor(EmulatorDialog.class);
        now(() -> preview.setVisible(false));
        finish();
        start(37);
        RunDialog run = ComponentSearch.waitFor(RunDialog.class);
        ComponentSearch.clickLater(run, Messages.getString("run-dlg-cancel"));
        ComponentSearch.waitHidden(run);
        finish();
    }
}
