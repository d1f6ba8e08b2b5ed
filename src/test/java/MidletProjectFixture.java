import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * Test helper (not a test): writes a small project with two sources, a menu tree and an image
 * folder, and runs the MIDlet generator on it without a window.
 */
public class MidletProjectFixture {

    /** Children of the root menu: two views, a submenu with a text and a picture, a search. */
    static final String MENU = "<view title='People' field='name' query='all()' order='0'/>"
        + "<view title='Nobody' field='name' query='[age] &gt; 1000' order='0'/>"
        + "<submenu title='More'><text-screen title='About' text='Hello text'/>"
        + "<picture-screen title='Picture' img='pic.png'/></submenu><search-screen title='Find'>"
        + "<search-item enabled='1' label='Name' field='name'/><search-item enabled='0' label='Age' field='age'/>"
        + "<search-item enabled='1' label='City' field='city'/></search-screen>";

    /** Fields of the second source; its NAME shares the global field of people's name. */
    static final String PET_FIELDS = field("NAME", 0, "Pet", "0010") + field("kind", 0, "Kind", "0000");

    /**
     * people: name (title), age (number, shown when missing), city (dictionary), photo (image,
     * no label), secret (hidden); 8 records, Person3 without age, even ones in Berlin.
     * pets: Rex and Tom. Page size 3, so People shows 10 rows on 4 pages.
     */
    static File write(File dir, String menu, String petFields) throws IOException {
        new File(dir, "images").mkdirs();
        String[] images = {"splash.png", "photo1.png", "pic.png"};
        for (int i = 0; i < images.length; i++) {
            BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, Color.RED.getRGB());
            ImageIO.write(image, "png", new File(dir, "images/" + images[i]));
        }
        text(new File(dir, "images/readme.txt"), "not an image");
        text(new File(dir, "demo.mbui"), "<midlet-ui version='2.0'><main-menu title='Demo menu'"
            + " splash-screen='splash.png'>" + menu + "</main-menu></midlet-ui>");
        String people = "";
        for (int i = 1; i <= 8; i++) {
            people += record("Person" + i, i == 3 ? "" : String.valueOf(20 + i), i % 2 == 0 ? "Berlin" : "Paris",
                i == 1 ? "photo1.png" : "", "s" + i);
        }
        source(new File(dir, "people.bmds"), field("name", 0, "Name", "0010") + field("age", 1, "Age", "1000")
            + field("city", 0, "City", "0001") + field("photo", 2, "", "0000") + field("secret", 0, "Secret", "0100"),
            people);
        source(new File(dir, "pets.bmds"), petFields, record("Rex", "dog") + record("Tom", "cat"));
        File file = new File(dir, "demo.mbpr");
        text(file, "<project version='2.0'><properties><property name='name' value='Demo'/>"
            + "<property name='image-subdirectory' value='images'/><property name='output-subdirectory' value='out'/>"
            + "<property name='jar-file-name' value='demo'/><property name='data-file-size' value='2'/>"
            + "<property name='page-size' value='3'/></properties><midlet-attributes>"
            + "<attribute name='MIDlet-Name' value='Demo'/><attribute name='MIDlet-Vendor' value='Tester'/>"
            + "<attribute name='MIDlet-Icon' value='photo1.png'/>"
            + "<attribute name='MIDlet-Info-URL' value='http://localhost/info?id=5'/></midlet-attributes><localization/>"
            + "<sources><source file='people.bmds'/><source file='pets.bmds'/></sources></project>");
        return file;
    }

    /**
     * Loads the project and generates it as an unregistered copy (MainFrame.launch never ran).
     * Returns the status level, the status text and the whole log.
     */
    static String[] generate(File projectFile) throws Exception {
        unregistered();
        final String[] result = {"", "", ""};
        MidletGenerator.generate(Project.load(projectFile.getPath()), new ProgressReporter() {
            public void appendLog(String message) {
                result[2] += message;
            }

            public void appendText(String message) {
                result[2] += message;
            }

            public void showStatus(String message, int logLevel) {
                result[0] = String.valueOf(logLevel);
                result[1] = message;
                result[2] += message;
            }
        });
        return result;
    }

    /** The registration MainFrame.launch would make; it is never registered. */
    static void unregistered() throws Exception {
        Field registration = MainFrame.class.getDeclaredField("registration");
        registration.setAccessible(true);
        registration.set(null, new Registration());
    }

    /** flags: show-null, hidden, title, dictionary as four 0/1 digits */
    static String field(String name, int type, String label, String flags) {
        return "<field name='" + name + "' type='" + type + "' label='" + label + "' show-null='" + flags.charAt(0)
            + "' hidden='" + flags.charAt(1) + "' title='" + flags.charAt(2) + "' dictionary='" + flags.charAt(3) + "'/>";
    }

    private static String record(String... values) {
        return "<record><data value='" + String.join("'/><data value='", values) + "'/></record>";
    }

    private static void source(File file, String fields, String records) throws IOException {
        text(file, "<mbdata version='2.0'><structure>" + fields + "</structure><records>" + records
            + "</records></mbdata>");
    }

    private static void text(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
