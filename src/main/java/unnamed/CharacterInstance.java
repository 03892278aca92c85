/*
 * Plain character record with level, state, team and equipment. copy and clone return a shallow
 * copy that shares the same equipment array, and state 2 counts as dead.
 */
package unnamed;

public class CharacterInstance {
   public int level;
   public int state;
   public int team = 0;
   public ItemInstance[] equipment;

   public final CharacterInstance copy() {
      CharacterInstance copy;
      (copy = new CharacterInstance()).level = this.level;
      copy.state = this.state;
      copy.team = this.team;
      copy.equipment = this.equipment;
      return copy;
   }

   public final boolean isDead() {
      return this.state == 2;
   }

   @Override
   public Object clone() {
      return this.copy();
   }
}
