import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashCloseListener extends MouseAdapter {
    private SplashScreen2 splash;

    SplashCloseListener(SplashScreen2 splash) {
        super();
        this.splash = splash;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Any mouse press closes the splash at once. The timed hide still runs later.
        splash.setVisible(false);
        splash.dispose();
    }

}
