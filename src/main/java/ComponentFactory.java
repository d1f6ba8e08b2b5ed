/*
 * Builds Swing icons, toolbar buttons and menu items from classpath resources under /res/. The
 * icon loaders append ".gif" or ".png" to a base name and return null when the name is null or no
 * resource is found. createToolButton loads its icon through loadGifIcon and sizes itself from
 * that icon, so its icon name must resolve to an existing GIF.
 */
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public class ComponentFactory {
    public static URL resourceUrl(String resourceName) {
        return ComponentFactory.class.getResource("/res/" + resourceName);
    }

    public static ImageIcon loadGifIcon(String name) {
        if(name == null) {
			return null;
		}
        URL url;
		if((url = resourceUrl(name + ".gif")) == null) {
			return null;
		}
		return new ImageIcon(url);
    }

    public static ImageIcon loadPngIcon(String name) {
        if(name == null) {
			return null;
		}
        URL url;
		if((url = resourceUrl(name + ".png")) == null) {
			return null;
		}
		return new ImageIcon(url);
	}

    public static JButton createToolButton(String command, String icon,
            String tooltip, ActionListener listener) {
        ImageIcon imageIcon = loadGifIcon(icon);
		JButton button = new JButton(imageIcon);
		button.setFocusable(false);
		button.setToolTipText(tooltip);
		button.setActionCommand(command);
		button.addActionListener(listener);
        // Pads the icon by 8 pixels across and 6 down, so a 16x16 icon gives a 24x22 button;
        // setting the maximum size as well keeps layouts from stretching it.
        Dimension dimension = new Dimension(
				imageIcon.getIconWidth() + 8, imageIcon.getIconHeight() + 6);
		button.setPreferredSize(dimension);
		button.setMaximumSize(dimension);
		return button;
    }

    /**
     * Create menu item.
     *
     * @param command action command.
     * @param title menu item label.
     * @param listener action listener.
     * @return new menu item instance.
     */
    public static JMenuItem createMenuItem(String command, String title,
            ActionListener listener) {
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.setActionCommand(command);
		menuItem.addActionListener(listener);
		return menuItem;
	}
}
