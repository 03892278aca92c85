/*
 * Shows a 100 by 80 dialog of 35 icon cells from KeywordTable entries over a SelectableGrid, drawn
 * in rows of five 20-pixel cells. A press while an entry is in range starts a four-update
 * countdown. When update4 runs it down to zero, it reports that entry's text and the slot number
 * to the parent, then removes the dialog.
 */
package unnamed;

import dnd.Utlis;

import java.util.Vector;

public class SkillDialog extends AbstractWidgetGroup {
   private int slot;
   private int cellSize = 20;
   private SelectableGrid grid;
   private int cooldown;
   private int slotCount = 35;

   public SkillDialog(int x, int y, int slot, WidgetContainer parent) {
      this.slot = slot;
      super.parent = parent;
      this.setXY(x, y);
      this.setSize(100, 80);
      // ceilDivide(35, 5) yields 7, enough lines of five cells to hold all 35 slots.
      this.grid = new SelectableGrid((byte)1, 0, 0, this.width, this.height, this.cellSize, Utlis.ceilDivide(this.slotCount, 5), 5);
   }

   public final void draw(CanvasRenderer renderer) {
      this.drawDialogFrame(renderer, -6, -6, this.width + 12, this.height + 12, -11, 84, 5, 1, 1);
      this.drawChild(renderer, this.grid);
      int cellX = 0;
      int cellY = 0;

      for(int i = 0; i < this.slotCount; ++i) {
         if (this.grid.isVisiblePosition(cellY)) {
            if (i == this.grid.selectedIndex) {
               // The selected icon is drawn one pixel right and down, so it looks pressed.
               SpriteDrawer.drawSprite(renderer, KeywordTable.entries[i].iconId, 0, cellX + 2 + 1, cellY + 2 + 1, 0);
            } else {
               SpriteDrawer.drawSprite(renderer, KeywordTable.entries[i].iconId, 0, cellX + 2, cellY + 2, 0);
            }
         }

         cellX += 20;
         // Wraps once cellX passes width minus 20 (80), so each row holds five cells at x 0, 20,
         // 40, 60 and 80.
         if (cellX > this.width - 20) {
            cellX = 0;
            cellY += 20;
         }
      }

      this.clearBackground(renderer);
   }

   public final void update4() {
      this.grid.animate();
      if (this.cooldown > 0) {
         --this.cooldown;
         // Fires only on the update where the countdown hits zero, rechecking that the selection
         // is still in range.
         if (this.cooldown == 0 && this.grid.selectedIndex >= 0 && this.grid.selectedIndex < this.slotCount) {
            super.parent.onEvent(this.slot, KeywordTable.entries[this.grid.selectedIndex].text, this);
            super.parent.removeChild(this);
         }
      }

   }

   public final Vector buildHitRegions() {
      Vector regions;
      (regions = new Vector()).addElement(new GuiEvent(-1002, this.grid.cx, this.grid.cy, this.grid.cx + this.grid.width, this.grid.cy + this.grid.height, this.grid, this));
      return regions;
   }

   public final void onPointerPressed(GuiEvent event, int x, int y) {
      if (this.cooldown <= 0 && this.grid.selectedIndex >= 0 && this.grid.selectedIndex < this.slotCount) {
         this.cooldown = 4;
      }

   }
}
