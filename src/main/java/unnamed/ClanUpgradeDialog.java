/*
 * Displays wrapped clan text with a close button and an upgrade button. Pressing the upgrade
 * button closes the dialog, then checks the parent ClanDialog's rank, funds and level before
 * asking for confirmation. Buttons and buttonLayouts are index-aligned, a ScrollBar holds the
 * text, and only visible, unselected buttons get pointer regions. The dialog must be added to a
 * ClanDialog, since the press handler casts its parent to one.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ClanUpgradeDialog extends AbstractWidgetGroup {
   private Button[] buttons = new Button[2];
   private ScrollBar[] buttonLayouts;
   private ScrollBar textList;
   private String[] lines;

   public ClanUpgradeDialog(int x, int y, int dialogWidth, WidgetContainer parent, String text, boolean buttonHidden) {
      super.parent = parent;
      this.setXY(x, y);
      this.lines = mFont.wrapTextToArray(mFont.fontLarge, text, dialogWidth - 20);
      int visibleLines = this.lines.length > 10?10:this.lines.length;
      // At most 10 lines count, 13 px each. Padding of 28 px leaves room for the button, or 10 px
      // when it is hidden: 4 lines give 80 or 62.
      int dialogHeight = visibleLines * 13 + 28;
      if(buttonHidden) {
         dialogHeight = visibleLines * 13 + 10;
      }

      this.setSize(dialogWidth, dialogHeight);
      this.buttons[0] = new Button(dialogWidth - 17, 3, 0, 0, "", parent, 2001, 52);
      this.buttons[1] = new Button(dialogWidth - 55, super.height - 26, 0, 0, Caption.upgradeLabel, parent, 3001, 7);
      this.buttons[1].setSize(50, 20);
      // Marking the button hidden keeps it out of the hit regions, so it cannot be
      // pressed.
      this.buttons[1].setHidden(buttonHidden);
      this.buttonLayouts = this.createWidgets(this.buttons);
      // The list is exactly as tall as the visible lines, so text beyond 10 lines scrolls.
      this.textList = new ScrollBar((byte)1, 0, 5, dialogWidth, visibleLines * 13, 13, this.lines.length);
   }

   @Override
   public final void draw(CanvasRenderer canvas) {
      super.drawDialogFrameSimple(canvas, 0, 0, super.width, super.height, -11, 55, 56);
      int offsetX = canvas.offsetX;
      int offsetY = canvas.offsetY;
      this.drawChild(canvas, this.textList);

      for(int i = 0; i < this.lines.length; ++i) {
         mFont.drawTextWithMetrics(mFont.fontLarge, canvas, this.lines[i], 8, i * this.textList.itemSize + 5, 0, -1, -16777216);
      }

      this.clearBackground(canvas);
      this.drawWidgets(canvas, this.buttons, offsetX, offsetY);
      this.saveRestoreTransform(canvas, offsetX, offsetY);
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
         if(this.buttons[i] != null && !this.buttons[i].hidden && !this.buttons[i].selected) {
            regions.addElement(this.buttonLayouts[i].createEvent(this.buttons[i].actionId, this));
         }
      }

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
      // The dialog removes itself first, so every outcome below leaves it closed, including the
      // silent rank check.
      case 3001:
         super.parent.removeChild(this);
         ClanDialog clanDialog = (ClanDialog)super.parent;

         try {
            // Only rank 5 may upgrade; any other rank gets no message.
            if(clanDialog.myRank != 5) {
               return;
            }

            SkillClanTemplate clanSkill;
            // The skill is the one hovered in the parent's third section. Too little money shows a
            // toast and stops.
            if(clanDialog.clanFunds < (clanSkill = DataCenter.gI().SkillClan[clanDialog.sections[2].hoverIndex]).cost) {
               DataCenter.gI().currentScreen.showLargeToast(Caption.notEnoughFunds, -65536);
               return;
            }

            // With enough funds and a clan level at least the skill's requiredCount, a
            // confirmation with the formatted cost is shown, tagged 2003 and addressed to the
            // ClanDialog. Otherwise a level-too-low toast appears.
            if(clanDialog.clanLevel >= clanSkill.requiredCount) {
               DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.upgradeConfirmFormat, Utlis.numberFormat(clanSkill.cost)), 2003, clanDialog);
               return;
            }

            DataCenter.gI().currentScreen.showLargeToast(Caption.clanLevelTooLow, -65536);
         } catch (Exception e) {
         }
      default:
      }
   }
}
