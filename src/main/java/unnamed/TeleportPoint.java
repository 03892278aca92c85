/*
 * Plain data: three short coordinates and a byte kind.
 */
package unnamed;

public class TeleportPoint {

	public short posX;
	public short posY;
	public short posZ;
	public byte kind;
}
