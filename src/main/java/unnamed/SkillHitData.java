/*
 * Holds an effect id set by the constructor, plus names, a delay and x, y offsets.
 */
package unnamed;

public class SkillHitData {
    public byte effectId;
    public String animName;
    public String label;
    public short delay;
    public short offsetX;
    public short offsetY;

    public SkillHitData(int v) {
        this.effectId = (byte) v;
    }
}
