/*
 * Adapts ExeFileChecker to a Swing file chooser filter, also accepting directories so the user can
 * browse into them, and supplies a localized description.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExeFileFilter extends FileFilter {
    private ExeFileChecker fileChecker = new ExeFileChecker();

    @Override
    public final boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        return fileChecker.accept(file);
    }

    @Override
    public final String getDescription() {
        return Messages.get("file-filter-exe");
    }

}
