package unnamed;

/**
 * Base of the game's dialogs. A DialogScreen under this name is the one MessageDialog2 and
 * MessageDialog3 hand a press on to when they close, and the owner the widget factories expect.
 */
public abstract class BaseDialog extends DialogScreen {
}
