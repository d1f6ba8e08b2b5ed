/**
 * The MIDlet's record search: walks the full index (entry 9, every record in global order) with
 * RowTable and stops at each record whose filled search fields contain the typed texts.
 */
public class SearchTable extends RowTable {
    private int fieldCount;
    private int count;
    private int[] fields;
    private String[] values;
    private boolean started;

    public SearchTable(int fieldCount, int[] fieldTypes) {
        super(fieldTypes);
        this.fieldCount = fieldCount;
    }

    /**
     * The values arrive upper-cased; a field of 255 marks an unused slot.
     */
    public final void open(int count, int[] fields, String[] values) {
        this.count = count;
        this.fields = fields;
        this.values = values;
        this.started = false;
        open(9, 10);
    }

    /**
     * The first call tests row 0, later calls start at the row after the last match. Returns false
     * when no matching row is left.
     */
    public final boolean findNext() {
        if (getTotalRows() == 0)
            return false;
        if (!started) {
            started = true;
            if (matches())
                return true;
        }
        while (getAbsoluteRow() < getTotalRows() - 1) {
            nextRow();
            if (matches())
                return true;
        }
        return false;
    }

    /**
     * Empty values are ignored, so an empty form matches every row.
     */
    private boolean matches() {
        for (int i = 0; i < count; i++) {
            if (fields[i] < fieldCount && values[i].length() > 0) {
                if (getValue(fields[i]).toUpperCase().indexOf(values[i]) < 0)
                    return false;
            }
        }
        return true;
    }
}
