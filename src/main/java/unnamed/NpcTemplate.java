/*
 * Per-type NPC data: animation frames, the shadow size used as the hit box, bodyWidth (235 forces
 * mirrored drawing and removes labels), name, description and type codes.
 */
package unnamed;

public class NpcTemplate
{
	public byte[][] frames;
	public AnimationFrame[] animations;
	private short id;
	public short shadowWidth;
	public short shadowHeight;
	public short bodyWidth;
	public short bodyHeight;
	public String name;
	public String description;
	public String tag = "";
	public int subType;
	public int type;

	public NpcTemplate(int id)
	{
		this.id = (short) id;
	}
}
