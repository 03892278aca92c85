/*
 * Asks for an amount to withdraw and shows the character's current money. When confirm is pressed,
 * it sends the amount to the server in packet -95. The amount comes from a numeric counter limited
 * to 12 characters. If building or sending the packet throws, a failure toast is shown instead.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class WithdrawDialog extends BaseDialog {
    private ResourceCounter amountField;

    public WithdrawDialog(AbstractMenuScreen parent) {
        this.mode = 2;
        this.screen = parent;
        this.dialogActive = false;
        this.setDialogSize(220, 125);
        // Counter at (85, 40), 100 px wide, beside the prompt drawn at y 50.
        this.amountField = new ResourceCounter(85, 40, 100, "", this, 0, 2, 0);
        this.amountField.maxLength = 12;
        this.addChild(this.amountField);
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
        this.drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        // The balance is re-read on each draw, so it follows changes while the dialog is open.
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.currentMoneyPrefix + Utlis.numberFormat(Char.gI().bac) + Caption.moneyUnit, 10, 28, 0, -1, -16777216);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.withdrawPrompt, 10, 50, 0, -1, -16777216);
    }

    @Override
    public final void update4() {
    }

    @Override
    public final Vector buildHitRegions() {
        // As in the other dialogs, only one region covering the whole dialog is returned.
        super.buildHitRegions();
        Vector regions;
        (regions = new Vector()).addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        try {
            WithdrawDialog dialog;
            switch (event.type) {
                case 100:
                    dialog = this;
                    try {
                        Packet packet;
                        (packet = Packet.create((byte) -95)).writeChar(dialog.amountField.getValue());
                        packet.send();
                    } catch (Exception e) {
                        // A failed send shows a toast and leaves the dialog open; a successful one
                        // also leaves it open, since nothing here closes it.
                        DataCenter.gI().currentScreen.showLargeToast(Caption.withdrawFailed, -1);
                        return;
                    }
                default:
            }
        } catch (Exception e) {
            ;
        }
    }
}
