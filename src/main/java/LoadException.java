/**
This exception is thrown when a form file or a project could not be loaded.
*/

public final class LoadException extends Exception {
}
