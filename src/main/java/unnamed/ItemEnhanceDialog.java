/*
 * Turns outer tab 0 into a combining workbench. Staged items sit in bagSlots, shown as a 6 by 4
 * grid, one of them becomes targetSlot[0], and setTargetItem builds resultItem as a preview copy
 * carrying the merged options of all staged items. Each tick, update4 keeps the target in step
 * with the staged items, draw shows the preview and the grid, and a confirmed press sends packet
 * -50 listing each staged item by container code and index. The static read handles the reply by
 * showing the effect and the result, and onClose puts any items still staged back into their
 * containers.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemEnhanceDialog extends EquipmentDialog {

    /**
     * Holds the target in index 0; it is one of the staged items, found again by equals.
     */
    public ItemInstance[] targetSlot = new ItemInstance[1];
    /**
     * Staged items, 24 cells to match the 6-row, 4-column grid in actionSlots[2]; each keeps its
     * extraCount and ownerId so it can be sent and returned to its container.
     */
    public ItemInstance[] bagSlots = new ItemInstance[24];
    /**
     * [0] is the result cell, [1] a second 30-pixel cell that gets no hit region, and [2] the
     * staged-item grid; only [0] and [2] are drawn.
     */
    private SelectableGrid[] actionSlots = new SelectableGrid[3];
    private Button closeButton6;
    /**
     * Set to 1 when the result cell is pressed and to 0 for the other cells.
     */
    public int mode2;
    public SkillEffect effect;
    public ItemInstance resultItem;
    /**
     * While true, update4 leaves the target alone and draw blinks a notice; selectTab clears it.
     */
    public boolean isProcessing;

    public ItemEnhanceDialog(AbstractMenuScreen screen) {
        super(screen, new String[]{Caption.rx[7], Caption.H});
        // Adds 32 pixels of height to the base layout, room for the button placed 33 pixels above
        // the bottom.
        setDialogSize(this.width, this.height + 32);
        this.actionSlots[0] = new SelectableGrid((byte) 1, 202, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.actionSlots[1] = new SelectableGrid((byte) 1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.actionSlots[2] = new SelectableGrid((byte) 0, 14, getTitleHeight() + 20, 128, 192, 32, 6, 4);
        // The button raises event type 0: on tab 0 that starts the confirm step, and on the last
        // tab it closes the dialog.
        this.closeButton6 = addLabel(this.width - 70, this.height - 33, Caption.bi, this, 0, -8);
        addItem(this.closeButton6, 0);
    }

    /**
     * Rebuilds bagItems with only learnable bag items packed to the front, keeping the bag's
     * length; for example a bag of [A, null, B, C] with A and C learnable gives [A, C, null,
     * null].
     */
    @Override
    public final void refreshBagItems() {
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int index = 0;
        for (int i = 0; i < Char.gI().arrItemBag.length; i++) {
            if (Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].isLearnable()) {
                this.bagItems[index] = Char.gI().arrItemBag[i];
                index++;
            }
        }
    }

    @Override
    public final void selectTab(int tab) {
        super.selectTab(tab);
        this.isProcessing = false;
    }

    /**
     * Runs each tick. On tab 0 it keeps targetSlot in step with the staged items and animates the
     * cells; on other tabs it refreshes the filtered bag list; on every tab it advances the effect
     * until it finishes.
     */
    @Override
    public final void update4() {
        super.update4();
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            if (!this.isProcessing) {
                // With no target, the first filled staged cell becomes the target, so staging one
                // item selects it.
                if (this.targetSlot[0] == null) {
                    int index = 0;
                    while (true) {
                        if (index >= this.bagSlots.length) {
                            break;
                        }
                        if (this.bagSlots[index] != null) {
                            setTargetItem(this.bagSlots[index]);
                            break;
                        }
                        index++;
                    }
                } else {
                    boolean found = false;
                    for (int i = 0; i < this.bagSlots.length; i++) {
                        if (this.bagSlots[i] != null && this.bagSlots[i].equals(this.targetSlot[0])) {
                            found = true;
                            break;
                        }
                    }
                    // A target no longer among the staged items is dropped, which also clears the
                    // preview.
                    if (!found) {
                        setTargetItem(null);
                    } else {
                        boolean hasAny = false;
                        for (int i = 0; i < this.bagSlots.length; i++) {
                            if (this.bagSlots[i] != null) {
                                hasAny = true;
                            }
                        }
                        if (!hasAny) {
                            setTargetItem(null);
                        }
                    }
                }
            }
            for (int i = 0; i < this.actionSlots.length; i++) {
                this.actionSlots[i].animate();
            }
        } else {
            refreshBagItems();
        }
        // The effect is dropped once finished, so draw stops rendering it.
        if (this.effect != null) {
            this.effect.advanceOnce();
            if (this.effect.isFinished()) {
                this.effect = null;
            }
        }
    }

    @Override
    public final void draw(CanvasRenderer renderer) {
        // With no tabs the dialog frame is drawn directly; otherwise the base draw handles the
        // tabs and the equipment page.
        if (getLastIndex() <= 0) {
            drawDialogWithOptions(renderer, this.cx, this.cy, this.width, this.height, Caption.q, (byte) 2, ((DialogScreen) this).dialogActive);
        } else {
            super.draw(renderer);
        }
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.nE, 14, getTitleHeight() + 9, 0, -10831436, -16777216);
            if (this.isProcessing) {
                // The processing notice is visible on ticks 13 to 19 of every 20, which makes it
                // blink.
                if (DataCenter.gI().gameTick % 20 > 12) {
                    mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.nI, 149, getTitleHeight() + 108, 0, -2560, -16777216);
                }
            } else if (this.resultItem != null) {
                // The inserted value is enhanceLevel * 6; after setTargetItem, enhanceLevel is the
                // number of options added from matching templates, so 3 shows 18.
                mFont.drawTextWithOutline(mFont.fontLarge, renderer, Utlis.replaceAll(Caption.nG, "" + (this.resultItem.enhanceLevel * 6)), 149, getTitleHeight() + 108, 0, -30976, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.nJ, 149, getTitleHeight() + 124, 0, -10831436, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, renderer, Caption.nK, 149, getTitleHeight() + 140, 0, -10831436, -16777216);
            }
            drawItemSlot(renderer, this.actionSlots[0].cx, this.actionSlots[0].cy, this.resultItem, this.actionSlots[0].hoverIndex >= 0, Caption.I);
            drawChild(renderer, this.actionSlots[2]);
            // Cells are read row by row: row j, column k shows bagSlots[j * baseIndex + k], so
            // with 4 columns row 2, column 1 is slot 9. Positions carry no grid origin and are
            // drawn between drawChild and clearBackground.
            for (int j = 0; j < this.actionSlots[2].itemCount; j++) {
                for (int k = 0; k < this.actionSlots[2].baseIndex; k++) {
                    drawItemSlotNoBg(renderer, k * this.actionSlots[2].itemSize, j * this.actionSlots[2].itemSize, this.bagSlots[(j * this.actionSlots[2].baseIndex) + k], (j * this.actionSlots[2].itemCount) + k == this.actionSlots[2].hoverIndex, "");
                }
            }
            clearBackground(renderer);
            if (this.effect != null) {
                // The effect is centred on the result cell, 15 pixels in from its corner for a
                // 30-pixel cell.
                this.effect.renderAt(renderer, this.actionSlots[0].cx + (this.actionSlots[0].itemSize / 2), this.actionSlots[0].cy + (this.actionSlots[0].itemSize / 2));
            }
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector vector = super.buildHitRegions();
        // Tab 0 adds the result cell as event 1001 and the grid as 1003; actionSlots[1] is
        // skipped.
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            for (int i = 0; i < this.actionSlots.length; i++) {
                if (i != 1) {
                    vector.addElement(this.actionSlots[i].createEvent(i + 1001, this));
                }
            }
        }
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int pointerX, int pointerY) {
        // On the last tab a type-0 press closes the dialog before the base handling runs.
        if (((TabbedMenu) this).options.selectedIndex == getLastIndex() && event.type == 0) {
            onClose();
        }
        super.onPointerPressed(event, pointerX, pointerY);
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            switch (event.type) {
                // The button first asks for confirmation; the confirm reply arrives as event 2001,
                // which then sends.
                case 0:
                    sendCombine(true);
                    return;
                case 1001:
                    // Pressing the result cell with no target switches to tab 2 and shows a hint
                    // instead of a tooltip.
                    if (this.targetSlot[0] == null) {
                        selectTab(2);
                        DataCenter.gI().currentScreen.showLargeToast(Caption.nF, -1);
                        return;
                    }
                    this.mode2 = 1;
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, this.resultItem);
                    return;
                case 1002:
                    this.mode2 = 0;
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, this.targetSlot[1]);
                    return;
                case 1003:
                    this.mode2 = 0;
                    selectSlot(event.target, event.target.hoverIndex);
                    if (event.target.hoverIndex >= 0) {
                        SelectableGrid grid = (SelectableGrid) event.target;
                        // Hover index to slot: row = hover / itemCount, col = hover % itemCount,
                        // slot = row * baseIndex + col. With itemCount 6 and baseIndex 4, hover 7
                        // gives row 1, col 1, slot 5. The range check keeps the index inside
                        // bagSlots.
                        int row = event.target.hoverIndex / grid.itemCount;
                        int col = event.target.hoverIndex % grid.itemCount;
                        int slotIndex = (row * grid.baseIndex) + col;
                        if (slotIndex >= 0 && slotIndex < this.bagSlots.length) {
                            this.tooltip = createItemTooltipFromEventNoCheck(event, this, this.bagSlots[slotIndex]);
                            return;
                        }
                        return;
                    }
                    return;
                case 2001:
                    sendCombine(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears the highlight on this dialog's three cells only, then sets it on the pressed one; it
     * is separate from the equipment page's own selectSlot.
     */
    private void selectSlot(ScrollBar bar, int hoverIndex) {
        for (int i = 0; i < this.actionSlots.length; i++) {
            this.actionSlots[i].hoverIndex = -1;
        }
        bar.hoverIndex = hoverIndex;
    }

    /**
     * The answer to -50 (and what opens the window): byte result, 0 when the window only opens;
     * after the items were joined, the rest as readResult reads it. The target, in its cell again,
     * shows as the result; the other items are gone.
     */
    public static void read(Packet packet) {
        int result = packet.readByte();
        ItemEnhanceDialog dialog = workshop(ItemEnhanceDialog.class, ItemEnhanceDialog::new);
        if (result == 0) {
            return;
        }
        dialog.effect = readResult(packet);
        dialog.resultItem = current(dialog.targetSlot[0], false);
        dialog.targetSlot[0] = null;
        // Staged cells are emptied without returning their items to containers, so a later onClose
        // has nothing to put back.
        for (int i = 0; i < dialog.bagSlots.length; i++) {
            dialog.bagSlots[i] = null;
        }
    }

    /**
     * Puts each staged item back at index ownerId of the container chosen by extraCount, then
     * empties the cell, so both fields must still name the item's place.
     */
    @Override
    public final void onClose() {
        super.onClose();
        for (int i = 0; i < this.bagSlots.length; i++) {
            if (this.bagSlots[i] != null) {
                Char.gI().getItemContainer(this.bagSlots[i].extraCount)[this.bagSlots[i].ownerId] = this.bagSlots[i];
                this.bagSlots[i] = null;
            }
        }
    }

    /**
     * Sends the combine request in two steps: with showConfirm it only opens a confirm message
     * tied to event 2001, and without it builds and sends packet -50. In both cases a missing
     * preview, or one with enhanceLevel 0 because no option was added, stops with a toast.
     */
    private void sendCombine(boolean showConfirm) {
        try {
            if (this.resultItem == null || this.resultItem.enhanceLevel <= 0) {
                DataCenter.gI().currentScreen.showLargeToast(Caption.nE, -65536);
                return;
            }
            if (showConfirm) {
                DataCenter.gI().currentScreen.showMessage(Caption.nH, 2001, this);
                return;
            }
            Packet packet = new Packet((byte) -50);
            Vector vector = new Vector();
            // Items sharing the result's template are sent first
            for (int i = 0; i < this.bagSlots.length; i++) {
                if (this.bagSlots[i] != null) {
                    if (this.bagSlots[i].templateId == this.resultItem.templateId) {
                        // Inserting at 0 reverses the matching items among themselves: slots X, Y,
                        // Z with X and Z matching give Z, X, Y.
                        vector.insertElementAt(this.bagSlots[i], 0);
                    } else {
                        vector.add(this.bagSlots[i]);
                    }
                }
            }
            // Layout: the count as a byte, then for each item its container code as a byte and its
            // index as a short.
            packet.writeByte(vector.size());
            for (int i = 0; i < vector.size(); i++) {
                packet.writeByte(((ItemInstance) vector.get(i)).extraCount);
                packet.writeShort(((ItemInstance) vector.get(i)).ownerId);
            }
            packet.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * Rebuilds the preview from scratch on each call. The result is a copy of the target whose
     * options are the per-id sums over all staged items, plus one added option for each non-target
     * item whose template name matches an option template.
     */
    public final void setTargetItem(ItemInstance item) {
        this.targetSlot[0] = item;
        if (this.targetSlot[0] == null) {
            this.resultItem = null;
            return;
        }
        this.resultItem = this.targetSlot[0].copy();
        // Starts at -1 so that n filled cells count to n - 1, clamped to 0 below; the last step of
        // this method sets the final level from the added options.
        this.resultItem.enhanceLevel = (byte) -1;
        for (int i = 0; i < this.bagSlots.length; i++) {
            if (this.bagSlots[i] != null) {
                ItemInstance itemInstance = this.resultItem;
                itemInstance.enhanceLevel = (byte) (itemInstance.enhanceLevel + 1);
            }
        }
        if (this.resultItem.enhanceLevel < 0) {
            this.resultItem.enhanceLevel = (byte) 0;
        }
        Vector vector = new Vector();
        Vector addedOption = new Vector();
        // Sum option values by option id; other items also add the option named like their template
        for (int i = 0; i < this.bagSlots.length; i++) {
            if (this.bagSlots[i] != null) {
                ItemOption[] options = this.bagSlots[i].getSubItems();
                // Items without options add neither sums nor a template option.
                if (options != null) {
                    if (!this.bagSlots[i].equals(this.targetSlot[0])) {
                        for (int j = 0; j < DataCenter.gI().ItemOptionTemplate.length; j++) {
                            // The match ignores surrounding spaces and case and takes the first
                            // matching template; its option is built from the string id,0,0.
                            if (DataCenter.gI().ItemOptionTemplate[j].name.trim().toLowerCase().equals(this.bagSlots[i].getTemplate().name.trim().toLowerCase())) {
                                addedOption.add(new ItemOption(DataCenter.gI().ItemOptionTemplate[j].id + ",0,0"));
                                break;
                            }
                        }
                    }
                    for (int j = 0; j < options.length; j++) {
                        boolean flag = true;
                        for (int k = 0; k < vector.size(); k++) {
                            // Options with the same n[0] id are folded into the first one seen,
                            // adding their n[1] values through setParam: the target's id 3 value
                            // 10 plus another item's id 3 value 5 gives one id-3 entry of 15.
                            if (((ItemOption) vector.get(k)).n[0] == options[j].n[0]) {
                                ((ItemOption) vector.get(k)).setParam(((ItemOption) vector.get(k)).n[1] + options[j].n[1]);
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            vector.add(options[j]);
                        }
                    }
                }
            }
        }
        // Template options are appended after merging and are not merged, so two items matching
        // the same template add two entries.
        vector.addAll(addedOption);
        this.resultItem.subItemData = ItemInstance.toSubItemString(vector);
        // The final level is the count of added options, which sendCombine requires to be above 0.
        this.resultItem.enhanceLevel = (byte) addedOption.size();
        this.resultItem.premium = true;
    }
}
