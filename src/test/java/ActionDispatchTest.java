/*
 * Checks that an action of AppActionGroup calls performAction with its own id and then refreshes
 * the enabled states through updateMenuState. RecordingHandler logs each call and, once an action
 * has run, reports that id as enabled.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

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

        public boolean performAction(int id) {
            calls.add("path " + id);
            enabledId = id;
            return true;
        }
    }

    @Test
    public void anItemRunsItsIdThenTheEnabledStatesFollow() {
        RecordingHandler handler = new RecordingHandler();
        AppActionGroup group = new AppActionGroup(handler);
        // enabledId starts at -1, so this first update sets no state and action 6 is disabled.
        group.refreshEnabled();
        assertFalse(group.getAction(6).isEnabled());

        group.getAction(6).actionPerformed(new ActionEvent(this, 0, null));

        // The first "update" comes from refreshEnabled above; the second one follows the click.
        assertEquals("[update, path 6, update]", handler.calls.toString());
        assertTrue(group.getAction(6).isEnabled());
        assertFalse(group.getAction(7).isEnabled());
    }
}
