package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

/**
 * Text popup dialog. Displays scrollable, word-wrapped text content
 * with a close option.
 */
public class TextPopup extends BaseDialog {

    /** Word-wrapped text lines for display. */
    private String[] lines;

    /** Dialog title displayed in the header bar. */
    private String title;

    /** Scroll list for the text content area. */
    private ScrollBar scrollList;

    /**
     * Create a TextPopup with title, text, and parent screen
     */
    public TextPopup(String title, String body, AbstractMenuScreen parent) {
        super.screen = parent;
        mode = 4;
        this.title = title;
        setDialogSize(280, 200);
        // Wrapping runs after setDialogSize, so width is already 280 and lines wrap at 240 px.
        lines = mFont.wrapTextToArray(mFont.fontLarge, body, width - 40);
        // Leaves 80 px for the header and option bar: 200 - 80 = 120 px of scrolling text.
        int listHeight = height - 80;
        scrollList = new ScrollBar((byte) 1, 10, 42, width - 30, listHeight, 15, lines.length);
        children.clear();
        createCenterButton(Caption.g, 100);
    }

    @Override
    public final void onCommand(int type, Object source, BaseScreen sender) {}

    @Override
    public final void onAction(int index) {}

    @Override
    public final void onEnter() {}

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Type 100 is the option added in the constructor; -7 also closes the popup.
        if (event.type == 100 || event.type == -7) {
            // Close option pressed
            closeScreen();
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        // Draw dialog frame
        drawDialogWithOptions(g, cx, cy, width, height, title, (byte) 2, dialogActive);
        // The caller's offsets are saved so each translated section can be undone and the caller's
        // transform is left unchanged.
        int offsetX = g.offsetX;
        int offsetY = g.offsetY;
        saveRestoreTransform(g, cx, cy);
        // Draw inner text area frame
        drawDialogFrameSimple(g, 6, 35, width - 12, height - 70, -11, 55, 56);

        if (scrollList != null) {
            // Draw scroll area
            scrollList.paint(g, cx, cy, scrollList.width, scrollList.height);

            // Draw visible text lines
            for (int i = 0; i < lines.length; i++) {
                if (scrollList.isVisibleIndex(i)) {
                    // Row spacing of 15 must match the item size given to the scroll list, or
                    // visibility checks will not line up with the drawn rows.
                    mFont.drawText(mFont.fontLarge, g, lines[i], 8, i * 15 + 4, 0, -1, 0);
                }
            }
            saveRestoreTransform(g, offsetX, offsetY);
        
            // Draw scroll track
            scrollList.renderScrollTrack(g);
        }else
        {
            saveRestoreTransform(g, offsetX, offsetY);
        }
        saveRestoreTransform(g, cx, cy);
        // Draw children
        for (int i = 0; i < children.size(); i++) {
            ((BaseScreen) children.get(i)).draw(g);
        }
        saveRestoreTransform(g, offsetX, offsetY);
    }

    @Override
    public final void update4() {
        if (scrollList != null) {
            scrollList.animate();
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = super.buildHitRegions();
        if (scrollList != null) {
            regions.addElement(scrollList.createEvent(2000,this));
        }
        return regions;
    }
}
