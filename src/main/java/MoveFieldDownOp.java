import java.util.Stack;

/**
 * Moves a field one place down; the reverse moves it up again.
 */
public final class MoveFieldDownOp implements EditOperation {
  private int field;

  public MoveFieldDownOp(int field) {
    this.field = field;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.swapFields(this.field, this.field + 1);

    stack.push(new MoveFieldUpOp(this.field + 1));

    view.onFieldMovedDown(this.field + 1);
  }
}
