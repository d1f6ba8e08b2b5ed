import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.junit.Test;

public class ActionDispatchTest {

    static class RecordingHandler implements ActionHandler {
        final List<String> calls = new ArrayList<String>();
        int enabledId = -1;

        public void updateMenuState(boolean[] state) {
            calls.add("update");
            if (enabledId >= 0)
                state[enabledId] = true;
        }

        public boolean path(int id) {
            calls.add("path " + id);
            enabledId = id;
            return true;
        }
    }

    @Test
    public void anItemRunsItsIdThenTheEnabledStatesFollow() {
        RecordingHandler handler = new RecordingHandler();
        AppActionGroup group = new AppActionGroup(handler);
        group.refreshEnabled();
        assertFalse(group.getAction(6).isEnabled());

        group.getAction(6).actionPerformed(new ActionEvent(this, 0, null));

        assertEquals("[update, path 6, update]", handler.calls.toString());
        assertTrue(group.getAction(6).isEnabled());
        assertFalse(group.getAction(7).isEnabled());
    }

    @Test
    public void anItemCarriesLabelMnemonicKeyIconAndTooltip() {
        AppActionGroup group = new AppActionGroup(new RecordingHandler());
        ActionItem save = group.getAction(6);
        assertEquals("Save all", save.getValue(Action.NAME));
        assertEquals("Save all", save.getValue(Action.SHORT_DESCRIPTION));
        assertEquals(KeyEvent.VK_S, ((Integer) save.getValue(Action.MNEMONIC_KEY)).intValue());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), save.getValue(Action.ACCELERATOR_KEY));
        assertTrue(save.getValue(Action.SMALL_ICON) instanceof ImageIcon);
        assertNull(group.getAction(0).getValue(Action.SMALL_ICON));
    }
}
