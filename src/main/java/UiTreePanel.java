/*
 * Edits the project's tree of menu screens: buildControls, which must run once after construction,
 * adds a toolbar, a JTree over the MenuDocument's root nodes, an add menu, a context menu and key
 * bindings. Commands come as numbered ids through performAction or as strings through
 * actionPerformed, and both call the same private helpers to edit, add, delete or move a node.
 * Structural changes go through treeModel so the view updates, then mark the document dirty.
 * updateMenuState enables commands from the current selection, and every selection change asks the
 * shared action group to refresh them.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class UiTreePanel extends JPanel implements ActionHandler, ActionListener, MouseListener, TreeSelectionListener
{
  private ProjectWindow host;
  private JTree tree;
  private MenuDocument menuModel;
  private DefaultTreeModel treeModel;
  private JButton addButton;
  private JPopupMenu addMenu;
  private JPopupMenu contextMenu;
  
  /**
   * Only keeps references; no controls exist until buildControls runs.
   */
  public UiTreePanel(ProjectWindow owner)
  {
    super(new BorderLayout());
    host = owner;
    Project project = owner.getProject();
    menuModel = project.getMenuModel();
  }
  
  public final void buildControls()
  {
    JToolBar toolBar = new JToolBar();
    toolBar.setRollover(true);
    toolBar.setFloatable(false);
    add(toolBar, BorderLayout.NORTH);

    AppActionGroup commandset = host.getActions();
    addButton = ComponentFactory.createToolButton("add-ui-item", "ui-new", Messages.localize("ui-add-item"), this);
    toolBar.add(addButton);
    // After the add button the toolbar gets the delete, edit and both move commands, in that
    // order.
    commandset.addToToolBar(toolBar, 50);
    commandset.addToToolBar(toolBar, 51);
    commandset.addToToolBar(toolBar, 52);
    commandset.addToToolBar(toolBar, 53);

    // The model wraps the document's own nodes, so every insert or removal made through treeModel
    // also changes the document's tree.
    treeModel = new DefaultTreeModel(menuModel.getRoot());
    tree = new JTree(treeModel);
    // With -1 no click count matches, so clicks never expand or collapse a node; a double-click is
    // left to mouseClicked, which opens the editor.
    tree.setToggleClickCount(-1);
    tree.setCellRenderer(new UiTreeCellRenderer());
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(this);
    add(new JScrollPane(tree), BorderLayout.CENTER);
    tree.addMouseListener(this);
    
    addMenu = new JPopupMenu();
    // The add menu holds the five add commands; the context menu below repeats them and adds
    // delete, edit and both moves.
    commandset.addToPopupMenu(addMenu, 45);
    commandset.addToPopupMenu(addMenu, 46);
    commandset.addToPopupMenu(addMenu, 47);
    commandset.addToPopupMenu(addMenu, 48);
    commandset.addToPopupMenu(addMenu, 49);
    contextMenu = new JPopupMenu();
    commandset.addToPopupMenu(contextMenu, 45);
    commandset.addToPopupMenu(contextMenu, 46);
    commandset.addToPopupMenu(contextMenu, 47);
    commandset.addToPopupMenu(contextMenu, 48);
    commandset.addToPopupMenu(contextMenu, 49);
    commandset.addToPopupMenu(contextMenu, -1);
    commandset.addToPopupMenu(contextMenu, 50);
    commandset.addToPopupMenu(contextMenu, -1);
    commandset.addToPopupMenu(contextMenu, 51);
    commandset.addToPopupMenu(contextMenu, -1);
    commandset.addToPopupMenu(contextMenu, 52);
    commandset.addToPopupMenu(contextMenu, 53);

    // Keys send the same strings actionPerformed handles, and only while the tree has focus: Enter
    // edits, Insert opens the add menu, Delete deletes, Alt+Up and Alt+Down move.
    tree.registerKeyboardAction(this, "edit-item", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    tree.registerKeyboardAction(this, "add-ui-item", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), JComponent.WHEN_FOCUSED);
    tree.registerKeyboardAction(this, "del-ui-item", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
    tree.registerKeyboardAction(this, "move-up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK), JComponent.WHEN_FOCUSED);
    tree.registerKeyboardAction(this, "move-down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK), JComponent.WHEN_FOCUSED);
  }

  /**
   * Opens the editor dialog matching the screen's type and returns its result; editNode and
   * addNode act only on true. A type matching no branch opens nothing and returns false.
   */
  private boolean showEditor(MenuScreen menuScreen)
  {
    if (menuScreen.getType() == "main-menu")
      return MainMenuDialog.edit(host, menuScreen);
    else if (menuScreen.getType() == "submenu")
      return TitleEditDialog.showDialog(host, menuScreen);
    else if (menuScreen.getType() == "view")
      return ViewDialog.showDialog(host, menuScreen);
    else if (menuScreen.getType() == "text-screen")
      return TextEditDialog.showDialog(host, menuScreen);
    else if (menuScreen.getType() == "picture-screen")
      return PictureDialog.edit(host, menuScreen);
    else if (menuScreen.getType() == "search-screen")
      return SearchDialog.showDialog(host, menuScreen);
    return false;
  }

  private void editNode(DefaultMutableTreeNode tn)
  {
    MenuScreen menuScreen = (MenuScreen)tn.getUserObject();
    // Only a true result tells the view the node may need repainting.
    if (showEditor(menuScreen))
      treeModel.nodeChanged(tn);
  }

  /**
   * A new screen becomes the first child of a main menu or submenu. Under any other node it goes
   * right after that node in the node's parent. performAction() passes the root when nothing is selected.
   */
  private void addNode(DefaultMutableTreeNode parent, String type)
  {
    // The screen exists before it has a place in the tree; if the editor returns false it is
    // dropped and the tree stays unchanged.
    MenuScreen menuScreen = new MenuScreen(menuModel, type);
    if (showEditor(menuScreen))
    {
      DefaultMutableTreeNode tn = new DefaultMutableTreeNode(menuScreen);
      MenuScreen parentMenuScreen = (MenuScreen)parent.getUserObject();
      if ((parentMenuScreen.getType() == "main-menu") || (parentMenuScreen.getType() == "submenu"))
        treeModel.insertNodeInto(tn, parent, 0);
      else
      {
        DefaultMutableTreeNode topParent = (DefaultMutableTreeNode)parent.getParent();
        // Insert right after parent among its siblings, e.g. a selected view at index 2 of its
        // menu puts the new screen at index 3.
        treeModel.insertNodeInto(tn, topParent, topParent.getIndex(parent) + 1);
      }
      menuModel.markDirty();
      // Selecting the new node fires valueChanged, which refreshes the enabled commands.
      TreePath tp = new TreePath(treeModel.getPathToRoot(tn));
      tree.setSelectionPath(tp);
    }
  }
  
  /**
   * result starts as CANCEL_OPTION, so a type without a prompt, such as the main menu, is never
   * deleted. Only OK_OPTION from the prompt removes the node and its subtree.
   */
  private void deleteNode(DefaultMutableTreeNode tn)
  {
    MenuScreen menuScreen = (MenuScreen)tn.getUserObject();
    String label = menuScreen.getProperty("title");
    int result = JOptionPane.CANCEL_OPTION;
    if (menuScreen.getType() == "submenu")
      result = Command.showPrompt(host.readHeader(), Messages.localize("msg-ui-delete-submenu-prompt", label));
    else if (menuScreen.getType() == "view")
      result = Command.showPrompt(host.readHeader(), Messages.localize("msg-ui-delete-view-prompt", label));
    else if (menuScreen.getType() == "picture-screen")
      result = Command.showPrompt(host.readHeader(), Messages.localize("msg-ui-delete-picture-prompt", label));
    else if (menuScreen.getType() == "text-screen")
      result = Command.showPrompt(host.readHeader(), Messages.localize("msg-ui-delete-text-prompt", label));
    else if (menuScreen.getType() == "search-screen")
      result = Command.showPrompt(host.readHeader(), Messages.localize("msg-ui-delete-search-prompt", label));
    if (result != JOptionPane.OK_OPTION)
      return;

    treeModel.removeNodeFromParent(tn);
    menuModel.markDirty();
  }

  /**
   * Moves the node one step up in shown top-to-bottom order, entering or leaving submenus on the
   * way. A first child moves out to sit just before its parent. Otherwise previousNode, the last
   * node shown above tn, decides: an empty submenu takes tn as its first child, a node deeper
   * inside the previous sibling gets tn right after it, and a plain previous sibling swaps places
   * with it. The caller must keep tn below the root and not directly after it.
   */
  private void moveUp(DefaultMutableTreeNode tn)
  {
    DefaultMutableTreeNode previousNode = tn.getPreviousNode();
    DefaultMutableTreeNode previousSibling = tn.getPreviousSibling();
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)previousNode.getParent();
    // Neighbours are read before removal, because a detached tn no longer has a previous node.
    treeModel.removeNodeFromParent(tn);
    // E.g. tn as first child of a submenu at root index 1 lands at root index 1, and the submenu
    // shifts to 2.
    if (previousSibling == null)
      treeModel.insertNodeInto(tn, parent, parent.getIndex(previousNode));
    else
    {
      MenuScreen prevNodeMenuScreen = (MenuScreen)previousNode.getUserObject();
      if (prevNodeMenuScreen.getType() == "submenu")
        treeModel.insertNodeInto(tn, previousNode, 0);
      else
      {
        // previousNode comes before tn, so removing tn did not change the index read here.
        if (previousNode != previousSibling)
          treeModel.insertNodeInto(tn, parent, parent.getIndex(previousNode) + 1);
        else
          treeModel.insertNodeInto(tn, parent, parent.getIndex(previousNode));
      }
    }
    TreePath tp = new TreePath(treeModel.getPathToRoot(tn));
    tree.setSelectionPath(tp);
    menuModel.markDirty();
  }
  
  /**
   * Moves the node one step down in shown order, the counterpart of moveUp. A submenu skips its
   * own subtree, so nextNode becomes the first node after that subtree. If no node follows, tn
   * leaves its parent and sits right after it. A last child moves out to just before the node that
   * follows; a following submenu takes tn as its first child; a plain next sibling swaps with tn.
   * The caller must keep tn below the root and not the root's last child.
   */
  private void moveDown(DefaultMutableTreeNode tn)
  {
    DefaultMutableTreeNode nextNode = tn.getNextNode();
    MenuScreen currentMenuScreen = (MenuScreen)tn.getUserObject();
    if (currentMenuScreen.getType() == "submenu")
    {
      DefaultMutableTreeNode topNode = tn;
      // Climbs ancestors until one has a next sibling; the root has none, so climbing past it ends
      // with nextNode null.
      while ((nextNode = topNode.getNextSibling()) == null)
      {
        topNode = (DefaultMutableTreeNode)topNode.getParent();
        if (topNode == null)
          break;
      }
    }
    if (nextNode == null)
    {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tn.getParent();
      DefaultMutableTreeNode topParent = (DefaultMutableTreeNode)parent.getParent();
      treeModel.removeNodeFromParent(tn);
      // E.g. tn as the last node of a submenu at root index 1 moves to root index 2.
      treeModel.insertNodeInto(tn, topParent, topParent.getIndex(parent) + 1);
    }
    else
    {
      DefaultMutableTreeNode nextSibling = tn.getNextSibling();
      // nextNode's parent differs from tn's when tn is a last child and the next node belongs to
      // an ancestor's level.
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nextNode.getParent();
      treeModel.removeNodeFromParent(tn);
      if (nextSibling != null)
      {
        MenuScreen nextNodeMenuScreen = (MenuScreen)nextNode.getUserObject();
        if (nextNodeMenuScreen.getType() == "submenu")
          treeModel.insertNodeInto(tn, nextNode, 0);
        else
        {
          if (nextNode == nextSibling)
            treeModel.insertNodeInto(tn, parent, parent.getIndex(nextNode) + 1);
          else
            treeModel.insertNodeInto(tn, parent, parent.getIndex(nextNode));
        }
      }
      else
        treeModel.insertNodeInto(tn, parent, parent.getIndex(nextNode));
    }
    TreePath tp = new TreePath(treeModel.getPathToRoot(tn));
    tree.setSelectionPath(tp);
    menuModel.markDirty();
  }
  
  // TreeSelectionListener interface
  public final void valueChanged(TreeSelectionEvent e) 
  {
    // Which commands are enabled depends on the selection, so every change asks the action group
    // to refresh them.
    AppActionGroup commandset = host.getActions();
    commandset.refreshEnabled();
  }

  // ActionListener interface
  public final void actionPerformed(ActionEvent e) 
  {
    // The Insert key also lands here, so both the key and the button open the add menu below the
    // button instead of adding directly.
    if (e.getActionCommand() == "add-ui-item")
    {
      addMenu.show(addButton, addButton.getX(), (addButton.getY() + addButton.getHeight()));
      return;
    }

    DefaultMutableTreeNode selectedItem =(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    DefaultMutableTreeNode rootItem = menuModel.getRoot();

    // These conditions mirror updateMenuState, so key presses cannot delete the root, move it, or
    // move a node above it.
    if (selectedItem == null)
      return;
    // Each handled command then refreshes enabled states, since the tree, the selection or the
    // dirty flag may have changed.
    if (e.getActionCommand() == "edit-item")
    {
      editNode(selectedItem);
      host.getActions().refreshEnabled();
    }
    else if ((e.getActionCommand() == "del-ui-item")&&(selectedItem != rootItem))
    {
      deleteNode(selectedItem);
      host.getActions().refreshEnabled();
    }
    else if ((e.getActionCommand() == "move-up")&&(selectedItem != rootItem)&&(selectedItem.getPreviousNode() != rootItem))
    {
      moveUp(selectedItem);
      host.getActions().refreshEnabled();
    }
    else if ((e.getActionCommand() == "move-down")&&(selectedItem != rootItem)&&((selectedItem.getNextSibling() != null)||(selectedItem.getParent() != rootItem)))
    {
      moveDown(selectedItem);
      host.getActions().refreshEnabled();
    }
  }

  /**
   * Called from both mousePressed and mouseReleased because platforms differ on which one is the
   * popup trigger. The row under the pointer is selected first so the menu's commands act on it; a
   * click outside every row shows nothing.
   */
  private void handlePopup(MouseEvent me)
  {
    if (me.isPopupTrigger())
    {
      int rowId = tree.getRowForLocation(me.getX(), me.getY());
      if (rowId != -1)
      {
        TreePath tp = tree.getPathForLocation(me.getX(), me.getY());
        tree.setSelectionPath(tp);
        contextMenu.show(me.getComponent(), me.getX(), me.getY());
      }
    }
  }

  public final void mouseClicked(MouseEvent e) 
  {
    // A left double-click on a row selects and edits it; clicks outside rows are ignored.
    if ((e.getClickCount() == 2)&&(e.getButton() == MouseEvent.BUTTON1))
    {
      int rowId = tree.getRowForLocation(e.getX(), e.getY());
      if (rowId != -1)
      {
        TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
        tree.setSelectionPath(tp);
        editNode((DefaultMutableTreeNode)tp.getLastPathComponent());
      }
    }
  }

  public final void mousePressed(MouseEvent e)
  {
    handlePopup(e);
  }
  
  public final void mouseReleased(MouseEvent e)
  {
    handlePopup(e);
  }
  
  public final void mouseEntered(MouseEvent e)
  {
  }
  
  public final void mouseExited(MouseEvent e)
  {
  }
  
  // ActionHandler interface
  // Command ids: 45-49 add submenu/view/picture/text/search, 50 delete, 51 edit, 52 move up, 53 move down, 54 save
  @Override
  public void updateMenuState(boolean[] actionStates) 
  {
    DefaultMutableTreeNode selectedItem = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    DefaultMutableTreeNode rootItem = menuModel.getRoot();

    // Save is enabled only while the document has unsaved changes.
    actionStates[54] = menuModel.isDirty();
    // Adding is always possible; with no selection the new screen goes under the root.
    actionStates[45] = true;
    actionStates[46] = true;
    actionStates[47] = true;
    actionStates[48] = true;
    actionStates[49] = true;
    actionStates[51] = selectedItem != null;
    actionStates[50] = (selectedItem != null)&&(selectedItem != rootItem);
    // When the node just above is the root, tn is the root's first child and has nowhere higher to
    // go.
    actionStates[52] = (selectedItem != null)&&(selectedItem != rootItem)&&(selectedItem.getPreviousNode() != rootItem);
    // A node needs a next sibling or a parent below the root to move down, which excludes only the
    // root's last child.
    actionStates[53] = (selectedItem != null)&&(selectedItem != rootItem)&&((selectedItem.getNextSibling() != null)||(selectedItem.getParent() != rootItem));
  }
  
  /**
   * Runs the command actionId and returns false for ids not handled here. Delete, edit and move
   * assume a selected node and rely on updateMenuState having disabled them otherwise.
   */
  @Override
  public final boolean performAction(int actionId) 
  {
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    DefaultMutableTreeNode currentNode = selectedNode;
    if (selectedNode == null)
      currentNode = menuModel.getRoot();

    switch(actionId)
    {
      case 45:
        addNode(currentNode, "submenu");
        return true;

      case 46:
        addNode(currentNode, "view");
        return true;

      case 47:
        addNode(currentNode, "picture-screen");
        return true;

      case 48:
        addNode(currentNode, "text-screen");
        return true;

      case 49:
        addNode(currentNode, "search-screen");
        return true;

      case 50:
        deleteNode(selectedNode);
        return true;

      case 51:
        editNode(selectedNode);
        return true;

      case 52:
        moveUp(selectedNode);
        return true;

      case 53:
        moveDown(selectedNode);
        return true;
        
      case 54:
        try
        {
          // A save error is shown in a dialog and goes no further; either way the id counts as
          // handled.
          menuModel.save();
        }
        catch (MenuSaveException saveErr)
        {
          Command.showError(host.readHeader(), Messages.localize("msg-ui-save-error"));
        }
        return true;
    }
    return false;
  }
}
