/*
 * Draws framed dialogs, window borders and inventory slots onto a CanvasRenderer, places pop-up
 * tooltips and menus inside the screen, and runs a static image-loading pipeline. Each drawing
 * method saves the canvas offsetX/offsetY first and puts them back with saveRestoreTransform, so
 * callers keep their own translation. Resource entries move from downloadQueue to queueImageLoad,
 * which decodes a locally stored copy or pushes the entry onto loadQueue. downloadAndLoadImage
 * then fetches each loadQueue entry, writes it locally and decodes it. The static initializer
 * starts the worker threads when the class loads, and processResourceQueue drains both queues on
 * the calling thread when FeatureGate.hasRequiredItem() is true.
 */
package unnamed;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseWindow extends TilePoint {
    /**
     * Set only through setSize in this class, which casts its int arguments to short.
     */
    public short width;
    public short height;
    /**
     * drawDialog draws an inner panel only when this is 2 or more.
     */
    public int dialogType = 0;
    /**
     * This and the two fields below are overwritten on every drawDialogWithOptions call.
     */
    private int dialogMode;
    private String dialogText;
    private boolean dialogFlag;
    /**
     * processResourceQueue notifies on this after each drain, whichever branch ran.
     */
    public static Object notifyLock = new Object();
    public static Object unknowLock = new Object();
    public static ConcurrentLinkedQueue pendingDownloads = new ConcurrentLinkedQueue();
    /**
     * Entries polled from here go to queueImageLoad, which looks for a local copy first.
     */
    public static ConcurrentLinkedQueue downloadQueue = new ConcurrentLinkedQueue();
    /**
     * Holds entries with no local copy; queueImageLoad adds at most one entry per group string,
     * and downloadAndLoadImage consumes them.
     */
    public static ConcurrentLinkedQueue loadQueue = new ConcurrentLinkedQueue();
    /**
     * Set by startWorkers before any thread starts; processResourceQueue reads it to avoid
     * starting the workers again.
     */
    public static boolean workerStarted = false;
    /**
     * Guards startIOSResourceLoader so the loader thread starts once.
     */
    public static boolean iosLoaderStarted = false;

    static {
        // Runs at class load, so workerStarted is already true before the first
        // processResourceQueue call.
        startWorkers();
    }

    /**
     * When the gate is closed it only makes sure the workers exist; when open it does the queue
     * work synchronously on the caller's thread.
     */
    public static void processResourceQueue() {
        if (!FeatureGate.hasRequiredItem()) {
            if (!workerStarted) {
                startWorkers();
            }
        } else {
            ResourceEntry entry;
            // downloadQueue is drained first so entries it moves to loadQueue are downloaded in
            // this same call.
            while ((entry = (ResourceEntry)downloadQueue.poll()) != null) {
                queueImageLoad(entry);
            }

            while ((entry = (ResourceEntry)loadQueue.poll()) != null) {
                downloadAndLoadImage(entry);
            }
        }

        // notify wakes at most one thread waiting on notifyLock.
        synchronized(notifyLock) {
            notifyLock.notify();
        }
    }

    private static void startWorkers() {
        workerStarted = true;
        (new Thread(new WorkerSleepLoop())).start();
        (new Thread(new ImageQueueWorker())).start();
        (new Thread(new ImageLoadWorker())).start();
    }

    public void setSize(int newWidth, int newHeight) {
        // Values outside the short range wrap, for example 40000 becomes -25536.
        this.width = (short)newWidth;
        this.height = (short)newHeight;
    }

    /**
     * Moves by the negated current offset and then by (x, y), so the end result depends only on
     * (x, y); callers pass the offsets they saved earlier to restore the canvas.
     */
    public void saveRestoreTransform(CanvasRenderer canvas, int x, int y) {
        canvas.translate(-canvas.offsetX, -canvas.offsetY);
        canvas.translate(x, y);
    }

    /**
     * The mode argument is ignored: the frame is always drawn with a centred title and flag false.
     */
    public void drawDialog(CanvasRenderer canvas, int x, int y, int w, int h, String title, byte mode) {
        this.drawDialogWithOptions(canvas, x, y, w, h, title, (byte)2, false);
        if (this.dialogType >= 2) {
            int savedX = canvas.offsetX;
            int savedY = canvas.offsetY;
            // The inner panel leaves 6 px on every side below a 33 px title band: 33 + (h - 39) =
            // h - 6. For w 200 and h 150 it is 188 by 111. It is placed relative to the offset at
            // call time, because drawDialogWithOptions has already restored it.
            this.drawDialogFrameSimple(canvas, 6, 33, w - 12, h - 27 - 12, -11, 55, 56);
            this.saveRestoreTransform(canvas, savedX, savedY);
        }

    }

    /**
     * Unlike drawDialogFrame, this positions absolutely at (x, y) through saveRestoreTransform. It
     * then draws the body, the edges and the corners, and finally the title chosen by mode.
     */
    public void drawDialogWithOptions(CanvasRenderer canvas, int x, int y, int w, int h, String text, byte mode, boolean flag) {
        int savedX = canvas.offsetX;
        int savedY = canvas.offsetY;
        this.dialogText = text;
        this.dialogMode = mode;
        this.dialogFlag = flag;
        this.saveRestoreTransform(canvas, x, y);
        // Stretches image 643 over the body; the sizes come from w - 6 and h - 6 multiplied by the
        // zoom level.
        GraphicsUtil.drawScaledImageCopy(canvas, SpriteDrawer.getImage(643), 20, 5, w - 6, h - 6, 0, 3, 3, (w - 6) * DataCenter.gI().zoomLevel, (h - 6) * DataCenter.gI().zoomLevel, 20);
        // Left and right edges from image 645; the right one is rotated 180 and anchored at x = w.
        // Both are h - 10 long.
        GraphicsUtil.drawScaledImageCopy(canvas, SpriteDrawer.getImage(645), 0, 0, 5, 5, 0, 0, 5, 5 * DataCenter.gI().zoomLevel, (h - 10) * DataCenter.gI().zoomLevel, 20);
        GraphicsUtil.drawScaledImageCopy(canvas, SpriteDrawer.getImage(645), 0, 0, 5, 5, 180, w, 5, 5 * DataCenter.gI().zoomLevel, (h - 10) * DataCenter.gI().zoomLevel, 24);
        // Top and bottom edges from image 646 are w - 40 long, leaving 20 px at each end for the
        // corner sprites.
        GraphicsUtil.drawScaledImageCopy(canvas, SpriteDrawer.getImage(646), 0, 0, 5, 5, 0, 20, 0, (w - 40) * DataCenter.gI().zoomLevel, 5 * DataCenter.gI().zoomLevel, 20);
        GraphicsUtil.drawScaledImageCopy(canvas, SpriteDrawer.getImage(646), 0, 0, 5, 5, 180, 20, h, (w - 40) * DataCenter.gI().zoomLevel, 5 * DataCenter.gI().zoomLevel, 36);
        // The same corner sprite 644 is drawn four times with different rotations, each 20 px in
        // from its corner.
        SpriteDrawer.drawSprite(canvas, 644, -180, 0, h - 20, 20);
        SpriteDrawer.drawSprite(canvas, 644, 180, w - 20, h - 20, 20);
        SpriteDrawer.drawSprite(canvas, 644, -360, w - 20, 0, 20);
        SpriteDrawer.drawSprite(canvas, 644, 0, 0, 0, 20);
        // Mode 2 centres the title at w / 2, mode 0 left-aligns it at x 10, and any other mode
        // draws no title.
        if (mode == 2) {
            mFont.drawText(mFont.fontSmall, canvas, this.dialogText, w / 2, 15, 2, -2560, 0);
        } else if (mode == 0) {
            mFont.drawText(mFont.fontSmall, canvas, this.dialogText, 10, 15, 0, -2560, 0);
        }

        // Resets the tint before restoring the offset so the next draw starts untinted.
        canvas.resetTint();
        this.saveRestoreTransform(canvas, savedX, savedY);
    }

    /**
     * Translates relative to the current offset and draws a fill inset by insetX and insetY on
     * each side, 20 px edges starting 6 px in, and four corners. Example: w 100 with insetX 3
     * gives a fill 94 px wide at x 3.
     */
    public void drawDialogFrame(CanvasRenderer canvas, int x, int y, int w, int h, int fillSprite, int cornerSprite, int edgeSprite, int insetX, int insetY) {
        int savedX = canvas.offsetX;
        int savedY = canvas.offsetY;
        canvas.translate(x, y);
        GraphicsUtil.drawScaledRegion(canvas, fillSprite, 0, insetX, insetY, w - (insetX << 1), h - (insetY << 1));
        GraphicsUtil.drawScaledRegion(canvas, edgeSprite, 0, 6, 0, w - 12, 20);
        GraphicsUtil.drawScaledRegion(canvas, edgeSprite, 180, 6, h - 20, w - 12, 20);
        GraphicsUtil.drawScaledRegion(canvas, edgeSprite, -90, 0, 6, 20, h - 12);
        GraphicsUtil.drawScaledRegion(canvas, edgeSprite, 90, w - 20, 6, 20, h - 12);
        SpriteDrawer.drawSprite(canvas, cornerSprite, 0, 0, 0, 20);
        // Each corner passes its own anchor value together with its corner point (0,0), (w,0),
        // (0,h) or (w,h).
        SpriteDrawer.drawSprite(canvas, cornerSprite, -360, w, 0, 24);
        SpriteDrawer.drawSprite(canvas, cornerSprite, -180, 0, h, 36);
        SpriteDrawer.drawSprite(canvas, cornerSprite, 180, w, h, 40);
        this.saveRestoreTransform(canvas, savedX, savedY);
    }

    public void drawDialogFrameSimple(CanvasRenderer canvas, int x, int y, int w, int h, int fillSprite, int cornerSprite, int edgeSprite) {
        // Same frame with a fixed 3 px fill inset.
        this.drawDialogFrame(canvas, x, y, w, h, fillSprite, cornerSprite, edgeSprite, 3, 3);
    }

    /**
     * Fills sprite region 314 inset by 2 px, then draws an outer outline and, one pixel inside it,
     * a second outline in another tint.
     */
    public void drawWindowBorder(CanvasRenderer canvas, int x, int y, int w, int h, int fillSprite, int cornerSprite, int edgeSprite) {
        int savedX = canvas.offsetX;
        int savedY = canvas.offsetY;
        canvas.translate(x, y);
        GraphicsUtil.drawScaledRegion(canvas, 314, 0, 2, 2, w - 3, h - 3);
        canvas.setOpaqueTint(-11657441);
        canvas.drawRectOutline(0, 0, w - 1, h - 1);
        canvas.setOpaqueTint(-9490898);
        canvas.drawRectOutline(1, 1, w - 3, h - 3);
        this.saveRestoreTransform(canvas, savedX, savedY);
    }

    /**
     * Draws only the icons that follow an already drawn label; the label itself is not drawn here.
     * Icons start 5 px past the fontLarge text width, so x 10 with a 40 px text gives iconX 55.
     */
    public static void drawTextWithUnderLine(CanvasRenderer canvas, int x, int y, String text, byte type) {
        int iconX = x + mFont.getTextWidth(mFont.fontLarge, text) + 5;
        // Pairs of types share an icon; a type above 7 draws none.
        switch(type) {
            case 0:
            case 1:
                SpriteDrawer.drawSprite(canvas, 35, 0, iconX + 1, y - 7, 0);
                break;
            case 2:
            case 3:
                SpriteDrawer.drawSprite(canvas, 25, 0, iconX, y - 6, 0);
                break;
            case 4:
            case 5:
                SpriteDrawer.drawSprite(canvas, 234, 0, iconX - 3, y - 6, 0);
                break;
            case 6:
                SpriteDrawer.drawSprite(canvas, 377, 0, iconX - 3, y - 6, 0);
                break;
            case 7:
                SpriteDrawer.drawSprite(canvas, 842, 0, iconX - 3, y - 6, 0);
        }

        // Types 1, 3 and 5 add sprite 44 10 px further right; type 3 draws it one pixel higher.
        switch(type) {
            case 1:
            case 5:
                SpriteDrawer.drawSprite(canvas, 44, 0, iconX + 10, y, 0);
                break;
            case 2:
            case 4:
            default:
                break;
            case 3:
                SpriteDrawer.drawSprite(canvas, 44, 0, iconX + 10, y - 1, 0);
        }

    }

    public static void drawItemSlotIcon(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected, int iconId) {
        // Passing iconId lets an empty slot show a placeholder icon.
        drawItemSlotFull(canvas, x, y, item, selected, iconId, (String)null);
    }

    public static void drawItemSlot(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected, String label) {
        drawItemSlotFull(canvas, x, y, item, selected, -1, label);
    }

    public static void drawItemSlot(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected) {
        drawItemSlotFull(canvas, x, y, item, selected, -1, (String)null);
    }

    public static void drawItemSlotNoBg(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected) {
        // Makes the same call as the matching drawItemSlot overload, so the slot background is
        // still drawn.
        drawItemSlotFull(canvas, x, y, item, selected, -1, (String)null);
    }

    public static void drawItemSlotNoBg(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected, String label) {
        drawItemSlotFull(canvas, x, y, item, selected, -1, label);
    }

    /**
     * Draws a 28 by 28 slot: background sprite 53, then either placeholder content for an empty
     * slot or the item with its count and premium mark, then a white outline when selected.
     */
    private static void drawItemSlotFull(CanvasRenderer canvas, int x, int y, ItemInstance item, boolean selected, int iconId, String label) {
        SpriteDrawer.drawSprite(canvas, 53, 0, x, y, 0);
        // The placeholder icon is centred at (x + 14, y + 14) and only when the slot is empty.
        if (iconId >= 0 && item == null) {
            SpriteDrawer.drawSprite(canvas, iconId, 0, x + 14, y + 14, 3);
        }

        if (item == null && label != null) {
            String[] words;
            // Only the first two space-separated words are shown, at y + 10 and y + 18; words
            // after the second are dropped. A single word is centred at y + 14.
            if ((words = Utlis.split(label, " ")).length >= 2) {
                mFont.drawText(mFont.fontDefault, canvas, words[0], x + 14, y + 10, 2, -1, -10275328);
                mFont.drawText(mFont.fontDefault, canvas, words[1], x + 14, y + 18, 2, -1, -10275328);
            } else {
                mFont.drawText(mFont.fontDefault, canvas, words[0], x + 14, y + 14, 2, -1, -10275328);
            }
        }

        int savedX = canvas.offsetX;
        int savedY = canvas.offsetY;
        if (item != null) {
            // Because savedX was read just above, -offsetX + savedX is zero here, so the item is
            // rendered centred at (x + 14, y + 15) relative to the saved offset.
            canvas.translate(-canvas.offsetX + savedX + x + 14, -canvas.offsetY + savedY + y + 15);
            item.render(canvas);
        }

        // Runs whether or not an item was rendered, putting the offset back to the saved values
        // before the count text is drawn.
        canvas.translate(-canvas.offsetX + savedX, -canvas.offsetY + savedY);
        if (item != null) {
            // Counts of 1 or less draw nothing. Example: 2,500,000 shows as 2500K and
            // 1,200,000,000 as 1200M.
            if (item.getUseCount() > 1) {
                if (item.getUseCount() >= 1000000000) {
                    mFont.drawTextWithMetrics2(mFont.fontDefault, canvas, item.getUseCount() / 1000000 + "M", x + 26, y + 23, 1, -1, -10275328);
                } else if (item.getUseCount() >= 1000000) {
                    mFont.drawTextWithMetrics2(mFont.fontDefault, canvas, item.getUseCount() / 1000 + "K", x + 26, y + 23, 1, -1, -10275328);
                } else {
                    mFont.drawTextWithMetrics2(mFont.fontDefault, canvas, "" + item.getUseCount(), x + 26, y + 23, 1, -1, -10275328);
                }
            }

            if (item.premium) {
                // Premium items get sprite region 44 in the top-left corner of the slot.
                GraphicsUtil.drawScaledRegion(canvas, 44, 0, x + 3, y + 3, 6, 7);
            }
        }

        if (selected) {
            canvas.setOpaqueTint(-1);
            canvas.drawRectOutline(x, y, 28, 28);
        }

    }

    /**
     * Coordinates are relative to parent, so screen bounds are shifted by parent.cx and parent.cy.
     * If the box runs off the right edge it is pulled left. If that leaves it left of x, it moves
     * to the left of x. It is then pinned to the screen's left and bottom edges; the top is not
     * clamped.
     */
    public static MessageListDialog createGuideToolTip(String text, WidgetContainer parent, int x, int y, int boxWidth) {
        MessageListDialog tooltip;
        if ((tooltip = new MessageListDialog(x, y, boxWidth, parent, text)).cx > DataCenter.gI().widthScreen - tooltip.width - parent.cx) {
            tooltip.cx = (short)(DataCenter.gI().widthScreen - tooltip.width - parent.cx);
        }

        // Example, starting at cx 400 with screen 480, width 150 and parent.cx 0: the right clamp
        // gives 330, then 330 < 400 moves it to 400 - 153 = 247.
        if (tooltip.cx < x) {
            tooltip.cx = (short)(x - (tooltip.width + 3));
        }

        if (tooltip.cx < -parent.cx) {
            tooltip.cx = (short)(-parent.cx);
        }

        if (tooltip.cy > DataCenter.gI().heightScreen - tooltip.height - parent.cy) {
            tooltip.cy = (short) (DataCenter.gI().heightScreen - tooltip.height - parent.cy);
        }
        ((WidgetContainer) parent).addChild(tooltip);
        return tooltip;
    }

    public static SelectDialog createTextDisplayPanel(String text, String variant, WidgetContainer parent, int x, int y) {
        SelectDialog panel;
        // Added without any clamping to the screen.
        parent.addChild(panel = new SelectDialog(x, y, parent, text, variant));
        return panel;
    }

    /**
     * Like createGuideToolTip, but moves the box left only when it starts before x - anchorWidth /
     * 2, and then also clears the anchor. Example, starting at cx 400 with width 150, anchorWidth
     * 28 and screen 480: 330 < 386 gives 400 - 181 = 219.
     */
    public static MessageDialog6 createTextDisplayBox(String text, WidgetContainer parent, int x, int y, int anchorWidth) {
        MessageDialog6 box;
        if ((box = new MessageDialog6(x, y, parent, text)).cx > DataCenter.gI().widthScreen - box.width - parent.cx) {
            box.cx = (short)(DataCenter.gI().widthScreen - box.width - parent.cx);
        }
        if (box.cx < x - anchorWidth / 2) {
            box.cx = (short)(x - (box.width + anchorWidth + 3));
        }
        if (box.cx < -parent.cx) {
            box.cx = (short)(-parent.cx);
        }
        if (box.cy > DataCenter.gI().heightScreen - box.height - parent.cy) {
            box.cy = (short)(DataCenter.gI().heightScreen - box.height - parent.cy);
        }
        parent.addChild(box);
        return box;
    }

    /**
     * Clamps to the right, left and bottom screen edges only; it never moves the menu to the other
     * side of x.
     */
    public static ChoiceMenu createQuestChooseMenu(WidgetContainer parent, int x, int y, MenuData menuData) {
        ChoiceMenu menu;
        if ((menu = new ChoiceMenu(x, y, parent, menuData)).cx > DataCenter.gI().widthScreen - menu.width - parent.cx) {
            menu.cx = (short)(DataCenter.gI().widthScreen - menu.width - parent.cx);
        }

        if (menu.cx < -parent.cx) {
            menu.cx = (short)(-parent.cx);
        }

        if (menu.cy > DataCenter.gI().heightScreen - menu.height - parent.cy) {
            menu.cy = (short)(DataCenter.gI().heightScreen - menu.height - parent.cy);
        }

        ((WidgetContainer)parent).addChild(menu);
        return menu;
    }

    /**
     * x is expected to be the right edge of the anchoring cell, as the grid callers pass. If the
     * dialog would overflow on the right, it moves to the left of the whole cell: x 300, cellSize
     * 28 and width 150 give 119. The dialog goes inside an ActionMenu at (x - 32, y + 32), and
     * that menu, not the dialog, is added to parent and returned.
     */
    public static ActionMenu createItemTooltip(WidgetContainer parent, int x, int y, int cellSize, ItemInstance item) {
        if (item == null) {
            return null;
        } else {
            ItemTooltipDialog tooltip;
            if ((tooltip = new ItemTooltipDialog(x, y, 1044, parent, item)).cx > DataCenter.gI().widthScreen - tooltip.width - parent.cx) {
                tooltip.cx = (short)(x - cellSize - 3 - tooltip.width);
            } else if (tooltip.cx < x - cellSize / 2) {
                tooltip.cx = (short)(x - (tooltip.width + 3));
            }

            if (tooltip.cx < -parent.cx) {
                tooltip.cx = (short)(-parent.cx);
            }

            if (tooltip.cy > DataCenter.gI().heightScreen - tooltip.height - parent.cy) {
                tooltip.cy = (short)(DataCenter.gI().heightScreen - tooltip.height - parent.cy);
            }

            ActionMenu menu = new ActionMenu(x - 32, y + 32, tooltip);
            ((WidgetContainer)parent).addChild(menu);
            return menu;
        }
    }

    public static ActionMenu createItemTooltipFromEvent(GuiEvent event, WidgetContainer parent, ItemInstance item) {
        if (item == null) {
            return null;
        } else {
            SelectableGrid grid;
            // event.target must be a SelectableGrid. Indexes at or past itemCount * baseIndex get no
            // tooltip.
            if ((grid = (SelectableGrid)event.target).selectedIndex >= 0 && grid.selectedIndex < grid.itemCount * grid.baseIndex) {
                // clampIndex runs after the bounds check, so column and row come from the possibly
                // adjusted selectedIndex.
                grid.clampIndex();
                int column = grid.selectedIndex % grid.baseIndex;
                // Negative index counts as 0. For orientation 0 the scroll applies to the
                // column instead. Example: baseIndex 5, selectedIndex 12, index 1 gives column 2,
                // row 1.
                int row = grid.selectedIndex / grid.baseIndex - (grid.index >= 0 ? grid.index : 0);
                if (grid.orientation == 0) {
                    // Orientation 0 divides by itemCount instead of baseIndex.
                    column = grid.selectedIndex % grid.itemCount - (grid.index >= 0 ? grid.index : 0);
                    row = grid.selectedIndex / grid.itemCount;
                }

                // Passes the right edge of the selected cell: cx 10, column 2 and itemSize 28 give
                // 10 + 56 + 28 = 94.
                return createItemTooltip(parent, grid.cx + column * grid.itemSize + grid.itemSize, grid.cy + row * grid.itemSize, grid.itemSize, item);
            } else {
                return null;
            }
        }
    }

    /**
     * Same as createItemTooltipFromEvent except that only a negative selectedIndex is rejected; no
     * upper bound is checked before clampIndex.
     */
    public static ActionMenu createItemTooltipFromEventNoCheck(GuiEvent event, WidgetContainer parent, ItemInstance item) {
        if (item == null) {
            return null;
        } else {
            SelectableGrid grid;
            if ((grid = (SelectableGrid) event.target).selectedIndex >= 0) {
                grid.clampIndex();
                int column = grid.selectedIndex % grid.baseIndex;
                int row = grid.selectedIndex / grid.baseIndex - (grid.index >= 0 ? grid.index : 0);
                if (grid.orientation == 0) {
                    column = grid.selectedIndex % grid.itemCount - (grid.index >= 0 ? grid.index : 0);
                    row = grid.selectedIndex / grid.itemCount;
                }

                return createItemTooltip(parent, grid.cx + column * grid.itemSize + grid.itemSize, grid.cy + row * grid.itemSize, grid.itemSize, item);
            } else {
                return null;
            }
        }
    }

    public static void queueImageLoad(ResourceEntry entry) {
        ImageData image = null;
        try {
            // A decoded local copy is stored in entry.attributes under checkId and never
            // downloaded.
            if ((image = Binary.createImage(entry.group)) != null) {
                entry.attributes.put(entry.checkId, image);
            } else {
                // not cached locally: queue for download unless the same resource is already queued
                boolean alreadyQueued = false;
                // Duplicates are found by comparing group strings with entries already in
                // loadQueue; queued entries with a null group are ignored.
                Iterator iterator = loadQueue.iterator();
                while (iterator.hasNext()) {
                    ResourceEntry queued = (ResourceEntry) iterator.next();
                    if (queued != null && queued.group != null && queued.group.equals(entry.group)) {
                        alreadyQueued = true;
                        break;
                    }
                }
                if (!alreadyQueued) {
                    loadQueue.offer(entry);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the entry is not requeued.
            Utlis.println("BaseComponent.a() exception: " + entry.group + " - " + e.getMessage());
        } finally {
            // Every successfully decoded image is also added to the world screen's imageTempList.
            if (image != null) {
                WorldScreen.getInstance().imageTempList.add(image);
            }
        }
    }

    public static void downloadAndLoadImage(ResourceEntry entry) {
        ImageData image = null;

        try {
            // The entry was already polled from loadQueue, so returning here drops it.
            if (!DataCenter.isReady()) {
                return;
            }

            StringBuilder urlBuilder = (new StringBuilder()).append(DataCenter.gI().baseUrl).append(DataCenter.gI().cdnPath1);
            byte[] data;
            // The URL is baseUrl + cdnPath1 + (chooseAtlasTier(fileName) + 1) + "/" + fileName; a
            // null result means the download failed.
            if ((data = Binary.downloadBinaryRetry2(urlBuilder.append(DataCenter.chooseAtlasTier(entry.fileName) + 1).append("/").append(entry.fileName).toString())) != null) {
                // The raw bytes are stored under the group name, so a later queueImageLoad can
                // find them locally.
                Binary.write(entry.group, data);
                // Map scale data is only stored and refreshed into the minimap, not decoded here.
                if (entry.group.startsWith("mapscale_")) {
                    WorldScreen.getInstance().minimap.refreshScale(WorldScreen.getInstance().mapId);
                    return;
                }

                // For small-map data with a MapPanel open, the panel is reset to mode 0 with layer
                // 0 cleared. If no MapPanel is open, the data falls through and is decoded like
                // any other image.
                if (entry.group.startsWith("mapsmall_") && ((AbstractMenuScreen)WorldScreen.getInstance()).currentScreen instanceof MapPanel) {
                    MapPanel mapPanel;
                    (mapPanel = (MapPanel)((AbstractMenuScreen)WorldScreen.getInstance()).currentScreen).pendingMode = 0;
                    mapPanel.mapLayers[0] = null;
                    return;
                }

                // The downloaded bytes go through Utlis.reverseBit before decoding, while the
                // local path in queueImageLoad decodes by group name.
                image = Binary.createImage(Utlis.reverseBit(data));
                entry.attributes.put(entry.checkId, image);
                if (entry.group.startsWith("client_icon_")) {
                    SpriteDrawer.markIconLoaded(entry.checkId);
                }
            } else {
                // A client icon with no retries left is skipped quietly; any other failure is only
                // logged. Neither case requeues the entry here.
                if (entry.group.startsWith("client_icon_") && !SpriteDrawer.hasRetriesLeft(entry.checkId)) {
                    Utlis.println("BaseComponent.b() icon max retries reached, skipping: " + entry.group);
                    return;
                }

                Utlis.println("BaseComponent.b() download failed: " + entry.group);
            }
        } catch (Exception e) {
            Utlis.println("BaseComponent.b() exception: " + entry.group + " - " + e.getMessage());
        } finally {
            if (image != null) {
                WorldScreen.getInstance().imageTempList.add(image);
            }

        }

    }

    public static void startIOSResourceLoader() {
        // Starts the loader only on mobile devices and at most once, because the flag is set
        // before the thread starts.
        if (!iosLoaderStarted && DataCenter.isMobileDevice() && !iosLoaderStarted) {
            iosLoaderStarted = true;
            (new Thread(new IosResourceLoader())).start();
        }
    }
}
