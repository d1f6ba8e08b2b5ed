import java.util.Stack;

/**
 * Moves a record one place up; the reverse moves it down again.
 */
public final class ShiftBackOp implements EditOperation {
  private int record;

  public ShiftBackOp(int record) {
    this.record = record;
  }

  public final void perform(FormDataFile model, Stack stack, MenuController view) {
    model.swapRecords(this.record - 1, this.record);

    stack.push(new ShiftForwardOp(this.record - 1));

    view.onRecordMoved(this.record - 1);
  }
}
