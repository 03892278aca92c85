/*
 * Dialog with one text field, capped at 30 characters, and a send label. Pressing the label (event
 * 1001) sends the field's text in a -110 request; the dialog stays open afterwards and any send
 * error is ignored. draw paints the title and a prompt line under the field.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

public class TextInputDialog extends DialogWindow {
    private TextField nameField;
    
    private int textY;
    private int scrollOffset;

    public TextInputDialog(AbstractMenuScreen scr) {
        super.screen = scr;
        setDialogSize(210, 120);

        // The field's id 0 differs from the send label's id 1001, so only the label triggers a
        // send.
        nameField = addIconButton(88, 44, 100, "", this, 0);
        nameField.maxLength = 30;
        nameField.setText("");

        addLabel((this.width / 2) - 35, this.height - 28, Caption.sendLabel, this,
                1001, 15);
    }

    @Override
    public final void onAction(int commandId) {
    }

    @Override
    public final void onCommand(int event, Object data, BaseScreen  source) {
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
        case 1001:
            try {
                Packet p = Packet.createPacket123((byte) -110);
                // The text is sent as typed, including an empty string.
                p.writeString(nameField.getText());
                p.send();
            } catch (Exception e) {
            }
            break;
        }
    }

    @Override
    public final void draw(CanvasRenderer g) {
        drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height,
                Caption.inputTitle, (byte) 2, false);

        // Both values are reset on every frame, so the prompt always lands at y = 35 + 20 = 55.
        this.scrollOffset = 68;
        this.textY = 35;
        mFont.drawTextSimple(mFont.fontLarge, g, Caption.inputPrompt, 15, textY + 20,
                0, -1);
    }

    @Override
    public final void update4() {
    }
}
