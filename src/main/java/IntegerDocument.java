/*
 * Document that accepts an edit only when the resulting text is an optional leading minus followed
 * by digits that fit in an int. Each edit is applied to a copy first, and the real text changes
 * only if the copy passes.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class IntegerDocument extends PlainDocument {
	
    protected IntegerDocument() {
	super();
    }

    /**
     * Empty text and a lone "-" pass. The overflow test rejects 2147483648: with accum 214748364
     * and inc 8, the limit (2147483647 - 8) / 10 is 214748363, which accum exceeds. With inc 7 the
     * limit is 214748364, so 2147483647 passes.
     */
    private static boolean isNumeric(StringBuffer string) {
        int accum = 0;

        for (int i = 0; i < string.length(); i += 1) {
            char digit = string.charAt(i);

            if (i == 0 && digit == '-') continue;

            if (digit < '0') return false;
            if (digit > '9') return false;

            int inc = (digit - '0');

            if (accum > (Integer.MAX_VALUE - inc) / 10) return false;

            accum = accum*10 + inc;
        }

        return true;
    }

    public final void insertString(int offs, String string, AttributeSet a) throws BadLocationException {
        StringBuffer buffer = new StringBuffer(this.getText(0, getLength()));
        buffer.insert(offs, string);

        if (isNumeric(buffer))
            super.insertString(offs, string, a);
    }
	
    /**
     * The text left after deletion gets the same check.
     */
    public final void remove(int offs, int len) throws BadLocationException {
        StringBuffer buffer = new StringBuffer(this.getText(0, getLength()));
        buffer.delete(offs, offs + len);

        if (isNumeric(buffer))
            super.remove(offs, len);
    }
}
