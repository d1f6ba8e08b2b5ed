import java.io.File;
import java.io.FileFilter;

/**
 * File filter for CSV files.
 */
final class CsvFileChecker implements FileFilter {
    /**
     * Returns whether or not the abstract pathname matches the check
     * @param pathname to be checked
     * @return <code>true</code> if accepted, <code>false</code> otherwise
     * @see java.io.FileFilter#accept
     */
    @Override
    public final boolean accept(File pathname) {
        if (!pathname.isFile()) {
            return false;
        }

        String filename = pathname.getName();
        // Only the text after the last dot counts: "a.tar.csv" gives "csv", "data.CSV" matches
        // case-insensitively, and a name without a dot never matches.
        int index = filename.lastIndexOf('.');
        String extension;

        if (index < 0) {
            extension = "";
        } else {
            extension = filename.substring(index + 1);
        }

        return extension.equalsIgnoreCase("csv");
    }
}
