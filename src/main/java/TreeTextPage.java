/*
 * Shows a tree node's "text" property as a scrollable page titled by its "title" property. The
 * node's user object must be a MenuScreen.
 */
import javax.swing.tree.DefaultMutableTreeNode;

public final class TreeTextPage extends ScrollableContent {
    private DefaultMutableTreeNode treeNode;

    public TreeTextPage(ProjectWindow window, DefaultMutableTreeNode node) {
        super(window);
        treeNode = node;
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        // The text is added when the page is sized.
        addText(((MenuScreen)treeNode.getUserObject()).getProperty("text"), EmulatorStyle.colorEdge);
    }

    @Override
    public final String getLabel() {
        return ((MenuScreen)treeNode.getUserObject()).getProperty("title");
    }
}
