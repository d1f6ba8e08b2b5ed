/*
 * Text editor whose document completes typed text from a FormDataFile. createDefaultModel installs
 * an AutoCompleteDocument that holds this field and reads source and field at each insert.
 */
import javax.swing.JTextField;
import javax.swing.text.Document;

public final class AutoCompleteField extends JTextField {
    
    /**
     * source and field are read by AutoCompleteDocument; ValueCellEditor sets field before each
     * edit.
     */
    FormDataFile source;
    int field;
    
    public AutoCompleteField(FormDataFile source) {
        super();
        this.source = source;
    }
	
    /**
     * Wraps whatever text is shown, including a completion still selected, as a text-kind value.
     */
    public final Object getValue() {
        return new TextValue(this.getText());
    }
	
    public final void setValue(FieldValue value) {
        this.setText(value.getText());
    }
    
    public final void setField(int field) {
        this.field = field;
    }
	
    /**
     * JTextField calls this from its own constructor, before source is assigned; the document only
     * reads source later, when text is inserted.
     */
    protected final Document createDefaultModel() {
        return new AutoCompleteDocument(this);
    }
}
