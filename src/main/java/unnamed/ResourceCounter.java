/*
 * A numeric TextField limited to 8 characters whose constructor swaps in a DraggableScroller2.
 * Unless its parent is a VietnameseKeyboard, it draws the value formatted by Utlis.numberFormat,
 * followed by a unit caption. Kind 2 and 3 use Caption.rs[0] and rs[1] in yellow, and kind 0 and 1
 * use rs[2] and rs[3] in grey.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

public class ResourceCounter extends TextField {

	private byte		kind;
	private String		text	= "";

	public ResourceCounter(int x, int y, int w, String str, WidgetContainer script, int ACE, int VIRTUE, int type) {
		super(x, y, w, str, script, 0, 2);
		maxLength = 8;
		kind = (byte) type;
		this.scrollBar = new DraggableScroller2((byte) 0, 5, 2, width - 10 - 22, height - 4, width, 0);
	}

	@Override
	public final void update() {
		super.update();
		// Refreshed on every update, although draw formats the value again itself.
		text = Utlis.numberFormat(getValue());

	}

	@Override
	public final void draw(CanvasRenderer g) {
		GraphicsUtil.drawScaledRegion(g, 305, 0, 0, 2, width, (height << 1) - 6);
		super.draw(g);

		if (!(parent instanceof VietnameseKeyboard)) {
			saveRestoreTransform(g, parent.cx + cx, parent.cy + cy);
			// Any other kind draws no value label.
			if (kind == 2) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(getValue()) + " " + Caption.rs[0],
						5, 29, 0, 0xfffff600, 0xff000000);
			} else if (kind == 3) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(getValue()) + " " + Caption.rs[1],
						5, 29, 0, 0xfffff600, 0xff000000);
			} else if (kind == 0) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(getValue()) + " " + Caption.rs[2],
						5, 29, 0, 0xffd0d9de, 0xff000000);
			} else if (kind == 1) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(getValue()) + " " + Caption.rs[3],
						5, 29, 0, 0xffd0d9de, 0xff000000);
			}
		}
	}

}
