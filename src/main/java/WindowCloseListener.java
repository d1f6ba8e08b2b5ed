/*
 * Forwards a window-closing request to the owner frame's menu builder as action 0.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
	private MainFrame owner;

	WindowCloseListener(
			MainFrame owner
	)
	{

		super();
		this.owner = owner;
	}

	public final void windowClosing( WindowEvent e )
	{
		owner.menuBuilder.handleAction( 0 );
	}
}
