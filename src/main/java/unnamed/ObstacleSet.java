/*
 * Holds obstacle polygons for point tests and a vertical ray query. isBlocked reports whether any
 * polygon contains a point; findNearestHit intersects a vertical segment from the point with the
 * obstacle edges and with the polygons in WorldScreen's dropList, and returns the hit nearest in
 * y.
 */
package unnamed;

import dnd.Utlis;

import java.util.Vector;

public class ObstacleSet {

	public Polygon[] polygons;

	public ObstacleSet(Polygon[] polygons) {
		this.polygons = polygons;
	}

	public final boolean isBlocked(int px, int py) {
		if (polygons != null)
			for (int j = 0; j < polygons.length; j++) {
				Polygon polygon = polygons[j];
				if (polygon.containsPoint(px, py))
					return true;
			}

		return false;
	}

	/**
	 * The segment runs from (x, y) to (x, mapHeight + 10). Edges are consecutive point pairs, so
	 * the pair from the last point back to the first is not tested. Among hits the smallest
	 * distance |cy - y| wins and ties keep the earliest found; from y 100, hits at cy 120 and 95
	 * give 95 with distance 5. Returns null when there are no hits or on any exception.
	 */
	public final TilePoint findNearestHit(int x, int y) {
		try {
			TilePoint start = TilePoint.create(x, y);
			TilePoint end = TilePoint.create(start.cx, WorldScreen.getInstance().mapHeight + 10);

			Vector hits = new Vector();

			if (polygons != null)
				for (int j = 0; j < polygons.length; j++) {
					Polygon polygon = polygons[j];

					Vector nhits = new Vector();
					for (int k = 0; k < polygon.points.length - 1; k++) {
						TilePoint p = Utlis.findLineIntersection(start, end, polygon.points[k], polygon.points[k + 1]);
						if (p != null)
							nhits.add(p);
					}
					hits.addAll(nhits);
				}

			for (int i = 0; i < WorldScreen.getInstance().dropList.size(); i++) {
				for (int j = 0; j < ((Polygon) WorldScreen.getInstance().dropList.get(i)).points.length - 1; j++) {
					TilePoint p = Utlis.findLineIntersection(start, end,
							((Polygon) WorldScreen.getInstance().dropList.get(i)).points[j],
							((Polygon) WorldScreen.getInstance().dropList.get(i)).points[j + 1]);
					if (p != null)
						hits.add(p);
				}
			}

			if (hits.size() <= 0)
				return null;

			int minDistance = 0;
			TilePoint ret = null;

			for (int a = 0; a < hits.size(); a++) {
				TilePoint point = (TilePoint) hits.get(a);

				if (a == 0) {
					ret = point;
					minDistance = Utlis.positive(point.cy - start.cy);
				} else if (Utlis.positive(point.cy - start.cy) < minDistance) {

					ret = point;
					minDistance = Utlis.positive(point.cy - start.cy);
				}
			}

			return ret;
		} catch (Exception ex) {

		}

		return null;
	}
}
