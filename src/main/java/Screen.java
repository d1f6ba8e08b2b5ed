import java.awt.Graphics;

public class Screen {

    protected int width, height;
    protected int scroll;

    protected int totalHeight;

    protected Screen() {
        this.totalHeight = 0;
        this.scroll = 0;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    final public int getTotalHeight() {
        return this.totalHeight;
    }

    final public int getScroll() {
        return this.scroll;
    }

    /**
     * Keeps the range from position to position + size inside a viewport of the screen's height.
     * For example, with scroll 0 and height 100, an item at 90 with size 20 sets scroll to 10.
     */
    final public void scrollTo(int position, int size) {
        if (position < this.scroll)
            this.scroll = position;
        else
            if (position + size > this.scroll + height)
                this.scroll = position + size - height;
    }

    /**
     * The default 0 enables no action in the emulator.
     */
    public int getEnabledActions() {
        return 0;
    }

    public String getLabel() {
        return "";
    }

    public void paint(Graphics canvas) { }

    public void handle(Command c, ScreenHost host) { }

    public void flushImages() { }

}
