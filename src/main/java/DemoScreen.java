import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A screen that holds a bunch of template elements without data.
 */
public final class DemoScreen extends ScrollableContent {

    /** Tree node associated with given screen */
    private DefaultMutableTreeNode node;

    /** Single text line height */
    private int                    lineHeight;

    /** Constructor. */
    public DemoScreen(ProjectWindow host, DefaultMutableTreeNode node) {
        // initialize inherited part
        super(host);

        // associate with the node
        this.node = node;

        // get small font
        Font smallFont = EmulatorStyle.smallFont;

        // get font metric
        FontMetrics m = host.readHeader().getFontMetrics(smallFont);

        // calculate line height
        lineHeight = m.getHeight();
    }

    /** Set screen size and parameters. */
    @Override
    public final void setSize(int width, int height) {
        // initialize inherited part
        super.setSize(width, height);

        // get associated page
        MenuScreen page = (MenuScreen) node.getUserObject();

        // number of elements
        int count = page.getItemCount();

        // add all elements
        for (int i = 0; i < count; i++)
            // enabled elements only
            if (page.getItemProperty(i, "enabled").equals("1")) {
                // add label
                addText(page.getItemProperty(i, "label"), EmulatorStyle.colorNavy);

                // leave space for separator
                addSeparator();
            }
    }

    /** Get label. */
    @Override
    public final String getLabel() {
        // The header shows the node's "title", the same text the parent menu lists. The body is
        // only a template: the label of each enabled item followed by a separator, with the alert
        // band painted over the bottom two lines of whatever part is scrolled into view.
        return ((MenuScreen) node.getUserObject()).getProperty("title");
    }

    /** Screen paint event. */
    @Override
    public final void paint(Graphics g) {
        // paint inherited part
        super.paint(g);

        // alpha graphics
        Graphics2D g2d;

        // composite to restore at exit
        Composite save;

        // save composite
        save = (g2d = (Graphics2D) g).getComposite();

        // set composite style
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.8f));

        // band position
        int band = scroll + height - (lineHeight << 1);

        // set paint
        g2d.setPaint(EmulatorStyle.colorAlert);

        // fill rectangle
        g2d.fillRect(0, band, width, lineHeight << 1);

        // set composite
        g2d.setComposite(save);

        // set color
        g2d.setColor(EmulatorStyle.colorPaper);

        // set font
        g2d.setFont(EmulatorStyle.smallFont);

        // first line
        String s1 = Messages.getMessage("emulator-demo-1");

        // paint first line
        g2d.drawString(s1, (width - g2d.getFontMetrics().stringWidth(s1)) / 2, band + g2d.getFontMetrics().getAscent());

        // second line
        String s2 = Messages.getMessage("emulator-demo-2");

        // paint second line
        g2d.drawString(s2, (width - g2d.getFontMetrics().stringWidth(s2)) / 2, band + g2d.getFontMetrics().getAscent()
                + lineHeight);
    }
}
