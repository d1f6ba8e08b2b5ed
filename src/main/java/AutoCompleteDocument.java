import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class AutoCompleteDocument extends PlainDocument {
	
    private AutoCompleteField owner;
    
    protected AutoCompleteDocument(AutoCompleteField field) {
	super();
	this.owner = field;
    }
    
    /**
     * After inserting, it appends the rest of the first match and selects it, so more typing
     * replaces it. For example, with "ap" typed and "apple" found, it adds "ple" and selects it.
     * Only typing at the end of the text completes it.
     */
    public final void insertString(int offs, String string, AttributeSet a) throws BadLocationException {
        super.insertString(offs, string, a);
        owner.requestFocus();

        //Autocomplete logic
        String name = this.getText(0, getLength());
        String autocomplete = owner.source.findValueWithPrefix(name, owner.field);

        if (autocomplete != null && offs + string.length() == getLength()) {
            // The match must start with the current text, because only the part after
            // name.length() is added.
            super.insertString(offs+string.length(), autocomplete.substring(name.length()), a);
            owner.setCaretPosition(offs+string.length());
            owner.moveCaretPosition(getLength());
        }
    }
}
