import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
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
		click(waitFor(RegistrationDialog.class), Messages.get("registration-late"));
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
	 * Waits up to 15 s for a showing window of the given type.
	 */
	static <T extends Window> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown");
	}

	static void waitHidden(Window w) throws Exception {
		for (int i = 0; i < 300 && w.isShowing(); i++) {
			Thread.sleep(50);
		}
		if (w.isShowing()) {
			throw new AssertionError(w.getClass().getName() + " still shown");
		}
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


	/**
	 * The button showing the text or tooltip.
	 */
	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : ComponentSearch.find(root, AbstractButton.class)) {
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Clicks the button on the event thread without waiting for what it opens.
	 */
	static void click(Container root, String text) {
		final AbstractButton b = button(root, text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}
}
