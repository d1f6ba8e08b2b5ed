/**
 * Kind 0 in ValueTypes; any text is valid, and isEnabled means the text is empty.
 */
public final class TextValue implements FieldValue {

    private String text;
    
    public TextValue(String text) {
	this.text = text;
    }
    
    public final int getCount() { return 0; }
    
    public final String getName() { return this.text; }
    
    public final boolean isEnabled() { return (this.text.length() == 0); }
    
    public final boolean isValid() { return true; }
}
