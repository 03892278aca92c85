/*
 * Refines one wearable item with stones from the bag. The first tab shows the item, six stone
 * cells and a result cell. draw reads the item's current refine level from its options and prints
 * that level's price and rate, and event 0 sends the item together with every filled stone cell in
 * one packet. read applies the reply: the item moves to the result cell, the stone cells are
 * refreshed, a flashing success line runs for 50 updates when the result is 1, and refinePending
 * keeps the result shown until another tab is chosen. onClose returns the item to its container
 * and each stone to the bag.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class RefineScreen extends EquipmentDialog
  {

    /**
     * Index 0 is the item to refine; index 1 is the result filled in by read.
     */
    public ItemInstance[] refineSlots;
    /**
     * Six stone cells drawn as the grid of slotGroups2[1]; each stone's ownerId is its index in
     * the bag.
     */
    public ItemInstance[] materialSlots;
    /**
     * Index 0 is the item cell (1001), 1 the stone grid (1002) and 2 the result cell (1003), so
     * 1002 here is the stones and not the result as in MergeScreen.
     */
    private SelectableGrid slotGroups2[];
    private Button closeButton3;
    /**
     * Set to 1, 2 or 3 after the item cell, stone grid or result cell is tapped.
     */
    public int pendingSlot;
    /**
     * Update ticks left for the success line. read sets it to 50 and update4 counts it down to 0.
     */
    public int successTimer;
    public SkillEffect effect;
    /**
     * Set by read and cleared when a tab other than 0 is chosen; while it is true, update4 keeps
     * the result cell even after the input is empty.
     */
    public boolean refinePending;

    public RefineScreen(AbstractMenuScreen g)
    {
        super(g, (new String[] {
            "Tinh luy\u1EC7n", Caption.H
        }));
        refineSlots = new ItemInstance[2];
        materialSlots = new ItemInstance[6];
        slotGroups2 = new SelectableGrid[3];
        successTimer = 0;
        slotGroups2[0] = new SelectableGrid((byte)1, 124, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        // itemCount times baseIndex must not exceed the six materialSlots entries, because draw
        // reads them row by row.
        slotGroups2[1] = new SelectableGrid((byte)1, 14, getTitleHeight() + 20, 64, 96, 32, 3, 2);
        slotGroups2[2] = new SelectableGrid((byte)1, 204, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        closeButton3 = addLabel(width - 70, height - 33, Caption.bj, this, 0, -8);
        addItem(closeButton3, 0);
    }

    @Override
    public final void refreshBagItems()
    {
        // Keeps items of template 971 and wearable items, packed to the front with trailing nulls.
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        ItemInstance w = null;
        int index = 0;
        if(refineSlots != null)
            w = refineSlots[0];
        for(int j = 0; j < Char.gI().arrItemBag.length; j++)
            if((w = Char.gI().arrItemBag[j]) != null)
            {
                if(w.templateId == 971)
                {
                    bagItems[index] = w;
                    index++;
                } else
                if(w.isWearable())
                {
                    bagItems[index] = w;
                    index++;
                }
            }

    }

    @Override
    public final void update4()
    {
        super.update4();
        if(options.selectedIndex == 0)
        {
            // The result is cleared only when no reply is being shown and no item is in the input
            // cell.
            if(!refinePending && refineSlots[0] == null)
                refineSlots[1] = null;
            for(int i = 0; i < slotGroups2.length; i++)
                slotGroups2[i].animate();

        } else
        {
            refreshBagItems();
        }
        if(effect != null)
        {
            effect.advanceOnce();
            if(effect.isFinished())
                effect = null;
        }
        if(successTimer > 0)
            successTimer--;
    }

    @Override
    public final void selectTab(int tab)
    {
        super.selectTab(tab);
        // Choosing tab 0 again keeps the pending result.
        if(tab != 0 && refinePending)
            refinePending = false;
    }

    @Override
    public final void draw(CanvasRenderer canvas)
    {
        if(getLastIndex() <= 0)
        {
            drawDialogWithOptions(canvas, cx, cy, width, height, Caption.q, (byte)2, dialogActive);
        } else
        {
            super.draw(canvas);
        }
        if(options.selectedIndex == 0)
        {
            mFont.drawTextWithOutline(mFont.fontLarge, canvas, "Trang b\u1ecB", 14, getTitleHeight() + 9, 0, 0xFF5AB9B4, 0xFF000000);
            mFont.drawTextWithOutline(mFont.fontLarge, canvas, "\u0110\u00E1 tinh luy\u1EC7n", 89, getTitleHeight() + 65, 0, 0xFF5AB9B4, 0xFF000000);
            if(refineSlots[0] != null)
            {
                // option 383 carries the current refine level
                int level;
                findlevel:
                {
                    ItemInstance w;
                    ItemOption options[];
                    // An item without options, or without a matching option, counts as level 0.
                    if((w = refineSlots[0]) != null && (options = w.getSubItems()) != null)
                    {
                        ItemOption opt;
                        ItemOption aoption[];
                        int i = (aoption = options).length;
                        for(int j = 0; j < i; j++)
						{
							// n[0] holds the option id and n[1] its value.
							if((opt = aoption[j]) != null && opt.n[0] == 383)
							{
								level = opt.n[1];
								break findlevel;
							}
						}

                    }
                    // Reached only when no option matched; the labelled break skips this
                    // assignment.
                    level = 0;
                }
                int refineLevel = level;

                // {stones, locked silver, silver, gold, success rate %}
                int costs[] = null;
                // Levels 0 to 5 have their own price rows; any other level falls to the default
                // row of zeros.
                switch(refineLevel)
				{
					default:
						costs = (new int[] {
							0, 0, 0, 0, 0
						});
						break;

					case 0:
						costs = (new int[] {
							30, 5000000, 0, 0, 40
						});
						break;

					case 1:
						costs = (new int[] {
							60, 10000000, 0, 0, 25
						});
						break;

					case 2:
						costs = (new int[] {
							90, 20000000, 2000000, 0, 15
						});
						break;

					case 3:
						costs = (new int[] {
							150, 40000000, 4000000, 0, 10
						});
						break;

					case 4:
						costs = (new int[] {
							300, 60000000, 8000000, 0, 8
						});
						break;

					case 5:
						costs = (new int[] {
							500, 100000000, 10000000, 200, 6
						});
						break;

					case 6:
						costs = (new int[] {
							0, 0, 0, 500, 0
						});
						break;
				}
				final int costsLocal[] = costs;
                // Level 6 and above show a single red line instead of the price and rate.
                if(refineLevel < 6)
                {
                    mFont.drawTextWithOutline(mFont.fontLarge, canvas, "C\u1EA7n: " + Utlis.numberFormat(costsLocal[0]) + " \u0111\u00E1", 89, getTitleHeight() + 80, 0, 0xFF5AB9B4, 0xFF000000);
                    String s = "Ph\355: " + Utlis.numberFormat(costsLocal[1]) + " b\u1EA1c kh\363a";
                    // Optional amounts are appended only when positive: level 1 shows two amounts
                    // and level 5 shows all four.
                    if(costsLocal[2] > 0)
                        s += ", " + Utlis.numberFormat(costsLocal[2]) + " b\u1EA1c";
                    if(costsLocal[3] > 0)
                        s += ", " + Utlis.numberFormat(costsLocal[3]) + " v\340ng";
                    mFont.drawTextWithOutline(mFont.fontLarge, canvas, s, 89, getTitleHeight() + 95, 0, 0xFF5AB9B4, 0xFF000000);
                    mFont.drawTextWithOutline(mFont.fontLarge, canvas, "T\u1EC9 l\u1EC7: " + costsLocal[4] + "%", 89, getTitleHeight() + 110, 0, 0xFFFFF600, 0xFF000000);
                } else
                {
                    mFont.drawTextWithOutline(mFont.fontLarge, canvas, "\u0110\u00E3 \u0111\u1EA1t c\u1EA5p t\u1ED1i \u0111a", 89, getTitleHeight() + 80, 0, 0xFFff0000, 0xFF000000);
                }
            }
            drawItemSlot(canvas, slotGroups2[0].cx, slotGroups2[0].cy, refineSlots[0], slotGroups2[0].hoverIndex >= 0, Caption.H);
            drawItemSlot(canvas, slotGroups2[2].cx, slotGroups2[0].cy, refineSlots[1], slotGroups2[2].hoverIndex >= 0, Caption.I);
            // The arrow's x cycles through 170, 169 and 168, changing every three game ticks.
            SpriteDrawer.drawSprite(canvas, 95, 0, 170 - DataCenter.gI().gameTick / 3 % 3, getTitleHeight() + 25, 20);
            // The line flashes: it is hidden when successTimer % 14 is 0, 1 or 2. For example, 50
            // shows (50 % 14 = 8), while 44, 43 and 42 are hidden.
            if(successTimer > 0 && successTimer % 14 > 2)
                mFont.drawTextWithOutline(mFont.fontLarge, canvas, "Tinh luy\u1EC7n th\u00E0nh c\u00F4ng!", 14, getTitleHeight() + 125, 0, 0xFFFFF600, 0xFF000000);
            drawChild(canvas, slotGroups2[1]);
            // index follows the same row-major order as r * baseIndex + c, so it can be compared
            // with hoverIndex.
            int index = 0;
            for(int r = 0; r < slotGroups2[1].itemCount; r++)
            {
                for(int c = 0; c < slotGroups2[1].baseIndex; index++)
                {
                    drawItemSlotNoBg(canvas, c * slotGroups2[1].itemSize, r * slotGroups2[1].itemSize, materialSlots[r * slotGroups2[1].baseIndex + c], index == slotGroups2[1].hoverIndex, "");
                    c++;
                }

            }

            clearBackground(canvas);
            if(effect != null)
                effect.renderAt(canvas, slotGroups2[2].cx + slotGroups2[2].itemSize / 2, slotGroups2[2].cy + slotGroups2[2].itemSize / 2);
        }
    }

    @Override
    public final Vector buildHitRegions()
    {
        Vector vector = super.buildHitRegions();
        if(options.selectedIndex == 0)
        {
            for(int i = 0; i < slotGroups2.length; i++)
                vector.addElement(slotGroups2[i].createEvent(i + 1001, this));

        }
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent i, int x, int y)
    {
        if(options.selectedIndex == getLastIndex() && i.type == 0)
        {
            onClose();
        }
        super.onPointerPressed(i, x, y);
        if(options.selectedIndex == 0)
        {
            switch(i.type)
            {
            default:
                break;

            case 0:
                RefineScreen screen = this;
                try
                {
                    int count = 0;
                    // Counts the filled stone cells; the count is written into the request before
                    // the stone indices.
                    for(int k = 0; k < screen.materialSlots.length; k++)
                        if(screen.materialSlots[k] != null)
                            count++;

                    // Both the item and at least one stone are required before anything is sent.
                    if(screen.refineSlots[0] == null || count == 0)
                    {
                        DataCenter.gI().currentScreen.showLargeToast("C\u1EA7n trang b\u1ecB v\u00E0 \u0111\u00E1 tinh luy\u1EC7n", 0xffff0000);
                    } else
                    {
                        Packet msg;
                        (msg = Packet.createPacket123((byte) -40)).writeByte(screen.refineSlots[0].extraCount);
                        msg.writeShort(screen.refineSlots[0].ownerId);
                        msg.writeByte(count);
                        // Uses the same null skip as the count above, so the number of shorts
                        // always equals the count byte.
                        for(int k = 0; k < screen.materialSlots.length; k++)
                            if(screen.materialSlots[k] != null)
                                msg.writeShort(screen.materialSlots[k].ownerId);

                        msg.send();
                    }
                }
                catch(Exception e)
                {
                    Utlis.println(e);
                }
                break;

            case 1001:
                pendingSlot = 1;
                selectSlot(i.target, i.target.hoverIndex);
                tooltip = createItemTooltipFromEvent(i, this, refineSlots[0]);
                break;

            case 1003:
                pendingSlot = 3;
                selectSlot(i.target, i.target.hoverIndex);
                tooltip = createItemTooltipFromEvent(i, this, refineSlots[1]);
                break;

            case 1002:
                pendingSlot = 2;
                selectSlot(i.target, i.target.hoverIndex);
                // A tap that selects no stone cell sets no new tooltip.
                if(i.target.hoverIndex < 0) break;
                tooltip = createItemTooltipFromEvent(i, this, materialSlots[i.target.hoverIndex]);
                break;
            }
        }
    }

    private void selectSlot(ScrollBar bar, int index)
    {
        // Clears all three hovers, so only the tapped cell is highlighted.
        for(int i = 0; i < slotGroups2.length; i++)
            slotGroups2[i].hoverIndex = -1;

        bar.hoverIndex = index;
    }

    /**
     * The answer to -123/-40 (and what opens the window): byte result, 0 when the window only
     * opens; after a refinement (1 the level rose, 2 it did not), the rest as readResult reads it.
     * The item, in its cell again, shows as the result; the stones show what is left of them.
     */
    public static void read(Packet packet)
    {
        int result = packet.readByte();
        RefineScreen screen = workshop(RefineScreen.class, RefineScreen::new);
        // Result 0 stops here, leaving every cell unchanged.
        if(result == 0)
            return;
        screen.effect = readResult(packet);
        screen.refineSlots[1] = current(screen.refineSlots[0], false);
        screen.refineSlots[0] = null;
        screen.refinePending = true;
        // Any result other than 1 sets the timer to 0, which also stops a flash still running.
        screen.successTimer = result == 1 ? 50 : 0;
        // Every stone cell, empty ones included, goes through current, the same call that produced
        // the result item.
        for(int i = 0; i < screen.materialSlots.length; i++)
            screen.materialSlots[i] = current(screen.materialSlots[i], false);

    }

    @Override
    public final void onClose()
    {
        super.onClose();
        // An item still in the input cell goes back to index ownerId of the container chosen by
        // extraCount.
        if(refineSlots[0] != null)
        {
            Char.gI().getItemContainer(refineSlots[0].extraCount)[refineSlots[0].ownerId] = refineSlots[0];
            refineSlots[0] = null;
        }
        // Stones always go back into arrItemBag at their ownerId, unlike the item, which uses its
        // own container; each cell is emptied so a second close writes nothing.
        for(int i = 0; i < materialSlots.length; i++)
            if(materialSlots[i] != null)
            {
                int slot = materialSlots[i].ownerId;
                Char.gI().arrItemBag[slot] = materialSlots[i];
                materialSlots[i] = null;
            }

    }
}
