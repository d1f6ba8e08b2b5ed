/**
 * A container for an item of menu contents.
 */
final class MenuEntry
{	public int titleIndex;
	/**
	 * Stays 0 for main-menu children, which also keep target 0.
	 */
	public int type;  // options:-
				// 1 view, 2 submenu, 3 text,
				// 4 image, 5 search
	public int target; // index of the target: the submenu,
				// view or search number, the text's
				// string index or the image index
}
