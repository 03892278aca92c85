package unnamed;

/**
 * Plain data holder: three short coordinates plus a byte kind.
 */
public class TeleportPointInfo {

	public short posX;
	public short posY;
	public short posZ;
	public byte kind;
}
