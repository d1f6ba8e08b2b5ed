import java.awt.Insets;

import javax.swing.JButton;

public final class ButtonEditor extends JButton {
	
    private String text;
    
    public ButtonEditor() {
	super();
	this.setMargin(new Insets(0, 0, 0, 0));
    }
    
    /**
     * Returns a new value holding the current text, including any change made by selectImage.
     */
    public final Object getValue() {
	return new ImageValue(text);
    }
    
    public final void setValue(FieldValue data) {
	this.text = data.getText();
	this.setText(this.text);
    }
    
    /**
     * Changes only the stored text, not the button label.
     */
    public final void selectImage(ProjectWindow editorContext) {
	this.text = editorContext.selectImage(this.text);
    }
}
