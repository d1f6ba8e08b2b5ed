/**
 * Checked exception that MenuDocument throws when creating or saving the menu file fails.
 */
public final class MenuSaveException extends Exception {}
