/*
 * Turns a ScrollBar into a grid of cells. A press picks a cell index from pointer position, offset
 * and itemSize, laid out by orientation. A release on the same cell with no scroll in between
 * keeps it in selectedIndex and hoverIndex and plays a confirm sound. clampIndex limits the index
 * and pins it to 0 in orientation 1 when baseIndex is 0 or less.
 */
package unnamed;

import dnd.Utlis;

public class SelectableGrid extends ScrollBar {
   public int selectedIndex = -1;
   private int columnCount;
   public int baseIndex;

   public SelectableGrid(byte orientation, int x, int y, int width, int height, int itemCount, int startPad, int baseIndex) {
      super(orientation, x, y, width, height, itemCount, startPad);
      this.columnCount = itemCount;
      this.baseIndex = baseIndex;
   }

   @Override
   public final void onPress(int px, int py) {
      this.hoverIndex = -1;
      this.clampIndex();
      this.startIndex = this.index;
      if(this.orientation == 1 && this.itemSize != 0) {
         this.pressIndex = (this.offset + py) / this.itemSize;
         // Orientation 1 counts cells row by row. For example, with itemSize 20 and width 100
         // there are 5 per row, so px 45, py 30 and offset 0 give 2 + 1*5 = 7.
         this.selectedIndex = px / this.itemSize + (py + this.offset) / this.itemSize * (this.width / this.itemSize);
      } else if(this.orientation == 0 && this.itemSize != 0) {
         this.pressIndex = (this.offset + px) / this.itemSize;
         // Orientation 0 gives row times itemCount plus column. For example, with itemSize 20 and
         // itemCount 4, px 50, py 25 and offset 0 give pressIndex 2 and selectedIndex 1*4+2 = 6.
         this.selectedIndex = py / this.itemSize * this.itemCount + this.pressIndex;
      }

   }

   @Override
   public final void onRelease(int px, int py) {
      this.clampIndex();
      if(!Utlis.inRange(0, 0, this.width, this.height, px, py)) {
         this.hoverIndex = -1;
         this.pressIndex = -1;
      } else if(this.startIndex != this.index) {
         this.hoverIndex = -1;
         this.selectedIndex = -1;
      } else if(this.orientation != 1 || this.itemSize == 0 || this.pressIndex >= this.itemCount || this.pressIndex != (this.offset + py) / this.itemSize) {
         if(this.orientation == 0 && this.itemSize != 0 && this.pressIndex < this.itemCount && this.pressIndex == (this.offset + px) / this.itemSize) {
            this.hoverIndex = this.pressIndex;
         }
      } else {
         this.hoverIndex = this.pressIndex;
      }

      // Whatever the branches above set, hoverIndex takes selectedIndex here. A scroll above or
      // the mismatch check below clears it.
      this.hoverIndex = this.selectedIndex;
      int releaseIndex = -1;
      if(this.orientation == 1 && this.itemSize != 0) {
         releaseIndex = px / this.itemSize + (py + this.offset) / this.itemSize * (this.width / this.itemSize);
      } else if(this.orientation == 0 && this.itemSize != 0) {
         // The press column is reused here, so only a change of row can differ from the press.
         releaseIndex = py / this.itemSize * this.itemCount + this.pressIndex;
      }

      // a release on a different cell than the press cancels the selection
      if(this.selectedIndex != releaseIndex) {
         this.selectedIndex = -1;
         this.hoverIndex = -1;
      }

      if(this.hoverIndex >= 0) {
         AudioManager.getInstance().playConfirmSound();
      }

   }

   @Override
   public final void clampIndex() {
      try{
       if(this.index < 0) {
          this.index = 0;
       }

       // The index stays below maxOffset over itemSize. A zero itemSize throws
       // ArithmeticException, which the catch prints.
       if(this.index > this.maxOffset / this.itemSize - 1) {
          this.index = this.maxOffset / this.itemSize - 1;
       }

       // In orientation 1 with baseIndex 0 or less, the index is pinned to 0.
       if(this.orientation == 1 && this.itemSize != 0 && this.baseIndex <= 0) {
          this.index = 0;
       }
      } catch(Exception e){
      	Utlis.println(e);
      }
   }
}
