package unnamed;

import com.tgame.model.Caption;

import dnd.Char;

import java.util.Vector;

/**
 * Base of the shield and legendary workshops. Tab 0 holds a main slot and a six-cell material
 * grid, filled from the bag tab through ItemTooltipDialog with items that pass accepts: the main
 * item into the main slot, the rest into the grid. mode is the grid tapped last, 1 for the main slot and 2
 * for the grid. onClose puts every item back.
 */
public abstract class MaterialDialog extends EquipmentDialog {
    public ItemInstance[] slotItems = new ItemInstance[1];
    public ItemInstance[] materialItems = new ItemInstance[6];
    public int mode; // hides WidgetContainer.mode, the screen level
    private SelectableGrid[] grids = new SelectableGrid[2];

    public MaterialDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
        this.grids[0] = new SelectableGrid((byte) 1, 124, this.getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.grids[1] = new SelectableGrid((byte) 1, 14, this.getTitleHeight() + 20, 64, 96, 32, 3, 2);
    }

    protected abstract boolean accepts(ItemInstance item);

    @Override
    public final void refreshBagItems() {
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int count = 0;
        for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
            if (Char.gI().arrItemBag[i] != null && this.accepts(Char.gI().arrItemBag[i])) {
                this.bagItems[count++] = Char.gI().arrItemBag[i];
            }
        }
    }

    @Override
    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            for (int i = 0; i < this.grids.length; ++i) {
                this.grids[i].animate();
            }
        } else {
            this.refreshBagItems();
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        super.draw(g);
        if (this.options.selectedIndex == 0) {
            drawItemSlot(g, this.grids[0].cx, this.grids[0].cy, this.slotItems[0], this.grids[0].hoverIndex >= 0, Caption.H);
            this.drawChild(g, this.grids[1]);
            for (int i = 0; i < this.grids[1].itemCount; ++i) {
                for (int j = 0; j < this.grids[1].baseIndex; ++j) {
                    int cell = i * this.grids[1].baseIndex + j;
                    drawItemSlotNoBg(g, j * this.grids[1].itemSize, i * this.grids[1].itemSize, this.materialItems[cell], cell == this.grids[1].hoverIndex);
                }
            }
            this.clearBackground(g);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            for (int i = 0; i < this.grids.length; ++i) {
                regions.addElement(this.grids[i].createEvent(1001 + i, this));
            }
        }
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // As in the other workshop dialogs, the bag tab's button 0 also returns the items.
        if (this.options.selectedIndex == this.getLastIndex() && event.type == 0) {
            this.onClose();
        }
        super.onPointerPressed(event, x, y);
        if (this.options.selectedIndex != 0 || (event.type != 1001 && event.type != 1002)) {
            return;
        }
        int index = event.target.hoverIndex;
        for (int i = 0; i < this.grids.length; ++i) {
            this.grids[i].hoverIndex = -1;
        }
        event.target.hoverIndex = index;
        this.mode = event.type - 1000;
        ItemInstance item = event.type == 1001 ? this.slotItems[0] : index >= 0 ? this.materialItems[index] : null;
        this.tooltip = createItemTooltipFromEvent(event, this, item);
    }

    @Override
    public final void onClose() {
        super.onClose();
        // The main item goes back to the container it came from, materials to the bag, as the
        // take-out buttons do.
        if (this.slotItems[0] != null) {
            Char.gI().getItemContainer(this.slotItems[0].extraCount)[this.slotItems[0].ownerId] = this.slotItems[0];
            this.slotItems[0] = null;
        }
        for (int i = 0; i < this.materialItems.length; ++i) {
            if (this.materialItems[i] != null) {
                Char.gI().arrItemBag[this.materialItems[i].ownerId] = this.materialItems[i];
                this.materialItems[i] = null;
            }
        }
    }
}
