/*
 * Modal dialog that lets the user confirm a run in an emulator, then carries out the run. The Run
 * button has the emulator panel save its build-before-run choice and marks the dialog confirmed.
 * showRunDialog then takes the current emulator, builds first when the setting asks for it, and
 * launches only when every step passed.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class RunDialog extends EscapeDialog implements ActionListener
{
	private boolean confirmed;
	private EmulatorPanel emulatorPanel;

	private RunDialog( ProjectWindow frame )
	{
		super( frame.readHeader() );
		confirmed = false;

		setTitle( Messages.getString( "run-dlg-title" ) );

		JPanel body = new JPanel( new BorderLayout() );
		emulatorPanel = new EmulatorPanel( frame.readHeader() );
		body.add( emulatorPanel, BorderLayout.CENTER );

		JPanel panel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		JButton button;

		button = new JButton( Messages.getString( "run-dlg-run" ) );
		button.setActionCommand( "run" );
		button.addActionListener( this );
		panel.add( button );

		button = new JButton( Messages.getString( "run-dlg-cancel" ) );
		button.setActionCommand( "cancel" );
		button.addActionListener( this );
		panel.add( button );

		body.add( panel, BorderLayout.SOUTH );

		setContentPane( body );
		pack();
		setModal( true );
		setResizable( false );		
		setLocationRelativeTo( frame.readHeader() );
	}

	@Override
	public final void actionPerformed( ActionEvent actionEvent )
	{
		String actionCommand = actionEvent.getActionCommand();

		if ( "run" == actionCommand )
		{
			emulatorPanel.saveBuildBeforeRun();
			confirmed = true;
			setVisible( false );
		}
		else
		{
			if ( "cancel" == actionCommand )
			{
				setVisible( false );
			}
		}
	}

	public static void showRunDialog( ProjectWindow frame )
	{
		RunDialog runDialog = new RunDialog( frame );
		runDialog.setVisible( true );
		runDialog.dispose();
		// Cancel or closing the dialog any other way leaves confirmed false.
		if ( !runDialog.confirmed )
		{
			return;
		}

		// Get selected emulator.
		Emulator emulator = MainFrame.getRecentProjects().getCurrentEmulator();
		// Nothing is launched when no emulator is selected.
		if ( emulator == null )
		{
			return;
		}

		// Build
		if ( MainFrame.getRecentProjects().isBuildBeforeRun() && !MidletGenerator.runWithDialog( frame, false ) )
		{
			return;
		}

		emulator.launch( frame );
	}
}
