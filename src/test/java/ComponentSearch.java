import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/** Test helper: every component of a type below a container, depth first. */
final class ComponentSearch {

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
}
