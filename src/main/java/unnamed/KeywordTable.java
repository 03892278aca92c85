/*
 * Fills a fixed array of tag entries and a Hashtable from each tag's text to its entry, both once
 * when the class loads. Nothing has to be set up before the first lookup.
 */
package unnamed;

import dnd.Utlis;

import java.util.Hashtable;

/**
 * A stand-in for the game's own tag table, which is not in the tree. The tags that chat and
 * dialogue text may hold: 35 emoticons (":-01" to ":-35", the picker's order), then the quest and
 * chat markers the server puts before menu options, each drawn as its icon; then the colour tags
 * of the chat's colour picker and the quest tracker's c#task (what a tap on the line goes to),
 * and the element tags (Utlis.getElementColorCode), which have no icon and switch the colour of the
 * text after them.
 * byText finds an entry by its lower-case tag.
 */
public class KeywordTable {
	/**
	 * The array has 44 + KEYS.length cells: 38 icon tags (35 emoticons, 3 markers), one colour tag
	 * per ConfirmDialog key, c#task, then 5 element tags. ConfirmDialog.KEYS and COLORS must be
	 * ready when this class loads.
	 */
	public static KeywordTable[] entries = new KeywordTable[44 + ConfirmDialog.KEYS.length];
	public static Hashtable byText = new Hashtable();
	public String text;
	public int width = 16;
	public int iconId;
	public int color;

	static {
		String[] markers = {":-!", ":-?", ":-chat"};
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new KeywordTable();
			if (i < 38) {
				// For example, i 0 gives ":-01" and i 34 gives ":-35"; i 35 to 37 take the three
				// markers in order.
				entries[i].text = i < 35 ? String.format(":-%02d", i + 1) : markers[i - 35];
				// Icon ids run on from 1000, so these entries use 1000 to 1037.
				entries[i].iconId = 1000 + i;
			} else if (i < 39 + ConfirmDialog.KEYS.length) {
				entries[i].text = i < 38 + ConfirmDialog.KEYS.length ? ConfirmDialog.KEYS[i - 38] : "c#task";
				entries[i].color = i < 38 + ConfirmDialog.KEYS.length ? ConfirmDialog.COLORS[i - 38] : -48128;
				// Text-only tags take no room; the icon entries keep the default 16.
				entries[i].width = 0;
			} else {
				// Here i - 38 - KEYS.length runs from 1 to 5, so Utlis is asked for element codes
				// 1 to 5.
				entries[i].text = Utlis.getElementColorCode(i - 38 - ConfirmDialog.KEYS.length);
				entries[i].color = Utlis.getElementColor(i - 38 - ConfirmDialog.KEYS.length);
				entries[i].width = 0;
			}
			// A later entry with the same text replaces the earlier one in byText, while the array
			// keeps both.
			byText.put(entries[i].text, entries[i]);
		}
	}
}
