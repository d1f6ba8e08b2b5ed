/**
 * Thrown when the menu tree file could not be loaded. Like SaveException2 it carries no message
 * or cause.
 */
public final class LoadException2 extends Exception {}
