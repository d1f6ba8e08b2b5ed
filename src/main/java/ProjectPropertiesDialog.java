/*
 * Builds a modal three-tab dialog for project settings, MIDlet attributes and MIDlet localization,
 * with every input filled from the ProjectWindow's Project when the dialog is constructed. Nothing
 * is written back until OK. On OK, actionPerformed trims and validates the subdirectories, the JAR
 * name and the version, and stops at the first failure with an error shown over the window from
 * readHeader(). Only after every check passes does it copy the editable values into the project
 * and hide the dialog. Cancel hides the dialog without touching the project, and the "..." button
 * sends the icon text through projectView.selectImage.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog for editing project properties. Dialog contains several tabs. Values
 * are copied into project instance after user confirms operation.
 */
public final class ProjectPropertiesDialog extends EscapeDialog
	implements ActionListener {

	/**
	 * Project view instance. It is needed when setting properties back to
	 * project.
	 */
	private ProjectWindow projectView;

	// Project tab inputs
    private JTextField nameField;
	private JTextField imageDirField;
	private JTextField outputDirField;
	private JTextField midletNameField;
	/**
	 * Data file size in the range 2 to 64; OK stores it through setDataFileSize.
	 */
	private JSlider dataFileSizeSlider;
	/**
	 * Page size in the range 1 to 50; OK stores it through setPageSize.
	 */
	private JSlider pageSizeSlider;

	// Midlet attributes
	private JTextField midletNameAttr;
	private JTextField midletVersionField;
	private JTextField vendorField;
	/**
	 * Shown read-only, and OK never writes its value back to the project.
	 */
	private JTextField profileField;
	/**
	 * Shown read-only, and OK never writes its value back to the project.
	 */
	private JTextField configurationField;
	/**
	 * Not editable by typing, so only the "..." button changes it; OK stores its text without
	 * trimming.
	 */
	private JTextField iconField;
	private JTextField descriptionField;
	private JTextField infoUrlField;
	private JTextField installNotifyField;
	private JTextField deleteNotifyField;
	private JTextField deleteConfirmField;

	// MIDlet localization.
	private JTextField exitCommandField;
	private JTextField backCommandField;
	private JTextField nextRowField;
	private JTextField prevRowField;
	private JTextField nextPageField;
	private JTextField prevPageField;
	private JTextField startSearchField;
	private JTextField endSearchField;
	private JTextField nextSearchField;
	private JTextField newSearchField;

	/**
	 * Creates modal project properties dialog.
	 * 
	 * @param projectWindow project view instance.
	 */
	public ProjectPropertiesDialog(ProjectWindow projectWindow) {
		// The window returned by readHeader() owns the dialog; the same call later parents the
		// error messages and the dialog's placement.
		super(projectWindow.readHeader(),
            Messages.get("project-properties-title"));
		this.projectView = projectWindow;
		// The project is read once here to seed every input, so the fields hold a snapshot from
		// construction time.
		Project project = projectWindow.getProject();

		JPanel contentPanel = (JPanel)getContentPane();
		contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		JTabbedPane tabbedPane = new JTabbedPane();
		contentPanel.add(tabbedPane);

        // Project tab.
        JPanel panel = new JPanel(new BorderLayout());
        tabbedPane.addTab(Messages.get("project-tab-project"), panel);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JPanel panel2 = new JPanel(new GridLayout(0, 1));
        panel.add(panel2, BorderLayout.NORTH);
        panel2.add(new JLabel(Messages.get("project-file")));
        JTextField projectFileField = new JTextField(60);
        panel2.add(projectFileField);
        // The path is shown for reference only; it is not editable and OK does not write it back.
        projectFileField.setText(project.getPath());
        projectFileField.setEditable(false);
        panel2.add(new JLabel(Messages.get("project-name")));
        JTextField textField = nameField = new JTextField();
        panel2.add(textField);
        textField.setText(project.getName());
        panel2.add(new JLabel(Messages.get("project-image-subdirectory")));
        textField = imageDirField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getImageSubdirectory());
		panel2.add(new JLabel(Messages.get("project-output-subdirectory")));
		textField = outputDirField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getOutputSubdirectory());
		panel2.add(new JLabel(Messages.get("project-midlet-name")));
		textField = midletNameField = new JTextField();
		panel2.add(textField);
		// This field edits the project's JAR file name, and OK stores it through setJarFileName,
		// not as the MIDlet-Name attribute.
		textField.setText(project.getJarFileName());
		panel2.add(new JLabel(Messages.get("project-data-file-size")));
		panel2 = new JPanel(new BorderLayout());
		panel.add(panel2);
		// The bounds 2 to 64 limit the data file size, and the initial value comes from the
		// project; JSlider throws IllegalArgumentException if that value lies outside the bounds.
		JSlider slider = dataFileSizeSlider = new JSlider(
			2, 64, project.getDataFileSize());
		panel2.add(slider, BorderLayout.NORTH);
		// With major spacing 8 starting from 2, labels fall at 2, 10, 18 and so on up to 58; minor
		// ticks fall every 2.
		slider.setMajorTickSpacing(8);
		slider.setMinorTickSpacing(2);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        panel2.add(new JLabel(Messages.get("project-page-size")), BorderLayout.CENTER);
        // The page size runs from 1 to 50; with major spacing 5, labels appear at 1, 6, 11 and so
        // on up to 46.
        slider = pageSizeSlider = new JSlider(1, 50,
			project.getPageSize());
        panel2.add(slider, BorderLayout.SOUTH);
        slider.setMajorTickSpacing(5);
        slider.setMinorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

		// Midlet attributes.
		panel = new JPanel(new BorderLayout());
        tabbedPane.addTab(Messages.get("project-tab-midlet-attributes"), panel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel panel3 = new JPanel(new BorderLayout());
		panel.add(panel3, BorderLayout.NORTH);
		panel2 = new JPanel(new GridLayout(0, 1, 10, 10));
		panel3.add(panel2, BorderLayout.WEST);
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		// The labels are the literal attribute keys and are not localized. Each grid places one
		// item per row, so the label order must match the order in which the fields are added
		// below.
		panel2.add(new JLabel("MIDlet-Name"));
		panel2.add(new JLabel("MIDlet-Version"));
		panel2.add(new JLabel("MIDlet-Vendor"));
		panel2.add(new JLabel("MicroEdition-Profile"));
        panel2.add(new JLabel("MicroEdition-Configuration"));
		panel2.add(new JLabel("MIDlet-Icon"));
		panel2.add(new JLabel("MIDlet-Description"));
		panel2.add(new JLabel("MIDlet-Info-URL"));
		panel2.add(new JLabel("MIDlet-Install-Notify"));
        panel2.add(new JLabel("MIDlet-Delete-Notify"));
        panel2.add(new JLabel("MIDlet-Delete-Confirm"));
		panel2 = new JPanel(new GridLayout(0, 1, 10, 10));
		panel3.add(panel2, BorderLayout.CENTER);
		textField = midletNameAttr = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Name"));
		textField = midletVersionField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Version"));
		textField = vendorField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Vendor"));
		textField = profileField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MicroEdition-Profile"));
        // Profile and configuration are display-only; OK does not store them.
        profileField.setEditable(false);
        textField = configurationField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MicroEdition-Configuration"));
		configurationField.setEditable(false);
		// The icon field and its button share one nested panel so they fill a single grid cell and
		// keep the rows aligned with the label column.
		panel3 = new JPanel(new BorderLayout());
		panel2.add(panel3);
		textField = iconField = new JTextField();
		panel3.add(textField, BorderLayout.CENTER);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Icon"));
		textField.setEditable(false);
		JButton button = new JButton("...");
		panel3.add(button, BorderLayout.EAST);
        button.setActionCommand("select");
		button.addActionListener(this);
		// The button is square, with each side equal to the icon field's preferred height.
		Dimension size = textField.getPreferredSize();
		size = new Dimension(size.height, size.height);
		button.setPreferredSize(size);
		textField = descriptionField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Description"));
		textField = infoUrlField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Info-URL"));
		textField = installNotifyField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Install-Notify"));
        textField = deleteNotifyField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Delete-Notify"));
		textField = deleteConfirmField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getMidletAttribute(
			"MIDlet-Delete-Confirm"));

		// Localization.
		panel = new JPanel(new BorderLayout());
        tabbedPane.addTab(Messages.get("project-tab-midlet-localization"), panel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel3 = new JPanel(new BorderLayout());
		panel.add(panel3, BorderLayout.NORTH);
		panel2 = new JPanel(new GridLayout(0, 1, 10, 10));
		panel3.add(panel2, BorderLayout.WEST);
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		// As in the attributes tab, labels and fields pair up only by row order.
		panel2.add(new JLabel(Messages.get("project-command-exit")));
		panel2.add(new JLabel(Messages.get("project-command-back")));
		panel2.add(new JLabel(Messages.get("project-command-next-row")));
		panel2.add(new JLabel(Messages.get("project-command-prev-row")));
        panel2.add(new JLabel(Messages.get("project-command-next-page")));
		panel2.add(new JLabel(Messages.get("project-command-prev-page")));
		panel2.add(new JLabel(Messages.get("project-command-start-search")));
        panel2.add(new JLabel(Messages.get("project-command-end-search")));
        panel2.add(new JLabel(Messages.get("project-command-next-search")));
        panel2.add(new JLabel(Messages.get("project-command-new-search")));
		panel2 = new JPanel(new GridLayout(0, 1, 10, 10));
		panel3.add(panel2, BorderLayout.CENTER);
		textField = exitCommandField = new JTextField();
		panel2.add(textField);
		// Each key used here must equal the key OK passes to setLocalization, so that each field
		// edits the entry it was loaded from.
		textField.setText(project.getLocalization(
			"exit"));
		textField = backCommandField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"back"));
        textField = nextRowField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"next-row"));
		textField = prevRowField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"prev-row"));
        textField = nextPageField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"next-page"));
		textField = prevPageField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"prev-page"));
        textField = startSearchField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"start-search"));
		textField = endSearchField = new JTextField();
		panel2.add(textField);
        textField.setText(project.getLocalization(
            "end-search"));
        textField = nextSearchField = new JTextField();
        panel2.add(textField);
        textField.setText(project.getLocalization(
            "next-search"));
        textField = newSearchField = new JTextField();
		panel2.add(textField);
		textField.setText(project.getLocalization(
			"new-search"));

		// Buttons.
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		contentPanel.add(panel, BorderLayout.SOUTH);
		JButton okButton = new JButton(Messages.get("button-ok"));
		panel.add(okButton);
		getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		button = new JButton(Messages.get("button-cancel"));
		panel.add(button);
		button.setActionCommand("cancel");
		button.addActionListener(this);
		// OK takes Cancel's preferred size so that both buttons match.
		okButton.setPreferredSize(button.getPreferredSize());

		// Update components size and position.
		pack();
		// Because the dialog is modal, a caller's setVisible(true) blocks until one of the action
		// branches hides it.
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(projectWindow.readHeader());
	}

	/**
	 * == compares string references; it matches because each event carries the literal given to
	 * setActionCommand in the constructor.
	 */
	public final void actionPerformed(ActionEvent e) {
		// Select MIDlet icon.
		if(e.getActionCommand() == "select") {
			// The current icon text goes through projectView.selectImage and the field takes the
			// result.
			iconField.setText(projectView.selectImage(iconField.getText()));
		// Cancel.
		} else if(e.getActionCommand() == "cancel") {
			// Cancel only hides the dialog, so no field value reaches the project.
			setVisible(false);
		// Pack parameters for project instance.
		} else if(e.getActionCommand() == "ok") {
			// The subdirectories and the JAR name are trimmed before they are validated and
			// stored.
			String name = nameField.getText().trim();
			String imageSubdirectory = imageDirField.getText().trim();
			String outputSubdirectory = outputDirField.getText().trim();
			String midletName = midletNameField.getText().trim();

			// Validate user inputs.
			if(!StringPool.isValidPath(imageSubdirectory)) {
				// Each failed check shows its error and returns, which leaves the dialog open with
				// the user's input for correction.
				Command.showError(projectView.readHeader(), Messages.format(
					"msg-error-chars-in-subdir", imageSubdirectory));
				return;
			}
			if(!StringPool.isValidPath(outputSubdirectory)) {
				Command.showError(projectView.readHeader(), Messages.format(
					"msg-error-chars-in-subdir", outputSubdirectory));
				return;
			}
			if(!StringPool.isValidName(midletName)) {
				Command.showError(projectView.readHeader(), Messages.format(
					"msg-error-midlet-file-name", midletName));
				return;
			}

			// Validate version.
			String midletVersion = midletVersionField.getText().trim();
			// The version must be two or three dot-separated groups of one or two digits. For
			// example, "1.0" and "10.2.3" pass, while "1" and "1.100" fail because matches
			// requires the whole string to fit.
			if(!Pattern.matches("\\d{1,2}\\.\\d{1,2}(?:\\.\\d{1,2})?",
					midletVersion)) {
				Command.showError(projectView.readHeader(), Messages.get(
					"msg-error-midlet-version"));
				return;
			}

			// Set all properties.
			Project project = projectView.getProject();
			project.setName(name);
			project.setImageSubdirectory(imageSubdirectory);
			project.setOutputSubdirectory(outputSubdirectory);
			project.setJarFileName(midletName);
			// Slider values are stored unchanged, so the stored sizes stay within 2 to 64 and 1 to
			// 50.
			project.setDataFileSize(dataFileSizeSlider.getValue());
			project.setPageSize(pageSizeSlider.getValue());
			// midletNameAttr holds the MIDlet-Name attribute, which is separate from
			// midletNameField, the JAR file name.
			project.setMidletAttribute(
				"MIDlet-Name", midletNameAttr.getText().trim());
			project.setMidletAttribute(
				"MIDlet-Version", midletVersion);
			project.setMidletAttribute(
				"MIDlet-Vendor", vendorField.getText().trim());
			// The icon text is stored untrimmed, unlike the other attributes, because it comes
			// from the project or from selectImage rather than from typing.
			project.setMidletAttribute(
				"MIDlet-Icon", iconField.getText());
			project.setMidletAttribute(
				"MIDlet-Description",
				descriptionField.getText().trim());
			project.setMidletAttribute(
				"MIDlet-Info-URL",
				infoUrlField.getText().trim());
			project.setMidletAttribute(
				"MIDlet-Install-Notify",
				installNotifyField.getText().trim());
			project.setMidletAttribute(
				"MIDlet-Delete-Notify",
				deleteNotifyField.getText().trim());
			project.setMidletAttribute(
				"MIDlet-Delete-Confirm",
				deleteConfirmField.getText().trim());
            // Localization.
            project.setLocalization(
                "exit",
                exitCommandField.getText().trim());
            // Localization values are trimmed before storing, so leading or trailing spaces typed
            // by the user are dropped.
            project.setLocalization(
                "back",
                backCommandField.getText().trim());
            project.setLocalization(
                "next-row",
                nextRowField.getText().trim());
            project.setLocalization(
                "prev-row",
                prevRowField.getText().trim());
            project.setLocalization(
                "next-page",
                nextPageField.getText().trim());
            project.setLocalization(
                "prev-page",
                prevPageField.getText().trim());
            project.setLocalization(
                "start-search",
                startSearchField.getText().trim());
            project.setLocalization(
                "end-search",
                endSearchField.getText().trim());
            project.setLocalization(
                "next-search",
                nextSearchField.getText().trim());
            project.setLocalization(
                "new-search",
                newSearchField.getText().trim());
            // Hiding the dialog ends the modal wait in whoever showed it, after all values have
            // been written.
            setVisible(false);
		}
	}
}
