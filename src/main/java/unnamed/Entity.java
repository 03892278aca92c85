/*
 * Serves as the base for world entities, holding facing, status and a nearby list and deriving
 * centres from the abstract bounds. canMoveTo decides whether a target point is allowed. Statuses
 * 4, 5 and 6 count as invincible, and stopMoveEntity leaves them unchanged. The static distance
 * comparator is shared by all instances.
 */
package unnamed;

import dnd.Char;

import java.util.Comparator;
import java.util.Vector;

public abstract class Entity 
		extends BaseWindow {
	public int idEntity;
	public int priority = 10;
	public boolean visible;
	public byte status;
	public byte previousStatus;
	public byte unusedByte;
	public byte dir;
	
	public Vector nearbyEntities = new Vector();
	
	public boolean isFacingRight() {
		if (dir == 2) {
			return true;
		}
		return false;
	}

	public boolean isInvincible() {
		if (status != 4 && status != 5 && status != 6) {
			return false;
		}
		return true;
	}

	public void setDir(Entity other) {
		Entity b;
		if ((b = other) != null) {
			// Faces right (dir 2) when the other is further right, else 3; a null other leaves dir
			// as it was.
			if (cx < b.cx) {
				dir = 2;
			} else {
				dir = 3;
			}
		}
	}

	public void stopMoveEntity() {
		if (status != 4 && status != 5 && status != 6) {
			previousStatus = 0;
			status = 1;
		}
	}

	public abstract int getBottom();

	public abstract String getName();

	public abstract int getTop();

	public abstract String getType();

	public abstract int getLeft();

	public abstract int getRight();

	public void onUpdate() {
	}

	public abstract void render(CanvasRenderer canvas);

	public abstract void renderShadow(CanvasRenderer canvas);

	public abstract String getSubType();

	public int getCenterX() {
		// Midpoint through half the width in integer division, e.g. left 10, right 31 gives 10 +
		// 10 = 20.
		return getLeft() + (getRight() - getLeft()) / 2;
	}

	public int getCenterY() {
		return getTop() + (getBottom() - getTop()) / 2;
	}

	public boolean canMoveTo(int tar_x, int tar_y) {
		Char ch;
		// Any Char that is not the local one, one with movementOverride set, or the local one
		// while the setting is enabled and a target exists skips every bound and collision check.
		if (this instanceof Char && ((ch = (Char) this).movementOverride != null
				|| !ch.isMe() || SettingsTab.getInstance().enabled && WorldScreen.getInstance().target != null)) {
			return true;
		}
		// Otherwise the point must keep off the map edges and the two top corner areas, and must
		// not be blocked in the collision map.
		if (tar_x < 10 || tar_y < 30 || tar_x > WorldScreen.getInstance().mapWidth - 10
				|| tar_y > WorldScreen.getInstance().mapHeight - 10) {
			return false;
		} else if (tar_x < 125 && tar_y < 70) {
			return false;
		} else if (tar_x > WorldScreen.getInstance().mapWidth - 100 && tar_y < 100) {
			return false;
		} else if (!WorldScreen.getInstance().collision.isBlocked(tar_x, tar_y)) {
			return true;
		}
		return false;
	}

	public abstract int getFrameIndex();

	public static Comparator distance = new DistanceComparator();
}
