/*
 * Mutable point with 16-bit coordinates, plus shared comparator instances and a helper that
 * measures distance to Char.gI() through Utlis.getRange.
 */
package unnamed;

import dnd.Char;
import dnd.Utlis;

import java.util.Comparator;

public class TilePoint {

	public short cx, cy;

	public static Comparator entityComparator = new DepthComparator();

	public static Comparator priorityComparator = new FrameOrderComparator();

	public static TilePoint create(int x, int y) {
		TilePoint point = new TilePoint();
		point.setXY(x, y);
		return point;
	}

	/**
	 * The casts keep only 16 bits, so x = 40000 is stored as -25536.
	 */
	public void setXY(int x, int y) {
		this.cx = (short) x;
		this.cy = (short) y;
	}

	public int getDistanceToPlayer() {
		return Utlis.getRange(this, Char.gI());
	}

	public String getXYString() {
		return cx + ", " + cy;
	}
}
