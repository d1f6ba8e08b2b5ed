import java.io.File;
import java.io.FileFilter;

/**
 * Directories are rejected.
 */
public final class BmdsFileFilter implements FileFilter {

  /**
   * Accepts only regular files with the bmds extension.
   *
   * @param file File
   * @return boolean
   */
  @Override
  public final boolean accept(File file) {
    if (!file.isFile()) {
      return false;
    }

    String extension = StringPool.getExtension(file.getName());

    // Case is ignored, so data.BMDS also matches.
    return extension.equalsIgnoreCase("bmds");
  }
}
