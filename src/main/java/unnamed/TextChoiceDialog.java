/*
 * Pops up a list of strings over a parent mail dialog. Picking a line copies it into the parent's
 * recipient field and then removes the popup; the single close button only removes it. The height
 * grows with the list, 15 per line plus 25, so four lines give 85.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

public class TextChoiceDialog extends AbstractWidgetGroup {
    /**
     * Holds a single close button. rowSlots, built from it by createWidgets, takes its presses
     * under the button's action id 2001.
     */
    private Button[] buttons = new Button[1];
    private ScrollBar[] rowSlots;
    private ScrollBar listView;
    private Vector lines;

    public TextChoiceDialog(int centerX, int topY, int dialogWidth, WidgetContainer parent, Vector data) {
        super.parent = parent;
        this.lines = data;
        int itemCount = data.size();
        // Centers the popup horizontally on centerX, with its top at topY.
        this.setXY(centerX - dialogWidth / 2, topY);
        this.setSize(dialogWidth, itemCount * 15 + 25);
        this.buttons[0] = new Button(dialogWidth - 17, 3, 0, 0, "", parent, 2001, 52);
        this.rowSlots = createWidgets(this.buttons);
        this.listView = new ScrollBar((byte) 1, 5, 20, dialogWidth - 10, itemCount * 15, 15, data.size());
    }

    @Override
    public final void draw(CanvasRenderer d) {
        this.drawDialogFrame(d, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
        mFont.drawTextWithOutline(mFont.fontLarge, d, Caption.qm, 5, 10, 0, -6488, -10275328);
        int prevOffsetX = d.offsetX;
        int prevOffsetY = d.offsetY;
        this.drawChild(d, this.listView);

        for (int i = 0; i < this.lines.size(); ++i) {
            mFont.drawTextWithOutline(mFont.fontLarge, d, (String) this.lines.get(i), 3, i * this.listView.itemSize + 6, 0, -1, -16777216);
        }

        this.clearBackground(d);
        this.drawWidgets(d, this.buttons, prevOffsetX, prevOffsetY);
        this.saveRestoreTransform(d, prevOffsetX, prevOffsetY);
        this.listView.renderScrollTrackAt(d, -21, -5);
    }

    @Override
    public final void update4() {
        this.listView.animate();
        this.updateWidgets(this.buttons, this.rowSlots);
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = new Vector();
        regions.addElement(this.rowSlots[0].createEvent(this.buttons[0].actionId, this));
        regions.add(this.listView.createEvent(2000, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y) {
        switch (region.type) {
            case 2000:
                // Expects the parent to be a MailSendDialog and takes the list's hover index as
                // the picked line. After setting the recipient it falls through to case 2001, so
                // the popup also closes.
                MailSendDialog mailDialog = (MailSendDialog) super.parent;
                String hoveredUser = (String) this.lines.get(this.listView.hoverIndex);
                mailDialog.recipientField.setText(hoveredUser);
            case 2001:
                super.parent.removeChild(this);
            default:
        }
    }
}
