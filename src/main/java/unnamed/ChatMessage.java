package unnamed;

import dnd.Char;

/**
 * A single message stored in the message log.
 */
public class ChatMessage {

    /** Message channel type. */
    public int type;

    /** Sender's name. */
    public String sender;

    /** Message text. */
    public String text;

    /** Extra detail; empty by default. */
    public String detail = "";

    /** Set for type 0, an empty detail or the local player's own messages. */
    public boolean isSelf;

    public RecordEntry listing;

    /**
     * Constructor without detail field.
     */
    public ChatMessage(int type, String sender, String text) {
        this.type = type;
        this.sender = sender;
        this.text = text;
        // sender must be non-null. Type 0 is always marked self.
        if (type == 0 || sender.equals(Char.gI().name)) {
            isSelf = true;
        }
    }

    /**
     * Constructor with detail field.
     */
    public ChatMessage(int type, String sender, String text, String detail) {
        this.type = type;
        this.sender = sender;
        this.text = text;
        this.detail = detail;
        // Here detail must be non-null too, and an empty detail also marks the message as self.
        if (type == 0 || detail.length() == 0 || sender.equals(Char.gI().name)) {
            isSelf = true;
        }
    }
}
