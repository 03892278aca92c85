/*
 * The title, text and hint go to the prompt, and the answer comes back through libGDX's
 * TextInputListener.
 */
package com.listener;

import com.badlogic.gdx.Input;

/**
 * Shows the host's native text prompt and reports the result to the listener.
 */
public interface IDialogTextListener {
	void showTextInput(Input.TextInputListener listener, String title, String text, String hint);
}
