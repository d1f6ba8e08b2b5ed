import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes its dialog.
 */
final class EscapeCloser implements ActionListener {

	/**
	 * The escape dialog.
	 */
	private EscapeDialog dialog;

	/**
	 * Constructor.
	 */
	EscapeCloser(EscapeDialog dialog) {this.dialog = dialog;}

	/**
	 * Hides the dialog.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {dialog.setVisible(false);}
}
