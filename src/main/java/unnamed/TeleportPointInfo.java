package unnamed;

/**
 * Plain data holder: three short coordinates plus a byte kind.
 */
public class TeleportPointInfo {

	public short spriteId;
	public short offsetX;
	public short offsetY;
	public byte transform;
}
