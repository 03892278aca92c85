/*
 * show builds a VietnameseKeyboard for the field over the current screen, stores it both here and
 * in GraphicsUtil.dialog, and pushes it onto that screen.
 */
package unnamed;

import dnd.DataCenter;

/**
 * Opens the in-game keyboard for a field whatever the input setting; current is the keyboard
 * shown last.
 */
public class TextInputLayer {
	public static VietnameseKeyboard current;

	public static void show(TextField field) {
		current = GraphicsUtil.dialog = new VietnameseKeyboard(DataCenter.gI().currentScreen, field, false, true);
		DataCenter.gI().currentScreen.pushScreen(current);
	}
}
