/*
 * Fixed colors and fonts for drawing emulated screens; several names hold the same color.
 */
import java.awt.Color;
import java.awt.Font;

public final class EmulatorStyle {
	
    public final static Color colorWhite = Color.WHITE;
    public final static Color colorHighlight = new Color(0x93ceff);

    public final static Color colorText = Color.BLACK;
    public final static Color colorShadow = Color.BLACK;
    /**
     * A null family name selects the default logical font.
     */
    public final static Font boldFont = new Font(null, Font.BOLD, 12);

    public final static Color colorPrimary = Color.BLACK;
    public final static Color colorLight = Color.WHITE;
    public final static Color colorDark = Color.BLACK;
    public final static Font titleFont = new Font(null, Font.BOLD, 12);

    public final static Color colorDarkGray = Color.DARK_GRAY;
    public final static Color colorLightGray = Color.LIGHT_GRAY;
    public final static Color colorEdge = Color.BLACK;
    public final static Color colorNavy = new Color(0x000070);
    /**
     * Style 0 is Font.PLAIN.
     */
    public final static Font smallFont = new Font(null, 0, 10);

    public final static Color colorBlack = Color.BLACK;
    public final static Color colorPaper = Color.WHITE;
    public final static Color colorAlert = Color.RED;

}
