/*
 * Draggable joystick-style handle for a PageFrame. A drag moves the handle from its starting spot
 * and clamps it to 10 pixels inside the screen edges. If the handle ends up more than 33 pixels
 * from the frame centre, it is pulled back onto that radius or, with config flag 12 set, the frame
 * and its scroll view are moved to follow it. After every drag, direction holds the angle from the
 * frame centre to the handle. Release uses the inherited ScrollBar index logic to decide whether a
 * press counts as a selection.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

public class PageDragger extends ScrollBar {

	private PageFrame owner;
	/**
	 * Field initialisers run after the super constructor returns, so origin captures whatever
	 * position ScrollBar assigned; restoreOrigin returns to it.
	 */
	private short originX = cx;
	private short originY = cy;
	/**
	 * Angle in degrees from the frame centre to the handle, with y taken upward, since the
	 * vertical difference is centre minus handle.
	 */
	public int direction;

	public PageDragger(byte direction, int msgImageId, int length,
			int position, int value, int extent, int regionId,
			PageFrame owner) {
		// All ScrollBar settings after the value are fixed at 1, and the orientation byte passed
		// up is always 0.
		super((byte) 0, msgImageId, length, position, value, 1, 1);
		this.owner = owner;
	}

	public final void restoreOrigin() {
		this.cx = this.originX;
		this.cy = this.originY;
	}

	@Override
	public final void onPress(int px, int py) {
		// A press is turned into a drag measured from the owner's centre: with width 100, a press
		// at x 70 becomes offset 20.
		this.onDrag(px - owner.width / 2,
				py - owner.height / 2);
	}

	@Override
	public final void onDrag(int px, int py) {
		this.cx = (short) (this.originX + px);
		this.cy = (short) (this.originY + py);
		// Clamps the handle 10 pixels inside the screen, relative to the owner: with screen width
		// 800 and owner.cx 100, cx stays within -90..690.
		if (this.cx < 10 - this.owner.cx)
			this.cx = (short) (10 - this.owner.cx);
		if (this.cx > DataCenter.gI().widthScreen
				- this.owner.cx - 10)
			this.cx = (short) (DataCenter.gI().widthScreen - this.owner.cx - 10);
		if (this.cy < 10 - this.owner.cy)
			this.cy = (short) (10 - this.owner.cy);
		if (this.cy > DataCenter.gI().heightScreen
				- this.owner.cy - 10)
			this.cy = (short) (DataCenter.gI().heightScreen - this.owner.cy - 10);
		TilePoint point = TilePoint
				.create(this.owner.offsetX + this.owner.width / 2,
						this.owner.offsetY + this.owner.height / 2);
		int dx = this.cx - point.cx;
		// Y is flipped so that dy is positive when the handle is above the centre, which matches
		// the angle quadrants below.
		int dy = point.cy - this.cy;
		// Keep the handle within 33 pixels of the frame centre, either by
		// clamping the handle or by dragging the frame along with it.
		if (Utlis.getRange2(this.cx, this.cy, point.cx, point.cy) > 33) {
			int angle;
			// Each quadrant folds the angle into 0..90 and takes x and y parts from cosTable,
			// treating entries as thousandths and scaling by 33. The signs per quadrant put the
			// point back on a 33-pixel circle in screen coordinates, where y grows downward.
			if ((angle = Projectile.atan2Degrees(dx, dy)) > 270) {
				angle -= 270;
				int stepX = Projectile.cosTable[90 - angle] * 33
						/ 1000;
				int stepY = Projectile.cosTable[angle] * 33 / 1000;
				// Flag 12 off snaps the handle onto the circle; flag 12 on keeps the handle and
				// moves the frame offset so the centre trails it by 33 pixels.
				if (!GameConfig.getInstance()
						.getFlag(12)) {
					this.cx = (short) (this.owner.offsetX
							+ stepX + this.owner.width / 2);
					this.cy = (short) (this.owner.offsetY
							+ stepY + this.owner.height / 2);
				} else {
					this.owner.offsetX = (short) (this.cx
							- stepX - this.owner.width / 2);
					this.owner.offsetY = (short) (this.cy
							- stepY - this.owner.height / 2);
				}
			} else if (angle > 180) {
				angle -= 180;
				int stepX = Projectile.cosTable[angle] * 33
						/ 1000;
				int stepY = Projectile.cosTable[90 - angle] * 33
						/ 1000;
				if (!GameConfig.getInstance()
						.getFlag(12)) {
					this.cx = (short) (this.owner.offsetX
							- stepX + this.owner.width / 2);
					this.cy = (short) (this.owner.offsetY
							+ stepY + this.owner.height / 2);
				} else {
					this.owner.offsetX = (short) (this.cx
							+ stepX - this.owner.width / 2);
					this.owner.offsetY = (short) (this.cy
							- stepY - this.owner.height / 2);
				}
			} else if (angle > 90) {
				angle -= 90;
				int stepX = Projectile.cosTable[90 - angle] * 33
						/ 1000;
				int stepY = Projectile.cosTable[angle] * 33 / 1000;
				if (!GameConfig.getInstance()
						.getFlag(12)) {
					this.cx = (short) (this.owner.offsetX
							- stepX + this.owner.width / 2);
					this.cy = (short) (this.owner.offsetY
							- stepY + this.owner.height / 2);
				} else {
					this.owner.offsetX = (short) (this.cx
							+ stepX - this.owner.width / 2);
					this.owner.offsetY = (short) (this.cy
							+ stepY - this.owner.height / 2);
				}
			} else {
				int stepX = Projectile.cosTable[angle] * 33
						/ 1000;
				int stepY = Projectile.cosTable[90 - angle] * 33
						/ 1000;
				if (!GameConfig.getInstance()
						.getFlag(12)) {
					this.cx = (short) (this.owner.offsetX
							+ stepX + this.owner.width / 2);
					this.cy = (short) (this.owner.offsetY
							- stepY + this.owner.height / 2);
				} else {
					this.owner.offsetX = (short) (this.cx
							- stepX - this.owner.width / 2);
					this.owner.offsetY = (short) (this.cy
							+ stepY - this.owner.height / 2);
				}
			}
			// Only needed when the frame may have moved; the scroll view is kept at the same
			// offset as the frame.
			this.owner.scrollView
					.setXY(this.owner.offsetX,
							this.owner.offsetY);
		}
		// The centre is recomputed because the frame offset may have changed above.
		TilePoint point1 = TilePoint
				.create(this.owner.offsetX + this.owner.width / 2,
						this.owner.offsetY + this.owner.height / 2);
		this.direction = Projectile.atan2Degrees(
				this.cx - point1.cx, point1.cy - this.cy);
	}

	@Override
	public final void onRelease(int px, int py) {
		super.onRelease(px, py);
		// Index is clamped before it is compared with startIndex, so an out-of-range index does
		// not count as a tap.
		this.clampIndex();
		if (!Utlis.inRange(0, 0, this.width,
				this.height, px, py)) {
			// Releasing outside the control clears both hover and press, which cancels the
			// selection.
			this.hoverIndex = -1;
			this.pressIndex = -1;
		} else if (this.startIndex != this.index) {
			this.hoverIndex = -1;
		} else if ((super.orientation == 1
				&& this.itemSize != 0
				&& this.pressIndex < this.itemCount && this.pressIndex == (this.offset + py)
				/ this.itemSize)
				|| (super.orientation == 0
						&& this.itemSize != 0
						&& this.pressIndex < this.itemCount && this.pressIndex == (this.offset + px)
						/ this.itemSize)) {
			this.hoverIndex = this.pressIndex;
		}
		// The confirm sound plays only when a selection survived the checks above.
		if (this.hoverIndex >= 0) {
			AudioManager.getInstance().playConfirmSound();
		}
	}
}
