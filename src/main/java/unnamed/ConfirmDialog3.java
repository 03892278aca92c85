package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

/**
 * Confirmation dialog with text input. Sends the entered text
 * to the server when confirmed.
 */
public class ConfirmDialog3 extends BaseDialog {

    /** Input text field for user entry. */
    private TextField inputField;

    /** Layout positions set while drawing. */
    private int titleY, bodyY;

    /**
     * Create a ConfirmDialog3 instance.
     */
    public ConfirmDialog3(AbstractMenuScreen parent) {
        super.screen = parent;
        setDialogSize(210, 120);
        inputField = addIconButton(88, 44, 100, "", this, 0);
        // Input is capped at 30 characters.
        inputField.maxLength = 30;
        inputField.setText("");
        addLabel(width / 2 - 35, height - 28, Caption.g, this, 1001, 15);
    }

    /**
     * The answer to a code that was taken (-123/-110): string what it gives. The code dialog on
     * top closes and the text shows.
     */
    public static void read(Packet packet) {
        AbstractMenuScreen screen = DataCenter.gI().currentScreen;
        if (screen.currentScreen instanceof ConfirmDialog3 || screen.currentScreen instanceof TextInputDialog) {
            ((DialogScreen) screen.currentScreen).closeScreen();
        }
        screen.createDialog(packet.readString());
    }

    @Override
    public final void onCommand(int type, Object source, BaseScreen sender) {}
    @Override
    public final void onAction(int index) {}

    /**
     * Sends the entered text when the confirm button is pressed.
     */
    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
            case 1001:
                // Send input text to server.
                try {
                    // Opcode -110 carries only the entered text. A send failure is swallowed; the
                    // dialog closes when the server takes the code (read).
                    Packet g = Packet.createPacket123((byte) -110);
                    g.writeString(inputField.getText());
                    g.send();
                    break;
                } catch (Exception e) {
                    break;
                }
        }
    }

    /**
     * Draw the dialog frame and prompt text.
     */
    @Override
    public final void draw(CanvasRenderer g) {
        String heading = Caption.fh;
        drawDialogWithOptions(g, cx, cy, width, height, heading, (byte) 2, false);
        bodyY = 68;
        // Layout values are reassigned on every draw.
        titleY = 35;
        // The prompt sits 20 px below titleY, at y = 55.
        mFont.drawTextSimple(mFont.fontLarge, g, Caption.fi, 15, titleY + 20, 0, -1);
    }

    @Override
    public final void update4() {}
}
