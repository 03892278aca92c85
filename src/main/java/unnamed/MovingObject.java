/*
 * An object placed on the map, holding a position, an offset pair, a speed and the map id captured
 * at construction. State codes 1, 2 and 3 are read by isIdle, isWaiting and isMoving. The first
 * constructor takes its speed from the player's move speed; the second uses its argument for speed
 * and for both offsets.
 */
package unnamed;

import dnd.Char;

public class MovingObject extends TilePoint {

	public short offsetX;
	public short offsetY;
	public byte speed = 1;
	public int zone;
	public int pathIndex;
	public int animFrame;
	public int animTick;
	public int state;
	public int walkSteps;
	public int waitTicks;
	public boolean flipped;
	public boolean blocked;
	public int hitCount;
	private int tileSize = 8;

	public MovingObject(short x, short y, short x2, short y2) {
		this.cx = x;
		this.cy = y;
		this.offsetX = x2;
		this.offsetY = y2;
		// Cast to byte, so move speeds above 127 wrap.
		this.speed = (byte) Char.gI().speedMove;
		this.zone = WorldScreen.getInstance().mapId;
	}
	public MovingObject(short x, short y, int speed) {
		this.cx = x;
		this.cy = y;
		this.offsetX = (short) speed;
		this.offsetY = (short) speed;
		this.speed = (byte) speed;
		this.zone = WorldScreen.getInstance().mapId;
	}
	public final boolean isIdle() {
		return this.state == 1;
	}
	public final boolean isMoving() {
		return this.state == 3;
	}
	public final boolean isWaiting() {
		return this.state == 2;
	}
}
