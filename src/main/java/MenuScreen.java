/*
 * One entry of the menu tree: a type string fixed at creation, a Properties map of named string
 * values seeded with defaults for that type, and, for search screens, a list of per-item property
 * maps. Every set call marks the owning MenuDocument dirty; addItem and clearItems do not.
 */
import java.util.Properties;
import java.util.Vector;

public final class MenuScreen
{
  private MenuDocument owner;
  private String type;
  private Properties properties;
  private Vector items;

  //! Creates new screen with given type.
  public MenuScreen(MenuDocument owner, String type)
  {
    this.owner = owner;
    this.type = type;
    properties = new Properties();
    items = null;

    // Set default properties
    properties.put("title", "untitled");

    // Types are compared by reference, so only types passed as these literals get their extra
    // defaults; any other type gets only the title.
    if (type == "main-menu") {
      properties.put("splash-screen", "");
    } else if (type == "submenu"){
    }
    else if (type == "view") {
      properties.put("field", "");
      properties.put("query", "");
      properties.put("order", "0");
    } else if (type == "text-screen") {
      properties.put("text", "");
    } else if (type == "picture-screen") {
      properties.put("img", "");
    } else if (type == "search-screen") {
      // Add empty item
      addItem();
    }
  }

  public final String getProperty(String name)
  {
    return properties.getProperty(name);
  }

  public final void setProperty(String name, String value)
  {
    properties.put(name, value);
    owner.markDirty();
  }

  @Override
  public final String toString()
  {
    // The title is what a tree node holding this screen displays as its label.
    return properties.getProperty("title");
  }

  public final String getType()
  {
    return type;
  }

  public final int getItemCount()
  {
    // Screens that never had addItem called have no list and report zero items.
    return items == null ? 0 : items.size();
  }

  public final String getItemProperty(int index, String name)
  {
    // Throws for an index outside the list, or on a screen whose list was never created.
    return ((Properties)items.get(index)).getProperty(name);
  }

  public final void setItemProperty(int index, String name, String value)
  {
    ((Properties)items.get(index)).put(name, value);
    owner.markDirty();
  }

  public final void clearItems()
  {
    if (items != null) {
      items.removeAllElements();
    }
  }

  public final void addItem()
  {
    // The list is created lazily on the first call; each new item defaults to enabled "1" with
    // empty label and field.
    if (items == null) {
      items = new Vector();
    }

    Properties item = new Properties();
    item.put("enabled", "1");
    item.put("label", "");
    item.put("field", "");
    items.add(item);
  }
}
