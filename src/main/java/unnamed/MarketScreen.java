/*
 * Runs the market dialog, which has two sub-tabs: a page of other listings to buy, and the
 * character's own listings next to the controls for listing a bag item. Opening it sends packet
 * 100; the static show handles the replies 100, 99, -19 and 98 by storing own listings in
 * WorldScreen.sellItems, and showPage handles 101 by storing one page in WorldScreen.useItems.
 * selectTabLists points listings, currentList, currentSlots and currentButtons at the buy or sell
 * set, and update4, draw, buildHitRegions and onPointerPressed only go through these aliases. Buy
 * and cancel first show a confirmation whose action id (2000 or 2010) comes back as an event that
 * sends the packet.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MarketScreen extends ItemBagDialog {

    /* ── Sub-panels ─────────────────────────────────────── */

    /** Sub-tab panel: page 0 lists market items, page 1 holds the sell controls. */
    public ItemListPanel3 tabPanel;
    /** Slot showing the item to sell (sub-tab 1). */
    private ScrollBar sellSlot;

    /* ── Listing rows ────────────────────────────────────── */
    private ScrollBar buyList;
    /**
     * Row list for the character's own listings; it is rebuilt by initSellList on every show
     * reply.
     */
    private ScrollBar sellList;
    /** Rows of the sub-tab shown now. */
    private ScrollBar currentList;
    /**
     * One ForwardingBar per buy row, each sized to its row button; buildHitRegions writes their
     * screen positions.
     */
    private ForwardingBar[] buySlots;
    private ForwardingBar[] sellSlots;
    /**
     * Point at the buy or sell arrays chosen by selectTabLists, so their length always matches the
     * rows of listings shown now.
     */
    private ForwardingBar[] currentSlots;
    private Button[] buyButtons;
    private Button[] sellButtons;
    private Button[] currentButtons;

    /* ── Tab data ────────────────────────────────────────── */
    public int selectedIndex = -1;          // selected listing row, -1 = none
    /**
     * Holds the bag item placed in the sell slot; show clears it after every reply, and onClose
     * puts it back at arrItemBag[ownerId].
     */
    public ItemInstance itemToSell; // Item đang được đặt lên để bán

    /**
     * Labels of the two sub-tabs given to tabPanel's MenuData.
     */
    private String[] tabNames = Caption.marketSubTabs;

    /* ── Sell-tab price controls ──────────────────────────── */
    private int[] priceSteps = { 10, 20, 30, 60, 100 };

    /** Spinners: [0] = listing category filter, [1] = sell price-step choice. */
    private ChoiceWidget[] spinners = new ChoiceWidget[2];

    /** Editable price field on the sell tab. */
    public ResourceCounter priceField;

    /* ── Pagination ───────────────────────────────────────── */
    /** Current page index in the marketplace grid (0-based). */
    public int pageNumber;

    /* ── Buy-tab filter buttons ───────────────────────────── */
    private OptionGroup typeSelector;

    /** Listings shown on the current sub-tab. */
    public RecordEntry[] listings;

    /* ── Item-action tooltip state ───────────────────────── */
    public int tooltipMode;
    /**
     * Sets up both sub-tabs, builds empty row lists, selects the first outer tab, then asks for
     * listings (101) and market info (100).
     */
    public MarketScreen(AbstractMenuScreen parent) {
        super(parent, new String[]{Caption.marketTitle});

        // Tăng chiều cao hộp thoại thêm 20
        setDialogSize(width, height + 20);

        // Khởi tạo danh sách rỗng trước khi có dữ liệu
        WorldScreen.getInstance().useItems = new RecordEntry[0];
        // initBuyList and initSellList read these lengths, so both arrays must exist before those
        // calls; zero entries give lists with no rows.
        WorldScreen.getInstance().sellItems = new RecordEntry[0];

        // ── Panel tab con: mua / bán ──
        tabPanel = new ItemListPanel3(new MenuData(1001, tabNames), 4, getTitleHeight(),
                width - 8, 23, 84, this);

        // Buy-tab category filter
        spinners[0] = new ChoiceWidget(10, 73, 85, 7,
                new MenuData(1000, DataCenter.gI().dataTreoCho[DataCenter.gI().n]),
                this, 0, true);
        // The second argument of addChild is the sub-tab page the widget belongs to: 0 is buy, 1
        // is sell.
        tabPanel.addChild(spinners[0], 0);

        // Filter buttons
        typeSelector = new OptionGroup(1000, WorldScreen.getInstance().maxMp);
        // The six type buttons share typeSelector and stand 19 pixels apart, from y 111 to 206.
        tabPanel.addChild(new SelectableTextButton(10, 111, Caption.typeFilterFirst, this, typeSelector), 0);
        tabPanel.addChild(new SelectableTextButton(10, 130, Caption.typeFilterSecond, this, typeSelector), 0);
        tabPanel.addChild(new SelectableTextButton(10, 149, Caption.typeFilterThird, this, typeSelector), 0);
        tabPanel.addChild(new SelectableTextButton(10, 168, Caption.typeFilterFourth, this, typeSelector), 0);
        tabPanel.addChild(new SelectableTextButton(10, 187, Caption.typeFilterFifth, this, typeSelector), 0);
        tabPanel.addChild(new SelectableTextButton(10, 206, Caption.typeFilterSixth, this, typeSelector), 0);

        // Pagination buttons
        Button btnPrevPage = new Button(171, getContentHeight() + 14, 0, 0, "", this, 1012, 286);
        // The two left-hand page buttons use the same icons as the right-hand ones and set
        // iconRotation to -360.
        btnPrevPage.iconRotation = -360;
        tabPanel.addChild(btnPrevPage, 0);

        // Action ids 1011 to 1014 (first, previous, next, last) are handled in onPointerPressed.
        Button btnFirstPage = new Button(146, getContentHeight() + 14, 0, 0, "", this, 1011, 287);
        btnFirstPage.iconRotation = -360;
        tabPanel.addChild(btnFirstPage, 0);

        Button btnNextPage = new Button(218, getContentHeight() + 14, 0, 0, "", this, 1013, 286);
        tabPanel.addChild(btnNextPage, 0);

        Button btnLastPage = new Button(243, getContentHeight() + 14, 0, 0, "", this, 1014, 287);
        tabPanel.addChild(btnLastPage, 0);

        // This runs after tabPanel exists, because selectTabLists, called at its end, returns
        // early while tabPanel is null.
        initBuyList();

        // ── Sell-tab elements ─────────────────
        sellSlot = new ScrollBar((byte) 0, 11, getTitleHeight() + 32, 28, 28, 28, 1);

        // Action 1010 sends the sell request (packet 99) for itemToSell.
        Button btnSell = new Button(45, 64, 0, 0, Caption.sellButtonText, this, 1010, 15);
        btnSell.setSize(45, 22);
        tabPanel.addChild(btnSell, 1);

        // Price entry for the sell tab; its value is sent with packet 99.
        priceField = new ResourceCounter(10, 105, 80, "", this, 0, 2, 0);
        tabPanel.addChild(priceField, 1);

        // The price-step choice starts at index 0; draw looks that index up in priceSteps, so it
        // must stay below that array's five entries.
        MenuData extraPriceStepChoice = new MenuData(200);
        extraPriceStepChoice.options = Caption.priceStepOptions;
        extraPriceStepChoice.selectedIndex = 0;
        spinners[1] = new ChoiceWidget(10, 165, 80, 5, extraPriceStepChoice, this, 1, true);
        tabPanel.addChild(spinners[1], 1);

        // The order matters: both row sets must exist before selectTab, because selectTabLists
        // copies references to them.
        initSellList();
        tabPanel.setSelectedIndex(getTabIndex());
        selectTab(0);
        rebuildGrids();

        // The reply passes through show, which finds this screen already on the stack and does not
        // create another.
        requestMarketInfo(); // gửi 100 để lấy thông tin
    }
    /**
     * Repacks the bag without gaps, keeping only non-null items whose expireTime is -1; for
     * example [A(-1), null, B(500), C(-1)] gives [A, C, null, null]. Slots past the kept items
     * stay null.
     */
    @Override
    public final void refreshBagItems() {
        bagItems = new ItemInstance[Char.gI().arrItemBag.length];
        int i = 0;
        for (int b1 = 0; b1 < Char.gI().arrItemBag.length; b1++) {
            if (Char.gI().arrItemBag[b1] != null && Char.gI().arrItemBag[b1].expireTime == -1L) {
                bagItems[i] = Char.gI().arrItemBag[b1];
                i++;
            }
        }
    }
    /**
     * Requests the listings for the current category, stored type filter and page (packet 101).
     */
    public final void rebuildGrids() {
        // The type filter comes from WorldScreen.maxMp, so a change made in typeSelector only
        // counts once onCommand has copied it there. Send failures are only logged.
        try {
            Packet m = new Packet((byte) 101);
            // danh mục
            m.writeByte(spinners[0].options.selectedIndex);
            // bộ lọc loại
            m.writeByte(WorldScreen.getInstance().maxMp);
            // trang
            m.writeShort(pageNumber);
            m.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
    /**
     * Requests the given page for the selected category and type filter (packet 101).
     */
    private void requestFilteredListings(int pageIndex) {
        // Unlike rebuildGrids, this reads the type filter straight from typeSelector. The page
        // asked for may lie outside the pages that exist, because the 101 reply carries the page
        // actually used.
        try {
            Packet m = new Packet((byte) 101);
            // danh mục
            m.writeByte(spinners[0].options.selectedIndex);
            // bộ lọc loại
            m.writeByte(typeSelector.selectedIndex);
            // trang
            m.writeShort(pageIndex);
            m.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
    /**
     * Asks for market info; the reply goes to show with packet type 100.
     */
    public static void requestMarketInfo() {
        try {
            Packet m = new Packet((byte) 100);
            m.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
    /**
     * The answers to 100 (the market info, which opens the market), 99 (an item put up), -19 (a
     * listing cancelled) and 98 (a listing bought): the containers as Char.readItems reads them,
     * then the character's own listings as readListings reads them. After a change the page shown
     * is asked for again.
     */
    public static void show(Packet packet) {
        // The container items are read before anything else so the packet cursor reaches the
        // listings, even when no market screen is open and the packet is otherwise ignored.
        Char.gI().readItems(packet);
        MarketScreen market = find();
        // Only the type 100 reply may open the market; other replies with no open screen stop
        // after reading the items.
        if (market == null && packet.type == 100) {
            WorldScreen.getInstance().pushScreen(market = new MarketScreen(WorldScreen.getInstance()));
        }
        if (market == null) {
            return;
        }
        // Clearing the pending item here means onClose does not put back an item the server has
        // just handled.
        market.itemToSell = null;
        WorldScreen.getInstance().sellItems = readListings(packet);
        market.initSellList();
        // Packets 99, -19 and 98 can change the market, so the current page is requested again;
        // packet 100 does not do this, because the constructor has already sent that request.
        if (packet.type != 100) {
            market.rebuildGrids();
        }
    }

    /**
     * The answer to 101: short page (the one asked for, within the pages there are), then its
     * listings as readListings reads them.
     */
    public static void showPage(Packet packet) {
        MarketScreen market = find();
        if (market != null) {
            // The page number is taken from the reply, so out-of-range requests such as 32767 or
            // one past the end are corrected here.
            market.pageNumber = packet.readShort();
            WorldScreen.getInstance().useItems = readListings(packet);
            market.initBuyList();
        }
    }

    /**
     * Returns the first MarketScreen on the screen stack, or null if none is open.
     */
    private static MarketScreen find() {
        for (Object screen : WorldScreen.getInstance().screenStack) {
            if (screen instanceof MarketScreen) {
                return (MarketScreen) screen;
            }
        }
        return null;
    }

    /**
     * short n, then per listing: the item (ItemInstance.readFrom), string title, int price, int end
     * (seconds since 1970), long id.
     */
    private static RecordEntry[] readListings(Packet packet) {
        // A count of zero gives an empty array, which leads to lists with no rows. In RecordEntry,
        // size holds the price, count holds the end time and timestamp holds the listing id sent
        // with packets 98 and -19.
        RecordEntry[] listings = new RecordEntry[packet.readShort()];
        for (int i = 0; i < listings.length; i++) {
            listings[i] = new RecordEntry();
            listings[i].payload = new ItemInstance();
            listings[i].payload.readFrom(packet);
            listings[i].title = packet.readString();
            listings[i].size = packet.readInt();
            listings[i].count = packet.readInt();
            listings[i].timestamp = packet.readLong();
        }
        return listings;
    }

    /** Currently selected sub-tab (0 = buy, 1 = sell). */
    public final int getTabIndex() {
        return tabPanel.model.selectedIndex;
    }

    // ── Init helpers ─────────────────────────────────────

    public final void initBuyList() {
        // The list sits 100 pixels in, past the left-hand filter panel, and has 34-pixel rows;
        // there is one row per entry in useItems.
        buyList = new ScrollBar((byte) 1, 100, 72, width - 104, 136, 34,
                WorldScreen.getInstance().useItems.length);

        buyButtons = new Button[WorldScreen.getInstance().useItems.length];
        buySlots = new ForwardingBar[WorldScreen.getInstance().useItems.length];

        for (int i = 0; i < WorldScreen.getInstance().useItems.length; i++) {
            // Buttons sit at x 164 inside each row, 6 pixels below the row top; row 2 gets y 6 +
            // 2*34 = 74. All of them use action 1000 and icon -5.
            buyButtons[i] = new Button(164, 6 + i * buyList.itemSize, 0, 0, "", this, 1000, -5);
            buyButtons[i].setSize(26, 20);

            buySlots[i] = new ForwardingBar((byte) 1, 0, 0,
                    buyButtons[i].width, buyButtons[i].height, buyButtons[i].height, 1, buyList);
        }

        // This refreshes the aliases in case the buy sub-tab is showing, so they never point at
        // the old arrays.
        selectTabLists();
    }

    public final void initSellList() {

        // Built the same way as the buy list, but from WorldScreen.sellItems.
        sellList = new ScrollBar((byte) 1, 100, 72, width - 104, 136, 34,
                WorldScreen.getInstance().sellItems.length);

        sellButtons = new Button[WorldScreen.getInstance().sellItems.length];
        sellSlots = new ForwardingBar[WorldScreen.getInstance().sellItems.length];

        for (int i = 0; i < WorldScreen.getInstance().sellItems.length; i++) {
            sellButtons[i] = new Button(164, 6 + i * sellList.itemSize, 0, 0, "", this, 1000, -5);
            sellButtons[i].setSize(26, 20);

            sellSlots[i] = new ForwardingBar((byte) 1, 0, 0,
                    sellButtons[i].width, sellButtons[i].height, sellButtons[i].height, 1, sellList);
        }

        // This is needed because show calls initSellList directly; without it, currentList and
        // currentButtons would still be the replaced arrays while the sell tab is showing.
        selectTabLists();
    }

    // ── Update ────────────────────────────────────────────

    @Override
    public final void update4() {
        try {

            super.update4();

            // Any outer tab other than the market tab shows the bag, so the bag is repacked each
            // frame and the list is skipped.
            if (options.selectedIndex != 0) {
                refreshBagItems();
                return;
            }
            tabPanel.reset();

            // Each row button shows as pressed for exactly as long as its forwarding slot reports
            // a press index.
            currentList.animate();

            for (int i = 0; i < currentButtons.length; i++) {
                currentButtons[i].update4();
                currentSlots[i].animate();

                if (currentSlots[i].pressIndex != -1) {
                    currentButtons[i].pressed = true;
                } else {
                    currentButtons[i].pressed = false;
                }
            }

        } catch (Exception e) {
            Utlis.println(e);
        }

    }

    // ── Draw ──────────────────────────────────────────────

    @Override
    public final void draw(CanvasRenderer g) {

        // The whole frame is inside a try block, so a failure in one frame is logged and drawing
        // goes on next frame.
        try {

            super.draw(g);

            if (options.selectedIndex != 0) {
                return;
            }

            tabPanel.draw(g);

            // Vẽ danh sách giao dịch
            CanvasRenderer sliceBlock;
            // Moves the origin to the top-left of the list area, 22 pixels below the title; the
            // headers drawn at y -10 sit above the rows.
            saveRestoreTransform(sliceBlock = g, cx + 4, cy + getTitleHeight() + 22);
            drawDialogFrameSimple(sliceBlock, -3, 0, 100, getContentHeight() - getTitleHeight() + 10, 4, 55, 56);
            try {
                drawChildAt(sliceBlock, currentList);
                int listingCount;

                sliceBlock.setOpaqueTint(7049372);
                if ((listingCount = listings.length) > 3 && getTabIndex() == 0) {
                    ;
                }
                if (getTabIndex() == 0) {
                    mFont.drawTextWithOutline(mFont.fontMedium, sliceBlock, Caption.listingHeader, 5, -10, 0, -6488, -10275328);
                } else {
                    mFont.drawTextWithOutline(mFont.fontMedium, sliceBlock, Caption.ownListingHeader, 5, -10, 0, -6488, -10275328);
                }

                mFont.drawTextWithOutline(mFont.fontMedium, sliceBlock, Caption.timeHeader, 114, -10, 0, -6488, -10275328);
                mFont.drawTextWithOutline(mFont.fontMedium, sliceBlock, Caption.actionHeader, 166, -10, 0, -6488, -10275328);
                if (getTabIndex() == 0) {
                    // pageNumber is 0-based, so page 0 is shown as 1; only the buy tab shows a
                    // page number.
                    mFont.drawTextWithOutline(mFont.fontSmall, sliceBlock, (pageNumber + 1) + "", 103, 146, 2, -1, -16777216);
                }
                drawChild(sliceBlock, currentList);

                int listOriginX = sliceBlock.offsetX;
                int listOriginY = sliceBlock.offsetY;

                // Rows outside the scrolled view are skipped. Row i is drawn at y i*itemSize
                // relative to the list origin set by drawChild.
                for (int i = 0; i < currentList.itemCount; i++) {

                    if (currentList.isVisibleIndex(i)) {
                        drawDialogFrame(sliceBlock, 2, i * currentList.itemSize,
                                currentList.width - 4, currentList.itemSize - 1, -13, 84, 5, 1, 1);

                        // The icon of the selected row is drawn highlighted; selectedIndex is -1
                        // when no row is selected.
                        drawItemSlotNoBg(sliceBlock, 5, 2 + i * currentList.itemSize, listings[i].payload,
                                selectedIndex == i);

                        mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, listings[i].title, 38, 10 + i * currentList.itemSize, 0, -1, -16777216);
                        // The price comes from the size field that readListings filled.
                        mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, Caption.pricePrefix + " " + Utlis.numberFormat(listings[i].size), 38, 23 + i * currentList.itemSize, 0, -3089954, -16777216);
                        // thời gian còn lại
                        int timeLeft = -1;

                        // count is the end time in seconds, so the time left is count minus the
                        // current time in seconds; for example 1,003,600 - 1,000,000 = 3600 shows
                        // a formatted time, while anything under 60 (negative ones too) shows the
                        // two expiring lines.
                        if ((timeLeft = (int) (listings[i].count - (Utlis.time() / 1000L))) >= 60) {
                            mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, Caption.timeLeftLabel, 137, 9 + i * currentList.itemSize, 2, -6488, -10275328);
                            mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, Utlis.getSTRTimeFormSeconds(timeLeft), 137, 21 + i * currentList.itemSize, 2, -6488, -10275328);
                        } else {
                            mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, Caption.expiringLines[0], 137, 9 + i * currentList.itemSize, 2, -6488, -10275328);
                            mFont.drawTextWithOutline(mFont.fontLarge, sliceBlock, Caption.expiringLines[1], 137, 21 + i * currentList.itemSize, 2, -6488, -10275328);
                        }
                        // nút của dòng
                        int rowX = sliceBlock.offsetX;
                        int rowY = sliceBlock.offsetY;
                        // Moves to the button's row-relative position to draw it, then restores
                        // the row origin so the next row's offsets stay correct.
                        saveRestoreTransform(sliceBlock, rowX + currentButtons[i].cx, rowY + currentButtons[i].cy);
                        currentButtons[i].draw(sliceBlock);
                        saveRestoreTransform(sliceBlock, rowX, rowY);
                    }
                }
                clearBackground(sliceBlock);
            } catch (Exception e) {
                Utlis.println(e);
            }


            // ── Text overlays ──
            saveRestoreTransform(g, cx, cy);

            // The overlays use the dialog origin, not the list origin, so each case resets the
            // transform first.
            switch (getTabIndex()) {
                case 0: {
                    saveRestoreTransform(g, cx + 4, cy + getTitleHeight());

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.categoryLabel, 6, 35, 0, -6488, -10275328);

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.typeFilterLabel, 6, 72, 0, -6488, -10275328);

                    break;
                }
                case 1:

                    // The sell slot is drawn even when it is empty; itemToSell is null until an
                    // item is chosen.
                    drawItemSlot(g, sellSlot.cx, sellSlot.cy, itemToSell, false);


                    saveRestoreTransform(g, cx + 4, cy + getTitleHeight());


                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.sellItemLabel, 6, 67, 0, -6488, -10275328);

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.sellPriceLabel, 6, 127, 0, -6488, -10275328);

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.priceStepLabel, 6, 167, 0, -6488, -10275328);

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.sellNoteFirstLine, 6, 179, 0, -3089954, -16777216);

                    mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.sellNoteSecondLine, 6, 191, 0, -3089954, -16777216);

                    // The step shown is the value from priceSteps; packet 99 sends only its index.
                    mFont.drawTextWithOutline(mFont.fontLarge,
                            g,
                            Utlis.numberFormat(priceSteps[spinners[1].options.selectedIndex]),
                            26,
                            167,
                            0,
                            -3089954,
                            -16777216);

                    drawTextWithUnderLine(g, 26, 167,
                            Utlis.numberFormat(priceSteps[spinners[1].options.selectedIndex]), (byte) 0);

                    break;
                default:
                    break;
            }
        } catch (Exception e) { Utlis.println(e); }
    }


    /**
     * Adds hit regions only on the market outer tab.
     */
    @Override
    public final Vector buildHitRegions() {
        Vector v = super.buildHitRegions();
        if (options.selectedIndex == 0) {
            for (int i = 0; i < currentButtons.length; i++) {
                int x = currentList.cx + currentButtons[i].cx;
                // Works out each row button's screen position as list origin plus button offset
                // minus the scroll offset.
                int y = currentList.cy + currentButtons[i].cy - currentList.offset;

                // A row is clickable only when both its top-left and bottom-right corners lie
                // inside the list, so rows that are partly scrolled out get no regions.
                if (Utlis.inRange(currentList.cx, currentList.cy, currentList.cx + currentList.width, currentList.cy + currentList.height, x, y)
                        && Utlis.inRange(currentList.cx, currentList.cy, currentList.cx + currentList.width, currentList.cy + currentList.height, x + currentButtons[i].width, y + currentButtons[i].height)) {
                    currentSlots[i].cx = (short) x;
                    currentSlots[i].cy = (short) y;
                    // Event 7000+i covers row i's button; the position is stored in its slot so
                    // the slot tracks where the button is drawn.
                    v.addElement(new GuiEvent(i + 7000, currentSlots[i].cx, currentSlots[i].cy, currentSlots[i].cx + currentSlots[i].width, currentSlots[i].cy + currentSlots[i].height, currentSlots[i], this));
                    // Event 8000+i covers the 28x28 item icon, 161 pixels left of the button.
                    v.addElement(new GuiEvent(i + 8000, x - 161, y - 4, x - 161 + 28, (y - 4) + 28, currentList, this));
                }
            }
            v.addElement(tabPanel.getHoveredEvent());
            v.addElement(currentList.createEvent(1003, this));
            switch (getTabIndex()) {
                case 1:
                    v.addElement(sellSlot.createEvent(1002, this));
                    break;
            }
        }
        return v;
    }

    // ── Input ─────────────────────────────────────────────
    @Override
    public final void onPointerPressed(GuiEvent ev, int px, int py) {

        // Event type 0 on the last outer tab closes the dialog before the base handling runs.
        if (options.selectedIndex == getLastIndex() && ev.type == 0) {
            onClose();
        }

        super.onPointerPressed(ev, px, py);

        if (options.selectedIndex == 0) {
            // 2000 is the id handleBuy passed to the confirmation, so the buy must be sent before
            // selectedIndex is reset below.
            if (ev.type == 2000) {
                handleBuy(false, listings[selectedIndex]);
            }
            selectedIndex = -1;

            if (ev.type >= 7000 && ev.type < 8000) {
                tooltipMode = 1;
                selectedIndex = ev.type - 7000;
                // A row button asks to confirm a purchase of that row; the same path runs on both
                // sub-tabs.
                handleBuy(true, listings[selectedIndex]);
            } else if (ev.type >= 8000 && ev.type < 9000) {
                tooltipMode = 2;
                selectedIndex = ev.type - 8000;
                // The tooltip is placed just right of the row's item icon: icon left edge plus 30.
                tooltip = createItemTooltip(this, currentList.cx + currentButtons[selectedIndex].cx - 161 + 30, currentList.cy + currentButtons[selectedIndex].cy - currentList.offset - 4, 28, listings[selectedIndex].payload);

            }
            switch (ev.type) {
                case 1001:
                    // A negative hoverIndex means the press missed every sub-tab label.
                    if (ev.target.hoverIndex >= 0) {
                        tabPanel.setSelectedIndex(ev.target.hoverIndex);
                        selectTabLists();
                    }
                    break;
                case 1002:
                    tooltipMode = 3;
                    // With nothing to sell, this switches to outer tab 1 and shows a toast, then
                    // returns before any tooltip is made.
                    if (itemToSell == null) {
                        selectTab(1);
                        DataCenter.gI().currentScreen.showLargeToast(Caption.chooseItemToSell, -1);
                        return;
                    }
                    tooltip = createItemTooltip(this, ev.target.cx + 32, ev.target.cy, 28, itemToSell);
                    break;
                case 1010: // Đăng kí bán
                    try {
                        if (itemToSell == null) {
                            return;
                        }
                        Packet m = new Packet((byte) 99);
                        // ownerId goes out as the item's bag slot, the same index onClose uses to
                        // put the item back.
                        m.writeShort(itemToSell.ownerId);
                        m.writeByte(spinners[1].options.selectedIndex);
                        m.writeChar(priceField.getValue());
                        m.send();
                    } catch (Exception ex) {
                        Utlis.println("[Market] sendSellRequest: " + ex.getMessage());
                        DataCenter.gI().currentScreen.showLargeToast("Lỗi khi đăng bán, vui lòng thử lại", 0xFFFF0000);
                    }
                    break;
                case 1011: // Trang đầu
                    // Only the first-page case sets pageNumber at once; the other page buttons
                    // wait for the 101 reply to set it.
                    pageNumber = 0;
                    requestFilteredListings(0);//pageIndex
                    break;
                case 1012: // ve trang truoc
                    int index;
                    // Going back from page 0 stays on page 0.
                    if ((index = pageNumber - 1) < 0) {
                        index = 0;
                    }
                    requestFilteredListings(index);//pageIndex
                    break;
                case 1013://Sang trang
                    // There is no upper check here; the reply says which page was actually served.
                    requestFilteredListings(pageNumber + 1);//pageIndex
                    break;
                case 2010:
                    // 2010 is the confirmation id from handleCancelListing, and the listing comes
                    // from pendingListing saved when the question was asked.
                    handleCancelListing(false, pendingListing);
                    break;
                case 1014: {
                    // 32767 is the largest short value, which asks for the last page; the reply
                    // clamps it.
                    requestFilteredListings(32767);//pageIndex
                }
            }
        }
    }
    /** Pending listing awaiting cancellation confirmation. */
    private RecordEntry pendingListing;
    /**
     * With askFirst set, this only saves the listing and shows a confirmation whose answer returns
     * as event 2010; otherwise it sends packet -19 with the listing's id.
     */
    private void handleCancelListing(boolean askFirst, RecordEntry listing) {
        try {
            pendingListing = listing;
            if (askFirst) {
                DataCenter.gI().currentScreen.showMessage(Caption.confirmCancelListing, 2010, this);
                return;
            }
            Packet m = new Packet((byte) -19);
            m.writeLong(listing.timestamp);
            m.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
    /**
     * Shows a buy confirmation or sends the buy request (packet 98).
     *
     * @param askFirst {@code true} → show confirmation dialog, {@code false} → send buy request
     * @param entry which item to buy
     */
    final void handleBuy(boolean askFirst, RecordEntry entry) {
        // A null entry does nothing; the confirmation text uses the item template's name and the
        // price held in size.
        if (entry == null) return;
        try {
            if (askFirst) {
                DataCenter.gI().currentScreen.showMessage(
                        Caption.confirmBuyPrefix + entry.payload.getTemplate().name + Caption.confirmBuyMiddle + entry.size + Caption.confirmBuySuffix, 2000, this);
                return;
            }
            Packet m = new Packet((byte) 98);
            m.writeLong(entry.timestamp);
            m.send();
        } catch (Exception e) {
            Utlis.println("[Market] handleBuyAction: " + e.getMessage());
            DataCenter.gI().currentScreen.showLargeToast("Lỗi khi mua item, vui lòng thử lại", 0xFFFF0000);
        }
    }
    /**
     * Uses the currently selected row, so selectedIndex must be a valid index into listings when
     * this is called.
     */
    public final void startTrade(boolean askFirst) {
        handleCancelListing(askFirst, listings[selectedIndex]);
    }
    @Override
    public final void onCommand(int action, Object sender, BaseScreen screen) {

        super.onCommand(action, sender, screen);
        switch (action) {
            case 1000: // Đổi bộ lọc
                // A new type filter starts from page 0; maxMp has to be set before rebuildGrids,
                // which reads the filter from it.
                pageNumber = 0;
                WorldScreen.getInstance().maxMp = typeSelector.selectedIndex;
                rebuildGrids();
                break;
        }
    }

    @Override
    public final void selectTab(int tab) {
        super.selectTab(tab);
        // The base call may happen before tabPanel exists, so sub-tab handling waits until it
        // does.
        if (tabPanel == null) return;

        if (options.selectedIndex != 0) return;
        // Applies the sub-tab choice again when returning to the market outer tab, and the aliases
        // follow it.
        tabPanel.setSelectedIndex(tabPanel.model.selectedIndex);
        selectTabLists();
    }

    public final void selectTabLists() {
        if (tabPanel == null) {
            return;
        }
        // Values other than 0 and 1 leave the previous aliases as they were.
        switch (tabPanel.model.selectedIndex) {
            case 0:// Id 0 giao dich
                listings = WorldScreen.getInstance().useItems;
                currentList = buyList;
                currentSlots = buySlots;
                currentButtons = buyButtons;
                break;
            case 1: // Id 1 danh sach dang giao dich
                listings = WorldScreen.getInstance().sellItems;
                currentList = sellList;
                currentSlots = sellSlots;
                currentButtons = sellButtons;
                break;
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
        // An item placed for sale but not yet listed is put back into its bag slot when the dialog
        // closes.
        if (itemToSell != null) {
            Char.gI().arrItemBag[itemToSell.ownerId] = itemToSell;
            itemToSell = null;
        }
    }
}
