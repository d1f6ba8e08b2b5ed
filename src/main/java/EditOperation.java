import java.util.Stack;

/**
 * One undoable edit of a data source: the undo model of the views.
 * perform applies the change to the model, pushes exactly one EditOperation that reverses it on the
 * stack and tells the view once, with indexes valid after the change. An operation keeps no view
 * state, so an edit made in one view can be undone in another.
 */
public interface EditOperation {

  void perform(FormDataFile model, Stack stack, EditListener view);
}
