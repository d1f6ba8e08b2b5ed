/*
 * Assigns each distinct string a stable index in the order it is first added, with "" always at 0
 * for a pool built with a capacity, and writes the table as a count followed by modified-UTF-8
 * strings. add and getIndex share a hash lookup from string to index and an array from index to
 * string. write drops the array, so every add must come before it. The no-argument constructor
 * leaves the fields unset for callers that need only the static file-name helpers, which split
 * paths, check names and keep a ".$$$" backup.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class StringPool {
    private Hashtable index;
    private int count;
    private String[] strings;

    public StringPool(int capacity) {
        this.index = new Hashtable(256);
        this.strings = new String[256];
        this.count = 0;
        // Adding "" first pins it to index 0, which getIndex also returns for unknown strings.
        add("");
    }

    public final int add(String s) {
        // null is stored as "", so both map to the same index.
        if (s == null)
            s = "";
        // A duplicate returns its existing index and does not grow the pool.
        if (index.containsKey(s))
            return getIndex(s);
        Integer key = new Integer(count);
        index.put(s, key);
        int idx = key.intValue();
        // The array doubles when full, so adding the 257th string grows it from 256 to 512.
        if (idx >= strings.length) {
            String[] newArray = new String[strings.length << 1];
            System.arraycopy(strings, 0, newArray, 0, strings.length);
            strings = newArray;
        }
        strings[idx] = s;
        count++;
        return idx;
    }

    public final int getIndex(String s) {
        if (s == null)
            s = "";
        Object obj = index.get(s);
        if (obj instanceof Integer)
            return ((Integer)obj).intValue();
        // An unknown string maps to 0, the index of "".
        System.out.println("ConstString.getStringNum warning no key found (s=" + s + ")");
        return 0;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeShort(count & 0xFFFFF);
        for (int i = 0; i < count; i++)
            out.writeUTF(strings[i]);
        strings = null;
    }

    public StringPool() {}
    
    
    /**
     * Returns the directory part of the file's absolute path
     */
	public static String getParentPath(String fileName) {
		String parent = new File(fileName).getAbsolutePath();
		// Everything before the last separator, so "/a/b/c.txt" on a '/' system gives "/a/b".
		return parent.substring(0, parent.lastIndexOf(File.separatorChar));
	}

	/**
     * Retrieve only file name, without directory and extension
     */
	public static String getBaseName(String fileName) {
		int pos;
		// The directory part is removed first, so a dot in a directory name is not taken as the
		// extension. "dir/file.tar.gz" gives "file.tar".
		if ((pos = fileName.lastIndexOf(File.separatorChar)) >= 0)
			fileName = fileName.substring(pos + 1);
		if ((pos = fileName.lastIndexOf('.')) >= 0)
			return fileName.substring(0, pos);
		return fileName;
	}
	
	/**
	 * Retrieve file extension
	 */
	public static String getExtension(String fileName) {
		int pos;
		if ((pos = fileName.lastIndexOf(File.separatorChar)) >= 0)
			fileName = fileName.substring(pos + 1);
		// Only the text after the last dot counts, so "file.tar.gz" gives "gz" and a name with no
		// dot gives "".
		if ((pos = fileName.lastIndexOf('.')) >= 0)
			return fileName.substring(pos + 1);
		return "";
	}
	
	/**
	 * Removes the extension of the last path element, keeping the directory
	 */
	public static String stripExtension(String fileName) {
		int sep = fileName.lastIndexOf(File.separatorChar);
		int ext;
		// The dot must come after the last separator, so "a.b/c" comes back unchanged.
		if ((ext = fileName.lastIndexOf('.')) > sep) {
			return fileName.substring(0, ext);
		}
		return fileName;
	}
	
	/**
	 * Create directory
	 */
	public static void createDirectory(String d) {
		try {
			try {
				File f = new File(d);
				// Success means the path already is a directory or mkdirs created it. Anything
				// else becomes a DirectoryException, which sneakyThrow rethrows so callers need
				// not declare it.
				if ((f.exists() && f.isDirectory()) || f.mkdirs()) return;
				throw new Exception();
			}
			catch (Exception e) {
				throw new DirectoryException();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Validate file path
	 */
	public static boolean isValidPath(String path) {
		// An empty path counts as valid. The backslash is allowed here as a separator, unlike in
		// isValidName.
		if (path.length() == 0) return true;
		char[] filters = {'/',':','*','?','\"','<','>','|'};
		for (int i = 0; i < filters.length; i ++)
		if (path.indexOf(filters[i]) >= 0)
			return false;
		// Rejecting a trailing backslash also keeps charAt(i + 1) below in range, since a
		// backslash there is never the last char.
		if (path.charAt(0) == '\\' || path.charAt(path.length() - 1) == '\\') return false;
		for (int i = 0; i < path.length(); i++)
		if (path.charAt(i) == '\\' && path.charAt(i + 1) == '\\')
			return false;
		return true;
	}
	
	/**
	 * Validate file name
	 */
	public static boolean isValidName(String name) {
		// An empty name is invalid, and every separator char is banned.
		if (name.length() == 0) return false;
		char[] filters = {'\\','/',':','*','?','\"','<','>','|'};
		for (int i = 0; i < filters.length; i ++)
		if (name.indexOf(filters[i]) >= 0)
			return false;
		return true;
	}
	
	/**
	 * Renames the file to a ".$$$" backup, unless such a backup already exists
	 */
	public static void backupFile(String orig) {
		File f = new File(orig + ".$$$");
		// An existing backup is left alone, so repeated calls keep the first one.
		if (f.exists()) return;
		File s = new File(orig); 
		if (!s.exists()) return;
		s.renameTo(f);
	}
	
	/**
	 * Deletes the ".$$$" backup of the file if present
	 */
	public static void deleteBackup(String orig) {
		File f = new File(orig + ".$$$");
		if (f.exists()) f.delete();
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
