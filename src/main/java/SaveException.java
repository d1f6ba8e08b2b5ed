/**
This exception is thrown when a form file or a project could not be saved.
*/

public final class SaveException extends Exception {
}
