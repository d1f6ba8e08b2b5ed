import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the image collection and upload tests: starts the designer with a new project
 * in a temporary user.home, as Start does, and finds and works the windows it opens.
 */
final class ImageUploadFixture {
	File home;
	MainFrame frame;
	ProjectWindow window;

	/**
	 * Creates a project "demo" (image subdirectory images, output subdirectory out, MIDlet name
	 * midlet, source data) and opens it through MainFrame.launch; the registration dialog shown at
	 * start is closed with its "later" button.
	 */
	static ImageUploadFixture launch() throws Exception {
		final ImageUploadFixture fixture = new ImageUploadFixture();
		fixture.home = Files.createTempDirectory("part6-home").toFile();
		System.setProperty("user.home", fixture.home.getAbsolutePath());
		File folder = new File(fixture.home, "demo");
		folder.mkdirs();
		final String path = new File(folder, "demo.mbpr").getAbsolutePath();
		Project.create(new ProjectConfig(path, "Demo", "images", "out", "midlet", "data"));

		Thread starter = new Thread(new Runnable() {
			public void run() {
				MainFrame.launch(path);
			}
		});
		starter.setDaemon(true);
		starter.start();
		ComponentSearch.clickLater(ComponentSearch.waitFor(RegistrationDialog.class), Messages.get("registration-late"));
		starter.join(10000);
		fixture.frame = MainFrame.findFrame(path);
		fixture.window = ComponentSearch.find(fixture.frame, ProjectWindow.class).get(0);
		return fixture;
	}

	void dispose() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	/**
	 * Runs the action id of the main window's group on the event thread without waiting, so that
	 * the modal dialog it opens can be worked from the test thread.
	 */
	void startAction(final int id) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menuBuilder.handleAction(id);
			}
		});
	}

	static void onEdt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/**
	 * Waits for a showing dialog holding the given component type and returns that component.
	 */
	static <T extends Component> T waitForDialogWith(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !ComponentSearch.find((JDialog) w, type).isEmpty()) {
					return ComponentSearch.find((JDialog) w, type).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getName() + " shown");
	}

	/**
	 * Waits for a message box and answers it with the given option; returns its message.
	 */
	static String answer(final int option) throws Exception {
		final JOptionPane pane = waitForDialogWith(JOptionPane.class);
		onEdt(new Runnable() {
			public void run() {
				pane.setValue(Integer.valueOf(option));
			}
		});
		return String.valueOf(pane.getMessage());
	}

}
