final class SplashHider implements Runnable {

    private SplashScreen2 splash;

    SplashHider(SplashScreen2 splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        // Runs on the event dispatch thread through SplashWaiter's invokeAndWait.
        splash.setVisible(false);
        splash.dispose();
    }

}
