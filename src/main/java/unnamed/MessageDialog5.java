/*
 * A centred message box that shows wrapped text with one button; its close path sends an empty -89
 * packet and clears WorldScreen's lastChat.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

public class MessageDialog5 extends BaseDialog {
    private String[] lines;

    public MessageDialog5(String text, AbstractMenuScreen screen) {
        this.screen = screen;

        this.setDialogSize(240, 150);
        this.dialogActive = false;
        this.createCenterButton(Caption.g, 100);
        this.showCloseButton();

        // Text is wrapped 40 px narrower than the box, leaving margins inside the inner frame.
        this.lines = mFont.wrapTextToArray(mFont.fontLarge, text, width - 40);
    }

    @Override
    public final void onCommand(int cmd, Object subCmd, BaseScreen source) {
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int px, int py) {
        // Type 100 is the centre button created in the constructor.
        if (event.type == 100) {
            this.closeScreen();
        }
    }

    @Override
    public final void onClose() {
        Packet pkt = new Packet((byte) -89);
        // The packet carries only its command byte.
        pkt.send();

        WorldScreen.getInstance().lastChat = "";
    }

    @Override
    public final void onAction(int commandType) {
    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogWithOptions(g, cx, cy, width, height, Caption.dA, (byte) 2, dialogActive);
        this.drawDialogFrameSimple(g, 6, 33, width - 12, height - 48, -11, 55, 56);

        for (int i = 0; i < lines.length; ++i) {
            // Lines are 12 px apart and the block is raised by 6 px per line to centre it.
            // Example: 3 lines get offsets of -6, 6 and 18 from contentHeight / 2.
            mFont.drawTextWithMetrics(mFont.fontLarge, g, lines[i], 10, this.getContentHeight() / 2 + 12 + i * 12 - lines.length * 6, 0, -1, -16777216);
        }
    }

    @Override
    public final void update4() {
    }
}
