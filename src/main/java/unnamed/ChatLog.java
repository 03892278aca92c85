package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

/**
 * One slot of the chat window (UpgradeDialog): the lines of that slot's history. A panel marked
 * hovered is hidden. The statics are the chat state that every window shares.
 */
public class ChatLog extends BaseWidget {
    /** The whisper target: the name that private chat goes to. */
    public static String selectedName;
    /** The name picked from a line, for the parent's name menu (6004-6008). */
    public static NamedItem selectedItem;
    /** Per channel its id while slot 0 shows it, or -1 (ChannelOptionsWindow). */
    public static byte[] channelStates;
    /** One history per slot, with its count of unread lines; nothing in the tree adds to them yet. */
    public static MessageLog[] logs = {new MessageLog(), new MessageLog(), new MessageLog(), new MessageLog(), new MessageLog()};
    public static short[] unread = new short[5];

    /** The other names in this slot's lines; slot 1 shows only the lines with selectedName. */
    public Vector entries = new Vector();
    private byte slot;
    private int eventType;
    private Vector shown = new Vector();
    private ScrollBar list;

    public ChatLog(int x, int y, int width, int height, WidgetContainer parent, byte slot, int eventType, int lineHeight) {
        this.parent = parent;
        this.setXY(x, y);
        this.setSize(width, height);
        this.slot = slot;
        this.eventType = eventType;
        this.list = new ScrollBar((byte) 1, 0, 0, width, height, lineHeight, 0);
        this.resetSlot();
    }

    /**
     * Rebuilds the names and the shown lines from the slot's history and clears its unread count.
     */
    public final void resetSlot() {
        this.entries.removeAllElements();
        this.shown.removeAllElements();
        Vector messages = logs[this.slot].messages;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage msg = (ChatMessage) messages.elementAt(i);
            if (!msg.isSelf && this.findEntry(msg.sender) == null) {
                this.entries.addElement(new NamedItem(0, msg.sender));
            }
            if (this.slot == 0 ? channelStates == null || msg.type >= channelStates.length || channelStates[msg.type] >= 0
                    : this.slot != 1 || msg.isSelf || msg.sender.equals(selectedName)) {
                this.shown.addElement(msg);
            }
        }
        unread[this.slot] = 0;
        this.list.setItems(1, this.list.itemSize, this.shown.size());
    }

    public final void selectByName(String name) {
        selectedItem = this.findEntry(name);
        this.resetSlot();
    }

    private NamedItem findEntry(String name) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((NamedItem) this.entries.elementAt(i)).label.equals(name)) {
                return (NamedItem) this.entries.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Scrolls to the newest line.
     */
    public final void applySlot() {
        this.list.setIndex(this.shown.size());
    }

    public final short getSlotStats() {
        return unread[this.slot];
    }

    @Override
    public void draw(CanvasRenderer g) {
        if (this.hovered) {
            return;
        }
        drawChild(g, this.list);
        for (int i = 0; i < this.shown.size(); i++) {
            if (this.list.isVisibleIndex(i)) {
                ChatMessage msg = (ChatMessage) this.shown.elementAt(i);
                mFont.drawTextWithOutline(mFont.fontLarge, g, msg.sender + ": " + msg.text, 4, i * this.list.itemSize, 0,
                        msg.isSelf ? -2560 : -1, -16777216);
            }
        }
        clearBackground(g);
    }

    @Override
    public void update4() {
        this.list.animate();
    }

    @Override
    public Vector buildHitRegions() {
        Vector regions = new Vector();
        if (!this.hovered) {
            regions.addElement(this.list.createEvent(this.eventType, this));
        }
        return regions;
    }

    /**
     * A line from someone else opens the name menu; its choice reaches the parent's onCommand.
     */
    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        int row = event.target.hoverIndex;
        if (event.type == this.eventType && row >= 0 && row < this.shown.size() && !((ChatMessage) this.shown.elementAt(row)).isSelf) {
            selectedItem = new NamedItem(0, ((ChatMessage) this.shown.elementAt(row)).sender);
            createQuestChooseMenu(this.parent, x + 25, y, new MenuData(row, new short[] {6004, 6005, 6006, 6007, 6008},
                    new String[] {Caption.ck, Caption.dG, Caption.cl, Caption.cj, Caption.dF}));
        }
    }
}
