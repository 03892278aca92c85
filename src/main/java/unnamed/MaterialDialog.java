/*
 * Lays a one-cell main slot and a material grid over EquipmentDialog's first tab, and they are
 * animated, drawn and hittable only while options.selectedIndex is 0. buildHitRegions turns the
 * grids into events 1001 and 1002. onPointerPressed maps those events back to mode, the pressed
 * cell and a tooltip for that cell's item. onClose writes every held item back into the container
 * and cell it records, then empties both arrays.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;

import java.util.Vector;

/**
 * Base of the shield and legendary workshops as ItemTooltipDialog fills them from the bag tab:
 * the main item in slotItems, the materials in materialItems. mode is the grid tapped last, 1 for
 * the main slot and 2 for the material grid. Nothing in the client opens these windows; the
 * server would. They send nothing; what is put in goes back on close.
 */
public abstract class MaterialDialog extends EquipmentDialog {
    public ItemInstance[] slotItems = new ItemInstance[1];
    public ItemInstance[] materialItems = new ItemInstance[6];
    public int mode; // hides WidgetContainer.mode, the screen level
    // The main slot (event 1001) and the 3 by 2 material grid (1002), placed as RefineScreen's.
    private SelectableGrid[] grids = new SelectableGrid[2];

    public MaterialDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
        // The main slot's cell maps to slotItems[0], the array's single cell.
        this.grids[0] = new SelectableGrid((byte) 1, 124, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        // draw indexes materialItems as row * baseIndex + column, so this grid's rows times
        // columns must not go past materialItems' 6 cells.
        this.grids[1] = new SelectableGrid((byte) 1, 14, getTitleHeight() + 20, 64, 96, 32, 3, 2);
    }

    @Override
    public void update4() {
        // The base class updates first, so the grids animate after the dialog's own state has
        // moved on.
        super.update4();
        if (this.options.selectedIndex == 0) {
            for (int i = 0; i < this.grids.length; i++) {
                this.grids[i].animate();
            }
        }
    }

    @Override
    public void draw(CanvasRenderer g) {
        super.draw(g);
        if (this.options.selectedIndex != 0) {
            return;
        }
        // With a single cell, any hovered index of grid 0 means the main slot is highlighted.
        drawItemSlot(g, this.grids[0].cx, this.grids[0].cy, this.slotItems[0], this.grids[0].hoverIndex >= 0, Caption.H);
        drawChild(g, this.grids[1]);
        for (int r = 0; r < this.grids[1].itemCount; r++) {
            for (int c = 0; c < this.grids[1].baseIndex; c++) {
                int index = r * this.grids[1].baseIndex + c;
                // x and y are column and row times itemSize, offsets inside the grid and not
                // screen positions; for example, row 1, column 1 with an itemSize of 32 draws at
                // 32, 32.
                drawItemSlotNoBg(g, c * this.grids[1].itemSize, r * this.grids[1].itemSize, this.materialItems[index], index == this.grids[1].hoverIndex, "");
            }
        }
        clearBackground(g);
    }

    @Override
    public Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            for (int i = 0; i < this.grids.length; i++) {
                // Grid i becomes event type 1001 + i; onPointerPressed relies on this numbering to
                // tell the grids apart.
                regions.addElement(this.grids[i].createEvent(1001 + i, this));
            }
        }
        return regions;
    }

    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        super.onPointerPressed(event, x, y);
        if (this.options.selectedIndex == 0 && (event.type == 1001 || event.type == 1002)) {
            // 1001 gives mode 1 (the main slot) and 1002 gives mode 2 (the material grid).
            this.mode = event.type - 1000;
            // The pressed cell is read before every grid's hover is cleared, then put back on the
            // pressed grid alone, so only one cell across both grids stays highlighted.
            int index = event.target.hoverIndex;
            for (int i = 0; i < this.grids.length; i++) {
                this.grids[i].hoverIndex = -1;
            }
            event.target.hoverIndex = index;
            ItemInstance[] items = this.mode == 1 ? this.slotItems : this.materialItems;
            // A press outside any cell (index -1) leaves the previous tooltip in place.
            if (index >= 0 && index < items.length) {
                this.tooltip = createItemTooltipFromEvent(event, this, items[index]);
            }
        }
    }

    /**
     * What was put in goes back to the cell it came from.
     */
    @Override
    public void onClose() {
        super.onClose();
        for (ItemInstance[] items : new ItemInstance[][]{this.slotItems, this.materialItems}) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    // extraCount picks the container and ownerId the cell in it, the same pair
                    // sendItem writes. The item object itself goes back, and the slot is nulled so
                    // a second close has nothing to return.
                    Char.gI().getItemContainer(items[i].extraCount)[items[i].ownerId] = items[i];
                    items[i] = null;
                }
            }
        }
    }
}
