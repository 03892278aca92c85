/*
 * Runs the enhancement window, where the player fills three slots and a 4x4 stone grid and sees
 * the next level, its silver cost and a success rate before sending request 107. Slot 0 holds the
 * item to enhance, slot 2 an optional support item, and slot 1 is a preview that rebuildGrids
 * derives from slot 0. While the first tab is shown, update4 calls rebuildGrids on every tick, so
 * the cost, points and rate fields that draw and doEnhance read are always current. Items held in
 * the slots are put back into the character's arrays by onClose and selectTab, using each item's
 * ownerId.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class EnhanceDialog extends EquipmentDialog
{

    /**
     * Index 0 is the item to enhance, 1 the preview copy rebuilt every tick, 2 the support item.
     */
    public ItemInstance enhanceSlots[];
    /**
     * Sixteen stones shown as the 4x4 grid in slotButtons[3]; the pointGhepDa values of the
     * non-null entries add up to materialPoints.
     */
    public ItemInstance materialSlots[];
    /**
     * Entries 0 to 2 are single 30 px cells for the three enhance slots, and 3 is the 4x4 stone
     * grid of 32 px cells; buildHitRegions gives entry i the event type i + 1001.
     */
    private SelectableGrid slotButtons[];
    private Button closeButton5;
    private Button autoFillButton;
    /**
     * Set to 1 to 4 by the last grid pressed.
     */
    public int selectedSlot;
    private long materialPoints;
    private long requiredPoints;
    /**
     * Percentage computed as materialPoints * 100 / requiredPoints; it can go above 100 and is
     * only capped for display.
     */
    private long successRate;
    private int requiredCost;
    /**
     * Set to false by rebuildGrids when money is short, when no cost or points apply, or when the
     * item cannot be enhanced.
     */
    private boolean canEnhance;
    private boolean autoPlacing;
    /**
     * Counts down by one in each update4; read sets it to 100 and doEnhance sets it to 50, and
     * draw makes messages blink while it is above zero.
     */
    public int messageTimer;
    /**
     * Result code from read: 1, 2 or 3 picks the result text in draw.
     */
    public int resultState;
    /**
     * Animation advanced once per update4 and dropped when finished.
     */
    public SkillEffect effectPlayer;
    /**
     * The selected index acts as the highest stone template id that auto-fill takes.
     */
    private ChoiceWidget materialList;
    /**
     * Type-21 bag items collected by refreshBagItems; the tutorial pointer removes one per tick as
     * it points at each.
     */
    private Vector pendingMaterials;
    public boolean locked;

    public EnhanceDialog(AbstractMenuScreen screen1)
    {
        super(screen1, new String[] {
            Caption.enhanceTexts[1], Caption.itemText
        });
        enhanceSlots = new ItemInstance[3];
        materialSlots = new ItemInstance[16];
        slotButtons = new SelectableGrid[4];
        materialPoints = 0L;
        requiredPoints = 0L;
        successRate = 0L;
        requiredCost = 0;
        canEnhance = false;
        messageTimer = 0;
        resultState = 0;
        // The enhance slot sits at x 162 and the preview at x 242, with the support slot centred
        // below them; the stone grid is 4 columns by 4 rows of 32 px.
        slotButtons[0] = new SelectableGrid((byte)1, 162, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        slotButtons[1] = new SelectableGrid((byte)1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
        slotButtons[2] = new SelectableGrid((byte)1, 202, getTitleHeight() + 65, 30, 30, 30, 1, 1);
        slotButtons[3] = new SelectableGrid((byte)1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
        // Sends event type 0, which onPointerPressed turns into doEnhance(true).
        closeButton5 = addLabel(width - 70, height - 33, Caption.enhanceTexts[1], this, 0, -8);
        addItem(closeButton5, 0);
        // Event 2002 runs auto-fill in onPointerPressed.
        autoFillButton = addLabel(109, height - 33, Caption.autoFillText, this, 2002, -8);
        addItem(autoFillButton, 0);
        MenuData menudata = new MenuData(2000, Caption.materialRankOptions);
        int i = menudata.options.length;
        // On screens 240 px high or less, the rank list shows three fewer rows.
        if(DataCenter.gI().heightScreen <= 240)
            i -= 3;
        materialList = addScrollArea(14, height - 32, 90, i, menudata, this, 1);
        // Restores the rank last stored in GameConfig byte 7.
        materialList.setSelectedIndex(GameConfig.getInstance().getByte(7));
        addItem(materialList, 0);
    }

    @Override
    public final void refreshBagItems()
    {
        // Rebuilt on each call, so stones already pointed at come back while the player is on
        // another tab.
        pendingMaterials = new Vector();
        // Sized like the whole bag, but only compatible items are packed at the front in bag
        // order; the remaining cells stay null.
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int i = 0;
        for(int j = 0; j < Char.gI().arrItemBag.length; j++)
        {
            ItemInstance item1;
            if((item1 = Char.gI().arrItemBag[j]) != null && item1.isSkillCompatible())
            {
                bagItems[i] = item1;
                i++;
            }
            // Stones are collected whether or not they passed the compatibility check above.
            if(item1 != null && item1.getTemplate().type == 21)
                pendingMaterials.add(item1);
        }

    }

    @Override
    public final void update4()
    {
        try
        {
        // The tutorial pointer below is only placed while task index 9 is at step 10 (lastMp).
        boolean isLucDao = locked;
        // tutorial pointer while the enhance task step is active
        if(WorldScreen.getInstance().currentTaskIndex == 9 && WorldScreen.getInstance().lastMp == 10)
        {
            // With the enhance slot empty, the pointer goes to the bag tab and then to a +0
            // category-1 item if an equipped category-1 item is already enhanced; otherwise it
            // goes to tab 1 and then to a fixed spot.
            if(enhanceSlots[0] == null)
            {
                Char gI = Char.gI();
                ItemInstance instance = null;
                // Scans the equipment from the last slot backwards and keeps the first category-1
                // item found.
                for(int j = Char.gI().arrItemBody.length - 1; j >= 0; j--)
                    if(gI.arrItemBody[j] != null && gI.arrItemBody[j].getTemplate().type == 1)
                    {
                        instance = gI.arrItemBody[j];
                        break;
                    }
                if(instance != null && instance.enhanceLevel > 0)
                {
                    if(((TabbedMenu)this).options.selectedIndex != getLastIndex())
                    {
                        int k = cx + 245;
                        DataCenter.gI().taskProgressTracker.setPosition(k, cy + 15);
                    } else
                    {
                        // bag grid offset (9 columns, 32 px cells) of the first +0 item of category 1
                        int ai[] = null;
                        for(int index = 0; index < bagItems.length; index++)
                            if(bagItems[index] != null && bagItems[index].getTemplate().type == 1 && bagItems[index].enhanceLevel == 0)
                            {
                                // Turns the bag index into a pixel offset in the 9-column, 32 px
                                // grid; index 11 gives column 2 and row 1, which is (64, 32).
                                ai = new int[] { index % 9 << 5, index / 9 << 5 };
                                break;
                            }
                        if(tooltip == null && ai != null)
                        {
                            int l = cx + ai[0] + 20;
                            DataCenter.gI().taskProgressTracker.setPosition(l, cy + 30 + ai[1] + 15);
                        }
                    }
                } else
                if(((TabbedMenu)this).options.selectedIndex != 1)
                {
                    int i1 = cx + 170;
                    DataCenter.gI().taskProgressTracker.setPosition(i1, cy + 15);
                } else
                if(tooltip == null)
                {
                    int j1 = cx + 270;
                    DataCenter.gI().taskProgressTracker.setPosition(j1, cy + 50);
                }
            } else
            if(pendingMaterials.size() == 0 || successRate >= 100L)
            {
                if(((TabbedMenu)this).options.selectedIndex != 0)
                {
                    int k1 = cx + 85;
                    DataCenter.gI().taskProgressTracker.setPosition(k1, cy + 15);
                } else
                {
                    int l1 = cx + 255;
                    int i2 = cy + height;
                    DataCenter.gI().taskProgressTracker.setPosition(l1, i2 - 15);
                }
            } else
            if(((TabbedMenu)this).options.selectedIndex != getLastIndex())
            {
                int j2 = cx + 245;
                DataCenter.gI().taskProgressTracker.setPosition(j2, cy + 15);
            } else
            if(tooltip == null)
            {
                // bag grid offset of the next pending material
                int ai1[] = null;
                if(pendingMaterials.size() != 0)
                {
                    // Points at the first pending stone and removes it from the queue, so the next
                    // tick points at the following one.
                    ItemInstance material = (ItemInstance)pendingMaterials.elementAt(0);
                    for(int index = 0; index < bagItems.length; index++)
                        if(bagItems[index].equals(material))
                        {
                            ai1 = new int[] { index % 9 << 5, index / 9 << 5 };
                            pendingMaterials.removeElementAt(0);
                            break;
                        }
                }
                // Recomputes the rate, so the branches below can tell whether 100 is reached.
                rebuildGrids();
                if(ai1 == null && successRate < 100L)
                {
                    int k2 = cx + 85;
                    DataCenter.gI().taskProgressTracker.setPosition(k2, cy + 10);
                    DataCenter.gI().taskProgressTracker.visible = true;
                } else
                if(successRate < 100L)
                {
                    int l2 = cx + ai1[0] + 15;
                    DataCenter.gI().taskProgressTracker.setPosition(l2, cy + 25 + ai1[1] + 15);
                } else
                {
                    int i3 = cx + 85;
                    DataCenter.gI().taskProgressTracker.setPosition(i3, cy + 10);
                }
            }
            // Keeps the tracker shown for as long as the tutorial step lasts.
            DataCenter.gI().taskProgressTracker.visible = true;
        }
        super.update4();
        // The first tab recomputes the preview and animates its grids; any other tab refreshes the
        // filtered bag list instead.
        if(((TabbedMenu)this).options.selectedIndex == 0)
        {
            rebuildGrids();
            for(int i = 0; i < slotButtons.length; i++)
                slotButtons[i].animate();

        } else
        {
            refreshBagItems();
        }
        if(effectPlayer != null)
        {
            effectPlayer.advanceOnce();
            if(effectPlayer.isFinished())
                effectPlayer = null;
        }
        if(messageTimer > 0)
            messageTimer--;
        }catch(Exception e)
        {
            Utlis.println(e);
        }
    }

    /**
     * Resets every derived value first, so a slot emptied since the last tick leaves no stale cost
     * or rate.
     */
    private void rebuildGrids()
    {
        canEnhance = true;
        requiredCost = 0;
        successRate = 0L;
        requiredPoints = 0L;
        materialPoints = 0L;
        for(int i = 0; i < materialSlots.length; i++)
            if(materialSlots[i] != null)
            {
                ItemInstance weapon = materialSlots[i];
                // Stone points come from a table indexed by template id.
                materialPoints += DataCenter.gI().pointGhepDa[weapon.templateId];
            }

        if(enhanceSlots[0] != null)
        {
            // The preview is a copy marked premium at one level higher, capped at 30 for items
            // with hasCustomSub and at 19 for others; a normal +19 item therefore previews +19
            // again.
            enhanceSlots[1] = enhanceSlots[0].copy();
            enhanceSlots[1].premium = true;
            boolean isLucDao = enhanceSlots[0].hasCustomSub();
            int maxLevel = isLucDao ? 30 : 19;
            int newLevel = enhanceSlots[1].enhanceLevel + 1;
            if(newLevel > maxLevel)
                newLevel = maxLevel;
            enhanceSlots[1].setEnhanceLevel(newLevel);
            UpgradeCostTable costTable = UpgradeCostTable.getInstance();
            // Levels up to 19 read per-category DataCenter arrays (isTypeOne, isGroupA, isGroupB);
            // levels 20 to 30 are only priced for hasCustomSub items, through UpgradeCostTable. If
            // no branch matches, cost and points stay 0 and the check below turns canEnhance off.
            if(enhanceSlots[0].isTypeOne() && enhanceSlots[1].enhanceLevel <= 19)
            {
                requiredCost = DataCenter.gI().bacKhoaUpgradeVuKhi[enhanceSlots[1].enhanceLevel];
                requiredPoints = DataCenter.gI().pointUpgradeVuKhi[enhanceSlots[1].enhanceLevel];
            } else
            if(enhanceSlots[0].isGroupA() && enhanceSlots[1].enhanceLevel <= 19)
            {
                requiredCost = DataCenter.gI().bacKhoaUpgradeTrangBi[enhanceSlots[1].enhanceLevel];
                requiredPoints = DataCenter.gI().pointUpgradeTrangBi[enhanceSlots[1].enhanceLevel];
            } else
            if(enhanceSlots[0].isGroupB() && enhanceSlots[1].enhanceLevel <= 19)
            {
                requiredCost = DataCenter.gI().bacKhoaUpgradePhuKien[enhanceSlots[1].enhanceLevel];
                requiredPoints = DataCenter.gI().pointUpgradePhuKien[enhanceSlots[1].enhanceLevel];
            } else
            if(isLucDao && enhanceSlots[0].isTypeOne() && enhanceSlots[1].enhanceLevel >= 20 && enhanceSlots[1].enhanceLevel <= 30)
            {
                requiredCost = costTable.getWeaponCost(enhanceSlots[1].enhanceLevel);
                requiredPoints = costTable.getWeaponPoints(enhanceSlots[1].enhanceLevel);
            } else
            if(isLucDao && enhanceSlots[0].isGroupA() && enhanceSlots[1].enhanceLevel >= 20 && enhanceSlots[1].enhanceLevel <= 30)
            {
                requiredCost = costTable.getArmorCost(enhanceSlots[1].enhanceLevel);
                requiredPoints = costTable.getArmorPoints(enhanceSlots[1].enhanceLevel);
            } else
            if(isLucDao && enhanceSlots[0].isGroupB() && enhanceSlots[1].enhanceLevel >= 20 && enhanceSlots[1].enhanceLevel <= 30)
            {
                requiredCost = costTable.getAccessoryCost(enhanceSlots[1].enhanceLevel);
                requiredPoints = costTable.getAccessoryPoints(enhanceSlots[1].enhanceLevel);
            }
            // Normal and locked silver together must cover the cost.
            if(Char.gI().bac + Char.gI().bacKhoa < requiredCost)
                canEnhance = false;
            if(requiredCost <= 0 || requiredPoints <= 0L)
                canEnhance = false;
            // Integer division: 45 stone points against 60 required gives 75.
            if(requiredPoints > 0L)
                successRate = (materialPoints * 100L) / requiredPoints;
            // A non-enhanceable item loses its preview and logs its id and level to standard
            // output.
            if(!enhanceSlots[0].isEnhanceable())
            {
                System.out.println("[EnhanceDialog] Từ chối item id=" + enhanceSlots[0].templateId + " level=+" + enhanceSlots[0].enhanceLevel
                        + " (u()==false, isLucDao=" + enhanceSlots[0].hasCustomSub() + ")");
                enhanceSlots[1] = null;
                canEnhance = false;
            }
        } else
        {
            enhanceSlots[1] = null;
        }
    }

    @Override
    public final void draw(CanvasRenderer g)
    {
        try {
        // Draws the tabbed frame when there is more than one tab, and a plain titled dialog
        // otherwise.
        if(getLastIndex() > 0)
            super.draw(g);
        else
            drawDialogWithOptions(g, cx, cy, width, height, Caption.defaultTitle, (byte)2, ((DialogScreen) this).dialogActive);
        if(((TabbedMenu)this).options.selectedIndex == 0)
        {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.enhanceHeader, 14, getTitleHeight() + 9, 0, -10831436, 0xff000000);
            drawItemSlot(g, slotButtons[0].cx, slotButtons[0].cy, enhanceSlots[0], slotButtons[0].selectedIndex >= 0, Caption.itemText);
            drawItemSlot(g, slotButtons[1].cx, slotButtons[1].cy, enhanceSlots[1], slotButtons[1].selectedIndex >= 0, Caption.resultText);
            drawItemSlot(g, slotButtons[2].cx, slotButtons[2].cy, enhanceSlots[2], slotButtons[2].selectedIndex >= 0, Caption.supportItemText);
            // Cycles the arrow sprite's y through 210, 209 and 208, one step every three ticks.
            int yRow = 210 - DataCenter.gI().gameTick / 3 % 3;
            SpriteDrawer.drawSprite(g, 95, 0, yRow, getTitleHeight() + 25, 20);
            if(enhanceSlots[0] != null)
            {
                mFont.drawTextWithOutline(mFont.fontLarge, g, "(+" + enhanceSlots[0].enhanceLevel + ")", 169, getTitleHeight() + 60, 33, -1, 0xff000000);
                if(enhanceSlots[1] != null)
                    mFont.drawTextWithOutline(mFont.fontLarge, g, "(+" + enhanceSlots[1].enhanceLevel + ")", 249, getTitleHeight() + 60, 33, -1, 0xff000000);
                if(!canEnhance)
                {
                    // With the timer at 0 the warning stays steady; while it counts down from 50
                    // it shows only when timer % 10 is above 5, which makes it blink.
                    if(messageTimer == 0 || messageTimer % 10 > 5)
                        if(enhanceSlots[0].isEnhanceable())
                            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.notEnoughSilverPrefix + requiredCost + Caption.notEnoughSilverSuffix, 149, getTitleHeight() + 108, 0, 0xffff0000, 0xff000000);
                        else
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cannotEnhanceText, 149, getTitleHeight() + 108, 0, 0xfffff600, 0xff000000);
                } else
                if(messageTimer > 0)
                {
                    // The result shows only when timer % 14 is above 7, so it blinks for the 100
                    // ticks that read sets.
                    if(messageTimer % 14 > 7)
                        if(resultState == 1)
                        {
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultOneLine1, 149, getTitleHeight() + 108, 0, 0xfffff600, 0xff000000);
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultOneLine2, 149, getTitleHeight() + 124, 0, 0xfffff600, 0xff000000);
                        } else
                        if(resultState == 2)
                        {
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultLine1, 149, getTitleHeight() + 108, 0, -1, 0xff000000);
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultTwoLine2, 149, getTitleHeight() + 124, 0, -1, 0xff000000);
                        } else
                        if(resultState == 3)
                        {
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultLine1, 149, getTitleHeight() + 108, 0, -1, 0xff000000);
                            mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.resultThreeLine2, 149, getTitleHeight() + 124, 0, -1, 0xff000000);
                        }
                } else
                if(!enhanceSlots[0].isEnhanceable())
                {
                    mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cannotEnhanceText, 149, getTitleHeight() + 108, 0, 0xfffff600, 0xff000000);
                } else
                {
                    // The support item adds 3 points to the shown rate and lifts its cap from 99
                    // to 100; a rate of 98 shows as 100.
                    long displayRate = successRate;
                    int capRate = 99;
                    if(enhanceSlots[2] != null)
                    {
                        displayRate += 3L;
                        capRate = 100;
                    }
                    if(displayRate > 100L)
                        displayRate = 100L;
                    // Above +10, a rate that reaches 100 is shown as the cap instead, which is 99
                    // without a support item.
                    if(enhanceSlots[1].enhanceLevel > 10 && displayRate >= 100L)
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.successRateText + " " + (byte)capRate + " %", 149, getTitleHeight() + 108, 0, 0xffff8700, 0xff000000);
                    else
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.successRateText + " " + displayRate + " %", 149, getTitleHeight() + 108, 0, 0xffff8700, 0xff000000);
                    // Locked silver is spent first: a cost of 5000 with 3000 locked shows 2000
                    // silver and 3000 locked.
                    if(requiredCost <= Char.gI().bacKhoa)
                    {
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.silverCostText + " 0", 149, getTitleHeight() + 124, 0, 0xffff8700, 0xff000000);
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.lockedSilverCostText + " " + Utlis.numberFormat(requiredCost), 149, getTitleHeight() + 140, 0, 0xffff8700, 0xff000000);
                    } else
                    {
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.silverCostText + " " + Utlis.numberFormat(requiredCost - Char.gI().bacKhoa), 149, getTitleHeight() + 124, 0, 0xffff8700, 0xff000000);
                        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.lockedSilverCostText + " " + Utlis.numberFormat(Char.gI().bacKhoa), 149, getTitleHeight() + 140, 0, 0xffff8700, 0xff000000);
                    }
                }
            }
            drawChild(g, slotButtons[3]);
            // Draws each stone cell at its column and row times the cell size.
            for(int row = 0; row < slotButtons[3].itemCount; row++)
            {
                for(int col = 0; col < slotButtons[3].baseIndex; col++)
                {
                    int index = row * slotButtons[3].baseIndex + col;
                    drawItemSlotNoBg(g, col * slotButtons[3].itemSize, row * slotButtons[3].itemSize, materialSlots[index], row * slotButtons[3].itemCount + col == slotButtons[3].selectedIndex, "");
                }

            }
            // Runs after the grid and before the effect, so the effect is drawn on top.
            clearBackground(g);
            // The effect is centred on the enhance slot.
            if(effectPlayer != null)
                effectPlayer.renderAt(g, slotButtons[0].cx + slotButtons[0].itemSize / 2, slotButtons[0].cy + slotButtons[0].itemSize / 2);
        }

        }catch(Exception ntj)
        {
            Utlis.println(ntj);
        }
    }

    @Override
    public final Vector buildHitRegions()
    {
        Vector vector = super.buildHitRegions();
        // The slot grids receive touches only on the first tab, as events 1001 to 1004.
        if(((TabbedMenu)this).options.selectedIndex == 0)
        {
            for(int i = 0; i < slotButtons.length; i++)
                vector.addElement(slotButtons[i].createEvent(i + 1001, this));

        }
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int i, int j)
    {
        // On the last tab the main button closes the window, and then the normal handling still
        // runs.
        if(((TabbedMenu)this).options.selectedIndex == getLastIndex() && event.type == 0)
            onClose();
        super.onPointerPressed(event, i, j);
        if(((TabbedMenu)this).options.selectedIndex == 0)
            switch(event.type)
            {
            // The main button asks for confirmation when needed.
            case 0:
                doEnhance(true);
                break;

            case 1001:
                selectedSlot = 1;
                selectSlot(event.target, event.target.hoverIndex);
                // Pressing an empty enhance slot switches to tab 2 and shows a hint to pick an
                // item there.
                if(enhanceSlots[0] == null)
                {
                    selectTab(2);
                    DataCenter.gI().currentScreen.showLargeToast(Caption.selectItemHint, -1);
                } else
                {
                    tooltip = createItemTooltipFromEvent(event, this, enhanceSlots[0]);
                }
                break;

            case 1002:
                selectedSlot = 2;
                selectSlot(event.target, event.target.hoverIndex);
                tooltip = createItemTooltipFromEvent(event, this, enhanceSlots[1]);
                break;

            case 1003:
                selectedSlot = 3;
                selectSlot(event.target, event.target.hoverIndex);
                if(enhanceSlots[2] == null)
                {
                    tooltip = createTextDisplayBox(Caption.supportSlotHint, this, event.target.cx - 124, event.target.cy, 100);
                } else
                {
                    tooltip = createItemTooltipFromEvent(event, this, enhanceSlots[2]);
                }
                break;

            case 1004:
                selectedSlot = 4;
                selectSlot(event.target, event.target.hoverIndex);
                // Stops before the array access when the touch hit no cell.
                if(event.target.hoverIndex < 0) break;
                tooltip = createItemTooltipFromEvent(event, this, materialSlots[event.target.hoverIndex]);
                break;

            // Sent back by the confirmation message, so this call skips the checks that ask again.
            case 2001:
                doEnhance(false);
                break;

            // Shows the auto-enhance confirmation, whose answer comes back as event 2908.
            case 2907:
                confirmAutoEnhance(true);
                break;

            case 2908:
                confirmAutoEnhance(false);
                break;
            
            // Auto-fill: takes type-21 bag items whose template id is at most the selected rank,
            // puts each into the first free stone slot and clears its bag cell at ownerId; at most
            // 16 candidates are counted, then update4 refreshes the preview.
            case 2002:
            {
                int count = 0;
                int selectedRank = materialList.options.selectedIndex;
                byte maxItems = 16;
                for(int bagIndex = 0; bagIndex < Char.gI().arrItemBag.length && count < maxItems; bagIndex++)
                {
                    if(Char.gI().arrItemBag[bagIndex] == null || !Char.gI().arrItemBag[bagIndex].isTypeTwentyOne() || Char.gI().arrItemBag[bagIndex].getTemplate().id > selectedRank)
                        continue;
                    ItemInstance item = Char.gI().arrItemBag[bagIndex];
                    try {
                        boolean placed = false;
                        for(int slot = 0; slot < materialSlots.length; slot++) {
                            if(materialSlots[slot] == null) {
                                materialSlots[slot] = item;
                                placed = true;
                                break;
                            }
                        }
                        if(placed) {
                            Char.gI().arrItemBag[item.ownerId] = null;
                        }
                    } catch(Exception e) {
                        Utlis.println(e);
                    }
                    count++;
                }

                update4();
            }
            }
    }

    /**
     * Clears the selection of all four grids, so only the one pressed stays highlighted.
     */
    private void selectSlot(ScrollBar scrollbar, int i)
    {
        for(int j = 0; j < slotButtons.length; j++)
            slotButtons[j].selectedIndex = -1;

        ((SelectableGrid) scrollbar).selectedIndex = i;
    }

    @Override
    public final void selectTab(int i)
    {
        super.selectTab(i);
        // An item that cannot be enhanced goes back to the container picked by extraCount at its
        // ownerId when the tab changes.
        if(enhanceSlots != null && enhanceSlots[0] != null && !enhanceSlots[0].isEnhanceable())
        {
            Char.gI().getItemContainer(enhanceSlots[0].extraCount)[enhanceSlots[0].ownerId] = enhanceSlots[0];
            enhanceSlots[0] = null;
        }
    }

    @Override
    public final void onClose()
    {
        super.onClose();
        // The main item goes back to the container picked by extraCount, while the support item
        // and stones go back to the bag, each at its ownerId.
        autoPlacing = false;
        if(enhanceSlots[0] != null)
        {
            Char.gI().getItemContainer(enhanceSlots[0].extraCount)[enhanceSlots[0].ownerId] = enhanceSlots[0];
            enhanceSlots[0] = null;
        }
        if(enhanceSlots[2] != null)
        {
            Char.gI().arrItemBag[enhanceSlots[2].ownerId] = enhanceSlots[2];
            enhanceSlots[2] = null;
        }
        for(int i = 0; i < materialSlots.length; i++)
            if(materialSlots[i] != null)
            {
                int j = materialSlots[i].ownerId;
                Char.gI().arrItemBag[j] = materialSlots[i];
                materialSlots[i] = null;
            }

    }

    /**
     * The answer to 107 (and what opens the window): byte resultState, 0 when the window only
     * opens; after an enhancement (1 the level rose, 2 it stayed, 3 it fell) the rest as
     * readResult reads it. The item stays in its slot as it is now, with what is left of the
     * support and the stones.
     */
    public static void read(Packet packet)
    {
        int result = packet.readByte();
        EnhanceDialog dialog = workshop(EnhanceDialog.class, EnhanceDialog::new);
        // A result of 0 only makes sure the window exists and changes none of its state.
        if(result == 0)
            return;
        dialog.effectPlayer = readResult(packet);
        dialog.resultState = result;
        // Starts the 100-tick blink of the result text in draw.
        dialog.messageTimer = 100;
        dialog.enhanceSlots[0] = current(dialog.enhanceSlots[0], true);
        dialog.enhanceSlots[2] = current(dialog.enhanceSlots[2], true);
        for(int i = 0; i < dialog.materialSlots.length; i++)
            dialog.materialSlots[i] = current(dialog.materialSlots[i], true);

    }

    private void doEnhance(boolean flag)
    {
        try {
        // A blocked request restarts the 50-tick blink of the warning instead of sending.
        if(!canEnhance)
        {
            messageTimer = 50;
            return;
        }
        if(enhanceSlots[0] == null)
        {
            DataCenter.gI().currentScreen.showLargeToast(Caption.noItemMessage, 0xffff0000);
            return;
        }
        // Rates under 10 are refused outright.
        if(successRate < 10L)
        {
            DataCenter.gI().currentScreen.showLargeToast(Caption.rateTooLowMessage, 0xffff0000);
            return;
        }
        if(flag)
        {
            // With flag set, a rate above 120 or a cost larger than the locked silver (so normal
            // silver is spent) asks first; the answer comes back as event 2001 and calls this
            // method with flag false.
            if(successRate > 120L || requiredCost > Char.gI().bacKhoa)
            {
                if(successRate > 120L)
                    DataCenter.gI().currentScreen.showMessage(Caption.excessRateConfirm, 2001, this);
                else
                if(requiredCost > Char.gI().bacKhoa)
                    DataCenter.gI().currentScreen.showMessage(Caption.useSilverConfirm, 2001, this);
                return;
            }
        }
        // The body holds a byte for the container, a short for the item position, a short for the
        // support position or -1, a byte with the stone count, and then one short per stone in
        // slot order; two stones give a count of 2 followed by two shorts.
        Packet packet = new Packet((byte)107);
        packet.writeByte(enhanceSlots[0].extraCount);
        packet.writeShort(enhanceSlots[0].ownerId);
        if(enhanceSlots[2] != null)
            packet.writeShort(enhanceSlots[2].ownerId);
        else
            packet.writeShort(-1);
        // Counts the stones first, because the count byte goes ahead of their positions.
        int i = 0;
        for(int j = 0; j < materialSlots.length; j++)
            if(materialSlots[j] != null)
                i++;

        packet.writeByte(i);
        for(int k = 0; k < materialSlots.length; k++)
            if(materialSlots[k] != null)
            {
                packet.writeShort(materialSlots[k].ownerId);
            }

        packet.send();
        }catch(Exception ok)
        {
            Utlis.println(ok);
        }
    }

    private void confirmAutoEnhance(boolean code)
    {
       try {
        // Without an item in the enhance slot, a red toast is shown and no confirmation appears.
        if(enhanceSlots[0] == null)
        {
            DataCenter.gI().currentScreen.showLargeToast(Caption.noItemMessage, 0xffff0000);
            return;
        }
        if(!code)
            return;
        // The confirmation answers with event 2908.
        DataCenter.gI().currentScreen.showMessage("Xác nhận tự cường hóa trang bị này, sẽ tự mở rương và ghép đá, hãy chuẩn bị thật nhiều rương đá,đá,bạc khóa\nChức năng này tùy server sẽ mượt hay tệ, chủ yếu là do server code lỏ, còn code auto rất mượt.",2908,this);
           
        }catch(Exception ok)
        {
            Utlis.println(ok);
        }
    }

}
