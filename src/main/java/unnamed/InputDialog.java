/*
 * Dialog that asks for an amount to send against a named target. It shows the target name, a fixed
 * 1% rate and a ResourceCounter for the amount. The whole dialog is a single hit region, and a
 * pointer event of type 100 (the submit button) builds a -123 packet with subcommand -98 that
 * carries the target name and the counter value.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class InputDialog extends BaseDialog {
   private ResourceCounter amountInput;
   private String targetName;

   public InputDialog(AbstractMenuScreen menuScreen, String targetName) {
      this.targetName = targetName;
      this.mode = 2;
      this.screen = menuScreen;
      this.dialogActive = false;
      this.setDialogSize(220, 125);
      // The amount field sits at (85, 50), is 100 wide and is limited to 12 characters by the line
      // below.
      this.amountInput = new ResourceCounter(85, 50, 100, "", this, 0, 2, 0);
      this.amountInput.maxLength = 12;
      this.addChild(this.amountInput);
      this.createCenterButton(Caption.submitButton, 100);
   }

   @Override
   public final void onAction(int id) {
   }

   @Override
   public final void onCommand(int id, Object data, BaseScreen source) {
   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      drawDialogFrameSimple(renderer, 0, 0, this.width, this.height, 80, 55, 56);
      mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.targetLabel, 80, 20, 1, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, renderer, this.targetName, 85, 20, 0, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.rateLabel, 80, 38, 1, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, renderer, "1%", 85, 38, 0, -3089954, -16777216);
      this.drawTextWithUnderLine(renderer, 85, 38, "1%", (byte)0);
      mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.amountLabel, 80, 56, 1, -1, -16777216);
   }

   @Override
   public final void update4() {
   }

   @Override
   public final Vector buildHitRegions() {
      super.buildHitRegions();
      Vector regions;
      (regions = new Vector()).addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      try {
         switch(event.type) {
         case 100:
            InputDialog dialog = this;

            try {
               Packet packet;
               (packet = Packet.createPacket123((byte)-98)).writeString(dialog.targetName);
               packet.writeChar(dialog.amountInput.getValue());
               packet.send();
            } catch (Exception e) {
               DataCenter.gI().currentScreen.showLargeToast(Caption.requestFailed, -1);
            }
         default:
         }
      } catch (Exception e) {
      }
   }
}
