/*
 * Groups a fixed number of Swing actions that share one ActionHandler and lets them be placed in
 * toolbars, menus and popup menus. A subclass states the count and fills each id slot with
 * addAction. handleAction passes an id to the handler's performAction, then calls refreshEnabled.
 * refreshEnabled clears a shared flag array, lets the handler's updateMenuState set the flags, and
 * copies each flag to its ActionItem, so the enabled state changes after every handled action.
 * Each placement helper treats id -1 as a separator.
 */
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public abstract class ActionGroup {
    private ActionHandler handler;
    private boolean[] enabled;
    private ActionItem[] actions;
    private Object userData;

    protected ActionGroup(ActionHandler handler) {
        this.handler = handler;
        // getActionCount runs inside this superclass constructor, before the subclass's own fields
        // are initialized, so it must return a value that does not depend on them.
        this.actions = new ActionItem[getActionCount()];
        this.enabled = new boolean[getActionCount()];
        this.userData = null;
    }

    protected abstract int getActionCount();

    protected final void addAction(int id, String label, String iconResource, int mnemonic, KeyStroke keyStroke) {
        actions[id] = new ActionItem(label, iconResource, this, mnemonic, keyStroke, id);
    }

    protected final void addAction(int id, String label, String iconResource, int mnemonic) {
        actions[id] = new ActionItem(label, iconResource, this, mnemonic, null, id);
    }

    protected final void addAction(int id, String label, String iconResource) {
        actions[id] = new ActionItem(label, iconResource, this, 0, null, id);
    }

    public final ActionItem getAction(int id) {
        return actions[id];
    }

    /**
     * Every id from 0 to count-1 must have been filled by addAction, because each slot's
     * setEnabled is called. Flags reset to false first, so the handler only needs to set the ids
     * that should be enabled.
     */
    public final void refreshEnabled() {
        int count = getActionCount();
        for (int i = 0; i < count; i++)
            enabled[i] = false;
        handler.updateMenuState(enabled);
        for (int i = 0; i < count; i++)
            actions[i].setEnabled(enabled[i]);
    }

    public final boolean handleAction(int id) {
        // The result comes from the handler, but the enabled states are refreshed even when it
        // returns false.
        boolean result = handler.performAction(id);
        refreshEnabled();
        return result;
    }

    public final Object getUserData() {
        return userData;
    }

    public final void setUserData(Object data) {
        userData = data;
    }

    public final void addToToolBar(JToolBar toolBar, int id) {
        if (id == -1) {
            toolBar.addSeparator();
            return;
        }
        Action action = actions[id];
        JButton button = new JButton(action);
        button.setFocusable(false);
        // Text and mnemonic are cleared so the toolbar button shows only the action's icon.
        button.setText(null);
        button.setMnemonic(0);
        // The small icon must be an ImageIcon. The button gets 8 pixels of padding across and 6
        // down, so a 16x16 icon gives a fixed 24x22 button.
        ImageIcon icon = (ImageIcon)action.getValue(Action.SMALL_ICON);
        Dimension size = new Dimension(icon.getIconWidth() + 8, icon.getIconHeight() + 6);
        button.setPreferredSize(size);
        button.setMaximumSize(size);
        toolBar.add(button);
    }

    public final void addToMenu(JMenu menu, int id) {
        if (id == -1) {
            menu.addSeparator();
            return;
        }
        JMenuItem item = new JMenuItem(actions[id]);
        // Menu entries drop the icon and show only the action's text.
        item.setIcon(null);
        menu.add(item);
    }

    public final void addToPopupMenu(JPopupMenu menu, int id) {
        if (id == -1) {
            menu.addSeparator();
            return;
        }
        JMenuItem item = new JMenuItem(actions[id]);
        item.setIcon(null);
        menu.add(item);
    }
}
