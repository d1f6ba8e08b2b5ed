/*
 * Starts the device application in two phases. startApp reads the data header, may show a splash
 * canvas, and starts a thread. That thread loads the rest of the data, keeps the splash up, and
 * then opens the root menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Booklet extends MIDlet implements Runnable {
    
    public static MIDlet midlet;
    public static Display display = null;
    
    private SplashCanvas splash = null;
    
    public void startApp() {
        // Later startApp calls, such as after a pause, find display set and do nothing.
        if (display == null) {
            midlet = this;
            display = Display.getDisplay(this);
            
            DataFileReader reader = new DataFileReader();
            int splashEntry = reader.readHeader();
            
            String image = null;
            // readHeader returns -1 on a read error, so only a positive entry yields a splash
            // image.
            if (splashEntry > 0) {
                image = DataFileReader.path(splashEntry);
            }
            
            // With the header flag set, a splash is shown even when image is null.
            if (reader.flag) {
                splash = new SplashCanvas(image, true);
                display.setCurrent(splash);
            } else
                if (splashEntry > 0) {
                    splash = new SplashCanvas(image, false);
                    display.setCurrent(splash);
                }
            
            Thread thread = new Thread(this);
            thread.start();
        }
    }
     
    public void pauseApp() {
    }
     
    public void destroyApp(boolean unconditional) {
    }
    
    public void run() {
        long startTime = System.currentTimeMillis();
        
        // Created before loadBody, which hands each table it reads to AppCommandTable.instance.
        AppCommandTable commands = new AppCommandTable();
        DataFileReader.instance.loadBody();
        
        if (splash != null) {
            // Polls every 200 ms until a key press or until 3000 ms have passed since run began;
            // loading time counts, so a 2500 ms load leaves about 500 ms of splash.
            while (! splash.isKeyPressed()) {
                long delta = System.currentTimeMillis() - startTime;
                if (delta <= 3000) {
                    try {
                        Thread.sleep(200);
                    }
                    catch (Exception e) {
                    }
                }
                else
                    break;
            }
            splash = null;
        }
        
        commands.showRootMenu();
    }
    
}
