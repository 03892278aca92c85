/*
 * Groups one effect group's SkillHitData entries under a type byte.
 */
package unnamed;

public class SkillEffectGroup {
   public byte groupType;
   public SkillHitData[] effects;
}
