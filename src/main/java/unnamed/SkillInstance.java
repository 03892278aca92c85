/*
 * Holds a character's copy of a skill, with its template index, costs and cooldown deadline, and
 * decides whether it can be cast now. tryCast checks the cooldown and MP but neither starts the
 * cooldown nor spends MP, so startCooldown must be called separately. getTemplate looks the skill
 * up in DataCenter's shared SkillTemplate table.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

public class SkillInstance implements Cloneable {
   public static SkillIdComparator idComparator = new SkillIdComparator();
   public static SkillIdComparatorDesc idComparatorDesc = new SkillIdComparatorDesc();
   public long readyTime;
   public short slot;
   public short templateIndex;
   public byte flags;
   public short minLevel;
   public short mpCost;
   public int cooldownMillis;
   public short maxLevel;
   public short damageBonus;
   public byte targetType;
   public String iconName;
   public boolean enabled;
   private int failCount = 0;

   public final SkillInstance copy() {
      try {
         // Object.clone makes a shallow copy, so iconName is shared with the original.
         return (SkillInstance)super.clone();
      } catch (Exception e) {
         Utlis.println(e);
         return null;
      }
   }

   public final SkillTemplate getTemplate() {
      return DataCenter.gI().SkillTemplate[this.templateIndex];
   }

   public final boolean isActiveSkill() {
      // Categories below 5, and category 6, count as active: 4 or 6 is active, 5 or 7 is not.
      return this.getTemplate().category >= 5 && this.getTemplate().category != 6?false:true;
   }

   public final boolean isBuff() {
      return this.getTemplate().category == 1?true:false;
   }

   public final boolean tryCast(Char character) {
      // The ready time must be strictly earlier than now.
      if(this.readyTime < Utlis.time() && character.mp >= this.mpCost) {
         this.failCount = 0;
         return true;
      } else {
         // failCount cycles 0, 1, 0 on repeated failures.
         ++this.failCount;
         if(this.failCount >= 2) {
            this.failCount = 0;
         }

         // For the local player, a skill costing more than full MP warns on every failed call.
         // Merely low MP warns only when the settings flag is set, and this branch clears the
         // flag.
         if(character.mpFull < this.mpCost && character.isMe()) {
            DataCenter.gI().currentScreen.showLargeToast(Caption.notEnoughMp + " " + this.getTemplate().name, -65536);
         } else if(SettingsTab.fromSettings && character.mp < this.mpCost && character.isMe()) {
            SettingsTab.fromSettings = false;
            DataCenter.gI().currentScreen.showLargeToast(Caption.notEnoughMp + " " + this.getTemplate().name, -65536);
         }

         return false;
      }
   }

   public final void startCooldown() {
      this.readyTime = Utlis.time() + (long)this.cooldownMillis;
   }

   /**
    * The result is negative once the cooldown has passed.
    */
   public final float getRemainingCooldown() {
      return (float)(this.readyTime - Utlis.time());
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
