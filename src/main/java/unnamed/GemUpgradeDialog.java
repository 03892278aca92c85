/*
 * Removes socketed gems from one item: each tick, update4 copies the item in the input cell into a
 * preview without the chosen gems, fills a 16-cell grid with the gems that come out and sums their
 * price. rebuildGrids fills the choice list with the item's gems, kept index-aligned with
 * optionIds. tryUpgrade first asks for confirmation under event 2001 and then sends opcode -47.
 * read handles the answer by moving the input into the result cell and locking the preview until
 * selectTab unlocks it, and onClose returns the input item to its container slot.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class GemUpgradeDialog extends EquipmentDialog {
    /**
     * Index 0 is the input item; index 1 is the preview built in update4 or, after read, the
     * returned item.
     */
    public ItemInstance[] slots = new ItemInstance[2];
    /**
     * Gems that would come out, one per cell of the 4-by-4 grid, rebuilt on every unlocked tick.
     */
    public ItemInstance[] optionItems = new ItemInstance[16];
    /**
     * Grid 0 is the input cell, 1 the result cell, 2 the gem grid; their hit events are 1001, 1002
     * and 1003 in that order.
     */
    private SelectableGrid[] grids = new SelectableGrid[3];
    private Button closeButton10;
    public int selectedSlot;
    /**
     * True while the result from read is on show; update4 then leaves slots and optionItems alone
     * and tryUpgrade refuses with a toast.
     */
    public boolean locked;
    /**
     * Animation played over the result cell, advanced each tick and dropped once finished.
     */
    public SkillEffect effect;
    /**
     * Price drawn under the cells and put into the confirmation text.
     */
    private int totalCost;
    private ChoiceWidget optionSelector;
    /**
     * Parallel to the choice list: index 0 holds -1, meaning every gem, and later indexes hold the
     * upgrade id of each listed gem.
     */
    private Vector optionIds = new Vector();
    private String text = "";

    public GemUpgradeDialog(AbstractMenuScreen parent) {
        super(parent, new String[]{Caption.rx[6], Caption.H});
        // Two 30-pixel single cells at x 162 and 242, then a 4-by-4 grid of 32-pixel cells at x
        // 14.
        this.grids[0] = new SelectableGrid((byte) 1, 162, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.grids[1] = new SelectableGrid((byte) 1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.grids[2] = new SelectableGrid((byte) 1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
        this.closeButton10 = addLabel(this.width - 70, this.height - 33, Caption.t, this, 0, -8);
        addItem(this.closeButton10, 0);
        MenuData menu = new MenuData(1004, new String[]{""});
        // Starts with one empty entry until rebuildGrids gives it the item's gems.
        this.optionSelector = addScrollArea(149, getTitleHeight() + 125, 100, menu.options.length, menu, this, 1);
        this.optionSelector.setSelected(true);
        this.optionSelector.setSelectedIndex(0);
        addItem(this.optionSelector, 0);
    }

    /**
     * Keeps only bag items with an evolution slot, packed from index 0; the array keeps the full
     * bag length, so trailing cells stay null. draw calls this on every frame of any tab but the
     * first.
     */
    public final void refreshBagItems() {
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int index = 0;
        for (int k = 0; k < Char.gI().arrItemBag.length; k++) {
            if (Char.gI().arrItemBag[k] != null && Char.gI().arrItemBag[k].hasEvolutionSlot()) {
                this.bagItems[index] = Char.gI().arrItemBag[k];
                index++;
            }
        }
    }

    public final void selectTab(int index) {
        super.selectTab(index);
        // Leaving the result view unlocks the preview, so the next update4 on tab 0 rebuilds it
        // from the input cell and clears the result cell when there is no input.
        if (this.locked) {
            this.locked = false;
            this.optionItems[1] = null;
        }
    }

    public final void update4() {
        super.update4();
        if (this.options.selectedIndex == 0) {
            if (!this.locked) {
                for (int i = 0; i < this.optionItems.length; i++) {
                    this.optionItems[i] = null;
                }
                this.totalCost = 0;
                // With no input there is nothing to preview.
                if (this.slots[0] == null) {
                    this.slots[1] = null;
                } else {
                    // The preview starts from slots[0].copy(), and only its subItemData is
                    // replaced below.
                    this.slots[1] = this.slots[0].copy();
                    ItemOption[] items = this.slots[1].getSubItems();
                    if (items != null) {
                        Vector keptItems = new Vector();
                        Vector costItems = new Vector();
                        int countEvo = 0;
                        ItemOption evoOption = null;
                        for (int i2 = 0; i2 < items.length; i2++) {
                            // The option with id 298 holds the evolution count that is rewritten
                            // after the loop.
                            if (items[i2].n[0] == 298) {
                                evoOption = items[i2];
                            }
                            int val = items[i2].getUpgradeId();
                            // An option stays on the item when it is not a gem (negative id) or
                            // when a single gem is chosen and this is another one; choice index 0
                            // removes every gem.
                            if (val < 0 || (GemUpgradeDialog.this.optionSelector.options.selectedIndex != 0 && ((Integer) GemUpgradeDialog.this.optionIds.get(GemUpgradeDialog.this.optionSelector.options.selectedIndex)).intValue() != val)) {
                                if (items[i2].getTemplate().type == 8) {
                                    // Counts the type-8 options that remain, which becomes the
                                    // parameter of option 298.
                                    countEvo++;
                                }
                                keptItems.add(items[i2]);
                            } else {
                                int cost = 0;
                                // The price sums the upgrade table up to and including index n[3]:
                                // n[3] = 2 adds entries 0, 1 and 2.
                                for (int i3 = 0; i3 <= items[i2].n[3]; i3++) {
                                    cost += DataCenter.gI().ngocKhamUpgrade[i3];
                                }
                                costItems.add(new ItemInstance(val, true, cost));
                            }
                        }
                        if (evoOption != null) {
                            evoOption.setParam((int) countEvo);
                        }
                        // Only kept options are written back, so the preview lacks the removed
                        // gems.
                        this.slots[1].subItemData = ItemInstance.toSubItemString(keptItems);
                        for (int i4 = 0; i4 < costItems.size(); i4++) {
                            this.totalCost += ((ItemInstance) costItems.get(i4)).getUseCount();
                            // Only the first 16 removed gems get a cell in the grid.
                            if (i4 >= this.optionItems.length) {
                                break;
                            }
                            this.optionItems[i4] = (ItemInstance) costItems.elementAt(i4);
                        }
                    }
                    if (this.optionSelector.options.selectedIndex != 0) {
                        // Removing one chosen gem costs 30% more, truncated: 201 becomes 261 (from
                        // 261.3).
                        this.totalCost = (int) (((double) this.totalCost) * 1.3d);
                    }
                    // The shown price is capped at 600.
                    if (this.totalCost > 600) {
                        this.totalCost = 600;
                    }
                }
            }
            for (int i5 = 0; i5 < this.grids.length; i5++) {
                this.grids[i5].animate();
            }
        }
        // The effect advances on every tab, not only the first.
        if (this.effect != null) {
            this.effect.advanceOnce();
            if (this.effect.isFinished()) {
                this.effect = null;
            }
        }
    }

    public final void draw(CanvasRenderer g) {
        // With tabs beyond the first the base dialog draws the tabs; otherwise a plain frame is
        // drawn.
        if (getLastIndex() > 0) {
            super.draw(g);
        } else {
            drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.q, (byte) 2, this.dialogActive);
        }
        if (this.options.selectedIndex == 0) {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.do_, 14, getTitleHeight() + 9, 0, -10831436, -16777216);
            drawItemSlot(g, this.grids[0].cx, this.grids[0].cy, this.slots[0], this.grids[0].hoverIndex >= 0, Caption.H);
            drawItemSlot(g, this.grids[1].cx, this.grids[1].cy, this.slots[1], this.grids[1].hoverIndex >= 0, Caption.I);
            // The arrow shifts left by one pixel every 3 ticks, cycling through x 210, 209 and
            // 208.
            SpriteDrawer.drawSprite(g, 95, 0, 210 - ((DataCenter.gI().gameTick / 3) % 3), getTitleHeight() + 25, 20);
            if (this.slots[0] != null) {
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cu + this.totalCost + Caption.cw, 149, getTitleHeight() + 108, 0, -30976, -16777216);
            }
            drawChild(g, this.grids[2]);
            for (int h2 = 0; h2 < this.grids[2].itemCount; h2++) {
                for (int k = 0; k < this.grids[2].baseIndex; k++) {
                    // Cell index is row * baseIndex + column.
                    drawItemSlotNoBg(g, k * this.grids[2].itemSize, h2 * this.grids[2].itemSize, this.optionItems[(this.grids[2].baseIndex * h2) + k], (this.grids[2].itemCount * h2) + k == this.grids[2].hoverIndex, "");
                }
            }
            clearBackground(g);
            if (this.effect != null) {
                // The effect is centred on the result cell.
                this.effect.renderAt(g, this.grids[1].cx + (this.grids[1].itemSize / 2), this.grids[1].cy + (this.grids[1].itemSize / 2));
                return;
            }
            return;
        }
        // Reached only on tabs other than the first, since the first tab returns above.
        refreshBagItems();
    }

    public final Vector buildHitRegions() {
        Vector r = super.buildHitRegions();
        if (this.options.selectedIndex == 0) {
            for (int i = 0; i < this.grids.length; i++) {
                // Grid i gets event 1001 + i.
                r.addElement(this.grids[i].createEvent(1001 + i, this));
            }
        }
        return r;
    }

    public final void onPointerPressed(GuiEvent event, int px, int py) {
        // On the last tab, event 0 closes the dialog before the base handler runs.
        if (this.options.selectedIndex == getLastIndex() && event.type == 0) {
            onClose();
        }
        super.onPointerPressed(event, px, py);
        if (this.options.selectedIndex == 0) {
            switch (event.type) {
                case 0:
                    // Event 0, the id given to the bottom button, only asks for confirmation.
                    tryUpgrade(true);
                    return;
                case 1001:
                    // A tap on the input cell shows its tooltip; when the cell is empty the dialog
                    // switches to tab 2 and shows a toast instead.
                    this.selectedSlot = 1;
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, this.slots[0]);
                    if (this.slots[0] == null) {
                        selectTab(2);
                        DataCenter.gI().currentScreen.showLargeToast(Caption.mv, -1);
                        return;
                    }
                    return;
                case 1002:
                    this.selectedSlot = 0;
                    selectSlot(event.target, event.target.hoverIndex);
                    this.tooltip = createItemTooltipFromEvent(event, this, this.slots[1]);
                    return;
                case 1003:
                    this.selectedSlot = 0;
                    selectSlot(event.target, event.target.hoverIndex);
                    if (event.target.hoverIndex < 0) return;
                    this.tooltip = createItemTooltipFromEvent(event, this, this.optionItems[event.target.hoverIndex]);
                    return;
                case 2001:
                    // 2001 is the event given to the confirmation message in tryUpgrade, so this
                    // case sends the request.
                    tryUpgrade(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears the hover in every grid, then moves it to the tapped cell.
     */
    private void selectSlot(ScrollBar group, int index) {
        for (int i = 0; i < this.grids.length; i++) {
            this.grids[i].hoverIndex = -1;
        }
        group.hoverIndex = index;
    }

    public final void onClose() {
        super.onClose();
        // Only the input goes back; slots[1] is not written anywhere.
        if (this.slots[0] != null) {
            Char.gI().getItemContainer(this.slots[0].extraCount)[this.slots[0].ownerId] = this.slots[0];
            this.slots[0] = null;
        }
    }

    /**
     * Must run after slots[0] is filled, since update4 and tryUpgrade look up optionIds by the
     * choice index.
     */
    public final void rebuildGrids() {
        if (this.slots[0] == null) {
            // With no input the list keeps its old entries and only its selected state changes.
            this.optionSelector.setSelected(true);
            return;
        }
        this.optionIds.clear();
        // The leading -1 pairs with the first caption, the choice that removes every gem, and
        // tryUpgrade sends it in that case.
        this.optionIds.add(Integer.valueOf(-1));
        ItemOption[] items = this.slots[0].getSubItems();
        Vector options2 = new Vector();
        for (int i = 0; i < items.length; i++) {
            // Only type-8 options are listed as single choices.
            if (items[i].getTemplate().type == 8) {
                this.optionIds.add(Integer.valueOf(items[i].getUpgradeId()));
                options2.add(DataCenter.gI().ItemTemplate[items[i].getUpgradeId()].name);
            }
        }
        String[] optionsText = new String[(options2.size() + 1)];
        optionsText[0] = Caption.pq;
        for (int i2 = 0; i2 < options2.size(); i2++) {
            optionsText[i2 + 1] = (String) options2.get(i2);
        }
        int canvasItems = optionsText.length;
        // The list shows at most 5 rows: 6 gems give 7 entries, shown 5 at a time.
        if (canvasItems > 5) {
            canvasItems = 5;
        }
        this.optionSelector.setOptions(new MenuData(1004, optionsText), canvasItems);
        // Each new item starts with the remove-all choice.
        this.optionSelector.setSelectedIndex(0);
        this.optionSelector.setSelected(false);
    }

    /**
     * The answer to -47 (and what opens the window): byte result, 0 when the window only opens;
     * after the gems came out, the rest as readResult reads it. The item, in its cell again, shows
     * as the result beside the gems it gave until the tab changes.
     */
    public static void read(Packet packet) {
        int result = packet.readByte();
        GemUpgradeDialog dialog = workshop(GemUpgradeDialog.class, GemUpgradeDialog::new);
        if (result == 0) {
            return;
        }
        dialog.effect = readResult(packet);
        dialog.slots[1] = current(dialog.slots[0], false);
        dialog.slots[0] = null;
        // Locking stops update4 from overwriting the returned item with a new preview and makes
        // tryUpgrade refuse further requests.
        dialog.locked = true;
    }

    private void tryUpgrade(boolean showDialog) {
        try {
            // Checks run in order: a shown result blocks, an empty input cell blocks, and only
            // then comes the confirmation or the send.
            if (this.locked) {
                DataCenter.gI().currentScreen.showLargeToast(Caption.iE, -1);
            } else if (this.slots[0] == null) {
                DataCenter.gI().currentScreen.showLargeToast(Caption.iF, -65536);
            } else if (showDialog) {
                DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.iO, "" + this.totalCost), 2001, this);
            } else {
                // Request: container byte, slot short, then the chosen gem id as a short, or -1
                // for all gems.
                Packet m = new Packet((byte) -47);
                m.writeByte(this.slots[0].extraCount);
                m.writeShort(this.slots[0].ownerId);
                m.writeShort(((Integer) this.optionIds.get(this.optionSelector.options.selectedIndex)).intValue());
                m.send();
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
}
