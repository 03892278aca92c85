/*
 * A dialog that draws fixed captions and one line chosen by optionsWidget's selection. When the
 * widget is absent or at index 0 it shows caption er, otherwise the third entry of Caption.sa. The
 * action, command and update hooks do nothing, and pointer type 1002 is the only event handled.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

public class InfoDialog extends BaseDialog {
    private ChoiceWidget optionsWidget;
    private int[] savedIndexes;
    private int selection;

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final void onCommand(int command, Object data, BaseScreen screen) {
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
            case 1002:
                try {
                    Packet.createPacket123((byte) (-111));
                    int[] indexes = this.savedIndexes;
                    int selected = this.optionsWidget.options.selectedIndex;
                    // savedIndexes is never assigned, so this request never completes
                    throw new NullPointerException();
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }

    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.bU, (byte) 2, true);
        mFont.drawTextSimple(mFont.fontLarge, g, Caption.eq, 15, 10, 0, -1);
        mFont.drawTextSimple(mFont.fontLarge, g, Caption.bV, 15, 55, 0, -1);
        // The null check lets the dialog draw before any options widget exists.
        if (this.optionsWidget == null || this.optionsWidget.options.selectedIndex == 0) {
            mFont.drawTextSimple(mFont.fontLarge, g, Caption.er, 15, 35, 0, -1);
        } else {
            mFont.drawTextSimple(mFont.fontLarge, g, Caption.sa[2], 15, 35, 0, -1);
        }

    }

    @Override
    public final void update4() {
    }
}
