/*
 * The constructor builds the frame, the amount field and the confirm button. Each draw shows the
 * player's current holding of the chosen currency. A press on confirm hands the field to
 * RewardDialog.sendAmount with sub-command -44. The command, action and update hooks do nothing.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

/**
 * Amount entry opened from a currency slot on the bag tab of the item box, laid out like the box's
 * own RewardDialog. type follows ItemBagDialog's currency menus: 0 bac, 1 bac khoa, 2 vang, 3 vang
 * khoa. Its confirm (id 100) puts the amount into the box: -123/-44 [byte type][int amount],
 * answered as RewardDialog's -123/-45.
 */
public class ActivityDialog extends BaseDialog {
    private byte type;
    private TextField amountField;

    public ActivityDialog(AbstractMenuScreen screen, byte type) {
        this.type = type;
        this.mode = 2;
        this.screen = screen;
        this.dialogActive = false;
        this.setDialogSize(220, 125);
        this.amountField = new ResourceCounter(85, 40, 100, "", this, 0, 2, type);
        this.amountField.maxLength = 12;
        this.addChild(this.amountField);
        this.createCenterButton(Caption.confirm, 100);
    }

    @Override
    public final void onCommand(int command, Object data, BaseScreen source) {
    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        // The order matches type, so type 2 reads vang.
        long[] held = {Char.gI().bac, Char.gI().bacKhoa, Char.gI().vang, Char.gI().vangKhoa};
        // A type below 2 picks the bac names, and type % 2 picks the plain or khoa form: type 3
        // gives vangNames[1].
        String name = (this.type < 2 ? Caption.bacNames : Caption.vangNames)[this.type % 2];
        mFont.drawTextWithOutline(mFont.fontLarge, g, name + ": " + Utlis.numberFormat(held[this.type]), 10, 28, 0, -1, -16777216);
    }

    @Override
    public final void update4() {
    }

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector regions = new Vector();
        regions.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Only the confirm button, created with id 100, sends anything.
        if (event.type == 100) {
            RewardDialog.sendAmount(this, (byte) -44, this.type, this.amountField);
        }
    }
}
