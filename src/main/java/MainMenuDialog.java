/*
 * Modal editor for the main menu screen's title and splash-screen image. The static edit method
 * builds the dialog around a MenuScreen and fills the fields from its properties. It then blocks
 * until OK or Cancel hides the dialog and returns whether OK was pressed. Only OK writes the
 * trimmed title and the splash path back to the screen and sets confirmed; Cancel leaves the
 * screen untouched. The splash path can't be typed and changes only through the owner's image
 * picker.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class MainMenuDialog extends EscapeDialog implements ActionListener {
  private ProjectWindow owner;
  private MenuScreen item;
  private boolean confirmed;

  private JTextField titleField;
  private JTextField splashField;

  private MainMenuDialog(ProjectWindow owner, MenuScreen item) {
    // The parent window comes from owner.readHeader(), which is also used below to center the
    // dialog.
    super(owner.readHeader(), Messages.get("ui-main-menu-title"));

    this.owner = owner;
    this.item = item;
    confirmed = false;

    JPanel dlg = (JPanel)getContentPane();
    dlg.setLayout(new BorderLayout());
    dlg.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

    // Create fields
    JPanel fields = new JPanel(new GridLayout(0, 1));
    // A zero-row, one-column grid stacks each label and field as equal-height rows.
    dlg.add(fields, BorderLayout.CENTER);

    fields.add(new JLabel(Messages.get("ui-dlg-label-title")));
    titleField = new JTextField(40);
    fields.add(titleField);
    titleField.setText(item.getProperty("title"));

    fields.add(new JLabel(Messages.get("ui-dlg-label-splash-screen")));
    JPanel splash = new JPanel(new BorderLayout());
    fields.add(splash);
    splashField = new JTextField();
    splash.add(splashField, BorderLayout.CENTER);
    // Read-only, so the path only changes through the browse button.
    splashField.setEditable(false);
    splashField.setText(item.getProperty("splash-screen"));

    JButton browse = new JButton("...");
    splash.add(browse, BorderLayout.EAST);
    browse.setActionCommand("select-splash");
    browse.addActionListener(this);

    Dimension tf = splashField.getPreferredSize();
    // Makes the browse button square, as tall as the text field.
    browse.setPreferredSize(new Dimension(tf.height, tf.height));

    // Create buttons
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
    dlg.add(buttons, BorderLayout.SOUTH);

    JButton ok = new JButton(Messages.get("button-ok"));
    buttons.add(ok);
    getRootPane().setDefaultButton(ok);
    ok.setActionCommand("ok");
    ok.addActionListener(this);

    JButton cancel = new JButton(Messages.get("button-cancel"));
    buttons.add(cancel);
    cancel.setActionCommand("cancel");
    cancel.addActionListener(this);

    ok.setPreferredSize(cancel.getPreferredSize());

    pack();
    setModal(true);
    setResizable(false);
    setLocationRelativeTo(owner.readHeader());
  }

  // ActionListener

  @Override
  public final void actionPerformed(ActionEvent ev) {
    // Compared by reference against the same literals passed to setActionCommand.
    if (ev.getActionCommand() == "select-splash") { // Not NLS
      // Let the user pick an image, starting from the current one
      splashField.setText(owner.selectImage(splashField.getText()));
    } else if (ev.getActionCommand() == "cancel") {
      // Hiding ends the modal wait in edit, with confirmed still false.
      setVisible(false);
    } else if (ev.getActionCommand() == "ok") {
      // Save properties
      String title = titleField.getText().trim();
      // The splash path is stored as shown, untrimmed, unlike the title.
      String splash = splashField.getText();

      // Each setProperty marks the owning document dirty, even if the value did not change.
      item.setProperty("title", title);
      item.setProperty("splash-screen", splash);

      confirmed = true;
      setVisible(false);
    }
  }

  // Main

  /** Shows dialog and returns true if changes were approved. */
  public static boolean edit(ProjectWindow owner, MenuScreen item) {
    MainMenuDialog dlg = new MainMenuDialog(owner, item);
    // Blocks until a button hides the modal dialog.
    dlg.setVisible(true);
    dlg.dispose();

    return dlg.confirmed;
  }
}
