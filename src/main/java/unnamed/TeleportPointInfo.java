package unnamed;

/**
 * Plain data holder: a sprite id, two short offsets and a byte transform.
 */
public class TeleportPointInfo {

	public short spriteId;
	public short offsetX;
	public short offsetY;
	public byte transform;
}
