import java.awt.Graphics;

public class Screen {

    protected int x, y;
    protected int scroll;

    protected int state;

    protected Screen() {
        this.state = 0;
        this.scroll = 0;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final public int getState() {
        return this.state;
    }

    final public int getScroll() {
        return this.scroll;
    }

    /**
     * Keeps the range from position to position + size inside a viewport whose height is y. For
     * example, with scroll 0 and y 100, an item at 90 with size 20 sets scroll to 10.
     */
    final public void scrollTo(int position, int size) {
        if (position < this.scroll)
            this.scroll = position;
        else
            if (position + size > this.scroll + y)
                this.scroll = position + size - y;
    }

    /**
     * The default 0 enables no action in the emulator.
     */
    public int getCode() {
        return 0;
    }

    public String getLabel() {
        return "";
    }

    public void paint(Graphics canvas) { }

    public void handle(Command c, ScreenHost host) { }

    public void update() { }

}
