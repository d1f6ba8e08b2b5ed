/*
 * Builds the fixture project once for the whole class, then checks the generator's status, the
 * order of its log, the JAR's entries and the JAD's attributes. It also reads the generated tables
 * back by loading the JAR's own classes in an isolated class loader. The shared result array and
 * the image-name list are filled in generate before any test runs. entry maps an image file name
 * to the JAR entry number the generator gives it. The helpers get and call reach fields and
 * methods of the loaded classes, which the test cannot name when it is compiled, and find collects
 * a search table's hits into a space-separated string.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generates the fixture project and reads the JAR back through the MIDlet's own classes
 * (DataFileReader, AppCommandTable, RowTable, SearchTable), loaded from the JAR alone.
 */
public class GeneratedMidletTest {

    /**
     * A class-level rule, so the folder lives as long as the static output built in generate and
     * every test reads the same JAR and JAD.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the status level, the finish message and the log text returned by the generator, in
     * that order, as the tests index them.
     */
    private static String[] result;
    /**
     * Image folder names in File.list order; that order depends on the platform, so the tests
     * derive entry numbers from this list instead of hard-coding them.
     */
    private static List images;

    @BeforeClass
    public static void generate() throws Exception {
        // Runs once with the fixture menu and pet fields; every test depends on the JAR and JAD
        // produced here.
        result = MidletProjectFixture.generate(MidletProjectFixture.write(folder.getRoot(), MidletProjectFixture.MENU,
            MidletProjectFixture.PET_FIELDS));
        // FileIndex numbers the folder's names in File.list order, from entry 10
        images = Arrays.asList(new File(folder.getRoot(), "images").list());
    }

    private static int entry(String image) {
        // For example, the third listed name gives 12; a name not in the folder gives 9, because
        // indexOf returns -1.
        return 10 + images.indexOf(image);
    }

    @Test
    public void generateWritesJarAndJad() throws Exception {
        // Level "4" is what a successful run reports; configuration errors report "1".
        assertEquals("4", result[0]);
        assertEquals(Messages.get("gen-finish-ok"), result[1]);
        String[] steps = {"gen-info-start", "gen-processing-ui", "gen-processing-data-def", "gen-write-datafiles",
            "gen-write-indexes", "gen-write-dictionary", "gen-write-images", "gen-write-classes", "gen-write-jad"};
        // Each step's message must appear after the previous one: at carries the found position
        // forward, so a step logged out of order makes indexOf return -1 and fails under that
        // step's key.
        for (int i = 0, at = 0; i < steps.length; i++) {
            assertTrue(steps[i], (at = result[2].indexOf(Messages.get(steps[i]), at)) >= 0);
        }

        File jar = new File(folder.getRoot(), "out/demo.jar");
        JarFile jarFile = new JarFile(jar);
        // Every entry name is collected to compare with the exact expected set below, so any extra
        // or missing entry fails.
        HashSet names = new HashSet();
        for (Enumeration e = jarFile.entries(); e.hasMoreElements(); ) {
            JarEntry entry = (JarEntry) e.nextElement();
            names.add(entry.getName());
            if (entry.getName().endsWith(".class")) {
                DataInputStream in = new DataInputStream(jarFile.getInputStream(entry));
                // Skips the 4-byte magic, then reads the minor and major class-file versions as
                // one int, so 52 holds only when the minor version is 0 and the major is 52.
                in.readInt();
                assertEquals(entry.getName(), 52, in.readInt());
            }
        }
        // read verbatim by the emulator and by phones, so nothing is escaped
        assertEquals("http://localhost/info?id=5",
            jarFile.getManifest().getMainAttributes().getValue("MIDlet-Info-URL"));
        jarFile.close();
        // 4 names in the image folder: lists 14, 15, data from 16; the text file is never used
        assertEquals(new HashSet(Arrays.asList(new String[] {"META-INF/MANIFEST.MF", "0", "9", "14", "15", "16",
            "Booklet.class", "AppCommandTable.class", "DataFileReader.class", "RowTable.class", "SplashCanvas.class",
            "SearchTable.class", "" + entry("splash.png"), "" + entry("photo1.png"), "" + entry("pic.png")})), names);

        // the emulator reads the jad as a manifest
        FileInputStream in = new FileInputStream(new File(folder.getRoot(), "out/demo.jad"));
        Attributes jad = new Manifest(in).getMainAttributes();
        in.close();
        // MIDlet-Jar-Size must equal the length of the JAR on disk, so the JAD describes the
        // finished JAR.
        assertEquals(String.valueOf(jar.length()), jad.getValue("MIDlet-Jar-Size"));
        assertEquals("demo.jar", jad.getValue("MIDlet-Jar-URL"));
        // The icon in MIDlet-1 is photo1.png's JAR entry number, given as a resource path with a
        // leading slash.
        assertEquals("Demo, /" + entry("photo1.png") + ", Booklet", jad.getValue("MIDlet-1"));
        assertEquals("http://localhost/info?id=5", jad.getValue("MIDlet-Info-URL"));
    }

    @Test
    public void midletReadsTheTablesBack() throws Exception {
        // Each test builds its reader through a fresh class loader, so static state in the MIDlet
        // classes does not carry over between tests.
        Object reader = reader();
        // The class is loaded through the reader's loader, not the test's, since the JAR classes
        // are only visible there; its static instance field holds the table.
        Object commands = reader.getClass().getClassLoader().loadClass("AppCommandTable").getField("instance").get(null);
        assertEquals(Boolean.TRUE, get(reader, "flag"));
        // root (People, Nobody, More, Find, the unregistered extra item), then More
        assertEquals("[0, 5]", Arrays.toString((int[]) get(commands, "menuFirst")));
        assertEquals("[5, 2]", Arrays.toString((int[]) get(commands, "menuLength")));
        assertEquals("[1, 1, 2, 5, 3, 3, 4]", Arrays.toString((int[]) get(commands, "itemKinds")));
        // The last menu item refers to an image by its JAR entry number.
        assertEquals(entry("pic.png"), ((int[]) get(commands, "itemRefs"))[6]);
        // global fields name, age, city, photo, secret, kind; pets' NAME shares name
        assertEquals("[2, 1, 4, 8, 2, 2]", Arrays.toString((int[]) get(commands, "fieldTypes")));
        assertEquals("[0, 1, 2, 3, 4, 0, 5]", Arrays.toString((int[]) get(commands, "fieldIndexes")));
        assertEquals("[34, 1, 2, 2, 18, 34, 2]", Arrays.toString((int[]) get(commands, "fieldFlags")));
        assertEquals("[14, 15]", Arrays.toString((int[]) get(commands, "listSubRecords")));
        assertEquals(3, get(commands, "sourceFlags"));

        // Opens the list at entry 14 with 3 rows per block: getTotalRows counts all 10 records,
        // while getColumn returns only the current block.
        Object people = call(reader, "openList", 14, 3);
        assertEquals(10, call(people, "getTotalRows"));
        assertEquals("[Person1, Person2, Person3]", Arrays.toString((String[]) call(people, "getColumn", 0)));
        call(people, "setRow", 2);
        // With row 2 current, column 1 reports missing while column 2 holds Paris.
        assertEquals(Boolean.TRUE, call(people, "isMissing", 1));
        assertEquals("Paris", call(people, "getValue", 2));
        // Blocks cover rows 0-2, 3-5, 6-8 and 9, so three advances reach the last block, which
        // holds only the tenth record, Tom, from source index 1.
        for (int i = 0; i < 3; i++) {
            call(people, "nextBlock");
        }
        assertEquals("[Tom]", Arrays.toString((String[]) call(people, "getColumn", 0)));
        assertEquals(1, call(people, "getSourceIndex"));
        // Only the bits in 0x28 are checked, so other position flags may vary.
        assertEquals(0x28, 0x28 & (Integer) call(people, "getPositionFlags"));
        // a view whose query matches nothing still opens
        Object nobody = call(reader, "openList", 15, 3);
        // No rows gives an empty column array rather than null.
        assertEquals(0, call(nobody, "getTotalRows"));
        assertEquals(0, ((String[]) call(nobody, "getColumn", 0)).length);
    }

    @Test
    public void searchMatchesEveryFilledFieldInGlobalOrder() throws Exception {
        Object reader = reader();
        // The last two slots have empty values; both filled criteria must match, so SON in field 0
        // together with BER in field 2 leaves only the even-numbered people.
        assertEquals("Person2 Person4 Person6 Person8 ", find(reader, 4, new int[] {0, 2, 255, 255},
            new String[] {"SON", "BER", "", ""}));
        // With every value empty, all ten records match, the people before the pets.
        assertEquals("Person1 Person2 Person3 Person4 Person5 Person6 Person7 Person8 Rex Tom ",
            find(reader, 4, new int[] {0, 2, 255, 255}, new String[] {"", "", "", ""}));
        // One unmatched criterion empties the result even when the others are blank.
        assertEquals("", find(reader, 4, new int[] {0, 2, 255, 255}, new String[] {"ZZZ", "", "", ""}));
        // kind: a record without the field never matches a filled value
        assertEquals("Rex ", find(reader, 1, new int[] {5, 2}, new String[] {"DO", "X"}));
    }

    private static String find(Object reader, int count, int[] fields, String[] values) throws Exception {
        // findNext is called until it returns false, and column 0 of each hit is appended with a
        // trailing space, so no hits give an empty string.
        Object table = call(reader, "openSearch", count, fields, values);
        StringBuffer found = new StringBuffer();
        while (((Boolean) call(table, "findNext")).booleanValue()) {
            found.append(call(table, "getValue", 0)).append(' ');
        }
        return found.toString();
    }

    /**
     * Loads the JAR's entry 0 with only the JAR and the MIDP/CLDC API, as on a phone. The commands
     * (read last) need a device; a stand-in answering every interface with another one will do.
     */
    private static Object reader() throws Exception {
        // The null parent cuts off the test class path, so only the JAR and the code locations of
        // the lcdui List class and the Connection interface are visible, and a dependency the
        // generated classes lack fails here.
        final ClassLoader loader = new URLClassLoader(new URL[] {new File(folder.getRoot(), "out/demo.jar").toURI()
            .toURL(), javax.microedition.lcdui.List.class.getProtectionDomain().getCodeSource().getLocation(),
            Class.forName("javax.microedition.io.Connection").getProtectionDomain().getCodeSource().getLocation()},
            null) {
            // as a phone's may, the resource streams return fewer bytes than a read asks for
            public InputStream getResourceAsStream(String name) {
                InputStream in = super.getResourceAsStream(name);
                return in == null ? null : new FilterInputStream(in) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps each bulk read at 4 bytes, so reader code that expects one read to
                        // fill its buffer would misparse the tables.
                        return super.read(b, off, Math.min(len, 4));
                    }
                };
            }
        };
        // A device is registered with the factory before any MIDlet class is created; the proxy
        // from stub answers every call made on it.
        Class device = loader.loadClass("org.microemu.device.Device");
        loader.loadClass("org.microemu.device.DeviceFactory").getMethod("setDevice", device)
            .invoke(null, stub(loader, device));
        // The command table is created after the reader and before readHeader, which returns the
        // splash image's entry number; loadBody then reads the rest.
        Object reader = loader.loadClass("DataFileReader").newInstance();
        loader.loadClass("AppCommandTable").newInstance();
        assertEquals(entry("splash.png"), call(reader, "readHeader"));
        call(reader, "loadBody");
        return reader;
    }

    private static Object stub(final ClassLoader loader, Class type) {
        // A call returns null unless its method's return type is an interface; then a new proxy of
        // that type is built from the same loader, so chains of interface-returning calls keep
        // working.
        return Proxy.newProxyInstance(loader, new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // method is null while the stand-in class initialises: List's static command comes first
                if (method == null || !method.getReturnType().isInterface())
                    return null;
                return stub(loader, method.getReturnType());
            }
        });
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones; setAccessible lets private fields be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Methods are matched by name and argument count only, and the first match is invoked;
        // invoke unboxes the boxed int arguments.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length)
                return method.invoke(target, args);
        }
        throw new NoSuchMethodException(name);
    }
}
