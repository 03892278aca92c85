/*
 * Builds and runs a tabbed settings dialog whose checkboxes, dropdowns and selector rows are all
 * children of one tab strip, tagged with their tab index. Each widget reports a command number to
 * onCommand, which writes it into the per-character byte array autoState (saved to "arr_auto_"
 * plus the character id) or into GameConfig flags and bytes. syncFromState copies autoState back
 * onto the widgets, and getInstance runs it on every call, so any reader of the singleton sees the
 * widgets refreshed first. setOpen switches auto mode, copies the tab-0 boxes into
 * AutoPro.autoFlags and starts the AutoProLoop thread once per process. On desktop a sixth tab
 * binds hotkeys: buildHitRegions emits row regions 4000 plus the row, onPointerPressed opens a
 * capture input, and sendKeys stores the keys in "arr_keys".
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

import dnd.AutoPro;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

// Encapsulates functionality related to settings tab
public class SettingsTab extends BaseDialog {
   /**
    * The tab strip owns every widget; its model.selectedIndex chooses what draw and
    * buildHitRegions show and whether onCommand saves, and update4 copies it into
    * GameScreen.globalStep each frame.
    */
   private ItemListPanel3 tabStrip;
   /**
    * Checkbox rows per tab. Row 0 is the auto tab (commands 300 plus index), row 1 sends 201 plus
    * index, row 3 sends 2907 plus the label index and holds null at the gap labels; rows 2, 4 and
    * 5 are not filled here, because those tabs use the separate fields below.
    */
   private ChannelCheckBox[][] checkBoxes;
   /**
    * The seven tab-0 lists; list i stores its selected index in autoState[10 + i] through command
    * 400 + i.
    */
   private ChoiceWidget[] dropdowns;
   /**
    * One tab-1 list whose selected index lives in autoState[30] (command 500).
    */
   private ChoiceWidget[] amountDropdowns;
   /**
    * Created only when the screen is a WorldScreen; on desktop the list writes GameConfig byte 19
    * (command 600), elsewhere byte 18 (command 700).
    */
   private ChoiceWidget[] rangeDropdowns;
   /**
    * Static so the getters can turn a stored index back into its option text; the constructor
    * rebuilds it each time an instance is made.
    */
   private static MenuData[] dropdownOptions;
   private SelectableTextButton[][] toggleRows;
   private OptionGroup[] groupSelections;
   /**
    * Layout origin for the rows; the WorldScreen branch raises topY by 20 partway through, which
    * moves only the rows placed after that point.
    */
   private int leftX;
   private int topY;
   /**
    * Per-character settings, 1024 bytes. For checkboxes 0 means on and -1 means off; list slots
    * hold the selected index. Slots 0 to 9 belong to the tab-0 boxes (box 10 uses 40), 10 to 16 to
    * the lists, 17 and 21 to 25 to tab 1, 30 to the amount list, 100 to 111 to tab 3 and 200 to
    * 205 to tab 4.
    */
   public byte[] autoState;
   private String[][] rowLabels = new String[3][];
   private static SettingsTab instance;
   /**
    * Map id recorded when auto is switched on, and -1 while it is off.
    */
   public short prevMapId = -1;
   /**
    * Where the character stood when auto was last switched on; saveResetRecord writes these three
    * values into the reset record.
    */
   public static int lastMapId = -1;
   public static int lastX = -1;
   public static int lastY = -1;
   /**
    * The next three flags are set by the item-request buttons in onPointerPressed and cleared
    * together by resetFlags.
    */
   public static boolean ginsengRequested;
   public static boolean expRequested;
   public static boolean danRequested;
   public static boolean extraRequested;
   /**
    * Set whenever auto is switched on; nothing in this class clears it.
    */
   public static boolean fromSettings;
   private ChannelCheckBox musicCheck;
   private ChannelCheckBox soundCheck;
   private ChannelCheckBox skillCheck;
   private ChannelCheckBox chatCheck;
   private ChannelCheckBox resetCheck;
   private ChannelCheckBox autoGameCheck;
   /**
    * Becomes true after the user toggles autoGameCheck (command 1010). Until then syncFromState
    * leaves AutoConfig alone, so a checkbox that has not been touched cannot overwrite the
    * frame-limit setting.
    */
   private boolean autoGameDirty = false;
   private boolean[] autoItemTouched = new boolean[6]; // track user interaction for Auto Item checkboxes
   // Auto Item Environment fields
   private ChannelCheckBox autoGinsengCheck;
   private ChannelCheckBox autoExpCheck;
   private ChannelCheckBox autoDanCheck;
   private ChannelCheckBox autoCloneCheck;
   private ChannelCheckBox autoBuaBacCheck;
   private ChannelCheckBox autoBuaPhanCheck;
   private ChannelCheckBox hideWingsCheck;
   private SelectableTextButton optionRow;
   private SelectableTextButton optionRowB;
   private SelectableTextButton optionRowC;
   private OptionGroup optionGroup;
   private OptionGroup hideGroup;
   /**
    * Static copy of enabled, taken at the end of every setOpen call.
    */
   public static boolean savedEnabled;
   /**
    * Set from 0 to 1 by update4 the first time the tutorial hint is shown on tab 0.
    */
   public int tutorialStep;
   /**
    * Row spacing of 20 for the settings rows; on desktop it is changed to 24 before the hotkey
    * list is built, which also sets the key button height to 20.
    */
   private int rowHeight;
   private ScrollBar keyList;
   private ScrollBar[] keyItems;
   Button[] keyButtons;
   public TextField hotkeyInput;
   short[] hotkeys;
   private Button closeButton;
   /**
    * Set by commands 700 and 1006.
    */
   public static boolean restartRequested;
   public boolean enabled;
   /**
    * Static, so the AutoProLoop thread is started at most once per process, even across new
    * instances.
    */
   private static boolean loopStarted;

   // Define AutoItem labels
   private static String[] autoLabels = {
       "Nhận phúc lợi", // index 0
       "Ưu tiên đánh tinh anh", // index 1
       "Ưu tiên đánh thủ lĩnh", // index 2
       null, // index 3 - gap
       "Hiện đường khẽ Người", // index 4
       "Hiện đường khẽ Vật Phẩm", // index 5
       "Hiện đường khẽ Npc", // index 6
       null, // index 7 - gap
       null, // index 8 - gap
       "Tự mua HPMP", // index 9
       "Tự mua Thức Ăn", // index 10
       null, // index 11 - gap
   };

   /**
    * Steps run in a fixed order: the instance is published first, then autoState is loaded,
    * because later widget setup reads it. Widgets are created per tab, and the UI is synced and
    * the last tab restored at the end. Any exception is printed and leaves a partly built dialog,
    * which stays as the singleton.
    */
   public SettingsTab() {
      try {
         // Assigned before anything else, so a getInstance call made during construction returns
         // this object instead of building another.
         instance = this;
         // Must come before widget creation: the tab-1 boxes, the amount list and syncFromState
         // all index autoState.
         this.loadState();
         super.screen = WorldScreen.getInstance();
         setDialogSize(260, 210);
         super.dialogActive = false;
         this.leftX = 16;
         // The tab strip sits at title height with a height of 23, so rows start 34 pixels below
         // the title, just under the strip.
         this.topY = this.getTitleHeight() + 9 + 25;
         this.rowHeight = 20;

         String[] tabNames;
         if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            tabNames = Caption.rN;
         } else {
            // The last tab (hotkeys) only exists on desktop
            tabNames = new String[Caption.rN.length - 1];

            for (int i = 0; i < tabNames.length; i++) {
               tabNames[i] = Caption.rN[i];
            }
         }

         // Tab clicks arrive as command 2000, which onPointerPressed turns into setSelectedIndex
         // using the hovered index.
         this.tabStrip = new ItemListPanel3(new MenuData(2000, tabNames), 5, this.getTitleHeight(), width - 8, 23, 60, this);
         this.checkBoxes = new ChannelCheckBox[6][];
         this.toggleRows = new SelectableTextButton[3][];
         this.groupSelections = new OptionGroup[3];
         this.checkBoxes[0] = new ChannelCheckBox[Caption.rL.length];

         // Layout trace: box 0 goes to row 1 and box 1 to row 2 in the left column. Box 2 also
         // starts at row 2 but is moved to row 0 further down. Boxes 5, 6 and 7 take left rows 4,
         // 5 and 6. Boxes 4, 8, 9 and 10 go to the right column (x 129) at rows 3, 4, 5 and 0. Any
         // box from 11 up goes to row i - 1 on the left.
         for (int i = 0; i < this.checkBoxes[0].length; i++) {
            int row = i;
            if (i <= 1) {
               row = i + 1;
            }

            if (i == 4) {
               this.checkBoxes[0][i] = addList(129, this.topY + (i - 1) * this.rowHeight, Caption.rL[i], this, i + 300);
            } else if (i == 8) {
               this.checkBoxes[0][i] = addList(129, this.topY + 4 * this.rowHeight, Caption.rL[i], this, i + 300);
            } else if (i == 9) {
               this.checkBoxes[0][i] = addList(129, this.topY + 5 * this.rowHeight, Caption.rL[i], this, i + 300);
            } else if (i == 10) {
               this.checkBoxes[0][i] = addList(129, this.topY + 0 * this.rowHeight, Caption.rL[i], this, i + 300);
            } else {
               if (i > 4) {
                  row = i - 1;
               }

               this.checkBoxes[0][i] = addList(this.leftX, this.topY + row * this.rowHeight, Caption.rL[i], this, i + 300);
            }

            this.tabStrip.addChild(this.checkBoxes[0][i], 0);
         }

         // Create Auto Game checkboxes
         this.checkBoxes[3] = new ChannelCheckBox[autoLabels.length];
         // Counts only non-null labels, so gaps use no row. Trace: labels 0, 1, 2, 4, 5, 6 and 9
         // fill left rows 0 to 6, and label 10 is the eighth placed, so it goes to right row 0.
         // Commands keep the label index (2907 + i), so each gap still uses up a command number.
         int placed = 0;
         // Arrange checkboxes into two columns
         for (int i = 0; i < autoLabels.length; i++) {
            if (autoLabels[i] == null) {
               // Gap - create null placeholder
               this.checkBoxes[3][i] = null;
            } else {
               // Determine column and row
               int x = this.leftX;
               int row;
               if (placed <= 6) {
                  // first column rows 0-6
                  row = placed;
               } else {
                  // second column
                  x = 129; // right column
                  row = placed - 7;
               }
               this.checkBoxes[3][i] = addList(x, this.topY + row * this.rowHeight, autoLabels[i], this, 2907 + i);
               this.tabStrip.addChild(this.checkBoxes[3][i], 3);
               placed++;
            }
         }
         // Add the Auto Game option
         this.autoGameCheck = addList(129, this.topY + 3 * this.rowHeight, Caption.optimizeAfk, this, 1010);
         boolean frameLimit = AutoConfig.isFrameLimitEnabled();
         this.autoGameCheck.checked = frameLimit;
         this.autoGameDirty = false;
         this.tabStrip.addChild(this.autoGameCheck, 3);

         // Init Auto Item Environment checkboxes (group 4)
         for (int i = 0; i < this.autoItemTouched.length; i++)
            this.autoItemTouched[i] = false;
         // The six tab-4 boxes send commands 3000 to 3005 and start unchecked.
         // refreshAutoItemChecks changes a box only after it has been touched in this instance, so
         // a stored "on" shows only once the box is clicked again.
         this.autoGinsengCheck = addList(this.leftX, this.topY + 0 * this.rowHeight, Caption.autoUseGinseng, this, 3000);
         // Default state: always unchecked until user interacts
         this.autoGinsengCheck.checked = false;
         this.tabStrip.addChild(this.autoGinsengCheck, 4);

         this.autoExpCheck = addList(this.leftX, this.topY + 1 * this.rowHeight, Caption.autoUseExp, this, 3001);
         this.autoExpCheck.checked = false;
         this.tabStrip.addChild(this.autoExpCheck, 4);

         this.autoDanCheck = addList(this.leftX, this.topY + 2 * this.rowHeight, Caption.autoUseDanViThu, this, 3002);
         this.autoDanCheck.checked = false;
         this.tabStrip.addChild(this.autoDanCheck, 4);

         this.autoCloneCheck = addList(this.leftX, this.topY + 3 * this.rowHeight, Caption.autoUseClonePotion, this, 3003);
         this.autoCloneCheck.checked = false;
         this.tabStrip.addChild(this.autoCloneCheck, 4);

         this.autoBuaBacCheck = addList(this.leftX, this.topY + 4 * this.rowHeight, Caption.autoUseBuaBacKhoa, this, 3004);
         this.autoBuaBacCheck.checked = false;
         this.tabStrip.addChild(this.autoBuaBacCheck, 4);

         this.autoBuaPhanCheck = addList(this.leftX, this.topY + 5 * this.rowHeight, Caption.autoUseBuaPhanThan, this, 3005);
         this.autoBuaPhanCheck.checked = false;
         this.tabStrip.addChild(this.autoBuaPhanCheck, 4);

         // Box 2, the auto switch, heads the tab: it sits in the first row, beside the limit list.
         this.checkBoxes[0][2].setXY(this.leftX, this.topY);
         // Boxes 7 and 9 are made visible here and again by update4 on every frame.
         BaseWidget widget = this.checkBoxes[0][7];
         byte rank = Char.gI().rank;
         widget.hidden = false;
         BaseWidget widget2 = this.checkBoxes[0][9];
         rank = Char.gI().rank;
         widget2.hidden = false;

         // Tab 1: box 0 sits flush left and the others are indented 25. Box 0 reads slot 17
         // through isMusicEnabled, and box i reads slot 20 + i, so box 1 maps to slot 21 (isTab)
         // and box 5 to slot 25 (isAutoPetEnabled).
         this.checkBoxes[1] = new ChannelCheckBox[Caption.sb.length];

         for (int i = 0; i < this.checkBoxes[1].length; i++) {
            this.checkBoxes[1][i] = addList(this.leftX + (i > 0 ? 25 : 0), this.topY + i * this.rowHeight, Caption.sb[i], this,
                i + 201);
            boolean checked;
            if (i == 0) {
               checked = isMusicEnabled();
            } else {
               checked = this.autoState[i + 20] == 0;
            }

            this.checkBoxes[1][i].checked = checked;
            this.tabStrip.addChild(this.checkBoxes[1][i], 1);
         }

         // Lists 0 and 1 hold the 19 percentages from 5% to 95% in steps of 5, so index k means (k
         // + 1) * 5 percent. The stored default of 9 reads as 50%.
         dropdownOptions = new MenuData[7];
         dropdownOptions[0]
             = new MenuData(400, new String[]{"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%",
             "80%", "85%", "90%", "95%"});
         dropdownOptions[1]
             = new MenuData(401, new String[]{"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%",
             "80%", "85%", "90%", "95%"});
         dropdownOptions[2] = new MenuData(402, Caption.sZ);
         dropdownOptions[3] = new MenuData(403, Caption.sY);
         dropdownOptions[4] = new MenuData(404, Caption.sY);
         dropdownOptions[5] = new MenuData(405, Caption.tb);
         dropdownOptions[6] = new MenuData(406, Caption.te);
         this.dropdowns = new ChoiceWidget[dropdownOptions.length];

         // Each index has its own spot. List 1 is created at one position and then moved by setXY.
         // Lists 5 and 6 use the absolute y of 181 and pass 1 as the last argument, while the
         // others pass 0.
         for (int i = 0; i < this.dropdowns.length; i++) {
            if (i == 0) {
               this.dropdowns[i] = addScrollArea(width - 8 - 180, this.topY + i * this.rowHeight - 1 + this.rowHeight, 55, 5,
                   dropdownOptions[i], this, 0);
            } else if (i == 1) {
               this.dropdowns[i] = addScrollArea(width - 8 - 63, this.topY - 1, 55, 5, dropdownOptions[i], this, 0);
               this.dropdowns[i].setXY(width - 8 - 180, this.topY + this.rowHeight - 1 + this.rowHeight);
            } else if (i == 2) {
               this.dropdowns[i] = addScrollArea(width - 8 - 180, this.topY + i * this.rowHeight - 1 - 2 * this.rowHeight, 55, 5,
                   dropdownOptions[i], this, 0);
            } else if (i == 3) {
               this.dropdowns[i] = addScrollArea(129, this.topY - 1 + this.rowHeight, 125, 5, dropdownOptions[i], this, 0);
            } else if (i == 4) {
               this.dropdowns[i] = addScrollArea(129, this.topY + this.rowHeight - 1 + this.rowHeight, 125, 5, dropdownOptions[i], this, 0);
            } else if (i == 5) {
               this.dropdowns[i] = addScrollArea(129, 181, 125, 5, dropdownOptions[i], this, 1);
            } else if (i == 6) {
               this.dropdowns[i] = addScrollArea(190, 181 - this.rowHeight, 64, 5, dropdownOptions[i], this, 1);
            }

            this.tabStrip.addChild(this.dropdowns[i], 0);
         }

         this.amountDropdowns = new ChoiceWidget[1];
         MenuData menu = new MenuData(500, Caption.td);
         // A negative stored amount (the -1 "unset" value) falls back to the first entry.
         this.amountDropdowns[0] = addScrollArea(width - 8 - 145, this.topY + this.rowHeight - 2, 123, 5, menu, this, 0);
         this.amountDropdowns[0]
             .setSelectedIndex(this.autoState[30] > 0 ? this.autoState[30] : 0);
         this.tabStrip.addChild(this.amountDropdowns[0], 1);

         // Initialize controls from GameConfig snapshot
         this.musicCheck = this.createLabel(this.leftX, this.topY, Caption.bM, 1001);
         this.musicCheck.checked = GameConfig.getInstance().getFlag(1);
         this.tabStrip.addChild(this.musicCheck, 2);

         this.soundCheck = this.createLabel(this.leftX, this.topY + 20, Caption.bN, 1002);
         this.soundCheck.checked = GameConfig.getInstance().getFlag(0);
         this.tabStrip.addChild(this.soundCheck, 2);

         this.chatCheck = this.createLabel(130, this.topY, Caption.ca, 1004);
         this.chatCheck.checked = GameConfig.getInstance().getFlag(11);
         this.tabStrip.addChild(this.chatCheck, 2);

         // On WorldScreen the selector rows move down 20 to leave room for the controls added
         // below.
         int extraY = 0;
         if (super.screen instanceof WorldScreen) {
            extraY = 20;
         }

         this.optionGroup = new OptionGroup(1000, GameConfig.getInstance().getByte(9));
         // The selector rows share optionGroup, so one choice covers them all and goes to
         // GameConfig byte 9 (command 1000). optionRow ends up pointing at the last row created.
         this.optionRow = this.addSelector(this.leftX, this.topY + 45 + extraY, Caption.bX, this, this.optionGroup);
         this.tabStrip.addChild(this.optionRow, 2);

         this.optionRow = this.addSelector(this.leftX, this.topY + 70 + extraY, Caption.bY, this, this.optionGroup);
         this.tabStrip.addChild(this.optionRow, 2);

         if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.optionRow = this.addSelector(this.leftX, this.topY + 95 + extraY, Caption.oa, this, this.optionGroup);
            this.tabStrip.addChild(this.optionRow, 2);
         }

         if (super.screen instanceof WorldScreen) {
            this.skillCheck = this.createLabel(130, this.topY + 20, Caption.bZ, 1003);
            this.skillCheck.checked = GameConfig.getInstance().getFlag(10);
            this.tabStrip.addChild(this.skillCheck, 2);

            // Created only in this WorldScreen branch, and both the 600 and 700 handlers
            // dereference index 0.
            this.rangeDropdowns = new ChoiceWidget[1];
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
               this.resetCheck = this.createLabel(this.leftX, this.topY + 40, Caption.oo, 1006);
               this.resetCheck.checked = GameConfig.getInstance().getFlag(18);
               this.tabStrip.addChild(this.resetCheck, 2);

               // Moves the base down 20 so the hide selectors and the range list sit below the
               // reset box added just above.
               this.topY += 20;

               // The hide group uses two rows: index 1 means flag 12 is true and index 0 means
               // false, as written back by command 1005.
               this.hideGroup = new OptionGroup(1005, GameConfig.getInstance().getFlag(12) ? 1 : 0);
               this.optionRowB = this.addSelector(130, this.topY + 45, Caption.kX, this, this.hideGroup);
               this.tabStrip.addChild(this.optionRowB, 2);

               this.optionRowC = this.addSelector(130, this.topY + 70, Caption.kY, this, this.hideGroup);
               this.tabStrip.addChild(this.optionRowC, 2);

               menu = new MenuData(600, Caption.tp);
               this.rangeDropdowns[0] = addScrollArea(130, this.topY + 20, 115, 5, menu, this, 0);
               // A stored byte 19 that is zero or negative shows the first entry.
               this.rangeDropdowns[0].setSelectedIndex(GameConfig.getInstance().getByte(19) > 0 ? GameConfig.getInstance().getByte(19) : 0);
               this.tabStrip.addChild(this.rangeDropdowns[0], 2);
               // Range dropdown is inert while Reset is unchecked
               this.rangeDropdowns[0].setSelected(!this.resetCheck.checked);
            } else {
               this.topY += 20;
               this.hideGroup = new OptionGroup(1005, GameConfig.getInstance().getFlag(12) ? 1 : 0);
               this.optionRowB = this.addSelector(130, this.topY + 45, Caption.kX, this, this.hideGroup);
               this.tabStrip.addChild(this.optionRowB, 2);

               this.optionRowC = this.addSelector(130, this.topY + 70, Caption.kY, this, this.hideGroup);
               this.tabStrip.addChild(this.optionRowC, 2);

               menu = new MenuData(700, Caption.tE);
               // Off desktop, the list shows every entry of Caption.tE at once and writes
               // GameConfig byte 18 (command 700). The desktop list writes byte 19 (command 600).
               this.rangeDropdowns[0] = addScrollArea(this.leftX, this.topY + 20, 115, Caption.tE.length, menu, this, 0);
               this.rangeDropdowns[0]
                   .setSelectedIndex(GameConfig.getInstance().getByte(18) > 0 ? GameConfig.getInstance().getByte(18) : 0);
               this.tabStrip.addChild(this.rangeDropdowns[0], 2);
            }
         }

         if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.rowHeight = 24;

            // Hidden text input used to capture hotkeys
            this.hotkeyInput = addButton(-200, -200, 100, "", this, 1083, 0);
            this.hotkeyInput.inputType = 1;
            this.hotkeyInput.setSelected(true);
            this.hotkeyInput.clearOnOverflow = true;
            this.keyItems = new ScrollBar[Caption.ta.length];
            // The list shows five rows of rowHeight (24), one per Caption.ta entry. keyButtons and
            // rebuildKeyButtons use its itemCount, so the loaded hotkey array must have at least
            // that many entries.
            this.keyList = new ScrollBar((byte)1, 9, this.getTitleHeight() + 30, width - 10, this.rowHeight * 5, this.rowHeight, this.keyItems.length);
            this.keyButtons = new Button[this.keyList.itemCount];

            this.hotkeys = Binary.loadKeysArray();
            this.rebuildKeyButtons();
            // This tab-5 button has id 5000, which onPointerPressed handles by restoring the
            // default hotkeys.
            this.closeButton = addLabel(width / 2 - 30, this.height - 30, Caption.n, this, 5000, -8);
            this.tabStrip.addChild(this.closeButton, 5);
         }

         // Syncing comes after every widget exists; the tab restored next is the one update4 last
         // copied into GameScreen.globalStep.
         this.syncFromState();

         this.tabStrip.setSelectedIndex(GameScreen.globalStep);
      } catch (Exception ex) {
         Utlis.println(ex);
      }
   }

   /**
    * Replaces every key button. Codes 19 to 22 (the libGDX UP, DOWN, LEFT and RIGHT keys) get
    * empty text and ids -19 to -22; any other code shows its Input.Keys name with id -23. Buttons
    * sit at x = width - 110 and y = row * itemSize, relative to keyList, because draw and
    * buildHitRegions add the list origin.
    */
   void rebuildKeyButtons() {
      for(int i = 0; i < keyList.itemCount; ++i) {
         switch(hotkeys[i]) {
            case 19:
               keyButtons[i] = new Button(width - 30 - 80, i * keyList.itemSize, 0, 0, "", this, 1000, -19);
               break;
            case 20:
               keyButtons[i] = new Button(width - 30 - 80, i * keyList.itemSize, 0, 0, "", this, 1000, -20);
               break;
            case 21:
               keyButtons[i] = new Button(width - 30 - 80, i * keyList.itemSize, 0, 0, "", this, 1000, -21);
               break;
            case 22:
               keyButtons[i] = new Button(width - 30 - 80, i * keyList.itemSize, 0, 0, "", this, 1000, -22);
               break;
            default:
               keyButtons[i] = new Button(width - 30 - 80, i * keyList.itemSize, 0, 0, Input.Keys.toString(hotkeys[i]), this, 1000, -23);
         }

         keyButtons[i].setSize(30, rowHeight - 4);
         // ForwardingBar takes the button's size, so hit regions in buildHitRegions match the drawn
         // button.
         keyItems[i] = new ForwardingBar((byte)1, 0, 0, keyButtons[i].width, keyButtons[i].height, keyButtons[i].height, 1, keyList);
      }

   }

   // Reset UI from current settings state
   public final void syncFromState() {
      int i;
      for (i = 0; i < checkBoxes[0].length; i++) {
         ChannelCheckBox cb = checkBoxes[0][i];
         if (cb == null) {
            System.out.println("[WARN] SettingsTab.e(): s[0][" + i + "] is null");
         } else {
            // Slot 10 already holds list 0's index (lists use 10 + i), so box 10 keeps its state
            // in slot 40.
            if (i == 10) {
               // Checkbox 10 is stored at slot 40
               cb.checked = (this.autoState[40] != -1);
            } else {
               cb.checked = (this.autoState[i] != -1);
            }
         }
      }

      // Sync Auto Game checkboxes (auto game switches)
      refreshAutoGameChecks();
      // Only after the user has toggled autoGameCheck does the checkbox win over AutoConfig.
      // Otherwise neither side is changed here, so the checkbox can show a stale value if
      // AutoConfig changed elsewhere.
      if (autoGameCheck != null) {
         boolean autoOn = AutoConfig.isFrameLimitEnabled();
         boolean wasChecked = autoGameCheck.checked;
         if (autoGameDirty) {
            if (wasChecked != autoOn) {
               AutoConfig.setFrameLimitEnabled(wasChecked);
            }
         }
      }

      // Sync Auto Item Environment checkboxes
      refreshAutoItemChecks();

      if (dropdowns != null) {
         for (i = 0; i < dropdowns.length; i++) {
            if (dropdowns[i] == null) {
               System.out.println("[WARN] SettingsTab.e(): t[" + i + "] is null");
            } else {
               byte v = this.autoState[i + 10];
               if (v < 0)
                  v = 0;
               dropdowns[i].setSelectedIndex(v);
            }
         }
      } else {
         System.out.println("[WARN] SettingsTab.e(): this.t is null, skip dropdown sync");
      }

      // Re-reads slot 17 for the tab-1 music box, the same test the constructor used.
      checkBoxes[1][0].checked = isMusicEnabled();
   }

   /**
    * Same as setOpen(open, false), so the map check runs when auto is switched on.
    */
   public final void setOpen(boolean open) {
      setOpen(open, false);
   }

   /**
    * Turns auto on or off. Slot 2 and box 2 are mirrored first. Switching on records the map and
    * position, and then either opens the map panel after a one-second delay or saves the move
    * position, the state and a server save request. Switching off saves, then writes reset record
    * status 1 on a background thread. Both paths then refresh the AutoPro flags.
    */
   public final void setOpen(boolean open, boolean skipMapCheck) {
      WorldScreen.getInstance().lastPickId = -1;
      this.enabled = open;
      // The switch shows whether auto is on, whoever turned it on or off.
      this.checkBoxes[0][2].checked = open;
      this.autoState[2] = (byte) (open ? 0 : -1);
      if (open) {
         this.prevMapId = WorldScreen.getInstance().mapId;
         lastMapId = WorldScreen.getInstance().mapId;
         lastX = Char.gI().cx;
         lastY = Char.gI().cy;

         boolean openMap = false;
         if (!skipMapCheck) {
            // Slot 111 at 0 asks for the map panel. If it is not 0, config flag 21 can ask
            // instead; in that case slot 111 is set and saved so the choice sticks. With
            // skipMapCheck, openMap stays false.
            if (111 < this.autoState.length && this.autoState[111] == 0) {
               openMap = true;
            } else if ((openMap = GameConfig.getInstance().getFlag(21)) && 111 < this.autoState.length) {
               this.autoState[111] = 0;
               this.saveState();
            }
         }

         // In a special zone the current map is kept, unless the map id is one of the five listed
         // exceptions.
         boolean keepCurrentMap = WorldScreen.getInstance().isSpecialZone()
             && WorldScreen.getInstance().mapId != 42 && WorldScreen.getInstance().mapId != 43
             && WorldScreen.getInstance().mapId != 41 && WorldScreen.getInstance().mapId != 49
             && WorldScreen.getInstance().mapId != 101;
         // The map panel is pushed from a separate thread after sleeping one second. This path
         // does not call saveState itself unless slot 111 was set just above.
         if (openMap && !keepCurrentMap) {
            (new Thread(() -> {
               try {
                  Thread.sleep(1000L);
                  MapPanel panel;
                  (panel = new MapPanel(WorldScreen.getInstance())).autoTrainActive = true;
                  WorldScreen.getInstance().pushScreen(panel);
               } catch (Exception ex) {
                  Utlis.println(ex);
               }
            }, "SettingsTab-delay-open-map")).start();
         } else {
            WorldScreen.getInstance().saveMovePosition();
            this.saveState();
            WorldScreen.sendSaveRequest();
         }
      } else {
         // The reset record is written off the calling thread; saveResetRecord reads lastMapId,
         // lastX and lastY, which still hold the position from the last switch-on.
         this.prevMapId = -1;
         this.saveState();
         (new Thread(() -> saveResetRecord(1), "SettingsTab-disable-auto")).start();
      }

      savedEnabled = this.enabled;
      WorldScreen.getInstance().targetList.clear();
      // The auto flags follow the boxes of the auto tab while auto is on; the loop that plays by
      // them is started the first time, and a failed cast of the chosen skill tells why once.
      for (int i = 0; i < this.checkBoxes[0].length; i++) {
         AutoPro.autoFlags[i] = open && this.checkBoxes[0][i].checked;
      }
      if (open) {
         fromSettings = true;
         // Turning auto off does not stop the loop thread; a later switch-on only sets the flags
         // again.
         if (!loopStarted) {
            loopStarted = true;
            new Thread(new AutoProLoop(), "AutoProLoop").start();
         }
      }
   }

   /**
    * On entering the world: the settings of the character just entered are loaded, the Auto Pro
    * settings kept for it are sent again, and auto goes on if it was on when the character left.
    */
   public static void enterWorld() {
      // Dropping the singleton first makes the next getInstance build a new tab, whose loadState
      // reads the file keyed by the character id now in use.
      resetInstance();
      AutoProDialog.loadSavedData();
      // Slot 2 holds 0 only if the auto switch was on when the state was last saved.
      if (getInstance().autoState[2] == 0) {
         getInstance().setOpen(true);
      }
   }

   /**
    * The reset record LoginPCScreen reads: status 1 when auto is turned off, 0 when the connection
    * is lost.
    */
   public static void saveResetRecord(int status) {
      try {
         DataWriter writer = new DataWriter();
         LoginPCScreen login = LoginPCScreen.instance;
         // Uses the last saved account pair if there is one; otherwise the trimmed text of the
         // login fields.
         String[] account = login.savedAccounts.size() > 0
             ? (String[]) login.savedAccounts.lastElement()
             : new String[]{login.accountField.getText().trim(), login.passwordField.getText().trim()};
         // The field order is the file format: account, password, character name, server address,
         // port, map id, x, y, then the status as a short. A reader must follow the same order.
         writer.writeString(Utlis.encodeString(account[0]));
         writer.writeString(Utlis.encodeString(account[1]));
         writer.writeString(Utlis.encodeString(Char.gI().name));
         writer.writeString(DataCenter.gI().ipServer);
         writer.writeShort(DataCenter.gI().portServer);
         writer.writeInt(lastMapId);
         writer.writeInt(lastX);
         writer.writeInt(lastY);
         writer.writeShort(status);
         writer.saveToFile("arr_reset");
      } catch (Exception ignored) {
      }
   }

   /**
    * Returns 0 when box 0 is off. Otherwise slot 10 (list 0) is clamped: an out-of-range index is
    * set back to 0 in memory but not saved. Trace: index 9 gives "50%", the "%" is removed, and
    * the result is 50.
    */
   public final int getMaxHpPercent() {
      if (this.autoState[0] == -1) {
         return 0;
      } else {
         if (this.autoState[10] < 0 || this.autoState[10] >= dropdownOptions[0].options.length) {
            this.autoState[10] = 0;
         }

         return Integer.parseInt(dropdownOptions[0].options[this.autoState[10]].replaceAll("%", ""));
      }
   }

   /**
    * Same scheme as the HP getter, with box 1 and slot 11 (list 1): index 3 gives "20%", which
    * returns 20.
    */
   public final int getMaxMpPercent() {
      if (this.autoState[1] == -1) {
         return 0;
      } else {
         if (this.autoState[11] < 0 || this.autoState[11] >= dropdownOptions[1].options.length) {
            this.autoState[11] = 0;
         }

         return Integer.parseInt(dropdownOptions[1].options[this.autoState[11]].replaceAll("%", ""));
      }
   }

   /**
    * Returns 0 when box 7 is off. Otherwise it returns list 5's index (slot 15) plus one, so the
    * first entry gives 1.
    */
   public final int getAutoSkillLevel() {
      if (this.autoState[7] == -1) {
         return 0;
      } else {
         return this.autoState[15] + 1;
      }
   }

   /**
    * Returns 0 unless auto is on. The last entry of list 2 means 100000; any other entry is parsed
    * after removing "%", so every Caption.sZ entry except the last must be a number. The default
    * index of 3 reads the fourth entry.
    */
   public final int getDanLimit() {
      if (!this.enabled) {
         return 0;
      } else {
         if (this.autoState[12] < 0 || this.autoState[12] >= dropdownOptions[2].options.length) {
            this.autoState[12] = 0;
         }

         if (this.autoState[12] == dropdownOptions[2].options.length - 1) {
            return 100000;
         } else {
            return Integer.parseInt(dropdownOptions[2].options[this.autoState[12]].replaceAll("%", ""));
         }
      }
   }

   /**
    * Box 5; onCommand clears it whenever box 8 is switched on, and the reverse.
    */
   public final boolean isAutoLoot() {
      if (this.autoState[5] != -1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns list 3's selected index (slot 13), not an option value; a negative slot gives 0.
    */
   public final int getHpThreshold() {
      if (this.autoState[13] < 0) {
         return 0;
      } else {
         return this.autoState[13];
      }
   }

   /**
    * Returns list 4's selected index (slot 14); both threshold lists use the same Caption.sY
    * entries.
    */
   public final int getMpThreshold() {
      if (this.autoState[14] < 0) {
         return 0;
      } else {
         return this.autoState[14];
      }
   }

   /**
    * Slot 30 is written by the amount list and also copied from it when a tab-1 box from 1 upward
    * is switched on.
    */
   public final int getAmountLimit() {
      if (this.autoState[30] < 0) {
         return 0;
      } else {
         return this.autoState[30];
      }
   }

   /**
    * Any non-negative value counts as on, and the default load writes 0.
    */
   public final boolean isMusicEnabled() {
      if (this.autoState[17] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Slots 21 to 25 follow the tab-1 boxes 1 to 5, which command 201 + k writes as 0 or -1.
    */
   public final boolean isTab() {
      if (this.autoState[21] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isAutoSkillEnabled() {
      if (this.autoState[22] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isAutoPotionEnabled() {
      if (this.autoState[23] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isAutoRevive() {
      if (this.autoState[24] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isAutoPetEnabled() {
      if (this.autoState[25] >= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * One file per character id; the write covers the whole 1024-byte array.
    */
   public final void saveState() {
      Binary.write("arr_auto_" + Char.gI().idEntity, this.autoState);
   }

   /**
    * A missing or shorter file is replaced by defaults. Every slot starts at -1 except: 3 and 6
    * (boxes on) = 0, 10 and 11 = 9 (50%), 12 = 3, 13 to 16 = 0, 17 = 0 (music on), 19 = 0, 21 to
    * 25 = 0, and 30 = 0. Slot 2 stays -1, so auto begins off.
    */
   public final void loadState() {
      this.autoState = Binary.read("arr_auto_" + Char.gI().idEntity);
      if (this.autoState == null || this.autoState.length < 1024) {
         this.autoState = new byte[1024];

         for (int i = 0; i < this.autoState.length; i++) {
            this.autoState[i] = -1;
            if (i == 3 || i == 6) {
               this.autoState[i] = 0;
            }

            if (i == 10 || i == 11) {
               this.autoState[i] = 9;
            } else if (i == 12) {
               this.autoState[i] = 3;
            } else if (i == 15) {
               this.autoState[i] = 0;
            } else if (i >= 10 && i <= 16) {
               this.autoState[i] = 0;
            } else if (i == 17) {
               this.autoState[i] = 0;
            } else if (i == 19) {
               this.autoState[i] = 0;
            } else if (i >= 21 && i <= 25) {
               this.autoState[i] = 0;
            } else if (i == 30) {
               this.autoState[i] = 0;
            }
         }
      }
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      // Hotkey rows arrive as 4000 plus the row. The row index is left in event.type for the
      // KeyBindListener, and the input is centered horizontally 122 pixels above the screen bottom
      // before the text layer is shown.
      if (event.type >= 4000 && event.type < 5000) {
         // Hotkey slot: show the text input to capture a new key
         event.type -= 4000;
         this.hotkeyInput.setText("");
         this.hotkeyInput.setSelected(false);
         this.hotkeyInput.setXY((width - 8) / 2 - this.hotkeyInput.width / 2, DataCenter.gI().heightScreen - 122);
         TextInputLayer.show(this.hotkeyInput);
         TextInputLayer.current.keyboardListener = new KeyBindListener(this, event);
         return;
      }
      switch (event.type) {
         case 2000:
            if (event.target.hoverIndex >= 0) {
               int tab = event.target.hoverIndex;
               this.tabStrip.setSelectedIndex(tab);
               return;
            }
            break;
         // Cases 3000 to 3002 each need level 10 or higher, or a toast is shown. Otherwise auto is
         // switched off, the matching request flag is set, an item request is sent (99, 28, 99)
         // and the dialog closes.
         case 3000:
            if (Char.gI().level() < 10) {
               DataCenter.gI().currentScreen.showSmallToast(Caption.cm);
               return;
            }
            this.setOpen(false, false);
            ginsengRequested = true;
            WorldScreen.sendItemRequest(99);
            this.closeScreen();
            return;
         case 3001:
            if (Char.gI().level() < 10) {
               DataCenter.gI().currentScreen.showSmallToast(Caption.cm);
               return;
            }
            this.setOpen(false, false);
            expRequested = true;
            WorldScreen.sendItemRequest(28);
            this.closeScreen();
            return;
         case 3002:
            if (Char.gI().level() < 10) {
               DataCenter.gI().currentScreen.showSmallToast(Caption.cm);
               return;
            }
            this.setOpen(false, false);
            danRequested = true;
            WorldScreen.sendItemRequest(99);
            this.closeScreen();
            return;
         case 5000:
            // Restore the default hotkeys
            this.hotkeys = new short[]{45, 51, 33, 46, 48, 19, 20, 21, 22, 34};
            this.rebuildKeyButtons();
            HotkeyManager.applyKeys(this.hotkeys);
            this.sendKeys();
            break;
         default:
            break;
      }
   }

   /**
    * Writes exactly ten shorts, one per hotkey slot, in slot order, so hotkeys must have at least
    * ten entries. The writer is closed in finally, whether or not the write failed.
    */
   void sendKeys() {
       DataWriter writer = null;

       try {
           writer = new DataWriter();
           writer.writeShort(this.hotkeys[0]);
           writer.writeShort(this.hotkeys[1]);
           writer.writeShort(this.hotkeys[2]);
           writer.writeShort(this.hotkeys[3]);
           writer.writeShort(this.hotkeys[4]);
           writer.writeShort(this.hotkeys[5]);
           writer.writeShort(this.hotkeys[6]);
           writer.writeShort(this.hotkeys[7]);
           writer.writeShort(this.hotkeys[8]);
           writer.writeShort(this.hotkeys[9]);
           Binary.write("arr_keys", writer.buffer.toByteArray());
           Binary.loadKeysArray();
       } catch (Exception ex) {
           Utlis.println(ex);
       } finally {
           if (writer != null) {
               writer.close();
           }

       }
   }

   /**
    * Creates the singleton on first use and syncs widgets from autoState on every call. That sync
    * can also push a dirty frame-limit checkbox into AutoConfig, so even a simple getter call
    * through isAutoEnabled has that effect.
    */
   public static SettingsTab getInstance() {
      if (instance == null) {
         instance = new SettingsTab();
      }

      instance.syncFromState();
      return instance;
   }

   /**
    * The next getInstance call builds a new dialog and reloads the per-character file.
    */
   public static void resetInstance() {
      instance = null;
   }

   @Override
   public final void onCommand(int command, Object arg, BaseScreen source) {
       try {
         // Handle Auto Game checkbox events first
         if (command >= 2907 && command < 2907 + autoLabels.length) {
             this.handleAutoGameEvent(command);
             return;
         }
         // Sends packet -15 with group 2's index mapped so that 0 stays 0 and any k above 0
         // becomes k + 1 (index 2 sends 3), then closes.
         if (command == 100) {
             try {
                 Packet packet = new Packet((byte)-15);
                 packet.writeByte(this.groupSelections[2].getSelectedIndex() == 0 ? 0 : this.groupSelections[2].getSelectedIndex() + 1);
                 packet.send();
             } catch (Exception ignored) {
             }

             this.closeScreen();
             return;
         }

         // Group selection goes to slot 16.
         if (command == 200) {
             OptionGroup group = (OptionGroup)arg;
             this.autoState[16] = (byte)group.selectedIndex;
         } else if (command >= 201 && command < 300) {
             // Tab-1 box k maps to slot 17 when k is 0, otherwise to slot 20 + k. Switching a box
             // from 1 upward on also stores the current amount list index in slot 30. The target
             // list is cleared either way.
             command -= 201;
             switch (command) {
                 case 0:
                     this.autoState[17] = (byte)(this.checkBoxes[1][0].checked ? 0 : -1);
                     break;
                 default:
                     this.autoState[command + 20] = (byte)(this.checkBoxes[1][command].checked ? 0 : -1);
                     if (this.checkBoxes[1][command].checked) {
                         this.autoState[30] = (byte)this.amountDropdowns[0].options.selectedIndex;
                     }
             }

             WorldScreen.getInstance().targetList.clear();
         } else if (command >= 300 && command < 400) {
             // Tab-0 box k writes slot k, or slot 40 for box 10. Box 2 is the auto switch, boxes 7
             // and 9 show a toast when switched on, and boxes 5 and 8 exclude each other, clearing
             // both the other box and its slot.
             command -= 300;
             if (command == 10) {
                 // Checkbox 10 is stored at slot 40
                 this.autoState[40] = (byte)(this.checkBoxes[0][command].checked ? 0 : -1);
             } else {
                 this.autoState[command] = (byte)(this.checkBoxes[0][command].checked ? 0 : -1);
             }

             if (command == 2) {
                 this.setOpen(this.checkBoxes[0][command].checked, false);
             }

             if (command == 7 && this.checkBoxes[0][command].checked) {
                 DataCenter.gI().currentScreen.showLargeToast(Caption.nY, -2560);
             }

             if (command == 9 && this.checkBoxes[0][command].checked) {
                 DataCenter.gI().currentScreen.showLargeToast(Caption.nZ, -2560);
             }

             if (command == 8 && this.checkBoxes[0][command].checked) {
                 this.checkBoxes[0][5].checked = false;
                 this.autoState[5] = -1;
             }

             if (command == 5 && this.checkBoxes[0][command].checked) {
                 this.checkBoxes[0][8].checked = false;
                 this.autoState[8] = -1;
             }
         } else {
             if (command >= 400 && command < 500) {
                 // List k writes slot 10 + k; the getters clamp it on read.
                 command -= 400;
                 this.autoState[command + 10] = (byte)this.dropdowns[command].options.selectedIndex;
             } else if (command >= 500 && command < 600) {
                 command -= 500;
                 this.autoState[command + 30] = (byte)this.amountDropdowns[command].options.selectedIndex;
                 WorldScreen.getInstance().targetList.clear();
             } else if (command == 600) {
                 // Handle range dropdown changes
                 byte prevRange = GameConfig.getInstance().getByte(19);
                 byte newRange = (byte)this.rangeDropdowns[0].options.selectedIndex;
                 GameConfig.getInstance().setByte(19, newRange);
                 if (newRange != prevRange) {
                     GameScreen.lastTrace = 0L;
                 }
             } else if (command == 700) {
                 // Entry 2 also closes the dialog; every change marks a restart request.
                 GameConfig.getInstance().setByte(18, this.rangeDropdowns[0].options.selectedIndex);
                 if (this.rangeDropdowns[0].options.selectedIndex == 2) {
                     this.closeScreen();
                 }
                 restartRequested = true;
             } else {
                 switch (command) {
                     case 1000:
                         GameConfig.getInstance().setByte(9, this.optionGroup.selectedIndex);
                         break;
                     case 1001:
                         AudioManager.getInstance().loadMusic(this.musicCheck.checked);
                         break;
                     case 1002:
                         AudioManager.getInstance().loadSounds(this.soundCheck.checked);
                         break;
                     case 1003:
                         GameConfig.getInstance().setFlag(10, this.skillCheck.checked);
                         break;
                     case 1004:
                         GameConfig.getInstance().setFlag(11, this.chatCheck.checked);
                         break;
                     case 1005: {
                         // Index 1 of the hide group turns flag 12 on; the confirm button is reset
                         // so it picks up the change.
                         GameConfig.getInstance().setFlag(12, this.hideGroup.selectedIndex == 1);
                         WorldScreen.getInstance().confirmButton.reset();
                         break;
                     }
                     case 1006: {
                         // The desktop range list is made inert while reset is unchecked; the flag
                         // is stored both in GameConfig and as a one-byte file, 1 or 0.
                         if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                             this.rangeDropdowns[0].setSelected(!this.resetCheck.checked);
                         }
                         GameConfig.getInstance().setFlag(18, this.resetCheck.checked);
                         // Persist restart flag
                         DataWriter writer;
                         (writer = new DataWriter()).writeByte(this.resetCheck.checked ? 1 : 0);
                         writer.saveToFile("arr_restart_flag");
                         restartRequested = true;
                         break;
                     }
                     case 1007: {
                         // Persist hide wings preference
                         GameConfig.getInstance().setFlag(20, this.hideWingsCheck.checked);
                         // Apply immediately to current character
                         if (Char.gI() != null) {
                             Char.gI().hideWings = this.hideWingsCheck.checked;
                         }
                         break;
                     }
                     case 1010: {
                         // Apply the Auto Game option at runtime
                         this.autoGameDirty = true;
                         boolean uiVal = this.autoGameCheck.checked;
                         if (AutoConfig.isFrameLimitEnabled() != uiVal) {
                             AutoConfig.setFrameLimitEnabled(uiVal);
                             this.autoGameCheck.checked = uiVal;
                             if (AutoConfig.isFrameLimitEnabled() != uiVal) {
                                 this.autoGameCheck.checked = uiVal;
                                 AutoConfig.setFrameLimitEnabled(uiVal);
                             }
                         }
                         break;
                     }
                     case 3000:
                     case 3001:
                     case 3002:
                     case 3003:
                     case 3004:
                     case 3005: {
                         this.handleAutoItemEvent(command);
                         break;
                     }
                     default:
                 }
             }
         }

         // Changes on tabs 0, 1 and 3 are saved here. Tab 4 saves in handleAutoItemEvent, and tab
         // 2 writes to GameConfig directly.
         if (this.tabStrip.model.selectedIndex == 0 || this.tabStrip.model.selectedIndex == 1 || this.tabStrip.model.selectedIndex == 3 || this.tabStrip.model.selectedIndex == 4) {
            // Tab-3 toggles already returned early after saving in handleAutoGameEvent, so on tab
            // 3 only command 1010 reaches this save.
            if (!(this.tabStrip.model.selectedIndex == 4)) {
               this.saveState();
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // Auto Game checkbox handling
   private void handleAutoGameEvent(int command) {
      try {
         boolean prevAuto = this.autoGameCheck != null ? this.autoGameCheck.checked : false;
         boolean prevOn = AutoConfig.isFrameLimitEnabled();

         int autoGameOptionIndex = command - 2907;
         if (autoGameOptionIndex >= 0 && autoGameOptionIndex < autoLabels.length && autoGameOptionIndex < this.checkBoxes[3].length) {
            // Check if checkbox exists (not a gap)
            if (this.checkBoxes[3][autoGameOptionIndex] == null) {
               System.out.println("[ERROR] SettingsTab.handleAutoGameEvent(): s[3][" + autoGameOptionIndex + "] is null");
               return;
            }

            // Store states starting at index 100
            int stateIdx = autoGameOptionIndex + 100;
            if (stateIdx >= this.autoState.length) {
               System.out.println("[ERROR] SettingsTab.handleAutoGameEvent(): stateIndex " + stateIdx + " out of bounds");
               return;
            }

            this.autoState[stateIdx] = (byte)(this.checkBoxes[3][autoGameOptionIndex].checked ? 0 : -1);
            this.saveState();

            // Keep the frame limit option unchanged by this toggle
            if (this.autoGameCheck != null) {
               boolean uiValAfter = this.autoGameCheck.checked;
               boolean onAfter = AutoConfig.isFrameLimitEnabled();
               if (uiValAfter != prevAuto) {
                   this.autoGameCheck.checked = prevAuto;
               }
               if (onAfter != prevOn) {
                   AutoConfig.setFrameLimitEnabled(prevOn);
               }
               if (AutoConfig.isFrameLimitEnabled() != prevOn) AutoConfig.setFrameLimitEnabled(prevOn);
               if (this.autoGameCheck.checked != prevAuto) this.autoGameCheck.checked = prevAuto;
            }

            DataCenter.gI().currentScreen.showLargeToast(
               (this.checkBoxes[3][autoGameOptionIndex].checked ? "Bật " : "Tắt ") + autoLabels[autoGameOptionIndex],
               -2560);
         } else {
            System.out.println("[ERROR] SettingsTab.handleAutoGameEvent(): Invalid optionIndex " + autoGameOptionIndex);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Stores tab-4 box i (command 3000 + i) in slot 200 + i as 0 or -1, marks it touched so later
    * syncs may update it, and saves. The frame-limit checkbox and AutoConfig are restored from a
    * snapshot, then a toast names the item.
    */
   private void handleAutoItemEvent(int command) {
      int i = command - 3000;
      int stateIdx = i + 200;
      if (stateIdx >= this.autoState.length) {
         System.out.println("[ERROR] SettingsTab.handleAutoItemEvent(): Auto Item stateIndex " + stateIdx + " out of bounds");
         return;
      }
      if (i >= 0 && i < this.autoItemTouched.length) {
         this.autoItemTouched[i] = true;
      }
      // snapshot of the frame limit option
      boolean prevAutoGame = this.autoGameCheck != null ? this.autoGameCheck.checked : false;
      boolean prevAutoOn = AutoConfig.isFrameLimitEnabled();

      ChannelCheckBox cb;
      String label;
      switch(i) {
         case 0: cb = this.autoGinsengCheck; label = Caption.autoUseGinseng; break;
         case 1: cb = this.autoExpCheck; label = Caption.autoUseExp; break;
         case 2: cb = this.autoDanCheck; label = Caption.autoUseDanViThu; break;
         case 3: cb = this.autoCloneCheck; label = Caption.autoUseClonePotion; break;
         case 4: cb = this.autoBuaBacCheck; label = Caption.autoUseBuaBacKhoa; break;
         case 5: cb = this.autoBuaPhanCheck; label = Caption.autoUseBuaPhanThan; break;
         default:
            System.out.println("[ERROR] SettingsTab.handleAutoItemEvent(): Unknown itemIndex " + i);
            return;
      }
      if (cb == null) {
         System.out.println("[ERROR] SettingsTab.handleAutoItemEvent(): targetCheckbox is null for itemIndex " + i);
         return;
      }

      // This is the slot isAutoEnabled reads, so the item's static getter reflects the change at
      // once.
      this.autoState[stateIdx] = (byte)(cb.checked ? 0 : -1);
      this.saveState();
      // restore the frame limit option
      if (this.autoGameCheck != null) {
         boolean checkedAfter = this.autoGameCheck.checked;
         boolean onAfter = AutoConfig.isFrameLimitEnabled();
         if (checkedAfter != prevAutoGame) this.autoGameCheck.checked = prevAutoGame;
         if (onAfter != prevAutoOn) AutoConfig.setFrameLimitEnabled(prevAutoOn);
         if (AutoConfig.isFrameLimitEnabled() != prevAutoOn) AutoConfig.setFrameLimitEnabled(prevAutoOn);
         if (this.autoGameCheck.checked != prevAutoGame) this.autoGameCheck.checked = prevAutoGame;
      }
      DataCenter.gI().currentScreen.showLargeToast((cb.checked ? "Bật " : "Tắt ") + label, -2560);
   }

   public final void setMusicEnabled(boolean enabled) {
      this.autoState[17] = (byte)(enabled ? 0 : -1);
      this.saveState();
   }

   /**
    * False in a special zone; otherwise true only while auto is on and box 10 (slot 40) is
    * checked.
    */
   public final boolean isDialogUsable() {
      if (WorldScreen.getInstance().isSpecialZone()) {
         return false;
      } else {
         if (this.enabled) {
            if (this.autoState[40] == 0) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final void onAction(int action) {
   }

   @Override
   public final Vector buildHitRegions() {
      Vector regions;
      (regions = super.buildHitRegions()).addElement(this.tabStrip.getHoveredEvent());
      if (this.tabStrip.model.selectedIndex == 5) {
          for(int i = 0; i < this.keyButtons.length; ++i) {
              // Converts a button from list coordinates to dialog coordinates, minus the scroll
              // offset. A row is clickable only if both its top-left and bottom-right corners lie
              // inside the list, so a partly scrolled-out row gets no region.
              int x = this.keyList.cx + this.keyButtons[i].cx;
              int y = this.keyList.cy + this.keyButtons[i].cy - this.keyList.offset;
              if (Utlis.inRange(this.keyList.cx, this.keyList.cy, this.keyList.cx + this.keyList.width, this.keyList.cy + this.keyList.height, x, y) && Utlis.inRange(this.keyList.cx, this.keyList.cy, this.keyList.cx + this.keyList.width, this.keyList.cy + this.keyList.height, x + this.keyButtons[i].width, y + this.keyButtons[i].height)) {
                  this.keyItems[i].cx = (short)x;
                  this.keyItems[i].cy = (short)y;
                  // The region id 4000 + row is what onPointerPressed turns back into the row index.
                  regions.addElement(new GuiEvent(i + 4000, this.keyItems[i].cx, this.keyItems[i].cy, this.keyItems[i].cx + this.keyItems[i].width, this.keyItems[i].cy + this.keyItems[i].height, this.keyItems[i], this));
              }
          }

          // The whole-list region is added after the rows.
          regions.addElement(new GuiEvent(1002, this.keyList.cx, this.keyList.cy, this.keyList.cx + this.keyList.width, this.keyList.cy + this.keyList.height, this.keyList, this));
      }

      return regions;
   }

    @Override
    public final void draw(CanvasRenderer g) {
        // Tab 0 draws only the frame and the strip, whose children are the tab's widgets; tab 5
        // adds the key list.
        drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.bG, (byte)2, this.dialogActive);
        this.tabStrip.draw(g);

        if (this.tabStrip.model.selectedIndex == 0) {
            return;
        }
        if (this.tabStrip.model.selectedIndex == 5) {
            drawDialogFrame(g, 30, this.getTitleHeight() + 25, width - 8 - 60, height - 72, -22, 84, 5, 1, 1);
            this.drawChild(g, this.keyList);
            int originX = g.offsetX;
            int originY = g.offsetY;

            for(int i = 0; i < this.keyList.itemCount; ++i) {
                // Only rows within the scrolled window are drawn. The label is at x 50, and the
                // button is drawn with the transform moved to its own origin, then the origin is
                // restored before the next row.
                if (this.keyList.isVisiblePosition(i * this.keyList.itemSize)) {
                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ta[i], 50, i * this.keyList.itemSize + 10, 0, -1, -16777216);
                    this.saveRestoreTransform(g, originX + this.keyButtons[i].cx, originY + this.keyButtons[i].cy);
                    this.keyButtons[i].draw(g);
                    this.saveRestoreTransform(g, originX, originY);
                }
            }

            this.clearBackground(g);
            this.keyList.renderScrollTrackAt(g, -57, -12);
        }

    }

    @Override
    public final void update4() {
      // Copying the tab index every frame means a dialog built later opens on the same tab.
      this.tabStrip.reset();
      GameScreen.globalStep = this.tabStrip.model.selectedIndex;

      if (this.keyList != null) {
        this.keyList.animate();
      }

      // Tutorial hints show only while currentTaskIndex is 0 and lastMp is 1. With boxes 0 and 1 both
      // checked, the tracker goes to the top-right corner. On tab 0 it points at whichever of the
      // two is still unchecked, unless a dropdown is expanded. On any other tab it points at a
      // fixed spot near the top.
      if (WorldScreen.getInstance().currentTaskIndex == 0 && WorldScreen.getInstance().lastMp == 1) {
         if (this.checkBoxes[0][0].checked && this.checkBoxes[0][1].checked) {
             DataCenter.gI().taskProgressTracker.setPosition(this.cx + this.width - 5, this.cy + 5);
             DataCenter.gI().taskProgressTracker.visible = true;
         } else if (this.tabStrip.model.selectedIndex == 0) {
             if (this.tutorialStep == 0) {
                 this.tutorialStep = 1;
             }

             boolean anyExpanded = false;

             // A hint is not placed while any tab-0 list is expanded, so it does not cover the
             // open list.
             for (int i = 0; i < this.dropdowns.length; ++i) {
                 if (this.dropdowns[i].expanded) {
                     anyExpanded = true;
                     break;
                 }
             }

             if (!anyExpanded) {
                 if (!this.checkBoxes[0][0].checked) {
                     int x = this.cx + 23;
                     DataCenter.gI().taskProgressTracker.setPosition(x, this.cy + 90);
                     DataCenter.gI().taskProgressTracker.visible = true;
                 } else if (!this.checkBoxes[0][1].checked) {
                     int x = this.cx + 23;
                     DataCenter.gI().taskProgressTracker.setPosition(x, this.cy + 110);
                     DataCenter.gI().taskProgressTracker.visible = true;
                 }
             }
         } else {
             int x = this.cx + 60;
             DataCenter.gI().taskProgressTracker.setPosition(x, this.cy + 42);
             DataCenter.gI().taskProgressTracker.visible = true;
         }
      }

      // Boxes 7 and 9 are set back to not hidden on every frame.
      BaseWidget widget = this.checkBoxes[0][7];
      byte rank = Char.gI().rank;
      widget.hidden = false;
      BaseWidget widget2 = this.checkBoxes[0][9];
      rank = Char.gI().rank;
      widget2.hidden = false;
      // Dropdowns 5 and 6 are made usable on every frame.
      this.dropdowns[5].setSelected(false);
      this.dropdowns[6].setSelected(false);
   }

   @Override
   public final void onClose() {
    try {
        // When the current task step has type 43, closing sends item request 92 first; any
        // exception there is ignored so the close still happens.
        if (WorldScreen.getInstance().getCurrentTaskStep() != null && WorldScreen.getInstance().getCurrentTaskStep().type == 43) {
            WorldScreen.sendItemRequest(92);
        }
    } catch (Exception ignored) {
    }

      super.onClose();
   }

   /**
    * extraRequested is not cleared here.
    */
   public static void resetFlags() {
      danRequested = false;
      expRequested = false;
      ginsengRequested = false;
   }

   /**
    * Resets the gap slots to -1 (labels 3, 7, 8 and 11 give slots 103, 107, 108 and 111) and then
    * checks each real box when its slot is not -1. Slot 111 is also the one setOpen reads to open
    * the map panel, so a sync sets it back to -1.
    */
   private void refreshAutoGameChecks() {
       if (this.checkBoxes[3] == null) return;
       // Slots of the gap entries are always cleared
       int[] always = {3, 7, 8, 11};
       for (int gap : always) {
           int slot = 100 + gap;
           if (slot < this.autoState.length) this.autoState[slot] = -1;
       }
       // Iterate over checkboxes to sync with state indices starting at 100
       for (int i = 0; i < this.checkBoxes[3].length; i++) {
            ChannelCheckBox box = this.checkBoxes[3][i];
            if (box == null) continue; // Skip gaps
            int stateIdx = 100 + i;
            if (stateIdx >= this.autoState.length) {
                System.out.println("[WARN] SettingsTab.refreshAutoGameCheckboxes(): stateIndex " + stateIdx + " out of bounds");
                box.checked = false;
                continue;
            }
            boolean isOn = this.autoState[stateIdx] != -1;
            // An unset last option follows config flag 21
            if (!isOn && i == this.checkBoxes[3].length - 1 && autoLabels[autoLabels.length-1].equals("Tàn sát map trống")) {
                if (GameConfig.getInstance().getFlag(21)) {
                    this.autoState[stateIdx] = 0;
                    box.checked = true;
                } else {
                    box.checked = false;
                }
            } else {
                // Sync visual state with actual state
                box.checked = isOn;
            }
        }
   }

   // Only checkboxes the user has touched are synced from state
   private void refreshAutoItemChecks() {
      // Only the first column is read: box i uses slot 200 + i, the same slot handleAutoItemEvent
      // writes.
      int[][] map = {
         {0, 22}, // Auto Ginseng
         {1, 23}, // Auto Exp
         {2, 27}, // Auto Dan Vi Thu
         {3, 28}, // Auto Clone Potion
         {4, 29}, // Auto Bua Bac Khoa
         {5, 30}  // Auto Bua Phan Than
      };
      ChannelCheckBox[] targets = {
         this.autoGinsengCheck,
         this.autoExpCheck,
         this.autoDanCheck,
         this.autoCloneCheck,
         this.autoBuaBacCheck,
         this.autoBuaPhanCheck
      };
      for (int i = 0; i < map.length; i++) {
         if (targets[i] == null) continue;
         int itemIdx = map[i][0];
         int stateIdx = 200 + itemIdx;
         if (stateIdx >= this.autoState.length) {
            if (this.autoItemTouched[i]) targets[i].checked = false;
            continue;
         }
         if (this.autoItemTouched[i]) {
            targets[i].checked = (autoState[stateIdx] == 0);
         }
      }
   }

   /**
    * Goes through getInstance, so it may build the dialog and always runs a full sync before
    * reading slot 200 + itemIndex; only a stored 0 counts as on.
    */
   private static boolean isAutoEnabled(int itemIndex) {
      SettingsTab inst = getInstance();
      if (inst == null || inst.autoState == null) return false;
      int idx = 200 + itemIndex;
      if (idx >= inst.autoState.length) return false;
      return inst.autoState[idx] == 0;
   }

   public static boolean isAutoUseGinseng() { return isAutoEnabled(0); }
   public static boolean isAutoUseExp() { return isAutoEnabled(1); }
   public static boolean isAutoUseDan() { return isAutoEnabled(2); }
   public static boolean isAutoUseClone() { return isAutoEnabled(3); }
   public static boolean isAutoUseBuaBac() { return isAutoEnabled(4); }
   public static boolean isAutoUseBuaPhan() { return isAutoEnabled(5); }

   /**
    * Re-reads music (flag 1) and sound (flag 0) from GameConfig.
    */
   public final void refreshChecks() {
      this.musicCheck.checked = GameConfig.getInstance().getFlag(1);
      this.soundCheck.checked = GameConfig.getInstance().getFlag(0);
   }

   // Accessors used by the key capture listener
   static short[] getHotkeys(SettingsTab tab) {
      return tab.hotkeys;
   }

   static Button[] getKeyButtons(SettingsTab tab) {
      return tab.keyButtons;
   }

   static void rebuildKeys(SettingsTab tab) {
      tab.rebuildKeyButtons();
   }

   static void saveKeys(SettingsTab tab) {
      tab.sendKeys();
   }
}
