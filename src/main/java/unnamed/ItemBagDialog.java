/*
 * Tabbed item window whose last tab shows the character's bag as a 9-column grid, an extension
 * grid and four currency panels. Other tabs come from the caller, and input on them is left to the
 * base class. On construction it builds the grids from Char's arrays and sends an item-count
 * packet. Clicks on the bag tab select slots and show tooltips, or for ItemBoxPanel a one-option
 * menu that leads to an ActivityDialog through onCommand. update4 rebuilds the grids whenever the
 * bag or extension array changes length. The static helpers let server answers find or open a
 * workshop window, read its result and look up the cell a held item came from.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;
import java.util.function.Function;

public class ItemBagDialog extends TabbedMenu {
    private int selectedTab;
    /**
     * Hit areas over the four currency panels; index i produces event 5003 + i.
     */
    private ScrollBar[] itemButtons = new ScrollBar[4];
    public Button backButton;
    public Button actionButton;
    /**
     * A reference to Char's bag array, not a copy; refreshBagItems re-reads it after the array is
     * replaced.
     */
    public ItemInstance[] bagItems = Char.gI().arrItemBag;
    /**
     * Index 0 is the bag grid and index 1 is the extension grid; both are rebuilt together by
     * rebuildGrids.
     */
    public SelectableGrid[] gridPanels = new SelectableGrid[2];

    public ItemBagDialog(AbstractMenuScreen parentScreen, String[] extraTabs) {
        super(parentScreen);
        this.dialogActive = false;
        this.setDialogSize(299, 212);
        MenuData menu = new MenuData(-1000);
        // The bag tab is always placed last, which is why the rest of the class tests
        // selectedIndex against getLastIndex().
        if (extraTabs == null) {
            menu.options = new String[]{Caption.bagTitle};
        } else {
            menu.options = new String[extraTabs.length + 1];
            for (int i = 0; i < extraTabs.length; ++i) {
                menu.options[i] = extraTabs[i];
            }
            menu.options[extraTabs.length] = Caption.bagTitle;
        }
        int tabCount = menu.options.length;
        // With more than three tabs, the tab width is shared out. If the dialog is 299 wide, four
        // tabs get (299 - 36) / 4 = 65 pixels each; otherwise every tab is 80 wide.
        if (tabCount > 3) {
            this.setOptions(menu, (this.width - 36) / tabCount, 4);
            this.mode = 4;
        } else {
            this.setOptions(menu, 80, 4);
            this.mode = 5;
        }
        // The back button raises event 0 and the action button raises event 5000; onPointerPressed
        // handles both only on the bag tab.
        this.backButton = this.addLabel(this.width - 70, this.height - 33, Caption.backLabel, this, 0, -8);
        this.actionButton = this.addLabel(this.width - 132, this.height - 33, Caption.bagActionLabel, this, 5000, -8);
        this.addItem(this.backButton, this.getLastIndex());
        this.addItem(this.actionButton, this.getLastIndex());
        // The grids are sized from bagItems, so it must be refreshed before rebuildGrids runs.
        this.refreshBagItems();
        this.rebuildGrids();
        // These positions sit 4 pixels inside the four panels that draw paints at x 99/195 and y
        // 99/123; the top-left area is index 0, bottom-left 1, top-right 2 and bottom-right 3.
        this.itemButtons[0] = new ScrollBar((byte)0, 103, this.getTitleHeight() + 99, 92, 20, 92, 1);
        this.itemButtons[1] = new ScrollBar((byte)0, 103, this.getTitleHeight() + 123, 92, 20, 92, 1);
        this.itemButtons[2] = new ScrollBar((byte)0, 199, this.getTitleHeight() + 99, 92, 20, 92, 1);
        this.itemButtons[3] = new ScrollBar((byte)0, 199, this.getTitleHeight() + 123, 92, 20, 92, 1);
        this.selectTab(menu.selectedIndex);
        // Counts the non-null bag items. For each one whose ownerId is not below the bag length it
        // calls sendUseItem(0), then sends packet -56 with the count. An exception abandons the
        // rest, including the count packet.
        int count = 0;
        try {
            Packet pkt;
            for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
                if (Char.gI().arrItemBag[i] == null) continue;
                ++count;
                if (Char.gI().arrItemBag[i].ownerId < Char.gI().arrItemBag.length) continue;
                WorldScreen.sendUseItem(0);
            }
            pkt = new Packet((byte)-56);
            pkt.writeShort(count);
            pkt.send();
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The answer to 6 [byte container]: the server has closed the container, so the item window on
     * top of the world closes.
     */
    public static void closeContainer() {
        if (WorldScreen.getInstance().currentScreen instanceof ItemBagDialog) {
            ((ItemBagDialog) WorldScreen.getInstance().currentScreen).closeScreen();
        }
    }

    /**
     * The item workshop of the type on the world, opened when there is none: the window that a
     * workshop's answer is for. Its answers start with byte result, 0 when the window only opens;
     * after an action readResult reads what follows.
     */
    public static <T extends ItemBagDialog> T workshop(Class<T> type, Function<AbstractMenuScreen, T> open) {
        // An existing window of the requested type on the stack is reused; otherwise the factory
        // builds one, which is queued with addPending.
        for (Object screen : WorldScreen.getInstance().screenStack) {
            if (type.isInstance(screen)) {
                return type.cast(screen);
            }
        }
        T window = open.apply(WorldScreen.getInstance());
        WorldScreen.getInstance().addPending(window);
        return window;
    }

    /**
     * What follows the result of a workshop's action: short the effect to play (-1 for none), then
     * the containers as Char.readItems reads them. Gives the effect.
     */
    public static SkillEffect readResult(Packet packet) {
        short effect = packet.readShort();
        Char.gI().readItems(packet);
        // A negative effect id means no effect, so null is returned after the containers have been
        // read.
        return effect < 0 ? null : new SkillEffect(effect, 0, 0);
    }

    /**
     * What the cell that a held item came from holds once the containers are read again, taken out
     * of it when take is true (as a window holds what is put into it); null for none.
     */
    public static ItemInstance current(ItemInstance held, boolean take) {
        if (held == null) {
            return null;
        }
        // extraCount selects the container and ownerId the cell in it; the held item must carry
        // both.
        ItemInstance[] items = Char.gI().getItemContainer(held.extraCount);
        ItemInstance item = items[held.ownerId];
        if (take) {
            items[held.ownerId] = null;
        }
        return item;
    }

    public int getSelectedTab() {
        return this.selectedTab;
    }

    public void refreshBagItems() {
        this.bagItems = Char.gI().arrItemBag;
    }

    private void rebuildGrids() {
        // The bag grid has 9 columns and enough rows to hold the bag, so a 50-item bag gets
        // ceilDivide(50, 9) = 6 rows. The extension grid has 1 column and one row per entry.
        this.gridPanels[0] = new SelectableGrid((byte)1, 7, this.getTitleHeight() + 3, 288, 96, 32, Utlis.ceilDivide(this.bagItems.length, 9), 9);
        this.gridPanels[1] = new SelectableGrid((byte)0, 7, this.getTitleHeight() + 115, 96, 32, 32, Utlis.ceilDivide(Char.gI().arrItemExtend.length, 1), 1);
    }

    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        super.onPointerPressed(event, x, y);
        // The base class handles input first; anything below applies only while the bag tab (the
        // last tab) is selected.
        if (this.options.selectedIndex != this.getLastIndex()) {
            return;
        }
        switch (event.type) {
            case 0: {
                WorldScreen.sendUseItem(0);
                break;
            }
            case 5000: {
                WorldScreen.sendItemRequest(98);
                break;
            }
            case 5001: {
                // selectedTab records which grid was clicked last: 0 for the bag and 1 for the
                // extension grid.
                this.selectedTab = 0;
                this.selectSlot(event.target, event.target.hoverIndex);
                // A negative hoverIndex means no cell was hit; the selection has still been
                // cleared by selectSlot.
                if (event.target.hoverIndex < 0) break;
                this.tooltip = this.createItemTooltipFromEvent(event, this, this.bagItems[event.target.hoverIndex]);
                break;
            }
            case 5002: {
                this.selectedTab = 1;
                this.selectSlot(event.target, event.target.hoverIndex);
                if (event.target.hoverIndex < 0) break;
                this.tooltip = this.createItemTooltipFromEvent(event, this, Char.gI().arrItemExtend[event.target.hoverIndex]);
                break;
            }
            case 5003: {
                this.selectSlot(event.target, event.target.hoverIndex);
                if (event.target.hoverIndex < 0) break;
                // In an ItemBoxPanel, currency areas open a one-option menu whose id (10000 to
                // 10003) onCommand turns into an ActivityDialog; other windows show a 60-wide name
                // label.
                if (this instanceof ItemBoxPanel) {
                    this.showItemMenu(10000, Caption.itemMenuPrefix + " " + Caption.bacNames[0], event.target);
                    break;
                }
                this.tooltip = this.createTextDisplayBox(Caption.bacNames[0], this, event.target.cx + 30, event.target.cy, 30);
                this.tooltip.width = 60;
                break;
            }
            case 5004: {
                this.selectSlot(event.target, event.target.hoverIndex);
                if (event.target.hoverIndex < 0) break;
                if (this instanceof ItemBoxPanel) {
                    this.showItemMenu(10001, Caption.itemMenuPrefix + " " + Caption.vangNames[0], event.target);
                    break;
                }
                this.tooltip = this.createTextDisplayBox(Caption.vangNames[0], this, event.target.cx + 30, event.target.cy, 30);
                this.tooltip.width = 60;
                break;
            }
            case 5005: {
                this.selectSlot(event.target, event.target.hoverIndex);
                if (event.target.hoverIndex < 0) break;
                if (this instanceof ItemBoxPanel) {
                    this.showItemMenu(10002, Caption.itemMenuPrefix + " " + Caption.bacNames[1], event.target);
                    break;
                }
                this.tooltip = this.createTextDisplayBox(Caption.bacNames[1], this, event.target.cx + 30, event.target.cy, 30);
                this.tooltip.width = 60;
                break;
            }
            case 5006: {
                this.selectSlot(event.target, event.target.hoverIndex);
                if (event.target.hoverIndex < 0) break;
                if (this instanceof ItemBoxPanel) {
                    this.showItemMenu(10003, Caption.itemMenuPrefix + " " + Caption.vangNames[1], event.target);
                    break;
                }
                this.tooltip = this.createTextDisplayBox(Caption.vangNames[1], this, event.target.cx + 30, event.target.cy, 30);
                this.tooltip.width = 60;
            }
        }
    }

    /**
     * Builds a one-entry MenuData whose only option carries menuId, and shows it as the tooltip 30
     * pixels right of the clicked area.
     */
    public void showItemMenu(int menuId, String menuLabel, ScrollBar scrollBar) {
        String[] options = new String[]{menuLabel};
        short[] ids = new short[]{(short)menuId};
        MenuData data = new MenuData(0, ids, options);
        ChoiceMenu dialog = this.createQuestChooseMenu(this, scrollBar.cx + 30, scrollBar.cy, data);
        dialog.resize();
        this.tooltip = dialog;
    }

    @Override
    public void onCommand(int commandId, Object data, BaseScreen source) {
        try {
            // Ids of 30000 and up are menu choices: the option index is commandId - 30000 (30002
            // gives 2), sent in packet -25 together with the menu id and its pendingIndex.
            if (commandId >= 30000) {
                MenuData menu = (MenuData)data;
                commandId -= 30000;
                Packet pkt = new Packet((byte)-25);
                pkt.writeShort(menu.menuId);
                pkt.writeByte(commandId);
                pkt.writeByte(menu.pendingIndex);
                pkt.send();
                return;
            }
            switch (commandId) {
                case 10000: {
                    // The menu ids map to ActivityDialog kinds 0, 2, 1 and 3, the same byte that
                    // draw passes for that panel's label.
                    WorldScreen.getInstance().addDialog(new ActivityDialog(this.screen, (byte)0));
                    break;
                }
                case 10001: {
                    WorldScreen.getInstance().addDialog(new ActivityDialog(this.screen, (byte)2));
                    break;
                }
                case 10002: {
                    WorldScreen.getInstance().addDialog(new ActivityDialog(this.screen, (byte)1));
                    break;
                }
                case 10003: {
                    WorldScreen.getInstance().addDialog(new ActivityDialog(this.screen, (byte)3));
                    break;
                }
            }
        }
        catch (Exception ex) {
            Utlis.println(ex);
        }
    }

    @Override
    public void onAction(int actionId) {
    }

    @Override
    public void draw(CanvasRenderer g) {
        if (this.getLastIndex() <= 0) {
            // With only the bag tab, a plain titled dialog is drawn instead of the tab strip.
            this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.bagTitle, (byte)2, this.dialogActive);
        } else {
            super.draw(g);
        }
        if (this.options.selectedIndex == this.getLastIndex()) {
            this.drawChild(g, this.gridPanels[0]);
            Vector itemHashAll = new Vector();
            Vector itemHashEmpty = new Vector();
            // Grid cells are row-major, index = row * baseIndex + column; itemCount is the row
            // count and baseIndex the column count. The first pass draws bagItems as they are and
            // collects the non-null items of both bagItems and the live bag.
            for (int i = 0; i < this.gridPanels[0].itemCount; ++i) {
                for (int j = 0; j < this.gridPanels[0].baseIndex; ++j) {
                    int index = i * this.gridPanels[0].baseIndex + j;
                    ItemInstance itemNew = this.bagItems[index];
                    if (itemNew != null) {
                        itemHashAll.add(itemNew);
                    }
                    ItemInstance bagItem;
                    if ((bagItem = Char.gI().arrItemBag[index]) != null) {
                        itemHashEmpty.add(bagItem);
                    }
                    if (this.gridPanels[0].isVisibleIndex(i)) {
                        this.drawItemSlotNoBg(g, j * this.gridPanels[0].itemSize, i * this.gridPanels[0].itemSize, itemNew, index == this.gridPanels[0].hoverIndex);
                    }
                }
            }
            // Fill empty shown slots with bag items not yet displayed
            itemHashEmpty.removeAll(itemHashAll);
            // After removeAll, itemHashEmpty holds live-bag items that bagItems lacks. They fill
            // the empty cells in order, and an item is consumed even when its row is scrolled out
            // of view so later cells get the same items. Filled cells also get an extra overlay
            // drawn on them.
            for (int i = 0; i < this.gridPanels[0].itemCount; ++i) {
                for (int j = 0; j < this.gridPanels[0].baseIndex; ++j) {
                    ItemInstance itemNew;
                    int index = i * this.gridPanels[0].baseIndex + j;
                    if (this.bagItems[index] != null || itemHashEmpty.size() <= 0) continue;
                    itemNew = (ItemInstance)itemHashEmpty.remove(0);
                    if (!this.gridPanels[0].isVisibleIndex(i)) continue;
                    this.drawItemSlotNoBg(g, j * this.gridPanels[0].itemSize, i * this.gridPanels[0].itemSize, itemNew, index == this.gridPanels[0].hoverIndex);
                    GraphicsUtil.drawScaledRegion(g, -23, 0, j * this.gridPanels[0].itemSize + 2, i * this.gridPanels[0].itemSize + 2, 25, 25);
                }
            }
            this.drawChild(g, this.gridPanels[1]);
            // The extension grid has one column, so this walks its rows; index = j * itemCount + i
            // equals the row number.
            for (int j = 0; j < this.gridPanels[1].baseIndex; ++j) {
                for (int i = 0; i < this.gridPanels[1].itemCount; ++i) {
                    if (!this.gridPanels[1].isVisibleIndex(i)) continue;
                    int dx = i * this.gridPanels[1].itemSize;
                    int dy = j * this.gridPanels[1].itemSize;
                    int index = j * this.gridPanels[1].itemCount + i;
                    this.drawItemSlotIcon(g, dx, dy, Char.gI().arrItemExtend[index], j * this.gridPanels[1].itemCount + i == this.gridPanels[1].hoverIndex, 54);
                }
            }
            this.clearBackground(g);
            int contentX = this.cx + 4;
            int contentY = this.cy + this.getTitleHeight();
            // Everything below is drawn relative to the content area under the title.
            this.saveRestoreTransform(g, contentX, contentY);
            g.setOpaqueTint(5014425);
            int count = 0;
            for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
                if (Char.gI().arrItemBag[i] == null) continue;
                ++count;
            }
            // Shows how many cells of the bag are filled against its total size, for example
            // "12/54".
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.bagCountLabel + " " + count + "/" + Char.gI().arrItemBag.length, 5, 105, 0, -1, -16777216);
            SpriteDrawer.drawPanel(g, 26, 27, 99, 99, 93, 21);
            SpriteDrawer.drawPanel(g, 26, 27, 99, 123, 93, 21);
            SpriteDrawer.drawPanel(g, 26, 27, 195, 99, 93, 21);
            SpriteDrawer.drawPanel(g, 26, 27, 195, 123, 93, 21);
            // The byte on each label matches the kind its panel opens in onCommand: 0 top-left, 2
            // bottom-left, 1 top-right, 3 bottom-right.
            drawTextWithUnderLine(g, 99, 109, "", (byte)0);
            drawTextWithUnderLine(g, 99, 133, "", (byte)2);
            drawTextWithUnderLine(g, 195, 109, "", (byte)1);
            drawTextWithUnderLine(g, 195, 134, "", (byte)3);
            // The top row shows bac and bacKhoa, the bottom row vang and vangKhoa, each formatted
            // with numberFormat.
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().bac), 129, 109, 20, -3089954, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().bacKhoa), 225, 109, 20, -3089954, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().vang), 129, 133, 20, -2560, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().vangKhoa), 225, 133, 20, -2560, -16777216);
        }
    }

    @Override
    public void update4() {
        super.update4();
        // Grid capacity is rows times columns; if the bag grows from 45 to 54 slots, 5 * 9 no
        // longer matches, so both grids are rebuilt with 6 bag rows.
        if (this.gridPanels[0].itemCount * this.gridPanels[0].baseIndex != Char.gI().arrItemBag.length || this.gridPanels[1].itemCount * this.gridPanels[1].baseIndex != Char.gI().arrItemExtend.length) {
            this.refreshBagItems();
            this.rebuildGrids();
        }
        // Grids animate only while the bag tab is shown.
        if (this.options.selectedIndex == this.getLastIndex()) {
            for (int i = 0; i < this.gridPanels.length; ++i) {
                this.gridPanels[i].animate();
            }
        }
    }

    @Override
    public Vector buildHitRegions() {
        Vector events = super.buildHitRegions();
        // With a single tab, the first region returned by the base class is dropped, to match the
        // plain dialog draw uses in that case.
        if (this.getLastIndex() <= 0) {
            events.removeElementAt(0);
        }
        if (this.options.selectedIndex == this.getLastIndex()) {
            events.addElement(this.gridPanels[0].createEvent(5001, this));
            events.addElement(this.gridPanels[1].createEvent(5002, this));
            for (int i = 0; i < this.itemButtons.length; ++i) {
                // Events 5003 to 5006 in button order, decoded by the cases in onPointerPressed.
                events.addElement(this.itemButtons[i].createEvent(5003 + i, this));
            }
        }
        return events;
    }

    /**
     * Clears the hover on both grids and then sets it on the given target, which may be one of the
     * currency areas rather than a grid.
     */
    private void selectSlot(ScrollBar item, int index) {
        for (int i = 0; i < this.gridPanels.length; ++i) {
            this.gridPanels[i].hoverIndex = -1;
        }
        item.hoverIndex = index;
    }

    public final void selectBagSlot(int index) {
        this.selectSlot(this.gridPanels[0], index);
    }
}
