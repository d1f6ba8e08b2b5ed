/*
 * Shows a modal dialog with a multi-line text area for pasting a registration key. askKey() blocks
 * while the dialog is visible, then disposes it and returns the text entered on OK, or null when
 * the dialog is closed any other way.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class KeyEntryDialog extends EscapeDialog implements ActionListener {

    private JTextArea keyArea;
    /**
     * Stays null unless OK is pressed, which is how the caller tells a cancel from an empty key;
     * OK with an empty area yields an empty string.
     */
    private String enteredKey = null;

    private KeyEntryDialog(JFrame frame) {
        super(frame, Messages.get("registration-enter-key"));
        JPanel mainPanel = (JPanel) this.getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        keyArea = new JTextArea(5, 50);
        mainPanel.add(new JScrollPane(keyArea), BorderLayout.CENTER);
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
        // Gives OK the Cancel button's preferred size so both buttons match.
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        pack();
        // Modal, so setVisible(true) in askKey() does not return until the dialog is hidden.
        this.setModal(true);
        this.setResizable(false);
        this.setLocationRelativeTo(frame);
    }

    // actionPerformed (ActionListener)

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "cancel") {
            this.setVisible(false);
            return;
        }
        if (e.getActionCommand() == "ok") {
            this.enteredKey = keyArea.getText();
            this.setVisible(false);
            return;
        }
    }

    // askKey

    public static String askKey(JFrame frame) {
        KeyEntryDialog keyEntryDialog = new KeyEntryDialog(frame);
        // Blocks here until the dialog is hidden. enteredKey is a plain field, so it can still be
        // read after dispose().
        keyEntryDialog.setVisible(true);
        keyEntryDialog.dispose();
        return keyEntryDialog.enteredKey;
    }

}
