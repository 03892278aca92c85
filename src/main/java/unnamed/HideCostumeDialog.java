/*
 * Lets the player choose which costume parts to hide by packing six checkboxes into a bit mask (1
 * head, 2 weapon, 4 wings, 8 aura, 16 rank, 32 tanto). The constructor takes a snapshot of the
 * character's mask and three hide flags. draw rebuilds the mask from the boxes each frame and
 * applies it to the character as a live preview. The save button sends the mask to the server and
 * overwrites the snapshot. onClose writes the snapshot back, so an unsaved preview is undone and a
 * saved mask stays.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;

public class HideCostumeDialog extends BaseDialog {
   private ChannelCheckBox headCheckBox;
   private ChannelCheckBox weaponCheckBox;
   private ChannelCheckBox wingsCheckBox;
   private ChannelCheckBox auraCheckBox;
   private ChannelCheckBox rankCheckBox;
   private ChannelCheckBox tantoCheckBox;
   private Char character;
   /**
    * Mask held when the dialog opened, or the last one sent; onClose restores head, weapon and
    * wings from it.
    */
   private int savedCostume;
   /**
    * These three flags are restored by onClose; at open they are read from the character's own
    * booleans, not from the mask bits.
    */
   private boolean savedHideAura;
   private boolean savedHideRank;
   private boolean savedHideTantoo;

   public HideCostumeDialog(AbstractMenuScreen parent, Char character) {
      this.screen = parent;
      this.character = character;
      this.savedCostume = character.selectCaiTrang;
      this.mode = 3;
      this.dialogActive = false;
      this.setDialogSize(210, 225);
      this.headCheckBox = this.createLabel(15, 40, Caption.hideOptions[1], 1001);
      this.weaponCheckBox = this.createLabel(15, 65, Caption.hideOptions[2], 1002);
      this.wingsCheckBox = this.createLabel(15, 90, Caption.hideOptions[4], 1003);
      this.auraCheckBox = this.createLabel(15, 115, "Ẩn hào quang", 1004);
      this.rankCheckBox = this.createLabel(15, 140, "Ẩn mức rank", 1005);
      this.tantoCheckBox = this.createLabel(15, 165, "Ẩn tanto", 1006);
      // Each box starts from its bit in the saved mask; for example, mask 5 (1|4) checks only head
      // and wings.
      this.headCheckBox.checked = (this.savedCostume & 1) != 0;
      this.weaponCheckBox.checked = (this.savedCostume & 2) != 0;
      this.wingsCheckBox.checked = (this.savedCostume & 4) != 0;
      this.auraCheckBox.checked = (this.savedCostume & 8) != 0;
      this.rankCheckBox.checked = (this.savedCostume & 16) != 0;
      this.tantoCheckBox.checked = (this.savedCostume & 32) != 0;
      this.savedHideAura = this.character.hideAura;
      this.savedHideRank = this.character.hideRank;
      this.savedHideTantoo = this.character.hideTantoo;
      this.createCenterButton("Lưu", 2001).setSize(60, 20);
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen screen) {
   }

   @Override
   public final void onAction(int index) {
   }

   @Override
   public final void draw(CanvasRenderer g) {
      this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, "Cấu hình ẩn hiện", (byte)2, false);
      // Preview the checked options on the character while the dialog is open
      int flags = 0;
      if(this.headCheckBox.checked) {
         flags = 1;
      }

      if(this.weaponCheckBox.checked) {
         flags |= 2;
      }

      if(this.wingsCheckBox.checked) {
         flags |= 4;
      }

      if(this.auraCheckBox.checked) {
         flags |= 8;
      }

      if(this.rankCheckBox.checked) {
         flags |= 16;
      }

      if(this.tantoCheckBox.checked) {
         flags |= 32;
      }

      // Writing the mask and every hide flag here makes the preview follow the boxes on every
      // frame; only onClose undoes it.
      this.character.selectCaiTrang = flags;
      this.character.hideHead = (flags & 1) != 0;
      this.character.hideWeapon = (flags & 2) != 0;
      this.character.hideWings = (flags & 4) != 0;
      this.character.hideAura = (flags & 8) != 0;
      this.character.hideRank = (flags & 16) != 0;
      this.character.hideTantoo = (flags & 32) != 0;
      this.clearBackground(g);
      this.saveRestoreTransform(g, this.cx, this.cy);
      // The preview sits 55 px left of the dialog's right edge; with width 210 it is drawn at x
      // 155, over sprite 9308.
      int spriteX = this.width - 55;
      SpriteDrawer.drawSprite(g, 9308, 0, spriteX, 150, 3);
      // Advances the animation frame once every 4 game ticks, which slows the preview's animation.
      if((int)(DataCenter.gI().gameTick % 4L) == 0) {
         this.character.updateAnimationFrame();
      }

      // The tick divided by 8, modulo 2, alternates between 0 and 1 every 8 ticks.
      this.character.renderCharacter(g, spriteX, 123, this.character.buildRenderList(this.character.arrItemBody, false), (int)(DataCenter.gI().gameTick / 8L % 2L), this.character.renderAnimationFrame, false);
      this.character.drawOverhead(g, spriteX, 68);
   }

   @Override
   public final void update4() {
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      HideCostumeDialog dialog;
      switch(event.type) {
      // Save builds the same mask as draw and sends it as one byte in packet -58, then moves the
      // snapshot and the controller's character to it so that onClose keeps the saved choice.
      case 2001:
         dialog = this;
         int flags = 0;
         if(dialog.headCheckBox.checked) {
            flags = 1;
         }

         if(dialog.weaponCheckBox.checked) {
            flags |= 2;
         }

         if(dialog.wingsCheckBox.checked) {
            flags |= 4;
         }

         if(dialog.auraCheckBox.checked) {
            flags |= 8;
         }

         if(dialog.rankCheckBox.checked) {
            flags |= 16;
         }

         if(dialog.tantoCheckBox.checked) {
            flags |= 32;
         }

         try {
            Packet packet = Packet.create((byte)-58);
            packet.writeByte(flags);
            packet.send();
            dialog.savedCostume = flags;
            dialog.savedHideAura = (flags & 8) != 0;
            dialog.savedHideRank = (flags & 16) != 0;
            dialog.savedHideTantoo = (flags & 32) != 0;
            // The controller's character is updated only when an instance exists. If the send
            // throws, the snapshot is not updated and onClose restores the old mask.
            if(GameController.getInstance() != null) {
               GameController.getInstance().character.selectCaiTrang = flags;
               GameController.getInstance().character.hideAura = dialog.savedHideAura;
               GameController.getInstance().character.hideRank = dialog.savedHideRank;
               GameController.getInstance().character.hideTantoo = dialog.savedHideTantoo;
            }
         } catch (Exception e) {
            ;
         }

         // Closes whether or not the send succeeded.
         this.closeScreen();
      default:
      }
   }

   @Override
   public final void onEvent(int command, Object data, BaseScreen screen) {
      super.onEvent(command, data, screen);
   }

   @Override
   public final void onClose() {
      // Head, weapon and wings come from the saved mask bits; the other three come from the
      // separately saved booleans.
      this.character.selectCaiTrang = this.savedCostume;
      this.character.hideHead = (this.savedCostume & 1) != 0;
      this.character.hideWeapon = (this.savedCostume & 2) != 0;
      this.character.hideWings = (this.savedCostume & 4) != 0;
      this.character.hideAura = this.savedHideAura;
      this.character.hideRank = this.savedHideRank;
      this.character.hideTantoo = this.savedHideTantoo;
   }
}
