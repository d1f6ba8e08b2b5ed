/*
 * Registers the application's actions with the ActionGroup base, one per index from 0 to 54, each
 * built from a label and mnemonic looked up by the same message key. Some entries also get a
 * second string, and some get a keyboard accelerator. getActionCount reports the total, so it must
 * stay in step with the indices used here.
 */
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
		super(handler);

		// Actions are told apart by index, not label: several keys are registered twice under
		// different indices (9 and 12, 10 and 13, 17 and 19, 22 and 24, 23 and 25, 26 and 28, 27
		// and 29), so each pair shows the same text and mnemonic.
		addAction(0, Messages.getLabel("app-exit"), null, Messages.getMnemonic("app-exit"));
		addAction(1, Messages.getLabel("app-new-project"), "project-new", Messages.getMnemonic("app-new-project"));
		addAction(2, Messages.getLabel("app-load-project"), "project-open", Messages.getMnemonic("app-load-project"));
		addAction(3, Messages.getLabel("app-save-project"), null, Messages.getMnemonic("app-save-project"));
		addAction(4, Messages.getLabel("app-project-properties"), null, Messages.getMnemonic("app-project-properties"));
		addAction(5, Messages.getLabel("app-image-collection"), "image-collection", Messages.getMnemonic("app-image-collection"));
		// Accelerators are passed only as an optional fifth argument; entries without one use the
		// four-argument form of addAction.
		addAction(6, Messages.getLabel("app-save-all"), "save-all", Messages.getMnemonic("app-save-all"), KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		addAction(7, Messages.getLabel("app-close-project"), null, Messages.getMnemonic("app-close-project"), KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK));
		addAction(8, Messages.getLabel("app-field-add"), "field-add", Messages.getMnemonic("app-field-add"));
		addAction(9, Messages.getLabel("app-field-delete"), "field-delete", Messages.getMnemonic("app-field-delete"));
		addAction(10, Messages.getLabel("app-field-properties"), "field-properties", Messages.getMnemonic("app-field-properties"));
		addAction(11, Messages.getLabel("app-field-insert"), null, Messages.getMnemonic("app-field-insert"));
		addAction(12, Messages.getLabel("app-field-delete"), null, Messages.getMnemonic("app-field-delete"));
		addAction(13, Messages.getLabel("app-field-properties"), null, Messages.getMnemonic("app-field-properties"));
		// Undo is Ctrl+Z, and redo below ORs SHIFT_MASK into CTRL_MASK to make Shift+Ctrl+Z, so
		// the two differ only by Shift.
		addAction(14, Messages.getLabel("app-undo"), "undo", Messages.getMnemonic("app-undo"), KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		addAction(15, Messages.getLabel("app-redo"), "redo", Messages.getMnemonic("app-redo"), KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK));
		// Ctrl+Insert and Ctrl+Delete go to the toolbar-style record actions 16 and 17, while 18
		// and 19 have no accelerator and no second string.
		addAction(16, Messages.getLabel("app-record-append"), "record-append", Messages.getMnemonic("app-record-append"), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK));
		addAction(17, Messages.getLabel("app-record-delete"), "record-delete", Messages.getMnemonic("app-record-delete"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_MASK));
		addAction(18, Messages.getLabel("app-record-insert"), null, Messages.getMnemonic("app-record-insert"));
		addAction(19, Messages.getLabel("app-record-delete"), null, Messages.getMnemonic("app-record-delete"));
		// Next and previous record use Alt with the Right and Left arrow keys.
		addAction(20, Messages.getLabel("app-record-next"), "record-next", Messages.getMnemonic("app-record-next"), KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK));
		addAction(21, Messages.getLabel("app-record-prev"), "record-prev", Messages.getMnemonic("app-record-prev"), KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK));
		addAction(22, Messages.getLabel("app-move-up"), null, Messages.getMnemonic("app-move-up"));
		addAction(23, Messages.getLabel("app-move-down"), null, Messages.getMnemonic("app-move-down"));
		addAction(24, Messages.getLabel("app-move-up"), null, Messages.getMnemonic("app-move-up"));
		addAction(25, Messages.getLabel("app-move-down"), null, Messages.getMnemonic("app-move-down"));
		addAction(26, Messages.getLabel("app-sort-ascending"), null, Messages.getMnemonic("app-sort-ascending"));
		addAction(27, Messages.getLabel("app-sort-descending"), null, Messages.getMnemonic("app-sort-descending"));
		addAction(28, Messages.getLabel("app-sort-ascending"), null, Messages.getMnemonic("app-sort-ascending"));
		addAction(29, Messages.getLabel("app-sort-descending"), null, Messages.getMnemonic("app-sort-descending"));
		addAction(30, Messages.getLabel("app-source-new"), null, Messages.getMnemonic("app-source-new"));
		addAction(31, Messages.getLabel("app-source-include"), null, Messages.getMnemonic("app-source-include"));
		addAction(32, Messages.getLabel("app-source-exclude"), null, Messages.getMnemonic("app-source-exclude"));
		addAction(33, Messages.getLabel("app-source-save"), null, Messages.getMnemonic("app-source-save"));
		addAction(34, Messages.getLabel("app-import"), null, Messages.getMnemonic("app-import"));
		addAction(35, Messages.getLabel("app-export"), null, Messages.getMnemonic("app-export"));
		// A modifier of 0 binds the bare key, so F9 alone generates and Ctrl+F9 on the next line
		// runs; F7 and F1 below are likewise bare keys.
		addAction(36, Messages.getLabel("app-generate"), "generate", Messages.getMnemonic("app-generate"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		addAction(37, Messages.getLabel("app-run"), "run", Messages.getMnemonic("app-run"), KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK));
		addAction(38, Messages.getLabel("app-emulator"), "emulator", Messages.getMnemonic("app-emulator"), KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		addAction(39, Messages.getLabel("app-upload"), "upload", Messages.getMnemonic("app-upload"));
		addAction(40, Messages.getLabel("app-about"), null, Messages.getMnemonic("app-about"));
		addAction(41, Messages.getLabel("app-help"), "help", Messages.getMnemonic("app-help"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		addAction(42, Messages.getLabel("app-registration"), null, Messages.getMnemonic("app-registration"));
		addAction(43, Messages.getLabel("app-app-properties"), null, Messages.getMnemonic("app-app-properties"));
		addAction(44, Messages.getLabel("app-online"), null, Messages.getMnemonic("app-online"));
		addAction(45, Messages.getLabel("app-add-submenu"), null, Messages.getMnemonic("app-add-submenu"));
		addAction(46, Messages.getLabel("app-add-view"), null, Messages.getMnemonic("app-add-view"));
		addAction(47, Messages.getLabel("app-add-image-screen"), null, Messages.getMnemonic("app-add-image-screen"));
		addAction(48, Messages.getLabel("app-add-text-screen"), null, Messages.getMnemonic("app-add-text-screen"));
		addAction(49, Messages.getLabel("app-add-sreach-screen"), null, Messages.getMnemonic("app-add-sreach-screen"));
		addAction(50, Messages.getLabel("app-item-delete"), "ui-delete", Messages.getMnemonic("app-item-delete"));
		addAction(51, Messages.getLabel("app-item-edit"), "ui-edit", Messages.getMnemonic("app-item-edit"));
		addAction(52, Messages.getLabel("app-item-move-up"), "ui-up", Messages.getMnemonic("app-item-move-up"));
		addAction(53, Messages.getLabel("app-item-move-down"), "ui-down", Messages.getMnemonic("app-item-move-down"));
		addAction(54, Messages.getLabel("app-save-ui"), null, Messages.getMnemonic("app-save-ui"));
	}

	/**
	 * Returns how many actions are defined.
	 */
	@Override
	protected final int getActionCount() {
		// This is the last index registered in the constructor plus one (54 + 1 = 55); adding or
		// removing an addAction call means changing this value to match.
		return 55;
	}

}
