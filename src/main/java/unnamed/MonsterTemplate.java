/*
 * A plain data holder for one monster kind. The constructor sets only the id, truncated to a
 * short; every other field is filled in from outside after construction.
 */
package unnamed;

/**
 * Data for one monster kind, looked up by index in DataCenter's MobTemplate array. animations[s]
 * lists the frame indexes of status s, and each frame is drawn from its parts.
 */
public class MonsterTemplate {
	public short id;
	public String name;
	public String title;
	public byte type;
	public byte category;
	public byte templateKind;
	public byte moveType;
	public byte speed;
	public int typeFlag;
	public short width;
	public short height;
	public short range;
	public byte[][] animations;
	public AnimationFrame[] frames;
	public short[] hitEffectIds;
	public short[] hitEffectVariants;

	public MonsterTemplate(int id) {
		this.id = (short) id;
	}
}
