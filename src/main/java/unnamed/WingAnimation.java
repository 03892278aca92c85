/*
 * Starts each animation with a single frame, its own id, on draw layer 3; frames and index can be
 * replaced afterwards.
 */
package unnamed;

/**
 * An effect animation: the sprite ids of its frames, the ticks each frame shows (speed), a y
 * offset and the draw layer (index). The wing data read by ItemInstance gives speed and offset
 * per animation id; the frames are the sprites numbered from the id.
 */
public class WingAnimation {
	public short id;
	public int speed;
	public int offset;
	public int index = 3;
	public int[] frames;

	public WingAnimation(int id, int speed, int offset) {
		this.id = (short) id;
		// Speed is clamped to at least 1, so for example 0 or -2 becomes 1.
		this.speed = speed < 1 ? 1 : speed;
		this.offset = offset;
		this.frames = new int[]{id};
	}
}
