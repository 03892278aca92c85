/*
 * Settings dialog with two tabs chosen from an ItemListPanel3 list. Tab 0 holds three checkboxes
 * and a selector written to config byte 9. Tab 1 holds five resolution options. The widgets report
 * command ids to onCommand, which writes config, toggles music or sound, or switches resolution. A
 * resolution change sets the windowed mode, stores the size under "arr_screen" and rebuilds the
 * canvas. The list is drawn and hit-tested only on desktop.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.mFont;

import java.util.Vector;

public class SettingsDialog extends BaseDialog {
   private ChannelCheckBox firstOption;
   private ChannelCheckBox secondOption;
   private ChannelCheckBox thirdOption;
   private OptionGroup primarySelector;
   private OptionGroup resolutionSelector;
   private ItemListPanel3 optionList;
   /**
    * Index of the last applied resolution. Command 1005 compares against it so that clicking the
    * current option does nothing.
    */
   private int selectedResolution = 2;

   public SettingsDialog(AbstractMenuScreen screen) {
      this.screen = screen;
      int startY = 0;
      // On desktop the dialog is 20 px taller and every row moves down 15 px, leaving room for the
      // third selector option.
      if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
         this.setDialogSize(240, 186);
         startY = 15;
      } else {
         this.setDialogSize(240, 166);
      }

      this.optionList = new ItemListPanel3(new MenuData(2000, Caption.sU), 4,
            this.getTitleHeight(), this.width - 8, 23, 60, this);
      // Command ids 1001, 1002 and 1004 map to music, sound and config flag 11 in onCommand. The
      // initial states come from config flags 1, 0 and 11.
      this.firstOption = this.createLabel(15, startY + 45, Caption.bM, 1001);
      this.firstOption.checked = GameConfig.getInstance().getFlag(1);
      this.secondOption = this.createLabel(15, startY + 65, Caption.bN, 1002);
      this.secondOption.checked = GameConfig.getInstance().getFlag(0);
      this.thirdOption = this.createLabel(130, startY + 45, Caption.ca, 1004);
      this.thirdOption.checked = GameConfig.getInstance().getFlag(11);
      this.primarySelector = new OptionGroup(1000, GameConfig.getInstance().getByte(9));
      // Starts at index 1 (800x480), and only changes if the stored size matches one of the five
      // known sizes below.
      this.resolutionSelector = new OptionGroup(1005, 1);
      short[] size;
      if ((size = Binary.loadScreenResolutionArray())[0] == 400 && size[1] == 240) {
         this.resolutionSelector.selectedIndex = 0;
      } else if (size[0] == 800 && size[1] == 480) {
         this.resolutionSelector.selectedIndex = 1;
      } else if (size[0] == 960 && size[1] == 640) {
         this.resolutionSelector.selectedIndex = 2;
      } else if (size[0] == 1024 && size[1] == 600) {
         this.resolutionSelector.selectedIndex = 3;
      } else if (size[0] == 1200 && size[1] == 720) {
         this.resolutionSelector.selectedIndex = 4;
      }

      // Option order inside each group sets its index. The third primary option exists only on
      // desktop.
      SelectableTextButton autoAttackOneButton = this.addSelector(15, startY + 90, Caption.bX, this,
            this.primarySelector);
      SelectableTextButton secondPrimaryButton = this.addSelector(15, startY + 115, Caption.bY, this,
            this.primarySelector);
      SelectableTextButton comboAutoButton = null;
      if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
         comboAutoButton = this.addSelector(15, startY + 140, Caption.oa, this, this.primarySelector);
      }

      SelectableTextButton size400240 = this.addSelector(15, startY + 60, Caption.sV[0], this,
            this.resolutionSelector);
      SelectableTextButton size800480 = this.addSelector(15, startY + 82, Caption.sV[1], this,
            this.resolutionSelector);
      SelectableTextButton size9601640 = this.addSelector(15, startY + 104, Caption.sV[2], this,
            this.resolutionSelector);
      SelectableTextButton size10241600 = this.addSelector(15, startY + 126, Caption.sV[3], this,
            this.resolutionSelector);
      SelectableTextButton size12201720 = this.addSelector(15, startY + 148, Caption.sV[4], this,
            this.resolutionSelector);
      // Syncs the applied index with the stored resolution so that opening the dialog does not
      // trigger a change.
      this.selectedResolution = this.resolutionSelector.selectedIndex;
      if (this.optionList != null) {
         // The second argument is the tab index: 0 for the general options, 1 for the resolutions.
         this.optionList.addChild(this.firstOption, 0);
         this.optionList.addChild(this.secondOption, 0);
         this.optionList.addChild(this.thirdOption, 0);
         this.optionList.addChild(autoAttackOneButton, 0);
         this.optionList.addChild(secondPrimaryButton, 0);
         if (comboAutoButton != null) {
            this.optionList.addChild(comboAutoButton, 0);
         }

         this.optionList.addChild(size400240, 1);
         this.optionList.addChild(size800480, 1);
         this.optionList.addChild(size9601640, 1);
         this.optionList.addChild(size10241600, 1);
         this.optionList.addChild(size12201720, 1);
         this.optionList.setSelectedIndex(0);
      }

   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final void onPointerPressed(GuiEvent guiEvent, int x, int y) {
      // Only event 2000, a tab press in the option list, is handled here. Selector and checkbox
      // presses arrive through onCommand.
      switch (guiEvent.type) {
         case 2000:
            if (guiEvent.target.hoverIndex >= 0) {
               this.optionList.setSelectedIndex(guiEvent.target.hoverIndex);
            }
            break;
         default:
            break;
      }

   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
      switch (command) {
         case 1000:
            GameConfig.getInstance().setByte(9, this.primarySelector.selectedIndex);
            break;
         case 1001:
            AudioManager.getInstance().loadMusic(this.firstOption.checked);
            break;
         case 1002:
            AudioManager.getInstance().loadSounds(this.secondOption.checked);
            break;
         default:
            break;
         case 1004:
            GameConfig.getInstance().setFlag(11, this.thirdOption.checked);
            break;
         case 1005:
            if (this.selectedResolution != this.resolutionSelector.selectedIndex) {
               this.selectedResolution = this.resolutionSelector.selectedIndex;
               short[] size = new short[] { 1024, 600 };
               // The option index is shifted down by one. Index 0 maps to case -1 (400x240) and
               // index 4 maps to case 3 (1200x720). If no case matches, size stays at 1024x600.
               switch (this.resolutionSelector.getSelectedIndex() - 1) {
                  case -1:
                     Gdx.graphics.setWindowedMode(400, 240);
                     size = new short[] { 400, 240 };
                     break;
                  case 0:
                     Gdx.graphics.setWindowedMode(800, 480);
                     size = new short[] { 800, 480 };
                     break;
                  case 1:
                     Gdx.graphics.setWindowedMode(960, 640);
                     size = new short[] { 960, 640 };
                     break;
                  case 2:
                     Gdx.graphics.setWindowedMode(1024, 600);
                     size = new short[] { 1024, 600 };
                     break;
                  case 3:
                     Gdx.graphics.setWindowedMode(1200, 720);
                     size = new short[] { 1200, 720 };
               }

               DataWriter out = null;

               // The size is stored as two shorts. A failure while writing or applying is
               // swallowed, yet the canvas below is still rebuilt with the new size.
               try {
                  out = new DataWriter();
                  out.writeShort(size[0]);
                  out.writeShort(size[1]);
                  Binary.write("arr_screen", out.buffer.toByteArray());
                  AppListener.gI().applyScreenSettings();
               } catch (Exception e) {
               } finally {
                  if (out != null) {
                     out.close();
                  }

               }

               AppListener.gI().width = size[0];
               AppListener.gI().height = size[1];
               AppListener.gI().createCanvas();
            }
      }

   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      this.drawDialogWithOptions(renderer, this.cx, this.cy, this.width, this.height, Caption.rV[3], (byte) 2, false);
      if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
         this.optionList.draw(renderer);
         // When the resolution tab is open, the caption of the current choice is drawn near the
         // top.
         if (this.optionList.model.selectedIndex == 1) {
            mFont.drawTextWithOutline(mFont.fontLarge, renderer,
                  Caption.sV[this.resolutionSelector.getSelectedIndex()], 14, 65, 0, -1, -16777216);
         }
      }

   }

   @Override
   public final void update4() {
      // reset is called on the option list every tick.
      if (this.optionList != null) {
         this.optionList.reset();
      }
   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions = super.buildHitRegions();
      // Off desktop no list region is added, so the tabs are not touchable there.
      if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
         regions.addElement(this.optionList.getHoveredEvent());
      }
      return regions;
   }
}
