/*
 * Looks up texts in a resource bundle loaded once when the class initialises and returns the key
 * itself for a missing entry, so a lookup never fails on an absent text. Every public getter ends
 * in get; the argument forms fill {0} and then {1} by literal replacement, and getLabel and
 * getMnemonic split a label at its first '&'.
 */
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts, read from /res/messages.properties. {0} and {1} in a text are
 * replaced by the arguments as plain text; a label marks its mnemonic with '&'.
 */
public final class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("res.messages");

    private Messages() {
    }

    public static String get(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String get(String key, String arg0) {
        return replace(get(key), "{0}", arg0);
    }

    public static String get(String key, String arg0, String arg1) {
        // {0} is filled first, so an arg0 that contains {1} has it replaced by arg1 as well.
        return replace(get(key, arg0), "{1}", arg1);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String getString(String key, String arg0) {
        return get(key, arg0);
    }

    public static String getMessage(String key) {
        return get(key);
    }

    public static String getMessage(String key, String arg0) {
        return get(key, arg0);
    }

    public static String format(String key, String arg0) {
        return get(key, arg0);
    }

    public static String localize(String key) {
        return get(key);
    }

    public static String localize(String key, String arg0) {
        return get(key, arg0);
    }

    /** The label text without its '&' mnemonic marker. */
    public static String getLabel(String key) {
        String text = get(key);
        int pos = text.indexOf('&');
        if (pos < 0)
            return text;
        // Only the first '&' is removed: "Save &As" gives "Save As".
        return text.substring(0, pos) + text.substring(pos + 1);
    }

    /** The key code of the letter after '&', 0 when the label has none. */
    public static int getMnemonic(String key) {
        String text = get(key);
        int pos = text.indexOf('&');
        if (pos < 0 || pos + 1 >= text.length())
            return 0;
        // An upper-case letter equals its KeyEvent VK code: "Save &as" gives 'A', 65; a trailing
        // '&' gives 0.
        return Character.toUpperCase(text.charAt(pos + 1));
    }

    private static String replace(String text, String marker, String value) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int pos;
        // Searching resumes after each inserted value, so a value holding the marker is not
        // replaced again.
        while ((pos = text.indexOf(marker, start)) >= 0) {
            result.append(text.substring(start, pos)).append(value);
            start = pos + marker.length();
        }
        return result.append(text.substring(start)).toString();
    }
}
