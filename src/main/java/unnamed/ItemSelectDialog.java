/*
 * Shows a server-supplied list of records under a tab bar, and lets the player act on a row
 * through a three-entry popup. Tab clicks go through selectTab, which sends the chosen tab index
 * to the server in a request packet and also stores it in a static field, so a new instance
 * reopens on the same tab. Row clicks build the popup. Its chosen command comes back to onCommand
 * with the row index, and the row's title is then sent as a packet, sent as trade text, or used to
 * open chat. The public items array is drawn by index up to the list's item count, so rebuildList
 * must run after items is replaced; command 1002 does this.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemSelectDialog extends BaseDialog {
    /**
     * Shared by every instance. Only a tab click updates it, and the constructor reopens on it.
     */
    private static int lastSelected;
    public ItemRecord2[] items;
    private ItemListPanel3 tabBar;
    private ScrollBar listView;

    public ItemSelectDialog(AbstractMenuScreen screen) {
        this.items = new ItemRecord2[0];
        this.screen = screen;
        this.setDialogSize(316, 213);
        this.dialogActive = false;
        // Built with MenuData id 1001, the region type that onPointerPressed handles as a tab
        // click.
        this.tabBar = new ItemListPanel3(new MenuData(1001, Caption.sd), 4, this.getTitleHeight(), this.width - 8, 23, 76, this);
        this.rebuildList();
        this.selectTab(lastSelected);
    }

    public final void rebuildList() {
        // Recreates the list instead of resizing it, so its row count is items.length at the time
        // of the call. The extra 28 below the tab bar leaves room for the header strip that draw
        // paints at y -28.
        this.listView = new ScrollBar((byte) 1, 4, this.tabBar.getBottomEdge() + 28, this.width - 8, 126, 18, this.items.length);
    }

    private void selectTab(int tabIndex) {
        this.tabBar.setSelectedIndex(tabIndex);
        this.sendRequest();
    }

    private void sendRequest() {
        try {
            Packet request = new Packet((byte) -22);
            // Sends the selected tab index followed by a fixed 0 byte. A failure is only logged
            // and nothing else changes.
            request.writeByte(this.tabBar.model.selectedIndex);
            request.writeByte(0);
            request.send();
        } catch (Exception ex) {
            Utlis.println(ex);
        }

    }

    @Override
    public final void update4() {
        this.tabBar.reset();
        this.listView.animate();
    }

    @Override
    public final void onCommand(int commandId, Object data, BaseScreen sender) {
        switch (commandId) {
            case 1002 -> this.rebuildList();
            case 2002 -> {
                // menuId is the row index that onPointerPressed put into the popup's MenuData. An
                // index outside items throws and is swallowed, so the command does nothing.
                int itemIndex = ((MenuData) data).menuId;
                try {
                    WorldScreen.sendPacketD(this.items[itemIndex].title);
                } catch (Exception ignored) {
                }
            }
            case 2003 -> {
                int itemIndex = ((MenuData) data).menuId;
                try {
                    WorldScreen.sendTradeText(this.items[itemIndex].title);
                } catch (Exception ignored) {
                }
            }
            case 2004 -> {
                int itemIndex = ((MenuData) data).menuId;
                try {
                    ChatLog.selectedName = this.items[itemIndex].title;
                    BasicUpgradeDialog request = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
                    WorldScreen.getInstance().enterChatMode(this.items[itemIndex].title, request);
                } catch (Exception ignored) {
                }
            }
        }

    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        regions.addElement(this.tabBar.getHoveredEvent());
        regions.addElement(this.listView.createEvent(1003, this));
        int selectedTab = this.tabBar.model.selectedIndex;
        return regions;
    }

    @Override
    public final void draw(CanvasRenderer d) {
        this.drawDialogWithOptions(d, this.cx, this.cy, this.width, this.height, Caption.cc, (byte) 2, this.dialogActive);
        this.tabBar.draw(d);
        this.drawChildAt(d, this.listView);
        this.drawDialogFrameSimple(d, 0, -28, this.listView.width, 28, -11, 55, 56);
        // Header x positions 20, 95, 170 and 245 match the row text columns drawn below.
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.cd, 20, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ds, 95, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ou, 170, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.E, 245, -15, 2, -6488, -10275328);
        this.drawChild(d, this.listView);

        // Row text sits at y = 8 + i * itemSize, so with an itemSize of 18 the third row (i = 2)
        // is at 44. The hovered row's highlight is painted before its text, so the text stays on
        // top.
        for (int i = 0; i < this.listView.itemCount; ++i) {
            if (this.listView.isVisibleIndex(i)) {
                if (i == this.listView.hoverIndex) {
                    d.setOpaqueTint(13136426);
                    d.drawSolidRect(0, this.listView.itemSize * i, this.listView.width, this.listView.itemSize);
                }

                ItemRecord2 item = this.items[i];
                // The first column is the one-based rank i + 1, not a field of the record.
                mFont.drawTextWithOutline(mFont.fontLarge, d, "" + (i + 1), 20, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, item.title, 95, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, Utlis.numberFormat(item.expiryMillis), 170, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, item.iconPath, 245, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
            }
        }

        this.clearBackground(d);
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y) {
        switch (region.type) {
            case 1001 -> {
                if (region.target.hoverIndex >= 0) {
                    // Saved before the request goes out, so the next dialog opens on this tab.
                    lastSelected = region.target.hoverIndex;
                    this.selectTab(region.target.hoverIndex);
                }
            }
            case 1003 -> {
                if (region.target.hoverIndex >= 0) {
                    int startY = y;
                    int startX = x;
                    // The row index becomes the popup MenuData's first argument, which onCommand
                    // reads back as menuId.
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
                            // Each option's rank holds its command id, 2002 to 2004, which fits in
                            // a short.
                            commands[i] = (short) option.rank;
                        }

                        // The popup opens 25 to the right of the press point.
                        this.tooltip = createQuestChooseMenu(this, startX + 25, startY, new MenuData(selectedIndex, commands, labels));
                    }
                }
            }
        }

    }
}
