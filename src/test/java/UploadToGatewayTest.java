/*
 * Runs the designer's upload action end to end against a separate gateway process on the loopback
 * interface. The class setup launches the app fixture, makes an empty store folder, picks a port,
 * starts the gateway there and waits for its first output line. Before each test, the proxy
 * settings are pointed at that port and a fresh JAD and 5000-byte JAR are written into the
 * project's output folder. Each test then drives dialogs through ComponentSearch and the fixture,
 * answers the message boxes, and compares the store folder with what was sent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MIDlet > Upload (action 39) through the proxy settings to the stand-in gateway
 * stubs/UploadGateway.java, which the test starts with the JDK's source launcher from the project
 * root. Needs a display.
 */
public class UploadToGatewayTest {
	private static ImageUploadFixture app;
	private static Process gateway;
	private static int port;
	private static File store;
	private static File jad;
	private static File jar;

	@BeforeClass
	public static void start() throws Exception {
		app = ImageUploadFixture.launch();
		store = Files.createTempDirectory("part6-uploads").toFile();
		port = freePort();
		gateway = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/UploadGateway.java", String.valueOf(port), store.getPath()).redirectErrorStream(true).start();
		// readLine blocks until the gateway prints its first line, and the gateway prints it only
		// after it has bound its server socket, so the tests cannot connect too early.
		String line = new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
		assertTrue("gateway started: " + line, line != null && line.contains("localhost:" + port));

		Project project = app.window.getProject();
		File out = new File(project.getOutputDirectory());
		// The output folder may not exist yet, and the JAD and JAR must be written into it.
		out.mkdirs();
		jad = new File(out, project.getJarFileName() + ".jad");
		jar = new File(out, project.getJarFileName() + ".jar");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the gateway process started in start().
		gateway.destroy();
		app.dispose();
	}

	@Before
	public void settings() throws Exception {
		AppSettings settings = MainFrame.getRecentProjects();
		settings.setProperty("use-proxy", "1");
		settings.setProperty("proxy-name", "localhost");
		settings.setProperty("proxy-port", String.valueOf(port));
		// The first test checks that the dialog's build box starts unticked because of this
		// setting.
		settings.setProperty("compile-before-upload", "0");
		// 'count' is set to the current time here; the expired-trial test sets it 22 days back to
		// make the upload action refuse.
		settings.setProperty("count", String.valueOf(System.currentTimeMillis()));
		// The assertions later use this file's length, and the gateway reads its MIDlet-Name and
		// MIDlet-Version lines.
		Files.write(jad.toPath(), "MIDlet-Name: Demo\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: midlet.jar\n".getBytes("UTF-8"));
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			// The cast wraps, so the bytes run 0 to 255 over and over; every byte value is
			// present, including CR, LF and '-', so the multipart data must pass through byte for
			// byte.
			data[i] = (byte) i;
		}
		Files.write(jar.toPath(), data);
	}

	@Test
	public void uploadStoresJadAndJarAndShowsTheAnswer() throws Exception {
		app.startAction(39);
		UploadDialog dialog = ComponentSearch.waitFor(UploadDialog.class);
		assertFalse("build box follows the setting", ComponentSearch.button(dialog, Messages.get("upload-build-before")).isSelected());
		ComponentSearch.clickLater(dialog, Messages.get("button-upload"));
		JEditorPane page = ComponentSearch.find(dialog, JEditorPane.class).get(0);
		// Waits for the upload's answer to be shown before the page text is read.
		ComponentSearch.waitIdle();
		assertTrue(page.getText(), page.getText().contains("midlet.jad: " + jad.length() + " bytes"));
		assertTrue(page.getText(), page.getText().contains("midlet.jar: 5000 bytes"));
		// Folder 1 is expected whatever order the tests run in, because the other tests assert
		// that the store's entry count does not change.
		assertArrayEquals(Files.readAllBytes(jad.toPath()), Files.readAllBytes(new File(store, "1/midlet.jad").toPath()));
		assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(store, "1/midlet.jar").toPath()));
		// After a successful upload the button stays disabled, so the same files are not sent
		// twice.
		assertFalse("upload done once", ComponentSearch.button(dialog, Messages.get("button-upload")).isEnabled());

		ComponentSearch.clickLater(dialog, Messages.get("button-close"));
		ComponentSearch.waitHidden(dialog);
	}

	@Test
	public void missingJarAndUnreachableGatewayAreReported() throws Exception {
		int before = uploads();
		jar.delete();
		app.startAction(39);
		UploadDialog dialog = ComponentSearch.waitFor(UploadDialog.class);
		ComponentSearch.clickLater(dialog, Messages.get("button-upload"));
		// answer presses OK on the message box and returns its text, so this checks the exact
		// error naming the missing JAR's path.
		assertEquals(Messages.localize("msg-file-load-error", jar.getPath()), ImageUploadFixture.answer(JOptionPane.OK_OPTION));

		// A one-byte JAR removes the load error, so the next click gets as far as the network.
		Files.write(jar.toPath(), new byte[] { 1 });
		// The port that was just freed has nothing listening on it, so the connection fails;
		// @Before sets the real port again for the next test.
		MainFrame.getRecentProjects().setProperty("proxy-port", String.valueOf(freePort()));
		ComponentSearch.clickLater(dialog, Messages.get("button-upload"));
		assertEquals(Messages.get("msg-server-connection-error"), ImageUploadFixture.answer(JOptionPane.OK_OPTION));
		assertTrue("upload still possible", ComponentSearch.button(dialog, Messages.get("button-upload")).isEnabled());
		ComponentSearch.clickLater(dialog, Messages.get("button-close"));
		ComponentSearch.waitHidden(dialog);
		// Neither failed attempt created a folder in the store.
		assertEquals(before, uploads());
	}

	@Test
	public void expiredTrialShowsRegistrationAndSendsNothing() throws Exception {
		int before = uploads();
		// 22 days is 22 × 24 × 3600 × 1000 = 1,900,800,000 ms; the leading long literal makes the
		// product and the subtraction long.
		MainFrame.getRecentProjects().setProperty("count", String.valueOf(System.currentTimeMillis() - 22L * 24 * 3600 * 1000));
		app.startAction(39);
		assertEquals(Messages.get("msg-trial-over-func-inaccess"), ImageUploadFixture.answer(JOptionPane.OK_OPTION));
		RegistrationDialog registration = ComponentSearch.waitFor(RegistrationDialog.class);
		ComponentSearch.clickLater(registration, Messages.get("registration-late"));
		ComponentSearch.waitHidden(registration);
		// The upload dialog must not appear at all after the trial message, so every open window
		// is checked.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			assertFalse("no upload dialog", w instanceof UploadDialog && w.isShowing());
		}
		assertEquals(before, uploads());
	}

	@Test
	public void emptyProxyPortIsSaved() throws Exception {
		app.startAction(43);
		SettingsDialog settings = ComponentSearch.waitFor(SettingsDialog.class);
		// The second text field of the proxy panel is taken as the port field.
		JTextField portField = ComponentSearch.find(ComponentSearch.find(settings, ProxyPanel.class).get(0), JTextField.class).get(1);
		// The text is changed on the event thread, as Swing requires.
		ImageUploadFixture.onEdt(() -> portField.setText(""));
		ComponentSearch.clickLater(settings, Messages.get("button-ok"));
		ComponentSearch.waitHidden(settings);
		// An empty port is stored as the empty string; it is neither rejected nor replaced by a
		// default.
		assertEquals("", MainFrame.getRecentProjects().getProperty("proxy-port"));
	}

	private static int uploads() {
		// File.list gives null when the store is not a readable folder; the assertNotNull reports
		// that instead of failing with a NullPointerException.
		String[] names = store.list();
		assertNotNull(names);
		return names.length;
	}

	private static int freePort() throws Exception {
		// Port 0 makes the system choose a free port; the socket is closed so that the gateway or
		// a test can use that number.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}
}
