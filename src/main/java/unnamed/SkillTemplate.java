/*
 * Static data for one skill kind. The id given to the constructor is narrowed to a short and kept
 * private, while the other fields are public.
 */
package unnamed;

public class SkillTemplate {
   private short skillId;
   public String name;
   public String description;
   public short sortOrder;
   public byte rangeType;
   public byte castMode;
   public byte category;
   public short cooldownSeconds;
   public byte classId;
   public byte group;
   public byte requiredCount;
   public short iconIndex;

   public SkillTemplate(int id) {
      this.skillId = (short)id;
   }
}
