import java.util.Stack;

/**
 * Moves a record one place up; the reverse moves it down again.
 */
public final class MoveRecordUpOp implements EditOperation {
  private int record;

  public MoveRecordUpOp(int record) {
    this.record = record;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.swapRecords(this.record - 1, this.record);

    stack.push(new MoveRecordDownOp(this.record - 1));

    view.onRecordMovedUp(this.record - 1);
  }
}
