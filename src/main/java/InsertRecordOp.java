import java.util.Stack;

/**
 * Inserts a record, empty or holding the given values (one per field); the reverse deletes it.
 */
public final class InsertRecordOp implements EditOperation {
  private int            record;
  private FieldValue[] values;

  public InsertRecordOp(int record, FieldValue[] values) {
    this.record = record;
    this.values = values;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.insertRecord(this.record);

    if (this.values != null) {
      for (int f = 0; f < this.values.length; f++) {
        model.setValue(this.record, f, this.values[f]);
      }
    }

    stack.push(new DeleteRecordOp(this.record));

    view.onRecordInserted(this.record);
  }
}
