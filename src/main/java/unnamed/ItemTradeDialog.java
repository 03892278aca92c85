/*
 * Runs a window whose first tab takes an item into a slot, shows what it gives back in a 24-cell
 * preview grid and sends a removal request to the server. On that tab, event type 0 asks for
 * confirmation, and the answer event 2001 sends packet -51 with the item's container and index.
 * read handles the replies: -52 fills savedBag, which update4 copies into the grid, and a
 * successful result stores an effect, empties the slot and sets confirming until the tab changes.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemTradeDialog extends EquipmentDialog {
    public ItemInstance[] equipSlots = new ItemInstance[1];
    public ItemInstance[] bagSlots = new ItemInstance[24];
    public ItemInstance[] savedBag;
    private SelectableGrid[] buttons = new SelectableGrid[3];
    private Button actionButton;
    public int slotMode;
    public SkillEffect pendingEffect;
    public boolean confirming;

    public ItemTradeDialog(AbstractMenuScreen screen) {
        super(screen, new String[]{Caption.menuTitles[8], Caption.bagTabTitle});
        setDialogSize(width, height + 32);
        // buttons[0] is the item slot and buttons[2] the preview grid whose 24 cells map onto
        // bagSlots; buttons[1] gets no hit region.
        buttons[0] = new SelectableGrid((byte)1, 202, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        buttons[1] = new SelectableGrid((byte)1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        buttons[2] = new SelectableGrid((byte)0, 14, getTitleHeight() + 20, 128, 192, 32, 6, 4);
        actionButton = addLabel(width - 70, height - 33, Caption.actionLabel, this, 0, -8);
        addItem(actionButton, 0);
    }

    @Override
    public final void refreshBagItems() {
        // Keeps only upgradable bag items, packed to the front of an array as long as the bag: [A,
        // null, B (not upgradable), C] gives [A, C, null, null].
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int count = 0;
        for(int i = 0; i < Char.gI().arrItemBag.length; i++)
            if(Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].isUpgradable()) {
                bagItems[count] = Char.gI().arrItemBag[i];
                count++;
            }

    }

    @Override
    public final void selectTab(int i) {
        super.selectTab(i);
        // After a finished removal, changing tab empties the slot and ends the result display.
        if(confirming)
            equipSlots[0] = null;
        confirming = false;
    }

    @Override
    public final void update4() {
        super.update4();
        if(((TabbedMenu)this).options.selectedIndex == 0) {
            // bagSlots is rebuilt from scratch on every update while tab 0 is shown, and it stays
            // empty while confirming.
            for(int i = 0; i < bagSlots.length; i++)
                bagSlots[i] = null;

            if(!confirming) {
                // With no item in the slot the server's list is dropped, so a new item uses the
                // local preview until another -52 reply arrives.
                if(equipSlots[0] == null)
                    savedBag = null;
                else
                if(savedBag != null) {
                    for(int j = 0; j < savedBag.length; j++) {
                        bagSlots[j] = savedBag[j];
                        bagSlots[j].premium = true;
                    }

                } else {
                    // Without a server list, the preview is a fresh instance of the item's own
                    // template plus one cell per type-14 sub-option. Each of those cells takes the
                    // first ItemTemplate whose trimmed name matches case-insensitively.
                    bagSlots[0] = new ItemInstance(equipSlots[0].templateId);
                    ItemOption[] arrayOption;
                    if((arrayOption = equipSlots[0].getSubItems()) != null) {
                        for(int k = 0; k < arrayOption.length; k++)
                            if(arrayOption[k].getTemplate().type == 14) {
                                // Only the first empty cell is tried; if no template name matches
                                // it stays empty and the next type-14 option reuses it.
                                for(int i1 = 0; i1 < bagSlots.length; i1++)
                                    if(bagSlots[i1] == null) {
                                        for(int i2 = 0; i2 < DataCenter.gI().ItemTemplate.length; i2++)
                                            if(DataCenter.gI().ItemTemplate[i2].name.trim().toLowerCase().equals(arrayOption[k].getTemplate().name.trim().toLowerCase())) {
                                                bagSlots[i1] = new ItemInstance(DataCenter.gI().ItemTemplate[i2].id);
                                                bagSlots[i1].premium = true;
                                                break;
                                            }

                                        break;
                                    }

                            }

                    }
                }
            }
            for(int l = 0; l < buttons.length; l++)
                buttons[l].animate();

        } else {
            refreshBagItems();
        }
        // The effect advances once per update on every tab and is dropped when finished.
        if(pendingEffect != null) {
            pendingEffect.advanceOnce();
            if(pendingEffect.isFinished())
                pendingEffect = null;
        }
    }

    @Override
    public final void draw(CanvasRenderer renderer) {
        // When getLastIndex() is 0 or below, the plain frame with Caption.dialogTitle replaces the
        // tabbed drawing.
        if(getLastIndex() <= 0)
            drawDialogWithOptions(renderer, cx, cy, width, height, Caption.dialogTitle, (byte)2, ((DialogScreen)this).dialogActive);
        else
            super.draw(renderer);
        if(((TabbedMenu)this).options.selectedIndex == 0) {
            mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.removeTitle, 14, getTitleHeight() + 9, 0, -10831436, -16777216);
            // The sprite shifts 0 to 2 pixels left in steps of 3 ticks: tick 7 gives 7 / 3 % 3 =
            // 2.
            SpriteDrawer.drawSprite(renderer, 95, -360, buttons[0].cx - 40 - DataCenter.gI().gameTick / 3 % 3, getTitleHeight() + 25, 20);
            if(confirming) {
                // The text blinks: it shows on ticks whose remainder by 20 is 13 to 19, 7 of every
                // 20.
                if(DataCenter.gI().gameTick % 20 > 12)
                    mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.processingText, 149, getTitleHeight() + 108, 0, -2560, -16777216);
            } else {
                mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.removeHint, 149, getTitleHeight() + 68, 0, -30976, -16777216);
            }
            drawItemSlot(renderer, buttons[0].cx, buttons[0].cy, equipSlots[0], buttons[0].hoverIndex >= 0, Caption.slotLabels[0]);
            drawChild(renderer, buttons[2]);
            for(int i = 0; i < buttons[2].itemCount; i++) {
                // Cell (row i, column j) shows bagSlots[i * baseIndex + j] at j and i times
                // itemSize.
                for(int j = 0; j < buttons[2].baseIndex; j++)
                    drawItemSlotNoBg(renderer, j * buttons[2].itemSize, i * buttons[2].itemSize, bagSlots[i * buttons[2].baseIndex + j], i * buttons[2].itemCount + j == buttons[2].hoverIndex, "");

            }

            clearBackground(renderer);
            if(pendingEffect != null)
                pendingEffect.renderAt(renderer, buttons[0].cx + buttons[0].itemSize / 2, buttons[0].cy + buttons[0].itemSize / 2);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector vector = super.buildHitRegions();
        if(((TabbedMenu)this).options.selectedIndex == 0) {
            // Grid i gets event id i + 1001, so the slot sends 1001 and the preview grid 1003.
            for(int i = 0; i < buttons.length; i++)
                if(i != 1)
                    vector.addElement(buttons[i].createEvent(i + 1001, this));

        }
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int i, int v) {
        // On the last tab an event of type 0 closes the window; the base handler still runs after
        // it.
        if(((TabbedMenu)this).options.selectedIndex == getLastIndex() && event.type == 0)
            onClose();
        super.onPointerPressed(event, i, v);
        if(((TabbedMenu)this).options.selectedIndex == 0)
            switch(event.type) {
            case 0:
                requestRemove(true);
                return;

            case 1001:
                if(equipSlots[0] == null) {
                    selectTab(2);
                    DataCenter.gI().currentScreen.showLargeToast(Caption.noItemSelected, -1);
                } else {
                    slotMode = 1;
                    selectSlot(event.target, event.target.hoverIndex);
                    tooltip = createItemTooltipFromEvent(event, this, equipSlots[0]);
                }
                break;

            case 1002:
                slotMode = 0;
                selectSlot(event.target, event.target.hoverIndex);
                tooltip = createItemTooltipFromEvent(event, this, equipSlots[1]);
                break;

            case 1003:
                slotMode = 0;
                selectSlot(event.target, event.target.hoverIndex);
                if(event.target.hoverIndex >= 0) {
                    SelectableGrid selectableGrid;
                    // Hover h maps to row h / itemCount and column h % itemCount, then to cell
                    // column + row * baseIndex, which is checked against the 24 slots.
                    int i1 = event.target.hoverIndex / (selectableGrid = (SelectableGrid)event.target).itemCount;
                    int k = event.target.hoverIndex % selectableGrid.itemCount;
                    if((k += i1 * selectableGrid.baseIndex) >= 0 && k < bagSlots.length)
                        tooltip = createItemTooltipFromEventNoCheck(event, this, bagSlots[k]);
                }
                break;

            case 2001:
                requestRemove(false);
                break;
            }
    }

    private void selectSlot(ScrollBar scrollBar, int i) {
        // Clears the hover on every grid first, so only one cell is highlighted at a time.
        for(int k = 0; k < buttons.length; k++)
            buttons[k].hoverIndex = -1;

        scrollBar.hoverIndex = i;
    }

    /**
     * The answers to -52, what the item put in gives back (short n, then n items as
     * ItemInstance.readFrom reads them), and to -51 (and what opens the window): byte result, 0
     * when the window only opens; after the split, the rest as readResult reads it. The item put
     * in is gone then.
     */
    public static void read(Packet packet) {
        // Both packet kinds act on the dialog that workshop returns for this class.
        ItemTradeDialog dialog = workshop(ItemTradeDialog.class, ItemTradeDialog::new);
        if(packet.type == -52) {
            dialog.savedBag = new ItemInstance[packet.readShort()];
            for(int i = 0; i < dialog.savedBag.length; i++) {
                dialog.savedBag[i] = new ItemInstance();
                dialog.savedBag[i].readFrom(packet);
            }
        } else if(packet.readByte() != 0) {
            dialog.pendingEffect = readResult(packet);
            dialog.equipSlots[0] = null;
            dialog.confirming = true;
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
        for(int i = 0; i < equipSlots.length; i++)
            if(equipSlots[i] != null && equipSlots[i].ownerId >= 0) {
                Char.gI().getItemContainer(equipSlots[i].extraCount)[equipSlots[i].ownerId] = equipSlots[i];
                equipSlots[i] = null;
            }

    }

    private void requestRemove(boolean askFirst) {
        try {
            // Only an item with enhanceLevel above 0 is sent; empty slots and level 0 end in the
            // toast below.
            if(equipSlots[0] != null && equipSlots[0].enhanceLevel > 0) {
                if(askFirst) {
                    // Asks first; the reply event 2001 calls back with askFirst false.
                    DataCenter.gI().currentScreen.showMessage(Caption.removeConfirm, 2001, this);
                    return;
                }
                Packet packet;
                (packet = new Packet((byte)-51)).writeByte(equipSlots[0].extraCount);
                packet.writeShort(equipSlots[0].ownerId);
                packet.send();
                return;
            }
            DataCenter.gI().currentScreen.showLargeToast(Caption.removeTitle, -65536);
        } catch(Exception exception) {
            Utlis.println(exception);
        }
    }
}
