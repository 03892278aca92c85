/*
 * Both calls pass the TextField concerned, so one listener can serve several fields.
 */
package com.listener;

import unnamed.TextField;

/**
 * Told when the in-game keyboard takes a text field and when it gives it back.
 */
public interface IKeyboard {
	void onStart(TextField field);

	void onKeyEntered(TextField field);
}
