/*
 * A small dialog with one text field and two labelled buttons. Pressing the first button sends the
 * field's text through WorldScreen.sendTradeText, unless the text is blank. Pressing the second
 * button closes the dialog. The only hit region it builds covers the whole dialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class InputDialog2 extends BaseDialog {

   TextField nameField;
   public SocialDialog serverInfo;

   public InputDialog2(AbstractMenuScreen screen, SocialDialog dlg) {
      this.mode = 2;
      this.screen = screen;
      this.dialogActive = false;
      this.serverInfo = dlg;
      this.setDialogSize(180, 112);
      // The input field sits at (10, 40), is 100 px wide and starts empty.
      this.nameField = this.addIconButton(10, 40, 100, "", this, 0);
      // Both labels sit 35 px above the bottom edge. Their ids 1001 and 1002 are the event types
      // that onPointerPressed switches on.
      this.addLabel(26, this.height - 35, Caption.g, this, 1001, -8);
      this.addLabel(this.width - 86, this.height - 35, Caption.v, this, 1002, -8);
   }

   @Override
   public final void onCommand(int id, Object data, BaseScreen source) {
   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final void draw(CanvasRenderer g) {
      this.drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
      mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cb, 10, 25, 0, -1, -16777216);
   }

   @Override
   public final void update4() {
   }

   @Override
   public final Vector buildHitRegions() {
      // The result of the parent call is discarded, so the returned list holds only the one
      // full-dialog region of type 0, which onPointerPressed ignores.
      super.buildHitRegions();
      Vector clickable = new Vector();
      clickable.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
      return clickable;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int pointerId, int button) {
      switch(event.type) {
         case 1001:
            try {
               // Text that is empty or only whitespace sends nothing. In either case this branch
               // does not close the dialog.
               if(this.nameField.getText().trim().length() != 0) {

                  WorldScreen.sendTradeText(this.nameField.getText());
               }
            } catch (Exception e) {
                Utlis.println(e);
            }
            return;
         case 1002:
            this.closeScreen();
            return;
         default:
      }
   }
}
