/*
 * Modal dialog that lists the PNG files in the project's image directory, previews the selected
 * one and lets the user reload, copy in, rename and delete them. The mode follows selectedName:
 * null gives a manage mode with a Close button, while a name gives a choose mode that adds an
 * entry for no image, marks the given name and offers Choose and Cancel. Toolbar and buttons come
 * from ImageActionGroup, whose slot numbers performAction and updateMenuState share. chooseImage
 * and manageImages build the dialog, block while it is shown and read selectedName after it hides.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ImageManagerDialog extends EscapeDialog implements ActionHandler, ListSelectionListener
{
	/**
	 * The list holds this very instance, so the code tells the no-image entry apart with ==, and a
	 * file whose name matches the same text is still treated as a file.
	 */
	private static final String emptyLabel = Messages.getString( "image-empty" );

	private ProjectWindow context;

	private String selectedName;
	private ImageActionGroup buttons;
	private JList imageList;
	private JPanel previewPanel;

	/**
	 * Package-visible so ImageManagerPreviewPanel can paint it; null when nothing or the no-image
	 * entry is selected.
	 */
	ImageIcon preview;

	private ImageManagerDialog( ProjectWindow context, String selectedName )
	{
		// The title depends on the mode: the collection title when selectedName is null, the
		// choose title otherwise.
		super( context.readHeader(), (selectedName == null) ? Messages.getString( "image-collection" ) : Messages.getString( "image-choose" ),
				true );

		this.context = context;
		this.selectedName = selectedName;
		preview = null;

		buttons = new ImageActionGroup( this );

		JPanel body = (JPanel) getContentPane();
		body.setLayout( new BorderLayout() );

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable( false );
		toolBar.setRollover( true );
		body.add( toolBar, BorderLayout.NORTH );
		// Only slots 0 to 3 go on the toolbar; slots 4 to 6 become buttons below.
		buttons.addToToolBar( toolBar, 0 );
		buttons.addToToolBar( toolBar, 1 );
		buttons.addToToolBar( toolBar, 2 );
		buttons.addToToolBar( toolBar, 3 );

		JPanel panel = new JPanel( new BorderLayout() );
		body.add( panel, BorderLayout.CENTER );

		// Left side.
		JPanel leftPanel = new JPanel( new BorderLayout() );
		panel.add( leftPanel, BorderLayout.CENTER );

		imageList = new JList( new DefaultListModel() );
		imageList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		JScrollPane scroller = new JScrollPane( imageList );
		leftPanel.add( scroller, BorderLayout.CENTER );
		scroller.setPreferredSize( new Dimension( 200, 200 ) );
		imageList.addListSelectionListener( this );

		// Right side.
		previewPanel = new ImageManagerPreviewPanel( this );
		previewPanel.setBorder( BorderFactory.createEtchedBorder() );
		leftPanel.add( previewPanel, BorderLayout.EAST );
		previewPanel.setPreferredSize( new Dimension( 200, 200 ) );

		JPanel bottomPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
		panel.add( bottomPanel, BorderLayout.SOUTH );
		
		// Slot 5 is Close; in choose mode slot 4 (Choose) is the default button and slot 6
		// cancels.
		if ( selectedName == null )
		{
			JButton button = new JButton( buttons.getAction( 5 ) );
			bottomPanel.add( button );
			getRootPane().setDefaultButton( button );
		}
		else
		{
			JButton button = new JButton( buttons.getAction( 4 ) );
			bottomPanel.add( button );
			getRootPane().setDefaultButton( button );

			button = new JButton( buttons.getAction( 6 ) );
			bottomPanel.add( button );
		}

		pack();
		setResizable( false );
		setLocationRelativeTo( context.readHeader() );

		// Ensure image directory is created.
		try
		{
			// A failure only shows an error; the dialog still opens, and loadImages then finds no
			// files.
			StringPool.createDirectory( context.getProject().getImageDirectory() );
		}
		catch ( DirectoryException error )
		{
			Command.showError( context.readHeader(), Messages.getString( "msg-directory-access-error", context.getProject()
					.getImageDirectory() ) );
		}

		// Load image files.
		loadImages();

		// Select name if specified
		if ( selectedName != null )
		{
			// An empty selectedName selects the no-image entry; true scrolls the list to the
			// selected entry.
			imageList.setSelectedValue( (selectedName.length() == 0) ? emptyLabel : selectedName, true );
		}

		// Update button states.
		buttons.refreshEnabled();
	}

	/**
	 * Load image files.
	 */
	private void loadImages()
	{
		// Rebuilds the list from disk each time, so it is called after every change to the
		// directory.
		DefaultListModel listModel = ((DefaultListModel) imageList.getModel());
		listModel.removeAllElements();

		if ( selectedName != null )
		{
			listModel.addElement( emptyLabel );
		}

		// List all image files and display them
		File directory = new File( context.getProject().getImageDirectory() );
		// listFiles gives null when the directory cannot be read, which leaves only the no-image
		// entry in choose mode.
		File[] file = directory.listFiles( new PngFileChecker() );

		if ( file != null )
		{
			// Sort images by name (case insensitive).
			for ( int i = 0; i < file.length - 1; i++ )
			{
				for ( int j = i + 1; j < file.length; j++ )
				{
					if ( file[i].getName().compareToIgnoreCase( file[j].getName() ) > 0 )
					{
						File tmp = file[i];
						file[i] = file[j];
						file[j] = tmp;
					}
				}
			}

			for ( int i = 0; i < file.length; i++ )
			{
				listModel.addElement( file[i].getName() );
			}
		}

		// Clear selection.
		imageList.setSelectedIndex( -1 );
	}

	/**
	 * Copies one file into the image directory under its own name, showing an error dialog on
	 * failure instead of throwing.
	 */
	private void copyImage( File file )
	{
		FileInputStream srcFis = null;
		FileOutputStream dstFos = null;
		boolean error = false;
		try
		{
			srcFis = new FileInputStream( file );
			String filename = context.getProject().getImageDirectory() + File.separator + file.getName();
			File f = new File( filename );
			// Copy unless the source is the target itself or the user declines to overwrite.
			if ( !file.equals( f )
					&& (!f.exists() || Command.showPrompt( context.readHeader(),
							Messages.getString( "msg-image-already-exist", file.getName() ) ) == JOptionPane.OK_OPTION) )
			{
				// Backup existing file
				StringPool.backupFile( filename );

				// Opening the target truncates it; the backup was made first, and deleteBackup
				// below is skipped if the copy throws.
				dstFos = new FileOutputStream( f );
				byte[] buffer = new byte[4096];
				int offs;
				while ( (offs = srcFis.read( buffer )) >= 0 )
				{
					dstFos.write( buffer, 0, offs );
				}
				dstFos.flush();

				// Delete backup
				StringPool.deleteBackup( filename );
			}
		}
		catch ( FileNotFoundException fnfe )
		{
			// This case shows its own message and leaves error false, so only one dialog appears.
			Command.showError( context.readHeader(), Messages.getString( "msg-file-not-found", file.getName() ) );
		}
		catch ( IOException ioe )
		{
			error = true;
		}
		// Each stream is closed in its own try so a failure closing one still closes the other;
		// all I/O failures end in a single message below.
		try
		{
			if ( srcFis != null )
			{
				srcFis.close();
			}
		}
		catch ( IOException ioe )
		{
			error = true;
		}
		try
		{
			if ( dstFos != null )
			{
				dstFos.close();
			}
		}
		catch ( IOException ioe )
		{
			error = true;
		}
		if ( error )
		{
			Command.showError( context.readHeader(), Messages.getString( "msg-copy-disk-io-error", file.getName() ) );
		}
	}

	@Override
	public final void updateMenuState( boolean[] status )
	{
		// Indexes follow ImageActionGroup. Slots 2 and 3 are only ever set true here; with no real
		// selection they keep whatever values were passed in.
		status[0] = true;
		status[1] = true;

		String sel = (String) imageList.getSelectedValue();
		if ( sel != null && sel != emptyLabel )
		{
			status[2] = true;
			status[3] = true;
		}
		// Choose (slot 4) is available for any selection, including the no-image entry.
		status[4] = (sel != null);
		status[5] = true;
		status[6] = true;
	}

	@Override
	public final boolean performAction( int index )
	{
		if ( index == 0 )
		{
			loadImages();
			return true;
		}
		if ( index == 1 )
		{
			// Several PNG files may be picked; the chooser starts in the directory remembered
			// under append-image-path and stores the directory it ended in, even when cancelled.
			final JFileChooser fileDialog = new JFileChooser();
			fileDialog.setFileFilter( new PngFileFilter() );
			fileDialog.setAcceptAllFileFilterUsed( false );
			fileDialog.setMultiSelectionEnabled( true );
			fileDialog.setCurrentDirectory( new File( MainFrame.getRecentProjects().getProperty( "append-image-path" )
					) );
			int status = fileDialog.showDialog( this, Messages.getString( "image-add" ) );
			MainFrame.getRecentProjects().setProperty( "append-image-path",
					fileDialog.getCurrentDirectory().getAbsolutePath() );
			if ( status == JFileChooser.APPROVE_OPTION )
			{
				File[] f = fileDialog.getSelectedFiles();
				for ( int i = 0; i < f.length; i++ )
				{
					// Copy image.
					copyImage( f[i] );
				}
				// The list is reloaded once after all copies.
				loadImages();
			}
			return true;
		}
		if ( index == 2 )
		{
			JOptionPane inputDialog = new JOptionPane( Messages.getString( "image-name" ), JOptionPane.QUESTION_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION );
			inputDialog.setWantsInput( true );

			String oldName = ((String) imageList.getSelectedValue());
			// The user edits only the base name and the old extension is put back, so logo.png
			// renamed to icon becomes icon.png.
			String name = StringPool.getBaseName( oldName );
			String extension = StringPool.getExtension( oldName );
			inputDialog.setInitialSelectionValue( name );
			JDialog dialog = inputDialog.createDialog( context.readHeader(), Messages.getString( "image-rename-title" ) );
			dialog.setVisible( true );
			dialog.dispose();
			// The value is not an Integer when the dialog was closed without a button.
			Object result = inputDialog.getValue();
			if ( result instanceof Integer && ((Integer) result).intValue() == JOptionPane.OK_OPTION )
			{
				name = (String) inputDialog.getInputValue();
				// An empty name gets no extension appended.
				if ( name.length() > 0 )
				{
					name += ('.' + extension);
				}
				File src = new File( context.getProject().getImageDirectory() + File.separator + oldName );
				File dst = new File( context.getProject().getImageDirectory() + File.separator + name );
				// renameTo reports failure by returning false rather than by an exception.
				if ( src.renameTo( dst ) )
				{
					loadImages();
				}
				else
				{
					Command.showError( context.readHeader(), Messages.getString( "msg-cant-rename-file" ) );
				}
			}
			return true;
		}
		if ( index == 3 )
		{
			String selected = (String) imageList.getSelectedValue();
			if ( Command.showPrompt( context.readHeader(), Messages.getString( "msg-image-delete-prompt", selected ) ) == JOptionPane.OK_OPTION )
			{
				File file = new File( context.getProject().getImageDirectory() + File.separator + selected );
				// The result of delete is not checked; the reload shows whether the file is gone.
				file.delete();
				loadImages();
			}
			return true;
		}
		if ( index == 4 )
		{
			// Maps the no-image entry to "", which chooseImage returns; hiding the modal dialog
			// ends the blocking setVisible call.
			this.selectedName = (String) imageList.getSelectedValue();
			if ( this.selectedName == emptyLabel )
			{
				this.selectedName = "";
			}
			setVisible( false );
			return true;
		}
		// Close and Cancel only hide, so in choose mode Cancel leaves selectedName as it was
		// passed in.
		if ( index == 5 || index == 6 )
		{
			setVisible( false );
			return true;
		}
		// False signals an index outside slots 0 to 6.
		return false;
	}

	@Override
	public final void valueChanged( ListSelectionEvent e )
	{
		// Clear old preview.
		if ( preview != null )
		{
			// Flushing releases the previous image's cached data before the reference is dropped.
			preview.getImage().flush();
		}
		preview = null;

		// Get preview image.
		String selected = (String) imageList.getSelectedValue();
		if ( selected != null && selected != emptyLabel )
		{
			// ImageIcon loads the file from its path; the preview panel centres it on repaint.
			preview = new ImageIcon( context.getProject().getImageDirectory() + File.separator + selected );
		}

		// Repaint preview area.
		previewPanel.repaint();

		// Update button states.
		buttons.refreshEnabled();
	}

	/**
	 * Returns the chosen name, "" for no image, or the name passed in when the dialog was
	 * cancelled.
	 */
	public static String chooseImage( ProjectWindow project, String selectedName )
	{
		ImageManagerDialog dialog = new ImageManagerDialog( project, selectedName );
		dialog.setVisible( true );
		dialog.dispose();
		return dialog.selectedName;
	}

	public static void manageImages( ProjectWindow project )
	{
		ImageManagerDialog dialog = new ImageManagerDialog( project, null );
		dialog.setVisible( true );
		dialog.dispose();
	}
}
