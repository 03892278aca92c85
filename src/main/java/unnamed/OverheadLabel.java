/*
 * Entity that draws an image at its own position for a target entity. It draws nothing while quest
 * dialogue is active. For a Char target, it draws only when the Char is the local player or not
 * invisible, and also not invincible. Monster targets choose the image id, draw height and
 * vertical offset from template flags, brand and template ids. Before each draw the label drops
 * onto the ground tile found under it.
 */
package unnamed;

import dnd.Char;
import dnd.Utlis;

public class OverheadLabel extends Entity {
   private boolean visible;
   private Entity target;

   public OverheadLabel(boolean visible, int x, int y, Entity target) {
      this.setXY(x, y);
      this.visible = visible;
      this.target = target;
   }

   /**
    * All four bounds are zero, so the label has an empty extent.
    */
   @Override
   public int getLeft() {
      return 0;
   }

   @Override
   public int getRight() {
      return 0;
   }

   @Override
   public int getTop() {
      return 0;
   }

   @Override
   public int getBottom() {
      return 0;
   }

   @Override
   public void render(CanvasRenderer renderer) {
      Char character;
      // Targets that are not a Char pass the visibility test at once. The Char checks are only
      // reached for Char targets.
      if (!Utlis.isQuestDialogueActive()
            && (!(this.target instanceof Char) || ((character = (Char) this.target).isMe()
                  || !character.isInvisible)
                  && !character.isCharInvincible())) {
         // These defaults (image 642, height 100, no offset) are used for non-monster targets and
         // for any monster that matches no branch below.
         int imageId = 642;
         int height = 100;
         int offsetY = 0;
         Monster m;
         if (this.target instanceof Monster) {
            // The branches are tested in order and the first match wins. The typeFlag checks
            // therefore take priority over every template id check.
            if ((m = (Monster) this.target)
                  .getTemplate().typeFlag == 255) {
               height = 120;
            } else if (m.getTemplate().typeFlag == 256) {
               imageId = 21;
               height = 75;
            } else if (m.brandId == 8 || m.templateId == 265 || m.templateId == 266
                  || m.templateId == 263
                  || m.templateId == 276 || m.templateId == 278) {
               height = 120;
            } else if (m.templateId == 163) {
               imageId = 21;
               height = 62;
               offsetY = -5;
            } else if (m.templateId == 188) {
               imageId = 21;
               offsetY = -2;
            } else if (m.templateId == 179 || m.templateId == 173
                  || m.templateId == 183
                  || m.templateId == 273 || m.templateId == 275 || m.templateId == 277
                  || m.templateId == 274) {
               imageId = 21;
               height = 52;
            } else if (m.templateId == 180 || m.templateId == 120
                  || m.templateId == 66
                  || m.templateId == 176 || m.templateId == 121 || m.templateId == 182
                  || m.templateId == 262) {
               imageId = 21;
               height = 62;
               offsetY = -2;
            } else if (m.templateId != 166 && m.templateId != 178
                  && m.templateId != 185
                  && m.templateId != 97 && m.templateId != 264) {
               if (m.templateId == 189) {
                  imageId = 21;
                  height = 88;
               } else if (m.templateId == 190) {
                  imageId = 21;
                  height = 130;
               } else if (m.templateId == 192) {
                  imageId = 21;
                  height = 110;
               } else if (m.templateId == 193) {
                  imageId = 21;
                  height = 115;
               } else if (m.templateId >= 285 && m.templateId <= 289) {
                  height = 105;
               } else if (m.templateId == 172 || m.templateId == 178 || m.templateId == 236
                     || m.brandId == 9
                     || m.getTemplate().category == 3 && (!WorldScreen.getInstance()
                           .isSpecialZone()
                           || WorldScreen.getInstance().getMapTemplate().mapType == 16)) {
                  imageId = 21;
               }
            } else {
               imageId = 21;
               height = 70;
            }
         }

         TilePoint ground;
         // This overwrites cy for good, so the label stays snapped to the ground found here. With
         // no ground tile, it keeps its current y.
         if ((ground = Char.findGroundAt(this.cx, this.cy)) != null) {
            this.cy = ground.cy;
         }

         // The offset is applied only to the draw call, not stored in cy.
         GraphicsUtil.drawRegionAlpha(renderer, imageId, 0, this.cx,
               this.cy + offsetY, height, (byte) 3);
      }
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public String getSubType() {
      return null;
   }

   @Override
   public String getType() {
      return null;
   }

   @Override
   public void renderShadow(CanvasRenderer renderer) {
   }

   @Override
   public int getFrameIndex() {
      return 4;
   }
}
