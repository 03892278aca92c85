/*
 * Stores incoming chat lines in five shared histories and shows one slot's lines in a scrolling
 * list. read parses a chat packet, appends it to slot 0 and to its channel's own slot, and raises
 * their unread counts. It then sends the line to a speech bubble, a world toast or the HUD. Each
 * panel's resetSlot filters its slot's history into shown and collects sender names into entries.
 * The ScrollBar holds the scroll position and hovered row, draw paints only the visible rows, and
 * a tap on another player's line opens the name menu.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.mFont;

import java.util.Vector;

/**
 * One slot of the chat window (UpgradeDialog): the lines of that slot's history. A panel marked
 * hidden is not drawn. The statics are the chat state that every window shares.
 */
public class ChatLog extends BaseWidget {
    /** The whisper target: the name that private chat goes to. */
    public static String selectedName;
    /** The name picked from a line, for the parent's name menu (6004-6008). */
    public static NamedItem selectedItem;
    /** Per channel its id while slot 0 shows it, or -1 (ChannelOptionsWindow). */
    public static byte[] channelStates;
    /** One history per slot, with its count of unread lines. */
    public static MessageLog[] logs = {new MessageLog(), new MessageLog(), new MessageLog(), new MessageLog(), new MessageLog()};
    /**
     * Indexed by slot like logs; resetSlot sets a slot's count back to zero.
     */
    public static short[] unread = new short[5];
    /** Per channel the slot that shows it alone (UpgradeDialog.setModeForSlot), or 0. */
    private static final byte[] CHANNEL_SLOTS = {0, 0, 0, 4, 2, 3, 1, 0, 0};

    /** The other names in this slot's lines; slot 1 shows only the lines with selectedName. */
    public Vector entries = new Vector();
    private byte slot;
    /**
     * The region type this panel's list reports; onPointerPressed reacts only to this type.
     */
    private int eventType;
    /**
     * The lines of the slot that pass resetSlot's filter, in history order; row i of the list is
     * shown[i].
     */
    private Vector shown = new Vector();
    private ScrollBar list;

    public ChatLog(int x, int y, int width, int height, WidgetContainer parent, byte slot, int eventType, int lineHeight) {
        this.parent = parent;
        this.setXY(x, y);
        this.setSize(width, height);
        this.slot = slot;
        this.eventType = eventType;
        // The list must exist before resetSlot, which passes it the count of shown lines.
        this.list = new ScrollBar((byte) 1, 0, 0, width, height, lineHeight, 0);
        this.resetSlot();
    }

    /**
     * A chat line (27): byte channel, string sender, string text. It goes to slot 0 and to the
     * slot of its channel. A line said on the map (channel 0) shows as a bubble over its speaker,
     * a loudspeaker line (8) as the world notice, the others on the HUD while no chat window is
     * open.
     */
    public static void read(Packet msg) {
        byte channel = msg.readByte();
        String sender = msg.readString();
        String text = msg.readString();
        ChatMessage line = new ChatMessage(channel, sender, text);
        logs[0].addMessage(line);
        unread[0]++;
        // The bounds check keeps channel numbers outside the table from indexing past
        // CHANNEL_SLOTS.
        if (channel > 0 && channel < CHANNEL_SLOTS.length && CHANNEL_SLOTS[channel] > 0) {
            logs[CHANNEL_SLOTS[channel]].addMessage(line);
            unread[CHANNEL_SLOTS[channel]]++;
        }
        // An open chat window re-filters at once. Whether chatPanel3 is null also decides, below,
        // if the line goes to the HUD.
        if (WorldScreen.chatPanel3 != null) {
            WorldScreen.chatPanel3.reloadSelection();
        }
        if (channel == 0) {
            // Only map lines look for a speaker; a name not found on the map gets no bubble.
            Entity speaker = findSpeaker(sender);
            if (speaker instanceof Char) {
                ((Char) speaker).speechBubble = new TimedTooltip(text);
            } else if (speaker instanceof Monster) {
                ((Monster) speaker).speechBubble = new TimedTooltip(text);
            } else if (speaker instanceof NpcObject) {
                ((NpcObject) speaker).overlay = new TimedTooltip(text);
            }
        } else if (channel == 8) {
            AbstractMenuScreen.showStaticToast(sender + ": " + text);
        } else if (WorldScreen.chatPanel3 == null) {
            HudPanel.getInstance().messages.addElement(new TextMessage(HudPanel.getInstance(), sender + ": " + text, mFont.fontLarge, -1));
        }
    }

    /**
     * The player, NPC or monster on the map with that name.
     */
    private static Entity findSpeaker(String name) {
        // The local player is checked first, then other players, NPCs and monsters. When names
        // repeat, the first match in that order wins.
        Vector all = new Vector();
        all.addElement(Char.gI());
        all.addAll(WorldScreen.charList);
        all.addAll(WorldScreen.npcs);
        all.addAll(WorldScreen.monsters);
        for (int i = 0; i < all.size(); i++) {
            if (name.equals(((Entity) all.elementAt(i)).getName())) {
                return (Entity) all.elementAt(i);
            }
        }
        return null;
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
            // Own lines add no name, and a sender already listed is not added twice.
            if (!msg.isSelf && this.findEntry(msg.sender) == null) {
                this.entries.addElement(new NamedItem(0, msg.sender));
            }
            // Slot 0 hides a line only when its channel's entry in channelStates is below 0. With
            // no channelStates, or a channel past its end, every line shows. Slot 1 keeps own
            // lines and lines from selectedName; other slots keep everything.
            if (this.slot == 0 ? channelStates == null || msg.type >= channelStates.length || channelStates[msg.type] >= 0
                    : this.slot != 1 || msg.isSelf || msg.sender.equals(selectedName)) {
                this.shown.addElement(msg);
            }
        }
        // Opening a slot counts all its lines as read.
        unread[this.slot] = 0;
        // The item size stays the same; only the item count changes to match shown.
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
        if (this.hidden) {
            return;
        }
        drawChild(g, this.list);
        for (int i = 0; i < this.shown.size(); i++) {
            if (this.list.isVisibleIndex(i)) {
                ChatMessage msg = (ChatMessage) this.shown.elementAt(i);
                // Row i is laid at i * itemSize in the panel's coordinates and centred in its row.
                // Own lines use a different colour from everyone else's.
                mFont.drawTextWithOutline(mFont.fontLarge, g, msg.sender + ": " + msg.text, 4, i * this.list.itemSize + this.list.itemSize / 2, 0,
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
        if (!this.hidden) {
            regions.addElement(this.list.createEvent(this.eventType, this));
        }
        return regions;
    }

    /**
     * A line from someone else opens the name menu; its choice reaches the parent's onCommand.
     */
    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        // hoverIndex is the row the list matched to this tap; the check below ignores rows outside
        // shown.
        int row = event.target.hoverIndex;
        if (event.type == this.eventType && row >= 0 && row < this.shown.size() && !((ChatMessage) this.shown.elementAt(row)).isSelf) {
            // The tapped sender is stored in the static field so the menu handler can still read
            // it after this method returns.
            selectedItem = new NamedItem(0, ((ChatMessage) this.shown.elementAt(row)).sender);
            createQuestChooseMenu(this.parent, x + 25, y, new MenuData(row, new short[] {6004, 6005, 6006, 6007, 6008},
                    new String[] {Caption.ck, Caption.dG, Caption.cl, Caption.cj, Caption.dF}));
        }
    }
}
