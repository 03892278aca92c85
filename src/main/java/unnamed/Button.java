/*
 * Sizes a clickable widget from its label and style, draws it darkened while held, and reports
 * presses to its owner. The constructor stores the given size before calling setAnchor, so a zero
 * width or height can be filled in. buildHitRegions gives the container one region covering the
 * whole button. onPointerPressed sends actionId through onEvent and sets a three-frame pressTimer.
 * update4 counts that timer down, so draw keeps the pressed look for a few frames after a tap.
 */
package unnamed;

import dnd.mFont;

import java.util.Vector;

/**
 * Clickable label or icon. A press sends actionId to the owner through onEvent. frameIcon is the
 * sprite drawn for an icon button (no label) and the frame fill behind a label; -1 draws nothing.
 * A zero width or height is taken from the style: 74 wide for 7, 60 for -8, else the label width
 * plus 16; 22 high, or 20 x 20 for an icon.
 */
public class Button extends BaseWidget {
	public String label;
	public int actionId;
	public int frameIcon;
	public int iconRotation;
	public boolean pressed;
	public int pressTimer;
	private final int givenWidth;
	private final int givenHeight;

	public Button(int x, int y, int width, int height, String text, WidgetContainer owner, int type, int func) {
		label = text;
		parent = owner;
		actionId = type;
		// givenWidth and givenHeight must be set before setAnchor runs, because it reads them; a 0
		// in either means that side is derived.
		givenWidth = width;
		givenHeight = height;
		setXY(x, y);
		setAnchor(func);
	}

	/**
	 * Changes the style and refits the size the constructor was not given.
	 */
	public final void setAnchor(int func) {
		frameIcon = func;
		int w = givenWidth;
		if (w == 0) {
			// An empty label always gives 20, whatever the style. For example, a label 40 pixels
			// wide in the large font, with style 3, gets 56; style 7 ignores the label and gets
			// 74.
			w = label.length() == 0 ? 20 : func == 7 ? 74 : func == -8 ? 60 : mFont.getTextWidth(mFont.fontLarge, label) + 16;
		}
		setSize(w, givenHeight != 0 ? givenHeight : label.length() == 0 ? 20 : 22);
	}

	@Override
	public void update4() {
		if (pressTimer > 0) {
			pressTimer--;
		}
	}

	@Override
	public void draw(CanvasRenderer g) {
		if (hidden) {
			return;
		}
		boolean down = pressed || pressTimer > 0 || isPressed();
		if (down || selected) {
			// Held, pressed-timer and selected buttons all share the gray tint, and restoreTint at
			// the end undoes it for both branches.
			g.setGrayTint();
		}
		if (label.length() == 0) {
			if (frameIcon >= 0) {
				SpriteDrawer.drawSprite(g, frameIcon, iconRotation, width / 2, height / 2, 3);
			}
		} else {
			drawDialogFrameSimple(g, 0, 0, width, height, frameIcon, 55, 56);
			// A held button moves its label one pixel right and down, so the text looks pushed in.
			int shift = down ? 1 : 0;
			mFont.drawTextWithOutline(mFont.fontLarge, g, label, width / 2 + shift, height / 2 + shift, 2, -1, -16777216);
		}
		g.restoreTint();
	}

	@Override
	public Vector buildHitRegions() {
		Vector regions = new Vector();
		// Hidden and disabled buttons get no region, so they cannot be pressed.
		if (!hidden && !selected) {
			regions.addElement(new GuiEvent(actionId, 0, 0, width, height, null, this));
		}
		return regions;
	}

	@Override
	public void onPointerPressed(GuiEvent region, int x, int y) {
		if (!hidden && !selected) {
			// Three frames of pressTimer keep the button drawn down after a tap, even if pressed
			// is never set.
			pressTimer = 3;
			parent.onEvent(region.type, null, this);
			AudioManager.getInstance().playConfirmSound();
		}
	}
}
