/*
 * Panel that paints the owning PictureDialog's current image centered in its own bounds, reading
 * the dialog's image field on every repaint and drawing nothing while it is null.
 */
import java.awt.Graphics;

import javax.swing.JPanel;

final class ImagePreviewPanel extends JPanel {
	private PictureDialog dialog;

	ImagePreviewPanel(PictureDialog dialog) {
		super();
		this.dialog = dialog;
	}

	//! Paints the image, centered.
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (dialog.image != null) {
			int x = (getWidth() - dialog.image.getIconWidth()) / 2;
			int y = (getHeight() - dialog.image.getIconHeight()) / 2;

			dialog.image.paintIcon(this, g, x, y);
		}
	}
}
