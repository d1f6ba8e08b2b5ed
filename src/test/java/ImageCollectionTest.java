/*
 * Drives the designer's image collection dialog and its image chooser through live windows. The
 * modal dialogs are worked from the test thread while the event thread blocks inside them. One
 * application is launched for the whole class. Before each test the project's image folder is
 * emptied and removed, and source PNGs are written into a separate temporary folder. Helpers read
 * and set the dialog's list on the event thread and answer file choosers and message boxes; choose
 * runs selectImage later on the event thread and stores its return in a reference that await
 * polls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Image collection (action 5) and the image chooser behind ProjectWindow.selectImage, run in
 * the designer as it starts. Needs a display.
 */
public class ImageCollectionTest {
	/**
	 * Shared by all tests, so each test closes or answers its dialog before it returns.
	 */
	private static ImageUploadFixture app;
	/**
	 * The project's image directory, which opening the collection creates when it is missing.
	 */
	private static File images;
	/**
	 * The folder the file chooser picks from, kept apart from the image folder so that added files
	 * are copies.
	 */
	private static File source;

	@BeforeClass
	public static void start() throws Exception {
		app = ImageUploadFixture.launch();
		images = new File(app.window.getProject().getImageDirectory());
		source = Files.createTempDirectory("part6-src").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.dispose();
	}

	@Before
	public void emptyImageFolder() {
		// listFiles returns null when the folder does not exist, which the loop guard covers; the
		// files are deleted first so that delete can remove the then-empty folder.
		File[] files = images.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		images.delete();
	}

	@Test
	public void manageAddsRenamesAndDeletesImagesInTheImageFolder() throws Exception {
		png(new File(source, "b.png"), 3);
		png(new File(source, "A.PNG"), 5);
		// Action 5 opens a modal dialog, so startAction queues it and the test waits for the
		// dialog to show.
		app.startAction(5);
		ImageManagerDialog dialog = ComponentSearch.waitFor(ImageManagerDialog.class);
		assertEquals(Messages.getString("image-collection"), dialog.getTitle());
		// emptyImageFolder removed the folder, so this shows that opening the collection recreates
		// it.
		assertTrue("image folder created", images.isDirectory());

		ComponentSearch.clickLater(dialog, Messages.getString("image-append"));
		addFromChooser(new File(source, "b.png"), new File(source, "A.PNG"));
		assertEquals(list("A.PNG", "b.png"), entries(dialog));
		// Adding stores the chooser's folder in the recent-projects properties under
		// append-image-path.
		assertEquals(source.getAbsolutePath(), MainFrame.getRecentProjects().getProperty("append-image-path"));
		select(dialog, "b.png");
		// The preview shows the selected image at its own size: b.png was written 3 pixels wide.
		assertEquals(3, dialog.preview.getIconWidth());

		ComponentSearch.clickLater(dialog, Messages.getString("image-rename"));
		final JTextField name = ImageUploadFixture.waitForDialogWith(JTextField.class);
		// The rename box offers the name without its extension, and the result after OK is
		// title.png.
		assertEquals("b", name.getText());
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				name.setText("title");
			}
		});
		ComponentSearch.clickLater(name.getRootPane(), UIManager.getString("OptionPane.okButtonText"));
		assertEquals(list("A.PNG", "title.png"), entries(dialog));
		assertFalse(new File(images, "b.png").exists());

		select(dialog, "title.png");
		ComponentSearch.clickLater(dialog, Messages.getString("image-delete"));
		// answer returns the prompt's message, which names the selected file.
		assertEquals(Messages.getString("msg-image-delete-prompt", "title.png"), ImageUploadFixture.answer(JOptionPane.OK_OPTION));
		assertEquals(list("A.PNG"), entries(dialog));
		assertFalse(new File(images, "title.png").exists());

		ComponentSearch.clickLater(dialog, Messages.getString("button-close"));
		ComponentSearch.waitHidden(dialog);
	}

	@Test
	public void addAsksBeforeOverwritingAndReloadListsOnlyPngFiles() throws Exception {
		images.mkdirs();
		png(new File(images, "logo.png"), 2);
		byte[] old = Files.readAllBytes(new File(images, "logo.png").toPath());
		png(new File(source, "logo.png"), 7);
		app.startAction(5);
		ImageManagerDialog dialog = ComponentSearch.waitFor(ImageManagerDialog.class);
		// With nothing selected, rename and delete start disabled.
		assertFalse("rename without selection", ComponentSearch.button(dialog, Messages.getString("image-rename")).isEnabled());
		assertFalse("delete without selection", ComponentSearch.button(dialog, Messages.getString("image-delete")).isEnabled());

		ComponentSearch.clickLater(dialog, Messages.getString("image-append"));
		addFromChooser(new File(source, "logo.png"));
		// Cancelling the overwrite prompt must leave the old 2-pixel file's bytes unchanged.
		assertEquals(Messages.getString("msg-image-already-exist", "logo.png"), ImageUploadFixture.answer(JOptionPane.CANCEL_OPTION));
		// entries goes through invokeAndWait, which returns only after earlier event-thread work,
		// so the file is read after the add has finished.
		entries(dialog);
		assertArrayEquals(old, Files.readAllBytes(new File(images, "logo.png").toPath()));

		ComponentSearch.clickLater(dialog, Messages.getString("image-append"));
		addFromChooser(new File(source, "logo.png"));
		ImageUploadFixture.answer(JOptionPane.OK_OPTION);
		entries(dialog);
		assertArrayEquals(Files.readAllBytes(new File(source, "logo.png").toPath()),
				Files.readAllBytes(new File(images, "logo.png").toPath()));
		// The .$$$ backup of the old file must be gone once the overwrite completes.
		assertFalse("backup removed", new File(images, "logo.png.$$$").exists());

		png(new File(images, "Zebra.Png"), 1);
		// A non-PNG file is put in the folder to show that reload leaves it out.
		Files.write(new File(images, "notes.txt").toPath(), new byte[] { 1 });
		ComponentSearch.clickLater(dialog, Messages.getString("image-reload"));
		// Zebra.Png's mixed-case extension still counts, and logo.png sorts before Zebra.Png, so
		// the listing ignores case.
		assertEquals(list("logo.png", "Zebra.Png"), entries(dialog));
		ComponentSearch.clickLater(dialog, Messages.getString("button-close"));
		ComponentSearch.waitHidden(dialog);
	}

	@Test
	public void chooseReturnsTheSelectedImage() throws Exception {
		images.mkdirs();
		png(new File(images, "a.png"), 1);
		png(new File(images, "b.png"), 1);
		// The chooser opens on the current name b.png, and its list starts with the empty entry
		// before the files.
		AtomicReference<String> result = choose("b.png");
		ImageManagerDialog dialog = ComponentSearch.waitFor(ImageManagerDialog.class);
		assertEquals(Messages.getString("image-choose"), dialog.getTitle());
		assertEquals(list(Messages.getString("image-empty"), "a.png", "b.png"), entries(dialog));
		assertEquals("b.png", selected(dialog));
		select(dialog, "a.png");
		ComponentSearch.clickLater(dialog, Messages.getString("button-choose"));
		// Choosing returns the selected name, not the one passed in.
		assertEquals("a.png", await(result));
	}

	@Test
	public void chooseGivesEmptyForTheEmptyEntryAndTheOldNameOnCancelOrEscape() throws Exception {
		images.mkdirs();
		png(new File(images, "a.png"), 1);
		// An empty current name preselects the empty entry, and choosing it returns an empty
		// string.
		AtomicReference<String> result = choose("");
		ImageManagerDialog dialog = ComponentSearch.waitFor(ImageManagerDialog.class);
		assertEquals(Messages.getString("image-empty"), selected(dialog));
		ComponentSearch.clickLater(dialog, Messages.getString("button-choose"));
		assertEquals("", await(result));

		result = choose("a.png");
		dialog = ComponentSearch.waitFor(ImageManagerDialog.class);
		select(dialog, Messages.getString("image-empty"));
		// Cancel returns the name passed in, even after another entry was selected.
		ComponentSearch.clickLater(dialog, Messages.getString("button-cancel"));
		assertEquals("a.png", await(result));

		result = choose("a.png");
		final ImageManagerDialog escaped = ComponentSearch.waitFor(ImageManagerDialog.class);
		select(escaped, Messages.getString("image-empty"));
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				// Escape is bound on the root pane; invoking its action directly acts as pressing
				// Escape, and it too gives back the old name.
				escaped.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
						.actionPerformed(new ActionEvent(escaped, ActionEvent.ACTION_PERFORMED, "escape"));
			}
		});
		assertEquals("a.png", await(result));
	}

	private static void png(File file, int width) throws Exception {
		// Writes a black square PNG with the given side, so tests can tell files apart by preview
		// size or bytes.
		ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static List<String> list(String... names) {
		List<String> result = new ArrayList<String>();
		for (String name : names) {
			result.add(name);
		}
		return result;
	}

	private static void addFromChooser(final File... files) throws Exception {
		final JFileChooser chooser = ImageUploadFixture.waitForDialogWith(JFileChooser.class);
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				chooser.setCurrentDirectory(source);
				// Swing components are only touched on the event thread; approveSelection closes
				// the chooser as if its approve button were pressed.
				chooser.setSelectedFiles(files);
				chooser.approveSelection();
			}
		});
	}

	private static List<String> entries(ImageManagerDialog dialog) throws Exception {
		// The first JList in the dialog is taken as its entry list.
		final JList view = ComponentSearch.find(dialog, JList.class).get(0);
		final List<String> result = new ArrayList<String>();
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < view.getModel().getSize(); i++) {
					result.add((String) view.getModel().getElementAt(i));
				}
			}
		});
		return result;
	}

	private static void select(ImageManagerDialog dialog, final String name) throws Exception {
		final JList view = ComponentSearch.find(dialog, JList.class).get(0);
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				view.setSelectedValue(name, true);
			}
		});
	}

	private static String selected(ImageManagerDialog dialog) throws Exception {
		final JList view = ComponentSearch.find(dialog, JList.class).get(0);
		final AtomicReference<String> value = new AtomicReference<String>();
		ImageUploadFixture.onEdt(new Runnable() {
			public void run() {
				value.set((String) view.getSelectedValue());
			}
		});
		return value.get();
	}

	private static AtomicReference<String> choose(final String current) {
		final AtomicReference<String> result = new AtomicReference<String>();
		// invokeLater, not invokeAndWait: selectImage blocks in the modal dialog, so the test
		// thread has to stay free to work it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				result.set(app.window.selectImage(current));
			}
		});
		return result;
	}

	private static String await(AtomicReference<String> result) throws Exception {
		// Polls every 50 ms for at most 300 rounds, about 15 seconds, and returns null if no
		// result came.
		for (int i = 0; i < 300 && result.get() == null; i++) {
			Thread.sleep(50);
		}
		return result.get();
	}
}
