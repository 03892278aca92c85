/*
 * Asks for a quantity for one item with a text field, minus and plus buttons and OK and cancel
 * buttons. Minus (1001) and plus (1002) change the field, never below 1, and OK (1003) closes the
 * dialog, then sends packet 118 with the item's ownerId and the chosen quantity. The cancel button
 * uses event -7, which this class does not handle itself.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class QuantityDialog extends DialogWindow {
    private TextField quantityInput;

    private ItemInstance item;

    public QuantityDialog(AbstractMenuScreen menu, ItemInstance item) {
        this.mode = 2;
        this.screen = menu;
        this.item = item;
        this.dialogActive = false;
        setDialogSize(180, 120);
        this.quantityInput = addIconButton(54, 43, 60, "", this, 2);
        // The input starts at "1" and accepts a single character.
        this.quantityInput.maxLength = 1;
        this.quantityInput.setText("1");
        addChild(this.quantityInput);
        // The two labels raise events 1001 and 1002, which onPointerPressed treats as minus and
        // plus.
        addLabel(119, 46, "", this, 1001, 58);
        addLabel(140, 46, "", this, 1002, 57);
        Button btnOK = createCenterButton(Caption.g, 1003);
        TilePoint okPoint = btnOK;
        btnOK.setAnchor(-8);
        // Both buttons are centered first, then OK moves 27 pixels left and cancel 40 pixels
        // right.
        okPoint.setXY(okPoint.cx - 27, okPoint.cy);
        Button btnCancel = createCenterButton(Caption.v, -7);
        TilePoint cancelPoint = btnCancel;
        btnCancel.setAnchor(-8);
        cancelPoint.setXY(cancelPoint.cx + 40, cancelPoint.cy);
    }

    @Override
    public final void onKeyAction(int keyCode) {}

    @Override
    public final void onAction(int value) {}

    @Override
    public final void onCommand(int commandId, Object userData, BaseScreen sourceEvent) {}

    @Override
    public final int getTitleHeight() {
        return 5;
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        mFont.drawTextWithOutline(mFont.fontSmall, g, Caption.iD, 9, 20, 0, -1, 0xFF000000);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.at, 9, 55, 0, -10831436, 0xFF000000);
    }

    @Override
    public final void update4() {}

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector<GuiEvent> hits = new Vector();
        // A single region of type 0 covers the whole dialog; onPointerPressed has no case for it.
        hits.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return hits;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int index, int count) {
        int v = 1;
        switch (event.type) {
            // The dialog closes before the packet is built; a send failure is only printed.
            case 1003:
                closeScreen();
                try {
                    Packet packet = new Packet((byte)118);
                    packet.writeShort(this.item.ownerId);
                    packet.writeShort(this.quantityInput.getValue());
                    packet.send();
                } catch (Exception ex) {
                    Utlis.println(ex);
                }
                break;
            case 1002:
                this.quantityInput.setValue(this.quantityInput.getValue() + 1);
                break;
            // Minus never goes below 1: from 1 it computes 0 and resets to 1. Plus has no upper
            // bound here.
            case 1001:
                v = this.quantityInput.getValue() - 1;
                if (v <= 0)
                    v = 1;
                this.quantityInput.setValue(v);
                break;
        }
    }
}
