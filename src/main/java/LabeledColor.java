/*
 * Immutable pair of a display label and an AWT color.
 */
import java.awt.Color;

public final class LabeledColor {
	
    private String label;
    private Color color;
    
    public LabeledColor(String label, Color color) {
        this.label = label;
        this.color = color;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final Color getColor() {
        return this.color;
    }
}
