/*
 * Holds a tree of MenuScreen nodes rooted at a main-menu screen and reads it from or writes it to
 * an XML file. load parses the file and checks for a midlet-ui root with version 2.0. It then lets
 * readNode and readChildren recurse through the elements, creating one tree node per child and
 * copying its attributes into screen properties. save backs up the file through StringPool,
 * rebuilds the same XML shape with writeNode and pretty-prints it. The dirty flag is set by any
 * property change on a screen and cleared after a successful save or load.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class MenuDocument {
	private boolean dirty;
  private DefaultMutableTreeNode root;
  private String path;

  private MenuDocument(String path) {
    dirty = false;
    // A new document starts with one main-menu screen holding its default properties; load fills
    // this same root.
    root = new DefaultMutableTreeNode(new MenuScreen(this, "main-menu"));
    this.path = path;
  }

  public final DefaultMutableTreeNode getRoot() {
    return root;
  }

	public final boolean isDirty() {
		return dirty;
	}

	public final void markDirty() {
		dirty = true;
	}

  // Save

  public final void save() throws MenuSaveException {
    FileOutputStream fos = null;

    try {
			// The existing file is backed up before the stream below truncates it, and the backup
			// is deleted only after the whole document is written.
			StringPool.backupFile(path);
      fos = new FileOutputStream(path);

      Document doc = new Document();
      Element root = new Element("midlet-ui");
      doc.setRootElement(root);
      root.setAttribute("version", "2.0");

      // writeNode nests the whole tree under this element, starting with the main-menu node.
      writeNode(root, this.root);

      // Write to file
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(doc, fos);
      fos.close();
			StringPool.deleteBackup(path);

    } catch(Exception ex) {
      // Any failure, whether in the backup, the stream or XML output, closes the stream if it was
      // opened and surfaces as MenuSaveException, leaving dirty as it was.
      if (fos != null) {
        try { fos.close(); } catch (IOException ex2) {}
      }

      throw new MenuSaveException();
    }

		// Reached only after a complete write.
		dirty = false;
  }

  private void writeNode(Element parent, DefaultMutableTreeNode node) {
    // Each tree node's user object is expected to be a MenuScreen, or the cast throws.
    MenuScreen item = (MenuScreen)node.getUserObject();
    String type = item.getType();

    // Add element to parent
    Element element = new Element(type);
    parent.addContent(element);

    // Save common properties
    element.setAttribute("title", item.getProperty("title"));

    // Types are compared by reference; screens built in this class pass these same literals to
    // MenuScreen, so they match.
    if (type == "main-menu") {
      // Save main menu properties
      element.setAttribute("splash-screen", item.getProperty("splash-screen"));

      // Save submenus, delegate processing
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
        writeNode(element, (DefaultMutableTreeNode)children.nextElement());
      }

    } else if (type == "submenu") {
      // Save submenus, delegate processing
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
        writeNode(element, (DefaultMutableTreeNode)children.nextElement());
      }

    } else if (type == "view") {
      // Save view properies
      element.setAttribute("field", item.getProperty("field"));
      element.setAttribute("query", item.getProperty("query"));
      element.setAttribute("order", item.getProperty("order"));

    } else if (type == "text-screen") {
      element.setAttribute("text", item.getProperty("text"));

    } else if (type == "picture-screen") {
      element.setAttribute("img", item.getProperty("img"));

    } else if (type == "search-screen") {
      // Each search item becomes a search-item child with its three attributes, in item order.
      for (int index = 0; index < item.getItemCount(); ++index) {
        Element itemElement = new Element("search-item");
        element.addContent(itemElement);

        itemElement.setAttribute("enabled", item.getItemProperty(index, "enabled"));
        itemElement.setAttribute("label", item.getItemProperty(index, "label"));
        itemElement.setAttribute("field", item.getItemProperty(index, "field"));
      }
    }
  }

  // Load / save

  public static MenuDocument create(String path) throws MenuSaveException {
    // The default one-screen tree is written to path at once, so the file exists before the
    // document is returned; a failed write throws MenuSaveException instead.
    MenuDocument document = new MenuDocument(path);
		// Save a new file
		document.save();
    return document;
  }

  public static MenuDocument load(String path) throws MenuLoadException {
    MenuDocument document = new MenuDocument(path);
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(path);

      // Parse xml
      SAXBuilder builder = new SAXBuilder();
      // Malformed XML throws here and ends up as MenuLoadException.
      Document doc = builder.build(fis);
      Element root = doc.getRootElement();

      // Check root element and version
      if (!root.getName().equals("midlet-ui")) {
        throw new Exception();
      }

      // A missing version attribute gives null here, which also ends in MenuLoadException.
      if (!root.getAttributeValue("version").equals("2.0")) {
        throw new Exception();
      }

      // getChild returns only the first main-menu child of the root; any others are ignored.
      Element menu = root.getChild("main-menu");
      if (menu == null) {
        throw new Exception();
      }

      // Proccess tree
      document.readNode(document.root, menu);

      fis.close();
    } catch (Exception ex) {
      if (fis != null) {
        try { fis.close(); } catch (IOException ex2) {}
      }

      // Any parse, format, or property failure yields MenuLoadException without a cause.
      throw new MenuLoadException();
    }

		// Loaded, but not modified
		document.dirty = false;

    return document;
  }

  /**
   * Copies one element's attributes into the screen already attached to node, building child nodes
   * first for menu types. Each setProperty marks the document dirty, which is why load resets the
   * flag afterwards. A missing attribute gives null, and Properties, being a Hashtable, rejects
   * null values, so the load fails.
   */
  private void readNode(DefaultMutableTreeNode node, Element element) throws Exception {
		// Get node data
    MenuScreen item = (MenuScreen)node.getUserObject();

    // Read and check type
    String type = element.getName();

    // Load common properties
    item.setProperty("title", element.getAttributeValue("title"));

    // Types are compared with equals here, since the names come from the parser rather than from
    // the literals.
    if (type.equals("main-menu")) {
      // Read children, delegate processing
      readChildren(node, element);

      // Load main menu properties
      item.setProperty("splash-screen", element.getAttributeValue("splash-screen"));

    } else if (type.equals("submenu")) {
      // Read children, delegate processing
      readChildren(node, element);

    } else if (type.equals("view")) {
      // Load view properties
      item.setProperty("field", element.getAttributeValue("field"));
      item.setProperty("query", element.getAttributeValue("query"));
      item.setProperty("order", element.getAttributeValue("order"));

    } else if (type.equals("text-screen")) {
      item.setProperty("text", element.getAttributeValue("text"));
      
    } else if (type.equals("picture-screen")) {
      item.setProperty("img", element.getAttributeValue("img"));

    } else if (type.equals("search-screen")) {
      // Clear all items
      item.clearItems();

      // index always names the item that addItem just appended, starting at 0 because clearItems
      // emptied the default item. Example: two search-item elements fill items 0 and 1.
      int index = 0;
      List children = element.getChildren("search-item");
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        Element itemElement = (Element)iter.next();

        // Add item
        item.addItem();
        item.setItemProperty(index, "enabled", itemElement.getAttributeValue("enabled"));
        item.setItemProperty(index, "label", itemElement.getAttributeValue("label"));
        item.setItemProperty(index, "field", itemElement.getAttributeValue("field"));

        ++index;
      }

    } else {
      throw new Exception();
    }
  }

  /**
   * Creates a tree node for each child element, in document order, with a screen of the matching
   * type; any unknown element name aborts the load. Each child is filled by readNode before it is
   * attached, so a failure leaves it unattached.
   */
  private void readChildren(DefaultMutableTreeNode node, Element element) throws Exception {
    List children = element.getChildren();
    Iterator iter = children.iterator();
    while (iter.hasNext()) {
      Element child = (Element)iter.next();

      // Read type
      DefaultMutableTreeNode newNode = null;

      String type = child.getName();
      if (type.equals("main-menu")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "main-menu"));
      } else if (type.equals("submenu")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "submenu"));
      } else if (type.equals("view")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "view"));
      } else if (type.equals("text-screen")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "text-screen"));
      } else if (type.equals("picture-screen")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "picture-screen"));
      } else if (type.equals("search-screen")) {
        newNode = new DefaultMutableTreeNode(new MenuScreen(this, "search-screen"));
      } else {
        throw new Exception();
      }

      // Process child of given type
      readNode(newNode, child);

      node.add(newNode);
    }
  }


}
