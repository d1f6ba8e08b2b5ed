/*
 * Shows an undecorated window with the splash image centred on screen and closes it either on a
 * mouse press or three seconds later. Constructing it makes it visible and starts a background
 * thread whose SplashWaiter runs SplashHider on the event thread, so the caller needs no further
 * calls.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JWindow;

public final class SplashWindow extends JWindow {

    public SplashWindow() {
        super();
        JLabel label = new JLabel(ComponentFactory.loadPngIcon("splash"));
        // content pane
        this.getContentPane().add(label, BorderLayout.CENTER);
        this.pack();
        // location
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension ourSize = label.getPreferredSize();
        // Centres by halving both sizes: on a 1920x1080 screen with a 400x300 image, the window
        // goes to (760, 390).
        setLocation(screenSize.width / 2 - ourSize.width / 2, screenSize.height / 2 - ourSize.height / 2);
        // mouse listener
        this.addMouseListener(new SplashCloseListener(this));
        // run-notifier
        Runnable whatToDo = new SplashHider(this);
        Runnable waitRunner = new SplashWaiter(whatToDo);
        // Made visible before the timer thread starts, so the delay counts from when the splash
        // appears.
        this.setVisible(true);
        // hide the splash after a delay
        Thread splashThread = new Thread(waitRunner, "SplashThread");
        splashThread.start();
    }

}
