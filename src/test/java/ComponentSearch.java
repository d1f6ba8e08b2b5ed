import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Test helper: finds components and windows, and clicks buttons, for the window tests. */
final class ComponentSearch {

    /** Every component of a type below a container, depth first. */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** Waits up to 15 s for a showing window of the type. */
    static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        throw new AssertionError("no " + type.getName() + " shown");
    }

    /** Waits up to 15 s for the window to hide, and fails if it is still shown. */
    static void waitHidden(Window w) throws Exception {
        for (int i = 0; i < 300 && w.isShowing(); i++)
            Thread.sleep(50);
        if (w.isShowing())
            throw new AssertionError(w.getClass().getName() + " still shown");
    }

    /** The button showing the text or tooltip. */
    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class))
            if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Clicks the button on the event thread without waiting, so a modal dialog it opens can be answered. */
    static void clickLater(Container root, String text) {
        SwingUtilities.invokeLater(button(root, text)::doClick);
    }

    /** Waits up to 15 s until the event thread has run what was queued before, such as the handler of a click. */
    static void waitIdle() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        SwingUtilities.invokeLater(ran::countDown);
        if (!ran.await(15, TimeUnit.SECONDS))
            throw new AssertionError("event thread still busy");
    }
}
