package unnamed;

import java.util.Vector;

/**
 * Message history; the oldest entry is dropped once more than 100 are stored.
 */
public class MessageLog {

    /** All stored messages. */
    public Vector messages = new Vector();

    /**
     * Appends a message to the log.
     *
     * @param msg the chat message to store
     */
    public final void addMessage(ChatMessage msg) {
        // The size is checked before appending, so the log levels off at 101: at 101 the oldest
        // goes and the new entry makes 101 again.
        if (messages.size() > 100) {
            messages.remove(0);
        }
        messages.addElement(msg);
    }
}
