/*
 * Adds a second scroll axis to ScrollBar. The inherited index and offset drive the item axis,
 * while index2, pos and step drive a second axis that moves in whole steps. onDrag moves index and
 * index2 relative to their values at press time, and animate eases pos toward index2 times step
 * within minPos..maxPos. A release that moved neither index and lands on the pressed item or row
 * sets hoverIndex and hitX and plays a confirm sound. endGestureScrolled then reports whether the
 * gesture scrolled and clears the press state.
 */
package unnamed;

import dnd.Utlis;

public class DraggableScroller2 extends ScrollBar {
	private int delta2;
	private int fraction;
	private int targetPos;
	private int minPos;
	private int maxPos;
	public int pos;
	private int step;
	private int stepCount;
	public int index2;
	private int hitX;
	private int hitY;
	private int startIndex2;

	public DraggableScroller2(byte orientation, int x, int y, int width, int height, int itemCount, int startPad) {
		super(orientation, x, y, width, height, itemCount, startPad);
		this.hitX = -1;
		this.hitY = -1;
		this.startIndex2 = -1;
		// Calling setItems again with count 0 sets startPad to 0 before configureScroll works out
		// the limits.
		this.setItems(0, itemCount, startPad);
	}

	@Override
	public final void setItems(int count, int minSize, int startPad) {
		// The first argument becomes startPad, while the third is passed to configureScroll as the
		// step count.
		this.startPad = count;
		// Orientation 1 uses a step of 1 with no item layout, orientation 0 lays out items and
		// gives the second axis a step of 0, and orientation 2 does both.
		if(this.orientation == 1) {
			this.setItemLayout(0, 0);
			this.configureScroll(1, startPad);
		} else if(this.orientation == 0) {
			this.setItemLayout(1, minSize);
			this.configureScroll(0, 0);
		} else if(this.orientation == 2) {
			this.setItemLayout(1, minSize);
			this.configureScroll(1, startPad);
		}
	}

	@Override
	public final void animate() {
		try{
		super.animate();
		// With a zero step these divisions throw ArithmeticException, and the catch leaves pos
		// unchanged.
		if(this.index2 < this.minPos / this.step) {
			this.index2 = this.minPos / this.step;
		}

		if(this.index2 > this.maxPos / this.step) {
			this.index2 = this.maxPos / this.step;
		}

		this.targetPos = this.index2 * this.step;
		if(this.targetPos < this.minPos) {
			this.targetPos = this.minPos;
		}

		if(this.targetPos > this.maxPos) {
			this.targetPos = this.maxPos;
		}

		// eases pos towards targetPos, keeping the remainder in 4-bit fixed point
		if(this.pos != this.targetPos) {
			// For example, with pos 0 and target 10: delta2 is 40, fraction becomes 40, pos moves
			// to 2 and fraction keeps 8. The next frame gives delta2 32, fraction 40 and pos 4.
			this.delta2 = this.targetPos - this.pos << 2;
			this.fraction += this.delta2;
			this.pos += this.fraction >> 4;
			this.fraction &= 15;
		}
		}catch(Exception e){
		
		}
	}

	@Override
	public final void onPress(int px, int py) {
		// The press clears earlier hits, saves both indexes for onDrag, and records which item and
		// which row lie under the pointer, skipping each division when its size is zero.
		this.hitX = -1;
		this.hoverIndex = -1;
		this.clampIndex();
		this.startIndex = this.index;
		this.startIndex2 = this.index2;
		if(this.itemSize != 0) {
			this.pressIndex = (this.offset + px) / this.itemSize;
		}

		if(this.step != 0) {
			this.hitY = (this.pos + py) / this.step;
		}

	}

	@Override
	public final void onDrag(int dx, int dy) {
		if(this.itemSize != 0) {
			// Integer division truncates toward zero. For example, with itemSize 20 a drag of dx
			// -45 gives -2, so index becomes startIndex + 2.
			this.index = this.startIndex - dx / this.itemSize;
		}

		if(this.step != 0) {
			this.index2 = this.startIndex2 - dy / this.step;
		}

	}

	@Override
	public final void onRelease(int px, int py) {
		this.clampIndex();
		// A release outside the bounds cancels every hit and press index.
		if(!Utlis.inRange(0, 0, this.width, this.height, px, py)) {
			this.pressIndex = -1;
			this.hoverIndex = -1;
			this.hitY = -1;
			this.hitX = -1;
		} else {
			// A hit needs no scroll on either axis. The cell test then passes when either the item
			// under the pointer or the row under the pointer matches the one recorded at press.
			if(this.startIndex == this.index && this.startIndex2 == this.index2) {
				if (this.itemSize != 0 && this.pressIndex < this.itemCount
						&& this.pressIndex == (this.offset + px) / this.itemSize
						|| this.step != 0 && this.hitY < this.stepCount
							&& this.hitY == (this.pos + py) / this.step) {
					this.hoverIndex = this.pressIndex;
					this.hitX = this.hitY;
				}
			} else {
				this.hitX = -1;
				this.hoverIndex = -1;
			}

			// The sound plays only when both hoverIndex and hitX are set.
			if(this.hoverIndex >= 0 && this.hitX >= 0) {
				AudioManager.getInstance().playConfirmSound();
			}

		}
	}

	@Override
	public final boolean endGestureScrolled() {
		// Both branches clear the press state, and the result only tells whether either index
		// moved since the press.
		if(this.startIndex == this.index && this.startIndex2 == this.index2) {
			this.pressIndex = -1;
			this.startIndex = -1;
			this.hitY = -1;
			this.startIndex2 = -1;
			return false;
		} else {
			this.pressIndex = -1;
			this.startIndex = -1;
			this.hitY = -1;
			this.startIndex2 = -1;
			return true;
		}
	}

	@Override
	public final void clampIndex() {
		try{
		super.clampIndex();
		if(this.index2 < 0) {
			this.index2 = 0;
		}

		// The upper limit is maxPos over step, and a zero step ends in the catch after the lower
		// clamp has run.
		if(this.index2 > this.maxPos / this.step) {
			this.index2 = this.maxPos / this.step;
		}
		}catch(Exception e){
		}

	}

	private void configureScroll(int step, int stepCount) {
		this.step = step;
		this.stepCount = stepCount;
		// When the rows overflow the height, the range is padded by startPad steps on each side
		// and maxPos is rounded up to a whole step. For example, step 13, 10 rows and height 100
		// give 130 - 100 = 30, rounded up to 39.
		if(this.height < stepCount * step) {
			this.minPos = -(step * this.startPad);
			this.maxPos = stepCount * step - this.height;
			if(this.maxPos % step != 0) {
				this.maxPos = this.maxPos / step * step + step;
			}

			this.maxPos += step * this.startPad;
		} else {
			this.minPos = 0;
			// When the rows fit, this is zero or negative and is clamped to 0 below.
			this.maxPos = stepCount * step - this.height;
		}

		if(this.maxPos < 0) {
			this.maxPos = 0;
		}

	}

	@Override
	public final void paint(CanvasRenderer g, int width, int height, int offsetX, int offsetY) {
		super.paint(g, width, height, offsetX, offsetY);
		if(this.orientation == 2) {
			// In orientation 2 the translation shifts by both scroll amounts and comes after
			// super.paint.
			g.translate(-this.offset, -this.pos);
		}

	}
}
