import java.io.File;
import java.io.FileFilter;

/**
 * File filter for PNG files.
 */
public final class PngFileChecker implements FileFilter {
    /**
     * Returns whether or not the abstract pathname matches the check
     * @param pathname file to be checked
     * @return <code>true</code> if accepted, <code>false</code> otherwise
     * @see java.io.FileFilter#accept
     */
    @Override
    public final boolean accept(File pathname) {
        // Directories and missing paths are rejected before the name is examined.
        if (!pathname.isFile()) {
            return false;
        }

        String filename = pathname.getName();

        String extension = StringPool.getExtension(filename);

        // The match is case-insensitive, so "image.PNG" is accepted too.
        return extension.equalsIgnoreCase("png");
    }
}
