/*
 * Shows a two-tab dialog driven by server packets. Tab 0 lists the ItemRecord2 rows of items as a
 * five-column table; clicking a row opens a three-option menu, and the choice comes back through
 * onCommand with the row index. Tab 1 shows a detail view that is requested with packet -55 and
 * filled by parseDetail, which turns the reply into text lines and groups of item slots inside one
 * scroll list. buildHitRegions and draw place item slots with the same row formula, so clicks land
 * on the drawn slots.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemSelectDialog2 extends DialogWindow {


    /**
     * Empty by default, so a new dialog shows a zero-row table until items is set and initLists
     * runs.
     */
    public ItemRecord2[] items = new ItemRecord2[0];
    private ItemRecord2[] shownItems = new ItemRecord2[0];
    private ItemListPanel3 tabs;
    /**
     * Indexed by tab: [0] holds the row list and [1] the detail scroll list, each a one-element
     * array.
     */
    private ScrollBar[][] listBoxes;
    /**
     * Static, so the last chosen tab outlives the dialog and is reselected by the next instance's
     * constructor.
     */
    private static int selectedTab;
    /**
     * Null until parseDetail succeeds; while null, requestDetail keeps asking and tab 1 draws only
     * its frames.
     */
    private SaveSlotInfo detail;
    private ItemInstance selectedItem;
    /**
     * Text rows of the detail view; its size at parse time becomes the detail list's itemCount,
     * and draw reads exactly that many rows.
     */
    private Vector lines = new Vector();
    /**
     * Index of the first group row in lines; group i starts at row headerLineCount + 3 * i.
     */
    private int headerLineCount;

    public ItemSelectDialog2(AbstractMenuScreen screen) {
        super.screen = screen;
        setDialogSize(316, 213);
        super.dialogActive = false;
        // The tabs are built first because initLists places the list under tabs.getBottomEdge().
        this.tabs = new ItemListPanel3(new MenuData(1001, Caption.tc), 4, getTitleHeight(), this.width - 8, 23, 76, this);
        this.initLists();
        this.selectTab(selectedTab);
    }
    /**
     * shownItems is the same array as items, and the tab 0 list is sized to its length at this
     * moment. After items is replaced, this must run again (command 1002 does that), or rows and
     * itemCount drift apart. listBoxes[1] stays null until parseDetail builds it, and is kept.
     */
    public final void initLists() {
        this.shownItems = this.items;
        if (this.listBoxes == null) {
            this.listBoxes = new ScrollBar[2][];
        }
        this.listBoxes[0] = new ScrollBar[1];
        this.listBoxes[0][0] = new ScrollBar((byte) 1, 4, this.tabs.getBottomEdge() + 28, this.width - 8, 126, 18, this.shownItems.length);
    }

    /**
     * Sends packet -55 only while no detail is stored, so each tab selection retries until a reply
     * has been parsed and none is sent afterwards; a send failure is only logged.
     */
    private void requestDetail() {
        if (this.detail == null) {
            try {
                Packet.createPacket((byte) -55).send();
                return;
            } catch (Exception e) {
                Utlis.println(e);
                return;
            }
        }
    }

    /**
     * Reads two strings, two longs, a signed count byte, then that many pairs of a trimmed
     * description and an ItemInstance. A read failure, or a negative count that cannot size the
     * array, is caught silently and leaves detail and listBoxes[1] as they were.
     */
    public final void parseDetail(Packet packet) {
        try {
            SaveSlotInfo group;
            (group = new SaveSlotInfo()).names[0] = packet.reader.readString();
            group.names[1] = packet.reader.readString();
            group.startTime = packet.reader.stream.readLong();
            group.endTime = packet.reader.stream.readLong();
            group.descriptions = new String[packet.reader.stream.readByte()];
            Vector bucket = new Vector();

            // items that share a description are collected into the same group
            for (int i = 0; i < group.descriptions.length; ++i) {
                group.descriptions[i] = packet.reader.readString().trim();
                ItemInstance item;
                (item = new ItemInstance()).readFrom(packet);
                // entries and events are parallel lists: events.get(k) holds the items whose
                // description equals entries.get(k). Descriptions A, B, A give entries [A, B] and
                // events [[item0, item2], [item1]]; the first entry reuses the bucket made before
                // the loop.
                if (i == 0) {
                    group.entries.add(group.descriptions[i]);
                    group.events.add(bucket);
                } else if (!group.entries.contains(group.descriptions[i])) {
                    group.entries.add(group.descriptions[i]);
                    bucket = new Vector();
                    group.events.add(bucket);
                }

                ((Vector) group.events.get(group.entries.indexOf(group.descriptions[i]))).add(item);
            }

            this.detail = group;
            // Layout of lines: an optional yellow time row, the description split on \n and
            // wrapped to the dialog width minus 48, a blue caption row, then three rows per group.
            String[] descLines = Utlis.split(group.names[1], "\\n");
            this.lines.clear();
            String timeText;
            if ((timeText = group.formatTimeRange()).length() > 0) {
                this.lines.add("c#yellow" + timeText);
            }

            for (int i = 0; i < descLines.length; ++i) {
                this.lines.addAll(mFont.wrapText(mFont.fontLarge, descLines[i], this.width - 8 - 40));
            }

            this.lines.add("c#blue" + Caption.iZ);
            // Recorded before the group rows are added, so buildHitRegions and draw can find each
            // group's first row.
            this.headerLineCount = this.lines.size();

            for (int i = 0; i < group.entries.size(); ++i) {
                // Each group gets a title row and two empty rows that its item slots are drawn
                // over.
                this.lines.add("c#cyan- " + (String) group.entries.get(i));
                this.lines.add("");
                this.lines.add("");
            }

            ScrollBar[] scrollBars;
            (scrollBars = new ScrollBar[1])[0] = new ScrollBar((byte) 1, 13, this.getTitleHeight() + 60, this.width - 8 - 18, 105, 15, this.lines.size());
            this.listBoxes[1] = scrollBars;
            return;
        } catch (Exception ignored) {
        }
    }

    /**
     * Tab 0 also asks the server for its rows. Every selection calls requestDetail, which sends
     * only while detail is null.
     */
    private void selectTab(int index) {
        this.tabs.setSelectedIndex(index);
        if (index == 0) {
            this.sendSelectRequest();
        }

        this.requestDetail();
    }

    /**
     * Packet -54 carries the selected tab index and a zero byte; selectTab calls this only for tab
     * 0, so the first byte is 0.
     */
    private void sendSelectRequest() {
        try {
            Packet packet;
            (packet = new Packet((byte) -54)).writeByte(this.tabs.model.selectedIndex);
            packet.writeByte(0);
            packet.send();
            return;
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public final void update4() {
        // listBoxes[1] is null until detail arrives, hence the null checks before animating each
        // list.
        this.tabs.reset();

        for (int i = 0; i < this.listBoxes.length; i++) {
            if (this.listBoxes[i] != null) {

                for (int j = 0; j < this.listBoxes[i].length; j++) {
                    if (this.listBoxes[i][j] != null) {
                        this.listBoxes[i][j].animate();
                    }
                }
            }
        }

    }

    /**
     * Commands 2002 to 2004 come from the row menu built in onPointerPressed, whose MenuData
     * carries the clicked row index as menuId. Each passes that row's title on; an index outside
     * shownItems throws and is ignored.
     */
    @Override
    public final void onCommand(int command, Object payload, BaseScreen event) {
        ItemSelectDialog2 dialog;
        MenuData data;
        ItemSelectDialog2 dialog2;
        switch (command) {
            case 1002:
                this.initLists();
                return;
            case 2002:
                data = (MenuData) payload;
                dialog2 = this;

                try {
                    WorldScreen.sendPacketD(dialog2.shownItems[data.menuId].title);
                    break;
                } catch (Exception e) {
                }
                break;
            case 2003:
                data = (MenuData) payload;
                dialog = this;

                try {
                    WorldScreen.sendTradeText(dialog.shownItems[data.menuId].title);
                    break;
                } catch (Exception e) {
                }
                break;
            case 2004:
                data = (MenuData) payload;
                dialog2 = this;

                try {
                    // The title is stored in ChatLog.selectedName before the type-6 dialog is
                    // created and chat mode is entered with it.
                    ChatLog.selectedName = dialog2.shownItems[data.menuId].title;
                    BasicUpgradeDialog chatWindow = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
                    WorldScreen.getInstance().enterChatMode(dialog2.shownItems[data.menuId].title, chatWindow);
                } catch (Exception e) {
                }
                break;
            default:
                return;
        }
    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions;
        (regions = super.buildHitRegions()).addElement(this.tabs.getHoveredEvent());
        // Tab 0 adds one 1003 event for the whole list. Tab 1 adds a 28x28 event 6000 for each
        // item, carrying that ItemInstance, plus the list's own 1030 event, and nothing at all
        // until detail and its list exist.
        switch (this.tabs.model.selectedIndex) {
            case 0:
                regions.addElement(this.listBoxes[0][0].createEvent(1003, this));
                break;
            case 1:
                if (this.detail == null || this.listBoxes[1] == null) {
                    break;
                }
                for (int i = 0; i < this.detail.events.size(); i++) {
                    for (int j = 0; j < ((Vector) this.detail.events.get(i)).size(); j++) {
                        ItemInstance item = (ItemInstance) ((Vector) this.detail.events.get(i)).get(j);
                        // Same placement as draw, shifted by the list origin and scroll offset.
                        // Example: headerLineCount 4, group i 1, item j 2, itemSize 15 give x = cx
                        // + 74 and y = cy - offset + 7 * 15 + 15 = cy - offset + 120.
                        int itemX = this.listBoxes[this.tabs.model.selectedIndex][0].cx + 4 + j * 35;
                        int itemY = this.listBoxes[this.tabs.model.selectedIndex][0].cy - this.listBoxes[this.tabs.model.selectedIndex][0].offset + (this.headerLineCount + i * 3) * this.listBoxes[this.tabs.model.selectedIndex][0].itemSize + 15;
                        // A region is added only when the checked row is visible, so slots
                        // scrolled out of view are not clickable.
                        if (this.listBoxes[1][0].isVisibleIndex(this.headerLineCount + i * 3 + 3)) {
                            regions.addElement(new GuiEvent(6000, itemX, itemY, itemX + 28, itemY + 28, this.listBoxes[this.tabs.model.selectedIndex][0], this, item));
                        }
                    }
                }

                regions.addElement(this.listBoxes[1][0].createEvent(1030, this));
        }

        return regions;
    }

    @Override
    public final void draw(CanvasRenderer graphics) {
        drawDialogWithOptions(graphics, this.cx, this.cy, this.width, this.height, Caption.cc, (byte) 2, super.dialogActive);
        this.tabs.draw(graphics);
        ItemSelectDialog2 dialog;

        switch (this.tabs.model.selectedIndex) {
            case 0:
                CanvasRenderer g2;
                {
                    g2 = graphics;
                    dialog = this;
                    drawChildAt(graphics, this.listBoxes[this.tabs.model.selectedIndex][0]);
                    // Header strip above the list; its five caption x positions, 20, 70, 130, 195
                    // and 260, match the row columns drawn below.
                    drawDialogFrameSimple(graphics, 0, -28, this.listBoxes[this.tabs.model.selectedIndex][0].width, 28, -11, 55, 56);
                    mFont.drawTextWithOutline(mFont.fontMedium, graphics, Caption.cd, 20, -15, 2, -6488, -10275328);
                    mFont.drawTextWithOutline(mFont.fontMedium, graphics, Caption.ce, 70, -15, 2, -6488, -10275328);
                    mFont.drawTextWithOutline(mFont.fontMedium, graphics, Caption.nV, 130, -15, 2, -6488, -10275328);
                    mFont.drawTextWithOutline(mFont.fontMedium, graphics, Caption.jA, 195, -15, 2, -6488, -10275328);
                    mFont.drawTextWithOutline(mFont.fontMedium, graphics, Caption.jB, 260, -15, 2, -6488, -10275328);
                    drawChild(graphics, this.listBoxes[this.tabs.model.selectedIndex][0]);

                    // Only visible rows are drawn, and the hovered row gets its tinted bar before
                    // its text so the text lies on top.
                    for (int i = 0; i < dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemCount; ++i) {
                        if (dialog.listBoxes[dialog.tabs.model.selectedIndex][0].isVisibleIndex(i)) {
                            if (i == dialog.listBoxes[dialog.tabs.model.selectedIndex][0].hoverIndex) {
                                g2.setOpaqueTint(13136426);
                                g2.drawSolidRect(0, i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, dialog.listBoxes[dialog.tabs.model.selectedIndex][0].width, dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize);
                            }

                            // Relies on itemCount matching shownItems.length, which initLists
                            // keeps.
                            ItemRecord2 entry = dialog.shownItems[i];
                            mFont.drawTextWithOutline(mFont.fontLarge, g2, "" + (i + 1), 20, 8 + i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, 2, -3604601, -16777216);
                            mFont.drawTextWithOutline(mFont.fontLarge, g2, entry.title, 70, 8 + i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, 2, -3604601, -16777216);
                            mFont.drawTextWithOutline(mFont.fontLarge, g2, Utlis.numberFormat(entry.expiryMillis), 130, 8 + i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, 2, -3604601, -16777216);
                            int y = 8 + i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize;
                            // entry.amount is used as an index into DataNameChar, so it must lie
                            // within that array.
                            String text = DataCenter.gI().DataNameChar[entry.amount].name;
                            mFont.drawTextWithOutline(mFont.fontLarge, g2, text, 195, y, 2, -3604601, -16777216);
                            mFont.drawTextWithOutline(mFont.fontLarge, g2, entry.iconPath, 260, 8 + i * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, 2, -3604601, -16777216);
                        }
                    }

                    dialog.clearBackground(g2);
                    dialog.listBoxes[dialog.tabs.model.selectedIndex][0].renderScrollTrackAt(g2, -16, -11);
                }
                break;
            case 1:
                CanvasRenderer g3;
                {
                    g3 = graphics;
                    dialog = this;

                    // Before parseDetail succeeds, detail is null and reading names throws; the
                    // catch then leaves only the two frames drawn.
                    try {
                        dialog.drawDialogFrameSimple(graphics, 4, dialog.getTitleHeight() + 23, dialog.width - 8, dialog.getContentHeight() - 30, 4, 55, 56);
                        dialog.drawDialogFrame(graphics, 9, dialog.getTitleHeight() + 29, dialog.width - 8 - 10, 26, -17, 84, 5, 1, 1);
                        mFont.drawDefaultText(g3, dialog.detail.names[0], 19, dialog.getTitleHeight() + 29 + 13, 0, -1);
                        dialog.drawChild(graphics, dialog.listBoxes[dialog.tabs.model.selectedIndex][0]);

                        for (int k = 0; k < dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemCount; ++k) {
                            mFont.drawTextWithMetrics(mFont.fontLarge, g3, (String) dialog.lines.get(k), 2, 6 + k * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize, 0, -1, 0);
                        }

                        for (int l = 0; l < dialog.detail.events.size(); ++l) {
                            for (int m = 0; m < ((Vector) dialog.detail.events.get(l)).size(); ++m) {
                                ItemInstance item = (ItemInstance) ((Vector) dialog.detail.events.get(l)).get(m);
                                // Slot y matches buildHitRegions: row headerLineCount + 3 * l
                                // times itemSize, plus 15, with items 35 px apart. The slot equal
                                // to selectedItem is drawn in its selected state.
                                drawItemSlotNoBg(g3, 4 + m * 35, (dialog.headerLineCount + l * 3) * dialog.listBoxes[dialog.tabs.model.selectedIndex][0].itemSize + 15, item, dialog.selectedItem != null && dialog.selectedItem.equals(item));
                            }
                        }

                        dialog.clearBackground(g3);
                        dialog.listBoxes[dialog.tabs.model.selectedIndex][0].renderScrollTrackAt(g3, -14, -11);
                    } catch (Exception e) {
                    }
                }
        }

    }

    @Override
    public final void onPointerPressed(GuiEvent event, int pointerType, int type) {
        ItemSelectDialog2 dialog;
        Vector menu;
        switch (event.type) {
            case 1001:
                if (event.target.hoverIndex >= 0) {
                    // Stored in the static field before switching, so a reopened dialog starts on
                    // this tab.
                    selectedTab = event.target.hoverIndex;
                    this.selectTab(event.target.hoverIndex);
                    break;
                }
                break;
            case 1003:
                if (event.target.hoverIndex >= 0) {
                    dialog = this;
                    int index = event.target.hoverIndex;
                    (menu = new Vector()).addElement(new NamedItem(2002, Caption.cj));
                    menu.addElement(new NamedItem(2003, Caption.ck));
                    menu.addElement(new NamedItem(2004, Caption.cl));
                    if (menu.size() > 0) {
                        String[] data = new String[menu.size()];
                        short[] ranks = new short[menu.size()];

                        for (int si = 0; si < menu.size(); ++si) {
                            NamedItem option;
                            data[si] = (option = (NamedItem) menu.elementAt(si)).label;
                            ranks[si] = (short) option.rank;
                        }

                        tooltip = createQuestChooseMenu(dialog, pointerType + 25, type, new MenuData(index, ranks, data));
                    }
                    break;
                }
                break;
            case 6000:
                // Remembers the clicked item so draw can mark its slot, then opens the tooltip for
                // it.
                this.selectedItem = (ItemInstance) event.data;
                tooltip = createItemTooltip(this, pointerType, type, 28, this.selectedItem);
        }

    }
}
