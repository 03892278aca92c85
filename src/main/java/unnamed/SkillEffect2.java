/*
 * Plain data for one skill effect: the skill index, effect type, whether the value is a
 * percentage, and a byte min and max.
 */
package unnamed;

public class SkillEffect2 {
   public short skillIndex;
   public byte effectType;
   public boolean isPercent;
   public byte minValue;
   public byte maxValue;
}
