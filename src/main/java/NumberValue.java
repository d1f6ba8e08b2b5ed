/**
 * Number kind (1) holding raw text. intValue gives 0 for empty or unparsable text. isValid accepts
 * empty text or text that matches Integer.toString of its value, so "7" passes while "07" and "+7"
 * fail.
 */
public final class NumberValue implements FieldValue {

    private String text;
    
    public NumberValue(String text) {
	this.text = text;
    }
    
    public final int getType() { return 1; }

    public final String getText() { return this.text; }
    
    public final boolean isEmpty() { return (this.text.length() == 0); }

    //Valid when empty or written in canonical integer form
    public final boolean isValid() {
        return (! isEmpty()) && (! Integer.toString(intValue()).equals(this.text)) ? false : true;
    }

    public final int intValue() {
        if (isEmpty()) {
            return 0;
        }
        
        try {
            return Integer.parseInt(this.text);
        }
        catch (Exception e) {
            return 0;
        }
    }

}
