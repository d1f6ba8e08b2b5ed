import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class RegistrationTest {

    @Test
    public void keysFromTextOrFileAreKeptButRefused() throws Exception {
        Registration registration = new Registration();
        registration.registerFromText("ABCD-1234");
        assertEquals("ABCD-1234", registration.getKey());
        assertFalse(registration.isRegistered());

        File file = File.createTempFile("user", ".key");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("KEY FROM FILE".getBytes("UTF-8"));
        out.close();
        registration.registerFromFile(file.getAbsolutePath());
        assertEquals("KEY FROM FILE", registration.getKey());
        assertFalse(registration.isRegistered());

        registration.loadKey(file.getAbsolutePath() + ".missing");
        assertNull(registration.getKey());
        assertFalse(registration.isRegistered());
    }
}
