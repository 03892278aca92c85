/*
 * Builds a reward list from a packet and lets the player claim a row with its button, which sends
 * that row's iconPath in a new packet and closes the dialog. The constructor reads a short count,
 * then for each row a string, four ints and a string. It pairs each row with a Button and a
 * ForwardingBar slot of the same bounds. buildHitRegions moves each slot onto its button's
 * on-screen position and offers it only while the whole button lies inside the list; update4 then
 * copies the slot's press state onto the button. Clicking a row body opens a three-command popup,
 * and closing sends item request 93 when the current task step has type 44.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class QuestRewardDialog extends BaseDialog {
    /**
     * Filled only by the constructor, one ItemRecord2 per row.
     */
    private ItemRecord2[] entries;
    private ScrollBar scrollList;
    /**
     * Parallel to entries: rowButtons[i] draws row i's claim button, and rowSlots[i] is the
     * ForwardingBar that receives its presses.
     */
    private Button[] rowButtons;
    private ScrollBar[] rowSlots;

    public QuestRewardDialog(AbstractMenuScreen screen, Packet data) {
        // Set to an empty array before parsing, so entries is not null even if reading the count
        // fails.
        this.entries = new ItemRecord2[0];
        try {
            this.screen = screen;
            this.setDialogSize(315, 218);
            this.dialogActive = false;
            // The row count is read as a signed short from the stream.
            this.entries = new ItemRecord2[data.reader.stream.readShort()];

            for (int i = 0; i < this.entries.length; ++i) {
                this.entries[i] = new ItemRecord2();
                // type holds the one-based row number.
                this.entries[i].type = i + 1;
                this.entries[i].title = data.reader.readString();
                this.entries[i].cost = data.reader.stream.readInt();
                // This field arrives as an int and is stored as text with a percent sign, so 15
                // becomes "15%".
                this.entries[i].detailText = data.reader.stream.readInt() + "%";
                this.entries[i].expiryMillis = data.reader.stream.readInt();
                this.entries[i].amount = data.reader.stream.readInt();
                this.entries[i].iconPath = data.reader.readString();
            }

            // The 28 left below the title holds the header strip that draw paints at y -28.
            this.scrollList = new ScrollBar((byte) 1, 4, this.getTitleHeight() + 28, this.width - 8, 154, 22, this.entries.length);
            this.rowButtons = new Button[this.entries.length];
            this.rowSlots = new ScrollBar[this.entries.length];

            for (int i = 0; i < this.rowButtons.length; ++i) {
                // Buttons sit at x 261 in list coordinates and at y = itemSize * i; with an
                // itemSize of 22, row 3 is at y 66. Action id 3000 + i is how onPointerPressed
                // finds the row.
                this.rowButtons[i] = new Button(261, this.scrollList.itemSize * i, 0, 0, Caption.me, this, 3000 + i, 15);
                this.rowButtons[i].setSize(37, 18);
                // The slot copies the button's bounds and is tied to scrollList. buildHitRegions
                // overwrites its position with screen coordinates.
                this.rowSlots[i] = new ForwardingBar((byte) 1, this.rowButtons[i].cx, this.rowButtons[i].cy, this.rowButtons[i].width, this.rowButtons[i].height,
                        this.rowButtons[i].height, 1, this.scrollList);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public final void update4() {
        this.scrollList.animate();

        for (int i = 0; i < this.rowButtons.length; ++i) {
            this.rowButtons[i].update4();
            Button button = this.rowButtons[i];
            this.rowButtons[i].update4();
            // A pressIndex of -1 means the slot is not pressed; any other value shows the button
            // as pressed.
            if (this.rowSlots[i].pressIndex != -1) {
                button.pressed = true;
            } else {
                button.pressed = false;
            }
        }

        // When the current task index is 14 and lastMp is 0, the task progress tracker is placed 5
        // in from the dialog's right edge and 5 below its top, and made visible.
        if (WorldScreen.getInstance().currentTaskIndex == 14 && WorldScreen.getInstance().lastMp == 0) {
            DataCenter.gI().taskProgressTracker.setPosition(this.cx + this.width - 5, this.cy + 5);
            DataCenter.gI().taskProgressTracker.visible = true;
        }

    }

    @Override
    public final void onCommand(int cmdId, Object data, BaseScreen screen) {
        switch(cmdId) {
            case 2002:
                // menuId is the row index from the popup. A failed send ends the command quietly.
                int optionId = ((MenuData)data).menuId;

                try {
                    WorldScreen.sendPacketD(this.entries[optionId].title);
                    break;
                } catch (Exception ignored) {
                    return;
                }
            case 2003:
                optionId = ((MenuData)data).menuId;

                try {
                    WorldScreen.sendTradeText(this.entries[optionId].title);
                } catch (Exception ignored) {
                }
                break;
            case 2004:
                optionId = ((MenuData)data).menuId;

                try {
                    ChatLog.selectedName = this.entries[optionId].title;
                    BasicUpgradeDialog request = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
                    WorldScreen.getInstance().enterChatMode(this.entries[optionId].title, request);
                } catch (Exception exception) {
                    return;
                }
                break;
        }

    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();

        for (int y = 0; y < this.rowButtons.length; ++y) {
            // Converts the button's list-local position to screen coordinates and subtracts the
            // scroll offset. With the list at y 60, a button at 66 and an offset of 30, y1 is 96.
            int x = this.scrollList.cx + this.rowButtons[y].cx;
            int y1 = this.scrollList.cy + this.rowButtons[y].cy - this.scrollList.offset;
            // Both the top-left and the bottom-right corner must lie inside the list, so a button
            // scrolled partly out of view gets no region and cannot be clicked.
            if (Utlis.inRange(this.scrollList.cx, this.scrollList.cy, this.scrollList.cx + this.scrollList.width, this.scrollList.cy + this.scrollList.height, x, y1)
                    && Utlis.inRange(this.scrollList.cx, this.scrollList.cy, this.scrollList.cx + this.scrollList.width, this.scrollList.cy + this.scrollList.height,
                    x + this.rowButtons[y].width, y1 + this.rowButtons[y].height)) {
                this.rowSlots[y].cx = (short) x;
                this.rowSlots[y].cy = (short) y1;
                // Region type 3000 + row matches the button's action id. These regions are added
                // ahead of the list's 1003 region.
                regions.addElement(new GuiEvent(3000 + y, (int) this.rowSlots[y].cx, (int) this.rowSlots[y].cy, (int) (this.rowSlots[y].cx + this.rowSlots[y].width),
                        (int) (this.rowSlots[y].cy + this.rowSlots[y].height), this.rowSlots[y], this));
            }
        }

        regions.addElement(this.scrollList.createEvent(1003, this));
        return regions;
    }

    @Override
    public final void draw(CanvasRenderer d) {
        this.drawDialogWithOptions(d, this.cx, this.cy, this.width, this.height, Caption.gY, (byte) 2, this.dialogActive);
        this.drawChildAt(d, this.scrollList);
        this.drawDialogFrameSimple(d, 0, -28, this.scrollList.width, 28, -11, 55, 56);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ce, 40, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ju, 90, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.dr, 158, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ds, 224, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.md, 279, -15, 2, -6488, -10275328);
        this.drawChild(d, this.scrollList);
        // Saved so each button can be drawn at an offset from the list origin and the transform
        // put back afterwards.
        int prevOffsetX = d.offsetX;
        int prevOffsetY = d.offsetY;

        for (int idx = 0; idx < this.scrollList.itemCount; ++idx) {
            if (this.scrollList.isVisibleIndex(idx)) {
                if (idx == this.scrollList.hoverIndex) {
                    d.setOpaqueTint(13136426);
                    // The highlight stops 50 short of the list width, which leaves the button
                    // column unshaded.
                    d.drawSolidRect(0, this.scrollList.itemSize * idx, this.scrollList.width - 50, this.scrollList.itemSize);
                }

                ItemRecord2 entry = this.entries[idx];
                mFont.drawTextWithOutline(mFont.fontLarge, d, entry.iconPath, 40, 8 + idx * this.scrollList.itemSize, 2, -3604601, -16777216);
                // Cost and the percent text are joined with a plus: 100 and "15%" give "100+15%".
                mFont.drawTextWithOutline(mFont.fontLarge, d, entry.cost + "+" + entry.detailText, 90, 8 + idx * this.scrollList.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, entry.expiryMillis + "/" + entry.amount, 158, 8 + idx * this.scrollList.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, entry.title, 224, 8 + idx * this.scrollList.itemSize, 2, -3604601, -16777216);
                this.saveRestoreTransform(d, prevOffsetX + this.rowButtons[idx].cx, prevOffsetY + this.rowButtons[idx].cy);
                this.rowButtons[idx].draw(d);
                this.saveRestoreTransform(d, prevOffsetX, prevOffsetY);
            }
        }

        this.clearBackground(d);
        // The scroll track is drawn last, at -15, -10, so it lies over the rows.
        this.scrollList.renderScrollTrackAt(d, -15, -10);
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y) {
        // The base class handles the press before the row-button check.
        super.onPointerPressed(region, x, y);
        // row buttons carry ids 3000 + row index
        if (region.type >= 3000 && region.type < 4000) {
            // A claim plays the confirm sound, sends the row's iconPath in packet -92 and closes
            // the dialog. It then returns, so the popup switch is skipped. If anything throws, the
            // press falls through to the switch, whose default case ignores ids in the 3000 range.
            try {
                AudioManager.getInstance().playConfirmSound();
                Packet p = Packet.createPacket123((byte) -92);
                p.writeString(this.entries[region.type - 3000].iconPath);
                p.send();
                this.closeScreen();
                return;
            } catch (Exception ignored) {
            }
        }
        switch (region.type) {
            // Tab-type presses are ignored, since this dialog builds no tab bar.
            case 1001:
                return;
            case 1003:
                if (region.target.hoverIndex >= 0) {
                    int startY = y;
                    int startX = x;
                    int selectedIndex = region.target.hoverIndex;
                    Vector options = new Vector();
                    options.addElement(new NamedItem(2002, Caption.cj));
                    options.addElement(new NamedItem(2003, Caption.ck));
                    options.addElement(new NamedItem(2004, Caption.cl));
                    if (options.size() > 0) {
                        String[] labels = new String[options.size()];
                        short[] commands = new short[options.size()];

                        for (int i = 0; i < options.size(); ++i) {
                            NamedItem option = (NamedItem) options.elementAt(i);
                            labels[i] = option.label;
                            commands[i] = (short) option.rank;
                        }

                        this.tooltip = createQuestChooseMenu(this, startX + 25, startY, new MenuData(selectedIndex, commands, labels));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onClose() {
        try {
            // Only a current task step of type 44 triggers item request 93. The try keeps a
            // failure here from blocking super.onClose.
            if (WorldScreen.getInstance().getCurrentTaskStep() != null && WorldScreen.getInstance().getCurrentTaskStep().type == 44) {
                WorldScreen.sendItemRequest(93);
            }
        } catch (Exception ignored) {
        }

        super.onClose();
    }
}
