/*
 * Renders FieldValue cells by giving only their text to the default label renderer and then
 * setting its alignment.
 */
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class ValueCellRenderer extends DefaultTableCellRenderer {
	
    /**
     * Shows only the text. Alignment follows the kind: image centered, number right, text left.
     */
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	FieldValue data = (FieldValue) value;
	final String name = data.getText();
	
	// DefaultTableCellRenderer is itself a JLabel and returns itself, so this cast holds.
	JLabel label = (JLabel) super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
        
        // One label renders every cell, so a kind outside 0 to 2 keeps the alignment left by the
        // previous cell.
        switch (data.getType()) {
            case 2:
                label.setHorizontalAlignment(SwingConstants.CENTER);
            break;
            case 1:
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
            case 0:
                label.setHorizontalAlignment(SwingConstants.LEFT);
            break;
        }
	
	return label;
    }
}
