/*
 * Draws each node of the screen tree with an icon chosen by the type of the MenuScreen stored as
 * the node's user object. The two menu types set the open, closed and leaf icons all to menu
 * images, so a menu looks the same with or without children. The screen types change only the leaf
 * icon.
 */
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class UiTreeCellRenderer extends DefaultTreeCellRenderer 
{
  private static final Icon textIcon = ComponentFactory.loadGifIcon("icon-text");
  private static final Icon imageIcon = ComponentFactory.loadGifIcon("icon-image");
  private static final Icon viewIcon = ComponentFactory.loadGifIcon("icon-view");
  private static final Icon menuIcon = ComponentFactory.loadGifIcon("icon-menu");
  private static final Icon menuOpenIcon = ComponentFactory.loadGifIcon("icon-menu-open");
  private static final Icon searchIcon = ComponentFactory.loadGifIcon("icon-search");

  public UiTreeCellRenderer() 
  {
    super();
  }

  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    MenuScreen menuScreen = (MenuScreen)node.getUserObject();

    String type = menuScreen.getType();
    // The icon fields belong to the renderer and keep their values between calls, so a type
    // matching no branch keeps the icons the previous node set.
    if (type == "submenu" || type == "main-menu")
    {
      openIcon = menuOpenIcon;
      closedIcon = menuIcon;
      leafIcon = menuIcon;
    }
    else
    {
      if (type == "text-screen")
        leafIcon = textIcon;
      else if (type == "picture-screen")
        leafIcon = imageIcon;
      else if (type == "view")
        leafIcon = viewIcon;
      else if (type == "search-screen")
        leafIcon = searchIcon;
    }

    // The superclass reads the icon fields just set when it picks the open, closed or leaf icon
    // for this node.
    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }   
}
