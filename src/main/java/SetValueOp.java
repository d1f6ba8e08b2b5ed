/*
 * Applies one cell edit to a FormDataFile and records its inverse: perform reads the current
 * value, writes the new one, pushes a SetValueOp holding the old value, then notifies the view.
 */
import java.util.Stack;

/**
 * Sets one value of a record; the reverse sets the old value back.
 */
public final class SetValueOp implements EditOperation {
  private int          record;
  private int          field;
  private FieldValue value;

  public SetValueOp(int record, int field, FieldValue value) {
    this.record = record;
    this.field  = field;
    this.value  = value;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    FieldValue oldValue = model.getValue(this.record, this.field);

    model.setValue(this.record, this.field, this.value);

    // The inverse goes onto whichever stack the caller passes, so one class serves both undo and
    // redo.
    stack.push(new SetValueOp(this.record, this.field, oldValue));

    view.onValueChanged(this.record, this.field);
  }
}
