/*
 * Collects two short text inputs and, on confirm, sends both to the server in packet -106, the
 * first field before the second. The first field takes up to 12 characters, the second up to 3.
 * Any press other than the confirm button does nothing.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

public class TwoFieldDialog extends BaseDialog {
    private TextField firstField;
    private TextField secondField;

    public TwoFieldDialog(AbstractMenuScreen parent) {
        this.mode = 2;
        this.screen = parent;
        this.dialogActive = false;
        this.setDialogSize(200, 120);
        this.firstField = this.addButton(60, 40, 100, "", this, 0, 0);
        this.firstField.maxLength = 12;
        this.secondField = this.addButton(60, 65, 100, "", this, 0, 0);
        this.secondField.maxLength = 3;
        this.secondField.clearOnOverflow = true;
        this.createCenterButton(Caption.confirm, 100);
    }

    @Override
    public final void onCommand(int command, Object data, BaseScreen screen) {
    }

    @Override
    public final void onAction(int index) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.inputTitle, (byte)2, true);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.inputPrompt, 10, this.getTitleHeight() + 20, 0, -1, -16777216);
    }

    @Override
    public final void update4() {
    }

    @Override
    public final Vector buildHitRegions() {
        // The base regions are built but not returned; the dialog exposes one region spanning its
        // full size and carrying the background.
        super.buildHitRegions();
        Vector regions;
        (regions = new Vector()).addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        try {
            switch (event.type) {
                // Texts are sent as typed. The dialog is not closed here, and if sending throws,
                // the exception is ignored.
                case 100:
                    Packet packet;
                    (packet = Packet.create((byte) -106)).writeString(this.firstField.getText());
                    packet.writeString(this.secondField.getText());
                    packet.send();
                default:
            }
        } catch (Exception e) {
            ;
        }
    }
}
