/*
 * Sorts entities by descending getFrameIndex, with ties ordered by ascending cy and then
 * descending cx.
 */
package unnamed;

import java.util.Comparator;

class FrameOrderComparator
		implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		TilePoint p;
		Entity a;
		int animIndexA;
		int animIndexB;
		p = (TilePoint) o1;
		a = (Entity) o1;
		animIndexA = a.getFrameIndex();
		animIndexB = ((Entity) o2).getFrameIndex();
		if (animIndexB != animIndexA) {
			// Subtracting A from B puts the larger frame index first.
			return animIndexB - animIndexA;
		}
		if (p.cy == ((Entity) o2).cy) { // if at same row, order by X
			return ((Entity) o2).cx - p.cx;
		}
		return p.cy - ((Entity) o2).cy;
	}

}
