import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;

/**
 * A kind of JLabel that works as a hyperlink.
 */
public final class LinkLabel extends JLabel implements MouseListener, MouseMotionListener {

	/**
	 * Parts of the label.
	 */
	private String labelText;
	private int alignment;
	private String actionCommand;
	private ActionListener action;
	private boolean hovered;
	private Rectangle bounds;
	private Cursor handCursor;

	/**
	 * Constructor.
	 */
	public LinkLabel(String labelText, int alignment,
		String actionCommand, ActionListener action) {

		// store the text, alignment, and action
		super("");
		// The label itself is created empty, so JLabel paints no text, and only this class draws
		// labelText.
		this.labelText = labelText;
		// SwingConstants LEFT (2), CENTER (0) or RIGHT (4); paintComponent places the text by it.
		this.alignment = alignment;
		this.actionCommand = actionCommand;
		this.action = action;

		// set the cursor and bounds defaults
		hovered = false;
		bounds = new Rectangle();
		handCursor = new Cursor(Cursor.HAND_CURSOR);

		// add ourselves as a mouse and a mouse-motion listener
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Paints the label text and underline.
	 */
	@Override
	protected final void paintComponent(Graphics g) {

		// just get the ascent so we can output the underline correctly
		super.paintComponent(g);
		int ascent = getFontMetrics(getFont()).getAscent();

		// get some information about the text itself
		FontMetrics fm = getFontMetrics(getFont());
		// The text bounds are recomputed on every paint, so hover tests use the most recently
		// painted position; before the first paint they are empty and nothing hovers.
		bounds.x = 0;
		bounds.width = fm.stringWidth(labelText);

		// if the alignment is right, align the text to the right side
		if(alignment == RIGHT) bounds.x = getWidth() - bounds.width;
		else if(alignment == CENTER) {

			// otherwise, if it's centred, align the centre to the centre
			bounds.x = (getWidth() - bounds.width) / 2;
		}

		// set the heights as well
		bounds.height = fm.getHeight();
		// The text is centred vertically: a 20-pixel label with 14-pixel font height gives y = 3.
		bounds.y = (getHeight() - bounds.height) / 2;

		// draw the text and the underline
		g.setFont(getFont());
		g.setColor(hovered ? Color.BLUE : Color.BLACK);
		// The baseline sits at the top of the bounds plus the ascent, and the underline runs one
		// pixel below it.
		g.drawString(labelText, bounds.x, bounds.y + ascent);
		if(hovered) g.drawLine(bounds.x, bounds.y + ascent + 1, bounds.x + bounds.width,
			bounds.y + ascent + 1);
	}

	/**
	 * Handles a mouse click on the label by firing its attached action.
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		// Only a click on the text itself fires, not one anywhere on the label.
		if(hovered) action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
			actionCommand));
	}

	/**
	 * Presses and releases are not used.
	 */
	@Override
	public final void mousePressed(MouseEvent evt) {}
	@Override
	public final void mouseReleased(MouseEvent evt) {}

	/**
	 * Hooks when the mouse enters the widget.
	 */
	@Override
	public final void mouseEntered(MouseEvent evt) {

		// if we're not currently showing, but it intersects with us,
		// change the cursor
		if(!hovered && bounds.contains(evt.getPoint())) {
			hovered = true;
			setCursor(handCursor);
			repaint();
		}
	}

	/**
	 * Hooks when the mouse leaves the widget.
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		if(hovered) {
			hovered = false;
			// A null cursor falls back to the parent's cursor.
			setCursor(null);
			repaint();
		}
	}

	/**
	 * When we're dragged, check the mouse location with the mouse motion
	 * listeners.
	 */
	@Override
	public final void mouseDragged(MouseEvent event) {mouseMoved(event);}

	/**
	 * Handles mouse motion events by trying to find whether it was over our
	 * label or not.
	 */
	@Override
	public final void mouseMoved(MouseEvent evt) {

		// is our bounds under the point?
		if(bounds.contains(evt.getPoint())) {

			// if we're not at hover, set the hover
			if(!hovered) {
				hovered = true;
				setCursor(handCursor);
				repaint();
			}
		}

		// if it's not, rest the hover if it was it before
		else if(hovered) {
			hovered = false;
			setCursor(null);
			repaint();
		}
	}
}
