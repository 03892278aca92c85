package unnamed;

import dnd.mFont;

import java.util.Vector;

/**
 * Simple message display with word-wrapped, scrollable text.
 */
public class MessageDialog6 extends AbstractWidgetGroup {
    
    /** Scroll list for the text area. */
    private ScrollBar scrollList;
    
    /** Wrapped text lines. */
    private String[] lines;
    
    /**
     * Create a MessageDialog6 instance.
     */
    public MessageDialog6(int x, int y, WidgetContainer parent, String messageText) {
        super.parent = parent;
        setXY(x, y);
        // Wrap text to lines
        lines = mFont.wrapTextToArray(mFont.fontLarge, messageText, 106);
        // At most 8 lines are visible at once
        int visibleLines = lines.length > 8 ? 8 : lines.length;
        // Height is 13 px per visible line plus 10 px padding; e.g. 20 wrapped lines cap at 8,
        // giving 8 * 13 + 10 = 114.
        setSize(120, (lines.length > 8 ? 8 : lines.length) * 13 + 10);
        // Each wrapped line is one 13 px scroll item, so the scroll range covers all lines.
        scrollList = new ScrollBar((byte) 1, 0, 5, width, visibleLines * 13, 13, lines.length);
    }

    /**
     * Draw the MessageDialog6 display.
     */
    @Override
    public final void draw(CanvasRenderer g) {
        // Draw dialog frame
        drawDialogFrameSimple(g, 0, 0, width, height, -12, 380, -12);
        drawChild(g, scrollList);
        for ( int i = 0; i < lines.length; i++) {
            mFont.drawText(mFont.fontLarge, g, lines[i], 8, i * scrollList.itemSize + 5, 0, -6488, 0);
        }
        clearBackground(g);
    }

    // Event handlers
    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {}
    @Override
    public final void update4() {
        scrollList.animate();
    }

    @Override
    public final Vector buildHitRegions() {
        // Returns no hit regions, so this dialog registers no clickable areas of its own.
        Vector vt = new Vector();
        return vt;
    }
}
