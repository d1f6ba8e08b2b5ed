/*
 * Runs two end-to-end checks. The first builds a MIDlet project, drives it in a separate headless
 * JVM and compares the printed screen log with an expected sequence. The second creates an
 * emulator definition through the settings dialog, saves and reloads it, then checks that Run
 * builds the project and starts that emulator. That test swaps user.home and the static
 * recentProjects field to keep settings in a temporary folder, and restores both in finally.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a generated MIDlet in MicroEmulator (the jars the build copies to target/emulator) and
 * starts an emulator definition the way Run does.
 */
public class EmulatorRunTest {

    /**
     * Holds the project, its out folder, the child log and the temporary home; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void headlessEmulatorShowsEveryScreen() throws Exception {
        File emulator = new File("target/emulator");
        // Skips the test rather than failing it when the emulator jars have not been copied.
        assumeTrue("the build copies the emulator to target/emulator", new File(emulator,
            "microemu-javase-swing-2.0.4.jar").exists());
        assertEquals("4", MidletProjectFixture.generate(MidletProjectFixture.write(folder.getRoot(),
            MidletProjectFixture.MENU, MidletProjectFixture.PET_FIELDS))[0]);
        // The test classes directory goes on the child's classpath so it can load
        // MidletScreenDriver next to the emulator jars.
        String testClasses = new File(MidletScreenDriver.class.getProtectionDomain().getCodeSource().getLocation()
            .toURI()).getPath();
        // Uses the same Java installation as the test, with a classpath wildcard for every jar in
        // target/emulator; the driver's only argument is the .jad path.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dsun.reflect.inflationThreshold=2147483647", "-Djava.awt.headless=true", "-cp",
            emulator.getAbsolutePath() + File.separator + "*" + File.pathSeparator + testClasses, "MidletScreenDriver",
            new File(folder.getRoot(), "out/demo.jad").getPath());
        File log = folder.newFile();
        // Merges stderr into stdout in one file, and each assertion below passes the whole log as
        // its message.
        Process process = builder.redirectErrorStream(true).redirectOutput(log).start();
        // Waits at most 60 s; destroy then ends the process either way, and only what it wrote by
        // then is checked.
        process.waitFor(60, TimeUnit.SECONDS);
        process.destroy();
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");

        assertTrue(out, out.indexOf("Unable to create MIDlet") < 0);
        for (String name : new String[] {"Booklet", "AppCommandTable", "DataFileReader", "RowTable", "SplashCanvas",
            "SearchTable"}) {
            assertTrue(out, out.indexOf("Loading MIDlet class " + name + " of version 52") >= 0);
        }
        // Keeps only lines starting with "screen " and drops that prefix, so "screen
        // splash\nother\n" becomes "splash\n".
        String shown = out.replaceAll("(?m)^(?!screen ).*\n", "").replace("screen ", "");
        String menu = "Demo menu: People Nobody More Find Created by\n";
        // Expected order: splash, the menu, paging through People three at a time, records shown
        // as [n/10], the empty list, the More submenu, two searches and the credits screen.
        String screens = "splash\n" + menu
            + "People: Person1 Person2 Person3 [More]\n"
            + "People: [Back] Person4 Person5 Person6 [More]\n"
            + "People: Person1 Person2 Person3 [More]\n"
            + "[1/10] Person1: Name=Person1 Age=21 City=Paris image\n"
            + "[2/10] Person2: Name=Person2 Age=22 City=Berlin\n"
            + "[3/10] Person3: Name=Person3 Age= City=Paris\n"
            + "[4/10] Person4: Name=Person4 Age=24 City=Berlin\n"
            + "[3/10] Person3: Name=Person3 Age= City=Paris\n"
            + "People: Person1 Person2 Person3 [More]\n" + menu
            + "Nobody: [More]\n" + menu
            + "More: About Picture\nAbout: Hello text\nMore: About Picture\nPicture: image\nMore: About Picture\n"
            + menu + "Find: Name= City=\n"
            + "Search results: Person2: Name=Person2 Age=22 City=Berlin\n"
            + "Search results: Person4: Name=Person4 Age=24 City=Berlin\n"
            + "Search results: Person6: Name=Person6 Age=26 City=Berlin\n"
            + "Search results: Person8: Name=Person8 Age=28 City=Berlin\n"
            + ": No records found\nFind: Name=son City=ber\n: No records found\n" + menu
            + "Created by: This midlet created by 'Tabulo'|http://www.tabulo.example/\n" + menu;
        // startsWith rather than equals, so screens printed after this sequence do not fail the
        // test.
        assertTrue(out, shown.startsWith(screens));
        assertTrue(out, out.indexOf("after exit: org.microemu.app.launcher.Launcher") >= 0);
    }

    @Test
    public void newEmulatorIsSavedAsCurrentAndRunBuildsAndStartsIt() throws Exception {
        String home = System.getProperty("user.home");
        // The static settings object is replaced by reflection so the code under test uses the
        // temporary settings.
        Field settingsField = MainFrame.class.getDeclaredField("recentProjects");
        settingsField.setAccessible(true);
        Object oldSettings = settingsField.get(null);
        try {
            System.setProperty("user.home", folder.newFolder().getPath());
            AppSettings settings = new AppSettings((JFrame) null);
            settingsField.set(null, settings);
            MidletProjectFixture.unregistered();
            ProjectWindow window = ProjectWindow.openProject(null, MidletProjectFixture.write(folder.getRoot(),
                MidletProjectFixture.MENU, MidletProjectFixture.PET_FIELDS).getPath());

            // Settings > Emulators > New: the editor dialog, filled in and confirmed
            EmulatorPanel[] panel = new EmulatorPanel[1];
            SwingUtilities.invokeAndWait(() -> panel[0] = new EmulatorPanel(null));
            // Queued without waiting, so this thread stays free to find and fill in the editor.
            SwingUtilities.invokeLater(() -> panel[0].performAction(0));
            Window editor = ComponentSearch.waitFor(EmulatorEditDialog.class);
            // The fields are taken in order as name, execute file and arguments; the reloaded
            // settings below check the first two.
            List<JTextField> fields = ComponentSearch.find(editor, JTextField.class);
            fields.get(0).setText("Touch");
            fields.get(1).setText("touch");
            // every variable, in any case, expands in the arguments (and the directory)
            fields.get(2).setText("${JAR_FILE}.1 ${midlet_dir}/${Jar_Name}.2 ${JAD_FILE}.3 ${jad_name}.4");
            click(editor, "ok");
            // Lets events queued by the confirm click finish before the settings are read.
            ComponentSearch.waitIdle();
            assertEquals("Touch", settings.getCurrentEmulator().getName());
            settings.setBuildBeforeRun(true);
            settings.save(null);
            // A fresh AppSettings reads back what save wrote, showing the values were stored and
            // not only held in memory.
            AppSettings saved = new AppSettings((JFrame) null);
            assertEquals("touch", saved.getCurrentEmulator().getExecuteFile());
            assertTrue(saved.isBuildBeforeRun());

            // MIDlet > Run: build first (the log closes itself), then start the current emulator
            SwingUtilities.invokeLater(() -> RunDialog.showRunDialog(window));
            click(ComponentSearch.waitFor(RunDialog.class), "run");
            File out = new File(folder.getRoot(), "out");
            // The execute file "touch" creates one file per argument, so ${JAR_FILE}.1 becomes
            // demo.jar.1 in out and ${midlet_dir}/${Jar_Name}.2 becomes out/demo.jar.2. The loop
            // polls up to 20 s (200 × 100 ms) for the last of them.
            for (int i = 0; i < 200 && !new File(out, "demo.jad.4").exists(); i++) {
                Thread.sleep(100);
            }
            for (String name : new String[] {"demo.jar.1", "demo.jar.2", "demo.jad.3", "demo.jad.4"}) {
                assertTrue(name, new File(out, name).exists());
            }
            // A non-empty demo.jar shows the build ran as part of Run.
            assertTrue(new File(out, "demo.jar").length() > 0);
        } finally {
            settingsField.set(null, oldSettings);
            System.setProperty("user.home", home);
        }
    }

    /**
     * Matches the action command, not the text, and waits until the click handler returns, so a
     * click that opens a modal dialog would block here.
     */
    private static void click(Window window, String command) throws Exception {
        List<AbstractButton> buttons = ComponentSearch.find(window, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = buttons.get(i);
            if (command.equals(button.getActionCommand())) {
                SwingUtilities.invokeAndWait(() -> button.doClick());
                return;
            }
        }
        throw new AssertionError("no button " + command);
    }
}
