package unnamed;

import com.tgame.model.Caption;

import dnd.Char;

import java.util.Vector;

/**
 * Tab 0 holds a 16-cell grid, filled from the bag tab through ItemTooltipDialog (events 138/139)
 * with items that pass isMaxedSingle, one per template. type is 1 once the grid has been tapped.
 * onClose puts every item back.
 */
public class StackDialog extends EquipmentDialog {
    public ItemInstance[] stackItems = new ItemInstance[16];
    public int type;
    private SelectableGrid itemGrid;

    public StackDialog(AbstractMenuScreen screen, String title) {
        super(screen, new String[]{title, Caption.H});
        this.itemGrid = new SelectableGrid((byte) 1, 7, this.getTitleHeight() + 3, 128, 128, 32, 4, 4);
    }

    @Override
    public final void refreshBagItems() {
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int count = 0;
        for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
            if (Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].isMaxedSingle()) {
                this.bagItems[count++] = Char.gI().arrItemBag[i];
            }
        }
    }

    @Override
    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            this.itemGrid.animate();
        } else {
            this.refreshBagItems();
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        super.draw(g);
        if (this.options.selectedIndex == 0) {
            this.drawChild(g, this.itemGrid);
            for (int i = 0; i < this.itemGrid.itemCount; ++i) {
                for (int j = 0; j < this.itemGrid.baseIndex; ++j) {
                    int cell = i * this.itemGrid.baseIndex + j;
                    drawItemSlotNoBg(g, j * this.itemGrid.itemSize, i * this.itemGrid.itemSize, this.stackItems[cell], cell == this.itemGrid.hoverIndex);
                }
            }
            this.clearBackground(g);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            regions.addElement(this.itemGrid.createEvent(1001, this));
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
        if (this.options.selectedIndex == 0 && event.type == 1001 && event.target.hoverIndex >= 0) {
            this.type = 1;
            this.tooltip = createItemTooltipFromEvent(event, this, this.stackItems[event.target.hoverIndex]);
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
        for (int i = 0; i < this.stackItems.length; ++i) {
            if (this.stackItems[i] != null) {
                Char.gI().getItemContainer(this.stackItems[i].extraCount)[this.stackItems[i].ownerId] = this.stackItems[i];
                this.stackItems[i] = null;
            }
        }
    }
}
