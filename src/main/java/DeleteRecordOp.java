/*
 * Reads one value per field of the record before removeRecord discards them, then pushes an
 * InsertRecordOp holding those values at the same index, so undo restores both the record's place
 * and its contents.
 */
import java.util.Stack;

/**
 * Deletes a record; the reverse inserts it again with its values.
 */
public final class DeleteRecordOp implements EditOperation {
  private int record;

  public DeleteRecordOp(int record) {
    this.record = record;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    FieldValue[] values = new FieldValue[model.getFieldCount()];

    for (int f = 0; f < values.length; f++) {
      values[f] = model.getValue(this.record, f);
    }

    model.removeRecord(this.record);

    stack.push(new InsertRecordOp(this.record, values));

    view.onRecordDeleted(this.record);
  }
}
