/**
This exception is thrown when a form file could not be saved.
*/

public final class SaveException extends Exception {
}
