import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configuration errors end generation with the red status (level 1) naming the cause.
 */
public class GeneratorConfigErrorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String[] generate(String menu, String petFields) throws Exception {
        File dir = folder.newFolder();
        return MidletProjectFixture.generate(MidletProjectFixture.write(dir, menu, petFields));
    }

    private static String failure(String cause) {
        return Messages.get("gen-finish-err", cause);
    }

    @Test
    public void badViewsAndSearchesStopGeneration() throws Exception {
        // the view's index is written (and its sort fails) before the view table, so the message is
        // the parse error naming the view
        String[] result = generate("<view title='Vue9' field='nosuch' query='all()' order='0'/>",
            MidletProjectFixture.PET_FIELDS);
        assertEquals("1", result[0]);
        assertTrue(result[1], result[1].indexOf("Vue9") >= 0);

        result = generate("<view title='W' field='name' query='[name] =' order='1'/>",
            MidletProjectFixture.PET_FIELDS);
        assertEquals("1", result[0]);
        assertEquals(failure(Messages.get("gen-parse-error", "W", "[name] =")), result[1]);

        result = generate("<search-screen title='S'><search-item enabled='1' label='L' field='nosuch'/>"
            + "</search-screen>", MidletProjectFixture.PET_FIELDS);
        assertEquals("1", result[0]);
        assertEquals(failure(Messages.get("gen-search-field-not-found")), result[1]);
    }

    @Test
    public void oneFieldNameWithTwoFormatsStopsGeneration() throws Exception {
        // people's name is inline text; a pooled (dictionary) NAME in pets clashes with it
        String[] result = generate(MidletProjectFixture.MENU, MidletProjectFixture.field("NAME", 0, "Pet", "0001")
            + MidletProjectFixture.field("kind", 0, "Kind", "0000"));
        assertEquals("1", result[0]);
        assertEquals(failure(Messages.get("gen-field-already-exists", "NAME")), result[1]);

        // a disabled search item is skipped, so its unknown field does no harm
        result = generate("<search-screen title='S'><search-item enabled='0' label='L' field='nosuch'/>"
            + "</search-screen>", MidletProjectFixture.PET_FIELDS);
        assertEquals("4", result[0]);
    }
}
