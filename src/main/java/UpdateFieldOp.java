import java.util.Stack;

/**
 * Replaces the definition of a field; titleField is the field that holds the title mark before
 * the new definition is set. The reverse is the same action with the old definition and title
 * field.
 */
public final class UpdateFieldOp implements EditOperation {
  private int      index;
  private FieldDef field;
  private int      titleField;

  public UpdateFieldOp(int index, FieldDef field, int titleField) {
    this.index      = index;
    this.field      = field;
    this.titleField = titleField;
  }

  public final void perform(FormDataFile model, Stack stack, EditListener view) {
    FieldDef oldField = model.getField(this.index);
    int oldTitleField = model.findTitleField();

    model.setTitleField(this.titleField);
    model.setField(this.index, this.field);

    stack.push(new UpdateFieldOp(this.index, oldField, oldTitleField));

    view.onFieldChanged(this.index);
  }
}
