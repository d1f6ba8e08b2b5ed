import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing file filter for text files (*.txt), the default of the import and export choosers.
 */
public final class TxtFileFilter extends FileFilter {

    /**
     * Returns whether or not the given file is accepted by the filter.
     * @param f file to be checked
     * @return <code>true</code> for directories and files with the extension "txt" in any case
     */
    @Override
    public final boolean accept(File f) {
        // Directories are accepted so the chooser can still navigate into them.
        if (f.isDirectory()) {
            return true;
        }

        return StringPool.getExtension(f.getName()).equalsIgnoreCase("txt");
    }

    /**
     * Returns the human readable description of the filter.
     * @return file type description
     */
    @Override
    public final String getDescription() {
        return Messages.getMessage("file-filter-txt");
    }
}
