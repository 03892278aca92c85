/*
 * Draws a framed dialog with a large Caption.qy title and its target grid. It reacts to two
 * pointer events: 1001 opens an item tooltip and 1002 closes the screen.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.mFont;

import java.util.Vector;

public class ItemInfoDialog extends DialogWindow {
    // never assigned
    private SelectableGrid target;

    @Override
    public final void onCommand(int commandId, Object userData, BaseScreen sourceEvent) {}

    @Override
    public final void onAction(int value) {}

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.qy, 10, 25, 0, -1, 0xFF000000);
        drawChild(g, this.target);
        for (int i = 0; i < this.target.baseIndex; i++) {
            if (0 < this.target.itemCount)
                throw new NullPointerException();
        }
        clearBackground(g);
    }

    @Override
    public final void update4() {
        throw new NullPointerException();
    }

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector<GuiEvent> hits = new Vector();
        throw new NullPointerException();
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int index, int count) {
        switch (event.type) {
            case 1001:
                // Shows the player's extended item at the event target's hover index in
                // Char.gI().arrItemExtend; an index past that array's end throws
                // ArrayIndexOutOfBoundsException.
                tooltip = createItemTooltipFromEvent(event, this, Char.gI().arrItemExtend[event.target.hoverIndex]);
                break;
            case 1002:
                closeScreen();
                break;
        }
    }
}
