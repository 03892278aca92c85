/*
 * Queues short notices and shows the front one as a wrapped, centered window near the top of the
 * screen. addMessage merges a notice into a queued entry or appends a new FloatingText,
 * layoutLines wraps the front entry and sizes the window, and paint draws the lines. currentEntry
 * is set only in layoutLines, so lines is filled whenever paint sees it non-null. Text shows only
 * once marginLeft equals width.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ChatLog2
extends BaseWindow {
    /**
     * Queue of FloatingText entries; index 0 is the one layoutLines shows.
     */
    public Vector messages = new Vector();
    public FloatingText currentEntry;
    String[] lines;
    private boolean[] highlighted;
    int scrollIndex;

    int scrollOffset;
    /**
     * Width of the background strip paint draws; addMessage sets it to 10 when the queue was
     * empty.
     */
    int marginLeft;

    private static ChatLog2 instance;
    public static ChatLog2 getInstance() { if (instance == null) instance = new ChatLog2(); return instance; }
    public ChatLog2() {
    }

    public final void paint(CanvasRenderer draw) {
        int oldOffsetX = draw.offsetX;
        int oldOffsetY = draw.offsetY;
        // Outside the world view the window is drawn 42 pixels higher.
        if(((AbstractMenuScreen)WorldScreen.getInstance()).currentScreen instanceof WorldScreen)
            saveRestoreTransform(draw, this.cx, this.cy);
        else saveRestoreTransform(draw, this.cx, this.cy - 42);
        if (this.marginLeft != 0) {
            GraphicsUtil.drawScaledRegion(draw, -3, -2, -2, 0, this.marginLeft, this.height + 4);
        }
        if (this.currentEntry != null && this.marginLeft == this.width) {
            draw.setBounds(0, 0, this.width, this.height);
            for(int i = 0; i < this.lines.length; ++i) {
                int ty = i * (mFont.getLineHeight(this.currentEntry.font) + 2) + mFont.getLineHeight(this.currentEntry.font) / 2 - this.scrollOffset + 2;
                if(-20 <= ty && ty <= 20 + this.height) {
                    mFont.drawTextWithMetrics(this.currentEntry.font, draw, this.lines[i], this.width / 2, ty, 2, this.currentEntry.speed, -16777216);
                }
            }
            saveRestoreTransform(draw, 0, 0);
            draw.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        }
        saveRestoreTransform(draw, oldOffsetX, oldOffsetY);
    }

    final void layoutLines() {
        scrollOffset = 0;
        scrollIndex = 0;
        // The queue must not be empty, since firstElement throws on an empty Vector.
        currentEntry = (FloatingText) this.messages.firstElement();
        // A screen 800 wide gives a 570-wide window that wraps at 530 and is placed by setXY at x
        // 115.
        width = (short)(DataCenter.gI().widthScreen - 230);
        Vector wrapped = mFont.wrapText(this.currentEntry.font, this.currentEntry.text, this.width - 40);
        this.lines = new String[wrapped.size()];
        this.highlighted = new boolean[wrapped.size()];
        for(int i = 0; i < wrapped.size(); ++i) {
            this.lines[i] = (String) wrapped.elementAt(i);
            if(TextMarker.find(this.lines[i]) != null) this.highlighted[i] = true;
        }
        // The lifetime is 150 per wrapped line with a floor of 80, so three lines give 450.
        this.currentEntry.lifetime = this.lines.length * 150;
        if (this.currentEntry.lifetime < 80) {
            this.currentEntry.lifetime = 80;
        }
        this.height = (short)mFont.getLineHeight(this.currentEntry.font);
        this.height += 3;
        setXY((DataCenter.gI().widthScreen - this.width) / 2, 50);
    }

    public final void addMessage(String message, mFont font) {
        if(messages.size() == 0) marginLeft = 10;
        if (font == null) {
            font = mFont.fontLarge;
        }

		/*
			Gop thong bao trung lap vao thong bao da co
		 */
        for(int j = 0; j < this.messages.size(); j++) {
            FloatingText t;
            // For two texts starting with Caption.k, the number after it is parsed from each with
            // dots removed and the rest of each text is compared. The last prefix that parses
            // wins, and a missing or non-positive number counts as 1. Existing Caption.k + " 1.200
            // Gold" and new Caption.k + " 300 Gold" give the same rest, so the entry becomes
            // Caption.k, then 1500 formatted by Utlis.numberFormat, then Gold.
            if((t = (FloatingText) this.messages.elementAt(j)).font.equals(font) && t.speed == -7812062 && t.text != null && t.text.length() < 80
                    && t.text.startsWith(Caption.k) && message.startsWith(Caption.k)) {
                int sub_start = Caption.k.length() + 1;
                int sl1 = 0, sl2 = 0;
                String old1 = t.text + " ";
                String old2 = message + " ";
                int i;
                for(i = sub_start; i < old1.length(); i++) {
                    try {
                        sl1 = Integer.parseInt(replaceSubstring(old1.substring(sub_start, i), ".", "").trim());
                    } catch(Exception e) {
                    }
                    if(old1.charAt(i) == ' ')
                        break;
                }
                if(sl1 <= 0) sl1 = 1;
                old1 = old1.substring(i).trim();
                for(i = sub_start; i < old2.length(); i++) {
                    try {
                        sl2 = Integer.parseInt(replaceSubstring(old2.substring(sub_start, i), ".", "").trim());
                    } catch(Exception e) {
                    }
                    if(old2.charAt(i) == ' ')
                        break;
                }
                if(sl2 <= 0) sl2 = 1;
                old2 = old2.substring(i).trim();
                if(old2.equals(old1)) {
                    t.text = Caption.k + " " + Utlis.numberFormat(sl1 + sl2) + " " + old2;
                } else {
                    t.text = t.text + ", " + Utlis.numberFormat(sl2) + " " + old2;
                }
                // layoutLines reads only the front entry, so only a merge into index 0 needs a new
                // layout.
                if(j == 0) layoutLines();
                return;
            }
            if(t.font.equals(font) && t.speed == -7812062 && t.text != null && t.text.length() < 80) {
                // A message equal to or inside an existing entry is dropped.
                if(t.text.equals(message) || t.text.indexOf(message) >= 0) {
                    if(j == 0) layoutLines();
                    return;
                }
                // Texts sharing their first 8 characters are joined: "Received A" and "Received B"
                // first differ at index 9, giving "Received A, B".
                if(t.text.length() >= 8 && message.length() >= 8 && message.substring(0, 8).equals(t.text.substring(0, 8))) {
                    int i;
                    // Tim vi tri dau tien hai chuoi khac nhau
                    for(i = 7; i < message.length() && i < t.text.length() && message.charAt(i) == t.text.charAt(i); i++) {
                    }
                    String old2 = message.substring(i, message.length());
                    t.text = t.text + ", " + old2;
                    if(j == 0) layoutLines();
                    return;
                }
            }
        }
        // The front entry is dropped once more than 15 are queued, so additions here never grow
        // the queue past 16.
        if(this.messages.size() > 15) {	this.messages.removeElementAt(0); }
        this.messages.addElement(new FloatingText(this, message, font, -7812062));
    }
    /**
     * Replaces each non-overlapping match from left to right, so "1.200.000" with "." removed
     * becomes "1200000".
     */
    private static String replaceSubstring(String source, String toReplace, String replacement) {
        int idx = source.indexOf(toReplace);

        StringBuffer ret = new StringBuffer();
        while (idx != -1) {
            ret.append(source.substring(0, idx) + replacement);
            source = source.substring(idx + toReplace.length());
            idx = source.indexOf(toReplace);
        }
        ret.append(source);
        return ret.toString();
    }
}
