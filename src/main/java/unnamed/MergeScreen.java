/*
 * Takes an enhanced item from the bag, previews what breaking it back to +0 would return, and asks
 * the server to do it. On the first tab, each update4 rebuilds the preview from the input cell: a
 * level-0 copy becomes the result, and up to sixteen stones and a cost are worked out from a third
 * of the summed upgrade tables. Other tabs refresh the bag list instead. Taps arrive as hit
 * regions 1001 to 1003 and event 0; event 0 only raises a confirmation, whose answer 2001 sends
 * packet 105. read applies the reply and sets merging, which freezes the preview until selectTab
 * clears it, and onClose puts an unsent input item back into its container.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MergeScreen extends EquipmentDialog
  {

    /**
     * Index 0 is the input item taken from the bag; index 1 is the result shown beside it, either
     * the preview copy or the item returned by read.
     */
    public ItemInstance refineSlots[];
    /**
     * Stone preview cells, filled from index 0 by update4 and drawn row by row as the 4x4 grid of
     * slotGroups3[2].
     */
    public ItemInstance mergeSlots[];
    /**
     * Index 0 is the input cell, 1 the result cell and 2 the stone grid; grid i reports event type
     * 1001 + i through buildHitRegions.
     */
    private SelectableGrid slotGroups3[];
    /**
     * A third of the summed upgrade cost of the input, using integer division; it is drawn only
     * while an input item is present.
     */
    private int mergeCost; 
    private Button closeButton4;
    /**
     * Set to 1 when the input cell is tapped and 0 when the result cell or stone grid is tapped.
     */
    public int pendingSlot;
    /**
     * Set by read and cleared by selectTab; while it is true, update4 leaves the preview alone and
     * doMerge refuses to send.
     */
    public boolean merging;
    public SkillEffect effect;

    public MergeScreen(AbstractMenuScreen g)
    {
        super(g, (new String[] {
            Caption.rx[3], Caption.H
        }));
        refineSlots = new ItemInstance[2];
        mergeSlots = new ItemInstance[16];
        slotGroups3 = new SelectableGrid[3];
        slotGroups3[0] = new SelectableGrid((byte)1, 162, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        slotGroups3[1] = new SelectableGrid((byte)1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        slotGroups3[2] = new SelectableGrid((byte)1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
        closeButton4 = addLabel(width - 70, height - 33, Caption.t, this, 0, -8);
        addItem(closeButton4, 0);
    }

    @Override
    public final void refreshBagItems()
    {
        // Matching items are packed to the front of an array as long as the bag, so any trailing
        // entries stay null.
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int index = 0;
        for(int j = 0; j < Char.gI().arrItemBag.length; j++)
            if(Char.gI().arrItemBag[j] != null && Char.gI().arrItemBag[j].isEnhancedEquip())
            {
                bagItems[index] = Char.gI().arrItemBag[j];
                index++;
            }

    }

    @Override
    public final void selectTab(int tab)
    {
        super.selectTab(tab);
        if(merging)
        {
            // Dropping merging lets the next update4 rebuild the preview from whatever is in the
            // input cell.
            merging = false;
            mergeSlots[1] = null;
        }
    }

    @Override
    public final void update4()
    {
        super.update4();
        if(options.selectedIndex == 0)
        {
            if(!merging)
            {
                // Every cell is cleared before refilling, so a smaller stone set cannot leave
                // stones from an earlier preview behind.
                for(int i = 0; i < mergeSlots.length; i++)
                    mergeSlots[i] = null;

                if(refineSlots[0] != null)
                {
                    // The preview works on a copy reset to level 0, so the input item keeps its
                    // own level.
                    refineSlots[1] = refineSlots[0].copy();
                    refineSlots[1].setEnhanceLevel(0);
                    long points = 0L;
                    int cost = 0;
                    // Only items for which this is true add anything for levels 20 to 30; levels
                    // above 30 never add.
                    boolean z = refineSlots[0].hasCustomSub();
                    UpgradeCostTable table = UpgradeCostTable.getInstance();
                    // The groups are tested in this order. An item matching none of them sums
                    // nothing and previews no stones with a cost of 0.
                    if(refineSlots[0].isTypeOne())
                    {
                        // Walks every level from the current one down to 1. For example, a
                        // level-21 item without the custom sub adds nothing for 21 and 20, then
                        // adds table entries 19 through 1.
                        for(int level = refineSlots[0].enhanceLevel; level > 0; level--)
                        {
                            if(level <= 19)
                            {
                                cost += DataCenter.gI().bacKhoaUpgradeVuKhi[level];
                                points += DataCenter.gI().pointUpgradeVuKhi[level];
                                continue;
                            }
                            if(z && level <= 30)
                            {
                                cost += table.getWeaponCost(level);
                                points += table.getWeaponPoints(level);
                            }
                        }

                    } else
                    if(refineSlots[0].isGroupA())
                    {
                        for(int level = refineSlots[0].enhanceLevel; level > 0; level--)
                        {
                            if(level <= 19)
                            {
                                cost += DataCenter.gI().bacKhoaUpgradeTrangBi[level];
                                points += DataCenter.gI().pointUpgradeTrangBi[level];
                                continue;
                            }
                            if(z && level <= 30)
                            {
                                cost += table.getArmorCost(level);
                                points += table.getArmorPoints(level);
                            }
                        }

                    } else
                    if(refineSlots[0].isGroupB())
                        for(int level = refineSlots[0].enhanceLevel; level > 0; level--)
                        {
                            if(level <= 19)
                            {
                                cost += DataCenter.gI().bacKhoaUpgradePhuKien[level];
                                points += DataCenter.gI().pointUpgradePhuKien[level];
                                continue;
                            }
                            if(z && level <= 30)
                            {
                                cost += table.getAccessoryCost(level);
                                points += table.getAccessoryPoints(level);
                            }
                        }

                    // Points are divided by three with integer division, as the cost is later; for
                    // example, 301 summed points become 100.
                    points /= 3L;
                    Vector vector = new Vector();
                    // Greedy split: take the highest index whose value still fits, then start
                    // over. For example, with values {5, 20, 100} and 245 points, the stones are
                    // indices 2, 2, 1, 1, 0 and the remainder is 0. The loop stops when points
                    // reach zero or no value fits.
                    for(int k = DataCenter.gI().pointGhepDa.length - 1; k >= 0 && points > 0L; k--)
                        if(points >= DataCenter.gI().pointGhepDa[k])
                        {
                            points -= DataCenter.gI().pointGhepDa[k];
                            ItemInstance w;
                            (w = new ItemInstance()).templateId = k;
                            w.expireTime = -1L;
                            w.premium = true;
                            vector.add(w);
                            // restart from the largest stone
                            k = DataCenter.gI().pointGhepDa.length;
                            // The cap of sixteen matches mergeSlots, so any remaining points
                            // produce no further stones.
                            if(vector.size() >= 16)
                                break;
                        }

                    // Copies stones in the order they were found; any cells after the last stone
                    // stay null from the clearing above.
                    for(int k = 0; k < vector.size() && k < mergeSlots.length; k++)
                        mergeSlots[k] = (ItemInstance)vector.elementAt(k);

                    // For example, a summed cost of 1000 shows as 333.
                    mergeCost = cost /3;
                } else
                {
                    // With no input there is nothing to preview, so the result cell is emptied.
                    refineSlots[1] = null;
                }
            }
            for(int i = 0; i < slotGroups3.length; i++)
                slotGroups3[i].animate();

        } else
        {
            refreshBagItems();
        }
        // The effect advances on every update, whichever tab is shown, and is dropped once it
        // reports it has finished.
        if(effect != null)
        {
            effect.advanceOnce();
            if(effect.isFinished())
                effect = null;
        }
    }

    @Override
    public final void draw(CanvasRenderer canvas)
    {
        // With no tab options to show, only the plain dialog frame is drawn instead of the tabbed
        // view.
        if(getLastIndex() <= 0)
        {
            drawDialogWithOptions(canvas, cx, cy, width, height, Caption.q, (byte)2, dialogActive);
        } else
        {
            super.draw(canvas);
        }
        if(options.selectedIndex == 0)
        {
            mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.bd, 14, getTitleHeight() + 9, 0, 0xFF5AB9B4, 0xFF000000);
            drawItemSlot(canvas, slotGroups3[0].cx, slotGroups3[0].cy, refineSlots[0], slotGroups3[0].hoverIndex >= 0, Caption.H);
            drawItemSlot(canvas, slotGroups3[1].cx, slotGroups3[1].cy, refineSlots[1], slotGroups3[1].hoverIndex >= 0, Caption.I);
            // The arrow's x steps through 210, 209 and 208, changing every three game ticks,
            // because (gameTick / 3) % 3 cycles 0, 1, 2.
            SpriteDrawer.drawSprite(canvas, 95, 0, 210 - DataCenter.gI().gameTick / 3 % 3, getTitleHeight() + 25, 20);
            if(refineSlots[0] != null)
            {
                mFont.drawTextWithOutline(mFont.fontLarge, canvas,Caption.be + " " + Utlis.numberFormat(mergeCost), 149, getTitleHeight() + 108, 0, 0xFFFF8700, 0xFF000000);
                mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.rz[0], 149, getTitleHeight() + 124, 0, 0xFF5AB9B4, 0xFF000000);
                mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.rz[1], 149, getTitleHeight() + 140, 0, 0xFF5AB9B4, 0xFF000000);
            }
            drawChild(canvas, slotGroups3[2]);
            // Cells are read row-major as r * baseIndex + c. Positions are multiples of itemSize,
            // so they are relative to the grid.
            for(int r = 0; r < slotGroups3[2].itemCount; r++)
            {
                for(int c = 0; c < slotGroups3[2].baseIndex; c++)
                    drawItemSlotNoBg(canvas, c * slotGroups3[2].itemSize, r * slotGroups3[2].itemSize, mergeSlots[r * slotGroups3[2].baseIndex + c], r * slotGroups3[2].itemCount + c == slotGroups3[2].hoverIndex, "");

            }

            clearBackground(canvas);
            if(effect != null)
                effect.renderAt(canvas, slotGroups3[1].cx + slotGroups3[1].itemSize / 2, slotGroups3[1].cy + slotGroups3[1].itemSize / 2);
        }
    }

    @Override
    public final Vector buildHitRegions()
    {
        Vector vector = super.buildHitRegions();
        // Slot regions exist only on the first tab, so slots are not hit while another tab is
        // shown.
        if(options.selectedIndex == 0)
        {
            for(int i = 0; i < slotGroups3.length; i++)
                vector.addElement(slotGroups3[i].createEvent(i + 1001, this));

        }
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent i, int x, int y)
    {
        // On the last tab, event 0 closes the screen before the base class handles the event.
        if(options.selectedIndex == getLastIndex() && i.type == 0)
        {
            onClose();
        }
        super.onPointerPressed(i, x, y);
        // All slot and merge events are ignored outside the first tab.
        if(options.selectedIndex != 0)
            return;
        switch(i.type)
        {
        case 0:
            // Event 0 only asks for confirmation; the dialog reports the answer as 2001, which
            // sends the request.
            doMerge(true);
            break;

        case 2001:
            doMerge(false);
            break;

        case 1001:
            pendingSlot = 1;
            selectSlot(i.target, i.target.hoverIndex);
            tooltip = createItemTooltipFromEvent(i, this, refineSlots[0]);
            // Tapping an empty input cell switches to tab 2 and shows a toast.
            if(refineSlots[0] == null)
            {
                selectTab(2);
                DataCenter.gI().currentScreen.showLargeToast(Caption.mu, -1);
            }
            break;

        case 1003:
            pendingSlot = 0;
            selectSlot(i.target, i.target.hoverIndex);
            // A tap that selects no stone cell leaves the previous tooltip in place.
            if(i.target.hoverIndex < 0) break;
            tooltip = createItemTooltipFromEvent(i, this, mergeSlots[i.target.hoverIndex]);
            break;

        case 1002:
            pendingSlot = 0;
            selectSlot(i.target, i.target.hoverIndex);
            tooltip = createItemTooltipFromEvent(i, this, refineSlots[1]);
            break;
        }
    }

    private void selectSlot(ScrollBar bar, int index)
    {
        // Clears the hover in all three grids, so only the tapped cell stays highlighted.
        for(int i = 0; i < slotGroups3.length; i++)
            slotGroups3[i].hoverIndex = -1;

        bar.hoverIndex = index;
    }

    @Override
    public final void onClose()
    {
        super.onClose();
        // An item still in the input cell is written back at index ownerId of the container chosen
        // by extraCount. The cell is then emptied, so a second close does not write it again.
        if(refineSlots[0] != null)
        {
            Char.gI().getItemContainer(refineSlots[0].extraCount)[refineSlots[0].ownerId] = refineSlots[0];
            refineSlots[0] = null;
        }
    }

    /**
     * The answer to 105 (and what opens the window): byte result, 0 when the window only opens;
     * after the item went back to +0, the rest as readResult reads it. The item, in its cell again,
     * shows as the result beside the stones it gave until the tab changes.
     */
    public static void read(Packet packet)
    {
        int result = packet.readByte();
        MergeScreen screen = workshop(MergeScreen.class, MergeScreen::new);
        // Result 0 stops here, leaving the screen's cells unchanged.
        if(result == 0)
            return;
        screen.effect = readResult(packet);
        // The reply's item takes the result cell and the input is emptied, so onClose has nothing
        // to write back.
        screen.refineSlots[1] = current(screen.refineSlots[0], false);
        screen.refineSlots[0] = null;
        screen.merging = true;
    }

    private void doMerge(boolean z)
    {
        try
        {
            Packet msg;
            // Checks run in order: a merge already shown blocks a new one, then an empty input is
            // refused, and only then is the user asked to confirm or the request sent.
            if(merging)
            {
                DataCenter.gI().currentScreen.showLargeToast(Caption.iE, -1);
            } else
            if(refineSlots[0] == null)
            {
                DataCenter.gI().currentScreen.showLargeToast(Caption.iF, 0xffff0000);
            } else
            {
                if(z)
                {
                    DataCenter.gI().currentScreen.showMessage(Caption.iG, 2001, this);
                } else
                {
                    (msg = new Packet((byte) 105)).writeByte(refineSlots[0].extraCount);
                    msg.writeShort(refineSlots[0].ownerId);
                    msg.send();
                }
            }
        }
        catch(Exception e)
        {
            // Any exception raised while building or sending the packet is only logged.
            Utlis.println(e);
        }
    }
}
