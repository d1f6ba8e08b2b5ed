import java.awt.Graphics;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Emulator splash screen. This is the initial screen shown to the
 * user, and it changes into menu screen when the activate key is pressed.
 */
public final class SplashScreen extends Screen {

    /** Project window that hosts the preview */
    private ProjectWindow    window;

    /** View map */
    private QueryViewMap views;

    /** Splash screen image */
    private ImageIcon   splash;

    /** Constructor. */
    public SplashScreen(ProjectWindow window, QueryViewMap views) {
        // save window
        this.window = window;

        // save view map
        this.views = views;

        // locate splash screen icon
        String icon = ((MenuScreen) window.getProject().getMenuModel().getRoot().getUserObject())
                .getProperty("splash-screen");

        // when we have icon
        if (icon.length() != 0)
            // load splash image
            splash = new ImageIcon(window.getProject().getImageDirectory() + File.separator + icon);
    }

    /** Get label. */
    @Override
    public final String getLabel() {
        // The splash header comes from a message key rather than from the menu root's "title", so
        // it is the same for every project.
        return Messages.getMessage("emulator-splash");
    }

    /** Paint event. */
    @Override
    public final void paint(Graphics g) {
        // only when we have splash image
        if (splash != null) {
            // image x,y
            int ix = (this.width - splash.getIconWidth()) / 2;
            // The image is centred within the area passed to setSize, for example height 214 and
            // icon height 100 give 57. A larger image gets negative offsets and is cropped evenly.
            int iy = (this.height - splash.getIconHeight()) / 2;

            // paint splash image
            splash.paintIcon(window.readHeader(), g, ix, iy);
        }
    }

    /** Handle user input. */
    @Override
    public final void handle(Command command, ScreenHost host) {
        // when activate key is pressed
        if (command.getCode() == 7)
            // change to the menu
            host.replace(new SubMenu(this.window, this.views, this.window.getProject().getMenuModel().getRoot()));
    }

    /** Flush the screen's images. */
    @Override
    public final void flushImages() {
        // when we have image
        if (splash != null)
            // flush the image
            splash.getImage().flush();
    }
}
