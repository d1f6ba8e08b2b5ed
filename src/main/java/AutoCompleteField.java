import javax.swing.JTextField;
import javax.swing.text.Document;

public final class AutoCompleteField extends JTextField {
    
    /**
     * source and column are read by AutoCompleteDocument; ValueCellEditor sets column before each
     * edit.
     */
    FormDataFile source;
    int column;
    
    public AutoCompleteField(FormDataFile source) {
        super();
        this.source = source;
    }
	
    public final Object getValue() {
        return new TextValue(this.getText());
    }
	
    public final void setValue(FieldValue value) {
        this.setText(value.getText());
    }
    
    public final void setColumn(int column) {
        this.column = column;
    }
	
    /**
     * Replacing the model makes every insert, including setText, run autocompletion.
     */
    protected final Document createDefaultModel() {
        return new AutoCompleteDocument(this);
    }
}
