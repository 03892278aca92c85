/*
 * A small form that moves an entered amount out of Char.gI().bac into the pendingGold of the
 * ItemBagPanel that opened it. The amount comes from a ResourceCounter. Pressing the 1001 label
 * checks the amount against zero and against the current bac before both values change. The 1002
 * label closes the form with nothing changed. No packet is built here, so only these two local
 * fields move.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class DepositDialog extends BaseDialog {
    private ResourceCounter amountField;
    /**
     * The panel that opened this form; a confirmed amount is added to its pendingGold.
     */
    private ItemBagPanel owner2;

    public DepositDialog(AbstractMenuScreen screen, ItemBagPanel dialog) {
        this.mode = 2;
        this.screen = screen;
        this.owner2 = dialog;
        this.dialogActive = false;
        this.setDialogSize(180, 137);

        this.amountField = new ResourceCounter(10, 45, 100, "", this, 0, 2, 0);
        // Nine digits allow at most 999,999,999, which stays within an int.
        this.amountField.maxLength = 9;
        this.addChild(this.amountField);

        // Event types 1001 and 1002 tie these labels to the cases in onPointerPressed.
        this.addLabel(26, height - 35, Caption.g, this, 1001, -8);
        this.addLabel(width - 86, height - 35, Caption.v, this, 1002, -8);
    }

    @Override
    public final void onCommand(int commandType, Object subCommand, BaseScreen source) {
    }

    @Override
    public final void onAction(int commandType) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogFrameSimple(g, 0, 0, width, height, 80, 55, 56);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.bC, 10, 30, 0, -1, -16777216);
    }

    @Override
    public final void update4() {
    }

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector regions = new Vector();
        // One type 0 region spans the whole form, from (0, 0) to width by height.
        regions.addElement(new GuiEvent(0, 0, 0, width, height, this.background, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int px, int py) {
        switch (event.type) {
            case 1002:
                this.closeScreen();
                break;
            // Example: with bac 500, an entry of 200 leaves bac at 300 and adds 200 to
            // pendingGold. An entry of 0 or 600 shows a toast and changes nothing.
            case 1001:
                boolean canDeposit = true;
                if (this.amountField.getValue() <= 0) {
                    DataCenter.gI().currentScreen.showLargeToast(Caption.fs, -65536);
                    canDeposit = false;
                } else if (this.amountField.getValue() > Char.gI().bac) {
                    DataCenter.gI().currentScreen.showLargeToast(Caption.ft, -65536);
                    canDeposit = false;
                }

                if (canDeposit) {
                    // bac is lowered before pendingGold is raised and the form closes, so the
                    // amount is never counted in both places.
                    Char.gI().bac -= this.amountField.getValue();
                    this.owner2.pendingGold += this.amountField.getValue();
                    this.closeScreen();
                }
        }
    }
}
