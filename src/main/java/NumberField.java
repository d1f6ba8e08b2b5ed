/*
 * Right-aligned integer field; IntegerDocument restricts typing, and getValue turns the text into
 * a number-kind value.
 */
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

public final class NumberField extends JTextField {
	
    public NumberField() {
	super();
	this.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    public final Object getValue() {
        String name = this.getText();

        // Normalizes non-empty text. "007" becomes "7", and a lone "-" fails to parse and becomes
        // "0". Empty text stays empty.
        if (name.length() != 0) {
            //Normalize number field
            int result = 0;
            try {
                result = Integer.parseInt(name);
            }
            catch (NumberFormatException ex) { }
            name = String.valueOf(result);
        }

        return new NumberValue(name);
    }

    public final void setValue(FieldValue value) {
        this.setText(value.getText());
    }
    
    protected final Document createDefaultModel() {
	return new IntegerDocument();
    }
}
