import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Defines actions for the GUI application.
 */
public final class AppActionGroup extends ActionGroup {

	/**
	 * Application constructor.
	 */
	public AppActionGroup(ActionHandler handler) {
		// Every action below is registered under a fixed index from 0 to 54, so getActionCount
		// must stay one more than the highest index.
		super(handler);

		// Actions with a null icon key are registered without an icon.
		addAction(0, Messages.getName("app-exit"), null, Messages.getDescription("app-exit"));
		addAction(1, Messages.getName("app-new-project"), "project-new", Messages.getDescription("app-new-project"));
		addAction(2, Messages.getName("app-load-project"), "project-open", Messages.getDescription("app-load-project"));
		addAction(3, Messages.getName("app-save-project"), null, Messages.getDescription("app-save-project"));
		addAction(4, Messages.getName("app-project-properties"), null, Messages.getDescription("app-project-properties"));
		addAction(5, Messages.getName("app-image-collection"), "image-collection", Messages.getDescription("app-image-collection"));
		// Ctrl+S; these key strokes must stay unique across the whole group, or one binding would
		// shadow another.
		addAction(6, Messages.getName("app-save-all"), "save-all", Messages.getDescription("app-save-all"), KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		addAction(7, Messages.getName("app-close-project"), null, Messages.getDescription("app-close-project"), KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK));
		addAction(8, Messages.getName("app-field-add"), "field-add", Messages.getDescription("app-field-add"));
		addAction(9, Messages.getName("app-field-delete"), "field-delete", Messages.getDescription("app-field-delete"));
		addAction(10, Messages.getName("app-field-properties"), "field-properties", Messages.getDescription("app-field-properties"));
		addAction(11, Messages.getName("app-field-insert"), null, Messages.getDescription("app-field-insert"));
		// Indexes 12 and 13 reuse the name and description keys of 9 and 10 but have no icon, so
		// the two pairs differ only by index.
		addAction(12, Messages.getName("app-field-delete"), null, Messages.getDescription("app-field-delete"));
		addAction(13, Messages.getName("app-field-properties"), null, Messages.getDescription("app-field-properties"));
		addAction(14, Messages.getName("app-undo"), "undo", Messages.getDescription("app-undo"), KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		// Redo is Ctrl+Shift+Z, so it must not be remapped to plain Ctrl+Z, which undo already
		// holds.
		addAction(15, Messages.getName("app-redo"), "redo", Messages.getDescription("app-redo"), KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK));
		addAction(16, Messages.getName("app-record-append"), "record-append", Messages.getDescription("app-record-append"), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK));
		addAction(17, Messages.getName("app-record-delete"), "record-delete", Messages.getDescription("app-record-delete"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_MASK));
		addAction(18, Messages.getName("app-record-insert"), null, Messages.getDescription("app-record-insert"));
		addAction(19, Messages.getName("app-record-delete"), null, Messages.getDescription("app-record-delete"));
		addAction(20, Messages.getName("app-record-next"), "record-next", Messages.getDescription("app-record-next"), KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
		addAction(21, Messages.getName("app-record-prev"), "record-prev", Messages.getDescription("app-record-prev"), KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
		addAction(22, Messages.getName("app-move-up"), null, Messages.getDescription("app-move-up"));
		addAction(23, Messages.getName("app-move-down"), null, Messages.getDescription("app-move-down"));
		// Indexes 24 and 25 repeat the text of 22 and 23, and 28 and 29 repeat 26 and 27; callers
		// tell them apart by index alone.
		addAction(24, Messages.getName("app-move-up"), null, Messages.getDescription("app-move-up"));
		addAction(25, Messages.getName("app-move-down"), null, Messages.getDescription("app-move-down"));
		addAction(26, Messages.getName("app-sort-ascending"), null, Messages.getDescription("app-sort-ascending"));
		addAction(27, Messages.getName("app-sort-descending"), null, Messages.getDescription("app-sort-descending"));
		addAction(28, Messages.getName("app-sort-ascending"), null, Messages.getDescription("app-sort-ascending"));
		addAction(29, Messages.getName("app-sort-descending"), null, Messages.getDescription("app-sort-descending"));
		addAction(30, Messages.getName("app-source-new"), null, Messages.getDescription("app-source-new"));
		addAction(31, Messages.getName("app-source-include"), null, Messages.getDescription("app-source-include"));
		addAction(32, Messages.getName("app-source-exclude"), null, Messages.getDescription("app-source-exclude"));
		addAction(33, Messages.getName("app-source-save"), null, Messages.getDescription("app-source-save"));
		addAction(34, Messages.getName("app-import"), null, Messages.getDescription("app-import"));
		addAction(35, Messages.getName("app-export"), null, Messages.getDescription("app-export"));
		// Plain F9 and Ctrl+F9 are two separate actions and differ only by the Ctrl modifier.
		addAction(36, Messages.getName("app-generate"), "generate", Messages.getDescription("app-generate"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		addAction(37, Messages.getName("app-run"), "run", Messages.getDescription("app-run"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK));
		addAction(38, Messages.getName("app-emulator"), "emulator", Messages.getDescription("app-emulator"), KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		addAction(39, Messages.getName("app-upload"), "upload", Messages.getDescription("app-upload"));
		addAction(40, Messages.getName("app-about"), null, Messages.getDescription("app-about"));
		addAction(41, Messages.getName("app-help"), "help", Messages.getDescription("app-help"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		addAction(42, Messages.getName("app-registration"), null, Messages.getDescription("app-registration"));
		addAction(43, Messages.getName("app-app-properties"), null, Messages.getDescription("app-app-properties"));
		addAction(44, Messages.getName("app-online"), null, Messages.getDescription("app-online"));
		addAction(45, Messages.getName("app-add-submenu"), null, Messages.getDescription("app-add-submenu"));
		addAction(46, Messages.getName("app-add-view"), null, Messages.getDescription("app-add-view"));
		addAction(47, Messages.getName("app-add-image-screen"), null, Messages.getDescription("app-add-image-screen"));
		addAction(48, Messages.getName("app-add-text-screen"), null, Messages.getDescription("app-add-text-screen"));
		addAction(49, Messages.getName("app-add-sreach-screen"), null, Messages.getDescription("app-add-sreach-screen"));
		addAction(50, Messages.getName("app-item-delete"), "ui-delete", Messages.getDescription("app-item-delete"));
		addAction(51, Messages.getName("app-item-edit"), "ui-edit", Messages.getDescription("app-item-edit"));
		addAction(52, Messages.getName("app-item-move-up"), "ui-up", Messages.getDescription("app-item-move-up"));
		addAction(53, Messages.getName("app-item-move-down"), "ui-down", Messages.getDescription("app-item-move-down"));
		addAction(54, Messages.getName("app-save-ui"), null, Messages.getDescription("app-save-ui"));
	}

	/**
	 * Returns how many actions are defined.
	 */
	@Override
	protected final int getActionCount() {
		// Indexes 0 through 54 give 55 actions; update this when an action is added or removed.
		return 55;
	}

}
