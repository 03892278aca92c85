/*
 * Button that hosts a PageDragger handle over a BaseWindow scroll view. The whole frame is one hit
 * region bound to the dragger, so touches go to the handle. Leaving the frame resets the handle
 * and scroll offset. Drawing shows the frame region at the scroll view's position when config flag
 * 12 is set or the button is pressed. It always draws the icon centred on the handle.
 */
package unnamed;

import java.util.Vector;

public class PageFrame extends Button {

	public BaseWindow scrollView;
	public PageDragger dragger;
	/**
	 * Frame offset shared with the dragger, which rewrites it when flag 12 lets the frame follow
	 * the handle.
	 */
	public short offsetX;
	public short offsetY;
	private short iconId;
	private PropertyTweener anim;

	public PageFrame(int x, int y, int width, int height, String text,
			WidgetContainer owner, int hitType, int regionId, int iconId) {
		super(x, y, width, height, text, owner, hitType, regionId);
		this.iconId = (short) iconId;
		// The dragger holds a reference back to this frame and reads width, height, cx, cy and
		// offsets on each drag.
		dragger = new PageDragger((byte) 0, this.width / 2, this.height / 2,
				this.width, this.height, 1, 1, this);

		scrollView = new BaseWindow();
		scrollView.setSize(this.width, this.height);
	}

	@Override
	public final Vector buildHitRegions() {
		Vector vector = new Vector();
		// The single region covers the full width and height and routes to the dragger rather than
		// to this button.
		vector.addElement(new GuiEvent(actionId, 0, 0, width, height,
				dragger, this));
		return vector;
	}

	@Override
	public final void onLeave() {
		super.onLeave();
		reset();
	}

	public final void reset() {
		// Offsets, scroll view and handle are all reset together so the handle-to-centre geometry
		// starts consistent again.
		offsetY = offsetX = 0;
		scrollView.setXY(0, 0);
		if (dragger != null)
			dragger.restoreOrigin();
	}

	@Override
	public final void update4() {
		super.update4();
		PropertyTweener anim = this.anim;
	}

	@Override
	public final void draw(CanvasRenderer d) {
		int hat;
		int ava;
		if (isPressed())
			d.setGrayTint();
		if (GameConfig.getInstance().getFlag(12)
				|| isPressed())
			GraphicsUtil.drawScaledRegionCopy(d,
					(short) (hat = frameIcon), iconRotation,
					scrollView.cx, scrollView.cy,
					scrollView.width,
					scrollView.height);
		// Icon size is 30, or 40 with flag 15; shifting by i>>1 (15 or 20) centres it on the
		// handle.
		int i = 30;
		if (GameConfig.getInstance().getFlag(15))
			i = 40;
		GraphicsUtil.drawScaledRegionCopy(d,
				(short) (ava = iconId), iconRotation,
				dragger.cx - (i >> 1), dragger.cy - (i >> 1), i,
				i);
		// Undoes the gray tint that may have been applied when pressed.
		d.restoreTint();
		if (super.pressTimer > 0) {
			d.alpha = 1.0F;
		}
	}

}
