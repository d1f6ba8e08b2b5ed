/**
 * Receiver of the commands of an ActionGroup: runs a command by its id and
 * tells which commands may run now.
 */
public interface ActionHandler {

  /** Sets true the flags of the ids that may run now (all were cleared before the call). */
  void updateMenuState(boolean[] state);

  /** Runs command id; true when it was handled. */
  boolean performAction(int id);
}
