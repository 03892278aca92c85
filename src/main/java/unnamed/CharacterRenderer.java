/*
 * Pairs a Char with an optional floating effect for a menu screen. spawnEffect creates the effect
 * at the character's centre and plays sound slot 26 unless audio is muted. refresh is called each
 * tick with an index: it rebuilds the character's animation and equipment render list on one tick
 * in three and advances the effect on every tick.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

class CharacterRenderer {
   Char character;
   FloatingText2 effect;
   boolean active;
   private AbstractMenuScreen owner;

   private CharacterRenderer(AbstractMenuScreen owner) {
      this.owner = owner;
   }

   final void spawnEffect() {
      this.effect = new FloatingText2(206, this.character.cx, this.character.cy, 1);
      AudioManager manager;
      // A failing or missing sound is logged, and the effect created above stays in place.
      if (!(manager = AudioManager.getInstance()).muted) {
         try {
            if (manager.sounds[26] != null) {
               manager.sounds[26].play();
            }
         } catch (Exception e) {
            Utlis.println(e);
         }
      }

   }

   /**
    * v sets the phase. With v = 4 the character refreshes only when gameTick % 3 == 1, so
    * renderers with consecutive indices refresh on different ticks.
    */
   final void refresh(int v) {
      // spread the animation refresh of characters over three ticks
      if (this.character != null && DataCenter.gI().gameTick % 3 == v % 3) {
         this.character.movementAnimationType = 0;
         this.character.updateAnimationFrame();
         this.character.equipmentRenderData.clear();
         this.character.equipmentRenderData.addAll(this.character.getEquipmentRenderList());
      }

      if (this.effect != null) {
         this.effect.advance();
      }

   }

   CharacterRenderer(AbstractMenuScreen owner, LayerConfig config) {
      this(owner);
   }
}
