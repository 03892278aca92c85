/*
 * Returns the player's name when the line contains it, and null otherwise. The empty-name check
 * keeps every line from matching.
 */
package unnamed;

import dnd.Char;

/**
 * Finds what marks a message line as addressed to the player: the player's own name in it.
 */
public class TextMarker {
	public static String find(String line) {
		String name = Char.gI().name;
		return line != null && name.length() > 0 && line.indexOf(name) >= 0 ? name : null;
	}
}
