package unnamed;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

/**
 * One speaker's turn: either character items or a sprite, plus the message wrapped to screen width
 * minus 120 px.
 */
public class DialogLine {
	public Vector			items;
	public AnimationFrame	sprite;
	public Vector			lines;
	public byte				position;

	public DialogLine(Vector itemId, String msg, byte position) {
		this.items = itemId;
		this.lines = mFont.wrapText(mFont.fontLarge, msg, DataCenter.gI().widthScreen - 120);
		this.position = position;
	}

	public DialogLine(AnimationFrame sprite, String msg, byte position) {
		this.sprite = sprite;
		this.lines = mFont.wrapText(mFont.fontLarge, msg, DataCenter.gI().widthScreen - 120);
		// This constructor ignores its position argument and always uses 0, the left-portrait
		// layout.
		this.position = 0;
	}
}
