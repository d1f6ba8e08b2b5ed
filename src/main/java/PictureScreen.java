import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A screen that displays single image and its title (from document
 * tree).
 */
public final class PictureScreen extends ScrollableContent {

    /** Associated node */
    private DefaultMutableTreeNode node;

    /** Constructor */
    public PictureScreen(ProjectWindow host, DefaultMutableTreeNode node) {
        // initialize parent
        super(host);

        // associate with the node
        this.node = node;
    }

    /** Set size. */
    @Override
    public final void setSize(int width, int height) {
        // The image is added only after the inherited size is set, so it is laid out for the
        // final area. An empty "img" property adds nothing.
        super.setSize(width, height);

        // add image to the list
        addImage(((MenuScreen) node.getUserObject()).getProperty("img"));
    }

    /** Get label. */
    @Override
    public final String getLabel() {
        // The header shows the node's "title", the same text the parent menu lists for this node.
        return ((MenuScreen) node.getUserObject()).getProperty("title");
    }
}
