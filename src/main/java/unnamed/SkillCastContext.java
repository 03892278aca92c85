/*
 * Pairs a skill with its target and a delay: template 36 gets a delay of 50 and a FloatingText2
 * effect, and every other template gets a delay of 20 and no effect.
 */
package unnamed;

public class SkillCastContext {
   public SkillInstance skill;
   public Entity target;
   public int delay;
   public FloatingText2 effect;

   public SkillCastContext(SkillInstance skill, Entity target) {
      this.skill = skill;
      this.target = target;
      if(skill.templateIndex == 36) {
         this.delay = 50;
         this.effect = new FloatingText2(390, 0, -18);
      } else {
         this.delay = 20;
      }

   }
}
