/*
 * A workshop window for Otsutsuki upgrades that sends one main item and up to six materials in a
 * -123/-27 packet and shows the server's answer. Tab 0 holds the workshop, and it is drawn and
 * hit-tested only while selected. On any other tab, update4 rebuilds bagItems from the bag every
 * frame. read, update4, draw and the press handler share equipSlots, bagSlots, locked, blinkTimer
 * and animation4. read locks the result cell in place, and selectTab unlocks it when the player
 * leaves tab 0. onClose puts the main item and materials back at their ownerId in the character's
 * containers.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class SpecialEquipDialog extends EquipmentDialog {
    /**
     * Index 0 holds the main item sent to the server. Index 1 is the result cell, which update4
     * clears whenever index 0 is empty and locked is false.
     */
    public ItemInstance[] equipSlots = new ItemInstance[2];
    /**
     * Six material cells, addressed as row * baseIndex + column in draw and by hoverIndex in the
     * press handler.
     */
    public ItemInstance[] bagSlots = new ItemInstance[6];
    /**
     * Entry 0 is the main cell, 1 the material grid and 2 the result cell. buildHitRegions gives
     * them event types 1001, 1002 and 1003.
     */
    private SelectableGrid[] slotGroups5 = new SelectableGrid[3];
    private Button closeButton15;
    public int selectedTab3;
    /**
     * Counts down once per update from 50, set by read, and controls the flashing option text in
     * draw.
     */
    public int blinkTimer = 0;
    public SkillEffect animation4;
    /**
     * Set by read so that the result cell survives an empty main cell until the player leaves tab
     * 0.
     */
    public boolean locked;

    public SpecialEquipDialog(AbstractMenuScreen screen) {
        super(screen, new String[]{"Otsutsuki", Caption.H});
        this.slotGroups5[0] = new SelectableGrid((byte) 1, 124, this.getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.slotGroups5[1] = new SelectableGrid((byte) 1, 14, this.getTitleHeight() + 20, 64, 96, 32, 3, 2);
        this.slotGroups5[2] = new SelectableGrid((byte) 1, 204, this.getTitleHeight() + 20, 30, 30, 30, 1, 1);
        this.closeButton15 = this.addLabel(width - 70, height - 33, Caption.bj, this, 0, -8);
        this.addItem(this.closeButton15, 0);
    }

    @Override
    public final void refreshBagItems() {
        // Matching items are packed at the front and the remainder stays null. The array length is
        // the bag length, not the number of matches.
        this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int idx = 0;
        ItemInstance currentEquip = this.equipSlots != null ? this.equipSlots[0] : null;

        for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
            ItemInstance item;
            // No category filter is applied first. Any bag item is considered, and it is kept if
            // it has one of the four limited ids or meets the Otsutsuki rule below.
            if ((item = Char.gI().arrItemBag[i]) != null) {
                boolean isLimitedItem = item.templateId == 353 || item.templateId == 565 || item.templateId == 563
                        || item.templateId == 567;

                // Other candidates are wearable items of category below 10, or exactly 21, that
                // pass hasSixPathsOption and fail isOtsutsukiUpgraded.
                boolean isOtsutsuki = item.isWearable() && (item.getTemplate().type < 10
                        || item.getTemplate().type == 21) && item.hasSixPathsOption() && !item.isOtsutsukiUpgraded();

                if (isLimitedItem || isOtsutsuki) {
                    // Items 353, 565, 563 and 567 are only listed when they fit the item in the first slot
                    boolean canEquip = !isLimitedItem || currentEquip == null
                            || ((currentEquip.getTemplate().type != 1 || item.templateId == 353)
                            && (!currentEquip.isAccessoryA() || item.templateId == 565)
                            && (!currentEquip.isAccessoryB() || item.templateId == 563)
                            && (!currentEquip.isAccessoryC() || item.templateId == 567));

                    // Example: a main item passing isAccessoryB lets 563 through but hides 353,
                    // 565 and 567. A non-limited Otsutsuki candidate is always listed.
                    if (canEquip) {
                        this.bagItems[idx++] = item;
                    }
                }
            }
        }
    }

    @Override
    public final void update4() {
        super.update4();

        if (((TabbedMenu) this).options.selectedIndex == 0) {
            if (!this.locked && this.equipSlots[0] == null) {
                // Taking out the main item drops the result too, except right after a server
                // answer sets locked.
                this.equipSlots[1] = null;
            }

            for (int i = 0; i < this.slotGroups5.length; ++i) {
                this.slotGroups5[i].animate();
            }
        } else {
            // Rebuilt every frame while another tab is open, so bag changes show up without an
            // explicit refresh.
            this.refreshBagItems();
        }

        if (this.animation4 != null) {
            // Advanced once per update and cleared when finished; draw renders it only while it is
            // set.
            this.animation4.advanceOnce();
            if (this.animation4.isFinished()) {
                this.animation4 = null;
            }
        }

        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }

    }

    @Override
    public final void selectTab(int tabIndex) {
        super.selectTab(tabIndex);
        // Unlocking on leaving tab 0 means that, on return, an empty main cell clears the old
        // result.
        if (tabIndex != 0 && this.locked) {
            this.locked = false;
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        // If there are no tabs after index 0, a plain titled frame replaces the tabbed drawing.
        if (this.getLastIndex() <= 0) {
            this.drawDialogWithOptions(g, cx, cy, width, height, Caption.q, (byte) 2, ((DialogScreen) this).dialogActive);
        } else {
            super.draw(g);
        }

        if (((TabbedMenu) this).options.selectedIndex == 0) {
            mFont.drawTextWithOutline(mFont.fontLarge, g, "Trang bị Otsutsuki", 14, this.getTitleHeight() + 9, 0, -10831436, -16777216);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.qJ, 89, this.getTitleHeight() + 65, 0, -10831436, -16777216);
            if (this.equipSlots[0] != null) {
                // levelNeed / 10 is integer division, so fees change every ten levels. Example:
                // levelNeed 45 gives 4, so fee1 = 850 and fee2 = 70,000,000. fee2 stays within an
                // int while levelNeed / 10 is at most 211.
                int fee1 = this.equipSlots[0].getTemplate().levelNeed / 10 * 100 + 450;
                int fee2 = this.equipSlots[0].getTemplate().levelNeed / 10 * 10000000 + 30000000;
                mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.kr, Utlis.numberFormat(fee1)) + Caption.qK, 89, this.getTitleHeight() + 80, 0, -10831436, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.oq, Utlis.numberFormat(fee2)), 89, this.getTitleHeight() + 95, 0, -10831436, -16777216);
            }

            this.drawItemSlot(g, this.slotGroups5[0].cx, this.slotGroups5[0].cy, this.equipSlots[0], this.slotGroups5[0].hoverIndex >= 0, Caption.H);
            // Group 0's y is reused; it matches group 2's since both are built at getTitleHeight()
            // + 20.
            this.drawItemSlot(g, this.slotGroups5[2].cx, this.slotGroups5[0].cy, this.equipSlots[1], this.slotGroups5[2].hoverIndex >= 0, Caption.I);
            // The sprite's x cycles 170, 169, 168, moving one step every three game ticks.
            SpriteDrawer.drawSprite(g, 95, 0, 170 - DataCenter.gI().gameTick / 3 % 3, this.getTitleHeight() + 25, 20);
            // The option name is hidden when blinkTimer % 14 is 0, 1 or 2, which makes it flash
            // while the timer runs.
            if (this.blinkTimer > 0 && this.blinkTimer % 14 > 2) {
                mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kL + DataCenter.gI().ItemOptionTemplate[375].name, 14, this.getTitleHeight() + 125, 0, -2560, -16777216);
            }

            this.drawChild(g, this.slotGroups5[1]);

            int slotIdx = 0;

            // slotIdx counts cells in row order, equal to i * baseIndex + j, so it can be matched
            // against hoverIndex. Offsets leave out the grid origin, so these draws stay between
            // drawChild and clearBackground.
            for (int i = 0; i < this.slotGroups5[1].itemCount; ++i) {
                for (int j = 0; j < this.slotGroups5[1].baseIndex; ++j) {
                    this.drawItemSlotNoBg(g, j * this.slotGroups5[1].itemSize, i * this.slotGroups5[1].itemSize, this.bagSlots[i * this.slotGroups5[1].baseIndex + j], slotIdx == this.slotGroups5[1].hoverIndex, "");
                    ++slotIdx;
                }
            }

            this.clearBackground(g);
            if (this.animation4 != null) {
                // Half a cell is added to the result cell's corner to centre the effect on it.
                this.animation4.renderAt(g, this.slotGroups5[2].cx + this.slotGroups5[2].itemSize / 2, this.slotGroups5[2].cy + this.slotGroups5[2].itemSize / 2);
            }
        }

    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            for (int i = 0; i < this.slotGroups5.length; ++i) {
                regions.addElement(this.slotGroups5[i].createEvent(1001 + i, this));
            }
        }

        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent e, int x, int y) {
        // A type 0 press on the last tab returns every placed item through onClose before the
        // parent handles the press.
        if (((TabbedMenu) this).options.selectedIndex == this.getLastIndex() && e.type == 0) {
            this.onClose();
        }

        super.onPointerPressed(e, x, y);
        if (((TabbedMenu) this).options.selectedIndex == 0) {
            switch (e.type) {
                case 0:
                    SpecialEquipDialog dialog = this;

                    try {
                        int count = 0;

                        for (int i = 0; i < dialog.bagSlots.length; ++i) {
                            if (dialog.bagSlots[i] != null) {
                                ++count;
                            }
                        }

                        // Sending needs a main item and at least one material; otherwise only the
                        // toast appears.
                        if (dialog.equipSlots[0] != null && count != 0) {
                            Packet pk123 = Packet.createPacket123((byte) -27);
                            // Layout: the main item's extraCount byte, the same container key used
                            // by onClose, then its ownerId short, then the material count byte,
                            // then each filled cell's ownerId short in cell order.
                            pk123.writeByte(dialog.equipSlots[0].extraCount);
                            pk123.writeShort(dialog.equipSlots[0].ownerId);
                            pk123.writeByte(count);

                            for (int i = 0; i < dialog.bagSlots.length; ++i) {
                                if (dialog.bagSlots[i] != null) {
                                    pk123.writeShort(dialog.bagSlots[i].ownerId);
                                }
                            }

                            pk123.send();
                            return;
                        }

                        DataCenter.gI().currentScreen.showLargeToast("Chưa đặt trang bị hoặc ngọc", -65536);
                        return;
                    } catch (Exception ex) {
                        Utlis.println(ex);
                        return;
                    }
                case 1001:
                    this.selectedTab3 = 1;
                    // Selecting through selectSlot leaves exactly one group highlighted.
                    this.selectSlot(e.target, e.target.hoverIndex);
                    this.tooltip = this.createItemTooltipFromEvent(e, this, this.equipSlots[0]);
                    return;
                case 1002:
                    this.selectedTab3 = 2;
                    this.selectSlot(e.target, e.target.hoverIndex);
                    // hoverIndex is below 0 when the press misses every material cell, and
                    // bagSlots cannot be indexed with it.
                    if (e.target.hoverIndex < 0) return;
                    this.tooltip = this.createItemTooltipFromEvent(e, this, this.bagSlots[e.target.hoverIndex]);
                    return;
                case 1003:
                    this.selectedTab3 = 3;
                    this.selectSlot(e.target, e.target.hoverIndex);
                    this.tooltip = this.createItemTooltipFromEvent(e, this, this.equipSlots[1]);
            }
        }

    }

    /**
     * All groups are reset to -1 first, so only the given group keeps a highlight.
     */
    private void selectSlot(ScrollBar group, int index) {
        for (int i = 0; i < this.slotGroups5.length; ++i) {
            this.slotGroups5[i].hoverIndex = -1;
        }

        group.hoverIndex = index;
    }

    /**
     * The answer to -123/-27 (and what opens the window): byte result, 0 when the window only
     * opens; after the transformation, the rest as readResult reads it. The item, in its cell
     * again, shows as the result with the option it took; the materials show what is left.
     */
    public static void read(Packet packet) {
        int result = packet.readByte();
        // The dialog is obtained through workshop before the result byte is checked, so a result
        // of 0 still goes through it.
        SpecialEquipDialog dialog = workshop(SpecialEquipDialog.class, SpecialEquipDialog::new);
        if (result == 0) {
            return;
        }
        dialog.animation4 = readResult(packet);
        takeBack(dialog.equipSlots, dialog.bagSlots);
        // Locking keeps equipSlots[1] from being wiped by update4, and the timer of 50 drives the
        // flashing text in draw.
        dialog.locked = true;
        dialog.blinkTimer = 50;
    }

    @Override
    public final void onClose() {
        super.onClose();

        if (this.equipSlots[0] != null) {
            // The container comes from extraCount and the index from ownerId. Emptying the cell
            // keeps a repeated call from writing again. equipSlots[1] is left as it is.
            Char.gI().getItemContainer(this.equipSlots[0].extraCount)[this.equipSlots[0].ownerId] = this.equipSlots[0];
            this.equipSlots[0] = null;
        }

        for (int i = 0; i < this.bagSlots.length; ++i) {
            if (this.bagSlots[i] != null) {
                int bagIndex = this.bagSlots[i].ownerId;
                // Materials return to the bag index stored in their ownerId.
                Char.gI().arrItemBag[bagIndex] = this.bagSlots[i];
                this.bagSlots[i] = null;
            }
        }

    }
}
