/*
 * Plain record for one list row, holding text fields, a kind and three indices that start unset.
 */
package unnamed;

class ListEntry {

	String label;
	String value;
	String hint;
	short kind;
	String extra;
	int selectedIndex;
	int pageIndex;
	int sortIndex;
	private LoginPCScreen owner;

	private ListEntry(LoginPCScreen surface) {
		this.owner = surface;
		// The three indices start at -1 rather than Java's default 0, so a new entry has no
		// selected, page or sort position.
		selectedIndex = -1;
		pageIndex = -1;
		sortIndex = -1;
	}

	ListEntry(LoginPCScreen surface, LoginTask secret) {
		this(surface);
	}
}
