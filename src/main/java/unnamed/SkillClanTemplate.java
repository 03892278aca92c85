/*
 * Holds one clan skill's data, and can copy itself and parse its entries text into item options.
 */
package unnamed;

import dnd.Utlis;

public class SkillClanTemplate {
   public int clanId;
   public String name;
   public String description;
   public int requiredCount;
   public String entriesText;
   public int tier;
   public int cost;

   /**
    * Copies field by field; the copy refers to the same String objects as the original.
    */
   public final SkillClanTemplate copy() {
      SkillClanTemplate result;
      (result = new SkillClanTemplate()).clanId = this.clanId;
      result.name = this.name;
      result.description = this.description;
      result.requiredCount = this.requiredCount;
      result.entriesText = this.entriesText;
      result.tier = this.tier;
      result.cost = this.cost;
      return result;
   }

   /**
    * Returns null for null or empty text, otherwise one ItemOption per ';'-separated part, e.g.
    * two for "a;b". Callers must handle null.
    */
   public final ItemOption[] parseEntries() {
      if(this.entriesText != null && this.entriesText.length() > 0) {
         String[] parts = Utlis.split(this.entriesText, ";");
         ItemOption[] options = new ItemOption[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            options[i] = new ItemOption(parts[i]);
         }

         return options;
      } else {
         return null;
      }
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
