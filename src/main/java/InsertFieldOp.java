import java.util.Stack;

/**
 * Inserts a field, with empty values or the given ones (one per record); the reverse deletes it
 * and gives the title mark back to the field that lost it.
 */
public final class InsertFieldOp implements EditOperation {
  private int            index;
  private FieldDef       field;
  private FieldValue[] values;

  public InsertFieldOp(int index, FieldDef field, FieldValue[] values) {
    this.index  = index;
    this.field  = field;
    this.values = values;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    // insertField takes the title mark from this field when the new one is the title. The
    // index is the one before the insert, which is valid again once the reverse removed it.
    int titleField = model.findTitleField();

    model.insertField(this.index, this.field);

    if (this.values != null) {
      for (int r = 0; r < this.values.length; r++) {
        model.setValue(r, this.index, this.values[r]);
      }
    }

    stack.push(new DeleteFieldOp(this.index, titleField));

    view.onFieldInserted(this.index);
  }
}
