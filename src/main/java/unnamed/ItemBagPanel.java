package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

/**
 * Two-sided exchange panel: the local player's offered items and gold
 * on the left, the other player's on the right.
 */
public class ItemBagPanel extends ItemBagDialog {

    /** Grid displaying the local player's offered items. */
    private SelectableGrid inventoryGrid;

    /** Grid displaying the other player's offered items. */
    private SelectableGrid storageGrid;

    /** Button showing countdown timer. */
    private Button timerButton;

    /** Button that returns the pending gold. */
    private Button closeButton19;

    private Button confirmButton;

    /** Local confirmation phase (0=setup, 1=ready, 2=confirmed). */
    public int confirmState = 0;

    /** Other player's confirmation phase. */
    public int readyCount = 0;

    /** Amount of gold offered by the local player. */
    public int pendingGold = 0;

    /** Amount of gold offered by the other player. */
    public int bonusAmount = 0;

    /** Standard slot size for grid cells. */
    private int slotSize = 32;

    /** Items offered from local player inventory. */
    public ItemInstance[] inventoryItems = new ItemInstance[12];

    /** Items offered by the other player. */
    public ItemInstance[] storageItems = new ItemInstance[12];

    /** Name of the other player. */
    private String targetName = "";

    /** Timestamp deadline for confirmation countdown. */
    public long deadline = Utlis.time() + 6000;

    /** Source of the shown tooltip (1=own items, 2=other player's items). */
    public int tooltipSource;

    /** The player who last asked to trade; accepting (WorldScreen's 2086) asks them back. */
    public static String asker = "";

    /**
     * Create an ItemBagPanel dialog for item exchange.
     *
     * @param parent parent screen
     * @param name name of the other player
     */
    public ItemBagPanel(AbstractMenuScreen parent, String name) {
        super(parent, new String[] { Caption.bA });
        targetName = name;
        timerButton = addLabel(width / 2 - 29, height - 31, Caption.bE, this, 1001, -8);
        closeButton19 = addLabel(width - 70, height - 33, Caption.bB, this, 1002, -8);
        // The grid box is 128 px square (32 << 2), holding ceil(12 / 4) = 3 rows of 4 slots, one
        // slot per offered item.
        inventoryGrid = new SelectableGrid((byte)1, 7, getTitleHeight() + slotSize / 2, slotSize << 2, slotSize << 2, slotSize, Utlis.ceilDivide(inventoryItems.length, 4), 4);
        // The other player's grid sits 5 slots (160 px) to the right of the local one.
        storageGrid = new SelectableGrid((byte)1, 7 + 5 * slotSize, getTitleHeight() + slotSize / 2, slotSize << 2, slotSize << 2, slotSize, Utlis.ceilDivide(storageItems.length, 4), 4);
        confirmButton = addLabel(112, 145, "", this, 1002, 288);
        // Confirm and timer buttons belong to tab 0; the gold button belongs to the last tab.
        addItem(confirmButton, 0);
        addItem(timerButton, 0);
        addItem(closeButton19, getLastIndex());
        // Selecting the tab here applies its button visibility rules from the start.
        selectTab(0);
    }

    /**
     * Handle action events.
     */
    @Override
    public final void onAction(int index) {}

    /**
     * Handle pointer press on buttons.
     */
    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        super.onPointerPressed(event, x, y);
        if (options.selectedIndex == 0) {
            switch (event.type) {
                case 5001:
                    tooltipSource = 1;
                    // hoverIndex is the slot under the pointer and indexes the 12-slot array
                    // directly.
                    if (event.target.hoverIndex < 0) return;
                    tooltip = createItemTooltipFromEvent(event, this, inventoryItems[event.target.hoverIndex]);
                    return;
                case 5002:
                    tooltipSource = 2;
                    if (event.target.hoverIndex < 0) return;
                    tooltip = createItemTooltipFromEvent(event, this, storageItems[event.target.hoverIndex]);
                    return;
                case 1002:
                    // Gold can be taken back only before the first confirmation; it returns to the
                    // character's balance.
                    if (confirmState == 0 && pendingGold > 0) {
                        Char.gI().bac += pendingGold;
                        pendingGold = 0;
                        return;
                    }
                    return;
                case 1001:
                    try {
                        if (confirmState == 0) {
                            // The first press locks the local offer and sends the gold plus the
                            // bag index of each offered item.
                            confirmState = 1;
                            Vector v = new Vector();
                            for ( int i = 0; i < inventoryItems.length; i++) {
                                if (inventoryItems[i] != null) {
                                    v.add(inventoryItems[i]);
                                }
                            }
                            Packet g = new Packet((byte) 82);
                            g.writeChar(pendingGold);
                            g.writeByte(v.size());
                            for( int i = 0; i < v.size(); i++)
                            {
                                // ownerId is the item's bag index, the same index onClose uses to
                                // return it.
                                g.writeShort(((ItemInstance) v.elementAt(i)).ownerId);
                            }
                            g.send();
                            // If the other side is already at the same phase, the countdown
                            // restarts at about 6 s.
                            if (confirmState == readyCount) {
                                deadline = Utlis.time() + 5999;
                            }
                        } else if (confirmState == 1 && readyCount > 0 && deadline < Utlis.time() + 999) {
                            confirmState = 2;
                            new Packet((byte) 81).send();
                            break;
                        }
                    } catch (Exception e) {
                        Utlis.println(e);
                    }
                    return;
            }
        } else if (options.selectedIndex == getLastIndex()) {
            switch (event.type) {
                case 1002:
                    screen.pushScreen(new DepositDialog(screen, this));
                    return;
            }
        }
    }

    /**
     * Select tab with visibility toggling.
     */
    @Override
    public final void selectTab(int i) {
        super.selectTab(i);
        // Always removed first so it is never added twice. It is re-added only on the last tab
        // while nothing is locked.
        removeChild(closeButton19);
        if (i == getLastIndex()) {
            if (confirmState == 0) {
                addChild(closeButton19);
            }
            // The last tab hides the tab-switch arrows.
            removeChild(super.actionButton);
            removeChild(super.backButton);
        }
    }

    /**
     * Return offered items to the bag and send the close packet to the server.
     */
    @Override
    public void onClose() {
        super.onClose();
        for (int i = 0; i < inventoryItems.length; i++) {
            if (inventoryItems[i] != null) {
                int ownerId = inventoryItems[i].ownerId;
                // Each offered item goes back to its original bag slot before the close packet is
                // sent.
                Char.gI().arrItemBag[ownerId] = inventoryItems[i];
                inventoryItems[i] = null;
            }
        }
        try {
            // A send failure is only logged; the items are already restored locally.
            new Packet((byte) 83).send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * Draw method.
     */
    @Override
    public final void draw(CanvasRenderer g) {
        super.draw(g);
        if (options.selectedIndex == 0) {
            drawChild(g, inventoryGrid);
            for (int y = 0; y < inventoryGrid.itemCount; y++) {
                for (int x = 0; x < inventoryGrid.baseIndex; x++) {
                    // Slot index is row * 4 + column; e.g. row 2, column 3 is slot 11, the last of
                    // the 12.
                    drawItemSlotNoBg(g, x * inventoryGrid.itemSize, y * inventoryGrid.itemSize, inventoryItems[y * inventoryGrid.baseIndex + x], y * inventoryGrid.baseIndex + x == inventoryGrid.hoverIndex);
                    if (confirmState > 0) {
                        // Overlay marks the local slots once the local offer is locked.
                        GraphicsUtil.drawScaledRegion(g, -13, 0, x * inventoryGrid.itemSize + 2, y * inventoryGrid.itemSize + 2, 25, 25);
                    }
                }
            }
            drawChild(g, storageGrid);
            for (int y = 0; y < storageGrid.itemCount; y++) {
                for (int x = 0; x < storageGrid.baseIndex; x++) {
                    drawItemSlotNoBg(g, x * storageGrid.itemSize, y * storageGrid.itemSize, storageItems[y * storageGrid.baseIndex + x], y * storageGrid.baseIndex + x == storageGrid.hoverIndex);
                    if (readyCount > 0) {
                        GraphicsUtil.drawScaledRegion(g, -13, 0, x * storageGrid.itemSize + 2, y * storageGrid.itemSize + 2, 25, 25);
                    }
                }
            }
            clearBackground(g);
            saveRestoreTransform(g, cx + 4, cy + getTitleHeight());
            // Three phase markers per side, filled for each phase reached. Phase 0 already fills
            // the first marker.
            for (int x = 0; x < 3; x++) {
                SpriteDrawer.drawSprite(g, 10, 0, 27 + x * 30, getTitleHeight() + getContentHeight() - 64, 6);
                SpriteDrawer.drawSprite(g, 10, 0, 188 + x * 30, getTitleHeight() + getContentHeight() - 64, 6);
                if (confirmState >= x) {
                    SpriteDrawer.drawSprite(g, 11, 0, 31 + x * 30, getTitleHeight() + getContentHeight() - 64, 6);
                }
                if (readyCount >= x) {
                    SpriteDrawer.drawSprite(g, 11, 0, 192 + x * 30, getTitleHeight() + getContentHeight() - 64, 6);
                }
            }
            SpriteDrawer.drawPanel(g, 26, 27, 3, 112, 125, 21);
            drawTextWithUnderLine(g, 3, 112 + 10, "", (byte) 0);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(pendingGold), 30, 122, 20, -3089954, -16777216);
            SpriteDrawer.drawPanel(g, 26, 27, 163, 112, 125, 21);
            drawTextWithUnderLine(g, 163, 112 + 10, "", (byte) 0);
            mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(bonusAmount), 190, 122, 20, -3089954, -16777216);
            int text_color = Char.gI().getNameColorForDisplay();
            mFont.drawTextWithOutline(mFont.fontLarge, g, Char.gI().name, (width - 8) / 4 - 5, 7, 2, text_color, -16777216);
            int color_name = -1;
            Char targetChar;
            // The other player's name uses their display colour only when they are found in the
            // world; otherwise it uses -1.
            if (screen instanceof WorldScreen && (targetChar = ((WorldScreen) screen).findCharByName(targetName)) != null)
            {
                color_name = targetChar.getNameColorForDisplay();
            }
            mFont.drawTextWithOutline(mFont.fontLarge, g, targetName, 3 * (width - 8) / 4 - 10 + slotSize / 2, 7, 2, color_name, -16777216);
        }
    }

    /**
     * Update grids, button visibility and the countdown timer.
     */
    @Override
    public final void update4() {
        super.update4();
        if (options.selectedIndex == 0) {
            // Once the offer is locked, the confirm and gold buttons are removed every frame.
            if (confirmState > 0) {
                removeChild(confirmButton);
                removeChild(closeButton19);
            }
            inventoryGrid.animate();
            storageGrid.animate();
        }
        // Shows whole seconds left while more than 1 s remains, e.g. 4500 ms shows 4. In the last
        // second the button becomes usable and shows the lock caption.
        if (confirmState > 0 && readyCount > 0) {
            long time = Utlis.time();
            if (deadline > time + 1000) {
                timerButton.label = Utlis.replaceAll(Caption.bF, "" + (deadline - time) / 1000);
                timerButton.setSelected(true);
            } else {
                String s_lock = Caption.aP;
                timerButton.label = s_lock;
                timerButton.setSelected(false);
            }
        } else if (confirmState > 0) {
            timerButton.setSelected(true);
        }
        // After the final confirmation, the timer button stays selected.
        if (confirmState >= 2) {
            timerButton.selected = true;
        }
    }

    /**
     * Build clickable region definitions from grid components.
     */
    @Override
    public final Vector buildHitRegions() {
        Vector events = super.buildHitRegions();
        if (options.selectedIndex == 0) {
            // Grid regions exist only on tab 0, matching the 5001 and 5002 cases handled on press.
            events.addElement(inventoryGrid.createEvent(5001, this));
            events.addElement(storageGrid.createEvent(5002, this));
        }
        return events;
    }

    public final int getTab() {
        return options.selectedIndex;
    }

    /**
     * The trade as the server runs it. 18 and 86, the types of the trade request: byte 0 and
     * string name, that player asks to trade; byte 1 and string name, the trade with that player
     * opens. 82: the partner's offer, int gold, byte n, n items as ItemInstance.readFrom reads
     * them; 81: the partner confirms; 83: the trade is over, done or cancelled, and closes.
     */
    public static void read(Packet msg) {
        WorldScreen world = WorldScreen.getInstance();
        ItemBagPanel panel = null;
        for (int i = 0; i < world.screenStack.size(); i++) {
            if (world.screenStack.elementAt(i) instanceof ItemBagPanel) {
                panel = (ItemBagPanel) world.screenStack.elementAt(i);
            }
        }
        if (msg.type == 18 || msg.type == 86) {
            if (msg.readByte() == 0) {
                asker = msg.readString();
                world.showMessage(Utlis.replaceAll(Caption.tradeAsk, asker), 2086, world);
            } else if (panel == null) {
                world.pushScreen(new ItemBagPanel(world, msg.readString()));
            }
        } else if (panel != null && msg.type == 83) {
            panel.closeScreen();
        } else if (panel != null && msg.type == 81) {
            panel.readyCount = 2;
        } else if (panel != null) {
            panel.bonusAmount = msg.readInt();
            panel.storageItems = new ItemInstance[panel.storageItems.length];
            for (int i = 0, n = msg.readByte(); i < n; i++) {
                panel.storageItems[i] = new ItemInstance();
                panel.storageItems[i].readFrom(msg);
            }
            // The partner is now at the first phase; if this side is too, the countdown restarts.
            panel.readyCount = 1;
            if (panel.confirmState == panel.readyCount) {
                panel.deadline = Utlis.time() + 5999;
            }
        }
    }
}
