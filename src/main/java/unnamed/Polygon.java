/*
 * Holds a polygon as an ordered list of points plus kind, offset and rotation values. It offers a
 * deep copy, a first-hit segment intersection and a point-inside test, and both tests use only the
 * edges between consecutive points.
 */
package unnamed;

import dnd.Utlis;

public class Polygon {
	public TilePoint[] points;
	public short kind;
	public short offsetX;
	public short offsetY;
	public short rotation;

	public final Polygon copy() {
		Polygon polygon = new Polygon();
		polygon.kind = this.kind;
		polygon.offsetX = this.offsetX;
		polygon.offsetY = this.offsetY;
		polygon.rotation = this.rotation;
		// The copy is deep: each point is a new TilePoint, so moving one polygon's points leaves
		// the other's unchanged. A null points array throws.
		polygon.points = new TilePoint[this.points.length];

		for (int i = 0; i < this.points.length; ++i) {
			polygon.points[i] = new TilePoint();
			polygon.points[i].setXY(this.points[i].cx, this.points[i].cy);
		}

		return polygon;
	}

	public final TilePoint intersectWith(TilePoint a, TilePoint b) {
		// Walks the edges from points[0] to the last point in order and returns the first hit. No
		// edge joins the last point back to the first.
		for (int i = 0; i < this.points.length - 1; ++i) {
			TilePoint intersection = Utlis.findLineIntersection(a, b, this.points[i], this.points[i + 1]);

			if (intersection != null) {
				return intersection;
			}
		}

		return null;
	}

	public final boolean containsPoint(int x, int y) {
		return isPointInside(x, y, this.points);
	}

	/**
	 * The point counts as inside when, for every edge, the cross product of the edge with the
	 * vector from the point to the edge's end is 0 or below. Points on an edge therefore count as
	 * inside, and the result fits a convex shape wound one way. Fewer than two points give true,
	 * and any exception gives false.
	 */
	private static boolean isPointInside(int x, int y, TilePoint[] polygon) {
		for (int i = 0; i < polygon.length - 1; ++i) {
			try {
				int[] p1 = new int[] { polygon[i].cx, polygon[i].cy };
				int[] p2 = new int[] { polygon[i + 1].cx, polygon[i + 1].cy };
				int[] side = new int[] { p2[0] - p1[0], p2[1] - p1[1] };
				int[] toPoint = new int[] { p2[0] - x, p2[1] - y };

				if (side[0] * toPoint[1] - side[1] * toPoint[0] > 0) {
					return false;
				}
			} catch (Exception ex) {
				return false;
			}
		}

		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
