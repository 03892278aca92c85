package unnamed;

import java.util.Hashtable;

/**
 * A stand-in for the game's own tag table, which is not in the tree. The tags that chat and
 * dialogue text may hold: 35 emoticons (":-01" to ":-35", the picker's order), then the quest and
 * chat markers the server puts before menu options. Each is drawn as
 * its icon; byText finds an entry by its lower-case tag. An entry without an icon would switch
 * the text colour instead.
 */
public class KeywordTable {
	public static KeywordTable[] entries = new KeywordTable[38];
	public static Hashtable byText = new Hashtable();
	public String text;
	public int width = 16;
	public int iconId;
	public int color;

	static {
		String[] markers = {":-!", ":-?", ":-chat"};
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new KeywordTable();
			entries[i].text = i < 35 ? String.format(":-%02d", i + 1) : markers[i - 35];
			entries[i].iconId = 1000 + i;
			byText.put(entries[i].text, entries[i]);
		}
	}
}
