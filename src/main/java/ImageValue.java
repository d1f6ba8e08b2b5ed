/**
 * Kind 2 in ValueTypes; isEnabled is true when the text is empty.
 */
public final class ImageValue implements FieldValue {

    private String text;
    
    public ImageValue(String text) {
	this.text = text;
    }
    
    public final int getCount() { return 2; }
    
    public final String getName() { return this.text; }
    
    public final boolean isEnabled() { return (this.text.length() == 0); }
    
    public final boolean isValid() { return true; }
}
