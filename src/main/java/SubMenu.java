import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An implementation of {@link ListMenu} that wraps document tree
 * menu node.
 */
public final class SubMenu extends ListMenu {

    /** View map */
    private QueryViewMap views;

    /** Associated menu node */
    private DefaultMutableTreeNode node;

    /** Menu children */
    private DefaultMutableTreeNode[] children;

    /** Constructor. */
    public SubMenu(ProjectWindow host, QueryViewMap views, DefaultMutableTreeNode node) {
        // initialize inherited part
        super(host);

        // save view map
        this.views = views;

        // associate with the node
        this.node = node;
    }

    /** Set screen boundaries. */
    @Override
    public final void setSize(int width, int height) {
        // set inherited part
        super.setSize(width, height);

        // allocate children array
        children = new DefaultMutableTreeNode[node.getChildCount()];

        // iterate over children
        for (int i = 0; i < children.length; i++) {
            // get next child
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);

            // add to the array
            children[i] = child;

            // add child label
            addLabel(((MenuScreen) child.getUserObject()).getProperty("title"));
        }
    }

    /** Called when menu element is activated. */
    @Override
    protected final void activate(ScreenHost host) {
        // get selected child
        DefaultMutableTreeNode node = children[selected];

        // get associated page
        MenuScreen screen = (MenuScreen) node.getUserObject();

        // screen replacement
        Screen replace = null;

        // submenu
        if (screen.getType() == "submenu") replace = new SubMenu(this.window, views, node);

        // text node
        if (screen.getType() == "text-screen") replace = new TreeTextPage(this.window, node);

        // image node
        if (screen.getType() == "picture-screen") replace = new PictureScreen(this.window, node);

        // query view
        if (screen.getType() == "view")
            // replace by query page
            replace = new PagedItemList(this.window, ((MenuScreen) node.getUserObject()).getProperty("title"),
                    views.lookup((MenuScreen) node.getUserObject()), ((MenuScreen) node.getUserObject()).getProperty("field"), 0);

        // search screen
        if (screen.getType() == "search-screen") replace = new DemoScreen(this.window, node);

        // we have replacement
        if (replace != null) host.push(replace);
    }

    /** Get label. */
    @Override
    public final String getLabel() {
        // This "title" is the same property the parent SubMenu adds as this node's menu entry, so
        // the header matches the entry that was chosen. ScreenPanel draws this string in the
        // header band each time it paints, and the list of child entries is built only when
        // setSize runs.
        return ((MenuScreen) node.getUserObject()).getProperty("title");
    }
}
