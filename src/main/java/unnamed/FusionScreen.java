/*
 * Runs a three-slot fusion view: slot 0 holds the item to fuse, slot 1 shows the body item the
 * server names, and slot 2 holds a catalyst moved out of the bag. Touches arrive as event types
 * from the buttons (100–102), the slot hit regions (1001–1003) and a confirmation message (2001).
 * onPointerPressed routes them, and tryFuse sends packet -38 only after that confirmation. The
 * static read applies the server's answer to the shared slotItems and fusionActive state, which
 * update4 and draw reflect on later calls. onClose, and selectTab after a fusion, write held items
 * back into their containers.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class FusionScreen extends EquipmentDialog {

	public ItemInstance selectedItem;
    /**
     * Positions match the slots: 0 is the item to fuse, 1 the body item from the server, 2 the
     * catalyst. Non-null entries are written back using each item's extraCount and ownerId.
     */
    public ItemInstance[] slotItems = new ItemInstance[3];

    /**
     * Parallel to slotItems: grid i draws and hit-tests slot i, and its hit region reports event
     * type 1001 + i.
     */
    private SelectableGrid[] slotButtons;
    private Button confirmButton;
    private Button resetButton;
    private Button catalystButton;

    /**
     * Index of the slot whose tooltip was last opened by the 1001–1003 touch cases. It counts from
     * 1, while slotItems counts from 0.
     */
    private int tooltipSlot;
    /**
     * Goes down by one on each update4 call and stops at zero.
     */
    private int cooldownTicks;

    /**
     * Set by a successful fusion answer in read and cleared by reset, catalyst, or tab switch.
     * While it is true, tryFuse refuses and draw blinks a status line instead of the three
     * instruction lines.
     */
    public boolean fusionActive;
    private SkillEffect fusionEffect;
    /**
     * Its selected index is sent as the last byte of packet -38.
     */
    public ChoiceWidget optionList;

    public FusionScreen(AbstractMenuScreen parent) {
        super(parent, new String[]{Caption.pB, Caption.H});

        slotButtons = new SelectableGrid[3];

        // Slots 0 and 1 share one row, 139 pixels apart. Slot 2 sits 66 pixels lower, between
        // them.
        slotButtons[0] = new SelectableGrid((byte) 1, width / 2 - 79, getTitleHeight() + 20, 30, 30, 3 * 10, 1, 1);
        slotButtons[1] = new SelectableGrid((byte) 1, width / 2 + 60, getTitleHeight() + 20, 30, 30, 3 * 10, 1, 1);
        slotButtons[2] = new SelectableGrid((byte) 1, width / 2 - 15, getTitleHeight() + 86, 30, 30, 3 * 10, 1, 1);

        // The final numbers given to addLabel come back as event types in onPointerPressed: 100
        // fuses, 101 undoes a fusion, 102 adds a catalyst.
        confirmButton = addLabel(width - 70, height - 33, Caption.pE, this,
                100, -8);
        addItem(confirmButton, 0);

        resetButton = addLabel(width - 135, height - 33, Caption.pJ, this,
                101, -8);
        addItem(resetButton, 0);

        // Placed from slot 2's cx and cy, so moving that grid also moves this button.
        catalystButton = addLabel(slotButtons[2].cx + 35, slotButtons[2].cy + 4, Caption.jY, this,
                102, -8);
        addItem(catalystButton, 0);

        MenuData menuData = new MenuData(2000, Caption.sE);

        optionList = addScrollArea(width / 2 - 79, getTitleHeight() + 60, 168, menuData.options.length, menuData, this,
                0);

        // Starts selected, which is the state update4 keeps while slot 0 is empty.
        optionList.setSelectedIndex(0);
        optionList.setSelected(true);

        addItem(optionList, 0);

    }

    @Override
    public final void refreshBagItems() {

        // Sized to the whole bag and filled from the front, so entries after the last match stay
        // null. For example, a bag of set item A, empty, plain item B, set item C gives A, C,
        // null, null.
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];

        int index = 0;

        // Duyệt kho đồ và lọc các item thỏa mãn
        for (int i = 0; i < Char.gI().arrItemBag.length; i++) {
            if (Char.gI().arrItemBag[i] != null
                    && Char.gI().arrItemBag[i].hasSetBonus()) {
                bagItems[index++] = Char.gI().arrItemBag[i]; // index được cập nhật tăng +1
            }
        }

    }

    @Override
    public final void update4() {
        try {
            super.update4();

            resetButton.setSelected(!fusionActive);

            // Tab 0 is the fusion view. Any other tab re-filters bagItems on each update4 call so
            // the list follows bag changes.
            if (options.selectedIndex == 0) {
                for (int i = 0; i < slotButtons.length; i++) {
                    slotButtons[i].animate();
                }

                // The option choice can only be changed while slot 0 holds an item; rebuildGrids
                // applies the same rule.
                optionList.setSelected(slotItems[0] == null);

            } else {
                refreshBagItems();
            }

            if (fusionEffect != null) {

            }

            if (cooldownTicks > 0) {
                cooldownTicks--;
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public final void draw(CanvasRenderer canvas) {
        try {
            // When getLastIndex is zero or below, a plain dialog frame is drawn instead of the
            // base class's tabbed frame.
            if (getLastIndex() <= 0) {
                drawDialogWithOptions(canvas, cx, cy, width, height, Caption.q, (byte) 2, dialogActive);
            } else {
                super.draw(canvas);
            }

            if (options.selectedIndex == 0) {
                mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.pC, 4 + (width - 8) / 2, getTitleHeight() + 9, 2, -10831436, -16777216);

                // A slot is drawn highlighted while its grid's hoverIndex is non-negative, and
                // selectSlot sets that for one grid at a time.
                drawItemSlot(canvas, slotButtons[0].cx, slotButtons[0].cy, slotItems[0], slotButtons[0].hoverIndex >= 0, Caption.H);
                drawItemSlot(canvas, slotButtons[1].cx, slotButtons[1].cy, slotItems[1], slotButtons[1].hoverIndex >= 0, Caption.H);
                drawItemSlot(canvas, slotButtons[2].cx, slotButtons[2].cy, slotItems[2], slotButtons[2].hoverIndex >= 0, Caption.pD);

                // The sprite's x cycles through 142, 141 and 140, stepping once every three game
                // ticks.
                SpriteDrawer.drawSprite(canvas, 95, 0, 142 - DataCenter.gI().gameTick / 3 % 3, getTitleHeight() + 25, 20);

                if (fusionActive) {
                    // gameTick / 8 % 2 is 0 for ticks 0–7 and 1 for ticks 8–15, so the line shows
                    // for eight ticks and hides for eight.
                    if (DataCenter.gI().gameTick / 8 % 2 == 0) {
                        mFont.drawTextWithMetrics(mFont.fontLarge, canvas, Caption.pF, 24, getTitleHeight() + 140, 0, -2560, -16777216);
                    }
                } else {
                    mFont.drawTextWithMetrics(mFont.fontLarge, canvas, Caption.pG, 24, getTitleHeight() + 127, 0, -1, -16777216);
                    mFont.drawTextWithMetrics(mFont.fontLarge, canvas, Caption.pH, 24, getTitleHeight() + 142, 0, -1, -16777216);
                    mFont.drawTextWithMetrics(mFont.fontLarge, canvas, Caption.qo, 24, getTitleHeight() + 157, 0, -1, -16777216);
                }

                if (fusionEffect != null) {
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * Thêm các vùng tương tác cho giao diện phối đồ
     */
    @Override
    public final Vector buildHitRegions() {
        Vector hitRegions = super.buildHitRegions();

        // Slot hit regions exist only on tab 0. Grid i reports type 1001 + i, so slot 0 is 1001
        // and slot 2 is 1003.
        if (options.selectedIndex == 0) {
            for (int i = 0; i < slotButtons.length; i++) {
                hitRegions.addElement(slotButtons[i].createEvent(i + 1001, this));
            }
        }

        return hitRegions;
    }

    /**
     * Xử lý sự kiện touch cho giao diện phối đồ
     */
    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Type 0 on the last tab closes the screen before the base handler runs, so the slots are
        // emptied back into their containers first.
        if (options.selectedIndex == getLastIndex() && event.type == 0) {
            onClose();
        }

        super.onPointerPressed(event, x, y);

        if (options.selectedIndex == 0) {
            switch (event.type) {
                case 100: // Phối đồ
                    tryFuse(true);
                    break;

                case 101: // Bỏ đồ phối
                    // Undoing a fusion moves the body item from slot 1 into slot 0 and empties
                    // slot 1.
                    if (fusionActive) {
                        fusionActive = false;
                        slotItems[0] = slotItems[1];
                        slotItems[1] = null;
                    }
                    break;

                case 102: // Thêm đồ phối
                    // Same undo as case 101, so adding a catalyst always starts from an unfused
                    // state.
                    if (fusionActive) {
                        fusionActive = false;
                        slotItems[0] = slotItems[1];
                        slotItems[1] = null;
                    }

                    // Only fills an empty catalyst slot. The first matching bag entry is moved,
                    // not copied: its bag cell stays null until onClose or selectTab puts the item
                    // back by its extraCount and ownerId.
                    if (slotItems[2] == null) {
                        // Tìm trong túi đồ vật phẩm có templateId == 658
                        for (int i = 0; i < Char.gI().arrItemBag.length; i++) {
                            if (Char.gI().arrItemBag[i] != null
                                    && Char.gI().arrItemBag[i].templateId == 658) {
                                slotItems[2] = Char.gI().arrItemBag[i];
                                Char.gI().arrItemBag[i] = null;
                                break;
                            }
                        }
                    }
                    break;

                case 1001: // Slot đồ phối 1
                    // Type 1001 opens the tooltip for slotItems[0], 1002 for slotItems[1], and
                    // 1003 for slotItems[2].
                    tooltipSlot = 1;
                    selectSlot(event.target, event.target.hoverIndex);
                    tooltip = createItemTooltipFromEvent(event, this, slotItems[0]);
                    break;

                case 1002: // Slot đồ phối 2
                    tooltipSlot = 2;
                    selectSlot(event.target, event.target.hoverIndex);
                    tooltip = createItemTooltipFromEvent(event, this, slotItems[1]);
                    break;

                case 1003: // Slot keo/catalyst
                    tooltipSlot = 3;
                    selectSlot(event.target, event.target.hoverIndex);
                    tooltip = createItemTooltipFromEvent(event, this, slotItems[2]);
                    break;

                // Answer to the message opened by tryFuse(true); this second pass sends the
                // request.
                case 2001:
                    tryFuse(false);
                    break;
            }
        }
    }

    /**
     * Clears the hover on every slot grid, then marks slotIndex on the touched container, so at
     * most one slot is highlighted.
     */
    private void selectSlot(ScrollBar container, int slotIndex) {
        for (int i = 0; i < slotButtons.length; i++) {
            slotButtons[i].hoverIndex = -1;
        }

        container.hoverIndex = slotIndex;
    }

    @Override
    public final void selectTab(int tabIndex) {
        super.selectTab(tabIndex);

        // Switching tabs after a fusion writes slot items back and empties all three slots.
        if (fusionActive) {
            fusionActive = false;
            for (int i = 0; i < slotItems.length; i++) {
                if (slotItems[i] != null) {
                    // Each item goes back into the container chosen by its extraCount, at index
                    // ownerId. tryFuse sends the same pair to the server.
                    Char.gI().getItemContainer(slotItems[i].extraCount)[slotItems[i].ownerId] = slotItems[i];
                }
                slotItems[i] = null;
            }
        }
    }

    @Override
    public final void onClose() {
        // The base close runs first. The slots are then emptied whether or not a fusion is active,
        // unlike selectTab.
        super.onClose();

        // Trả lại đồ còn trong các ô về túi khi đóng
        for (int i = 0; i < slotItems.length; i++) {
            if (slotItems[i] != null) {
                Char.gI().getItemContainer(slotItems[i].extraCount)[slotItems[i].ownerId] = slotItems[i];
                slotItems[i] = null;
            }
        }
    }

    /**
     * The answers to -123/-38 and to the preview -123/-39 (and what opens the window): byte
     * result, 0 when nothing was fused; after a fusion the rest as readResult reads it; then short
     * the body cell of the item that the option goes to (-1 for none), shown in the second slot.
     * After a fusion the item put in is gone, and the catalyst slot shows what is left of it.
     */
    public static void read(Packet packet) {
        int result = packet.readByte();
        FusionScreen screen = workshop(FusionScreen.class, FusionScreen::new);
        // The fusion details come before the short in the packet, so readResult must consume them
        // before the cell is read.
        SkillEffect effect = result == 0 ? null : readResult(packet);
        short cell = packet.readShort();
        // Slot 1 is refreshed on every answer, including result 0, from the body array at cell.
        screen.slotItems[1] = cell < 0 ? null : Char.gI().arrItemBody[cell];
        if (result != 0) {
            screen.fusionEffect = effect;
            screen.fusionActive = true;
            screen.slotItems[0] = null;
            screen.slotItems[2] = current(screen.slotItems[2], false);
        }
    }

    private void tryFuse(boolean showConfirm) {
        try {
            // Checks run in order: an active fusion blocks first, then an empty slot 0 or slot 2.
            // Only after both pass does showConfirm choose between asking and sending.
            if (fusionActive) {
                DataCenter.gI().currentScreen.showLargeToast(Caption.pF, -2560);
            } else if (slotItems[0] == null || slotItems[2] == null) {
                DataCenter.gI().currentScreen.showLargeToast(Caption.pC, -65536);
            } else {
                if (showConfirm) {
                	// The message reports event type 2001 back to this screen, and
                	// onPointerPressed answers it with tryFuse(false).
                	DataCenter.gI().currentScreen.showMessage(Caption.pI, 2001, this);
                } else {
                    // Gửi packet xác nhận phối đồ
                    Packet pk = Packet.createPacket123((byte) -38);
                    // Packet -38 layout: byte extraCount and short ownerId of slot 0, short
                    // ownerId of the catalyst, then a byte option index.
                    pk.writeByte(slotItems[0].extraCount);
                    pk.writeShort(slotItems[0].ownerId);
                    pk.writeShort(slotItems[2].ownerId);
                    pk.writeByte(optionList.options.selectedIndex);
                    pk.send();
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * Sends packet -39 for the slot 0 item, then fills the option list from its options of grade 2
     * or lower. An empty slot 0 only locks the list.
     */
    public final void rebuildGrids() {
        optionList.setSelected(slotItems[0] == null);

        if (slotItems[0] != null) {
            try {
                // Gửi packet cho vật phẩm đang chọn
            	Packet pk = Packet.createPacket123( (byte) -39);
                pk.writeByte(slotItems[0].extraCount);
                pk.writeShort(slotItems[0].ownerId);
                pk.send();
            } catch (Exception e)
            {

            }

            ItemOption[] subItems = slotItems[0].getSubItems();
            Vector filteredOptions = new Vector();

            // Lọc các option có cấp không quá 2
            for (int i = 0; subItems != null && i < subItems.length; i++) {
                if (subItems[i] != null && subItems[i].getTemplate().group <= 2) {
                    filteredOptions.add(subItems[i]);
                }
            }

            String[] optionDescriptions = new String[filteredOptions.size()];
            for (int i = 0; i < filteredOptions.size(); i++) {
                optionDescriptions[i] = ((ItemOption) filteredOptions.get(i)).getFullDescription();
            }

            MenuData menuData = new MenuData(2000, optionDescriptions);

            // At most five rows are visible; seven matching options still show five rows.
            optionList.setOptions(menuData,
                    filteredOptions.size() > 5 ? 5 : filteredOptions.size());
        }
    }

}
