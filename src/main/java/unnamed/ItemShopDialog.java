/*
 * Shop window with a row of tabs, each showing a scrollable three-column grid of goods that can be
 * inspected or opened in BuyItemDialog. Each tab keeps its own item array, layout, buttons and
 * slots. rebuildGrids asks the server for a tab's goods the first time the tab is shown and marks
 * it pending; show receives the reply into WorldScreen's goods list; loadCategory copies that list
 * into the tab's arrays and clears the pending flag. While a tab is pending, draw, update4 and
 * buildHitRegions handle only the tab bar, and all grid work happens only on option page 0 of the
 * inherited dialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemShopDialog extends ItemBagDialog
{
    /**
     * Tab strip whose selectedIndex indexes every per-tab array below.
     */
    private ItemListPanel3 tabBar;
    /**
     * Goods per tab; a null entry marks a tab that has not been filled yet.
     */
    private ItemInstance[][] itemGrid;
    private SelectableGrid[] gridLayouts;
    /**
     * Per-cell slots, moved to the cell's on-screen place in buildHitRegions; their pressIndex
     * drives each button's pressed state.
     */
    private ScrollBar[][] cellSlots;
    private Button[][] cellButtons;
    /**
     * Cell size in px: three columns of 96 make the grid 288 wide, and three visible rows of 50
     * make it 150 tall.
     */
    private int cellWidth = 96;
    private int cellHeight = 50;
    /**
     * Cell whose icon was last pressed, highlighted in draw; -1 for none.
     */
    private int hoverIndex = -1;
    /**
     * Cell last opened for buying, or -1.
     */
    private int selectedIndex = -1;
    private String[] tabLabels;
    /**
     * Set from the constructor argument, then overwritten by rebuildGrids with the selected tab's
     * kind; show compares against it to decide whether to reuse the open shop.
     */
    public byte category;
    /**
     * Category requested for each tab, indexed like the tab labels.
     */
    private byte[] categoryKinds;
    /**
     * True while a tab's goods have been requested and not yet loaded; it gates drawing, updating
     * and hit regions for that tab.
     */
    private boolean[] categoryLoaded;
    
    public ItemShopDialog(final AbstractMenuScreen screen, final byte category, final String s, int initialTab) {
        super(screen, new String[] { s });
        this.category = category;
        int rowHeight = 87;
        // The category selects the tab captions, the category each tab requests and the tab row
        // height (87 by default, 57 for the multi-tab groups). Paired categories share one table,
        // so 0 and 1 both give kinds {0, 1}.
        switch (category) {
            case 0:
            case 1:
                this.tabLabels = Caption.rp;
                this.categoryKinds = new byte[] { 0, 1 };
                break;
            case 2:
            case 3:
                this.tabLabels = Caption.rp;
                this.categoryKinds = new byte[] { 2, 3 };
                break;
            case 4:
            case 5:
                this.tabLabels = Caption.rp;
                this.categoryKinds = new byte[] { 4, 5 };
                break;
            case 8:
            case 20:
                // For categories 8 and 20, a negative initialTab selects the Caption.sk labels and
                // starts at tab 0; otherwise Caption.ro is used.
                if (initialTab < 0) {
                    this.tabLabels = Caption.sk;
                    initialTab = 0;
                }
                else {
                    this.tabLabels = Caption.ro;
                }
                rowHeight = 57;
                this.categoryKinds = new byte[] { category, category, category, category, category };
                break;
            case 37:
            case 38:
            case 18:
            case 30:
            case 19:
                // Any of these five categories opens the same five tabs, one for each category, in
                // the order 18, 30, 19, 37, 38.
                this.tabLabels = Caption.rn;
                this.categoryKinds = new byte[] { 18, 30, 19, 37, 38 };
                rowHeight = 57;
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                this.tabLabels = Caption.ro;
                rowHeight = 57;
                this.categoryKinds = new byte[] { category, category, category, category, category };
                break;
        }
        this.screen = screen;
        this.dialogActive = false;
        this.tabBar = new ItemListPanel3(new MenuData(1001, this.tabLabels), 5, this.getTitleHeight(), this.width - 8 - 2, 23, rowHeight, this);
        // Per-tab arrays are sized by the label count and stay empty until loadCategory fills
        // them.
        this.categoryLoaded = new boolean[this.tabLabels.length];
        this.itemGrid = new ItemInstance[this.tabLabels.length][];
        this.cellButtons = new Button[this.tabLabels.length][];
        this.cellSlots = new ScrollBar[this.tabLabels.length][];
        this.gridLayouts = new SelectableGrid[this.tabLabels.length];
        this.tabBar.setSelectedIndex(initialTab);
        // Loading comes before rebuildGrids: when show has just read goods, the selected tab is
        // filled first, so rebuildGrids finds it non-null and sends no request.
        this.loadCategory(this.tabBar.model.selectedIndex);
        this.rebuildGrids();
    }
    
    /**
     * The answer to 2 [category] and 3 [category][int tab + 1]: byte tab, then the goods as
     * WorldScreen.readGoods reads them. Fills that tab of the shop on top of the world, or opens
     * the shop on it.
     */
    public static void show(final Packet packet, final byte category) {
        final int tab = packet.readByte();
        WorldScreen.readGoods(packet);
        final WorldScreen world = WorldScreen.getInstance();
        // A new shop is pushed when no shop of this category is on top, with the received tab as
        // its initial tab; otherwise the goods are loaded only if they match the selected tab, and
        // a reply for any other tab leaves the shop unchanged.
        if (!(world.currentScreen instanceof ItemShopDialog) || ((ItemShopDialog)world.currentScreen).category != category) {
            world.pushScreen(new ItemShopDialog(world, category, Caption.bv, tab));
        }
        else if (((ItemShopDialog)world.currentScreen).tabBar.model.selectedIndex == tab) {
            ((ItemShopDialog)world.currentScreen).loadCategory(tab);
        }
    }
    
    /**
     * Fills tab n from WorldScreen's goods only when the selected tab has no items yet; a tab that
     * is already filled is never reloaded.
     */
    public final void loadCategory(final int n) {
        if (this.itemGrid[this.tabBar.model.selectedIndex] == null) {
            this.categoryLoaded[n] = false;
            this.itemGrid[n] = new ItemInstance[WorldScreen.getInstance().items.size()];
            // Grid at (7, title height + 25), 288x150 visible, with 50 px rows and ceil(count/3)
            // rows of 3; for example, 7 goods give 3 rows.
            this.gridLayouts[n] = new SelectableGrid((byte)1, 7, this.getTitleHeight() + 3 + 22, this.cellWidth * 3, this.cellHeight * 3, this.cellHeight, Utlis.ceilDivide(this.itemGrid[n].length, 3), 3);
            this.cellButtons[n] = new Button[this.itemGrid[n].length];
            this.cellSlots[n] = new ScrollBar[this.itemGrid[n].length];
            int n2 = 0;
            // Walks rows and columns with a flat index n2 and stops after the last good, so 7
            // goods fill rows 0 and 1 and only column 0 of row 2.
            for (int i = 0; i < this.gridLayouts[n].itemCount; ++i) {
                final int n3 = i * this.cellHeight;
                for (int j = 0; j < this.gridLayouts[n].baseIndex; ++j) {
                    final int n4 = j * this.cellWidth;
                    this.itemGrid[n][n2] = (ItemInstance)WorldScreen.getInstance().items.elementAt(n2);
                    // Each cell's button sits at (col*96 + 40, row*50 + 14) inside the grid and is
                    // given the good's currency type.
                    this.cellButtons[n][n2] = new Button(n4 + 40, n3 + 14, 0, 0, "", this, 1000, this.itemGrid[n][n2].getCurrencyType());
                    this.cellSlots[n][n2] = new ForwardingBar((byte)1, 0, 0, this.cellButtons[n][i].width, this.cellButtons[n][i].height, this.cellButtons[n][i].height, 1, this.gridLayouts[n]);
                    ++n2;
                    if (n2 >= this.cellButtons[n].length) {
                        break;
                    }
                }
                if (n2 >= this.cellButtons[n].length) {
                    break;
                }
            }
        }
    }
    
    @Override
    public final void selectTab(final int n) {
        super.selectTab(n);
        // Acts only on option page 0, and only after the constructor has assigned tabBar; it
        // re-applies the current tab and requests its goods if they are still missing.
        if (this.tabBar != null && super.options.selectedIndex == 0) {
            this.tabBar.setSelectedIndex(this.tabBar.model.selectedIndex);
            this.rebuildGrids();
        }
    }
    
    /**
     * Clears hover and selection, switches category to the selected tab's kind, and on a tab with
     * no goods marks it pending and sends a request.
     */
    private void rebuildGrids() {
        this.selectedIndex = -1;
        this.hoverIndex = -1;
        this.category = this.categoryKinds[this.tabBar.model.selectedIndex];
        if (this.itemGrid[this.tabBar.model.selectedIndex] == null) {
            this.categoryLoaded[this.tabBar.model.selectedIndex] = true;
            switch (this.category) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 8: {
                    // Tabbed categories ask by category and 1-based tab, so category 20 on tab 2
                    // sends sendItemPair(20, 3); all other categories ask by category alone.
                    WorldScreen.sendItemPair(this.category, this.tabBar.model.selectedIndex + 1);
                    break;
                }
                default: {
                    WorldScreen.sendItemRequest(this.category);
                    break;
                }
            }
        }
    }
    
    @Override
    public final void onAction(final int n) {
    }
    
    @Override
    public final void draw(final CanvasRenderer canvasRenderer) {
        super.draw(canvasRenderer);
        if (super.options.selectedIndex == 0) {
            this.tabBar.draw(canvasRenderer);
            // A pending tab shows only the tab bar.
            if (this.categoryLoaded[this.tabBar.model.selectedIndex]) {
                return;
            }
            this.drawChild(canvasRenderer, this.gridLayouts[this.tabBar.model.selectedIndex]);
            int n = 0;
            final int offsetX = canvasRenderer.offsetX;
            final int offsetY = canvasRenderer.offsetY;
            for (int i = 0; i < this.gridLayouts[this.tabBar.model.selectedIndex].itemCount; ++i) {
                final int n2 = i * this.cellHeight;
                for (int j = 0; j < this.gridLayouts[this.tabBar.model.selectedIndex].baseIndex; ++j) {
                    final int n3 = j * this.cellWidth;
                    // Only rows the grid reports as visible are painted, but n still advances past
                    // hidden rows so it stays the flat item index.
                    if (this.gridLayouts[this.tabBar.model.selectedIndex].isVisibleIndex(i)) {
                        // Each cell is a 93x47 frame with the icon 5 px in and the name, cut to 28
                        // characters, at y 39.
                        this.drawDialogFrameSimple(canvasRenderer, n3, n2, this.cellWidth - 3, 47, -22, 55, 56);
                        this.drawItemSlotNoBg(canvasRenderer, n3 + 5, n2 + 5, this.itemGrid[this.tabBar.model.selectedIndex][n], this.hoverIndex == n);
                        final int offsetX2 = canvasRenderer.offsetX;
                        final int offsetY2 = canvasRenderer.offsetY;
                        mFont.drawText(mFont.fontDefault, canvasRenderer, Utlis.capitalizeAndTruncate(this.itemGrid[this.tabBar.model.selectedIndex][n].getTemplate().name, 28), n3 + 5, n2 + 39, 0, -6488, -10275328);
                        // The price is drawn relative to the cell's button by moving the transform
                        // there, then restoring the saved offsets.
                        this.saveRestoreTransform(canvasRenderer, offsetX2 + this.cellButtons[this.tabBar.model.selectedIndex][n].cx, offsetY2 + this.cellButtons[this.tabBar.model.selectedIndex][n].cy);
                        mFont.drawText(mFont.fontDefault, canvasRenderer, Caption.ap + " " + Utlis.numberFormat(this.itemGrid[this.tabBar.model.selectedIndex][n].getAmount()), 0, -6, 0, -1, -11184811);
                        this.cellButtons[this.tabBar.model.selectedIndex][n].draw(canvasRenderer);
                        this.saveRestoreTransform(canvasRenderer, offsetX2, offsetY2);
                    }
                    if (++n >= this.cellButtons[this.tabBar.model.selectedIndex].length) {
                        break;
                    }
                }
                if (n >= this.cellButtons[this.tabBar.model.selectedIndex].length) {
                    break;
                }
            }
            this.clearBackground(canvasRenderer);
        }
    }
    
    @Override
    public final void update4() {
        super.update4();
        if (super.options.selectedIndex == 0) {
            this.tabBar.reset();
            if (this.categoryLoaded[this.tabBar.model.selectedIndex]) {
                return;
            }
            this.gridLayouts[this.tabBar.model.selectedIndex].animate();
            for (int i = 0; i < this.cellButtons[this.tabBar.model.selectedIndex].length; ++i) {
                this.cellButtons[this.tabBar.model.selectedIndex][i].update4();
                this.cellSlots[this.tabBar.model.selectedIndex][i].animate();
                // A button shows as pressed exactly while its slot reports a press index other
                // than -1.
                if (this.cellSlots[this.tabBar.model.selectedIndex][i].pressIndex != -1) {
                    this.cellButtons[this.tabBar.model.selectedIndex][i].pressed = true;
                }
                else {
                    this.cellButtons[this.tabBar.model.selectedIndex][i].pressed = false;
                }
            }
            // During task 3 in categories 4 or 5, the tracker is shown on this shop: at (cx+80,
            // cy+80) when lastMp is 0, at the top-right corner (cx+width-10, cy+10) when it is 1,
            // and at its previous position for any other lastMp.
            if (WorldScreen.getInstance().currentTaskIndex == 3 && (this.category == 4 || this.category == 5)) {
                if (WorldScreen.getInstance().lastMp == 0) {
                    final int trackerX = this.cx + 80;
                    DataCenter.gI().taskProgressTracker.setPosition(trackerX, this.cy + 80);
                }
                else if (WorldScreen.getInstance().lastMp == 1) {
                    final int trackerX2 = this.cx + this.width - 10;
                    DataCenter.gI().taskProgressTracker.setPosition(trackerX2, this.cy + 10);
                }
                DataCenter.gI().taskProgressTracker.visible = true;
            }
        }
    }
    
    @Override
    public final Vector buildHitRegions() {
        final Vector buildHitRegions = super.buildHitRegions();
        if (super.options.selectedIndex != 0) {
            return buildHitRegions;
        }
        // A pending tab gets only the tab bar region.
        if (this.categoryLoaded[this.tabBar.model.selectedIndex]) {
            buildHitRegions.addElement(this.tabBar.getHoveredEvent());
            return buildHitRegions;
        }
        for (int i = 0; i < this.cellButtons[this.tabBar.model.selectedIndex].length; ++i) {
            // A cell's screen position is the grid origin plus the button offset, with the grid's
            // scroll offset subtracted vertically.
            final int n = this.gridLayouts[this.tabBar.model.selectedIndex].cx + this.cellButtons[this.tabBar.model.selectedIndex][i].cx;
            final int offset = this.gridLayouts[this.tabBar.model.selectedIndex].cy + this.cellButtons[this.tabBar.model.selectedIndex][i].cy - this.gridLayouts[this.tabBar.model.selectedIndex].offset;
            // only cells lying fully inside the visible grid area get hit regions
            if (Utlis.inRange(this.gridLayouts[this.tabBar.model.selectedIndex].cx, this.gridLayouts[this.tabBar.model.selectedIndex].cy, this.gridLayouts[this.tabBar.model.selectedIndex].cx + this.gridLayouts[this.tabBar.model.selectedIndex].width, this.gridLayouts[this.tabBar.model.selectedIndex].cy + this.gridLayouts[this.tabBar.model.selectedIndex].height, n, offset) && Utlis.inRange(this.gridLayouts[this.tabBar.model.selectedIndex].cx, this.gridLayouts[this.tabBar.model.selectedIndex].cy, this.gridLayouts[this.tabBar.model.selectedIndex].cx + this.gridLayouts[this.tabBar.model.selectedIndex].width, this.gridLayouts[this.tabBar.model.selectedIndex].cy + this.gridLayouts[this.tabBar.model.selectedIndex].height, n + this.cellButtons[this.tabBar.model.selectedIndex][i].width, offset + this.cellButtons[this.tabBar.model.selectedIndex][i].height)) {
                // The slot is moved to the cell's scrolled position, so its region follows the
                // scroll.
                this.cellSlots[this.tabBar.model.selectedIndex][i].cx = (short)n;
                this.cellSlots[this.tabBar.model.selectedIndex][i].cy = (short)offset;
                buildHitRegions.addElement(new GuiEvent(2000 + i, this.cellSlots[this.tabBar.model.selectedIndex][i].cx, this.cellSlots[this.tabBar.model.selectedIndex][i].cy, this.cellSlots[this.tabBar.model.selectedIndex][i].cx + this.cellSlots[this.tabBar.model.selectedIndex][i].width, this.cellSlots[this.tabBar.model.selectedIndex][i].cy + this.cellSlots[this.tabBar.model.selectedIndex][i].height, this.cellSlots[this.tabBar.model.selectedIndex][i], this));
                // Icon region: 28x28, starting 35 px left of and 9 px above the button, which is
                // col*96 + 5, row*50 + 5, the spot where draw paints the icon.
                buildHitRegions.addElement(new GuiEvent(3000 + i, n - 35, offset - 9, n - 35 + 28, offset - 9 + 28, this.gridLayouts[this.tabBar.model.selectedIndex], this));
            }
        }
        // The tab bar region and a grid-wide 1002 region are added after the cells.
        buildHitRegions.addElement(this.tabBar.getHoveredEvent());
        buildHitRegions.addElement(new GuiEvent(1002, this.gridLayouts[this.tabBar.model.selectedIndex].cx, this.gridLayouts[this.tabBar.model.selectedIndex].cy, this.gridLayouts[this.tabBar.model.selectedIndex].cx + this.gridLayouts[this.tabBar.model.selectedIndex].width, this.gridLayouts[this.tabBar.model.selectedIndex].cy + this.gridLayouts[this.tabBar.model.selectedIndex].height, this.gridLayouts[this.tabBar.model.selectedIndex], this));
        return buildHitRegions;
    }
    
    @Override
    public final void onPointerPressed(final GuiEvent guiEvent, final int n, final int n2) {
        super.onPointerPressed(guiEvent, n, n2);
        if (super.options.selectedIndex != 0) {
            return;
        }
        this.selectedIndex = -1;
        this.hoverIndex = -1;
        if (!this.categoryLoaded[this.tabBar.model.selectedIndex]) {
            // Icon regions (3000 and up) are tested before cell regions (2000 and up), because
            // those ids also pass the 2000 test.
            if (guiEvent.type >= 3000) {
                this.hoverIndex = guiEvent.type - 3000;
                // The tooltip is anchored at the icon's x + 30 and the icon's top edge, in
                // scrolled screen coordinates.
                this.tooltip = createItemTooltip(this, this.gridLayouts[this.tabBar.model.selectedIndex].cx + this.cellButtons[this.tabBar.model.selectedIndex][this.hoverIndex].cx - 35 + 30, this.gridLayouts[this.tabBar.model.selectedIndex].cy + this.cellButtons[this.tabBar.model.selectedIndex][this.hoverIndex].cy - this.gridLayouts[this.tabBar.model.selectedIndex].offset - 9, 28, this.itemGrid[this.tabBar.model.selectedIndex][this.hoverIndex]);
            }
            else if (guiEvent.type >= 2000) {
                this.selectedIndex = guiEvent.type - 2000;
                // Opens BuyItemDialog for the cell with the tab's current category, which
                // BuyItemDialog keeps as mode4.
                super.screen.pushScreen(new BuyItemDialog(super.screen, this.itemGrid[this.tabBar.model.selectedIndex][this.selectedIndex], this.category));
            }
        }
        switch (guiEvent.type) {
            // Event 1001 comes from the tab bar's menu; it switches tabs only when the bar reports
            // a hovered tab, then requests that tab's goods if they are missing.
            case 1001: {
                if (guiEvent.target.hoverIndex >= 0) {
                    this.tabBar.setSelectedIndex(guiEvent.target.hoverIndex);
                    this.rebuildGrids();
                    break;
                }
                break;
            }
        }
    }
}
