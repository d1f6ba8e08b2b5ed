/*
 * Builds a panel with a toolbar, a single-selection list of emulators and a read-only details
 * column, all backed by the shared settings object from MainFrame.getRecentProjects(). Toolbar
 * commands change the settings first and then call reloadList(), which rebuilds the list model
 * from the settings and reselects the current emulator. Selection changes flow the other way,
 * through valueChanged(), into setCurrentEmulator(). updateMenuState() enables delete, copy and
 * change only while something is selected, and performAction() relies on that when it uses the
 * selected value without a null check.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings tab page listing emulators from AppSettings. Toolbar commands arrive through performAction(),
 * and their enabled state through updateMenuState().
 */
public final class EmulatorPanel extends JPanel implements ActionHandler, ListSelectionListener {

    /**
     * Built with this panel as its handler; refreshEnabled() is called after construction and
     * after every selection change so the buttons follow updateMenuState().
     */
    private EmulatorToolbar toolbar;
    private JFrame frame;
    /**
     * Holds the Emulator objects from the settings in settings order; performAction() uses its
     * selected index as the settings index.
     */
    private JList emulatorList;
    /**
     * These four fields are display-only mirrors of the selected emulator, filled by
     * showSelection().
     */
    private JTextField nameField;
    private JTextField exeField;
    private JTextField argumentsField;
    private JTextField directoryField;
    private JCheckBox buildBeforeRunBox;

    /**
     * Reads the shared settings for the checkbox and the list, so MainFrame's settings must be
     * available before construction. The frame is kept as the parent for the edit dialog and the
     * delete prompt.
     */
    public EmulatorPanel(JFrame frame) {
        super();
        this.frame = frame;
        AppSettings appSettings = MainFrame.getRecentProjects();
        toolbar = new EmulatorToolbar(this);
        this.setLayout(new BorderLayout());
        // main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        // center
        JPanel centerPanel = new JPanel(new BorderLayout());
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        // toolbar
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        centerPanel.add(toolBar, BorderLayout.NORTH);
        // Indices 0 to 3 must match the branches of performAction() and the flag slots set in
        // updateMenuState().
        toolbar.addToToolBar(toolBar, 0);
        toolbar.addToToolBar(toolBar, 1);
        toolbar.addToToolBar(toolBar, 2);
        toolbar.addToToolBar(toolBar, 3);
        // list of emulators
        JPanel listPanel = new JPanel(new BorderLayout());
        centerPanel.add(listPanel, BorderLayout.CENTER);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        // Created with an empty DefaultListModel. reloadList() casts the model back to that type,
        // so installing another model type would fail there.
        emulatorList = new JList(new DefaultListModel());
        emulatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScroll = new JScrollPane(emulatorList);
        listPanel.add(listScroll, BorderLayout.CENTER);
        listScroll.setPreferredSize(new Dimension(150, 250));
        // Registered before reloadList(), so the first selection already passes through
        // valueChanged().
        emulatorList.getSelectionModel().addListSelectionListener(this);
        // properties
        JPanel propertiesPanel = new JPanel(new BorderLayout());
        mainPanel.add(propertiesPanel, BorderLayout.EAST);
        propertiesPanel.setBorder(BorderFactory.createEtchedBorder());
        // properties top
        JPanel propertiesTop = new JPanel(new GridLayout(0, 1));
        propertiesPanel.add(propertiesTop, BorderLayout.NORTH);
        propertiesTop.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        propertiesTop.add(new JLabel(Messages.get("emulator-properties-name")));
        nameField = new JTextField(40);
        propertiesTop.add(nameField);
        // These fields only show the selected emulator; edits go through EmulatorEditDialog from the
        // toolbar.
        nameField.setEditable(false);
        propertiesTop.add(new JLabel(Messages.get("emulator-properties-exe-file")));
        exeField = new JTextField();
        propertiesTop.add(exeField);
        exeField.setEditable(false);
        propertiesTop.add(new JLabel(Messages.get("emulator-properties-arguments")));
        argumentsField = new JTextField();
        propertiesTop.add(argumentsField);
        argumentsField.setEditable(false);
        propertiesTop.add(new JLabel(Messages.get("emulator-properties-directory")));
        directoryField = new JTextField();
        propertiesTop.add(directoryField);
        directoryField.setEditable(false);
        // south
        buildBeforeRunBox = new JCheckBox(Messages.get("emulator-setup-build-before-run"));
        this.add(buildBeforeRunBox, BorderLayout.SOUTH);
        // Loaded from settings here, but written back only by saveBuildBeforeRun().
        buildBeforeRunBox.setSelected(appSettings.isBuildBeforeRun());

        // reloadList() runs before refreshEnabled() so the toolbar's first state already reflects
        // the restored selection.
        reloadList();
        toolbar.refreshEnabled();
    }

    /**
     * Clearing the model also clears the selection, which fires valueChanged() with null.
     * setSelectedValue() then matches the current emulator against the list elements with
     * equals(). If no element matches, nothing is selected. showSelection() is called directly as
     * well, so the fields are updated even when no selection event fires.
     */
    private void reloadList() {
        AppSettings appSettings = MainFrame.getRecentProjects();
        DefaultListModel emulatorListModel = (DefaultListModel) emulatorList.getModel();
        emulatorListModel.removeAllElements();
        for (int i = 0; i < appSettings.getEmulatorCount(); i++) {
            emulatorListModel.addElement(appSettings.getEmulator(i));
        }
        emulatorList.setSelectedValue(appSettings.getCurrentEmulator(), true);
        showSelection();
    }

    /**
     * Reads only the list selection, not the settings. When nothing is selected, all four fields
     * are set to empty strings.
     */
    private void showSelection() {
        Emulator emulator = (Emulator) emulatorList.getSelectedValue();
        if (emulator == null) {
            nameField.setText("");
            exeField.setText("");
            argumentsField.setText("");
            directoryField.setText("");
        } else {
            nameField.setText(emulator.getName());
            exeField.setText(emulator.getExecuteFile());
            argumentsField.setText(emulator.getArguments());
            directoryField.setText(emulator.getDirectory());
        }
    }

    // valueChanged (ListSelectionListener)

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // A null selection is skipped, so a selection cleared by reloadList() does not overwrite the
        // current emulator.
        Emulator emulator = (Emulator) emulatorList.getSelectedValue();
        if (emulator != null) {
            MainFrame.getRecentProjects().setCurrentEmulator(emulator);
        }
        showSelection();
        // Re-evaluates the toolbar flags, so delete, copy and change follow whether an emulator is
        // selected.
        toolbar.refreshEnabled();
    }

    // toolbar commands (ActionHandler)

    @Override
    public final void updateMenuState(boolean[] flag) {
        // Slot 0 (new) is always enabled. Slots 1 to 3 need a selection because performAction()
        // dereferences the selected emulator for them.
        Emulator emulator = (Emulator) emulatorList.getSelectedValue();
        flag[0] = true;
        flag[1] = emulator != null;
        flag[2] = emulator != null;
        flag[3] = emulator != null;
    }

    /**
     * Returns true for the four known indices even when the dialog or prompt is cancelled, and
     * false for any other index. Indices 1 to 3 assume a selected emulator, which
     * updateMenuState() reports as disabled otherwise.
     */
    @Override
    public final boolean performAction(int index) {
        AppSettings appSettings = MainFrame.getRecentProjects();
        if (index == 0) {
            // editEmulator() returns null on cancel, in which case the settings stay unchanged.
            Emulator newEmulator = EmulatorEditDialog.editEmulator(frame, new Emulator());
            if (newEmulator != null) {
                appSettings.addEmulator(newEmulator);
                // Making the new entry current before reloadList() is what lets reloadList()
                // select it.
                appSettings.setCurrentEmulator(newEmulator);
                reloadList();
            }
            return true;
        }

        if (index == 1) {
            Emulator emulator = (Emulator) emulatorList.getSelectedValue();
            int answer = Command.showPrompt(frame, Messages.get("msg-delete-emulator-prompt", emulator.getName()));
            // Only a prompt result of OK_OPTION deletes.
            if (answer == JOptionPane.OK_OPTION) {
                appSettings.removeEmulator(emulator);
                reloadList();
            }
            return true;
        }

        if (index == 2) {
            Emulator emulator = (Emulator) emulatorList.getSelectedValue();
            // The copy is a new Emulator built from the four shown values with a prefixed name, so
            // "Emu" is offered as "Copy of Emu" and the original object is not handed to the
            // dialog.
            Emulator copiedEmulator = new Emulator("Copy of " + emulator.getName(), emulator.getExecuteFile(), emulator.getArguments(), emulator.getDirectory());
            Emulator editedCopy = EmulatorEditDialog.editEmulator(frame, copiedEmulator);
            if (editedCopy != null) {
                appSettings.addEmulator(editedCopy);
                appSettings.setCurrentEmulator(editedCopy);
                reloadList();
            }
            return true;
        }

        if (index == 3) {
            Emulator originalEmulator = (Emulator) emulatorList.getSelectedValue();
            // Unlike copy, the selected object itself is passed to the dialog, and a non-null
            // result is written back by position below.
            Emulator changedEmulator = EmulatorEditDialog.editEmulator(frame, originalEmulator);
            if (changedEmulator != null) {
                // Replaces by position. The selected index equals the settings index because
                // reloadList() fills the list by index.
                appSettings.setEmulator(emulatorList.getSelectedIndex(), changedEmulator);
                reloadList();
            }
            return true;
        }

        return false;
    }

    // stores the build-before-run option

    public final void saveBuildBeforeRun() {
        AppSettings appSettings = MainFrame.getRecentProjects();
        // Stores the checkbox state through setBuildBeforeRun(); SettingsDialog.display() later
        // calls save() on the same settings object.
        appSettings.setBuildBeforeRun(buildBeforeRunBox.isSelected());
    }

}
