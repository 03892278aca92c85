/*
 * Shows wrapped text in a framed panel with a close button and a scroll area. The text is wrapped
 * to the dialog width minus 20, and at most 10 lines of 13 pixels are visible. Event 2001 from the
 * button removes the panel from its parent, and 2000 from the scroll area does nothing here.
 */
package unnamed;

import dnd.mFont;

import java.util.Vector;

public class MessageListDialog extends AbstractWidgetGroup {
   private Button[] buttons = new Button[1];
   private ScrollBar[] rows;
   private ScrollBar scrollArea;
   private String[] lines;

   public MessageListDialog(int x, int y, int dialogWidth, WidgetContainer container, String text) {
      this.parent = container;
      this.setXY(x, y);
      this.lines = mFont.wrapTextToArray(mFont.fontLarge, text, dialogWidth - 20);
      int visibleLines = this.lines.length > 10?10:this.lines.length;
      int dialogHeight;
      // The panel is at least 100 pixels tall. For example, 4 lines give 4*13+10 = 62, which is
      // raised to 100, while 15 lines show 10 and give 140.
      if((dialogHeight = visibleLines * 13 + 10) < 100) {

         dialogHeight = 100;
      }

      this.setSize(dialogWidth, dialogHeight);
      this.buttons[0] = new Button(dialogWidth - 17, 3, 0, 0, "", container, 2001, 52);
      this.rows = createWidgets(this.buttons);
      // The scroll area starts at y 5 and is as tall as the visible lines.
      this.scrollArea = new ScrollBar((byte)1, 0, 5, dialogWidth, visibleLines * 13, 13, this.lines.length);
      
   }

   @Override
   public final void draw(CanvasRenderer g) {
      drawDialogFrameSimple(g, 0, 0, this.width, this.height, -11, 55, 56);

      int offsetX = g.offsetX;
      int offsetY = g.offsetY;
      drawChild(g, this.scrollArea);

      // Every line is drawn after drawChild, at itemSize steps from y 5. The button and scroll
      // track are then drawn against the offsets saved before drawChild.
      for(int i = 0; i < this.lines.length; ++i) {
         mFont.drawTextWithOutline(mFont.fontLarge, g, this.lines[i], 8, i * this.scrollArea.itemSize + 5, 0, -1, -16777216);
      }

      clearBackground(g);
      drawWidgets(g, this.buttons, offsetX, offsetY);
      this.saveRestoreTransform(g, offsetX, offsetY);
      this.scrollArea.renderScrollTrackAt(g, -21, -5);
      
   }

   @Override
   public final void update4() {
      this.scrollArea.animate();
      updateWidgets(this.buttons, this.rows);
      
   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions;
      (regions = new Vector()).addElement(this.rows[0].createEvent(this.buttons[0].actionId, this));
      regions.add(this.scrollArea.createEvent(2000, this));
      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int px, int py) {
      switch (event.type) {
      case 2000:
         return;
      case 2001:
         this.parent.removeChild(this);
         break;
      }
   }
}
