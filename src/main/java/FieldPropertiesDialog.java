/*
 * Edits one field definition in a modal dialog: name, value type, label and four flags, all
 * preloaded from the given FieldDef. show() builds the dialog and blocks in setVisible(true) until
 * OK or Cancel hides it. It then disposes the dialog and returns the FieldDef built by the OK
 * handler, or null if none was built. The OK handler checks the trimmed name against the data file
 * and builds a new FieldDef; the FieldDef passed in is only read. The type combo box decides
 * whether the dictionary check box may be ticked.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* Field properties modal dialog
*/
public final class FieldPropertiesDialog extends EscapeDialog implements ActionListener, ItemListener {
    /**
     * Mode 0 uses the new-field title, keeps the type selectable and rejects any name already in
     * the data file. Mode 1 locks the type and rejects an existing name only if it differs from
     * the initial one, ignoring case. Other modes lock the type and skip the duplicate check.
     */
    private int        				    mode;
    private JTextField 		 	 nameTextField;
    private JComboBox      		  typeComboBox;
    private JTextField 			labelTextField;
    private JCheckBox            showNullCheckBox;
    private JCheckBox               hiddenCheckBox;
    private JCheckBox           titleFieldCheckBox;
    private JCheckBox              dictCheckBox;
    private JFrame                        parent;
    private FormDataFile           formDataFile;
    /**
     * Compared case-insensitively in mode 1, so keeping the name, or changing only its letter
     * case, does not count as a duplicate.
     */
    private String             initialFieldName;
    /**
     * Result read by show(). It is set to null in the constructor and assigned only after OK
     * passes every name check, so Cancel leaves it null.
     */
    private FieldDef                 field;
    private FieldPropertiesDialog(JFrame parent, FormDataFile dataModel, int mode, FieldDef field ) {
        super(parent, (mode == 0 ? Messages.get("se-properties-new-field") :
                Messages.get("se-properties-title")));
        this.mode = mode;
        this.parent = parent;
        formDataFile = dataModel;
        initialFieldName = field.getName();
        this.field = null;

        // 1st column: labels and text fields -------------------------
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel centerPanel = new JPanel(new BorderLayout());
        contentPane.add(centerPanel, BorderLayout.CENTER);
        centerPanel.setBorder(BorderFactory.createEtchedBorder());

        JPanel firstRowPanel = new JPanel(new GridLayout(1, 0, 10, 10));
        centerPanel.add(firstRowPanel, BorderLayout.NORTH);
        firstRowPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        JPanel namePanel = new JPanel(new GridLayout(0, 1));
        firstRowPanel.add(namePanel);
        namePanel.add(new JLabel(Messages.get("se-properties-name")));
        nameTextField = new JTextField();
        namePanel.add(nameTextField);
        nameTextField.setText(field.getName());

        JPanel typePanel = new JPanel(new GridLayout(0, 1));
        firstRowPanel.add(typePanel);
        typePanel.add(new JLabel(Messages.get("se-properties-type")));
        typeComboBox = new JComboBox();
        typePanel.add(typeComboBox);
        ValueTypes.fillComboBox(typeComboBox);
        // The stored type is used directly as a combo index, so it must lie within the list
        // ValueTypes fills in; JComboBox throws IllegalArgumentException otherwise.
        typeComboBox.setSelectedIndex(field.getType());
        typeComboBox.setEnabled(mode == 0);
        // The listener is added after the initial selection, so loading the field's type fires no
        // item event; this is why the constructor calls updateDictionaryEnabled itself at the end.
        typeComboBox.addItemListener(this);

        // Label text field
        JPanel secondRowPanel = new JPanel(new BorderLayout());
        centerPanel.add(secondRowPanel, BorderLayout.CENTER);
        secondRowPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        JPanel labelPanel = new JPanel(new GridLayout(0, 1));
        secondRowPanel.add(labelPanel, BorderLayout.NORTH);
        labelPanel.add(new JLabel(Messages.get("se-properties-label")));
        labelTextField = new JTextField(40);
        labelPanel.add(labelTextField);
        labelTextField.setText(field.getLabel());

        // 2nd column: label and check boxes --------------------------
        JPanel thirdRowPanel = new JPanel(new GridLayout(1, 0, 10, 10));
        secondRowPanel.add(thirdRowPanel, BorderLayout.CENTER);

        // Left side of check boxes
        JPanel checkPanel = new JPanel(new GridLayout(0, 1));
        thirdRowPanel.add(checkPanel);

        showNullCheckBox = new JCheckBox(Messages.get("se-properties-show-null"));
        checkPanel.add(showNullCheckBox);
        showNullCheckBox.setSelected(field.isShowNull());

        hiddenCheckBox = new JCheckBox(Messages.get("se-properties-hidden"));
        checkPanel.add(hiddenCheckBox);
        hiddenCheckBox.setSelected(field.isHidden());

        // Right side of check boxes
        checkPanel = new JPanel(new GridLayout(0, 1));
        thirdRowPanel.add(checkPanel);

        titleFieldCheckBox = new JCheckBox(Messages.get("se-properties-title-field"));
        checkPanel.add(titleFieldCheckBox);
        titleFieldCheckBox.setSelected(field.isTitleField());

        dictCheckBox = new JCheckBox(Messages.get("se-properties-dictionary"));
        checkPanel.add(dictCheckBox);
        dictCheckBox.setSelected(field.isDictionary());

        // 3rd column: buttons (Ok and Cancel) ------------------------
        JPanel buttonPanel = new JPanel(new BorderLayout());
        contentPane.add(buttonPanel, BorderLayout.EAST);

        JPanel firstButtonPanel = new JPanel(new GridLayout(0, 1, 10, 10));
        buttonPanel.add(firstButtonPanel, BorderLayout.NORTH);
        firstButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton okButton = new JButton(Messages.get("button-ok"));
        firstButtonPanel.add(okButton);
        // Pressing Enter in a text field runs the OK handler.
        getRootPane().setDefaultButton(okButton);
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(Messages.get("button-cancel"));
        firstButtonPanel.add(cancelButton);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        pack();
        // Modality must be set before show() calls setVisible(true), so that call blocks until the
        // dialog is hidden.
        setModal(true);
        setResizable(false);
        setLocationRelativeTo(parent);
        updateDictionaryEnabled();
    }

    private void updateDictionaryEnabled() {
        // Only the type at index 0 allows the dictionary flag. For any other type the box is
        // cleared before it is disabled, so a tick loaded from the field cannot reach the FieldDef
        // built on OK.
        if(typeComboBox.getSelectedIndex() == 0) {
            dictCheckBox.setEnabled(true);
        } else {
            dictCheckBox.setSelected(false);
            dictCheckBox.setEnabled(false);
        }

    }

    // ActionLister implementation ------------------------------------
    @Override
    public final void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if(actionCommand == "ok") {
            // check name
            String fn = nameTextField.getText().trim();
            // Because the name is trimmed first, a name of only spaces is rejected too, and the
            // trimmed form is what gets stored.
            if(fn.length() == 0) {
                Command.showError(parent, Messages.get("msg-field-name-not-defined"));
                return;
            }

            // '[' and ']' are not allowed in field names
            if(fn.indexOf('[') >= 0 || fn.indexOf(']') >= 0) {
                Command.showError(parent, Messages.format("msg-field-char-error", fn));
                return;
            }

            // Example: in mode 1 with initial name "Price", entering "PRICE" passes because
            // compareToIgnoreCase returns 0. Entering another existing name such as "Qty" is
            // rejected. In mode 0 any name that indexOfField finds is rejected.
            if(formDataFile.indexOfField(fn) != -1 &&
                    (mode == 0 || mode == 1 && fn.compareToIgnoreCase(initialFieldName) != 0)) {
                Command.showError(parent, Messages.format("msg-field-already-exist", fn));
                return;
            }

            // The type is stored as the selected combo index, and the label is trimmed like the
            // name.
            field = new FieldDef(fn, typeComboBox.getSelectedIndex(),
                    labelTextField.getText().trim(), showNullCheckBox.isSelected(),
                    hiddenCheckBox.isSelected(), titleFieldCheckBox.isSelected(),
                    dictCheckBox.isSelected());
            // Hiding the dialog releases the blocked setVisible(true) in show(), which disposes
            // the dialog and returns this field.
            setVisible(false);
        } else if(actionCommand == "cancel") {
            setVisible(false);
        }

    }

    // ItemListener implementation ------------------------------------
    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only a selection counts. The matching deselect of the previous type is ignored, so the
        // update runs once per change.
        if(e.getStateChange() == ItemEvent.SELECTED) {
            // The user can change the type only in mode 0, because the combo is disabled in every
            // other mode.
            updateDictionaryEnabled();
        }

    }

    // Exported static method ----------------------------------------
    public static FieldDef show(JFrame parent, FormDataFile dataModel, int mode, FieldDef field ) {
        FieldPropertiesDialog dlg = new FieldPropertiesDialog(parent, dataModel, mode, field);
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.field;
    }
}
