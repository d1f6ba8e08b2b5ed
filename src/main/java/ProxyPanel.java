/*
 * Shows and edits the proxy settings held as string properties in MainFrame.getRecentProjects(): a
 * use-proxy flag stored as "1" or "0", a host name and a port. Values are read once in the
 * constructor and written back only when saveProxySettings() is called. The checkbox's action
 * toggles whether the name and port fields accept edits. The port field uses DigitsDocument,
 * limiting it to at most five digits.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ProxyPanel extends JPanel implements ActionListener {

    private JCheckBox useProxyBox;
    private JTextField proxyNameField;
    private JTextField proxyPortField;

    public ProxyPanel() {
        super();
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel centerPanel = new JPanel(new GridLayout(0, 1));
        this.add(centerPanel, BorderLayout.NORTH);
        useProxyBox = new JCheckBox(Messages.get("app-properties-use-proxy"));
        useProxyBox.setActionCommand("use-proxy-check");
        useProxyBox.addActionListener(this);
        // Any stored value other than exactly "1" leaves the box unchecked.
        useProxyBox.setSelected(MainFrame.getRecentProjects().getProperty("use-proxy").equals("1"));
        centerPanel.add(useProxyBox);
        centerPanel.add(new JLabel(Messages.get("app-properties-proxy-name")));
        proxyNameField = new JTextField();
        proxyNameField.setText(MainFrame.getRecentProjects().getProperty("proxy-name"));
        centerPanel.add(proxyNameField);
        centerPanel.add(new JLabel(Messages.get("app-properties-proxy-port")), BorderLayout.WEST);
        JPanel portPanel = new JPanel(new BorderLayout());
        centerPanel.add(portPanel);
        proxyPortField = new JTextField(5);
        // The digits-only document is installed before setText(), so the stored port also goes
        // through its check. A stored value with a non-digit or more than five characters shows as
        // empty.
        proxyPortField.setDocument(new DigitsDocument(5));
        proxyPortField.setText(MainFrame.getRecentProjects().getProperty("proxy-port"));
        portPanel.add(proxyPortField, BorderLayout.WEST);
        // reshape
        int height = proxyNameField.getPreferredSize().height;
        int width = proxyNameField.getPreferredSize().width;
        useProxyBox.setPreferredSize(new Dimension(width, height));
        // correct special controls
        updateFieldsEditable();
    }

    public final void saveProxySettings() {
        AppSettings appSettings = MainFrame.getRecentProjects();
        appSettings.setProperty("use-proxy", useProxyBox.isSelected() ? "1" : "0");
        appSettings.setProperty("proxy-name", proxyNameField.getText().trim());
        // Parsing and reformatting normalises the number, so "0080" is stored as "80"; an empty field is stored empty.
        String port = proxyPortField.getText().trim();
        // Five digits at most means the largest value is 99999, which Integer.valueOf handles
        // without overflow.
        appSettings.setProperty("proxy-port", port.length() == 0 ? port : String.valueOf(Integer.valueOf(port)));
    }

    private void updateFieldsEditable() {
        boolean selected = useProxyBox.isSelected();
        // Fields made read-only keep their text, and saveProxySettings() still stores it.
        proxyNameField.setEditable(selected);
        proxyPortField.setEditable(selected);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "use-proxy-check") {
            updateFieldsEditable();
        }
    }

}
