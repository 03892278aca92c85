/*
 * Adds an equipment page to the bag dialog. When outer tab 1 is open, an inner tab strip switches
 * between the two body sets arrItemBody and arrItemBody2, and eight selectable grids lay out
 * nineteen cells around a preview of the character wearing that set. The constructor builds the
 * strip and the grids once. After that, draw, buildHitRegions and onPointerPressed all key off the
 * same two indexes, the outer options.selectedIndex and tabs.model.selectedIndex, and share one
 * fixed map from grid cells to body indexes 0 to 18. Pressing a cell highlights it through
 * selectSlot and opens a tooltip for the item at its body index, while getItemsFor tells callers
 * which container the current page stands for.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class EquipmentDialog extends ItemBagDialog {

    /**
     * Side of one equipment cell in pixels; every grid position below is a multiple of it, so
     * changing it rescales the whole page.
     */
    private int slotSize = 32;
    /**
     * Indexed [inner tab][grid]. Only rows 0 and 1 are filled, each with eight grids that share
     * one layout, while the outer length comes from Caption.rb, so loops over it must skip null
     * rows.
     */
    private SelectableGrid[][] slotGroups;
    /**
     * Inner tab strip over the equipment page; its model.selectedIndex picks both the body set and
     * the row of slotGroups.
     */
    private ItemListPanel3 tabs;

    /**
     * After a transformation: the item, in its cell again, becomes the result (slot 1), and the
     * materials show what is left of them.
     */
    static void takeBack(ItemInstance[] equipSlots, ItemInstance[] bagSlots) {
        // Slot 0 is read before it is cleared, so this order must stay.
        equipSlots[1] = current(equipSlots[0], false);
        equipSlots[0] = null;
        for (int i = 0; i < bagSlots.length; ++i) {
            bagSlots[i] = current(bagSlots[i], true);
        }
    }

    public EquipmentDialog(AbstractMenuScreen screen, String[] titles) {
        super(screen, titles);
        setDialogSize(299, 218);
        // Builds the strip only while the field is still unset.
        if (this.tabs == null) {
            MenuData menu = new MenuData(500);
            menu.options = Caption.sF;
            // The strip spans the dialog width less 6 and splits the width less 4 evenly among the
            // Caption.sF options; with a width of 299 and two options that is 293, and (293 - 4) /
            // 2 = 144 per tab.
            int tabsWidth = (this.width - 8) + 2;
            int tabItemWidth = (tabsWidth - 4) / Caption.sF.length;
            int tabsY = getTitleHeight() - 3;
            this.tabs = new ItemListPanel3(menu, 3, tabsY, tabsWidth, 23, tabItemWidth, this);
        }
        // The page is eight cells wide and centred: 8 * 32 = 256 pixels, so a 299-wide dialog
        // gives gridX = (299 - 256) / 2 = 21, and the grids start 4 pixels below the tab strip.
        int gridWidth = this.slotSize * 8;
        int gridX = (this.width - gridWidth) / 2;
        int gridY = this.tabs.getBottomEdge() + 4;
        this.slotGroups = new SelectableGrid[Caption.rb.length][];
        // In cells from gridX/gridY the layout is a five-cell column at x 0, another at x 7, a
        // four-cell row at (1, 4), and single cells at (1, 3), (6, 3), (6, 2), (6, 4) and (5, 4).
        // drawEquipSlots walks the columns by itemCount and the row by baseIndex.
        this.slotGroups[0] = new SelectableGrid[8];
        this.slotGroups[0][0] = new SelectableGrid((byte) 1, gridX, gridY, this.slotSize, this.slotSize * 5, this.slotSize, 5, 1);
        this.slotGroups[0][1] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 7), gridY, this.slotSize, this.slotSize * 5, this.slotSize, 5, 1);
        this.slotGroups[0][2] = new SelectableGrid((byte) 1, gridX + this.slotSize, gridY + (this.slotSize << 2), this.slotSize << 2, this.slotSize, this.slotSize, 1, 4);
        this.slotGroups[0][3] = new SelectableGrid((byte) 1, gridX + this.slotSize, gridY + (this.slotSize * 3), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[0][4] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize * 3), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[0][5] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize << 1), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[0][6] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize << 2), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[0][7] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 5), gridY + (this.slotSize << 2), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        // The second body set gets an identical layout, so cell positions match when switching
        // inner tabs.
        this.slotGroups[1] = new SelectableGrid[8];
        this.slotGroups[1][0] = new SelectableGrid((byte) 1, gridX, gridY, this.slotSize, this.slotSize * 5, this.slotSize, 5, 1);
        this.slotGroups[1][1] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 7), gridY, this.slotSize, this.slotSize * 5, this.slotSize, 5, 1);
        this.slotGroups[1][2] = new SelectableGrid((byte) 1, gridX + this.slotSize, gridY + (this.slotSize << 2), this.slotSize << 2, this.slotSize, this.slotSize, 1, 4);
        this.slotGroups[1][3] = new SelectableGrid((byte) 1, gridX + this.slotSize, gridY + (this.slotSize * 3), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[1][4] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize * 3), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[1][5] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize << 1), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[1][6] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 6), gridY + (this.slotSize << 2), this.slotSize, this.slotSize, this.slotSize, 1, 1);
        this.slotGroups[1][7] = new SelectableGrid((byte) 1, gridX + (this.slotSize * 5), gridY + (this.slotSize << 2), this.slotSize, this.slotSize, this.slotSize, 1, 1);
    }

    @Override
    public void draw(CanvasRenderer renderer) {
        try {
            super.draw(renderer);
            // Everything below belongs only to the equipment page, outer tab 1; other tabs get
            // just the base drawing.
            if (((TabbedMenu) this).options.selectedIndex != 1) {
                return;
            }
            // The renderer offset is saved, moved to the dialog origin for the background panel
            // and then put back, so the tab strip and slots are drawn in the original coordinates.
            int savedOffsetX = renderer.offsetX;
            int savedOffsetY = renderer.offsetY;
            saveRestoreTransform(renderer, this.cx, this.cy);
            // The panel fills the area under the title and tabs, 6 pixels in from each side and
            // ending 6 pixels above the bottom.
            int top = (getTitleHeight() + this.tabs.height) - 2;
            int contentHeight = (this.height - top) - 6;
            int contentWidth = this.width - 12;
            GraphicsUtil.drawScaledRegion(renderer, 61, 0, (this.width - contentWidth) / 2, top, contentWidth, contentHeight);
            saveRestoreTransform(renderer, savedOffsetX, savedOffsetY);
            this.tabs.draw(renderer);
            // Inner tab 0 shows the first body set and tab 1 the second; any other index draws no
            // slots.
            switch (this.tabs.model.selectedIndex) {
                case 0:
                    drawEquipSlots(renderer, Char.gI().arrItemBody);
                    return;
                case 1:
                    drawEquipSlots(renderer, Char.gI().arrItemBody2);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Failures are only logged, so the rest of the page is skipped this frame but the
            // exception does not reach the caller.
            Utlis.println(e);
        }
    }

    @Override
    public Vector buildHitRegions() {
        Vector vector = super.buildHitRegions();
        // Hit regions for the strip and the grids are added only on the equipment page; grid i of
        // the current inner tab reports event type 1010 + i, which onPointerPressed decodes.
        if (((TabbedMenu) this).options.selectedIndex == 1) {
            vector.addElement(this.tabs.getHoveredEvent());
            switch (this.tabs.model.selectedIndex) {
                case 0:
                case 1:
                    for (int i = 0; i < this.slotGroups[this.tabs.model.selectedIndex].length; i++) {
                        vector.addElement(this.slotGroups[this.tabs.model.selectedIndex][i].createEvent(i + 1010, this));
                    }
                    break;
            }
        }
        return vector;
    }

    @Override
    public void onPointerPressed(GuiEvent event, int pointerX, int pointerY) {
        try {
            super.onPointerPressed(event, pointerX, pointerY);
            // Outside the equipment page only the base handling applies.
            if (((TabbedMenu) this).options.selectedIndex != 1) {
                return;
            }
            // The set whose items the tooltips show follows the inner tab: tab 1 uses
            // arrItemBody2, any other value arrItemBody.
            ItemInstance[] arrItemBody = Char.gI().arrItemBody;
            if (this.tabs.model.selectedIndex == 1) {
                arrItemBody = Char.gI().arrItemBody2;
            }
            switch (event.type) {
                // Type 500 comes from the tab strip, whose menu was built with id 500; a press
                // outside any tab leaves the selection as it was.
                case 500:
                    if (event.target.hoverIndex >= 0) {
                        this.tabs.setSelectedIndex(event.target.hoverIndex);
                        return;
                    }
                    return;
                // Left column (grid 0): row i maps to the even body index 2 * i, so row 3 shows
                // arrItemBody[6]; drawEquipSlots uses the same map.
                case 1010:
                    selectSlot(event.target, event.target.hoverIndex);
                    switch (event.target.hoverIndex) {
                        case 0:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[0]);
                            return;
                        case 1:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[2]);
                            return;
                        case 2:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[4]);
                            return;
                        case 3:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[6]);
                            return;
                        case 4:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[8]);
                            return;
                        default:
                            return;
                    }
                // Right column (grid 1): row i maps to the odd body index 2 * i + 1, for example
                // row 4 to index 9.
                case 1011:
                    selectSlot(event.target, event.target.hoverIndex);
                    switch (event.target.hoverIndex) {
                        case 0:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[1]);
                            return;
                        case 1:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[3]);
                            return;
                        case 2:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[5]);
                            return;
                        case 3:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[7]);
                            return;
                        case 4:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[9]);
                            return;
                        default:
                            return;
                    }
                // Bottom row (grid 2): column i maps to body index 10 + i.
                case 1012:
                    selectSlot(event.target, event.target.hoverIndex);
                    switch (event.target.hoverIndex) {
                        case 0:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[10]);
                            return;
                        case 1:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[11]);
                            return;
                        case 2:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[12]);
                            return;
                        case 3:
                            this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[13]);
                            return;
                        default:
                            return;
                    }
                // Grids 3 to 7 hold one cell each and map to body indexes 14 to 18 in order,
                // whatever the hover index.
                case 1013:
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[14]);
                    return;
                case 1014:
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[15]);
                    return;
                case 1015:
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[16]);
                    return;
                case 1016:
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[17]);
                    return;
                case 1017:
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, arrItemBody[18]);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Errors are logged and the press is otherwise ignored.
            Utlis.println(e);
        }
    }

    /**
     * Draws the current inner tab's nineteen cells with their captions, then the character preview
     * built from the same item array. The cell-to-index map must stay in step with
     * onPointerPressed, or a tooltip would show a different item than the one drawn.
     */
    private void drawEquipSlots(CanvasRenderer renderer, ItemInstance[] items) {
        try {
            // Declared outside the loops and reassigned by each switch; every index the loops
            // count (five rows, four columns) reaches a case, so each cell draws its own item.
            ItemInstance w = null;
            for (int i = 0; i < this.slotGroups[this.tabs.model.selectedIndex][0].itemCount; i++) {
                switch (i) {
                    case 0:
                        w = items[0];
                        break;
                    case 1:
                        w = items[2];
                        break;
                    case 2:
                        w = items[4];
                        break;
                    case 3:
                        w = items[6];
                        break;
                    case 4:
                        w = items[8];
                        break;
                }
                // Cells step down the column by itemSize, the highlight is on when i equals the
                // grid's hoverIndex, and captions come from Caption.qT by row.
                drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][0].cx, this.slotGroups[this.tabs.model.selectedIndex][0].cy + (this.slotGroups[this.tabs.model.selectedIndex][0].itemSize * i), w, i == this.slotGroups[this.tabs.model.selectedIndex][0].hoverIndex, Caption.qT[i]);
            }
            for (int i = 0; i < this.slotGroups[this.tabs.model.selectedIndex][1].itemCount; i++) {
                switch (i) {
                    case 0:
                        w = items[1];
                        break;
                    case 1:
                        w = items[3];
                        break;
                    case 2:
                        w = items[5];
                        break;
                    case 3:
                        w = items[7];
                        break;
                    case 4:
                        w = items[9];
                        break;
                }
                drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][1].cx, this.slotGroups[this.tabs.model.selectedIndex][1].cy + (this.slotGroups[this.tabs.model.selectedIndex][1].itemSize * i), w, i == this.slotGroups[this.tabs.model.selectedIndex][1].hoverIndex, Caption.qU[i]);
            }
            // The bottom row runs over baseIndex, its column count, and steps right by slotSize.
            for (int i = 0; i < this.slotGroups[this.tabs.model.selectedIndex][2].baseIndex; i++) {
                switch (i) {
                    case 0:
                        w = items[10];
                        break;
                    case 1:
                        w = items[11];
                        break;
                    case 2:
                        w = items[12];
                        break;
                    case 3:
                        w = items[13];
                        break;
                }
                drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][2].cx + (i * this.slotSize), this.slotGroups[this.tabs.model.selectedIndex][2].cy, w, i == this.slotGroups[this.tabs.model.selectedIndex][2].hoverIndex, Caption.qV[i]);
            }
            // A single-cell grid is highlighted when its hoverIndex is 0, the only cell it has.
            drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][3].cx, this.slotGroups[this.tabs.model.selectedIndex][3].cy, items[14], this.slotGroups[this.tabs.model.selectedIndex][3].hoverIndex == 0, Caption.rS[0]);
            drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][4].cx, this.slotGroups[this.tabs.model.selectedIndex][4].cy, items[15], this.slotGroups[this.tabs.model.selectedIndex][4].hoverIndex == 0, Caption.rS[1]);
            drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][5].cx, this.slotGroups[this.tabs.model.selectedIndex][5].cy, items[16], this.slotGroups[this.tabs.model.selectedIndex][5].hoverIndex == 0, Caption.rS[2]);
            drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][6].cx, this.slotGroups[this.tabs.model.selectedIndex][6].cy, items[17], this.slotGroups[this.tabs.model.selectedIndex][6].hoverIndex == 0, Caption.rS[3]);
            drawItemSlot(renderer, this.slotGroups[this.tabs.model.selectedIndex][7].cx, this.slotGroups[this.tabs.model.selectedIndex][7].cy, items[18], this.slotGroups[this.tabs.model.selectedIndex][7].hoverIndex == 0, "M\u1eaft");
            // The character's animation frame advances on every fourth game tick.
            if (DataCenter.gI().gameTick % 4 == 0) {
                Char.gI().updateAnimationFrame();
            }
            int centerX = this.width / 2;
            SpriteDrawer.drawSprite(renderer, 9308, 0, centerX, 150, 3);
            Char character = Char.gI();
            // The preview is rendered at the page centre from a render list built from the shown
            // set, so it wears the items of the selected tab. The argument gameTick / 8 % 2
            // toggles between 0 and 1 every eight ticks.
            character.renderCharacter(renderer, centerX, 123, Char.gI().buildRenderList(items, false), DataCenter.gI().gameTick / 8 % 2, Char.gI().renderAnimationFrame, false);
            Char character2 = Char.gI();
            character2.drawOverhead(renderer, centerX, 68);
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * Clears the highlight on every grid of both pages, skipping null rows and cells, then sets it
     * on the pressed grid, so at most one cell is highlighted at a time.
     */
    private void selectSlot(ScrollBar bar, int hoverIndex) {
        for (int i = 0; i < this.slotGroups.length; i++) {
            if (this.slotGroups[i] != null) {
                for (int j = 0; j < this.slotGroups[i].length; j++) {
                    if (this.slotGroups[i][j] != null) {
                        this.slotGroups[i][j].hoverIndex = -1;
                    }
                }
            }
        }
        bar.hoverIndex = hoverIndex;
    }

    /**
     * Returns the container an item is taken from on the current page: the bag by default, or on
     * the equipment page the body set of the inner tab. It also stamps item.extraCount with a
     * container code, 2 for the first set, 3 for the second and 0 on the last outer tab; this is
     * the same code ItemEnhanceDialog.onClose passes to getItemContainer.
     */
    public final ItemInstance[] getItemsFor(ItemInstance item) {
        ItemInstance[] sourceItems = Char.gI().arrItemBag;
        if (((TabbedMenu) this).options.selectedIndex == 1) {
            if (this.tabs.model.selectedIndex == 0) {
                sourceItems = Char.gI().arrItemBody;
                item.extraCount = 2;
            } else {
                sourceItems = Char.gI().arrItemBody2;
                item.extraCount = 3;
            }
            // Every filled entry of the chosen set gets ownerId set to the template type of the
            // passed item; empty entries are skipped.
            for (int i = 0; i < sourceItems.length; i++) {
                if (sourceItems[i] != null) {
                    sourceItems[i].ownerId = item.getTemplate().type;
                }
            }
        } else if (((TabbedMenu) this).options.selectedIndex == getLastIndex()) {
            item.extraCount = 0;
        }
        return sourceItems;
    }

    @Override
    public final int getSelectedTab() {
        // The equipment page reports tab 0 to callers; other pages defer to the base dialog.
        if (((TabbedMenu) this).options.selectedIndex == 1) {
            return 0;
        }
        return super.getSelectedTab();
    }
}
