/*
 * Base for dialogs; its constructor sets the inherited mode to 1.
 */
package unnamed;

public abstract class DialogWindow extends BaseDialog {
	public DialogWindow() {
		mode = 1;
	}
}
