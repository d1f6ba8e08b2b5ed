import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The licence check. It keeps the key it is given, but this program holds no key format
 * and no key check, so no key registers it: isRegistered() is always false and the
 * unregistered limits stay in force.
 */
public final class Registration {
    private String key;
    private String keyPath;

    public Registration() {
    }

    /** Reads the key kept in a file at start; an unreadable file leaves no key. */
    public void loadKey(String path) {
        key = readFile(path);
    }

    public void registerFromFile(String path) {
        key = readFile(path);
    }

    public void registerFromText(String key) {
        this.key = key;
    }

    public boolean isRegistered() {
        return false;
    }

    public String getKey() {
        return key;
    }

    public void setKeyPath(String path) {
        keyPath = path;
    }

    private static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer text = new StringBuffer();
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) > 0)
                    text.append(buffer, 0, count);
                return text.toString();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
