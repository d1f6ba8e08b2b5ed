/*
 * Accepts only regular files whose extension after the last dot is exe in any letter case, so
 * "RUN.EXE" passes but "run" or a directory does not.
 */
import java.io.File;
import java.io.FileFilter;

final class ExeFileChecker implements FileFilter {

    @Override
    public final boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String fileName = file.getName();
        int dotPos = fileName.lastIndexOf('.');
        String extension = (dotPos < 0) ? "" : fileName.substring(dotPos + 1);
        return extension.equalsIgnoreCase("exe");
    }

}
