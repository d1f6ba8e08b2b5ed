/**
 * Declares the four emulator commands (new, delete, copy, change) with localized labels and
 * identifier strings for an ActionHandler; getActionCount() reports the same four.
 */
public final class EmulatorToolbar extends ActionGroup {

    public EmulatorToolbar(ActionHandler handler) {
        super(handler);
        // EmulatorPanel.performAction() dispatches on action indices 0 to 3.
        addAction(0, Messages.get("emulator-setup-new"), "emulator-new");
        addAction(1, Messages.get("emulator-setup-delete"), "emulator-delete");
        addAction(2, Messages.get("emulator-setup-copy"), "emulator-copy");
        addAction(3, Messages.get("emulator-setup-change"), "emulator-change");
    }

    @Override
    protected final int getActionCount() {
        return 4;
    }

}
