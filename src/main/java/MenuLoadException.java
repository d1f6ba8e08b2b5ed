/**
 * Thrown when the menu tree file could not be loaded. Like MenuSaveException it carries no message
 * or cause.
 */
public final class MenuLoadException extends Exception {}
