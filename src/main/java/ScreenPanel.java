import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Screen containment. Emulator logic that is not bound to specific
 * containment is implemented here (screen stack).
 */
public final class ScreenPanel extends JPanel implements ScreenHost {

    /** Currently active screen */
    private Screen  current;

    /** Screen stack */
    private Stack   history;

    /** Header height */
    private int     headerHeight;

    /** Content area */
    private int     contentWidth, contentHeight;

    /** Component constructor */
    public ScreenPanel() {
        // keep dimensions
        setPreferredSize(new Dimension(220, 220 + 10));

        // set background color
        setBackground(EmulatorStyle.colorWhite);

        // install border
        setBorder(BorderFactory.createLineBorder(Color.WHITE));

        // no current screen
        current = null;

        // empty screen stack
        history = new Stack();

        // header height
        headerHeight = getFontMetrics(EmulatorStyle.boldFont).getHeight();

        // content area
        contentWidth = 212;
        // The preferred height is 220 + 10 = 230. From it come the header band and the 1-pixel
        // shadow line drawn at headerHeight, for example 230 - 15 - 1 = 214. The width of 212
        // leaves a 1-pixel gap and the 7-pixel scroll track inside the 220-pixel header width.
        // These values assume the preferred size and do not follow the actual component size.
        contentHeight = 230 - headerHeight - 1;
    }

    /** Get currently set screen. */
    public final Screen getCurrent() {
        // Null before the first push or replace, and again after clear.
        return current;
    }

    /** Paint event. */
    @Override
    protected final void paintComponent(Graphics g) {
        // inherited behavior
        super.paintComponent(g);

        // only when we have active screen set
        if (current != null) {
            // get insets
            Insets insets = getInsets();

            // reference graphics with necessary correction
            Graphics gg = g.create(insets.left, insets.top, getWidth() - insets.left - insets.right,
                    getHeight() - insets.top - insets.bottom);

            // header
            gg.setColor(EmulatorStyle.colorHighlight);

            // fill rectangle
            gg.fillRect(0, 0, 220, headerHeight);

            // set text color
            gg.setColor(EmulatorStyle.colorText);

            // set font
            gg.setFont(EmulatorStyle.boldFont);

            // paint label
            gg.drawString(current.getLabel(), 2, gg.getFontMetrics().getAscent());

            // set shadow color
            gg.setColor(EmulatorStyle.colorShadow);

            // draw line
            gg.drawLine(0, headerHeight, 219, headerHeight);

            // scroll bar track
            gg.setColor(EmulatorStyle.colorDarkGray);

            // fill rectangle
            gg.fillRect(contentWidth + 1, headerHeight + 1, 7, contentHeight);

            // total content length
            int length = current.getTotalHeight();

            // short content
            if (length < contentHeight) length = contentHeight;

            // scroll placement and proportions
            int p = current.getScroll() * contentHeight / length;
            // Multiplying before dividing keeps integer precision. Because length is clamped to at
            // least contentHeight, the thumb never exceeds the track and the divisor is never
            // zero. For example, contentHeight 200, total height 800 and scroll 300 give p = 75 and s =
            // 50. With content shorter than the area, the thumb fills the track.
            int s = contentHeight * contentHeight / length;

            // scroll bar thumb
            gg.setColor(EmulatorStyle.colorLightGray);

            // fill rectangle
            gg.fillRect(contentWidth + 1, headerHeight + 1 + p, 7, s);

            // derived graphics for scroll translated content
            Graphics dg = gg.create(0, headerHeight + 1, contentWidth, contentHeight);

            // translate
            dg.translate(0, -current.getScroll());

            // draw screen
            current.paint(dg);

            // dispose graphics
            dg.dispose();

            // dispose graphics
            gg.dispose();
        }
    }

    /** Event from keypads. */
    public final void onInput(Command command) {
        // when we have screen
        if (current != null)
            // send event to the screen
            current.handle(command, this);
    }

    /** Reset ScreenHost instance when unused. */
    public final void clear() {
        // update current screen
        if (current != null)
            // when we have
            current.flushImages();

        // discard
        current = null;

        // update every screen in history
        for (Iterator it = history.iterator(); it.hasNext();) {
            // point to entry
            Screen screen;

            // when we have entry
            if ((screen = (Screen) it.next()) != null)
                // clean entry
                screen.flushImages();
        }

        // empty the stack
        history.clear();
    }

    /** Push the new screen onto the stack. */
    @Override
    public final void push(Screen screen) {
        // push last screen onto stack
        history.push(current);

        // new screen becomes current
        current = screen;

        // set screen position
        current.setSize(contentWidth, contentHeight);

        // refresh containment
        repaint();
    }

    /** Replace currently associated screen with a new one. */
    @Override
    public final void replace(Screen screen) {
        // clean current screen
        if (current != null) current.flushImages();

        // just replace current
        current = screen;

        // set screen position
        current.setSize(contentWidth, contentHeight);

        // refresh containment
        repaint();
    }

    /** Pop previous screen from stack. */
    public final void pop() {
        // clean current screen
        if (current != null) current.flushImages();

        // pop the last entry
        current = (Screen) history.pop();

        // refresh containment
        repaint();
    }

    /** Refresh (repaint) the screen component. */
    @Override
    public final void refresh() {
        // refresh containment
        repaint();
    }
}
