/*
 * Lists server-supplied records under a tab bar whose captions depend on whether the current map's
 * type is 16, next to a filter widget whose selected option travels in every request. Choosing a
 * tab empties the list, marks the tab, sends a request carrying the tab and filter indices, and
 * then positions the tab strip. Drawing has two layouts. Tab 5 shows icon path, cost, an
 * expiry/amount pair and title. Every other tab shows title, formatted expiryMillis, a name looked
 * up by amount, and icon path. Row popups come back through onCommand and act on the row's title.
 * Code that replaces items must follow it with rebuildList, because draw reads items up to the
 * list's item count.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class PartnerListDialog extends BaseDialog {
    /**
     * Public and replaced as a whole. Draw indexes it from 0 to listView.itemCount - 1, so its
     * length must be at least that count.
     */
    public ItemRecord2[] items;
    private ItemListPanel3 tabBar;
    private ScrollBar listView;
    private ChoiceWidget filterButton;

    public PartnerListDialog(AbstractMenuScreen screen) {
        this.items = new ItemRecord2[0];
        this.screen = screen;
        this.setDialogSize(316, 213);
        this.dialogActive = false;
        // Map type 16 only swaps the tab captions. Both bars have the same geometry and id 1001.
        if (WorldScreen.getInstance().getMapTemplate().mapType == 16) {
            this.tabBar = new ItemListPanel3(new MenuData(1001, Caption.tf), 3, this.getTitleHeight(), this.width - 8 + 2, 23, 60, this);
        } else {
            this.tabBar = new ItemListPanel3(new MenuData(1001, Caption.so), 3, this.getTitleHeight(), this.width - 8 + 2, 23, 60, this);
        }

        // Must exist before selectTab runs, because sendRequest reads its selected option. Its id
        // 1002 is the command that makes onCommand resend the request.
        this.filterButton = this.addScrollArea(173, this.tabBar.getBottomEdge() + 4, 80, 6, new MenuData(1002, Caption.qW), this, 0);
        this.rebuildList();
        // Always opens on the first tab; no earlier tab choice is carried over.
        this.selectTab(0);
    }

    public final void rebuildList() {
        this.listView = new ScrollBar((byte) 1, 4, this.tabBar.getBottomEdge() + 28, this.width - 8, 126, 18, this.items.length);
    }

    private void selectTab(int tabIndex) {
        // Clears the old rows right away, so they are not drawn under the new tab's headers while
        // the reply is pending.
        this.items = new ItemRecord2[0];
        this.rebuildList();
        this.tabBar.setSelectedIndex(tabIndex);
        switch (tabIndex) {
            case 0:
                this.filterButton.hidden = false;
                break;
            default:
                this.filterButton.hidden = true;
        }

        // Whatever the switch chose, the filter ends up hidden on every tab.
        this.filterButton.hidden = true;
        this.sendRequest();
        // For tabs past 3, the tab bar's list is set to index options.length, for example 6 for a
        // six-option bar. Otherwise it is set back to 0.
        if (tabIndex > 3) {
            this.tabBar.list.setIndex(this.tabBar.model.options.length);
        } else {
            this.tabBar.list.setIndex(0);
        }

    }

    private void sendRequest() {
        try {
            Packet request = new Packet((byte) -22);
            request.writeByte(this.tabBar.model.selectedIndex);
            // The second byte is the filter's selected option; ItemSelectDialog sends a fixed 0
            // here instead.
            request.writeByte(this.filterButton.options.selectedIndex);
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
        int optionId;
        switch (commandId) {
            case 1002:
                // Fired by the filter widget, so a new filter choice is resent for the current tab
                // without clearing the rows first.
                this.sendRequest();
                break;
            case 2002:
                // menuId is the row index the popup was built with. An out-of-range index throws
                // and is swallowed, so nothing is sent.
                optionId = ((MenuData) data).menuId;
                try {
                    WorldScreen.sendPacketD(this.items[optionId].title);
                } catch (Exception ignored) {
                }
                break;
            case 2003:
                optionId = ((MenuData) data).menuId;
                try {
                    WorldScreen.sendTradeText(this.items[optionId].title);
                } catch (Exception ignored) {
                }
                break;
            case 2004:
                optionId = ((MenuData) data).menuId;
                try {
                    ChatLog.selectedName = this.items[optionId].title; // track who we're chatting with
                    BasicUpgradeDialog request = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
                    WorldScreen.getInstance().enterChatMode(this.items[optionId].title, request);
                } catch (Exception ignored) {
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
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.cd, 20, -15, 2, -6488, -10275328);
        ItemRecord2 item;
        // Tab 5 has its own headers and columns. It returns early so the default layout below is
        // skipped, and each layout still clears the background before finishing.
        if (this.tabBar.model.selectedIndex == 5) {
            mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ce, 70, -15, 2, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ju, 130, -15, 2, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.dr, 204, -15, 2, -6488, -10275328);
            mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.ds, 274, -15, 2, -6488, -10275328);
            this.drawChild(d, this.listView);

            for (int i = 0; i < this.listView.itemCount; ++i) {
                if (this.listView.isVisibleIndex(i)) {
                    if (i == this.listView.hoverIndex) {
                        d.setOpaqueTint(13136426);
                        d.drawSolidRect(0, this.listView.itemSize * i, this.listView.width, this.listView.itemSize);
                    }

                    item = this.items[i];
                    mFont.drawTextWithOutline(mFont.fontLarge, d, "" + (i + 1), 20, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                    mFont.drawTextWithOutline(mFont.fontLarge, d, item.iconPath, 70, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                    mFont.drawTextWithOutline(mFont.fontLarge, d, "" + item.cost, 130, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                    // Shows expiryMillis and amount raw as a pair: 3 and 10 give "3/10".
                    mFont.drawTextWithOutline(mFont.fontLarge, d, item.expiryMillis + "/" + item.amount, 208, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                    mFont.drawTextWithOutline(mFont.fontLarge, d, item.title, 274, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                }
            }

            this.clearBackground(d);
            return;
        }

        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.jv, 70, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.jw, 130, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.jA, 204, -15, 2, -6488, -10275328);
        mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.jB, 274, -15, 2, -6488, -10275328);
        this.drawChild(d, this.listView);

        for (int i = 0; i < this.listView.itemCount; ++i) {
            if (this.listView.isVisibleIndex(i)) {
                if (i == this.listView.hoverIndex) {
                    d.setOpaqueTint(13136426);
                    d.drawSolidRect(0, this.listView.itemSize * i, this.listView.width, this.listView.itemSize);
                }

                item = this.items[i];
                mFont.drawTextWithOutline(mFont.fontLarge, d, "" + (i + 1), 20, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, item.title, 70, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                // The same expiryMillis field that tab 5 shows raw, but passed through
                // Utlis.numberFormat here.
                mFont.drawTextWithOutline(mFont.fontLarge, d, Utlis.numberFormat(item.expiryMillis), 130, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                // amount is used as an index into DataCenter's DataNameChar table, so each row's
                // amount must be a valid index there for this layout to draw.
                mFont.drawTextWithOutline(mFont.fontLarge, d, DataCenter.gI().DataNameChar[item.amount].name, 208, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
                mFont.drawTextWithOutline(mFont.fontLarge, d, item.iconPath, 274, 8 + i * this.listView.itemSize, 2, -3604601, -16777216);
            }
        }

        this.clearBackground(d);
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y) {
        switch (region.type) {
            case 1001 -> {
                if (region.target.hoverIndex >= 0) {
                    // The tab choice is not saved, so a new instance starts from tab 0 again.
                    this.selectTab(region.target.hoverIndex);
                }
            }
            case 1003 -> {
                if (region.target.hoverIndex >= 0) {
                    int startY = y;
                    int startX = x;
                    // The row index goes in as the popup's MenuData first argument and returns to
                    // onCommand as menuId.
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
            }
        }

    }
}
