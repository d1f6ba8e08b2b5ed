/*
 * Builds a form of four text fields, three with a square "..." button, and sends every button and
 * popup item to the single actionPerformed, which branches on the action command. The executable
 * and directory buttons open a JFileChooser seeded from the field's current text and write back an
 * absolute path on approval. The arguments button pops up placeholder items whose commands are
 * spliced into the arguments text at the caret. OK checks the trimmed values and stores a new
 * Emulator in result before hiding the dialog; Cancel only hides it, and editEmulator reads result
 * once setVisible returns.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Modal editor for one emulator, used only through editEmulator. On OK it produces a new Emulator
 * and leaves the one passed in untouched.
 */
public final class EmulatorEditDialog extends EscapeDialog implements ActionListener {

    private JTextField nameField;
    private JTextField executableField;
    private JTextField argumentsField;
    private JButton argumentsButton;
    private JTextField directoryField;
    /**
     * Parent frame; the file choosers and error messages are shown over it.
     */
    private JFrame owner;
    /**
     * Null until OK passes validation, so Cancel or closing without OK makes editEmulator return
     * null.
     */
    private Emulator result;
    /**
     * Built once in the constructor and shown again on each click of the arguments button.
     */
    private JPopupMenu argumentsMenu;

    /**
     * Copies the emulator's four values into the fields and keeps no reference to it, so edits
     * never reach the object passed in.
     */
    private EmulatorEditDialog(JFrame parent, Emulator emulator) {
        super(parent, Messages.getString("emulator-properties-title"));

        this.owner = parent;
        this.result = null;

        // Main panel.
        Container gui = this.getContentPane();
        gui.setLayout(new BorderLayout());

        JPanel main = new JPanel(new BorderLayout());
        gui.add(main, BorderLayout.CENTER);
        main.setBorder(BorderFactory.createEtchedBorder());

        // One column with a row per added component; GridLayout makes every row the same height,
        // so each label and each field or field-with-button panel gets one equal slot.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        main.add(panel, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        panel.add(new JLabel(Messages.getString("emulator-properties-name")));
        // GridLayout gives every row the width of the widest preferred one, so this 40-column
        // field sets the form's width when pack runs.
        this.nameField = new JTextField(40);
        panel.add(this.nameField);
        this.nameField.setText(emulator.getName());

        panel.add(new JLabel(Messages.getString("emulator-properties-exe-file")));

        JPanel exePanel = new JPanel(new BorderLayout());
        panel.add(exePanel);

        this.executableField = new JTextField();
        exePanel.add(this.executableField, BorderLayout.CENTER);
        this.executableField.setText(emulator.getExecuteFile());

        JButton exeButton = new JButton("...");
        exePanel.add(exeButton, BorderLayout.EAST);
        exeButton.setActionCommand("select-execute-file");
        exeButton.addActionListener(this);

        // Makes the "..." button a square matching the text field height.
        int h = this.executableField.getPreferredSize().height;
        exeButton.setPreferredSize(new Dimension(h, h));

        panel.add(new JLabel(Messages.getString("emulator-properties-arguments")));

        JPanel argPanel = new JPanel(new BorderLayout());
        panel.add(argPanel);

        this.argumentsField = new JTextField();
        argPanel.add(this.argumentsField, BorderLayout.CENTER);
        this.argumentsField.setText(emulator.getArguments());

        this.argumentsButton = new JButton("...");
        argPanel.add(this.argumentsButton, BorderLayout.EAST);
        this.argumentsButton.setActionCommand("select-arguments");
        this.argumentsButton.addActionListener(this);

        h = this.argumentsField.getPreferredSize().height;
        this.argumentsButton.setPreferredSize(new Dimension(h, h));

        panel.add(new JLabel(Messages.getString("emulator-properties-directory")));

        JPanel dirPanel = new JPanel(new BorderLayout());
        panel.add(dirPanel);

        this.directoryField = new JTextField();
        // No constraint means BorderLayout.CENTER, so the field fills the row beside the button.
        dirPanel.add(this.directoryField);
        this.directoryField.setText(emulator.getDirectory());

        JButton dirButton = new JButton("...");
        dirPanel.add(dirButton, BorderLayout.EAST);
        dirButton.setActionCommand("select-directory");
        dirButton.addActionListener(this);
        h = this.directoryField.getPreferredSize().height;
        dirButton.setPreferredSize(new Dimension(h, h));

        // Button panel.
        JPanel mainButtons = new JPanel(new BorderLayout());
        // Placed EAST so OK and Cancel stand in a column to the right of the form.
        gui.add(mainButtons, BorderLayout.EAST);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 10, 10));
        // In NORTH the grid keeps its preferred height at the top instead of stretching down the
        // whole column.
        mainButtons.add(buttons, BorderLayout.NORTH);
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton button = new JButton(Messages.getString("button-ok"));
        buttons.add(button);
        // Enter in a field triggers OK through the root pane's default button.
        this.getRootPane().setDefaultButton(button);
        button.setActionCommand("ok");
        button.addActionListener(this);

        button = new JButton(Messages.getString("button-cancel"));
        buttons.add(button);
        button.setActionCommand("cancel");
        button.addActionListener(this);

        // These items are registered with this listener and reach the final branch of
        // actionPerformed, which inserts their action command into the arguments field.
        this.argumentsMenu = new JPopupMenu();

        this.argumentsMenu.add(ComponentFactory.createMenuItem("${JAR_NAME}", "JAR file name", this));
        this.argumentsMenu.add(ComponentFactory.createMenuItem("${JAD_NAME}", "JAD file name", this));
        this.argumentsMenu.add(ComponentFactory.createMenuItem("${JAR_FILE}", "JAR file with path", this));
        this.argumentsMenu.add(ComponentFactory.createMenuItem("${JAD_FILE}", "JAD file with path", this));
        this.argumentsMenu.add(ComponentFactory.createMenuItem("${MIDLET_DIR}", "Midlet directory", this));

        this.pack();
        // Modal is set before editEmulator shows the dialog, so setVisible(true) there blocks
        // until OK or Cancel hides it.
        this.setModal(true);
        this.setResizable(false);
        // Runs after pack so centring over the parent uses the dialog's final size.
        this.setLocationRelativeTo(parent);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        if (event.getActionCommand() == "select-execute-file") {

            // A fresh chooser on each click; where it opens comes only from the field's text.
            JFileChooser dialog = new JFileChooser();
            dialog.setDialogType(JFileChooser.OPEN_DIALOG);
            dialog.setAcceptAllFileFilterUsed(true);
            // The exe filter is selected first while All Files stays available in the filter list.
            dialog.setFileFilter(new ExeFileFilter());
            dialog.setMultiSelectionEnabled(false);
            // Preselects the path typed in the field.
            dialog.setSelectedFile(new File(this.executableField.getText()));

            // The approve button shows the localized select text instead of the chooser's default.
            int status = dialog.showDialog(this.owner, Messages.getString("emulator-properties-select-file"));

            // On cancel or error the field keeps its old text.
            if (status == JFileChooser.APPROVE_OPTION) {
                this.executableField.setText(dialog.getSelectedFile().getAbsolutePath());
            }
        } else if (event.getActionCommand() == "select-arguments") {
            // Opens the variable menu directly below the button.
            this.argumentsMenu.show(this.argumentsButton, 0, this.argumentsButton.getHeight());
        } else if (event.getActionCommand() == "select-directory") {
            JFileChooser dialog = new JFileChooser();
            dialog.setAcceptAllFileFilterUsed(true);
            // Opens in the folder typed in the field.
            dialog.setCurrentDirectory(new File(this.directoryField.getText()));
            dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            dialog.setMultiSelectionEnabled(false);

            int status = dialog.showDialog(this.owner, Messages.getString("emulator-properties-select-dir"));

            if (status == JFileChooser.APPROVE_OPTION) {
                this.directoryField.setText(dialog.getSelectedFile().getAbsolutePath());
            }
        } else if (event.getActionCommand() == "ok") {
            // Validate user settings.
            String name = this.nameField.getText().trim();
            String exeFile = this.executableField.getText().trim();
            String arguments = this.argumentsField.getText().trim();
            String directory = this.directoryField.getText().trim();

            // Name and executable are required; arguments and directory may be empty. On error the
            // dialog stays open with the input kept.
            if (name.length() == 0) {
                Command.showError(this.owner, Messages.getString("msg-null-emulator-name"));
                return;
            } else if (exeFile.length() == 0) {
                Command.showError(this.owner, Messages.getString("msg-null-execute-file-name"));
                return;
            }

            // Trimmed values are stored, not the raw field text.
            this.result = new Emulator(name, exeFile, arguments, directory);
            // Hiding ends the blocking setVisible(true) in editEmulator, which then disposes the
            // dialog and returns result.
            this.setVisible(false);
        } else if (event.getActionCommand() == "cancel") {
            // result stays null, so editEmulator reports no change.
            this.setVisible(false);
        } else {
            // Add variable name to arguments.
            int pos = this.argumentsField.getCaretPosition();
            // The caret index comes from the same text, so it lies between 0 and its length as
            // insert requires.
            StringBuffer buffer = new StringBuffer(this.argumentsField.getText());
            // For text "-cp " with the caret at 4 and command "${JAR_FILE}" (11 characters), the
            // text becomes "-cp ${JAR_FILE}" and the caret moves to 15, just after the inserted
            // name.
            buffer.insert(pos, event.getActionCommand());
            this.argumentsField.setText(buffer.toString());
            this.argumentsField.setCaretPosition(pos + event.getActionCommand().length());
            // Focus returns to the field so typing continues at the new caret.
            this.argumentsField.requestFocus();
        }
    }

    /**
     * Blocks until the dialog closes. Returns null when it was cancelled or closed without OK,
     * otherwise a new Emulator; result is read after dispose from the dialog object.
     */
    public static Emulator editEmulator(JFrame parent, Emulator emulator) {
        EmulatorEditDialog dialog = new EmulatorEditDialog(parent, emulator);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.result;
    }
}
