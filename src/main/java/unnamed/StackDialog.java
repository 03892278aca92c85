/*
 * Shows a grid of stackItems, but only on EquipmentDialog's first tab. There update4 animates the
 * grid, draw paints it and its items, and buildHitRegions turns it into event 1001.
 * onPointerPressed opens a tooltip for the pressed cell. onClose returns every held item to the
 * container and cell it records, then empties the array.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;

import java.util.Vector;

/**
 * The stacking workshop as ItemTooltipDialog fills it from the bag tab (events 138/139): up to 16
 * items that pass isMaxedSingle, one per template, in stackItems. type is 1 once the grid has been
 * tapped. Nothing in the client opens this window; the server would. It sends nothing; what is
 * put in goes back on close.
 */
public class StackDialog extends EquipmentDialog {
    public ItemInstance[] stackItems = new ItemInstance[16];
    public int type;
    // The 4 by 4 grid of stackItems (event 1001).
    private SelectableGrid grid;

    public StackDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
        // draw indexes stackItems as row * baseIndex + column, so the grid's rows times columns
        // must not pass the 16 cells of stackItems.
        this.grid = new SelectableGrid((byte) 1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
    }

    @Override
    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            this.grid.animate();
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        super.draw(g);
        if (this.options.selectedIndex != 0) {
            return;
        }
        drawChild(g, this.grid);
        for (int r = 0; r < this.grid.itemCount; r++) {
            for (int c = 0; c < this.grid.baseIndex; c++) {
                int index = r * this.grid.baseIndex + c;
                // x and y are column and row times itemSize, offsets inside the grid and not
                // screen positions.
                drawItemSlotNoBg(g, c * this.grid.itemSize, r * this.grid.itemSize, this.stackItems[index], index == this.grid.hoverIndex, "");
            }
        }
        clearBackground(g);
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            regions.addElement(this.grid.createEvent(1001, this));
        }
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        super.onPointerPressed(event, x, y);
        // A press outside any cell (hoverIndex below 0) is ignored and leaves the current tooltip.
        if (this.options.selectedIndex == 0 && event.type == 1001 && event.target.hoverIndex >= 0) {
            // type is set to 1 here and nothing in this class resets it.
            this.type = 1;
            this.tooltip = createItemTooltipFromEvent(event, this, this.stackItems[event.target.hoverIndex]);
        }
    }

    /**
     * What was put in goes back to the cell it came from.
     */
    @Override
    public final void onClose() {
        super.onClose();
        for (int i = 0; i < this.stackItems.length; i++) {
            if (this.stackItems[i] != null) {
                // extraCount picks the container and ownerId the cell in it. The slot is nulled
                // afterwards, so a repeated close writes nothing.
                Char.gI().getItemContainer(this.stackItems[i].extraCount)[this.stackItems[i].ownerId] = this.stackItems[i];
                this.stackItems[i] = null;
            }
        }
    }
}
