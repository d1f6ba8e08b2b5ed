import java.util.Stack;
import java.util.Vector;

/**
 * Imports rows of text as new records appended to the source. data
 * is a Vector of rows, each a Vector of String; fieldMapping[c] is the field that column c goes
 * to, or -1. The reverse removes the appended records and pushes this object again, so a redo
 * imports the same rows once more.
 */
public final class ImportRecordsOp implements EditOperation {
  private Vector    data;
  private int[]     fieldMapping;
  private CsvFormat format;

  public ImportRecordsOp(Vector data, int[] fieldMapping, CsvFormat format) {
    this.data         = data;
    this.fieldMapping = fieldMapping;
    this.format       = format;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    final int start = model.getRecordCount();

    // The first row holds field names when the format says so.
    for (int i = this.format.isUseHeader() ? 1 : 0; i < this.data.size(); i++) {
      Vector row = (Vector) this.data.get(i);
      int record = model.getRecordCount();

      model.insertRecord(record);

      for (int c = 0; c < this.fieldMapping.length && c < row.size(); c++) {
        int field = this.fieldMapping[c];

        if (field < 0) {
          continue;
        }

        int type = model.getFieldType(field);
        FieldValue value = ValueTypes.createValue(type, (String) row.get(c));

        // A file holding an invalid value does not load again, so it is stored empty instead.
        if (!value.isValid()) {
          value = ValueTypes.createValue(type, "");
        }

        model.setValue(record, field, value);
      }
    }

    final int end = model.getRecordCount();

    stack.push(new EditOperation() {
      public final void perform(FormDataFile model, Stack stack, EditListener view) {
        for (int r = end - 1; r >= start; r--) {
          model.removeRecord(r);
        }

        stack.push(ImportRecordsOp.this);

        view.onRecordDeleted(start);
      }
    });

    view.onImportComplete(end != start ? start : start - 1);
  }
}
