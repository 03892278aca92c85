/*
 * Lets the player enter an amount and choose one option from Caption.sf, shows the resulting
 * totals, and sends the choice on the center button. draw recomputes both totals on every frame
 * from the input value and the choice index. Event 100 sends packet -89 with the amount and a
 * figure taken from the choice.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class RateDialog extends DialogWindow {
    private TextField rateInput;

    private ChoiceWidget rateChoice;

    public RateDialog(AbstractMenuScreen menu) {
        this.mode = 2;
        this.screen = menu;
        this.dialogActive = false;
        setDialogSize(260, 200);
        String[] strs = Caption.sf;
        MenuData m = new MenuData(0, strs);
        // The amount field at (90, 25), 100 wide; draw and the packet read it through getValue.
        this.rateInput = new ResourceCounter(90, 25, 100, "", this, 0, 2, 1);
        addChild(this.rateInput);
        this.rateChoice = addScrollArea(90, 70, 100, 5, m, this, 0);
        createCenterButton(Caption.aP, 100);
    }

    @Override
    public final void onCommand(int commandId, Object userData, BaseScreen sourceEvent) {}

    @Override
    public final void onAction(int value) {}

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cn, 9, getTitleHeight() - 15, 0, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.co, 84, getTitleHeight() + 5, 1, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cp, 84, getTitleHeight() + 50, 1, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cq, 84, getTitleHeight() + 70, 1, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, "50%", 94, getTitleHeight() + 70, 0, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cr, 84, getTitleHeight() + 90, 1, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().bacKhoa) + Caption.cs, 94, getTitleHeight() + 90, 0, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.ct, 84, getTitleHeight() + 110, 1, -1, 0xFF000000);
        // Total is amount × (choice index + 1) × 100: an amount of 3 with index 1 shows 600. The
        // next line shows (index + 1) × 50, so index 1 gives 100.
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cu + Utlis.numberFormat(this.rateInput.getValue() * (this.rateChoice.options.selectedIndex + 1) * 100) + Caption.cs, 94, getTitleHeight() + 110, 0, -1, 0xFF000000);
        mFont.drawTextWithMetrics(mFont.fontLarge, g, Caption.cv + Utlis.numberFormat((this.rateChoice.options.selectedIndex + 1) * 50) + Caption.cw, 94, getTitleHeight() + 125, 0, -1, 0xFF000000);
    }

    @Override
    public final void update4() {}

    @Override
    public final Vector buildHitRegions() {
        super.buildHitRegions();
        Vector<GuiEvent> hits = new Vector();
        // A single region of type 0 covers the whole dialog; onPointerPressed handles only event
        // 100.
        hits.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
        return hits;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int index, int count) {
        switch (event.type) {
        case 100:
          try {
              // Sends the amount and (index + 1) × 100, not the displayed total; any exception is
              // swallowed.
              Packet packet = Packet.create((byte) -89);
              packet.writeChar(this.rateInput.getValue());
              packet.writeChar((this.rateChoice.options.selectedIndex + 1) * 100);
              packet.send();
            } catch (Exception exception) {}
          break;
        }
    }
}
