/*
 * Closes the splash window early: any mouse press on it hides and disposes it, before the timed
 * SplashHider runs.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashCloseListener extends MouseAdapter {
    private SplashWindow splash;

    SplashCloseListener(SplashWindow splash) {
        super();
        this.splash = splash;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        splash.setVisible(false);
        splash.dispose();
    }

}
