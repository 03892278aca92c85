/*
 * Draws a compact panel that shows up to six entries of the world screen's blackList as icons and
 * name/attack lines, and opens a social dialog when tapped. The frame and icons are rendered once
 * into a shared off-screen image, and that work is repeated only when update4 sees the entry count
 * change and clears the dirty flag. Each draw blits the cached image and adds text when layerE is
 * open. Drawing the cache also resizes and re-animates layerE to match this widget.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CacheListWidget extends BaseWidget {
    /**
     * False means the cached image must be rebuilt on the next draw; draw sets it true after
     * rebuilding and update4 sets it false when the shown count changes.
     */
    private boolean dirty;
    /**
     * Number of entries last sized for, already capped at 6; update4 compares against it to detect
     * changes.
     */
    private int itemCount;
    /**
     * Static, so every instance shares one image and a rebuild by any instance replaces it for all
     * of them.
     */
    private static ImageData cachedImage;

    /**
     * At zoom level 1 the requested width is replaced by 100; the height always starts at 32 and
     * update4 adjusts it later.
     */
    public CacheListWidget(int x, int y, int w, int h, WidgetContainer ownerContainer) {
        this.setXY(x, y);
        if (DataCenter.gI().zoomLevel == 1) {
            w = 100;
        }
        this.setSize(w, 32);
        this.parent = ownerContainer;
        this.dirty = false;
    }

    @Override
    public final void draw(CanvasRenderer g) {
        try {
            if (!this.dirty) {
                this.dirty = true;
                // The previous image is cleaned before a new one is allocated, so only one cached
                // image is held at a time.
                Binary.cleanImage(CacheListWidget.cachedImage);
                // The image is allocated in device pixels, so at zoom 2 a 100x48 widget gets a
                // 200x96 image.
                CacheListWidget.cachedImage = ImageData.newBlank(this.width * DataCenter.gI().zoomLevel, this.height * DataCenter.gI().zoomLevel);
                Pixmap pixmap = CacheListWidget.cachedImage.pixmap;
                WorldScreen.drawFrame(pixmap, this);
                try {
                    int i1;
                    if (WorldScreen.getInstance().blackList != null && WorldScreen.getInstance().blackList.members.size() != 0) {
                        // Caps the icons at six, matching the cap update4 applies when sizing the
                        // widget.
                        int maxItems = 6;
                        for (i1 = 0; i1 < WorldScreen.getInstance().blackList.members.size() && i1 < maxItems; ++i1) {
                            ImageData icon = SpriteDrawer.getImage(((ItemInfo) WorldScreen.getInstance().blackList.members.get(i1)).getIconValue());
                            // Icons are 14x14 at zoom scale in a column at x 5*zoom; only the row
                            // step is zoomed, so at zoom 2 the third icon (i1 = 2) sits at y 3 +
                            // 2*15*2 = 63.
                            GraphicsUtil.drawPixmapSourceRegion(pixmap, icon.pixmap, icon.width, icon.height, 5 * DataCenter.gI().zoomLevel, 3 + i1 * 15 * DataCenter.gI().zoomLevel, 14 * DataCenter.gI().zoomLevel, 14 * DataCenter.gI().zoomLevel, Pixmap.Blending.SourceOver);
                        }
                    }
                }
                catch (Exception e2) {
                    Utlis.println(e2);
                }
                WidgetGroup layer = WorldScreen.getInstance().layerE;
                // The layer is 14 pixels taller than the widget; its full size and both animations
                // are reset to these values before the state checks below.
                short layerHeight = (short) (this.height + 14);
                short layerWidth = this.width;
                // Resize the list layer to this widget's size
                layer.width = layerWidth;
                layer.height = layerHeight;
                layer.widthAnim.restart(layerWidth);
                layer.heightAnim.restart(layerHeight);
                layer.fullWidth = layerWidth;
                layer.fullHeight = layerHeight;
                // State 2 hides the layer and state 1 shows it; in any other state a visible layer
                // animates to full size and a hidden one collapses to zero.
                if (layer.state == 2) {
                    layer.applyVisible(false);
                } else if (layer.state == 1) {
                    layer.applyVisible(true);
                } else if (layer.visible) {
                    layer.widthAnim.restart(layerWidth);
                    layer.heightAnim.restart(layerHeight);
                } else {
                    layer.widthAnim.restart(0);
                    layer.heightAnim.restart(0);
                }
                // Clears the global change flag, since this rebuild has already picked up the
                // current blackList.
                DataCenter.gI().blackListChanged = false;
            }
            // The cached image is blitted every frame, whether or not it was rebuilt this time.
            g.drawTexture(CacheListWidget.cachedImage, 0, 0);
            if (WorldScreen.getInstance().layerE.isOpen()) {
                try {
                    int i1;
                    int maxItems;
                    if (WorldScreen.getInstance().blackList != null && WorldScreen.getInstance().blackList.members.size() != 0) {
                        maxItems = 6;
                        for (i1 = 0; i1 < WorldScreen.getInstance().blackList.members.size() && i1 < maxItems; ++i1) {
                            ItemInfo ii = (ItemInfo) WorldScreen.getInstance().blackList.members.get(i1);
                            if (i1 == 0) {
                                // Text rows use a 15-pixel step starting at y 9, so they line up
                                // with the unzoomed icon rows; the first entry gets a "c#yellow"
                                // prefix.
                                mFont.drawTextWithMetrics2(mFont.fontDefault, g, "c#yellow" + ii.name + " (" + ii.attack + ")", 22, 9 + i1 * 15, 0, -1, -10275328);
                                continue;
                            }
                            mFont.drawTextWithMetrics2(mFont.fontDefault, g, ii.name + " (" + ii.attack + ")", 22, 9 + i1 * 15, 0, -1, -10275328);
                        }
                    } else {
                        // With no entries, only the blackList label and a count of zero are drawn.
                        mFont.drawTextWithMetrics2(mFont.fontSecondary, g, Caption.blackListLabel + " (0)", 4, 8, 0, -7812062, 0);
                    }
                }
                catch (Exception e) {
                    // Any failure while drawing text ends this frame's draw; the cached image has
                    // already been drawn.
                    return;
                }
            }
        }
        catch (Exception xe) {
            return;
        }
    }

    @Override
    public final void update4() {
        // The count comes from the blackList (0 when it is null) and is capped at 6.
        int n = 0;
        if (WorldScreen.getInstance().blackList != null) {
            n = WorldScreen.getInstance().blackList.members.size();
        }
        if (n > 6) {
            n = 6;
        }
        if (n != this.itemCount) {
            this.itemCount = n;
            // The height is 16 pixels per entry with a minimum of 32: three entries give 48, while
            // one entry gives 16 and is raised to 32.
            int targetActiveHeight = this.itemCount << 4;
            if (targetActiveHeight < 32) {
                targetActiveHeight = 32;
            }
            this.setSize(this.width, targetActiveHeight);
            // Forces draw to rebuild the cached image at the new size.
            this.dirty = false;
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector events = new Vector();
        // No hit region while layerE is closed, so taps pass through.
        if (!WorldScreen.getInstance().layerE.isOpen()) return events;
        events.addElement(new GuiEvent(4000, 0, 0, this.width, this.height, null, this));
        return events;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
            case 4000: {
                // Region 4000 covers the whole widget and queues a SocialDialog on the world
                // screen.
                WorldScreen.getInstance().addPending(new SocialDialog(WorldScreen.getInstance()));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
    }
}
