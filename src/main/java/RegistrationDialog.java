/*
 * Presents a modal registration dialog: an HTML page loaded from a resource, plus buttons to
 * register from a key file, from pasted key text, or to close and register later. Both
 * registration paths hand the key to MainFrame.getRegistration(), then checkRegistration() asks
 * whether registration succeeded. On success it reports this, calls MainFrame.loadBody() and hides
 * the dialog; otherwise it shows an error and stays open for another try. display() blocks until
 * the dialog is hidden and then disposes it. Activated links in the page are opened outside the
 * application.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class RegistrationDialog extends EscapeDialog implements ActionListener, HyperlinkListener {
    /**
     * Parent for the message boxes and the key-entry dialog.
     */
    private JFrame frame;
    private JEditorPane infoPane;

    private RegistrationDialog(JFrame frame) {
        super(frame, Messages.get("registration-title"));
        this.frame = frame;
        JPanel mainPanel = ((JPanel) getContentPane());
        mainPanel.setLayout(new BorderLayout());
        JPanel centerPanel = new JPanel(new BorderLayout());
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Kept read-only because JEditorPane only fires hyperlink events while it is not editable.
        infoPane = new JEditorPane();
        infoPane.setEditable(false);
        infoPane.addHyperlinkListener(this);
        JScrollPane scrollPane = new JScrollPane(infoPane);
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        // If the page cannot be loaded, the pane stays empty and the dialog still opens.
        try {
            URL url = ComponentFactory.resourceUrl(Messages.get("html-registration"));
            infoPane.setPage(url);
        } catch (IOException e) {
        }
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        JButton button;
        button = new JButton(Messages.get("registration-from-file"));
        southPanel.add(button);
        // The file button is the default, so Enter starts key-file registration.
        this.getRootPane().setDefaultButton(button);
        button.setActionCommand("registry-from-file");
        button.addActionListener(this);
        button = new JButton(Messages.get("registration-from-text-key"));
        southPanel.add(button);
        button.setActionCommand("registry-from-text");
        button.addActionListener(this);
        button = new JButton(Messages.get("registration-late"));
        southPanel.add(button);
        button.setActionCommand("registry late");
        button.addActionListener(this);
        pack();
        this.setResizable(false);
        this.setLocationRelativeTo(frame);
        this.setModal(true);
    }

    /**
     * Called only after a registration attempt. The dialog is hidden here only on success, so
     * after a failed key the user stays in the dialog to retry.
     */
    private void checkRegistration() {
        if (MainFrame.getRegistration().isRegistered()) {
            Command.showInfo(frame, Messages.get("msg-registration-ok"));
            MainFrame.loadBody();
            this.setVisible(false);
        } else {
            Command.showError(frame, Messages.get("msg-incorrect-registration"));
        }
    }

    // hyperlinkUpdate (HyperlinkListener)

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent e) {
        // Only ACTIVATED events (clicks) open a URL; entering or leaving a link is ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // Passes the link to the Windows url.dll handler through rundll32, which opens it
                // in the default program. An IOException from exec() is caught and ignored.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + e.getURL().toExternalForm());
            } catch (IOException ex) {
            }
        }
    }

    // actionPerformed (ActionListener)

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "registry-from-file") {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new KeyFileFilter());
            // Only the key filter is offered, so the chooser shows directories and .key files.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setMultiSelectionEnabled(false);
            // Starts browsing in the process's working directory.
            fileChooser.setCurrentDirectory(new File("."));
            if (fileChooser.showDialog(this, "Registration") == JFileChooser.APPROVE_OPTION) {
                // The absolute path goes to the registration object, and success is checked
                // afterwards rather than returned.
                MainFrame.getRegistration().registerFromFile(fileChooser.getSelectedFile().getAbsolutePath());
                checkRegistration();
            }
            return;
        }
        if (e.getActionCommand() == "registry-from-text") {
            // askKey() returns null on cancel, and then no attempt is made; an empty string is
            // still passed on.
            String key = KeyEntryDialog.askKey(frame);
            if (key != null) {
                MainFrame.getRegistration().registerFromText(key);
                checkRegistration();
            }
            return;
        }
        if (e.getActionCommand() == "registry late") {
            // Closes without registering; display() then disposes the dialog.
            this.setVisible(false);
            return;
        }
    }

    // display

    public static void display(JFrame frame) {
        RegistrationDialog registrationDialog = new RegistrationDialog(frame);
        // Modal, so this call blocks until the dialog is hidden.
        registrationDialog.setVisible(true);
        registrationDialog.dispose();
    }

}
