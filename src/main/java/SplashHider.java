/**
 * Hides and disposes the splash window; SplashWaiter runs it on the Swing event thread after the
 * delay.
 */
final class SplashHider implements Runnable {

    private SplashWindow splash;

    SplashHider(SplashWindow splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        splash.setVisible(false);
        splash.dispose();
    }

}
