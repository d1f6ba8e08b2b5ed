/*
 * Precomputes the rows for each "view" item of the project's menu tree. It compiles the item's
 * query, sorts the matches by the item's field and order, and caches the result under the item. It
 * walks submenus recursively. If any view fails, create shows an error and returns null instead of
 * a partly filled map.
 */
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class QueryViewMap {

    private ProjectWindow context;
    /**
     * Maps each view MenuScreen to its sorted Vector of rows.
     */
    private HashMap cache;

    private QueryViewMap(ProjectWindow context) {
        this.context = context;
        this.cache = new HashMap();
    }

    public final Vector lookup(MenuScreen view) {
        // Returns null for items that are not views.
        return (Vector) this.cache.get(view);
    }

    private void showError(MenuScreen view, String message) {
        // The message combines the view's title with the parser's message.
        Command.showError(context.readHeader(), Messages.get("msg-query-execute-error", view.getProperty("title"), message));
    }

    private void loadViews(DefaultMutableTreeNode node) throws Exception {
        Enumeration items = node.children();

        while (items.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) items.nextElement();
            MenuScreen item = (MenuScreen) childNode.getUserObject();

            // Items that are neither "view" nor "submenu" are skipped.
            if (item.getType() == "view") {
                //Query
                CompiledFilter filter;
                try {
                    filter = QueryParser.compile(context.getProject(), item.getProperty("query"));
                }
                catch (QueryException e) {
                    showError(item, e.getMessage());
                    // After the error is shown, a plain Exception aborts the whole walk; create
                    // catches it and returns null.
                    throw new Exception();
                }

                //Order query
                Vector rows;
                try {
                    // Order "0" maps to 0; any other value maps to 1.
                    int sortOrder = item.getProperty("order").equals("0") ? 0 : 1;
                    String sortColumn = item.getProperty("field");
                    rows = QueryParser.sortRows(context.getProject(), filter, sortColumn, sortOrder);
                }
                catch (QueryException e) {
                    showError(item, e.getMessage());
                    throw new Exception();
                }

                cache.put(item, rows);
            }

            if (item.getType() == "submenu") {
                // Depth-first; views inside submenus go into the same cache.
                loadViews(childNode);
            }
        }
    }

    public static QueryViewMap create(ProjectWindow context) {
        QueryViewMap queryView = new QueryViewMap(context);
        
        try {
            // The walk starts at the root of the project's menu model.
            queryView.loadViews(context.getProject().getMenuModel().getRoot());
        }
        catch (Exception e) {
            queryView = null;
        }

        return queryView;
    }

}
