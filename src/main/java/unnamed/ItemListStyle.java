/*
 * Lays out count BaseWindow items, each sized spacing by spacing, with a per-item offset that
 * shrinks on every update until it reaches zero. animating reports whether any item is still
 * moving.
 */
package unnamed;

import java.util.Vector;

/**
 * Slide-in layout for count items. Mode 7 lines the items up along x, spacing apart, and slides
 * them along y; any other mode lines them up along y and slides along x. Item i starts start + i *
 * step away from its place, and each update takes 1 / speed of the distance left.
 */
public class ItemListStyle {
	public Vector items = new Vector();
	public boolean animating;
	public int speed = 2;
	private int x;
	private int y;
	private boolean vertical;
	private int spacing;
	private int[] offsets;

	public ItemListStyle(int x, int y, int start, int step, byte mode, int count) {
		this(x, y, start, step, mode, count, 0);
	}

	public ItemListStyle(int x, int y, int start, int step, byte mode, int count, int spacing) {
		this.x = x;
		this.y = y;
		this.vertical = mode == 7;
		this.spacing = spacing;
		offsets = new int[count];
		for (int i = 0; i < count; i++) {
			BaseWindow item = new BaseWindow();
			item.setSize(spacing, spacing);
			items.addElement(item);
			offsets[i] = start + i * step;
		}
		layout();
	}

	/**
	 * ItemListPanel2's name for update; it runs every frame.
	 */
	public final void reset() {
		update();
	}

	public final void update() {
		for (int i = 0; i < offsets.length; i++) {
			// Example: with speed 2, an offset of 40 goes 20, 10, 5, 2, 1, 0. Integer division
			// makes it end at exactly 0. A speed of 0 would divide by zero.
			offsets[i] = offsets[i] * (speed - 1) / speed;
		}
		layout();
	}

	public final int getOffset(int index) {
		return offsets[index];
	}

	private void layout() {
		// animating becomes false on the first layout in which every offset is 0.
		animating = false;
		for (int i = 0; i < offsets.length; i++) {
			// In mode 7, items are spaced along x and slide along y; otherwise the axes swap.
			int along = i * spacing;
			((BaseWindow) items.elementAt(i)).setXY(vertical ? x + along : x + offsets[i], vertical ? y + offsets[i] : y + along);
			if (offsets[i] != 0) {
				animating = true;
			}
		}
	}
}
