/*
 * A lazily created singleton that appends notices to NoticeBar's shared entry list, using the
 * large font and the caller's colour.
 */
package unnamed;

import dnd.mFont;

/**
 * Coloured notices on the top notice bar: the entry goes into NoticeBar's queue with its own
 * colour, so it is never merged with the default-coloured ones.
 */
public class NoticeBoard {
	private static NoticeBoard instance;

	public static NoticeBoard getInstance() {
		if (instance == null) {
			instance = new NoticeBoard();
		}
		return instance;
	}

	public final void addNotice(String text, int color) {
		NoticeBar bar = NoticeBar.getInstance();
		// The check runs before adding: at 16 or more entries the oldest goes first, so additions
		// through here keep a full queue at 16 (16 becomes 15, then 16 again).
		if (bar.entries.size() > 15) {
			bar.entries.removeElementAt(0);
		}
		bar.entries.addElement(new NoticeEntry(bar, text, mFont.fontLarge, color));
	}
}
