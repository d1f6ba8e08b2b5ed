/*
 * Starts the whole designer with a fresh temporary user.home and gets past the registration
 * dialog. It then checks the main window's menus, toolbar and action enablement, the refusal of a
 * bad registration key, and that settings saved by AppSettings are read back by a new instance.
 * waitFor finds a showing window by type and dialog title by polling, because the windows appear
 * from other threads.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

public class MainWindowTest {

    /**
     * Polls every 50 ms, up to 200 times, about 10 seconds; a null title accepts any window of the
     * type, while a non-null title only matches a JDialog with that title.
     */
    static <T extends Window> T waitFor(Class<T> type, String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()
                        && (title == null || title.equals(w instanceof JDialog ? ((JDialog) w).getTitle() : null)))
                    return type.cast(w);
            Thread.sleep(50);
        }
        fail("no window " + type.getName() + " " + title);
        return null;
    }

    /** Starts the program with a fresh home folder and answers its registration dialog with "Later". */
    static MainFrame launchPastRegistration() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toFile().getAbsolutePath());
        // launch does not return until the registration dialog is answered, so it runs on its own
        // thread while this thread clicks Later.
        Thread start = new Thread(() -> MainFrame.launch(null));
        start.start();
        ComponentSearch.clickLater(waitFor(JDialog.class, Messages.get("registration-title")), Messages.get("registration-late"));
        start.join(10000);
        // Confirms that launch returned once Later was clicked, before the main window is looked
        // up.
        assertFalse(start.isAlive());
        return waitFor(MainFrame.class, null);
    }

    @Test
    public void startShowsTheMainWindowUnregisteredWithProjectCommandsOff() throws Exception {
        MainFrame frame = launchPastRegistration();
        assertTrue(frame.getTitle().endsWith(Messages.get("frame-unregistred-version")));
        JMenuBar bar = ComponentSearch.find(frame.getContentPane(), JMenuBar.class).get(0);
        assertEquals(5, bar.getMenuCount());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals('F', bar.getMenu(0).getMnemonic());
        JToolBar toolbar = ComponentSearch.find(frame.getContentPane(), JToolBar.class).get(0);
        List<AbstractButton> tools = ComponentSearch.find(toolbar, AbstractButton.class);
        assertEquals(9, tools.size());
        assertNotNull(tools.get(0).getIcon());
        assertEquals(Messages.getLabel("app-new-project"), tools.get(0).getToolTipText());

        // Indexed by action id: among the ids checked below, only 0, 1, 2, 40, 41, 43 and 44
        // should be enabled with no project open.
        boolean[] expected = new boolean[55];
        for (int id : new int[] { 0, 1, 2, 40, 41, 42, 43, 44 })
            expected[id] = true;
        for (int id : new int[] { 0, 1, 2, 4, 5, 6, 7, 36, 37, 38, 39, 40, 41, 43, 44 })
            assertEquals("id " + id, expected[id], frame.menuBuilder.getAction(id).isEnabled());
        JMenu file = bar.getMenu(0);
        assertTrue(file.getItem(0).isEnabled());
        // The File menu's first item is enabled and its fourth is not.
        assertFalse(file.getItem(3).isEnabled());

        frame.dispose();
    }

    @Test
    public void helpRegistrationRefusesAPastedKey() throws Exception {
        MainFrame frame = launchPastRegistration();
        JMenu help = ComponentSearch.find(frame.getContentPane(), JMenuBar.class).get(0).getMenu(4);
        for (Component item : help.getMenuComponents())
            if (item instanceof JMenuItem && ((JMenuItem) item).getAction() == frame.menuBuilder.getAction(42))
                SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
        JDialog registration = waitFor(JDialog.class, Messages.get("registration-title"));
        ComponentSearch.clickLater(registration, Messages.get("registration-from-text-key"));
        JDialog keyEntry = waitFor(JDialog.class, Messages.get("registration-enter-key"));
        // A malformed key must be refused with the incorrect-registration message, and the title
        // stays unregistered.
        SwingUtilities.invokeAndWait(() -> ComponentSearch.find(keyEntry, JTextArea.class).get(0).setText("ABCD-1234"));
        ComponentSearch.clickLater(keyEntry, Messages.get("button-ok"));

        JDialog error = waitFor(JDialog.class, Messages.get("msg-title-error"));
        assertEquals(Messages.get("msg-incorrect-registration"), ComponentSearch.find(error, JOptionPane.class).get(0).getMessage());
        ComponentSearch.clickLater(error, UIManager.getString("OptionPane.okButtonText"));
        ComponentSearch.clickLater(registration, Messages.get("registration-late"));
        ComponentSearch.waitHidden(registration);
        assertTrue(frame.getTitle().endsWith(Messages.get("frame-unregistred-version")));
        frame.dispose();
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        // Settings are stored under user.home, so pointing it at a new folder keeps this run apart
        // from stored settings of other runs.
        AppSettings settings = new AppSettings(null);
        Emulator emulator = new Emulator("microemu", "java", "-cp emu/* org.microemu.app.Main ${JAD_FILE}", "${MIDLET_DIR}");
        settings.addEmulator(emulator);
        settings.setCurrentEmulator(emulator);
        settings.setBuildBeforeRun(true);
        settings.addLastProject("/tmp/a/a.mbpr");
        settings.setProperty("working-path", "/tmp/work");
        // A second AppSettings built afterwards loads what save wrote: the emulator, the build
        // flag, the recent project and a plain property.
        settings.save(null);

        AppSettings read = new AppSettings(null);
        assertEquals(1, read.getEmulatorCount());
        assertEquals("microemu", read.getCurrentEmulator().getName());
        assertEquals("-cp emu/* org.microemu.app.Main ${JAD_FILE}", read.getCurrentEmulator().getArguments());
        assertTrue(read.isBuildBeforeRun());
        assertEquals("/tmp/a/a.mbpr", read.getLastProject(0));
        assertEquals("/tmp/work", read.getProperty("working-path"));
    }
}
