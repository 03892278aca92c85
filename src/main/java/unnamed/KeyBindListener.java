/*
 * Turns text typed into a key-binding field into a hotkey. A single letter A to Z is accepted and
 * any other first character is rejected with a message. The key code and button label are stored
 * in the owning SettingsTab's slot for the bound button. The tab is then rebuilt, applied and
 * sent.
 */
package unnamed;

import com.badlogic.gdx.Input;
import com.listener.IKeyboard;
import com.tgame.model.Caption;

import dnd.mFont;

/**
 * Ties one text field to one key slot; button.type is the index into both owner.hotkeys and
 * owner.keyButtons.
 */
class KeyBindListener implements IKeyboard {
	private SettingsTab owner;
	private GuiEvent button;
	
	KeyBindListener(SettingsTab dialog, GuiEvent button) {
		this.owner = dialog;
		this.button = button;
	}

	@Override
	public void onStart(TextField tf) {
	}

	@Override
	public void onKeyEntered(TextField tf) {
		// Blank or whitespace-only input is ignored, so clearing the field leaves the existing
		// binding untouched.
		if (!tf.getText().trim().isEmpty()) {
			char ch;
			// Only the first character is checked, after upper-casing: "k" passes as 'K', while
			// "1" or "?" shows the message and returns before any state changes.
			if ((ch = tf.getText().toUpperCase().charAt(0)) < 'A'
					|| ch > 'Z') {
				MessageDialog7
						.getInstance()
						.addMessage(
								Caption.nT,
								mFont.fontLarge,
								0xFFFFF600);
				return;
			}
			// Map typed text to a key code via libGDX's string lookup.
			owner.hotkeys[button.type] = (short) Input.Keys
					.valueOf(tf.getText()
							.toUpperCase());
			((Button) owner.keyButtons[button.type]).label = tf
					.getText().toUpperCase();
			// The new value is written into the arrays before the rebuild, apply and send steps,
			// so each of those steps sees it.
			owner.rebuildKeyButtons();
			HotkeyManager.applyKeys(owner
					.hotkeys);
			owner.sendKeys();
		}
	}
}
