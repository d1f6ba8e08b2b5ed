import java.lang.reflect.Field;

import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test helper (not a test): runs the generated fixture MIDlet (argument: its JAD) in
 * MicroEmulator's headless mode in this JVM, walks through every screen kind as a user would,
 * and prints one line per screen. EmulatorRunTest starts it in a JVM with the emulator jars.
 */
public class MidletScreenDriver {

    /** A number selects that list row, "=a,b" fills the search form, anything else is a command field. */
    private static final String STEPS = "0 3 0 0 prevRecordCommand prevRecordCommand prevRecordCommand"
        + " nextRecordCommand backCommand backCommand 1 backCommand 2 0 backCommand 1 backCommand backCommand 3"
        + " =son,ber searchCommand nextResultCommand nextResultCommand nextResultCommand nextResultCommand"
        + " closeCommand =zzz, searchCommand cancelCommand 4 backCommand exitCommand";

    private static Display display;
    private static CommandListener commands;

    public static void main(final String[] args) throws Exception {
        new Thread(() -> {
            try {
                Class.forName("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        boolean splash = false;
        for (int i = 0; i < 600 && !(display != null && display.getCurrent() instanceof List); i++) {
            Thread.sleep(50);
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // the display Booklet.startApp took, once it has
            if (display == null && midlet != null && midlet.getClass().getName().equals("Booklet"))
                display = (Display) midlet.getClass().getField("display").get(null);
            if (!splash && display != null && display.getCurrent() instanceof Canvas) {
                splash = true;
                show();
            }
        }
        // the MIDlet classes come from the JAR, through the emulator's own class loader
        commands = (CommandListener) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()
            .loadClass("AppCommandTable").getField("instance").get(null);
        show();
        String[] steps = STEPS.split(" ");
        for (int i = 0; i < steps.length; i++) {
            if (Character.isDigit(steps[i].charAt(0))) {
                ((List) top()).setSelectedIndex(Integer.parseInt(steps[i]), true);
                commands.commandAction(List.SELECT_COMMAND, top());
            } else if (steps[i].startsWith("=")) {
                String[] values = steps[i].substring(1).split(",", -1);
                ((TextField) ((Form) top()).get(0)).setString(values[0]);
                ((TextField) ((Form) top()).get(1)).setString(values[1]);
                continue;
            } else {
                commands.commandAction((Command) field(steps[i]), top());
            }
            show();
        }
        Thread.sleep(200);
        System.out.println("after exit: " + MIDletBridge.getCurrentMIDlet().getClass().getName());
        System.exit(0);
    }

    private static Object field(String name) throws Exception {
        Field field = commands.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(commands);
    }

    /** The screen on top of the MIDlet's stack; the display shows it once its event is handled. */
    private static Displayable top() throws Exception {
        return ((Displayable[]) field("screens"))[((Integer) field("stackTop")).intValue()];
    }

    private static void show() throws Exception {
        for (int i = 0; i < 100 && commands != null && display.getCurrent() != top(); i++)
            Thread.sleep(20);
        Displayable screen = display.getCurrent();
        StringBuffer line = new StringBuffer("screen ");
        if (screen instanceof Canvas) {
            line.append("splash");
        } else if (screen instanceof List) {
            line.append(((List) screen).getTitle()).append(':');
            for (int i = 0; i < ((List) screen).size(); i++)
                line.append(' ').append(((List) screen).getString(i));
        } else {
            Form form = (Form) screen;
            line.append(form.getTitle()).append(':');
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                line.append(' ').append(item.getLabel() == null ? "" : item.getLabel() + "=");
                if (item instanceof ImageItem)
                    line.append(((ImageItem) item).getImage() == null ? "-" : "image");
                else
                    line.append(item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText());
            }
        }
        // one marked line per screen, since the emulator logs from other threads
        System.out.println(line.toString().replace('\n', '|').replace("=null", "="));
    }
}
