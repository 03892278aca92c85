package unnamed;

import dnd.Utlis;

/**
 * Manages click/pointer event regions on the screen.
 * Hit-tests pointer events against a list of GuiEvent rectangles
 * and forwards them to the region's target.
 */
public class ClickRegionManager {

    /** Array of clickable regions to test against. */
    public GuiEvent[] regions;

    /** Index of the currently active (pressed) region, or -1 for none. */
    public short activeIndex = -1;

    /** Last pointer X position (for drag delta calculation). */
    int lastX;

    /** Last pointer Y position (for drag delta calculation). */
    int lastY;

    public TilePoint dragTarget;

    public TilePoint releasePoint;

    /** Minimum pixel distance before a press is treated as a drag. */
    private int holdThreshold = 5;

    /**
     * Handle pointer press event. Tests event position against all
     * clickable regions and activates the first match.
     *
     * @param x pointer X position
     * @param y pointer Y position
     */
    public final short hitTestPress(int x, int y) {
        // Reset first so a press outside every region leaves -1. onRelease and onDrag then index
        // out of range and return null through their catch.
        activeIndex = -1;
        lastX = x;
        lastY = y;
        // Regions are tested in array order and the first match wins, so earlier regions take
        // priority over overlapping later ones.
        for (short i = 0; i < regions.length; i++) {
            if (regions[i] == null) {
                continue;
            }
            // Check if pointer is within region bounds
            if (Utlis.inRange(regions[i].left, regions[i].top,
                        regions[i].right, regions[i].bottom, x, y)) {
                activeIndex = i;
                regions[i].timestamp = Utlis.time();

                if (regions[i].target != null) {
                    // Notify target of pointer press (accounting for region offset)
                    if (regions[i].getWidth() == regions[i].target.width &&
                        regions[i].getHeight() == regions[i].target.height) {
                        regions[i].target.onPress(x - regions[i].left, y - regions[i].top);
                        regions[i].target.dragging = false;
                    } else {
                        // E.g. left 100, offsetX 20 and x 130 give 130 - (100 - 20) = 50.
                        regions[i].target.onPress(x - (regions[i].left - regions[i].offsetX),
                                                   y - (regions[i].top - regions[i].offsetY));
                        regions[i].target.dragging = true;
                    }
                }
                break;
            }
            // Regions tested before the match have their timestamp cleared; regions after it keep
            // theirs.
            regions[i].timestamp = 0;
        }
        return activeIndex;
    }

    /**
     * Handle pointer release event
     */
    public final GuiEvent onRelease(int x, int y) {
        GuiEvent result = null;
        try {
            if (regions[activeIndex] != null) {
                if (regions[activeIndex].target != null) {
                    // Notify target of release with offset-adjusted coordinates
                    if (regions[activeIndex].getWidth() == regions[activeIndex].target.width &&
                        regions[activeIndex].getHeight() == regions[activeIndex].target.height) {
                        regions[activeIndex].target.onRelease(x - regions[activeIndex].left,
                                                              y - regions[activeIndex].top);
                    } else {
                        regions[activeIndex].target.onRelease(x - (regions[activeIndex].left - regions[activeIndex].offsetX),
                                                              y - (regions[activeIndex].top - regions[activeIndex].offsetY));
                    }
                }
                // Check if release is still within the region (confirms a click)
                if (Utlis.inRange(regions[activeIndex].left, regions[activeIndex].top,
                        regions[activeIndex].right, regions[activeIndex].bottom, x, y)) {
                    // A release outside the region returns null, which cancels the click.
                    result = regions[activeIndex];
                }
                regions[activeIndex].timestamp = 0;
            }
            // Cleared even when no click resulted, so a further release needs a new press.
            activeIndex = -1;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Handle pointer drag (move while pressed). Returns the active region
     * if the drag threshold is met.
     */
    public final GuiEvent onDrag(int x, int y) {
        GuiEvent result = null;
        try {
            if (regions[activeIndex] != null) {
                if (Utlis.inRange(regions[activeIndex].left, regions[activeIndex].top,
                        regions[activeIndex].right, regions[activeIndex].bottom, x, y)) {
                    // Check if pointer has moved past the hold threshold
                    if (Utlis.positive(x - lastX) >= holdThreshold ||
                            Utlis.positive(y - lastY) >= holdThreshold) {
                        result = regions[activeIndex];
                        if (regions[activeIndex].target != null) {
                            // Forward drag delta to target
                            regions[activeIndex].target.onDrag(x - lastX, y - lastY);
                        }
                    }
                } else {
                    // Pointer moved outside region - release the drag
                    if (regions[activeIndex].target != null) {
                        // Leaving the region ends the press; this release uses region-local
                        // coordinates without the offset.
                        regions[activeIndex].target.onRelease(x - regions[activeIndex].left,
                                                              y - regions[activeIndex].top);
                    }
                    regions[activeIndex].timestamp = 0;
                    activeIndex = -1;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Check if the first region is active and has been held for at least 100 ms.
     */
    public final boolean isHoldReady() {
        if (activeIndex == 0) {
            // Only region 0 supports holding; this uses the press timestamp set in hitTestPress.
            return Utlis.time() - regions[0].timestamp >= 100;
        }
        return false;
    }
}
