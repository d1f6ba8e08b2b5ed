import java.util.Stack;

/**
 * Moves a record one place down; the reverse moves it up again.
 */
public final class ShiftForwardOp implements EditOperation {
  private int record;

  public ShiftForwardOp(int record) {
    this.record = record;
  }

  public final void perform(FormDataFile model, Stack stack, MenuController view) {
    model.swapRecords(this.record, this.record + 1);

    stack.push(new ShiftBackOp(this.record + 1));

    view.onRecordOrderChanged(this.record + 1);
  }
}
