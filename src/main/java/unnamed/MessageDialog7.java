/*
 * Queues short text messages and shows the head of the queue as a framed, centered bubble near the
 * bottom of the screen. addMessage either rewrites the shown entry in place, merges the new text
 * into a queued entry with the same font and color, or appends a new BubbleEntry. relayout
 * rebuilds the wrapped lines, size, display time and position from the first queued entry.
 * drawMessage paints current with those lines, so it relies on the state relayout left behind.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MessageDialog7 extends BaseWindow {	
	public boolean visible = false;
	public Vector messages = new Vector();
	public BubbleEntry current;
	private String[] lines;
	int scroll;
	
	private static MessageDialog7 instance;
	public MessageDialog7() {}
	public static MessageDialog7 getInstance() {
		if(instance == null){
			instance = new MessageDialog7();
		}
		return instance;
	}
	

	/**
	 * The renderer offset is saved first and put back at the end, so later drawing is not shifted
	 * by this bubble.
	 */
	public final void drawMessage(CanvasRenderer g) {
		try {
			int offsetX = g.offsetX;
			int offsetY = g.offsetY;
			
			if(((AbstractMenuScreen) WorldScreen.getInstance()).currentScreen instanceof BaseDialog)
				saveRestoreTransform(g, cx, cy + 42);
			else
				saveRestoreTransform(g, cx, cy);
			
			if (current != null) {
				drawDialogFrameSimple(g, -10, -8, width + 20, height + 16, -18, 0x37,
						0x38);
				for (int i = 0; i < lines.length; i++) {
					// Because height equals the line count times the line height, each baseline
					// works out to lineHeight/2 + i*lineHeight - 1. With a 20-pixel line height,
					// three lines sit at 9, 29 and 49.
					mFont.drawTextSimple(current.font, g,lines[i], width / 2, height / 2 - lines.length * mFont.getLineHeight(current.font)/2 + mFont.getLineHeight(current.font)/2 + i * mFont.getLineHeight(current.font) - 1, 2, current.color);
				}

			}
			saveRestoreTransform(g, offsetX, offsetY);
		} catch (Exception e) {
			Utlis.println(e);
		}
	}
	
	/**
	 * Needs a non-empty queue, because firstElement throws on an empty Vector. Display time is 50
	 * per line with a floor of 80, so one line gets 80 and three lines get 150.
	 */
	final void relayout() {
		scroll = 0;
		current = (BubbleEntry) messages.firstElement();
		width = (short) mFont.getTextWidth(current.font, current.text);
		if (width > DataCenter.gI().widthScreen - 200)
			width = (short) (DataCenter.gI().widthScreen - 200);
		lines = mFont.wrapTextToArray(current.font, current.text, width);
		current.displayTime = lines.length * 50;
		if (current.displayTime < 80) {
			current.displayTime = 80;
		}
		height = (short) (lines.length * mFont.getLineHeight(current.font));
		// Centers the bubble horizontally and keeps its bottom edge 68 pixels above the screen's
		// bottom.
		setXY(DataCenter.gI().widthScreen / 2 - width / 2, DataCenter.gI().heightScreen - height - 68);
	}
	
	public final void addMessage(String text, mFont font, int color) {
		if(text.contains(Caption.qf))
		{
			WorldScreen.getInstance().autoConfig.flagged = true;
			WorldScreen.getInstance().autoConfig.pending = true;
		}
		if(font == null)
			font = mFont.fontLarge;
		
		// When both the new text and the shown text contain Caption.pr (ignoring case), the shown
		// bubble is overwritten and re-laid out instead of queuing a new one.
		if (text.toLowerCase().contains(Caption.pr.toLowerCase()) && current != null
				&& current.text.toLowerCase().contains(Caption.pr.toLowerCase())) {
			current.text = text;
			scroll = 0;
			width = (short) mFont.getTextWidth(current.font, current.text);
			if (width > DataCenter.gI().widthScreen - 200)
				width = (short) (DataCenter.gI().widthScreen - 200);
			lines = mFont.wrapTextToArray(current.font, current.text, width);
			current.displayTime = lines.length * 50;
			if (current.displayTime < 80) {
				current.displayTime = 80;
			}

			height = (short) (lines.length * mFont.getLineHeight(current.font));
			setXY(DataCenter.gI().widthScreen / 2 - width / 2, DataCenter.gI().heightScreen - height - 68);
			return;
		}
		int i = 0;
		for (i = 0; i < messages.size(); i++) {
			BubbleEntry m = (BubbleEntry) messages.elementAt(i);
			if (m.font.equals(font) && m.color == color && m.text != null && m.text.length() < 80
					&& m.text.startsWith(Caption.k) && text.startsWith(Caption.k)) {
				// Merge counted entries: sum the amounts if the item name matches
				String temp = Caption.k + " ";
				int  te = temp.length();
				int subX = 0;
				int addX = 0;
				String currK = m.text + " ";
				String currK1 = text + " ";
				int j = 0;
				
				// Parses the growing number after the prefix with dots removed, so "1.200" becomes
				// 1200. The last good parse stands when a space ends the scan, and j is left at
				// the start of the name.
				for (j = te; j < currK.length(); j++) {
					try {
						subX = Integer.parseInt(replaceAll(currK.substring(te, j), ".", "").trim());
					} catch (Exception e) {
					}
					if(currK.charAt(j) == ' '){
						break;
					}
				}
				
				if(subX <= 0){
					subX = 1;
				}
				
				String name2 = currK.substring(j).trim();						
				int j1 = 0;
				
				for (j1 = te; j1 < currK1.length(); j1++) {
					try {
						addX = Integer.parseInt(replaceAll(currK1.substring(te, j1), ".", "").trim());
					} catch (Exception e) {
					}
					if(currK1.charAt(j1) == ' '){
						break;
					}
				}
				if(addX <= 0){
					addX = 1;
				} 

				String name = currK1.substring(j1).trim();
				
				// Counts for the same name are summed, so 1200 plus 5 gives 1205. A different name
				// is appended instead, as ", 5 Name".
				if(name.equals(name2))
					m.text = Caption.k + " " +  Utlis.numberFormat(subX + addX) + " " + name;
				else 
					m.text += ", " + Utlis.numberFormat(addX)  + " " + name;
				
				// Only entry 0 is on screen, so only a change to it needs a new layout.
				if (i == 0) {
					relayout();
				}
				return;
			}
			
			if (m.font.equals(font) && m.color == color && m.text != null && m.text.length() < 80) {
				if (m.text.equals(text) || m.text.indexOf(text) >= 0) {
					if (i == 0) {
						relayout();
					}
					return;
				}			
				
				else
				{
					// For texts sharing their first 8 characters, only the new text's tail past
					// the common prefix is appended. For example, "You got apple" plus "You got
					// pear" becomes "You got apple, pear".
					if(	m.text.length() >= 8 && text.length() >= 8 &&  (text.substring(0,8).equals(m.text.substring(0,8)))){
							int j =7;
							for (; j < text.length() && j < m.text.length();) {
								char a1 = text.charAt(j);
								char b1 = m.text.charAt(j);
								if(a1 == b1){
									j++;
								}else
									break;
							}
							text = text.substring(j,text.length());
							m.text += ", " + text;	
							if (i == 0) {
								relayout();
							}
							return;
						}
				}
			}
		}
		// Drops the oldest entry once more than 15 are queued, so at most 16 remain after the add.
		if (this.messages.size() > 15)
			this.messages.removeElementAt(0);		
		this.messages.addElement(new BubbleEntry(this, text, font, color));
	}
	/**
	 * Matches find literally rather than as a regex, which lets "." be stripped as a separator.
	 */
	private static String replaceAll(String original, String find, String replacement) {
        // replaceAll("abc", "b", "www") => awwwc

        StringBuffer stringBuffer = new StringBuffer();
        while (true) {
            int index = original.indexOf(find);
            if (index == -1) {
                break;
            }
            stringBuffer.append(original.substring(0, index) + replacement);
            original = original.substring(index + find.length());
        }

        stringBuffer.append(original);
        return stringBuffer.toString();
    }  
}
