/*
 * Shows wrapped text in a scrolling list inside a framed dialog, with a close button in the corner
 * and, when showButtons is set, two buttons along the bottom. Pressing one of the bottom buttons
 * calls GameController's onLearnSkill or onUseSkill and then removes the dialog from its parent.
 * The constructor builds the buttons, their layouts and the list. buildHitRegions turns visible,
 * unselected buttons into pointer regions, and onPointerPressed dispatches on the region type. The
 * buttons and buttonLayouts arrays are index-aligned.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

/**
 * Scrollable message with a close button and optional learn and use buttons.
 */
public class ChoiceDialog2 extends AbstractWidgetGroup {
   /**
    * Slot 0 closes (2001), slot 1 learns (3001) and slot 2 uses (3000); slots 1 and 2 become null
    * when showButtons is false.
    */
   private Button[] buttons = new Button[3];
   private ScrollBar[] buttonLayouts;
   private ScrollBar textList;
   private String[] lines;

   public ChoiceDialog2(int x, int y, int dialogWidth, WidgetContainer parent, String text, boolean cancelSelected, boolean confirmSelected, boolean showButtons) {
      super.parent = parent;
      this.setXY(x, y);
      this.lines = mFont.wrapTextToArray(mFont.fontLarge, text, dialogWidth - 20);
      // At most 10 lines set the height, and longer text scrolls. The height is 13 px per line
      // plus 10, raised to at least 100: 3 lines give 49, so 100; 10 lines give 140.
      int visibleLines = this.lines.length > 10?10:this.lines.length;
      int dialogHeight;
      if((dialogHeight = visibleLines * 13 + 10) < 100) {
         dialogHeight = 100;
      }

      this.setSize(dialogWidth, dialogHeight);
      this.buttons[0] = new Button(dialogWidth - 17, 3, 0, 0, "", parent, 2001, 52);
      this.buttons[1] = new Button(dialogWidth - 45, super.height - 26, 0, 0, Caption.acceptLabel, parent, 3001, 7);
      this.buttons[1].setSize(40, 20);
      this.buttons[1].setSelected(confirmSelected);
      this.buttons[2] = new Button(dialogWidth - 90, super.height - 26, 0, 0, Caption.cancelLabel, parent, 3000, 7);
      this.buttons[2].setSize(40, 20);
      this.buttons[2].setSelected(cancelSelected);
      // Layouts are built while all three buttons exist, so buttonLayouts keeps three entries even
      // after slots 1 and 2 are nulled.
      this.buttonLayouts = this.createWidgets(this.buttons);
      // The list height is 26 px shorter than the dialog height less its padding, which leaves room
      // for the button row.
      this.textList = new ScrollBar((byte)1, 0, 5, dialogWidth, dialogHeight - 10 - 26, 13, this.lines.length);
      if(!showButtons) {
         this.buttons[1] = null;
         this.buttons[2] = null;
         // The list was sized before this shrink. At 140 px the list ends at 5 + 104 = 109, which
         // is 5 px above the new 114 px bottom.
         this.setSize(dialogWidth, super.height - 26);
      }

   }

   @Override
   public final void draw(CanvasRenderer canvas) {
      super.drawDialogFrameSimple(canvas, 0, 0, super.width, super.height, -11, 55, 56);
      // The offsets are read before drawChild, then passed to saveRestoreTransform and drawWidgets
      // after the list content is drawn.
      int offsetX = canvas.offsetX;
      int offsetY = canvas.offsetY;
      this.drawChild(canvas, this.textList);

      // Every line is drawn, each itemSize px below the one before, starting 5 px down.
      for(int i = 0; i < this.lines.length; ++i) {
         mFont.drawTextWithMetrics(mFont.fontLarge, canvas, this.lines[i], 8, i * this.textList.itemSize + 5, 0, -1, -16777216);
      }

      this.clearBackground(canvas);
      this.saveRestoreTransform(canvas, offsetX, offsetY);
      this.textList.renderScrollTrackAt(canvas, -21, 0);
      this.drawWidgets(canvas, this.buttons, offsetX, offsetY);
   }

   @Override
   public final void update4() {
      this.textList.animate();
      this.updateWidgets(this.buttons, this.buttonLayouts);
   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions = new Vector();

      for(int i = 0; i < this.buttons.length; ++i) {
         // Null, hidden or selected buttons get no region, so they cannot be pressed.
         if(this.buttons[i] != null && !this.buttons[i].hidden && !this.buttons[i].selected) {
            regions.addElement(this.buttonLayouts[i].createEvent(this.buttons[i].actionId, this));
         }
      }

      // The list region (2000) and the whole-dialog region (1011) are added after the buttons;
      // onPointerPressed ignores 2000 and has no case for 1011.
      regions.add(this.textList.createEvent(2000, this));
      regions.addElement(new GuiEvent(1011, 0, 0, super.width, super.height, this.textList, this));
      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      switch(event.type) {
      case 2000:
         return;
      case 2001:
         super.parent.removeChild(this);
         return;
      // This is reached only when the buttons exist, because buildHitRegions adds no region for a
      // null slot.
      case 3000:
         // Use and learn notify GameController and close the dialog. A selected button does
         // nothing.
         if(!this.buttons[2].selected) {
            GameController.getInstance().onUseSkill();
            super.parent.removeChild(this);
            return;
         }
         break;
      case 3001:
         if(!this.buttons[1].selected) {
            GameController.getInstance().onLearnSkill();
            super.parent.removeChild(this);
         }
      }

   }
}
