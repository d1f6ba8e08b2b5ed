/*
 * Paints the owning dialog's preview icon centred, or only the background when no preview is set.
 */
import java.awt.Graphics;

import javax.swing.JPanel;

final class ImageManagerPreviewPanel extends JPanel
{
	private ImageManagerDialog owner;

	ImageManagerPreviewPanel( ImageManagerDialog owner )
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		if ( owner.preview != null )
		{
			// A 200-pixel panel and a 64-pixel icon give (200 - 64) / 2 = 68; larger icons get
			// negative offsets and are clipped evenly.
			int x = (getWidth() - owner.preview.getIconWidth()) / 2;
			int y = (getHeight() - owner.preview.getIconHeight()) / 2;
			owner.preview.paintIcon( this, g, x, y );
		}
	}
}
