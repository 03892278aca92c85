/*
 * Lets the player pick one of one or two options for a clan skill and sends the choice to the
 * server. The constructor adds a single selector when clanInfo.clanId is 19 and two otherwise, all
 * bound to one OptionGroup. It also adds a confirm label with command 1001. A confirm press writes
 * targetId and whether option index 1 is selected into a packet, then closes the screen.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

public class ConfirmDialog2 extends BaseDialog {
   private OptionGroup toggle;
   private int targetId;
   private SkillClanTemplate clanInfo;

   public ConfirmDialog2(AbstractMenuScreen screen, int targetId, SkillClanTemplate clanInfo) {
      this.clanInfo = clanInfo;
      this.targetId = targetId;
      super.mode = 2;
      super.screen = screen;
      super.dialogActive = false;
      this.setDialogSize(190, 137);
      this.toggle = new OptionGroup(1000, 0);
      if(clanInfo.clanId == 19) {
         this.addSelector(20, 50, Caption.singleChoiceLabel, this, this.toggle);
      } else {
         this.addSelector(20, 45, Caption.choiceLabels[0], this, this.toggle);
         this.addSelector(20, 70, Caption.choiceLabels[1], this, this.toggle);
      }

      // The label sits 25 px left of the middle and 35 px above the bottom.
      this.addLabel(super.width / 2 - 25, super.height - 35, Caption.confirmLabel, this, 1001, -8);
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final void draw(CanvasRenderer canvas) {
      super.drawDialogFrameSimple(canvas, 0, 0, super.width, super.height, 80, 55, 56);
      if(this.clanInfo.clanId == 19) {
         mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.singleChoiceTitle, 15, 30, 0, -1, -16777216);
      } else {
         mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.choiceTitle, 15, 30, 0, -1, -16777216);
      }
   }

   @Override
   public final void update4() {
   }

   @Override
   public final Vector buildHitRegions() {
      // The base call's result is discarded. The only region returned is a full-size type-0 region
      // on the background, which onPointerPressed does not handle.
      super.buildHitRegions();
      Vector regions;
      (regions = new Vector()).addElement(new GuiEvent(0, 0, 0, super.width, super.height, super.background, this));
      return regions;
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      switch(event.type) {
      case 1001:
         ConfirmDialog2 dialog = this;

         try {
            Packet packet;
            (packet = Packet.createPacket123((byte)-28)).writeByte(dialog.targetId);
            packet.writeBool(dialog.toggle.selectedIndex == 1);
            packet.send();
         } catch (Exception e) {
         }
      // Confirm falls through to here after sending, so both 1001 and 1002 close the screen; 1002
      // alone sends nothing.
      case 1002:
         super.closeScreen();
      default:
      }
   }
}
