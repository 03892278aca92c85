/*
 * Orders entities so monsters whose templateId equals the world's lastPickId come first, then by
 * ascending getRange2 distance from the player's character. Two such monsters, or two other
 * entities, are ranked by distance alone.
 */
package unnamed;

import dnd.Char;
import dnd.Utlis;

import java.util.Comparator;

class DistanceComparator
		implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		Entity e1, e2;
		int dist1, dist2;
		e1 = (Entity) a;
		e2 = (Entity) b;
		if (e1 instanceof Monster && ((Monster) e1).templateId == WorldScreen.getInstance().lastPickId
				&& (!(e2 instanceof Monster) || ((Monster) e2).templateId != WorldScreen.getInstance().lastPickId)) {
			return -1;
		}
		if (e2 instanceof Monster && ((Monster) e2).templateId == WorldScreen.getInstance().lastPickId
				&& (!(e1 instanceof Monster) || ((Monster) e1).templateId != WorldScreen.getInstance().lastPickId)) {
			return 1;
		}
		dist1 = Utlis.getRange2(Char.gI().cx, Char.gI().cy, e1.cx, e1.cy);
		dist2 = Utlis.getRange2(Char.gI().cx, Char.gI().cy, e2.cx, e2.cy);
		return dist1 - dist2;
	}
}
