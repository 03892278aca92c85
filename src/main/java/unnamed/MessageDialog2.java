/*
 * Confirmation dialog that wraps a message into lines and draws them in one of several layouts
 * chosen by mode3 or by an icon. Modes 3 and 4 count down: update4 rewrites the lines each tick
 * from the remaining seconds. Mode 4 locks the button near the end, and mode 3 can close itself
 * and restart login. Button events route to closing, sending packets, forwarding to childHandler
 * or to login screens, and sendInput sends the text of the first TextField child.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class MessageDialog2 extends DialogScreen {
    /**
     * 3 and 4 are countdown modes, 1 draws animated centred text, 2 draws left-aligned text, and
     * other values draw centred text.
     */
    public byte mode3;
    public String message;
    public String title;
    public byte actionCode;
    /**
     * Read by the constructor and update4; countdown modes use whatever value is held when they
     * run.
     */
    public int durationSeconds;
    public String[] lines;
    private Button confirmButton;
    public BaseScreen childHandler;
    /**
     * Start of the countdown, in whole seconds from Utlis.time() divided by 1000.
     */
    public int startTime;
    /**
     * Makes sure the mode 3 auto-close runs only once, even though update4 keeps running.
     */
    private boolean closed = false;
    public ImageData icon;

    public MessageDialog2(String message, AbstractMenuScreen parentScreen, int mode) {
        this.title = Caption.messageTitle;
        // Removes any tooltip from the parent and from its current screen before the dialog opens.
        parentScreen.removeChild(parentScreen.tooltip);
        if (parentScreen.currentScreen != null) parentScreen.currentScreen.removeChild(parentScreen.currentScreen.tooltip);
        this.mode = 4;
        this.screen = parentScreen;
        this.mode3 = (byte) mode;
        this.message = message;
        
        this.setDialogSize(200, 140);
        int textAreaW = this.width - 30;
        if (mode == 3 || mode == 4) {
            this.startTime = (int) (Utlis.time() / 1000);
            // Only the initial wrap uses the filled-in copy; message itself keeps the raw text so
            // that update4 can fill in a fresh value on each tick.
            message = Utlis.replaceAll(message, "" + this.durationSeconds);
            this.lines = mFont.wrapTextToArray(mFont.fontLarge, message, textAreaW);
        } else {
            this.lines = mFont.wrapTextToArray(mFont.fontLarge, message, textAreaW);
        }
        this.confirmButton = this.createCenterButton(Caption.confirmLabel, -7);
    }

    @Override
    public final void update4() {
        if (this.mode3 == 3 || this.mode3 == 4) {
            // Remaining time is the duration minus the elapsed seconds, clamped at zero: a
            // 30-second duration started at 1000 s, read at 1012 s, gives 18.
            int remaining = (int) ((long) this.durationSeconds - (Utlis.time() / 1000L - (long) this.startTime));
            if (remaining < 0) remaining = 0;
            // Mode 4 makes the confirm button inert in the last 5 seconds.
            if (this.mode3 == 4 && remaining < 5) confirmButton.setSelected(true);
            String text = Utlis.replaceAll(this.message, "" + remaining);
            // Wraps to width - 20 on each tick, while the constructor wraps to width - 30.
            this.lines = mFont.wrapTextToArray(mFont.fontLarge, text, this.width - 20);
            // Mode 3 closes itself at zero only while debugCounter2 is positive, then sets
            // debugCounter2 to 1. For a LoginPCScreen owner it resets the countdown fields and
            // starts a login.
            if (this.mode3 == 3 && remaining == 0 && DataCenter.debugCounter2 > 0 && !closed) {
                closed = true;
                this.closeScreen();
                DataCenter.debugCounter2 = 1;
                if (this.screen instanceof LoginPCScreen) {
                    LoginPCScreen loginScreen = (LoginPCScreen) this.screen;
                    loginScreen.countdownStart = 0L;
                    loginScreen.lastAttemptTime = System.currentTimeMillis();
                }
                if (this.screen instanceof LoginPCScreen) {
                    ((LoginPCScreen) this.screen).startLogin();
                }
            }
        }
    }

    @Override
    public void draw(CanvasRenderer g) {
        this.drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, this.title, (byte) 2, this.dialogActive);
        int contentX = this.cx + 4;
        int contentY = this.cy + this.getTitleHeight();
        int contentW = this.width - 12;
        int contentH = this.height - 48;
        this.drawDialogFrameSimple(g, 6, 33, contentW, contentH, -11, 55, 56);
        this.saveRestoreTransform(g, contentX, contentY);
        if (this.icon != null) {
            // With an icon, the icon is drawn at the top centre and the text starts 25 pixels
            // lower, left-aligned at x 10.
            g.drawTextureScaled(this.icon, 0, 0, this.icon.width, this.icon.height, 0, this.width / 2, 23, 3);
            for (int i = 0; i < this.lines.length; ++i) {
                mFont.drawTextWithMetrics(mFont.fontLarge, g, this.lines[i], 10, this.getContentHeight() / 2 + 25 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
            }
        } else if (this.mode3 == 1) {
            for (int i = 0; i < this.lines.length; ++i) {
                // Lines are 12 pixels apart and centred on half the content height; with 3 lines
                // and a content height of 100, they start at 50 - 4 - 18 = 28, then 40 and 52.
                mFont.drawTextAnimated(mFont.fontLarge, g, this.lines[i], (this.width - 8) / 2, this.getContentHeight() / 2 - 4 + i * 12 - this.lines.length * 6, 2, -7812062, 3, 0);
            }
        } else if (this.mode3 == 2) {
            for (int i = 0; i < this.lines.length; ++i) {
                mFont.drawTextWithMetrics(mFont.fontLarge, g, this.lines[i], 15, this.getContentHeight() / 2 - 4 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
            }
        } else {
            for (int i = 0; i < this.lines.length; ++i) {
                mFont.drawTextWithMetrics(mFont.fontLarge, g, this.lines[i], (this.width - 8) / 2, this.getContentHeight() / 2 - 4 + i * 12 - this.lines.length * 6, 2, -1, -16777216);
            }
        }
    }

    @Override
    public void onPointerPressed(GuiEvent event, int x, int y) {
        // Events 2000 to 3000 close the dialog and go to childHandler, which must be set for these
        // events.
        if (event.type >= 2000 && event.type <= 3000) {
            this.closeScreen();
            this.childHandler.onPointerPressed(event, x, y);
            return;
        }
        switch (event.type) {
            case 10000: {
                this.closeScreen();
                break;
            }
            case 10001: {
                this.closeScreen();
                break;
            }
            case 10004: {
                // Events 10004 and 10005 send the input text with packet types -128 and -127.
                this.sendInput((byte) -128);
                break;
            }
            case 10005: {
                this.sendInput((byte) -127);
                break;
            }
            case 10006: {
                try {
                    // Sends packet -122 and, if the current screen is the PC login screen, starts
                    // a login; the dialog closes even if sending fails.
                    Packet pkt = Packet.createPacket122((byte) -122);
                    pkt.send();
                    if (DataCenter.gI().currentScreen instanceof LoginPCScreen) {
                        ((LoginPCScreen) DataCenter.gI().currentScreen).startLogin();
                    }
                }
                catch (Exception e2) {
                    Utlis.println(e2);
                }
                this.closeScreen();
                break;
            }
            case 10007: {
                if (this.screen instanceof LoginPCScreen) {
                    ((LoginPCScreen) this.screen).startLogin();
                } else if (this.screen instanceof LoginScreen) {
                    ((LoginScreen) this.screen).startNetworkCheck();
                }
                this.closeScreen();
                break;
            }
            case 10009: {
                this.closeScreen();
                BaseWindow.startIOSResourceLoader();
                break;
            }
            case 10010: {
                this.closeScreen();
                // Setting debugCounter2 to 0 stops any mode 3 countdown from closing itself and
                // starting a login.
                DataCenter.debugCounter2 = 0;
                break;
            }
            case 10008: {
                this.closeScreen();
                if (Session.gI().isConnected()) {
                    // The flag is set before the session is closed and only when it is connected.
                    DataCenter.gI().closedByUser = true;
                    Session.gI().close();
                }
                break;
            }
            case 10003: {
                this.closeScreen();
                // After closing, the event is forwarded to the owner's current screen if that
                // screen is a BaseDialog.
                if (this.screen.currentScreen instanceof BaseDialog) {
                    ((BaseDialog) this.screen.currentScreen).onPointerPressed(event, x, y);
                }
                break;
            }
            case 10002: {
                try {
                    // Sends the packet type held in actionCode, then closes the dialog even if
                    // sending failed.
                    Packet pkt = Packet.createPacket122(this.actionCode);
                    pkt.send();
                }
                catch (Exception e3) {
                    Utlis.println(e3);
                }
                this.closeScreen();
                break;
            }
            case 20000: {
                // Clears the named dialog's children, marks the game state for reloading and sets
                // the listener's reset delay to 50.
                WidgetContainer w = (WidgetContainer) this.screen.createDialog(Caption.targetDialogName);
                w.children.clear();
                GameState.needsReload = true;
                AppListener.gI().resetDelay = 50;
                break;
            }
            default: {
                super.onPointerPressed(event, x, y);
            }
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector events = super.buildHitRegions();
        return events;
    }

    @Override
    public final void onCommand(int commandId, Object data, BaseScreen source) {
    }

    @Override
    public final void onAction(int actionId) {
    }

    /**
     * Returns the first TextField among the children, or null when there is none.
     */
    public final TextField findInputField() {
        int i = 0;
        TextField inputField = null;
        while (i < this.children.size()) {
            if (this.children.get(i) instanceof TextField) {
                inputField = (TextField) this.children.get(i);
                break;
            }
            ++i;
        }
        return inputField;
    }

    public final void sendInput(byte packetType) {
        try {
            // Sends an empty string when there is no text field; otherwise the field's text is
            // sent and the field is emptied.
            String inputText = "";
            TextField inputField;
            if ((inputField = this.findInputField()) != null) {
                inputText = inputField.getText();
                inputField.setText("");
            }
            Packet pkt = Packet.createPacket125(packetType);
            pkt.writeString(inputText);
            pkt.send();
        }
        catch (Exception exception) {
            Utlis.println(exception);
        }
    }
}
