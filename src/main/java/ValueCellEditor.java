/*
 * Table cell editor that swaps among three components by value kind. getTableCellEditorComponent
 * records the cell's kind in type and loads the value, and getCellEditorValue reads the result
 * back from the component that kind selects. The button component opens an image chooser when
 * pushed and ends editing once a choice returns.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * One editor for all value kinds; getType picks the component: 0 text, 1 number, anything else
 * button.
 */
public final class ValueCellEditor extends DefaultCellEditor implements ActionListener {

    /**
     * 0 means the table view, where the autocomplete field index is the column; otherwise it is
     * the row.
     */
    private int mode;
    private ProjectWindow editorContext;
    private AutoCompleteField textEditor;
    private NumberField numberEditor;
    private ButtonEditor buttonEditor;
    /**
     * Set per cell by getTableCellEditorComponent and read by getCellEditorValue, so it always
     * refers to the cell being edited.
     */
    private int type;
    
    public ValueCellEditor(int mode, ProjectWindow editorContext, FormDataFile source) {
	// DefaultCellEditor needs a component, but this checkbox is never shown, because
	// getTableCellEditorComponent returns the components below.
	super(new JCheckBox());
        
	// Editing starts on a double click.
	setClickCountToStart(2);
        
        this.mode = mode;
        this.editorContext = editorContext;
	this.textEditor = new AutoCompleteField(source);
	this.numberEditor = new NumberField();
	this.buttonEditor = new ButtonEditor();
	this.buttonEditor.setActionCommand("push");
	// Button pushes arrive in actionPerformed as "push".
	this.buttonEditor.addActionListener(this);
    }
    
    protected final void fireEditingStopped() {
	super.fireEditingStopped();
    }
    
    public final Object getCellEditorValue() {
        switch (this.type) {
            case 0:
                return this.textEditor.getValue();
            case 1:
                return this.numberEditor.getValue();
            // Kind 2 and any other kind use the button editor, matching the choice in
            // getTableCellEditorComponent.
            default:
                return this.buttonEditor.getValue();
        }
    }
    
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	// Cell values must be FieldValue instances; any other type fails this cast.
	FieldValue data = (FieldValue) value;
	this.type = data.getType();
        
        final JComponent component;
        switch (this.type) {
            case 0:
                component = this.textEditor;
                // The autocomplete field is the table column in the table view (mode 0),
                // otherwise the row.
                this.textEditor.setField(this.mode == 0 ? column : row);
                this.textEditor.setValue(data);
                break;
            case 1:
                component = this.numberEditor;
                this.numberEditor.setValue(data);
                break;
            default:
                component = this.buttonEditor;
                this.buttonEditor.setValue(data);
                break;
        }
        
	return component;
    }
    
    public final void actionPerformed(ActionEvent e) {
	if (e.getActionCommand() == "push") {
	    // The image is chosen before editing stops, so getCellEditorValue returns the chosen
	    // text.
	    this.buttonEditor.selectImage(this.editorContext);
	    super.fireEditingStopped();
	}
    }
}
