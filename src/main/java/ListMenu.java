import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Basic list menu.
 */
public class ListMenu extends Screen {

    /** Project window that hosts the preview */
    protected ProjectWindow  window;

    /** Vector of string labels to show on menu */
    private Vector   labels;

    /** Index of currently selected element */
    protected int selected;

    /** Element height - font height */
    private int  lineHeight;

    /** Constructor */
    public ListMenu(ProjectWindow window) {
        // save window
        this.window = window;

        // initialize item vector
        labels = new Vector();

        // initialize current selection index
        selected = 0;

        // get menu font
        Font font = EmulatorStyle.titleFont;

        // get proper font metrics
        FontMetrics m = window.readHeader().getFontMetrics(font);

        // calculate line height
        lineHeight = m.getHeight();
    }

    /** Add new item into the menu. */
    protected final void addLabel(String label) {
        // add label to the list
        labels.add(label);

        // update total height
        totalHeight += lineHeight;
    }

    /** Called when menu element is activated. */
    protected void activate(ScreenHost host) {
    }

    /** Report key activity. */
    @Override
    public final int getEnabledActions() {
        // code mask
        int code = 0;

        // check for action
        if (selected < labels.size()) code = 4;

        // check for key up
        if (selected > 0) code |= 1;

        // check for key down
        if (selected + 1 < labels.size()) code |= 2;

        // give result
        return code;
    }

    /** Screen paint event. */
    @Override
    public final void paint(Graphics g) {
        // set font
        g.setFont(EmulatorStyle.titleFont);

        // iterate over labels
        for (int i = 0; i < labels.size(); i++) {
            // vertical position
            int y = i * lineHeight;

            // selected
            if (i == this.selected) {
                // paint background
                g.setColor(EmulatorStyle.colorDark);

                // fill rectangle
                g.fillRect(0, y, width, lineHeight);

                // set color
                g.setColor(EmulatorStyle.colorLight);
            } else {
                // set color
                g.setColor(EmulatorStyle.colorPrimary);
            }
            // paint string
            g.drawString((String) labels.get(i), 2, y + g.getFontMetrics().getAscent());
        }
    }

    /** Handle user input. */
    @Override
    public final void handle(Command command, ScreenHost host) {
        // switch on command code
        switch (command.getCode()) {
                // key up
            case 0:
                // set previous element
                this.selected--;

                // scroll
                this.scrollTo(this.selected * lineHeight, lineHeight);

                // refresh containment
                host.refresh();

                // done here
                break;

            // key down
            case 1:
                // set next element
                this.selected++;

                // scroll
                this.scrollTo(this.selected * lineHeight, lineHeight);

                // refresh containment
                host.refresh();

                // done here
                break;

            // action
            case 5:
                // when action is triggered
                this.activate(host);

                // done here
                break;
        }
    }
}
