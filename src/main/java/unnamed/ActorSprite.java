/*
 * Places an item instance in the world as a small sprite anchored at its bottom centre: moveTo
 * sets a target and a step per axis, and each call to step moves toward that target until it is
 * reached. The bounds use cx as the horizontal centre and cy as the bottom edge, with a height of
 * 17. Rendering draws the target item's icon, and renderShadow draws its name and the camera
 * marker when WorldScreen has this sprite as its target.
 */
package unnamed;

import dnd.Utlis;
import dnd.mFont;

public class ActorSprite extends Entity {
   public ItemInstance target;
   public short targetX;
   public short targetY;
   public short stepX;
   public short stepY;
   public boolean moving;
   byte imageId = 70;
   int[] frames = new int[]{41, 42, 43};
   int frameIndex = 0;
   public int hitCount = 0;
   public int sortKey;

   public ActorSprite() {
      this.setSize(25, 25);
      this.height = 17;
   }

   public final void moveTo(int toX, int toY, int fromX, int fromY) {
      this.targetX = (short)toX;
      this.targetY = (short)toY;
      this.setXY(fromX, fromY);
      int distanceX = Utlis.positive(toX - fromX);
      int distanceY = Utlis.positive(toY - fromY);
      // Each axis covers its distance in about six steps, with a minimum of 1 pixel. Moving from
      // (0,0) to (60,10) gives stepX 10 and stepY 1, so x arrives after six steps and y after ten.
      this.stepX = (short)(distanceX / 6);
      this.stepY = (short)(distanceY / 6);
      if (this.stepX <= 0) {
         this.stepX = (short)1;
      }

      if (this.stepY <= 0) {
         this.stepY = (short)1;
      }

   }

   /**
    * One step of the move that moveTo set, each axis by its step and no further than the target.
    */
   public final void step() {
      this.setXY(this.cx + Math.max(-this.stepX, Math.min(this.stepX, this.targetX - this.cx)), this.cy + Math.max(-this.stepY, Math.min(this.stepY, this.targetY - this.cy)));
   }

   @Override
   public int getLeft() {
      return this.cx - this.width / 2;
   }

   @Override
   public int getRight() {
      return this.cx + this.width / 2;
   }

   @Override
   public int getTop() {
      return this.cy - this.height;
   }

   @Override
   public int getBottom() {
      return this.cy;
   }

   @Override
   public void render(CanvasRenderer renderer) {
      GraphicsUtil.drawRegionAlpha(renderer, this.target.getTemplate().idIcon, 0, this.cx, this.cy, this.imageId, (byte)33);
      // Template id 224 also gets an overlay frame from frames, chosen by frameIndex.
      if (this.target.getTemplate().id == 224) {
         SpriteDrawer.drawSprite(renderer, this.frames[this.frameIndex], 0, this.cx, this.cy, 33);
      }

   }

   @Override
   public String getName() {
      return this.target.getTemplate().name;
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
      if (WorldScreen.getInstance().target != null && WorldScreen.getInstance().target.equals(this)) {
         mFont.drawTextWithOutline(mFont.fontLarge, renderer, this.target.getTemplate().name, this.cx, this.cy - this.height - 8, 2, -16646423, -16777216);
         // The name sits 8 pixels above the sprite's top, and the camera marker sits 20 above it.
         int top = this.cy - this.height;
         WorldScreen.getInstance().cameraPoint.setXY(this.cx, top - 20);
         WorldScreen.getInstance().cameraPoint.draw(renderer, 0, 0);
      }

   }

   @Override
   public int getFrameIndex() {
      return 3;
   }
}
