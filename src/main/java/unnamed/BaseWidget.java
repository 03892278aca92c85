/*
 * Draws a widget placed inside a WidgetContainer, whose screen offset is the parent's cx/cy plus
 * its own. drawChild must run before clearBackground in the same paint pass. drawChild snapshots
 * the renderer's offset and clip into the saved fields. clearBackground then puts them back and
 * re-applies the widget offset.
 */
package unnamed;

/**
 * Co so cho cac widget con ben trong mot WidgetContainer.
 * Cac widget nay ve theo toa do cua widget cha va bi clip theo vung ve hien tai.
 */
public abstract class BaseWidget extends BaseScreen {
    /** widget cha chua cac BaseWidget con */
    public WidgetContainer parent;
    public boolean visible;
    public boolean selected;
    public boolean hidden;
    public WidgetGroup background;
    /**
     * Snapshot written by drawChild and read by clearBackground; until drawChild has run they hold
     * zero.
     */
    private int savedX;
    private int savedY;
    private int savedClipX;
    private int savedClipY;
    private int clipWidth;
    private int clipHeight;

    @Override
    public void onEnter() {
    }

    @Override
    public final int getOffsetX() {
        // Requires parent to be set; a parent at cx 100 and this widget at cx 20 give 120.
        return parent.cx + cx;
    }

    @Override
    public final int getOffsetY() {
        return parent.cy + cy;
    }

    @Override
    public final void clearBackground(CanvasRenderer draw) {
        saveRestoreTransform(draw, savedX, savedY);
        draw.setBounds(savedClipX, savedClipY, clipWidth, clipHeight);
        draw.translate(getOffsetX(), getOffsetY());
    }

    @Override
    public final void drawChild(CanvasRenderer draw, ScrollBar sb) {
        try {
            this.savedX = draw.offsetX;
            this.savedY = draw.offsetY;
            this.savedClipX = draw.getScreenX();
            this.savedClipY = draw.getScreenY();
            this.clipWidth = draw.boundWidth;
            this.clipHeight = draw.boundHeight;
            // The scroll bar is clipped to the smaller of its own size and the current clip, so a
            // 300-wide bar inside a 200-wide clip paints 200 wide.
            int newClipWidth = sb.width;
            int newClipHeight = sb.height;
            if (newClipWidth > this.clipWidth) {
                newClipWidth = this.clipWidth;
            }
            if (newClipHeight > this.clipHeight) {
                newClipHeight = this.clipHeight;
            }
            int offX = getOffsetX();
            int offY = getOffsetY();
            sb.paint(draw, offX, offY, newClipWidth, newClipHeight);
        } catch (Exception e) {
        }
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public void setHidden(boolean h) {
        hidden = h;
    }
}
