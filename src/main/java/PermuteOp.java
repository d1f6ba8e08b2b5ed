import java.util.Stack;

/**
 * Puts the records in a new order (a sort by a field); the reverse puts them back with the
 * inverse order.
 */
public final class PermuteOp implements EditOperation {
  private int[] order;
  private int   field;

  public PermuteOp(int[] order, int field) {
    this.order = order;
    this.field = field;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    model.reorderRecords(this.order);

    // Record order[i] went to place i, so the inverse takes place i back to order[i].
    int[] inverse = new int[this.order.length];

    for (int i = 0; i < this.order.length; i++) {
      inverse[this.order[i]] = i;
    }

    stack.push(new PermuteOp(inverse, this.field));

    view.onRecordsSorted(this.field);
  }
}
