/*
 * Maps value kinds to display names, builds values, and orders or matches them for tables and
 * combo boxes.
 */
import javax.swing.JComboBox;

public final class ValueTypes {
	
    /**
     * The array index is the value kind (0 text, 1 number, 2 image) and matches each value's
     * getType.
     */
    private final static String[] typeNames = {
        Messages.get("type-text"),
        Messages.get("type-number"),
        Messages.get("type-image")
    };

    public final static String getTypeName(int valueType) {
        // A kind outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return typeNames[valueType];
    }

    public final static void fillComboBox(JComboBox box) {
        box.removeAllItems();

        // Combo index i equals kind i.
        for (int i = 0; i < typeNames.length; i += 1)
            box.addItem(typeNames[i]);
    }

    public final static FieldValue createValue(int valueType, String string) {
        switch (valueType) {
            case 0:
                return new TextValue(string);
            case 1:
                return new NumberValue(string);
            // Kind 2 and any other kind become an image value.
            default:
                return new ImageValue(string);
        }
    }

    public final static int compareValues(FieldValue a, FieldValue b) {
        // The kind of a decides. Text and images compare ignoring case, so "10" sorts before "9".
        if (a.getType() != 1) return a.getText().compareToIgnoreCase(b.getText());

        boolean emptyA = a.isEmpty();
        boolean emptyB = b.isEmpty();

        // For numbers, empty sorts first ("" vs "5" gives -1), and "10" vs "9" gives 1. b is cast
        // as well, so it must also be a number.
        if (emptyA && emptyB) return 0;
        else if (emptyA) return -1;
        else if (emptyB) return 1;

        return Integer.compare(((NumberValue)a).intValue(), ((NumberValue)b).intValue());
    }

    public final static boolean equalValues(FieldValue a, FieldValue b) {
        // Exact, case-sensitive text match with kind ignored, so "Apple" and "apple" compare as 0
        // but are not equal.
        return a.getText().equals(b.getText());
    }
}
