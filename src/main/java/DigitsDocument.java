/*
 * Restricts a Swing text document to digit characters and a maximum length, dropping any insertion
 * that would break either rule.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class DigitsDocument extends PlainDocument {

    /**
     * The initial 5 is always replaced, because the only constructor assigns its argument.
     */
    private int maxLength = 5;

    public DigitsDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * The whole string is checked at once. With maxLength 5 and 3 characters present, "42" is
     * inserted (total 5). "123" (total 6) or "4a" is turned into an empty insert, not an
     * exception.
     */
    @Override
    public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        // ensure max. document length
        boolean ok = getLength() + str.length() <= maxLength;
        // ensure characters
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                // A single bad character rejects the whole string, so nothing is ever partially
                // inserted.
                ok = false;
            }
        }
        // correct string
        String corrected = ok ? str : "";
        // call default implementation
        super.insertString(offset, corrected, a);
    }

}
