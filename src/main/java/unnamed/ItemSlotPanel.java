/*
 * Runs a 16-slot panel of 4x4 cells where items from the character's bag are placed and then
 * submitted to the server. Its first tab shows four hint lines, the slot grid and a confirm
 * button. The confirm button calls rebuildGrids, which sends a count byte followed by each filled
 * slot's ownerId. Other tabs rebuild bagItems every frame from bag items whose template id is in a
 * fixed set. onClose puts each slotted item back into the bag at index ownerId. update4 also
 * places the tutorial pointer for certain pairs of task index and lastMp while this panel is on
 * top of its screen stack.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemSlotPanel extends ItemBagDialog {

    private SelectableGrid slotGrid;
    private Button closeButton7;
    /**
     * A slot holds an item taken from the bag. Its ownerId is used as the bag index the item
     * returns to in onClose and as the id sent in rebuildGrids.
     */
    public ItemInstance[] slots = new ItemInstance[16];

    public ItemSlotPanel(AbstractMenuScreen screen) {
        super(screen, Caption.itemSlotPanelTitle);
        this.closeButton7 = addLabel(this.width / 2 - 35, this.height - 33, Caption.confirmLabel, this, 5002, -8);
        this.addItem(this.closeButton7, 0);
        // ceilDivide(16, 4) gives 4 rows of 4 columns, exactly one cell per slot.
        this.slotGrid = new SelectableGrid((byte) 1, 7, this.getTitleHeight() + 3, 128, 128, 32,
                Utlis.ceilDivide(this.slots.length, 4), 4);
    }

    @Override
    public final void refreshBagItems() {
        // The result has the bag's length. Matching items are packed from index 0 and the rest
        // stay null. If bag entries 2 and 7 match, they become bagItems[0] and bagItems[1].
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int count = 0;
        ItemInstance item;
        for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
            if ((item = Char.gI().arrItemBag[i]) != null && (item.templateId == 171
                    || item.templateId == 172 || item.templateId == 173
                    || item.templateId == 355 || item.templateId == 356
                    || item.templateId == 357 || item.templateId == 358
                    || item.templateId == 359 || item.templateId == 360 || item.templateId == 361
                    || item.templateId == 362 || item.templateId == 363)) {
                this.bagItems[count] = Char.gI().arrItemBag[i];
                count++ ;
            }
        }
    }

    @Override
    public final void onPointerPressed(final GuiEvent guiEvent, final int n, final int n2) {
        // On the last tab, a type-0 event closes the panel before the base handler runs, so
        // slotted items are returned to the bag first.
        if (this.options.selectedIndex == this.getLastIndex() && guiEvent.type == 0) {
            this.onClose();
        }
        super.onPointerPressed(guiEvent, n, n2);
        if (this.options.selectedIndex != 0) {
            return;
        }

        switch (guiEvent.type) {
            case 5001: {
                if (guiEvent.target.hoverIndex < 0) break;
                this.tooltip = createItemTooltipFromEvent(guiEvent, this, this.slots[guiEvent.target.hoverIndex]);
            }
                break;
            case 5002: {
                // 5002 is the confirm button's event type.
                this.rebuildGrids();
            }
                break;
            default:
                break;
        }

    }

    public final void rebuildGrids() {
        if (this.options.selectedIndex != 0) {
            return;
        }
        try {
            // The count byte is written before the ids, so filled slots are counted in a first
            // pass. With slots 0 and 5 holding ownerIds 3 and 9, the packet carries byte 2, then
            // shorts 3 and 9.
            Packet packet = Packet.createPacket123((byte) 0xffffffcb);
            int byteNum = 0;
            for (int i = 0; i < this.slots.length; i++) {
                if (this.slots[i] != null) {
                    byteNum++;
                }
            }
            packet.writeByte(byteNum);
            for (int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] != null) {
                    packet.writeShort(this.slots[i].ownerId);
                }
            }
            packet.send();
            return;
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public final void onAction(int dialogId) {
    }

    /**
     * Hint lines are spaced 16 pixels apart, from title height plus 20 down to plus 68. Cell (i,
     * j) shows slot i * 4 + j, which reaches index 15 at row 3, column 3.
     */
    @Override
    public final void draw(final CanvasRenderer canvasRenderer) {
        super.draw(canvasRenderer);
        if (this.options.selectedIndex == 0) {
            mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.slotPanelHint1, 144,
                    this.getTitleHeight() + 20, 0, -1, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.slotPanelHint2, 144,
                    this.getTitleHeight() + 36, 0, -1, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.slotPanelHint3, 144,
                    this.getTitleHeight() + 52, 0, -1, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.slotPanelHint4, 144,
                    this.getTitleHeight() + 68, 0, -1, -16777216);
            this.drawChild(canvasRenderer, this.slotGrid);
            for (int i = 0; i < this.slotGrid.itemCount; ++i) {
                for (int j = 0; j < this.slotGrid.baseIndex; ++j) {
                    if (this.slotGrid.isVisibleIndex(i)) {
                        this.drawItemSlotNoBg(canvasRenderer, j * this.slotGrid.itemSize,
                                i * this.slotGrid.itemSize, this.slots[i * this.slotGrid.baseIndex + j],
                                i * this.slotGrid.baseIndex + j == this.slotGrid.hoverIndex);
                    }
                }
            }
            this.clearBackground(canvasRenderer);
            this.saveRestoreTransform(canvasRenderer, this.cx + 4, this.cy + this.getTitleHeight());
        }
    }

    /**
     * Tabs other than the first refresh bagItems each frame. The pointer logic below runs only for
     * task indices up to 12 and only while this panel is the top element of its screen stack.
     */
    @Override
    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            this.slotGrid.animate();
        } else {
            this.refreshBagItems();
        }
        if (WorldScreen.getInstance().currentTaskIndex > 12) {
            return;
        }
        if (!((AbstractMenuScreen) this.screen).screenStack.lastElement().equals(this)) {
            return;
        }
        // Each (task index, lastMp) pair picks the template id the pointer guides toward. The
        // pairs (1,1), (2,1), (3,4), (6,3) and (10,5) use showTaskHint. The pairs (7,3) and (11,5)
        // are handled inline.
        if (WorldScreen.getInstance().currentTaskIndex == 1 && WorldScreen.getInstance().lastMp == 1) {
            this.showTaskHint(378);
            return;
        }
        if (WorldScreen.getInstance().currentTaskIndex == 2 && WorldScreen.getInstance().lastMp == 1) {
            this.showTaskHint(194);
            return;
        }
        if (WorldScreen.getInstance().currentTaskIndex == 3 && WorldScreen.getInstance().lastMp == 4) {
            this.showTaskHint(379);
            return;
        }
        if (WorldScreen.getInstance().currentTaskIndex == 6 && WorldScreen.getInstance().lastMp == 3) {
            this.showTaskHint(201);
            return;
        }
        // On a bag tab with no tooltip, the pointer goes to template 207 if the bag has it, else
        // 208, else a fixed spot. On the first tab it points near the confirm button once a slot
        // holds 207.
        if (WorldScreen.getInstance().currentTaskIndex == 7 && WorldScreen.getInstance().lastMp == 3) {
            if (this.options.selectedIndex != 0) {
                if (this.tooltip == null) {
                    if (Char.gI().countItemsInBag(207) > 0) {
                        final int[] itemPosition;
                        if ((itemPosition = Char.gI().findItemPosition(207)) != null) {
                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition[0] + 15,
                                    this.cy + 25 + itemPosition[1] + 15);
                        }
                    } else if (Char.gI().countItemsInBag(208) > 0) {
                        final int[] itemPosition2;
                        if ((itemPosition2 = Char.gI().findItemPosition(208)) != null) {

                            DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition2[0] + 15,
                                    this.cy + 25 + itemPosition2[1] + 15);
                        }
                    } else {
                        DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
                    }
                    DataCenter.gI().taskProgressTracker.visible = true;
                }
                return;
            }
            if (this.countItem(207) > 0) {
                DataCenter.gI().taskProgressTracker.setPosition(this.cx + this.width / 2, this.cy + this.height - 20);
            } else {
                DataCenter.gI().taskProgressTracker.setPosition(this.cx + 160, this.cy + 10);
            }
            DataCenter.gI().taskProgressTracker.visible = true;
        } else {
            if (WorldScreen.getInstance().currentTaskIndex == 10 && WorldScreen.getInstance().lastMp == 5) {
                this.showTaskHint(381);
                return;
            }
            if (WorldScreen.getInstance().currentTaskIndex == 11 && WorldScreen.getInstance().lastMp == 5) {
                if (this.options.selectedIndex != 0) {
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
                    DataCenter.gI().taskProgressTracker.visible = true;
                    return;
                }
                // The test is reversed here: with no 382 in the slots the pointer sits at the
                // lower left, otherwise near the confirm button.
                if (this.countItem(382) == 0) {
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + 40, this.cy + this.height - 35);
                } else {
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + this.width / 2, this.cy + this.height - 20);
                }
                DataCenter.gI().taskProgressTracker.visible = true;
            }
        }
    }

    /**
     * On the first tab the pointer goes near the confirm button once template n is slotted,
     * otherwise to (160, 10). On other tabs, and only without a tooltip, it goes to the item's bag
     * position offset by (15, 40): an item at (40, 64) puts the pointer at (cx + 55, cy + 104).
     */
    private void showTaskHint(final int n) {
        if (this.options.selectedIndex == 0) {
            if (this.countItem(n) > 0) {
                DataCenter.gI().taskProgressTracker.setPosition(this.cx + this.width / 2, this.cy + this.height - 20);
            } else {
                DataCenter.gI().taskProgressTracker.setPosition(this.cx + 160, this.cy + 10);
            }
            DataCenter.gI().taskProgressTracker.visible = true;
        } else if (this.tooltip == null) {
            if (Char.gI().countItemsInBag(n) > 0) {
                final int[] itemPosition;
                if ((itemPosition = Char.gI().findItemPosition(n)) != null) {
                    DataCenter.gI().taskProgressTracker.setPosition(this.cx + itemPosition[0] + 15, this.cy + 25 + itemPosition[1] + 15);
                }
            } else {
                DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
            }
            DataCenter.gI().taskProgressTracker.visible = true;
        }
    }

    /**
     * Sums use counts, not slots: two slots of template n with counts 3 and 1 give 4.
     */
    private int countItem(final int n) {
        int n2 = 0;
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].templateId == n) {
                n2 += this.slots[i].getUseCount();
            }
        }
        return n2;
    }

    @Override
    public final Vector buildHitRegions() {
        final Vector buildHitRegions = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            buildHitRegions.addElement(this.slotGrid.createEvent(5001, this));
        }
        return buildHitRegions;
    }

    /**
     * Each filled slot is written back to the bag at index ownerId and then cleared.
     */
    @Override
    public final void onClose() {
        super.onClose();
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                final int ownerId = this.slots[i].ownerId;
                Char.gI().arrItemBag[ownerId] = this.slots[i];
                this.slots[i] = null;
            }
        }
    }
}
