import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A base class for various content screens, which manages the scrollable list of simple elements.
 */
public class ScrollableContent extends Screen {

    /** Project window that hosts the preview */
    protected ProjectWindow    window;

    /** Visual item list */
    private Vector items;

    /** Virtual scroll offset list */
    private Vector offsets;

    /** Single text line height */
    private int  lineHeight;

    /** Constructor */
    protected ScrollableContent(ProjectWindow window) {
        // save window
        this.window = window;

        // empty list
        items = new Vector();

        // empty offset array
        offsets = new Vector();

        // get small font
        Font smallFont = EmulatorStyle.smallFont;

        // get font metric
        FontMetrics m = window.readHeader().getFontMetrics(smallFont);

        // calculate line height
        lineHeight = m.getHeight();
    }

    /** Add a virtual item with the given height to the document */
    private void addItem(Object o, int h) {
        // add to the list
        items.add(o);

        // while we have more space left
        while (h > 0) {
            // keep offset
            offsets.add(new Integer(totalHeight));

            // we will use at most one line
            int dy = lineHeight;

            // shrink when necessary
            if (dy > h) dy = h;

            // increase the total height
            totalHeight += dy;

            // count this line
            h -= dy;
        }
    }

    /** Append text to the end of the screen. Insert breaklines when necessary. */
    protected final void addText(String text, Color color) {
        // empty item
        if (text.length() == 0) {
            // add virtual item to the list
            addItem(new LabeledColor("", color), lineHeight);

            // no further actions on empty strings
            return;
        }

        // get font metric
        FontMetrics m = window.readHeader().getFontMetrics(EmulatorStyle.smallFont);

        // current line, candidate line and current word buffers
        StringBuffer line = new StringBuffer();
        // Candidate line: the current line plus a space and the next word, measured against the
        // width before anything is committed.
        StringBuffer next = new StringBuffer();
        // Holds one word at a time and is cleared before each read, so a buffer swapped in below
        // may still hold old text until then.
        StringBuffer word = new StringBuffer();

        // first unread char
        int i = 0;

        // while we have chars
        while (i != text.length()) {

            // skip separators
            while (i != text.length() && text.charAt(i) <= ' ')
                i++;

            // done here
            if (i == text.length()) break;

            // reset word
            word.setLength(0);

            // read word
            while (i != text.length()) {
                // append char to word
                word.append(text.charAt(i++));

                // detect end
                if (i == text.length() || text.charAt(i) <= ' ') break;
            }

            // clear next buffer
            next.setLength(0);

            // append current line
            next.append(line);

            // append separator
            if (next.length() != 0) next.append(' ');

            // append word to the line
            next.append(word);

            // compute line width
            int lw = m.stringWidth(next.toString());

            // if larger then allowed width
            if (lw > width) {
                // if line is empty
                if (line.length() == 0) {
                    // add long word as the single element
                    addItem(new LabeledColor(word.toString(), color), lineHeight);
                } else {
                    // add line text
                    addItem(new LabeledColor(line.toString(), color), lineHeight);

                    // use word as the foundation of new line
                    StringBuffer temp = line;
                    // The word that overflowed starts the next line. The old line buffer becomes
                    // the word buffer, and its text is already copied into the added item, so
                    // clearing it for the next word loses nothing.
                    line = word;
                    word = temp;
                }

            } else {
                // fast switch buffer for next word
                StringBuffer temp = line;
                // The candidate fits, so it becomes the line. Swapping buffers avoids a copy, and
                // the old line buffer is cleared before it is filled again as the next candidate.
                line = next;
                next = temp;
            }
        }

        // add trailing line
        if (line.length() != 0) addItem(new LabeledColor(line.toString(), color), lineHeight);
    }

    /** Append image to the end of the screen */
    protected final void addImage(String name) {
        // image exists
        if (name.length() != 0) {
            // image
            ImageIcon image;

            // happy path
            if ((image = new ImageIcon(window.getProject().getImageDirectory() + File.separator + name)).getIconHeight() > 0)
                // add image to the list
                addItem(image, image.getIconHeight());
        }
    }

    /** Append nice separator with the item height */
    protected final void addSeparator() {
        // add separator
        items.add(new Separator());

        // register offset
        offsets.add(new Integer(totalHeight));

        // update total height
        totalHeight += lineHeight + 4;
    }

    /** Report key activity. */
    @Override
    public int getEnabledActions() {
        // code mask
        int code = 0;

        // when scrolled
        if (scroll != 0) code = 1;

        // when we will be able to scroll further down
        if (scroll + height < totalHeight) code |= 2;

        // give result
        return code;
    }

    /** Screen paint event. */
    @Override
    public void paint(Graphics g) {
        // vertical offset
        int dy = 0;

        // set font
        g.setFont(EmulatorStyle.smallFont);

        // iterate over list, paint items
        for (Iterator it = items.iterator(); it.hasNext();) {
            // item handle
            Object o;

            // Items are stacked in insertion order. Each branch must advance dy by exactly the
            // height that addItem or addSeparator added to totalHeight, or the drawing drifts away from
            // the scroll offsets. Text is drawn at dy plus ascent so that its top sits at dy.
            if ((o = it.next()) instanceof LabeledColor) {
                // labeled color
                LabeledColor lc = (LabeledColor) o;

                // set color
                g.setColor(lc.getColor());

                // paint string
                g.drawString(lc.getLabel(), 0, dy + g.getFontMetrics().getAscent());

                // update vertical offset
                dy += lineHeight;
            }
            // Images are centred across the width, for example width 212 and icon width 100 give a
            // left edge of 56. An icon wider than that gets a negative left edge and is cropped on
            // both sides.
            if (o instanceof ImageIcon) {
                // image icon
                ImageIcon ii = (ImageIcon) o;

                // paint image icon
                ii.paintIcon(window.readHeader(), g, (width - ii.getIconWidth()) / 2, dy);

                // update vertical offset
                dy += ii.getIconHeight();
            }
            // Takes 2 pixels above, a box lineHeight tall, and 2 pixels below, for lineHeight + 4
            // in all, the same amount addSeparator adds to totalHeight.
            if (o instanceof Separator) {
                // reset color
                g.setColor(EmulatorStyle.colorBlack);

                // increase offset
                dy += 2;

                // paint separator
                g.drawRect(2, dy, width - 4, lineHeight);

                // increase offset
                dy += lineHeight + 2;
            }
        }
    }

    /** Handle user input. */
    @Override
    public void handle(Command command, ScreenHost host) {
        // switch on command code
        switch (command.getCode()) {
                // key up
            case 0:
                // find offset index
                int i = 0;

                // find element that points to current scroll position
                while (((Integer) offsets.get(i + 1)).intValue() != this.scroll)
                    i++;

                // set previous scroll position
                this.scroll = ((Integer) offsets.get(i)).intValue();

                // refresh containment
                host.refresh();

                // done here
                break;

            // key down
            case 1:
                // find offset index
                i = 0;

                // find element that points to current scroll position
                while (((Integer) offsets.get(i)).intValue() != this.scroll)
                    i++;

                // set next scroll position
                this.scroll = ((Integer) offsets.get(i + 1)).intValue();

                // refresh containment
                host.refresh();

                // done here
                break;
        }
    }

    /** Flush the screen's images. */
    @Override
    public final void flushImages() {
        // for all items
        for (Iterator it = items.iterator(); it.hasNext();) {
            // item
            Object o;

            // check for image icon
            if ((o = it.next()) instanceof ImageIcon)
                // force flush image
                ((ImageIcon) o).getImage().flush();
        }
    }
}
