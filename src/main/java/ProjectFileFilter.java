import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for project files (*.mbpr).
 */
public final class ProjectFileFilter extends FileFilter {

    @Override
    public final boolean accept(File file) {
        // Directories pass so the file chooser can still navigate into them.
        if (file.isDirectory()) {
            return true;
        }
        // Case is ignored, so X.MBPR also matches, as NewProjectDialog accepts it.
        return StringPool.getExtension(file.getName()).equalsIgnoreCase("mbpr");
    }

    @Override
    public final String getDescription() {
        return Messages.get("file-filter-project");
    }

}
