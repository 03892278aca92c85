/*
 * Draws a fixed 240 by 160 dialog with an optional centred icon, the message and a caption line,
 * and turns one kind of pointer event into an outgoing packet. draw places both text lines from
 * textInput's cx and cy, so textInput must be assigned before the first draw; onPointerPressed
 * reads whatever findInputField returns instead.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

public class CaptionDialog extends MessageDialog2 {
    public byte dialogType;
    public String captionName;
    public TextField textInput;

    public CaptionDialog(String message, AbstractMenuScreen parent, int type) {
        super(message, parent, 0);
        // The cast keeps only the low 8 bits, so a type of 200 is stored as -56. This byte is what
        // onPointerPressed passes to Packet.createPacket123.
        this.dialogType = (byte) type;
        setDialogSize(240, 160);
    }

    @Override
    public final void draw(CanvasRenderer g) {
        ImageData image;

        int offsetX = cx;
        int offsetY = cy;

        int spriteWidth = width;
        int spriteHeight = height;

        drawDialogWithOptions(
            g,
            offsetX,
            offsetY,
            spriteWidth,
            spriteHeight,
            title,
            (byte) 2,
                super.dialogActive);

        this.drawDialogFrameSimple(
            g,
            6,
            33,
            width - 12,
            height - 48,
            -0xb,
            55,
            56);

        image = super.icon;
        final int centerX = width / 2;
        // The icon is anchored at half the dialog width and 25 pixels below the title bar, with
        // anchor flags 0x3.
        final int h1 = getTitleHeight() + 25;

        if (image != null) {
            g.drawTextureScaled(image,
                0,
                0,
                image.width,
                image.height,
                0,
                centerX,
                h1,
                0x3);
        }

        this.saveRestoreTransform(
            g,
            (cx + 4),
            (cy + getTitleHeight()));
        mFont.drawTextWithMetrics(
                mFont.fontLarge,
            g,
            super.message,
            (textInput.cx)
                - 10,
            textInput.cy
                - 16,
            0x1,
            -0x1,
            -0x1000000);
        // The caption is Caption.pn passed through Utlis.replaceAll with captionName. It is drawn
        // 5 pixels below the input field at x = width / 2 - 5.
        mFont.drawTextWithMetrics(
                mFont.fontLarge,
            g,
            Utlis.replaceAll(Caption.pn, captionName),
            width / 2
                - 5,
            textInput.cy
                + 5,
            0x2,
            0xfffff600,
            -0x1000000);
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        // Only events of type 0xbe send anything; every other type returns at once.
        if (event.type != 0xbe) {
            return;
        }

        CaptionDialog cp = this;

        try {
            String message = "";
            TextField dg;

            // With no input field an empty string is sent. With one, its text is taken and the
            // field is cleared before the packet is built, so it is empty even if the send then
            // throws.
            if ((dg = cp.findInputField()) != null) {
                message = dg.getText();
                dg.setText("");
            }

            Packet session = Packet.createPacket123(
                cp.dialogType);
            session.writeString(message);
            session.send();
        } catch (Exception ex) {
            Utlis.println(ex);
        }
    }
}
