/*
 * Modal editor for a picture screen's title and image path, with a live preview. The chosen path
 * is resolved against the project's image directory into an ImageIcon. ImagePreviewPanel reads
 * that icon through the package-visible image field and paints it centered. Only OK writes the
 * trimmed title and the path back to the screen and sets confirmed. After the dialog closes, edit
 * flushes the last loaded image.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//! Picture screen dialog.
public final class PictureDialog extends EscapeDialog implements ActionListener {
  private ProjectWindow owner;
  private MenuScreen item;
  private boolean confirmed;

  private JTextField titleField;
  private JTextField imageField;
  private JPanel previewPanel;
  /**
   * Null whenever the image path is empty; replaced on each updatePreview call.
   */
  ImageIcon image; // must be accessible to the preview panel, cannot be private

  private PictureDialog(ProjectWindow owner, MenuScreen item) {
    super(owner.readHeader(), Messages.get("ui-picture-screen-title"));

    this.owner = owner;
    this.item = item;
    confirmed = false;
    image = null;

    JPanel dlg = (JPanel)getContentPane();
    dlg.setLayout(new BorderLayout());
    dlg.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

    // Create fields
    JPanel topPanel = new JPanel(new BorderLayout());
    dlg.add(topPanel, BorderLayout.CENTER);
    JPanel fields = new JPanel(new GridLayout(0, 1));
    topPanel.add(fields, BorderLayout.NORTH);

    fields.add(new JLabel(Messages.get("ui-dlg-label-title")));
    titleField = new JTextField(40);
    fields.add(titleField);
    titleField.setText(item.getProperty("title"));

    fields.add(new JLabel(Messages.get("ui-dlg-label-image")));
    // This local panel shadows the image field only inside the constructor; the ImageIcon field
    // stays null until updatePreview runs.
    JPanel image = new JPanel(new BorderLayout());
    fields.add(image);
    imageField = new JTextField();
    image.add(imageField, BorderLayout.CENTER);
    imageField.setEditable(false);
    imageField.setText(item.getProperty("img"));

    JButton browse = new JButton("...");
    image.add(browse, BorderLayout.EAST);
    browse.setActionCommand("select-image");
    browse.addActionListener(this);

    Dimension tf = imageField.getPreferredSize();
    browse.setPreferredSize(new Dimension(tf.height, tf.height));

    // Image preview
    fields.add(new JLabel(Messages.get("ui-dlg-label-image-preview")));
    previewPanel = new ImagePreviewPanel(this);
    topPanel.add(previewPanel, BorderLayout.CENTER);
    previewPanel.setBorder(BorderFactory.createEtchedBorder());
    previewPanel.setPreferredSize(new Dimension(150, 150));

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

    // Load preview for first time, if any
    updatePreview();
  }

  /**
   * Flushes the previous image's pixel data, then loads the current path; an empty path leaves
   * image null, so the panel paints nothing. Example: image directory "img" and path "logo.png"
   * load "img/logo.png" where the separator is "/".
   */
  private void updatePreview() {
    if (image != null) {
      // Release image
      image.getImage().flush();
    }
    image = null;

    // Get path and image directory
    String imgPath = imageField.getText();
    if (imgPath.length() != 0) {
      String projectPath = owner.getProject().getImageDirectory();

      // Create and load image
      image = new ImageIcon(projectPath + File.separator + imgPath);
    }

    // Repaint preview, does not repaint itself
    previewPanel.repaint();
  }

  // ActionListener

  @Override
  public final void actionPerformed(ActionEvent ev) {
    // selectImage starts from the current path, and whatever it returns becomes the field text and
    // is loaded into the preview.
    if (ev.getActionCommand() == "select-image") { // Not NLS
      // Let the user pick an image, starting from the current one
      imageField.setText(owner.selectImage(imageField.getText()));

      // Update preview
      updatePreview();
    } else if (ev.getActionCommand() == "cancel") {
      // Cancel leaves the screen untouched and confirmed false.
      setVisible(false);
    } else if (ev.getActionCommand() == "ok") {
      // Save properties
      String title = titleField.getText().trim();
      // This local string shadows the ImageIcon field for the rest of the branch.
      String image = imageField.getText();

      item.setProperty("title", title);
      item.setProperty("img", image);

      confirmed = true;
      setVisible(false);
    }
  }

  // Main

  /** Shows dialog and returns true if changes were approved. */
  public static boolean edit(ProjectWindow owner, MenuScreen item) {
    PictureDialog dlg = new PictureDialog(owner, item);
    dlg.setVisible(true);
    dlg.dispose();

    // Clean up
    if (dlg.image != null) {
      // Releases the pixel data of the last previewed image once the dialog is gone.
      dlg.image.getImage().flush();
    }

    return dlg.confirmed;
  }
}
