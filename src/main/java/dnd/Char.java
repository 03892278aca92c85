package dnd;

import unnamed.*;

public class Char extends Entity {
	private static Char me;

	public Char() {
	}

	public Char(int id) {
		idEntity = id;
	}

	public static Char gI() {
		if (me == null) {
			me = new Char();
		}
		return me;
	}

	public int getLeft() { return 0; }
	public int getRight() { return 0; }
	public int getTop() { return 0; }
	public int getBottom() { return 0; }
	public String getName() { return null; }
	public String getType() { return null; }
	public String getSubType() { return null; }
	public void render(CanvasRenderer g) { }
	public void renderShadow(CanvasRenderer g) { }
	public int getFrameIndex() { return 0; }
}
