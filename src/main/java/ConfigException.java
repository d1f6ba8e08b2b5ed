/**
 * Checked exception that carries only a message string.
 */
final class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
