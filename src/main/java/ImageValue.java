/**
 * Kind 2 in ValueTypes; isEmpty is true when the text is empty.
 */
public final class ImageValue implements FieldValue {

    private String text;
    
    public ImageValue(String text) {
	this.text = text;
    }
    
    public final int getType() { return 2; }
    
    public final String getText() { return this.text; }
    
    public final boolean isEmpty() { return (this.text.length() == 0); }
    
    public final boolean isValid() { return true; }
}
