/*
 * Reads a skill value from a per-calculation table in DataCenter at an index built from the skill
 * level, mode, tier and an optional override. Only row 0 of levelValues is read here.
 */
package unnamed;

import dnd.DataCenter;

public class SkillValueCalc {
   public short[][] levelValues = new short[3][];

   public static short calcSkillValue(int calcIndex, byte mode, byte skillLevel, byte baseIndex, int tier, int overrideIndex) {
      int index = 0;
      // Level 0 uses baseIndex, mode 1 uses level - 1 and other modes use level + 4. A positive
      // overrideIndex replaces all of these.
      if(skillLevel == 0) {
         index = baseIndex;
      } else if(mode == 1) {
         index = skillLevel - 1;
      } else {
         index = skillLevel + 4;
      }

      if(overrideIndex > 0) {
         index = overrideIndex;
      }

      // Higher tiers shift the lookup into later blocks of the table
      if(tier >= 18) {
         index += 60;
      } else if(tier >= 17) {
         index += 50;
      } else if(tier >= 16) {
         index += 40;
      } else if(tier >= 14) {
         index += 30;
      } else if(tier >= 12) {
         index += 20;
      } else if(tier >= 8) {
         index += 10;
      }

      // An index past the end is clamped to the last entry. Mode 0, level 3 and tier 12 give 7 +
      // 20 = 27, which reads entry 24 when the row has 25 values.
      if(DataCenter.gI().skillLevelCalcs[calcIndex].levelValues[0].length <= index) {
         index = DataCenter.gI().skillLevelCalcs[calcIndex].levelValues[0].length - 1;
      }

      return DataCenter.gI().skillLevelCalcs[calcIndex].levelValues[0][index];
   }
}
