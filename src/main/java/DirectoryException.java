/**
 * A directory could not be created (StringPool.createDirectory).
 */
public final class DirectoryException extends RuntimeException {
}
