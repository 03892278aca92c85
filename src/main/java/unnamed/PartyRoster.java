/*
 * Turns a roster of character ids into copies of DataCenter character data, appended to a vector
 * the caller supplies.
 */
package unnamed;

import dnd.DataCenter;

import java.util.Vector;

public class PartyRoster {
   public short[] characterIds;

   /**
    * Ids are walked from last to first, so copies arrive in reverse order, each with team 0. An
    * exception such as an id outside the table stops the loop silently and keeps the copies
    * already added.
    */
   public final void addCharacters(Vector vector) {
      try {
         for (int i = this.characterIds.length - 1; i >= 0; --i) {
            short charId = this.characterIds[i];
            CharacterInstance instance;
            (instance = DataCenter.gI().characterData[charId].copy()).team = 0;
            vector.addElement(instance);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Same walk as addCharacters, but each copy gets the given team.
    */
   public final void addCharactersForTeam(Vector vector, int team) {
      try {
         for (int i = this.characterIds.length - 1; i >= 0; --i) {
            short charId = this.characterIds[i];
            CharacterInstance instance;
            (instance = DataCenter.gI().characterData[charId].copy()).team = team;
            vector.addElement(instance);
         }
      } catch (Exception e) {
      }

   }
}
