import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing file filter for PNG files.
 */
public final class PngFileFilter extends FileFilter {
    private PngFileChecker checker;

    /**
     * Constructs a new filter instance.
     */
    public PngFileFilter() {
        checker = new PngFileChecker();
    }

    /**
     * Returns whether or not the given file is accepted by the filter.
     * @param f file to be checked
     * @return <code>true</code> if accepted, <code>false</code>  otherwise
     */
    @Override
    public final boolean accept(File f) {
        // Directories are always accepted so the chooser can still navigate into them. The checker
        // itself rejects anything that is not a regular file.
        if (f.isDirectory()) {
            return true;
        }

        return checker.accept(f);
    }

    /**
     * Returns the human readable description of the filter.
     * @return file type description
     */
    @Override
    public final String getDescription() {
        return Messages.getMessage("file-filter-png");
    }
}
