import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * An event handler which knows how to move through records and turn back
 * presses in the data views.
 */
public final class AppCommandTable implements CommandListener {

	/**
	 * The one and only command table.
	 */
	public static AppCommandTable instance;

	/**
	 * Where the display-stack pointer is.  The screens are stored here, along
	 * with their type values and numbers.
	 */
	private int stackTop = -1;

	/**
	 * The display stack.
	 */
	private Displayable[] screens = new Displayable[8];

	/**
	 * The kind of each screen on the display stack: 0 record form, 1 record
	 * list, 2 menu, 3 text view, 4 image view, 5 search form.
	 */
	private int[] screenKinds = new int[8];

	/**
	 * The source and action numbers that match the items.
	 */
	private int[] screenArgs = new int[8];

	/**
	 * Commands across the various views.
	 */
	private Command exitCommand;
	private Command backCommand;
	private Command prevRecordCommand;
	private Command nextRecordCommand;
	private Command prevItemCommand;
	private Command nextItemCommand;
	private Command searchCommand;
	private Command cancelCommand;
	private Command nextResultCommand;
	private Command closeCommand;

	/**
	 * Additional label strings for the next and previous item commands.
	 */
	private String lastItemLabel;
	private String firstItemLabel;

	/**
	 * The record sequence being browsed.
	 */
	private RowTable records = null;

	/**
	 * And defined view dimensions (column count, record field layouts,
	 * menu definitions, and search forms).
	 */
	private int groupCount;
	private int[] groupFirst, groupSize;
	private int[] fieldIndexes, labelKeys, fieldFlags;
	private Form currentForm = null, cachedForm = null;
	private int sourceFlags;
	private int listCount;
	private int[] listTitleKeys, listItemGroups, listSubRecords;
	private int[] fieldTypes;
	private int menuCount;
	private int[] menuTitleKeys, menuFirst, menuLength;
	private int[] itemKeys, itemKinds, itemRefs;
	private int[] formFieldKinds, formFieldKeys;
	private int formCount;
	private int[] formTitleKeys;

	/**
	 * The current search query.  These are all parallel arrays, plus one for
	 * the count.
	 */
	private int[] searchKinds = new int[4];
	private String[] searchValues = new String[4];
	private int searchCount;

	/**
	 * Creates the global instance of the handler.
	 */
	public AppCommandTable() {instance = this;}

	/**
	 * Pushes a new display item on the stack.
	 */
	private void pushScreen(Displayable screen, int kind, int arg) {
		// The stack starts empty at -1, so the first push lands in slot 0. It holds at most eight
		// screens, and a ninth push would run past the arrays.
		screens[++stackTop] = screen;
		screenKinds[stackTop] = kind;
		screenArgs[stackTop] = arg;
		Booklet.display.setCurrent(screen);
	}

	/**
	 * Replaces the item at the top of the stack.
	 */
	private void replaceScreen(Displayable screen, int kind, int arg) {
		// The top slot is overwritten in place, so the stack depth does not change.
		screens[stackTop] = screen;
		screenKinds[stackTop] = kind;
		screenArgs[stackTop] = arg;
		Booklet.display.setCurrent(screen);
	}

	/**
	 * Pops a display item off the stack.  Exits the midlet if we reach the
	 * bottom.
	 */
	private void popScreen() {
		// The bottom screen is never popped; backing out of it ends the midlet instead.
		if(stackTop > 0) {
			Booklet.display.setCurrent(screens[stackTop - 1]);
			screens[stackTop--] = null;
		} else Booklet.midlet.notifyDestroyed();
	}

	/**
	 * Reads in the record description from a stream.
	 */
	public final void readRecordLayout(DataInputStream in) {

		// try to parse the stream
		try {

			// read in groups
			groupCount = in.readByte() & 0xFF;
			// The group count is a single unsigned byte, so there are at most 255 groups.
			groupFirst = new int[groupCount];
			groupSize = new int[groupCount];
			for(int i = 0; i < groupCount; ++i) {
				groupFirst[i] = in.readUnsignedShort();
				groupSize[i] = in.readUnsignedShort();
			}

			// read field collection
			int count = in.readUnsignedShort();
			fieldIndexes = new int[count];
			labelKeys = new int[count];
			fieldFlags = new int[count];
			// Each field entry reads an unsigned byte index, a signed short label key and an int
			// of flags, in that order. The read order must match the stream layout exactly.
			for(int i = 0; i < count; ++i) {
				fieldIndexes[i] = in.readByte() & 0xFF;
				labelKeys[i] = in.readShort();
				fieldFlags[i] = in.readInt();
			}
		}

		// if that fails, print out an error message
		catch(IOException e) {
			// A failed read is only printed. Arrays already sized keep zeros in the entries not
			// yet read.
			e.printStackTrace();
		}
	}

	/**
	 * Gets a form we can re-use, storing the previous one in a small cache.
	 * Overwrites the data found on the form.
	 */
	private Form recycleForm() {

		// get a cached form, or a new one
		Form out;
		// Two forms take turns: the one handed out is never the form currently on screen, so a
		// replace always switches to a different Displayable.
		if((out = cachedForm) == null) out = new Form("");

		// clear out the record field items
		for(int i = out.size() - 1; i >= 0; --i) out.delete(i);

		// clear the commands
		out.removeCommand(backCommand);
		// Removing a command the form does not carry has no effect, so every command a recycled
		// form might hold is cleared here.
		out.removeCommand(prevRecordCommand);
		out.removeCommand(nextRecordCommand);
		out.removeCommand(closeCommand);
		out.removeCommand(cancelCommand);
		out.removeCommand(nextResultCommand);

		// store the form and return it
		cachedForm = currentForm;
		currentForm = out;
		return out;
	}

	/**
	 * Builds a display form of the current record.  Also adds commands for
	 * record nagivation, or search navigation, based on the boolean.
	 */
	private Displayable buildRecordForm(boolean viewingSearch) {

		// make a title messages
		String title;
		// A zero-based position of 4 in 12 rows shows as "[5/12] ".
		if(viewingSearch) title = "Search results: ";
		else title = new StringBuffer().append("[").append(records.getAbsoluteRow() + 1)
			.append("/").append(records.getTotalRows()).append("] ").toString();

		// get a form that's not in use
		Form form = recycleForm();

		// make the items to be set on the form
		int column = records.getSourceIndex(), field = groupFirst[column];
		// The value returned by getSourceIndex selects which group of fields is laid out.
		for(int i = 0; i < groupSize[column]; ++i, ++field) {

			// get some basic information about what to display
			int k = fieldIndexes[field];
			String label = DataFileReader.instance.getString(labelKeys[field]);
			// An empty label becomes null, so the item is shown without a label.
			if("".equals(label)) label = null;
			int flags = fieldFlags[field];
			int type = fieldTypes[k];

			// is it the title?
			if((flags & 0x20) != 0) title = new StringBuffer().append(title)
				.append(records.getValue(k)).toString();

			// ensure we're allowed to display it
			if((flags & 0x10) == 0) {

				// get the value
				Image image = null;
				String value = null;
				// A missing value still gets an item with null content, unless the flags are
				// exactly 2, in which case the field is skipped.
				if(!records.isMissing(k)) {
					// Type 8 marks image fields; every other type is shown as text.
					if(type == 8) image = records.getImage(k);
					else value = records.getValue(k);
				} else if(flags == 2) continue;

				// add an image item for image fields, or a string item otherwise
				if(type == 8) form.append(new ImageItem(label, image, ImageItem.LAYOUT_CENTER, null));
				else form.append(new StringItem(label, value));
			}
		}

		// add commands for basic navigation
		if(viewingSearch) {
			form.addCommand(nextResultCommand);
			form.addCommand(closeCommand);
			form.addCommand(cancelCommand);
		} else {

			// based on the position flags
			int flags = records.getPositionFlags();
			// Position flag 8 suppresses the previous-record command and flag 4 suppresses the
			// next-record command.
			if((flags & 8) == 0) form.addCommand(prevRecordCommand);
			if((flags & 4) == 0) form.addCommand(nextRecordCommand);
			form.addCommand(backCommand);
		}
		form.setCommandListener(this);

		// display the form and finish
		form.setTitle(title);
		return form;
	}

	/**
	 * Reads in a list table (traversal information) from an open stream.
	 */
	public final void readListTable(DataInputStream in) {
		try {
			// Read failures here are ignored, so the list tables may be left partly filled.
			sourceFlags = in.readByte() & 0xFF;
			listCount = in.readUnsignedShort();
			listTitleKeys = new int[listCount];
			listItemGroups = new int[listCount];
			listSubRecords = new int[listCount];
			for(int i = 0; i < listCount; ++i) {
				listTitleKeys[i] = in.readShort();
				listItemGroups[i] = in.readByte() & 0xFF;
				listSubRecords[i] = in.readUnsignedShort();
			}
		} catch(IOException e) {}
	}

	/**
	 * Builds a list of the strings in a column.
	 */
	private Displayable buildListForm(int listNumber) {

		// make the list form
		List out = new List(DataFileReader.instance.getString(listTitleKeys[listNumber]), List.IMPLICIT);

		// add the first item/last item markup as needed
		int positionFlags = records.getPositionFlags(), index = records.getRow();
		// Without flag 0x10 a first-item marker takes row 0, so the selected row shifts down by
		// one.
		if((positionFlags & 0x10) == 0) {
			out.append(firstItemLabel, null);
			++index;
		}

		// scan the data list and add items
		String[] data = records.getColumn(listItemGroups[listNumber]);
		for(int i = 0; i < data.length; ++i) out.append(data[i], null);

		// add the last-item item, if necessary
		if((positionFlags & 0x20) == 0) out.append(lastItemLabel, null);

		// add the back command and finish up
		out.addCommand(backCommand);
		out.setCommandListener(this);
		out.setSelectedIndex(index, true);
		return out;
	}

	/**
	 * Sets the field type table.
	 */
	public final void setFieldTypes(int[] types) {fieldTypes = types;}

	/**
	 * Reads in the menu description from a stream.
	 */
	public final void readMenuTable(DataInputStream in) {

		// try to parse the tables
		try {

			// read in the simple menu table
			menuCount = in.readByte() & 0xFF;
			// The menu count is one unsigned byte; each entry reads a title key, a first item
			// index and a one-byte length.
			menuTitleKeys = new int[menuCount];
			menuFirst = new int[menuCount];
			menuLength = new int[menuCount];
			for(int i = 0; i < menuCount; ++i) {
				menuTitleKeys[i] = in.readUnsignedShort();
				menuFirst[i] = in.readUnsignedShort();
				menuLength[i] = in.readUnsignedByte();
			}

			// read in the item table
			int count = in.readShort();
			itemKeys = new int[count];
			itemKinds = new int[count];
			itemRefs = new int[count];
			for(int i = 0; i < count; ++i) {
				itemKeys[i] = in.readUnsignedShort();
				itemKinds[i] = in.readByte() & 0xFF;
				itemRefs[i] = in.readUnsignedShort();
			}
		} catch(Throwable e) {throw rethrow(e);}
	}

	/**
	 * Reads the globally-defined commands from an open stream.
	 */
	public final void readCommands(DataInputStream in) {

		// parse the string references and wrap their values in commands
		try {
			// The ten string keys are read in a fixed order that must match the stream.
			DataFileReader src = DataFileReader.instance;
			exitCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.EXIT, 9);
			backCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.BACK, 9);
			prevRecordCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.SCREEN, 1);
			nextRecordCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.SCREEN, 2);
			// The fifth string labels the previous-item command and becomes the bracketed
			// last-item marker, so "More" becomes "[More]".
			lastItemLabel = src.getString(in.readUnsignedShort());
			prevItemCommand = new Command(lastItemLabel, Command.SCREEN, 1);
			lastItemLabel = new StringBuffer().append('[').append(lastItemLabel)
				.append(']').toString();
			// The sixth string labels the next-item command and becomes the bracketed first-item
			// marker.
			firstItemLabel = src.getString(in.readUnsignedShort());
			nextItemCommand = new Command(firstItemLabel, Command.SCREEN, 2);
			firstItemLabel = new StringBuffer().append('[').append(firstItemLabel)
				.append(']').toString();
			searchCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.SCREEN, 1);
			cancelCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.BACK, 9);
			nextResultCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.SCREEN, 9);
			closeCommand = new Command(src.getString(in.readUnsignedShort()),
				Command.SCREEN, 9);
		} catch(Throwable e) {throw rethrow(e);}
	}

	/**
	 * Reads the search form table from an open stream.
	 */
	public final void readFormTable(DataInputStream in) {

		// collect the search form metadata
		try {
			formCount = in.readUnsignedShort();
			formTitleKeys = new int[formCount];
			// Every form owns exactly four field slots, so 3 forms give 12 kind and 12 key
			// entries.
			formFieldKeys = new int[formCount << 2];
			formFieldKinds = new int[formCount << 2];
			int count = formCount << 2;
			// All titles come first, then all field kinds, then all field keys.
			for(int i = 0; i < formCount; ++i) formTitleKeys[i] = in.readUnsignedShort();
			for(int i = 0; i < count; ++i) formFieldKinds[i] = in.readUnsignedByte();
			for(int i = 0; i < count; ++i) formFieldKeys[i] = in.readUnsignedShort();
		} catch(Throwable e) {throw rethrow(e);}
	}

	/**
	 * Shows a menu whose descriptor is at a given index.
	 */
	private void showMenu(int menuNumber) {

		// fill in the form with all of the menu items from the given descriptor
		String title = DataFileReader.instance.getString(menuTitleKeys[menuNumber]);
		List menu = new List(title, List.IMPLICIT);
		// A menu of length 0 gives last = first - 1, so the list stays empty.
		int first = menuFirst[menuNumber], last = first + menuLength[menuNumber] - 1;
		for(int i = first ; i <= last; ++i) menu.append(DataFileReader.instance
			.getString(itemKeys[i]), null);

		// add the exit command to the root menu, or the back command to child menus
		if(menuNumber == 0) menu.addCommand(exitCommand);
		else menu.addCommand(backCommand);
		menu.setCommandListener(this);

		// push the menu on the display stack
		pushScreen(menu, 2, menuNumber);
	}

	/**
	 * Shows the root menu.
	 */
	public final void showRootMenu() {showMenu(0);}

	/**
	 * Displays the search form described at a given index.
	 */
	private void showForm(int formNumber) {

		// make the title and the form itself
		Form form = new Form(DataFileReader.instance.getString(formTitleKeys[formNumber]));

		// reset the search query
		int group = formNumber << 2;
		// All four kinds are copied, including those after a 0xFF terminator; the values are
		// cleared.
		for(int i = 0; i < 4; ++i) {
			searchKinds[i] = formFieldKinds[group + i];
			searchValues[i] = "";
		}
		searchCount = 0;

		// add all of the fields to the form
		for(int last = group + 4, i = group; i < last; ++i) {
			int kind = formFieldKinds[i];
			// Kind 0xFF ends the form's fields early.
			if(kind == 0xFF) break;
			// Text fields hold at most 34 characters, with no input constraint.
			form.append(new TextField(DataFileReader.instance.getString(formFieldKeys[i]), "",
				34, 0));
		}

		// add the commands, set ourselves as the listener, and display the form
		form.addCommand(backCommand);
		form.addCommand(searchCommand);
		form.setCommandListener(this);
		pushScreen(form, 5, 0);
	}

	/**
	 * Copies the data fields in the current form to search arrays.
	 */
	private void captureFields() {

		// iterate through and copy items
		Form form = (Form)screens[stackTop];
		int count = form.size(), j = 0;
		for(int i = 0; i < count; ++i) {
			Item item = form.get(i);
			// Text fields are taken in form order, so value j lines up with searchKinds slot j;
			// only four are kept.
			if(item instanceof TextField && j < 4) {
				String s = ((TextField)item).getString();
				// Values are uppercased before the search.
				searchValues[j++] = s.toUpperCase();
			}
		}
		searchCount = j;
	}

	/**
	 * Displays a form with just a single message and commands to step through
	 * search results or stop searching.
	 */
	private Displayable buildMessageForm(String message) {

		// make the form, add the message, the close command and the cancel command
		Form form = recycleForm();
		form.append(message);
		form.addCommand(closeCommand);
		form.addCommand(cancelCommand);

		// set ourselves as the listener
		form.setCommandListener(this);
		// The title is cleared because a recycled form may still carry an earlier record's title.
		form.setTitle("");
		return form;
	}

	/**
	 * Handles navigating the record list.
	 */
	private void handleListCommand(Command cmd, Displayable src, int column) {

		// the previous-item command moves to the next block of items
		if(cmd == prevItemCommand) {
			// The previous-item command calls nextBlock and the next-item command calls
			// previousBlock.
			records.nextBlock();
			replaceScreen(buildListForm(column), 1, column);
		}

		// the next-item command moves to the previous block of items
		if(cmd == nextItemCommand) {
			records.previousBlock();
			replaceScreen(buildListForm(column), 1, column);
		}

		// if it's a selection of an item, do something about it
		if(cmd == List.SELECT_COMMAND) {

			// make sure we're not looking at the prev/next item text
			List list = (List)src;
			int index = list.getSelectedIndex(), positionFlags = records.getPositionFlags();
			// Selecting a marker row pages the block instead of opening a record.
			if(index == 0 && (positionFlags & 0x10) == 0) {
				records.previousBlock();
				replaceScreen(buildListForm(column), 1, column);
			} else if(index == (list.size() - 1) && (positionFlags & 0x20) == 0) {
				records.nextBlock();
				replaceScreen(buildListForm(column), 1, column);
			} else {

				// select that item in the reader
				if((positionFlags & 0x10) == 0) --index;
				if(index >= 0) {
					// This selects the chosen row in the sequence before the record form is built
					// from it.
					records.setRow(index);
					pushScreen(buildRecordForm(false), 0, 0);
				}
			}
		}
	}

	/**
	 * Handles record nagivation, searches, and exiting.
	 */
	public final void commandAction(Command cmd, Displayable src) {

		// ensure we are listening to the top element on the stack
		if(src != screens[stackTop]) {
			// Events from a screen that is no longer on top are dropped, and the top screen is
			// shown again.
			Booklet.display.setCurrent(screens[stackTop]);
			return;
		}

		// switch based on the action type
		int srcType = screenKinds[stackTop], number = screenArgs[stackTop];
		if(srcType == 2 && cmd == List.SELECT_COMMAND) {

			// just switch what happens based on the item type
			List menu = (List)src;
			int item = menu.getSelectedIndex();
			if(item >= 0) {
				// The selected row is relative to the menu, so the menu's first item index is
				// added.
				item += menuFirst[number];
				switch(itemKinds[item]) {

					// open a new record sequence and show it as a list
					case 1:
						int childNumber = itemRefs[item];
						// Only one sequence is open at a time; the old one is closed before the
						// new one replaces it.
						if(records != null) records.close();
						records = DataFileReader.instance.openList(listSubRecords[childNumber], sourceFlags);
						pushScreen(buildListForm(childNumber), 1, childNumber);
						break;

					// push a submenu
					case 2:
						showMenu(itemRefs[item]);
						break;

					// with a view, just display the view
					case 3:
						String viewTitle = DataFileReader.instance.getString(itemKeys[item]);
						String viewContent = DataFileReader.instance.getString(itemRefs[item]);
						Form view = new Form(viewTitle);
						view.append(viewContent);
						view.addCommand(backCommand);
						view.setCommandListener(this);
						pushScreen(view, 3, 0);
						break;

					// with an image, we load the image and display it as a form
					case 4:
						String imageTitle = DataFileReader.instance.getString(itemKeys[item]);
						int imageIndex = itemRefs[item];
						Form view2 = new Form(imageTitle);
						// If the image fails to load, the form still opens with only its title.
						try {view2.append(Image.createImage(DataFileReader.path(imageIndex)));}
						catch(IOException caught) {}
						view2.addCommand(backCommand);
						view2.setCommandListener(this);
						pushScreen(view2, 4, 0);
						break;

					// in a search items, we just push a search form on the stack
					case 5:
						showForm(itemRefs[item]);
						break;
				}
			}
		}

		// if it's a command in the list view, do the list-specific thing
		if(srcType == 1) handleListCommand(cmd, src, number);

		// step to the adjacent record and rebuild the record form
		if(cmd == prevRecordCommand) {
			records.nextRow();
			replaceScreen(buildRecordForm(false), 0, 0);
		}

		// step to the adjacent record and rebuild the record form
		if(cmd == nextRecordCommand) {
			records.previousRow();
			replaceScreen(buildRecordForm(false), 0, 0);
		}
		if(cmd == searchCommand) {

			// copy the search fields and run the search
			captureFields();
			if(records != null) records.close();
			records = DataFileReader.instance.openSearch(searchCount, searchKinds, searchValues);
			if(((SearchTable)records).findNext()) pushScreen(buildRecordForm(true), 0, 0);
			else pushScreen(buildMessageForm("No records found"), 0, 0);
		}

		// if it's the cancel-search command, dispose of the popped items
		if(cmd == cancelCommand && stackTop > 1) {
			// This removes both the result form and the search form beneath it and shows the
			// screen under those two. It needs more than two entries on the stack.
			screens[stackTop--] = null;
			Booklet.display.setCurrent(screens[stackTop - 1]);
			screens[stackTop--] = null;
		}

		// if it's the close command, get rid of the last item on the stack
		if(cmd == closeCommand) popScreen();

		// if it's the next result button, go to the next result
		if(cmd == nextResultCommand) {
			if(((SearchTable)records).findNext()) replaceScreen(buildRecordForm(true), 0, 0);
			else replaceScreen(buildMessageForm("No records found"), 0, 0);
		}

		// if it's the back command...
		if(cmd == backCommand) {

			// if it came from a record, we go back to the list below it
			if(srcType == 0) {
				// A record form stores 0 as its argument, so the list number comes from the entry
				// beneath it, which is rebuilt in place.
				screens[stackTop--] = null;
				number = screenArgs[stackTop];
				replaceScreen(buildListForm(number), 1, number);
			} else popScreen();
		}

		// if it's the exit command, say bye bye
		if(cmd == exitCommand) Booklet.midlet.notifyDestroyed();
	}

	/**
	 * Rethrows any throwable unchanged, without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so checked exceptions pass without a
		// throws clause. The method never returns; the return type lets callers write "throw
		// rethrow(e)".
		throw (T)thrown;
	}
}
