/*
 * Lets the player place up to 16 bag items in a 4x4 grid, shows the level, rate and cost their
 * summed points reach, and sends them as message 108 to be combined. An item placed in the grid is
 * taken out of the character's bag by nulling its bag cell, which is its ownerId, and onClose puts
 * each one back in that same cell. update4 recomputes itemCount, totalPoints and levelIndex from
 * combineItems on each update, and draw and requestCombine read those fields rather than
 * recounting. The reply comes through read, which empties the grid without returning the items and
 * shows the new item in the result cell.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CombineScreen extends ItemBagDialog {
    /**
     * The item shown in the result cell. It stays in the bag, so onClose never puts it back;
     * rebuildGrids and switching to tab 1 pass its cell to selectBagSlot and then clear it.
     */
    public ItemInstance selectedItem;
    /**
     * One cell per grid position, filled in row-major order, with null for an empty cell; any
     * non-null entry has been removed from the bag.
     */
    public ItemInstance[] combineItems = new ItemInstance[16];
    /**
     * slots[0] is the 1x1 result cell and slots[1] is the 4x4 grid of 32-pixel cells; their hit
     * events are 1001 and 1002 (1001 plus the index).
     */
    private SelectableGrid[] slots = new SelectableGrid[2];
    public SkillEffect effect;
    private Button closeButton11;
    private Button combineButton;
    private ChoiceWidget itemList;
    /**
     * Sum of pointGhepDa[templateId] over the items in the grid.
     */
    private long totalPoints = 0L;
    /**
     * Highest threshold index that totalPoints exceeds, or -1 if it exceeds none, or 0 while the
     * grid is empty; levelIndex + 1 is the level being aimed at.
     */
    private int levelIndex = 0;
    private int itemCount = 0;
    private SelectableTextButton[] radioButtons = new SelectableTextButton[2];
    private OptionGroup modeGroup;
    /**
     * Goes down by one on each update4; requestCombine sets it to 50 when no higher level exists,
     * which makes the max-level message blink.
     */
    private int hintTimer = 0;

    public CombineScreen(AbstractMenuScreen s) {
        super(s, new String[]{Caption.combineTabTitles[0]});
        slots[0] = new SelectableGrid((byte)1, 193, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        slots[1] = new SelectableGrid((byte)1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
        // Event 0 sends the combine request with the mixed-mode check turned on; when the last tab
        // is showing, onPointerPressed also closes the window on event 0.
        closeButton11 = addLabel(width - 70, height - 33, Caption.combineLabel, this, 0, -8);
        addItem(closeButton11, 0);
        combineButton = addLabel(109, height - 33, Caption.autoFillLabel, this, 2002, -8);
        addItem(combineButton ,0);
        MenuData menuData;
        // Menu id 2000 comes back through onCommand, which stores the chosen level filter.
        int optionCount = (menuData = new MenuData(2000, Caption.levelFilterOptions)).options.length;
        // short screens show fewer level choices
        if(DataCenter.gI().heightScreen <= 240) {
           optionCount -= 3;
        }
        
        this.itemList = addScrollArea(14, height - 32, 90, optionCount, menuData, this, 1);
        // Config byte 7 keeps the level filter between openings; onCommand writes it.
        this.itemList.setSelectedIndex(GameConfig.getInstance().getByte(7));
        this.addItem(this.itemList, 0);
        this.modeGroup = new OptionGroup(0, 1);
        radioButtons[0] = addSelector(149, getTitleHeight() + 58, Caption.normalModeLabel, this, modeGroup);
        radioButtons[1] = addSelector(149, getTitleHeight() + 78, Caption.premiumModeLabel, this, modeGroup);
        this.addItem(radioButtons[0], 0);
        this.addItem(radioButtons[1], 0);
        // A pending auto-fill is used only once, so the grid is filled as soon as the window
        // opens.
        if(PendingActions.autoExpPending) {
           PendingActions.autoExpPending = false;
           this.rebuildGrids();
        }
        
     }

    @Override
    public final void refreshBagItems() {

        // Keeps only the matching items, packed at the front, in an array the length of the bag
        // with a null tail. For example, a bag [a, x, b] where a and b match gives [a, b, null].
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int slot = 0;
        for (int i = 0; i < Char.gI().arrItemBag.length; i++) {
            if (Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].isTypeTwentyOne()) {
                bagItems[slot] = Char.gI().arrItemBag[i];
                slot++;
            }
        }
    }

    // fills the combine grid with bag items of the chosen mode up to the chosen level
    private void rebuildGrids() {
        // The grid is not emptied first, so new items go into the free cells after the ones
        // already placed.
        if (selectedItem != null) {
            selectBagSlot(selectedItem.ownerId);
        }
        selectedItem = null;

        int maxLevel = this.itemList.options.selectedIndex;
        int count = 0;
        boolean premium = this.modeGroup.selectedIndex != 0;
        // count caps the matches at 16, but addToCombine skips an item when no cell is free, and
        // that item stays in the bag. The index chosen in the level list is the highest levelNeed
        // allowed.
        for(int i = 0; i < Char.gI().arrItemBag.length && count < 16; ++i) {
            if(Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].premium == premium && Char.gI().arrItemBag[i].isTypeTwentyOne() && Char.gI().arrItemBag[i].getTemplate().levelNeed <= maxLevel) {
               this.addToCombine(Char.gI().arrItemBag[i]);
               count += 1;
            }
        }
        // Recomputes the totals at once so that the next draw shows the new grid.
        this.update4();
     }

    private void addToCombine(ItemInstance item) {
        try {
            // The first free cell takes the item and its bag cell is nulled; any exception is
            // logged and swallowed.
            for(int i = 0; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] == null) {
                   this.combineItems[i] = item;
                   Char.gI().arrItemBag[item.ownerId] = null;
                   break;
                }
            }
        }catch(Exception e){
            Utlis.println(e);
        }
     }

    @Override
    public final void selectTab(int tabIndex) {
        super.selectTab(tabIndex);
        // Tab 1 shows the bag, so leaving the combine tab releases the result item.
        if(tabIndex == 1) {
           if(this.selectedItem != null) {
            this.selectBagSlot(this.selectedItem.ownerId);
           }
           this.selectedItem = null;
        }
     }

    @Override
    public final void update4() {
        try {
        super.update4();
        // Tab 0 is the combine grid; any other tab only rebuilds bagItems.
        if(options.selectedIndex == 0) {
           this.itemCount = 0;
           this.levelIndex = 0;
           int i = 0;
           for(this.totalPoints = 0L; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] != null) {
                    ++this.itemCount;
                    ItemInstance item = this.combineItems[i];
                    // The same pointGhepDa array gives an item's points, indexed by templateId,
                    // and the level thresholds searched below.
                    this.totalPoints += DataCenter.gI().pointGhepDa[item.templateId];
                }
            }
            // highest level whose point threshold the total exceeds
            if(this.totalPoints > 0L) {
                // With thresholds 10, 20, 40 and a total of 25, index 2 is passed because 25 <=
                // 40, and the loop stops at index 1 because 25 > 20, giving levelIndex 1. A total
                // of 5 falls through to -1.
                for(this.levelIndex = DataCenter.gI().pointGhepDa.length - 1; this.levelIndex >= 0 && this.totalPoints <= DataCenter.gI().pointGhepDa[this.levelIndex]; --this.levelIndex) {
                ;
                }
             }
             for(i = 0; i < this.slots.length; ++i) {
                this.slots[i].animate();
             }
           }else{
            this.refreshBagItems();
           }
            // The effect moves one step per update and is dropped once it finishes, so draw stops
            // rendering it.
            if(this.effect != null) {
               this.effect.advanceOnce();
               if(this.effect.isFinished()) {
                  this.effect = null;
               }
            }
            if(this.hintTimer > 0) {
               --this.hintTimer;
            }
       }catch(Exception e){
            Utlis.println(e);
       }
     }

    @Override
    public final void draw(CanvasRenderer g) {
        try {
            // With at most one tab, the dialog frame is drawn directly instead of through the
            // tabbed parent.
            if(this.getLastIndex() <= 0) {
               this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.combineDialogTitle, (byte) 2, this.dialogActive);
            }else{
               super.draw(g);
            }
            if(options.selectedIndex == 0) {
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.combineHeader, 14, getTitleHeight() + 9, 0, -10831436, -16777216);
                this.drawItemSlotNoBg(g, this.slots[0].cx, this.slots[0].cy,  this.selectedItem, this.slots[0].hoverIndex >= 0, Caption.resultSlotLabel);
                // The arrow's x steps through 158, 157 and 156, changing every three ticks.
                SpriteDrawer.drawSprite(g, 95, 0, 158 - DataCenter.gI().gameTick / 3 % 3, this.getTitleHeight() + 25, 20);
                // Level information appears only when two or more items hold points.
                if(this.totalPoints > 0L && this.itemCount > 1) {
                    if(this.levelIndex + 1 >= DataCenter.gI().pointGhepDa.length) {
                      // blinks while the hint timer runs
                      if(this.hintTimer == 0 || this.hintTimer % 10 > 5) {
                         // While the timer runs, the message is hidden when hintTimer % 10 is 0 to
                         // 5 and shown when it is 6 to 9.
                         mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.maxLevelMessage, 149, this.getTitleHeight() + 108, 0, -30976, -16777216);
                      }
                   }else{
                      // The level shown is levelIndex + 2, so levelIndex 1 reads as level 3.
                      mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.levelLabel + " " + (this.levelIndex + 2), 149, this.getTitleHeight() + 108, 0, -30976, -16777216);
                      // The rate is totalPoints * 100 divided by the next threshold, with the
                      // remainder dropped; 25 points against 40 shows 62%. The search passed that
                      // index only because the total did not exceed it, so the rate stays at or
                      // below 100.
                      mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rateLabel + " " + this.totalPoints * 100L / DataCenter.gI().pointGhepDa[this.levelIndex + 1] + "%", 149, this.getTitleHeight() + 124, 0, -30976, -16777216);
                      // The cost is read from bacKhoaGhepDa at the same next-level index; only the
                      // label depends on the mode.
                      mFont.drawTextWithOutline(mFont.fontLarge, g, (this.modeGroup.selectedIndex == 0?Caption.normalCostLabel:Caption.premiumCostLabel) + " " + Utlis.numberFormat(DataCenter.gI().bacKhoaGhepDa[this.levelIndex + 1]), 149, this.getTitleHeight() + 140, 0, -30976, -16777216);
                    }
                 }
                drawChild(g, slots[1]);
                for(int row = 0; row < this.slots[1].itemCount; ++row) {
                    for(int col = 0; col < this.slots[1].baseIndex; ++col) {
                        if(col % 2 == 0) {
                            this.drawItemSlotNoBg(g, col * this.slots[1].itemSize, row * this.slots[1].itemSize, this.combineItems[row * this.slots[1].baseIndex + col], row * this.slots[1].itemCount + col == this.slots[1].hoverIndex, "");
                        } else if(col % 2 == 1) {
                            this.drawItemSlotNoBg(g, col * this.slots[1].itemSize, row * this.slots[1].itemSize, this.combineItems[row * this.slots[1].baseIndex + col], row * this.slots[1].itemCount + col == this.slots[1].hoverIndex, "");
                        } else {
                            this.drawItemSlotNoBg(g, col * this.slots[1].itemSize, row * this.slots[1].itemSize, this.combineItems[row * this.slots[1].baseIndex + col], row * this.slots[1].itemCount + col == this.slots[1].hoverIndex);
                        }
                    }
                }
                this.clearBackground(g);
                if(this.effect != null) {
                    // The effect is centred on the result cell.
                    this.effect.renderAt(g, this.slots[0].cx + this.slots[0].itemSize / 2, this.slots[0].cy + this.slots[0].itemSize / 2);
                }
            }
        }catch(Exception e){
            Utlis.println(e);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if(options.selectedIndex == 0) {
           for(int i = 0; i < this.slots.length; ++i) {
                // Only the combine tab adds hit regions for the two grids.
                regions.addElement(this.slots[i].createEvent(1001 + i, this));
           }
        }
        return regions;
     }

    @Override
    public final void onCommand(int id, Object value, BaseScreen from) {
        if(id == 2000) {
           // Saves the same config byte 7 that the constructor reads.
           GameConfig.getInstance().setByte(7, this.itemList.options.selectedIndex);
        }
     }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // The close check runs before super, so event 0 on the last tab closes the window.
        if(options.selectedIndex == this.getLastIndex() && event.type == 0) {
           this.onClose();
        }
        super.onPointerPressed(event, x, y);
        if(options.selectedIndex == 0) {
           switch(event.type) {
            case 0:
                this.requestCombine(true);
                return;
            case 1001:
                this.selectSlot(event.target, event.target.hoverIndex);
                // With no result, the bag tab opens and a toast explains instead of showing a
                // tooltip.
                tooltip = createItemTooltipFromEvent(event, this, this.selectedItem);
                if(this.selectedItem == null) {
                    selectTab(1);
                    DataCenter.gI().currentScreen.showLargeToast(Caption.noResultItemMessage, -1);
                    return;
                }
                break;
            case 1002:
                this.selectSlot(event.target, event.target.hoverIndex);
                // A hover of -1 means no cell was hit; returning here avoids indexing combineItems
                // with -1.
                if(event.target.hoverIndex < 0) return;
                tooltip = createItemTooltipFromEvent(event, this, this.combineItems[event.target.hoverIndex]);
                return;
            case 2001:
                // 2001 is the id of the confirmation dialog, so an accepted prompt sends the
                // request without checking again.
                this.requestCombine(false);
                return;
            case 2002:
                this.rebuildGrids();
                break;
            default:
                break;
           }
        }
     }

    private void selectSlot(ScrollBar grid, int slot) {
    int i = 0;
        while(i < this.slots.length) {
            // Clears the hover on both grids so only the clicked one is highlighted.
            this.slots[i].hoverIndex = -1;
            ++i;
        }
        grid.hoverIndex = slot;
     }

    @Override
    public final void onClose() {
        super.onClose();
        // put the items back into the bag
        for(int i = 0; i < this.combineItems.length; ++i) {
            if(this.combineItems[i] != null) {
                // ownerId is the bag cell the item came from, so each item goes back to its own
                // cell and the grid ends up empty.
                int bagSlot = this.combineItems[i].ownerId;
                Char.gI().arrItemBag[bagSlot] = this.combineItems[i];
                this.combineItems[i] = null;
            }
        }
     }

    /**
     * The answer to 108 (and what opens the window): byte result, 0 when the window only opens;
     * after a combination (1 a stone came, 2 none) the rest as readResult reads it, then short the
     * bag cell of the stone made (-1 for none), which shows as the result. The stones put in are
     * gone.
     */
    public static void read(Packet packet) {
        int result = packet.readByte();
        CombineScreen screen = workshop(CombineScreen.class, CombineScreen::new);
        if(result == 0) {
            return;
        }
        screen.effect = readResult(packet);
        short cell = packet.readShort();
        // Emptying the grid without returning items leaves onClose nothing to restore, which
        // matches the items used up.
        for(int i = 0; i < screen.combineItems.length; ++i) {
            screen.combineItems[i] = null;
        }
        screen.selectedItem = cell < 0 ? null : Char.gI().arrItemBag[cell];
    }

    private void requestCombine(boolean confirm) {
        try {
            // At least two items are needed to combine.
            if(this.itemCount < 2) {
               DataCenter.gI().currentScreen.showLargeToast(Caption.notEnoughItemsMessage, -65536);
               return;
            }
            // At the top level nothing is sent; the hint timer makes the max-level message blink
            // for 50 updates.
            if(this.levelIndex + 1 >= DataCenter.gI().pointGhepDa.length) {
               this.hintTimer = 50;
               return;
            }
            // any item whose premium flag differs from the chosen mode needs confirmation
            boolean hasMismatch = false;
            int i;
            // In normal mode (index 0) any premium item is a mismatch; in premium mode any
            // non-premium item is.
            if(this.modeGroup.selectedIndex == 0) {
               for(i = 0; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] != null && this.combineItems[i].premium) {
                    hasMismatch = true;
                    break;
                }
               }
            }else{
               for(i = 0; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] != null && !this.combineItems[i].premium) {
                    hasMismatch = true;
                    break;
                }
               }
            }
            if(confirm && hasMismatch) {
               // Accepting the dialog comes back as event 2001, which calls this method again with
               // confirm set to false.
               DataCenter.gI().currentScreen.showMessage(Caption.mixedItemsConfirm, 2001, this);
               return;
            }
            Packet packet;
                (packet = new Packet((byte) 108)).writeBool(this.modeGroup.selectedIndex != 0);
                int count = 0;
                for(i = 0; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] != null) {
                    ++count;
                }
            }
            packet.writeByte(count);
            for(i = 0; i < this.combineItems.length; ++i) {
                if(this.combineItems[i] != null) {
                    packet.writeShort(this.combineItems[i].ownerId);
                }
            }
            packet.send();
        }catch(Exception e){
            Utlis.println(e);
        }
   }
}
