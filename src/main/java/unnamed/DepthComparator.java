/*
 * Sorts TilePoints by ascending cy, and on equal cy by descending cx.
 */
package unnamed;

import java.util.Comparator;

class DepthComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		TilePoint pt1;
		TilePoint pt2;
		pt1 = (TilePoint) a;
		pt2 = (TilePoint) b;
		if (pt1.cy == pt2.cy) {
			return pt2.cx - pt1.cx;
		}
		return pt1.cy - pt2.cy;
	}
}
