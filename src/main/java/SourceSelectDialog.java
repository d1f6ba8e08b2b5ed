import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
This class represents a dialog to choose a source to include in the project.  The sources are listed from the
project's directory.
*/

public final class SourceSelectDialog extends EscapeDialog implements ActionListener {
	private ProjectWindow owner;
	private String selectedPath;
	private JList fileList;

	private SourceSelectDialog(ProjectWindow owner) {
		// The dialog is parented to owner.readHeader() and centred on it below.
		super(owner.readHeader(), Messages.getString("se-append-source-title"));
		JPanel listPanel, sidePanel, buttonsPanel;
		JToolBar toolBar;
		JButton button;
		JScrollPane sp;

		this.owner = owner;
		selectedPath = null;

		// Layout outside panels
		getContentPane().setLayout(new BorderLayout());

		listPanel = new JPanel(new BorderLayout());
		getContentPane().add(listPanel, BorderLayout.CENTER);
		listPanel.setBorder(BorderFactory.createEtchedBorder());

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		listPanel.add(toolBar, BorderLayout.NORTH);

		button = new JButton();
		button.setFocusable(false);
		button.setToolTipText(Messages.getString("se-append-source-reload"));
		button.setIcon(ComponentFactory.loadGifIcon("source-reload"));
		button.setActionCommand("reload");
		button.addActionListener(this);
		toolBar.add(button);

		// File list
		fileList = new JList(new DefaultListModel());
		sp = new JScrollPane(fileList);
		listPanel.add(sp, BorderLayout.CENTER);
		sp.setPreferredSize(new Dimension(180, 250));
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Side panel
		sidePanel = new JPanel(new BorderLayout());
		getContentPane().add(sidePanel, BorderLayout.EAST);

		// Buttons panel
		buttonsPanel = new JPanel(new GridLayout(0, 1, 10, 10));
		sidePanel.add(buttonsPanel, BorderLayout.NORTH);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		button = new JButton(Messages.getString("button-ok"));
		buttonsPanel.add(button);
		getRootPane().setDefaultButton(button);
		button.setActionCommand("ok");
		button.addActionListener(this);

		button = new JButton(Messages.getString("button-cancel"));
		buttonsPanel.add(button);
		button.setActionCommand("cancel");
		button.addActionListener(this);

		pack();
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(owner.readHeader());
		// The list is filled only after the layout is complete and the list model exists.
		refreshFileList();
	}

	// Reloads the list of files from the project directory
	private void refreshFileList() {
		DefaultListModel model;
		File directory;
		File[] values;
		File e;
		String fileName;

		model = (DefaultListModel )fileList.getModel();
		model.removeAllElements();
		directory = new File(owner.getProject().getDirectory());
		// listFiles returns null when the path is not a readable directory. The list then stays
		// empty.
		values = directory.listFiles(new BmdsFileFilter());
		if (values != null) {
			// Sort the files by name, then list those not already in the project
			for (int i = 0; i < values.length - 1; i++) {
				for (int i2 = i + 1; i2 < values.length; i2++) {
					// Names are compared ignoring case, so this orders the displayed list
					// alphabetically.
					if (values[i].getName().compareToIgnoreCase(values[i2].getName()) > 0) {
						e = values[i];
						values[i] = values[i2];
						values[i2] = e;
					}
				}
			}
			for (int i = 0; i < values.length; i++) {
				fileName = values[i].getName();
				// Files the project already contains are not offered.
				if (owner.getProject().findSource(fileName) == null) {
					model.addElement(fileName);
				}
			}
		}
		// Nothing starts selected, so OK has no effect until the user picks a file.
		fileList.setSelectedIndex(-1);
	}

	/**
	This method is invoked in response to the ActionEvent that occurs when the user clicks on one of the buttons
	or toolbar icons.
	@param e Data about the action event that occurred.
	*/

	@Override
	public final void actionPerformed(ActionEvent e) {
		String fileName;

		if (e.getActionCommand() == "reload") {
			refreshFileList();
		} else if (e.getActionCommand() == "ok") {
			fileName = (String )fileList.getSelectedValue();
			// OK with no selection keeps the dialog open.
			if (fileName == null) {
				return;
			}
			// Sources lie in the project's directory.
			selectedPath = owner.getProject().getDirectory() + File.separator + fileName;
			setVisible(false);
		} else if (e.getActionCommand() == "cancel") {
			setVisible(false);
		}
	}

	/**
	Displays the source selection dialog.
	@param owner The parent project window.
	@return A string containing the full pathname of the selected source, or null if the user cancelled the dialog.
	*/

	public static String chooseSource(ProjectWindow owner) {
		SourceSelectDialog dialog;

		dialog = new SourceSelectDialog(owner);
		// The dialog is modal, so this blocks until OK or cancel hides it. selectedPath stays null
		// unless OK was pressed with a file selected.
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.selectedPath;
	}
}
