import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * One command of an ActionGroup, shared by its menu items, toolbar buttons and key.
 * Performing it hands the id to the group.
 */
public final class ActionItem extends AbstractAction {
    private final ActionGroup group;
    private final int id;

    public ActionItem(String label, String iconResource, ActionGroup group, int mnemonic, KeyStroke keyStroke, int id) {
        super(label, ComponentFactory.loadGifIcon(iconResource));
        this.group = group;
        this.id = id;
        // Toolbar buttons show the icon only, so the label doubles as the tooltip.
        putValue(Action.SHORT_DESCRIPTION, label);
        if (mnemonic != 0)
            putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
        if (keyStroke != null)
            putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public void actionPerformed(ActionEvent e) {
        group.handleAction(id);
    }
}
