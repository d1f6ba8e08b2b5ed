/**
 * Kind 0 in ValueTypes; any text is valid, and isEmpty means the text is empty.
 */
public final class TextValue implements FieldValue {

    private String text;
    
    public TextValue(String text) {
	this.text = text;
    }
    
    public final int getType() { return 0; }
    
    public final String getText() { return this.text; }
    
    public final boolean isEmpty() { return (this.text.length() == 0); }
    
    public final boolean isValid() { return true; }
}
