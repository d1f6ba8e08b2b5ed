/*
 * A modal dialog that lets the user pick a code page, a delimiter and a header flag, and returns
 * the choice as a CsvFormat. The constructor preloads each control from stored settings. show()
 * then blocks in setVisible(true) until OK or Cancel hides the dialog, disposes it, and returns
 * result. OK sets result and Cancel leaves it null. On OK the choices are also written back under
 * the same settings keys the constructor reads, so the next opening starts from the last accepted
 * values.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for selecting a CSV object.
 * @see CsvFormat
 */
public final class CsvFormatDialog extends EscapeDialog implements ActionListener {
    /**
     * Parallel to DELIMITER_LABELS: the combo box shows the label at position i, and
     * actionPerformed uses DELIMITERS[i]. Both arrays must keep the same length and order.
     */
    private static final char[] DELIMITERS = {' ', ',', ';', '/', ':', '\\', '\t'};
    private static final String[] DELIMITER_LABELS = {
        "Space", "Character \",\"", "Character \";\"", "Character \"/\"", "Character \":\"", "Character \"\\\"", "Tab"
    };

    private JComboBox codePageCombo;
    private JComboBox delimiterCombo;
    private JCheckBox useHeaderBox;

    /**
     * Stays null unless OK is accepted with both combos selected, which is how show() reports a
     * cancel.
     */
    private CsvFormat result;

    private CsvFormatDialog(JFrame parent) {
        super(parent, Messages.getMessage("ie-csv-format-title"));

        result = null;

        /*
         Main panel creation
         */
        Container contentPane = getContentPane();

        contentPane.setLayout(new BorderLayout());

        // Main panels
        JPanel mainPanel = new JPanel(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);

        mainPanel.setBorder(BorderFactory.createEtchedBorder());

        // Main panel

        JPanel squeeze = new JPanel(new GridLayout(0, 1));
        mainPanel.add(squeeze, BorderLayout.CENTER);

        squeeze.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        // Code page

        squeeze.add(new JLabel(Messages.getMessage("ie-csv-code-page")));

        codePageCombo = new JComboBox();
        squeeze.add(codePageCombo);
        // The box is filled before the stored index is selected, so that index refers to an
        // existing item in table order.
        CsvFormat.fillComboBox(codePageCombo);
        Dimension d = codePageCombo.getPreferredSize();
        // Halves the width the long encoding descriptions would otherwise demand.
        codePageCombo.setPreferredSize(new Dimension(d.width / 2, d.height));
        codePageCombo.setSelectedIndex(loadCodePageIndex());

        // Delimiter

        squeeze.add(new JLabel(Messages.getMessage("ie-csv-delimiter")), BorderLayout.WEST);

        // The selected index of this box indexes DELIMITERS directly.
        delimiterCombo = new JComboBox(DELIMITER_LABELS);

        squeeze.add(delimiterCombo, BorderLayout.CENTER);
        delimiterCombo.setSelectedIndex(loadDelimiterIndex());

        // Header flag

        useHeaderBox = new JCheckBox(Messages.getMessage("ie-csv-use-field-header"));
        squeeze.add(useHeaderBox);

        String str = MainFrame.getRecentProjects().getProperty("csv-use-header");
        // Only the exact stored value "1" checks the box, matching what actionPerformed writes;
        // any other stored value leaves it unchecked.
        useHeaderBox.setSelected(str.equals("1"));

        /*
         Right panel with button
         */
        JPanel right = new JPanel(new BorderLayout());
        contentPane.add(right, BorderLayout.EAST);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 10, 10));
        right.add(buttons, BorderLayout.NORTH);

        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // OK
        JButton button = new JButton(Messages.getMessage("button-ok"));
        buttons.add(button);
        getRootPane().setDefaultButton(button);
        button.setActionCommand("ok");
        button.addActionListener(this);

        // Cancel
        button = new JButton(Messages.getMessage("button-cancel"));
        buttons.add(button);
        button.setActionCommand("cancel");
        button.addActionListener(this);

        /*
         Display
         */
        pack();

        setModal(true);
        setResizable(false);
        setLocationRelativeTo(parent);
    } // CsvFormatDialog()

    /**
     * Falls back to index 0, the system default encoding entry, when the stored value is not a
     * number or is outside the table. For example, a stored "500" is out of range and gives 0.
     */
    private static int loadCodePageIndex() {
        int index = 0;
        try {
            int id = Integer.parseInt(MainFrame.getRecentProjects().getProperty("csv-code-page-index"));
            if ((id >= 0) && (id < CsvFormat.getEncodingCount())) {
                index = id;
            }
        } catch (NumberFormatException e) {
        }

        return index;
    }

    /**
     * Returns the stored delimiter's position in DELIMITERS, or the comma's position as the
     * default.
     */
    private static int loadDelimiterIndex() {
        // Default: index of the comma in DELIMITERS
        int defDelim = 0;
        // The comma's position is looked up instead of hard-coded, so reordering DELIMITERS keeps
        // the default correct; with the current order it is 1.
        for (int i = 0; i < DELIMITERS.length; i++) {
            if (DELIMITERS[i] == ',') {
                defDelim = i;
            }
        }

        try {
            // Only the first character of the stored value matters. An empty value throws from
            // charAt, and that exception, like any other here, is caught and leads to the comma
            // default.
            char defD = MainFrame.getRecentProjects().getProperty("csv-delimiter").charAt(0);

            // A stored ";" matches position 2, for example.
            for (int i = 0; i < DELIMITERS.length; i++) {
                if (defD == DELIMITERS[i]) {
                    return i;
                }
            }

            // A stored character not present in DELIMITERS also falls back to the comma.
            return defDelim;
        } catch (Exception x) {
        }

        return defDelim;
    } // loadDelimiterIndex()

    /**
     * Handles dialog control operations.
     * @param e event object describing an event to be processed
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "ok") { // OK button pressed
            int cp = codePageCombo.getSelectedIndex();
            int d = delimiterCombo.getSelectedIndex();

            // With no selection in either box, the dialog stays open and result remains null.
            if ((cp < 0) || (d < 0)) {
                return;
            }

            int codePage = cp;
            char delimiter = DELIMITERS[d];
            boolean useHeader = useHeaderBox.isSelected();

            result = new CsvFormat(codePage, delimiter, useHeader);

            // Store in recent projects
            AppSettings rp = MainFrame.getRecentProjects();
            // The three values are saved in the forms the loaders parse: a decimal index, a
            // one-character delimiter string, and "1" or "0" for the header flag.
            rp.setProperty("csv-code-page-index", String.valueOf(codePage));
            rp.setProperty("csv-delimiter", String.valueOf(delimiter));
            rp.setProperty("csv-use-header", useHeader ? "1" : "0");

            // Display
            setVisible(false);
        } else if (e.getActionCommand() == "cancel") { // Cancel button pressed
            // Hiding the dialog without setting result makes show() return null.
            setVisible(false);
        }
    } // actionPerformed(e)

    /**
     * Displays a modal CSV format selection dialog.
     * @param parent parent frame for the dialog
     * @return CSV format object or <CODE>null</CODE> if cancel has been pressed
     */
    public static CsvFormat show(JFrame parent) {
        CsvFormatDialog dialog = new CsvFormatDialog(parent);

        // Because the dialog is modal, this call blocks until the dialog is hidden by OK or
        // Cancel.
        dialog.setVisible(true); // Result will be settled at this point
        dialog.dispose();

        // Return result
        return dialog.result;
    }
}
