/*
 * Checks the message lookup. Every string-literal key passed to a Messages method in the top-level
 * source files must exist in the bundle. Arguments go in as plain text, unknown keys come back
 * unchanged, and labels lose their mnemonic marker.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void everyKeyTheCodeAsksForHasAText() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("res.messages");
        // Matches calls such as Messages.get("key") and captures the key. Calls whose first
        // argument is not a string literal are not checked.
        Pattern call = Pattern.compile("Messages\\.\\w+\\(\\s*\"([^\"]+)\"");
        StringBuilder missing = new StringBuilder();
        int count = 0;
        for (File file : new File("src/main/java").listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Matcher m = call.matcher(text);
            while (m.find()) {
                count++;
                if (!bundle.containsKey(m.group(1)))
                    missing.append(file.getName()).append(": ").append(m.group(1)).append('\n');
            }
        }
        // A floor on the number of matches keeps the test from passing when the folder or the
        // pattern finds nothing.
        assertTrue(count > 400);
        assertEquals("", missing.toString());
    }

    @Test
    public void argumentsReplaceTheirMarkersAsPlainText() {
        assertEquals("The query of view V's failed: bad {1}",
                Messages.get("msg-query-execute-error", "V's", "bad {1}"));
        assertEquals(Messages.get("msg-delete-field-prompt", "x"), Messages.format("msg-delete-field-prompt", "x"));
        assertTrue(Messages.get("se-record-current").contains("{0}"));
        assertEquals("no-such-key", Messages.get("no-such-key"));
        assertTrue(Messages.get("frame-unregistred-version").startsWith(" "));
    }

    @Test
    public void labelsLoseTheirMarkerAndGiveTheMnemonic() {
        assertEquals("Exit", Messages.getLabel("app-exit"));
        assertEquals(KeyEvent.VK_X, Messages.getMnemonic("app-exit"));
        assertEquals("File", Messages.getLabel("frame-menu-file"));
        assertEquals(KeyEvent.VK_F, Messages.getMnemonic("frame-menu-file"));
        // A label without a marker gives a mnemonic of 0.
        assertEquals(0, Messages.getMnemonic("button-ok"));
    }
}
