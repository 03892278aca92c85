/*
 * Dialog built from a server packet: it reads an integer amount, wraps the Caption.ko text to fit,
 * and lists the lines in a scrollable view. The first line is passed to Utlis.replaceAll together
 * with the amount formatted by Utlis.numberFormat. Its center button carries command 1000, and
 * pressing it sends a packet of type -83.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MessageDialog4 extends BaseDialog {

    private String[] wrappedLines;
    private ScrollBar listView;
    private int amount = 0;

    public MessageDialog4(AbstractMenuScreen s, Packet msg) {
        try {
            this.mode = 2;
            this.screen = s;
            this.setDialogSize(280, 160);
            this.createCenterButton(Caption.dI, 1000);
            // If reading the stream throws, the exception is swallowed and wrappedLines and
            // listView stay null.
            this.amount = msg.reader.stream.readInt();
            this.wrappedLines = mFont.wrapTextToArray(mFont.fontLarge, Caption.ko, this.width - 35);
            // Rows are 14 pixels high, matching the 5 + i * 14 row offset used in draw, and the
            // row count is the number of wrapped lines.
            this.listView = new ScrollBar((byte) 1, 15, 14, this.width - 35, 112,
                14, this.wrappedLines.length);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onCommand(int command, Object object, BaseScreen baseScreen) {
    }

    @Override
    public final void onAction(int command) {
    }

    @Override
    public final void draw(CanvasRenderer p) {
        this.drawDialogFrameSimple(p, 0, 0, this.width, this.height, 80, 55, 56);
        this.drawChild(p, this.listView);
        for (int i = 0; i < this.wrappedLines.length; i++) {
            // Rows the list view reports as not visible are skipped.
            if (this.listView.isVisibleIndex(i)) {
                if (i == 0) {
                    mFont.drawTextSimple(mFont.fontLarge, p, Utlis.replaceAll(
                        this.wrappedLines[i], Utlis.numberFormat(this.amount)), 0,
                        5 + i * 14, 0, -1);
                } else {
                    mFont.drawTextSimple(mFont.fontLarge, p, this.wrappedLines[i], 0,
                        5 + i * 14, 0, -1);
                }
            }
        }
        this.clearBackground(p);
    }

    @Override
    public final void update4() {
        this.listView.animate();
    }

    @Override
    public final void onPointerPressed(GuiEvent p, int tx, int ty) {
        super.onPointerPressed(p, tx, ty);
        switch (p.type) {
            case 1000 -> {
                try {
                    // Any failure while building or sending the packet is logged.
                    Packet.createPacket123((byte) -83).send();
                } catch (Exception e) {
                    Utlis.println(e);
                }
                return;
            }
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector r = new Vector();
        r.addElement(this.listView.createEvent(1010, this));
        return r;
    }
}
