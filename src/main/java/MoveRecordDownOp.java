import java.util.Stack;

/**
 * Moves a record one place down; the reverse moves it up again.
 */
public final class MoveRecordDownOp implements EditOperation {
  private int record;

  public MoveRecordDownOp(int record) {
    this.record = record;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.swapRecords(this.record, this.record + 1);

    stack.push(new MoveRecordUpOp(this.record + 1));

    view.onRecordMovedDown(this.record + 1);
  }
}
