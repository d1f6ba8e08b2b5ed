import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog used to create new project. Dialog prompts user for several attributes
 * which are necessary for application to create project and initialize all
 * subdirectories and project file.
 */
public final class NewProjectDialog extends EscapeDialog
	implements ActionListener {

	/**
	 * Parent for the error dialogs, prompts and file chooser opened from this dialog.
	 */
	private JFrame frame;
	private JTextField projectFileField;
    private JButton browseButton;
    private JTextField nameField;
	private JTextField imageDirField;
	private JTextField outputDirField;
	private JTextField midletNameField;
	private JTextField sourceNameField;

	/**
	 * Project configuration instance returned to application for creating new
	 * project.
	 */
	private ProjectConfig createdProject;

	/**
	 * Creates modal new project dialog.
	 * 
	 * @param frame main frame used to create dialog.
	 */
	private NewProjectDialog(JFrame frame) {
		super(frame, Messages.get("project-new-dialog-title"));
		this.frame = frame;
		// Stays null unless OK passes every check, so showDialog returns null on cancel, Escape or
		// any failed check.
		createdProject = null;

		JPanel panel;
		JPanel contentPanel = panel = (JPanel)getContentPane();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		// Panel with inputs
		panel = new JPanel(new GridLayout(0, 1));
		contentPanel.add(panel, BorderLayout.CENTER);

		panel.add(new JLabel(Messages.get("project-file")));
		JPanel panel2 = new JPanel(new BorderLayout());
		panel.add(panel2);
        String workingPath = MainFrame.getRecentProjects()
            .getProperty("working-path");
		projectFileField = new JTextField(60);
		panel2.add(projectFileField, BorderLayout.CENTER);
		// Default is the working path plus a folder and a file that share a name. For working path
		// W and separator "/", this gives "W/untitled-project/untitled-project.mbpr".
		projectFileField.setText(workingPath + File.separator
                + "untitled-project" + File.separator
                + "untitled-project" +
			'.' + "mbpr");
		JButton button = browseButton = new JButton("...");
		panel2.add(button, BorderLayout.EAST);
        button.setActionCommand("select");
		button.addActionListener(this);
		Dimension tfSize = projectFileField.getPreferredSize();
		// Square button whose side is the text field's height.
		button.setPreferredSize(new Dimension(tfSize.height, tfSize.height));

		panel.add(new JLabel(Messages.get("project-name")));
		JTextField textField = nameField = new JTextField();
        panel.add(textField);
		textField.setText("Untitled");

		panel.add(new JLabel(Messages.get("project-image-subdirectory")));
		textField = imageDirField = new JTextField();
		panel.add(textField);
		textField.setText("images");

		panel.add(new JLabel(Messages.get("project-output-subdirectory")));
		textField = outputDirField = new JTextField();
		panel.add(textField);
		textField.setText("out");

		panel.add(new JLabel(Messages.get("project-midlet-name")));
		textField = midletNameField = new JTextField();
		panel.add(textField);
		textField.setText("midlet");

		panel.add(new JLabel(Messages.get("project-source-name")));
		textField = sourceNameField = new JTextField();
		panel.add(textField);
		textField.setText("data");

		// OK and Cancel buttons
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		contentPanel.add(panel, BorderLayout.SOUTH);

		JButton okButton = new JButton(Messages.get("button-ok"));
		panel.add(okButton);
		getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("ok");
		okButton.addActionListener(this);

		JButton button2 = new JButton(Messages.get("button-cancel"));
		panel.add(button2);
        button2.setActionCommand("cancel");
		button2.addActionListener(this);

		// Update sizes and positions.
		okButton.setPreferredSize(button2.getPreferredSize());
		pack();
		// Modal, so setVisible(true) in showDialog blocks until one of the handlers below hides
		// the dialog.
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(frame);
	}

	public final void actionPerformed(ActionEvent e) {
        // Open file selector and choose project file.
		if(e.getActionCommand() == "select") {
			JFileChooser fc = new JFileChooser();
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setAcceptAllFileFilterUsed(true);
			fc.setFileFilter(new ProjectFileFilter());
			fc.setMultiSelectionEnabled(false);
            fc.setCurrentDirectory(new File(
                    MainFrame.getRecentProjects().getProperty("working-path")));
			// Starts the chooser at whatever path is typed in the field, even if it does not exist
			// yet.
			fc.setSelectedFile(new File(projectFileField.getText()));
			if(fc.showDialog(frame, Messages.get("project-new-project-select"))
					== JFileChooser.APPROVE_OPTION) {
				projectFileField.setText(
                        fc.getSelectedFile().getAbsolutePath());
			}
		// Cancel.
		} else if(e.getActionCommand() == "cancel") {
			setVisible(false);
		// Pack parameters for created project instance and store it in created
        // project variable.
		} else if(e.getActionCommand() == "ok") {
			String projectFile = projectFileField.getText().trim();
			String name = nameField.getText().trim();
			String imageSubdirectory = imageDirField.getText().trim();
			String outputSubdirectory = outputDirField.getText().trim();
			String midletName = midletNameField.getText().trim();
            String sourceName = sourceNameField.getText().trim();
			// Validate user inputs.
            // Project file.
            projectFile = new File(projectFile).getAbsolutePath();
            // Extension is compared ignoring case, so "X.MBPR" is accepted. Any other extension
            // keeps the dialog open.
            if(StringPool.getExtension(projectFile).
					compareToIgnoreCase("mbpr") != 0){
				Command.showError(frame, Messages.format(
                        "msg-project-file-extension-error"
					,    "mbpr"));
				return;
			}
            // Relative path components.
			if(!StringPool.isValidPath(imageSubdirectory)) {
				Command.showError(frame, Messages.format(
					"msg-error-chars-in-subdir", imageSubdirectory));
				return;
			}
			if(!StringPool.isValidPath(outputSubdirectory)) {
				Command.showError(frame, Messages.format(
					"msg-error-chars-in-subdir", outputSubdirectory));
				return;
			}
			// The midlet name must always pass isValidName. The source name below is checked
			// only when it is non-empty.
			if(!StringPool.isValidName(midletName)) {
				Command.showError(frame, Messages.format(
					"msg-error-midlet-file-name", midletName));
				return;
			}
            if(sourceName.length() != 0 &&
                    !StringPool.isValidName(sourceName)) {
				Command.showError(frame, Messages.format(
					"msg-error-source-name", sourceName));
				return;
			}

            // Now all user inputs are validated and we can create project.
            // First create all necessary directories for project file,
            // image subdirectory and output subdirectory.
            // First project file parent directory.
            String projectDirectory = StringPool.getParentPath(projectFile);
			try {
				StringPool.createDirectory(projectDirectory);
			} catch(DirectoryException de) {
				Command.showError(frame, Messages.format(
					"msg-create-directory-error", projectDirectory));
				return;
			}
            // A project path that already has a frame open is refused, whether or not the file
            // exists.
            if(MainFrame.findFrame(projectFile) != null) {
				Command.showError(frame, Messages.get(
					"msg-project-already-open"));
				return;
			}
            File file = new File(projectFile);
			if(file.exists()) {
				// An existing path that is not a regular file, such as a directory, is refused
				// outright. An existing file needs the user's OK to be overwritten.
				if(!file.isFile()) {
					Command.showError(frame, Messages.format(
						"msg-file-access-error", projectFile));
					return;
				} else {
					if(Command.showPrompt(frame, Messages.format(
						"msg-overwrite-file-prompt", projectFile))
							!= JOptionPane.OK_OPTION) {
						return;
					}
				}
			}
			// Output subdirectory.
			if(outputSubdirectory.length() != 0) {
				String outSubDir = projectDirectory + File.separator
						+ outputSubdirectory;
				try {
					StringPool.createDirectory(outSubDir);
				} catch(DirectoryException de) {
					Command.showError(frame, Messages.format(
						"msg-create-directory-error", outSubDir));
					return;
				}
			}
			// Image subdirectory.
			if(imageSubdirectory.length() != 0) {
				String imgSubDir = projectDirectory + File.separator
						+ imageSubdirectory;
				try {
					StringPool.createDirectory(imgSubDir);
				} catch(DirectoryException de) {
					Command.showError(frame, Messages.format(
						"msg-create-directory-error", imgSubDir));
					return;
				}
			}

            // Create project configuration.
			createdProject = new ProjectConfig(projectFile, name,
				imageSubdirectory, outputSubdirectory,
				midletName, sourceName);
			setVisible(false);
		}
	}

	/**
	 * Show new project dialog.
	 * 
	 * @param frame parent frame used to create new project dialog.
	 * @return created project instance. If user cancels dialog, <b>null</b>
	 *		is returned.
	 */
	public static ProjectConfig showDialog(JFrame frame) {
		NewProjectDialog dialog = new NewProjectDialog(frame);
		dialog.setVisible(true);
		// The dialog is disposed before its field is read. The field is a plain reference, so the
		// result survives dispose.
		dialog.dispose();
		return dialog.createdProject;
	}
}
