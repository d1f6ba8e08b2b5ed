import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A kind of dialog that closes if escape is pressed.
 */
public class EscapeDialog extends JDialog {

	/**
	 * The constructors match those in the super class.
	 */
	public EscapeDialog() {this(null, false);}
	public EscapeDialog(Frame owner) {this(owner, false);}
	private EscapeDialog(Frame owner, boolean modal) {
		// The modal argument is not passed on; false is used.
		this(owner, null, false);
	}
	public EscapeDialog(Frame owner, String title) {this(owner, title, false);}
	public EscapeDialog(Frame owner, String title, boolean modal) {super(owner, title, modal);}
	public EscapeDialog(Dialog owner, String title) {this(owner, title, false);}
	private EscapeDialog(Dialog owner, String title, boolean modal) {super(owner, title, modal);}

	/**
	 * Creates a root pane that handles escape.
	 */
	@Override
	protected JRootPane createRootPane() {
		// JDialog's constructors call createRootPane, so every constructor gets the escape
		// binding.
		EscapeCloser action = new EscapeCloser(this);
		JRootPane out = new JRootPane();
		// WHEN_IN_FOCUSED_WINDOW fires whichever child holds focus. Escape only hides the dialog
		// and does not dispose it.
		out.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		return out;
	}
}
