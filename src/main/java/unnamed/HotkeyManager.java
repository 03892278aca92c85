/*
 * Translates desktop key codes through a binding table loaded from storage when the class
 * initialises. applyKeys replaces the whole table at once.
 */
package unnamed;

import dnd.Binary;

/**
 * The desktop hotkeys: keys[i] is the libGDX key code bound to action i of Caption.ta (skills 1 to
 * 5, up, down, left, right, pick up). map turns a bound key into the key code KeyState knows.
 */
public class HotkeyManager {
	private static final int[] ACTION_CODES = {15, 16, 17, 18, 19, -1, -2, -3, -4, 20};
	private static short[] keys = Binary.loadKeysArray();

	public static void applyKeys(short[] hotkeys) {
		keys = hotkeys;
	}

	/**
	 * An unbound key is returned unchanged.
	 */
	public static int map(int keycode) {
		// The loop stops at the shorter of the two arrays; if a key is bound twice, the lower
		// action index wins.
		for (int i = 0; i < keys.length && i < ACTION_CODES.length; i++) {
			if (keys[i] == keycode) {
				return ACTION_CODES[i];
			}
		}
		return keycode;
	}
}
