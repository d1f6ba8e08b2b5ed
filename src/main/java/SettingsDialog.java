/*
 * Builds the modal application settings dialog with three tabs: the projects working directory,
 * the EmulatorPanel and the ProxyPanel, all reading from MainFrame.getRecentProjects(). Emulator
 * list edits reach the settings object as soon as they are made in EmulatorPanel. The working
 * path, build-before-run flag and proxy values are written only when OK succeeds. OK first creates
 * the working directory; if that fails, it stops and leaves the dialog open. display() shows the
 * dialog, disposes it once hidden, and then saves the settings no matter which button closed it.
 */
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
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public final class SettingsDialog extends EscapeDialog implements ActionListener {

    private JFrame frame;
    /**
     * Free text that is resolved and created only on OK, so a relative entry is saved as an
     * absolute path.
     */
    private JTextField workPathField;
    /**
     * Both tab panels are kept so OK can have each one write its own values back.
     */
    private EmulatorPanel emulatorPanel;
    private ProxyPanel proxyPanel;

    private SettingsDialog(JFrame frame) {
        super(frame, Messages.get("app-properties-title"));
        this.frame = frame;
        AppSettings appSettings = MainFrame.getRecentProjects();
        // main panel
        JPanel mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // tabs
        JTabbedPane tabPanel = new JTabbedPane();
        mainPanel.add(tabPanel);
        // main tab
        JPanel mainTab = new JPanel(new BorderLayout());
        tabPanel.addTab(Messages.get("app-properties-main"), mainTab);
        mainTab.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JPanel mainTabNorth = new JPanel(new GridLayout(0, 1));
        mainTab.add(mainTabNorth, BorderLayout.NORTH);
        mainTabNorth.add(new JLabel(Messages.get("app-properties-projects-dir")));
        JPanel workPathPanel = new JPanel(new BorderLayout());
        mainTabNorth.add(workPathPanel);
        workPathField = new JTextField(60);
        workPathPanel.add(workPathField, BorderLayout.CENTER);
        workPathField.setText(appSettings.getProperty("working-path"));
        JButton selectWorkDirectoryButton = new JButton("...");
        workPathPanel.add(selectWorkDirectoryButton, BorderLayout.EAST);
        selectWorkDirectoryButton.setActionCommand("select-work-directory");
        selectWorkDirectoryButton.addActionListener(this);
        int height = workPathField.getPreferredSize().height;
        // Makes the browse button square, as tall as the text field.
        selectWorkDirectoryButton.setPreferredSize(new Dimension(height, height));
        // emulators tab
        JPanel emulatorsTab = new JPanel(new BorderLayout());
        tabPanel.addTab(Messages.get("app-properties-emulators"), emulatorsTab);
        emulatorsTab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel emulatorsTabNorth = new JPanel(new BorderLayout());
        emulatorsTab.add(emulatorsTabNorth, BorderLayout.NORTH);
        // The emulator panel gets the parent frame, not this dialog, as the owner for its own
        // dialogs.
        emulatorPanel = new EmulatorPanel(frame);
        emulatorsTabNorth.add(emulatorPanel, BorderLayout.NORTH);
        // proxy panel
        proxyPanel = new ProxyPanel();
        tabPanel.addTab(Messages.get("app-properties-net-settings"), proxyPanel);
        // south
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        JButton okButton = new JButton(Messages.get("button-ok"));
        southPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(Messages.get("button-cancel"));
        southPanel.add(cancelButton);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        pack();
        setModal(true);
        setResizable(false);
        setLocationRelativeTo(frame);
    }

    // actionPerformed (ActionListener)

    @Override
    public final void actionPerformed(ActionEvent e) {
        // select-work-directory
        if (e.getActionCommand() == "select-work-directory") {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setAcceptAllFileFilterUsed(true);
            // Starts from whatever path is currently typed, even one not yet saved.
            fileChooser.setCurrentDirectory(new File(workPathField.getText()));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            if (fileChooser.showDialog(frame, Messages.get("app-properties-select-dir")) == JFileChooser.APPROVE_OPTION) {
                // Only fills the field; nothing is stored until OK.
                workPathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
            return;
        }
        // cancel
        if (e.getActionCommand() == "cancel") {
            this.setVisible(false);
            return;
        }
        // ok
        if (e.getActionCommand() == "ok") {
            // create directory
            File directory = new File(workPathField.getText());
            // A relative entry is resolved against the process's working directory, and that
            // absolute form is what gets created and saved.
            String path = directory.getAbsolutePath();
            try {
                // Must succeed before anything is saved. On DirectoryException the error is shown
                // and the dialog stays open with no settings written.
                StringPool.createDirectory(path);
            } catch (DirectoryException ex) {
                Command.showError(frame, Messages.get("msg-create-directory-error", path));
                return;
            }
            // save path
            MainFrame.getRecentProjects().setProperty("working-path", path);
            // save emulator options
            emulatorPanel.saveBuildBeforeRun();
            // save proxy settings
            proxyPanel.saveProxySettings();
            // close the dialog
            this.setVisible(false);
            return;
        }
    }

    // display

    public static void display(JFrame frame) {
        SettingsDialog settingsDialog = new SettingsDialog(frame);
        settingsDialog.setVisible(true);
        // Runs once the modal dialog is hidden. The save() call below is reached after Cancel as
        // well, so emulator changes already applied to the settings are included.
        settingsDialog.dispose();
        // save everything
        MainFrame.getRecentProjects().save(frame);
    }

}
