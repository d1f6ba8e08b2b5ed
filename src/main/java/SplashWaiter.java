/*
 * Waits three seconds on its own thread, then runs the target on the Swing event thread and waits
 * for it to finish; any failure is printed.
 */
import javax.swing.SwingUtilities;

final class SplashWaiter implements Runnable {

    private Runnable target;

    SplashWaiter(Runnable target) {
        this.target = target;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(3000L);
            SwingUtilities.invokeAndWait(target);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
