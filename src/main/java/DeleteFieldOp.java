import java.util.Stack;

/**
 * Deletes a field with its values; titleField, when not -1, gets the title mark afterwards. The
 * reverse inserts the field again with its values.
 */
public final class DeleteFieldOp implements EditOperation {
  private int index;
  private int titleField;

  public DeleteFieldOp(int index, int titleField) {
    this.index      = index;
    this.titleField = titleField;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    FieldDef field = model.getField(this.index);
    FieldValue[] values = new FieldValue[model.getRecordCount()];

    for (int r = 0; r < values.length; r++) {
      values[r] = model.getValue(r, this.index);
    }

    model.removeField(this.index);

    if (this.titleField != -1) {
      model.setTitleField(this.titleField);
    }

    stack.push(new InsertFieldOp(this.index, field, values));

    view.onFieldDeleted();
  }
}
