import java.util.Stack;

/**
 * Moves a field one place up; the reverse moves it down again.
 */
public final class MoveFieldUpOp implements EditOperation {
  private int field;

  public MoveFieldUpOp(int field) {
    this.field = field;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.swapFields(this.field - 1, this.field);

    stack.push(new MoveFieldDownOp(this.field - 1));

    view.onFieldMovedUp(this.field - 1);
  }
}
