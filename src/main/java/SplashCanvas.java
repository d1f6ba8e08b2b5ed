import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet's splash screen: the splash image centred on white and, for a MIDlet built by an
 * unregistered copy, the notice text near the bottom. A key press is remembered, so Booklet can
 * end the splash early.
 */
public class SplashCanvas extends Canvas {

    /**
     * The same text as the extra root menu item of an unregistered build (MidletGenerator).
     */
    private static final String NOTICE = "This midlet created by 'Tabulo'\nhttp://www.tabulo.example/";

    private Image image;
    private boolean notice;
    private boolean keyPressed;

    public SplashCanvas(String imagePath, boolean notice) {
        this.image = null;
        this.notice = notice;
        this.keyPressed = false;
        // A path that cannot be loaded leaves the splash without an image.
        if (imagePath != null) {
            try {
                this.image = Image.createImage(imagePath);
            } catch (IOException e) {
                this.image = null;
            }
        }
    }

    public boolean isKeyPressed() {
        return keyPressed;
    }

    protected void keyPressed(int keyCode) {
        keyPressed = true;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (image != null)
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        // The notice marks an unregistered build and is drawn whenever the flag is set.
        if (notice) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int lineHeight = font.getHeight();
            int split = NOTICE.indexOf('\n');
            g.setFont(font);
            g.setColor(0x000000);
            g.drawString(NOTICE.substring(0, split), width / 2, height - 2 * lineHeight - 2,
                Graphics.HCENTER | Graphics.TOP);
            g.drawString(NOTICE.substring(split + 1), width / 2, height - lineHeight - 2,
                Graphics.HCENTER | Graphics.TOP);
        }
    }
}
