/*
 * Maps the file names in a project's image directory to integer indices shifted by a fixed offset,
 * and records which names have been looked up. The directory is listed once, at construction.
 * indexOf marks each hit in the used array, and getUsed and getNames return the arrays themselves.
 */
import java.io.File;
import java.util.Hashtable;

public class FileIndex
{

    public FileIndex(Project project, int offset)
    {
        this.offset = offset;
        String s = project.getImageDirectory();
        names = (new File(s)).list();
        // File.list returns null when the directory is missing or cannot be read, so an empty
        // index is used in that case.
        if(names == null)
            names = new String[0];
        // The capacity is about nine eighths of the name count, for example 18 for 16 names.
        indexByName = new Hashtable(names.length + names.length / 8);
        used = new boolean[names.length];
        for(int j = 0; j < names.length; j++)
        {
            indexByName.put(names[j], new Integer(j));
            used[j] = false;
        }

    }

    public int indexOf(String s)
    {
        // Null or empty names return -1 without marking anything as used.
        if(s == null || "".equals(s))
            return -1;
        Integer integer;
        if((integer = (Integer)indexByName.get(s)) != null)
        {
            int i = integer.intValue();
            used[i] = true;
            // For example, with offset 100 the name at list position 3 yields 103.
            return offset + i;
        } else
        {
            return -1;
        }
    }

    public int size()
    {
        return names.length;
    }

    public String[] getNames()
    {
        return names;
    }

    public boolean[] getUsed()
    {
        return used;
    }

    private Hashtable indexByName;
    private String names[];
    private boolean used[];
    private int offset;
}
