/*
 * A bag dialog holding up to 16 items, shown as a grid on its first tab. Hovering a slot (event
 * 5001) shows a tooltip. The action button (event 5002) sends the count of held items and each
 * one's ownerId. Closing puts every held item back at Char.gI().arrItemBag[ownerId] and empties
 * the slot. read opens either this screen or a BagItemPickerDialog, depending on whether the
 * packet has bytes left.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.io.IOException;
import java.util.Vector;

public class ItemBagScreen extends ItemBagDialog {
    private SelectableGrid itemGrid;
    private Button actionButton2;
    /**
     * Slot contents; a null entry is an empty slot, and ownerId is each item's index in the
     * character's bag.
     */
    public ItemInstance[] items = new ItemInstance[16];

    public ItemBagScreen(AbstractMenuScreen parent) {
        super(parent, Caption.si);
        this.actionButton2 = this.addLabel(width / 2 - 35, this.height - 33, Caption.aP, this, 5002, -8);
        this.addItem(this.actionButton2, 0);
        this.itemGrid = new SelectableGrid((byte)1, 7, this.getTitleHeight() + 3, 128, 128, 32, Utlis.ceilDivide(this.items.length, 4), 4);
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // On the last tab a type-0 event closes the dialog before the parent handles it.
        if (super.options.selectedIndex == this.getLastIndex() && event.type == 0) {
            this.onClose();
        }

        super.onPointerPressed(event, x, y);
        // Grid hover and the submit button only act on the first tab.
        if (super.options.selectedIndex == 0) {
            switch(event.type) {
                case 5001:
                    if (event.target.hoverIndex >= 0) {
                        // The grid's hoverIndex indexes items directly, so it must stay below 16.
                        tooltip = createItemTooltipFromEvent(event, this, items[event.target.hoverIndex]);
                    }
                    return;
                case 5002:
                    ItemBagScreen owner = this;
                    try {
                        // The payload is a count byte, then one short per non-null item in slot
                        // order. Both loops skip the same nulls, so the count matches the shorts
                        // that follow. With items in slots 2 and 5 it is 2, then the two ownerIds.
                        Packet p = Packet.createPacket123((byte)(-86));
                        int count = 0;

                        for(int i = 0; i < owner.items.length; ++i) {
                            if (owner.items[i] != null) {
                                ++count;
                            }
                        }

                        p.writeByte(count);

                        for(int i = 0; i < owner.items.length; ++i) {
                            if (owner.items[i] != null) {
                                p.writeShort(owner.items[i].ownerId);
                            }
                        }

                        p.send();
                        return;
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
            }
        }

    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        super.draw(g);
        if (super.options.selectedIndex == 0) {
            this.drawChild(g, this.itemGrid);

            // itemCount serves as the row count and baseIndex as the column count, so a slot is
            // row * baseIndex + col. With 4 columns, row 1 col 2 is slot 6, which is highlighted
            // when it equals hoverIndex.
            for(int row = 0; row < this.itemGrid.itemCount; ++row) {
                for(int col = 0; col < this.itemGrid.baseIndex; ++col) {
                    if (this.itemGrid.isVisibleIndex(row)) {
                        this.drawItemSlotNoBg(g, col * this.itemGrid.itemSize, row * this.itemGrid.itemSize, this.items[row * this.itemGrid.baseIndex + col], row * this.itemGrid.baseIndex + col == this.itemGrid.hoverIndex);
                    }
                }
            }

            int lineY = 25;
            this.clearBackground(g);
            // The text block is drawn to the right of the grid, 15 pixels per line.
            this.saveRestoreTransform(g, this.cx + 4, this.cy + this.getTitleHeight());
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.eN, this.itemGrid.width + 10, lineY, 0, -1, -16777216);
            lineY += 15;
            // The caption's placeholder is replaced by 500000 in number format.
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.eO, Utlis.numberFormat(500000)), this.itemGrid.width + 10, lineY, 0, -1, -16777216);
            lineY += 15;
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.nr, this.itemGrid.width + 10, lineY, 0, -2560, -16777216);

        }
    }

    @Override
    public final void update4() {
        super.update4();
        if (super.options.selectedIndex == 0) {
            this.itemGrid.animate();
        }
    }

    @Override
    public final Vector buildHitRegions() {
        // The grid's hover region is added only while the first tab is showing.
        Vector regions = super.buildHitRegions();
        if (super.options.selectedIndex == 0) {
            regions.addElement(this.itemGrid.createEvent(5001, this));
        }
        return regions;
    }

    /**
     * The answers to -123/-86 and -123/-85: nothing more opens this window; a list of items (what
     * an exchange took, or the list in its other mode) opens BagItemPickerDialog.
     */
    public static void read(Packet packet) {
        try {
            if (packet.reader.stream.available() == 0) {
                workshop(ItemBagScreen.class, ItemBagScreen::new);
            } else {
                WorldScreen.getInstance().addPending(new BagItemPickerDialog(WorldScreen.getInstance(), packet));
            }
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    @Override
    public final void onClose() {
        super.onClose();

        // Each item returns to its bag slot and is cleared here, so a second close moves nothing.
        for(int i = 0; i < this.items.length; ++i) {
            if (this.items[i] != null) {
                int slot = this.items[i].ownerId;
                Char.gI().arrItemBag[slot] = this.items[i];
                this.items[i] = null;
            }
        }

    }
}
