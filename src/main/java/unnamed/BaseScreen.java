/*
 * Base for screens that draw at their own offset and answer pointer input through a hit map.
 * Subclasses supply draw, update4, onEnter, onPointerPressed and buildHitRegions. rebuildHitMap
 * turns the returned regions into the ClickRegionManager array and shifts them by the parent's
 * position when the screen is a BaseWidget. drawWithOffset and clearBackground place the renderer
 * at getOffsetX and getOffsetY, which are the screen's cx and cy, before drawing.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public abstract class BaseScreen extends BaseWindow {
    public abstract void draw(CanvasRenderer g);

    public abstract void update4();

    public abstract void onEnter();

    public abstract Vector buildHitRegions();

    public abstract void onPointerPressed(GuiEvent event, int x, int y);

    public ClickRegionManager hitMap;

    public void onLeave() {
    }

    public int getOffsetX() {
        return this.cx;
    }

    public int getOffsetY() {
        return this.cy;
    }

    /**
     * Creates the manager on first use. A null region list leaves an empty array rather than the
     * old regions. Any exception, such as an element that is not a GuiEvent, is printed and ends
     * the rebuild.
     */
    public final void rebuildHitMap() {
        try {
            if (this.hitMap == null) {
                this.hitMap = new ClickRegionManager();
            }

            Vector regions;
            if ((regions = this.buildHitRegions()) == null) {
                this.hitMap.regions = new GuiEvent[0];
                return;
            }

            this.hitMap.regions = new GuiEvent[regions.size()];
            if (this instanceof BaseWidget) {
                BaseWidget widget = (BaseWidget)this;

                // widget regions are relative to the parent, shift them to screen space
                for (int i = 0; i < regions.size(); ++i) {
                    this.hitMap.regions[i] = (GuiEvent)regions.elementAt(i);
                    this.hitMap.regions[i].left += widget.parent.cx;
                    this.hitMap.regions[i].right += widget.parent.cx;
                    this.hitMap.regions[i].top += widget.parent.cy;
                    this.hitMap.regions[i].bottom += widget.parent.cy;
                }
            } else {
                for (int i = 0; i < regions.size(); ++i) {
                    this.hitMap.regions[i] = (GuiEvent)regions.elementAt(i);
                }
            }

        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * True only while a hit map exists and its isHoldReady reports true, so a screen whose map was
     * never rebuilt is never pressed.
     */
    public final boolean isPressed() {
        if (this.hitMap != null && this.hitMap.isHoldReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the renderer's offset, draws under this screen's offset, then hands the saved offset
     * back so later drawing is not shifted.
     */
    public final void drawWithOffset(CanvasRenderer g) {
        int savedX = g.offsetX;
        int savedY = g.offsetY;
        saveRestoreTransform(g, this.getOffsetX(), this.getOffsetY());
        this.draw(g);
        saveRestoreTransform(g, savedX, savedY);
    }

    /**
     * Resets the transform to the origin and sets bounds to the full screen size from DataCenter.
     * It then translates to this screen's offset for the drawing that follows.
     */
    public void clearBackground(CanvasRenderer g) {
        saveRestoreTransform(g, 0, 0);
        g.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        g.translate(this.getOffsetX(), this.getOffsetY());
    }

    public void drawChild(CanvasRenderer g, ScrollBar child) {
        child.paint(g, this.getOffsetX(), this.getOffsetY(), child.width, child.height);
    }

    public final void drawChildAt(CanvasRenderer g, ScrollBar child) {
        int x = this.getOffsetX();
        int y = this.getOffsetY();
        short width = child.width;
        short height = child.height;
        child.paintAt(g, x, y);
    }

    public KeyState offset = new KeyState();

    /**
     * Orders WidgetContainer items in place by ascending mode: any later item with a lower mode is
     * swapped into position i. For example, modes 3,1,2 become 1,3,2 and then 1,2,3. Equal modes
     * may change order, and exceptions are swallowed.
     */
    public static void sortByPriority(Vector items) {
        try {
            for(int i = 0; i < items.size() - 1; ++i) {
                WidgetContainer current = (WidgetContainer)items.elementAt(i);

                for(int j = i + 1; j < items.size(); ++j) {
                    WidgetContainer other;
                    if ((other = (WidgetContainer)items.elementAt(j)).mode < current.mode) {
                        WidgetContainer lower = other;
                        WidgetContainer higher = current;
                        current = lower;
                        items.setElementAt(lower, i);
                        items.setElementAt(higher, j);
                    }
                }
            }

        } catch (Exception e) {
        }
    }
}
