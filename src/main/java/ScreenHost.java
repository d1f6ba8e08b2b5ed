/**
 * Hosting interface for {@link Screen} components.
 */
public interface ScreenHost {

    /** Push the new screen onto the stack. */
    public void push(Screen screen);

    /** Replace currently associated screen with a new one. */
    public void replace(Screen screen);

    /** Refresh (repaint) the screen component. */
    public void refresh();
}
