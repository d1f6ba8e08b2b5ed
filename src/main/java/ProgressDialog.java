/*
 * Modal dialog that shows the text reported during a long task and its final status. appendLog and
 * appendText add to the log, while showStatus also sets the status line, colours it by level and
 * decides how the dialog can end. Close and the optional folder button stay disabled until
 * showStatus is called, and isSucceeded then tells whether the last status had level 4.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ProgressDialog extends EscapeDialog implements ProgressReporter, ActionListener
{
	private String outputDir;

	private JTextArea logArea;
	private JTextField statusField;
	private JButton closeButton;
	private JButton folderButton;
	/**
	 * Reset on every showStatus call, so it reflects only the last one.
	 */
	private boolean succeeded;

	public ProgressDialog( JFrame frame, ProjectWindow window, boolean allowOpenFolder )
	{
		super( frame, Messages.getString( "gen-log-title" ) );
		outputDir = window.getProject().getOutputDirectory() + File.separator;

		JPanel body = new JPanel( new BorderLayout() );
		setContentPane( body );

		body.setPreferredSize( new Dimension( 450, 400 ) );

		JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );
		body.add( panel, BorderLayout.CENTER );
		panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		logArea = new JTextArea();
		logArea.setEditable( false );
		logArea.setLineWrap( true );
		JScrollPane scroller = new JScrollPane( logArea );
		panel.add( scroller, BorderLayout.CENTER );

		statusField = new JTextField();
		statusField.setEditable( false );
		statusField.setHorizontalAlignment( JTextField.CENTER );
		panel.add( statusField, BorderLayout.SOUTH );

		panel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 0 ) );
		body.add( panel, BorderLayout.SOUTH );
		panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ) );

		// Null when opening the folder is not allowed; showStatus uses that to decide whether to
		// close by itself.
		folderButton = null;
		if ( allowOpenFolder )
		{
			folderButton = new JButton( Messages.getString( "gen-log-result-folder" ) );
			panel.add( folderButton );
			folderButton.setEnabled( false );
			folderButton.setActionCommand( "open-result-directory" );
			folderButton.addActionListener( this );
		}

		closeButton = new JButton( Messages.getString( "gen-log-close" ) );
		panel.add( closeButton );
		closeButton.setEnabled( false );
		closeButton.setActionCommand( "close" );
		closeButton.addActionListener( this );

		setModal( true );
		pack();
		setLocationRelativeTo( frame );
	}

	// Implementation of ProgressReporter interface

	@Override
	public final void appendLog( String message )
	{
		logArea.append( message );
	}

	@Override
	public final void appendText( String message )
	{
		logArea.append( message );
	}

	@Override
	public final void showStatus( String message, int logLevel )
	{
		logArea.append( message );
		statusField.setText( message );

		succeeded = false;

		// Level 1 colours the field red and 4 green; other levels keep the current colours and
		// count as not succeeded.
		switch ( logLevel )
		{
		case 1: // error
			statusField.setBackground( Color.RED );
			statusField.setForeground( Color.WHITE );
			break;

		case 4: // success
			statusField.setBackground( Color.GREEN );
			statusField.setForeground( Color.BLACK );
			succeeded = true;
			if ( folderButton != null )
			{
				folderButton.setEnabled( true );
			}
			break;
		}

		// On success without a folder button, close automatically after a short pause.
		if ( succeeded && folderButton == null )
		{
			try
			{
				Thread.sleep( 1000 );
			}
			catch ( InterruptedException error )
			{
				;
			}
			// Hiding the modal dialog returns control to the code that showed it.
			setVisible( false );
		}
		else
		{
			// Otherwise the user must close the dialog, so Close becomes available.
			closeButton.setEnabled( true );
		}
	}

	@Override
	public final void actionPerformed( ActionEvent actionEvent )
	{
		String actionCommand = actionEvent.getActionCommand();

		if ( actionCommand == "close" )
		{
			setVisible( false );
		}
		if ( actionCommand == "open-result-directory" )
		{
			try
			{
				// Runs the explorer command on the output directory, quoted so spaces in the path
				// stay one argument; a failure to start it is ignored.
				Runtime.getRuntime().exec( "explorer \"" + outputDir + "\"" );
			}
			catch ( IOException error )
			{
				;
			}
		}
	}

	public final boolean isSucceeded()
	{
		return succeeded;
	}
}
