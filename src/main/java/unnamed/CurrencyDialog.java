/*
 * Shows a 220x140 dialog with a numeric entry field and a centre button, and pressing the button
 * sends the field's text to the server in a packet built with code -88. Drawing lays out three
 * captions and the player's vang amount, formatted with a suffix. The other callbacks are empty.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CurrencyDialog extends BaseDialog {
    private TextField nameField;

    public CurrencyDialog(AbstractMenuScreen layout) {
        mode = 2;
        screen = layout;
        dialogActive = false;
        setDialogSize(220, 140);
        // The field sits at x 110, y 45, is 100 wide and starts with empty text.
        nameField = new ResourceCounter(110, 45, 100, "", this, 0, 2, 2);
        addChild(nameField);
        // Its event id 100 is the only case onPointerPressed handles.
        createCenterButton(Caption.aP, 100);
    }

    @Override
    public final void onCommand(int i, Object obj, BaseScreen control) {
    }

    @Override
    public final void onAction(int id) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogFrameSimple(g, 0, 0, width, height, 80, 55, 56);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.ig, 9, getTitleHeight() + 3, 0,
                -1, -16777216);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.ih, 104, getTitleHeight() + 25, 1,
                -1, -16777216);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.ii, 104, getTitleHeight() + 65, 1,
                -1, -16777216);
        // The amount shares the third caption's row and starts at x 109, just past the x 104 that
        // caption is drawn at.
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().vang) + Caption.cw, 109, getTitleHeight()
                + 65, 0, -1, -16777216);
    }

    @Override
    public final void update4() {
    }

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector regions = new Vector();
        // The list from super.buildHitRegions is discarded, so the returned list is one region
        // covering the whole dialog and carrying its background.
        regions.addElement(new GuiEvent(0, 0, 0, width, height, background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int px, int py) {
        switch (event.type) {
            case 100:
                CurrencyDialog dialogx = this;
                try {
                    // Any exception while building or sending the packet is swallowed, and nothing
                    // is shown to the user.
                    Packet msg = Packet.createPacket123((byte) -88);
                    msg.writeString(dialogx.nameField.getText());
                    msg.send();
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
