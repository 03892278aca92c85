/*
 * Base for centred modal dialogs: it sizes and centres the dialog on the screen, places a close
 * button and bottom buttons, offers a 28 px title strip as its only hit region, and routes widget
 * events. onEvent handles some negative ids itself, forwards others to the owning menu screen, and
 * passes the rest to the source widget's parent. closeScreen runs the onClose hook before removing
 * the dialog's level from the owning screen.
 */
package unnamed;

import dnd.AppListener;
import dnd.DataCenter;

import java.util.Vector;

public abstract class DialogScreen extends WidgetContainer {
    public AbstractMenuScreen screen;
    public DraggableScroller background;
    private Button closeButton;
    public boolean dialogActive;

    /**
     * The default mode 3 is the level that closeScreen removes.
     */
    public DialogScreen() {
        this.dialogActive = false;
        this.mode = 3;
    }

    public int getTitleHeight() {
        return 29;
    }

    /**
     * Reserves 33 px of the height, so a 155 px dialog gets 122 px of content.
     */
    public final int getContentHeight() {
        boolean dialogActive = this.dialogActive;
        return this.height - 33;
    }

    /**
     * Centres on DataCenter's screen size: a width of 220 on an 800 px screen gives x = 400 - 110
     * = 290. The close button is created once and only repositioned on later calls, so resizing
     * adds no duplicates.
     */
    public final void setDialogSize(final int width, final int height) {
        this.setSize(width, height);
        this.setXY(DataCenter.gI().widthScreen / 2 - width / 2, DataCenter.gI().heightScreen / 2 - height / 2);
        if (this.closeButton == null) {
            this.closeButton = this.createCloseButton();
        } else {
            this.closeButton.setXY(this.width - 14, -7);
        }
    }

    /**
     * Removes the close button from the children but keeps the closeButton field, so a later
     * setDialogSize repositions it without adding it back.
     */
    public final void showCloseButton() {
        this.removeChild(this.closeButton);
    }

    public final Button createCloseButton() {
        // Sits 14 px left of the right edge and 7 px above the top, and fires -7, which onEvent
        // maps to closeScreen.
        return this.addLabel(this.width - 14, -7, "", this, -7, 6);
    }

    /**
     * Bottom buttons sit 29 px above the bottom edge; for width 220 the centre one starts at x 73,
     * the left at 45 and the right at 115.
     */
    public final Button createCenterButton(final String text, final int eventId) {
        return this.addLabel(this.width / 2 - 37, this.height - 29, text, this, eventId, 7);
    }

    public final Button createLeftButton(final String text, final int eventId) {
        return this.addLabel(this.width / 2 - 65, this.height - 29, text, this, eventId, -8);
    }

    public final Button createRightButton(final String text, final int eventId) {
        return this.addLabel(this.width / 2 + 5, this.height - 29, text, this, eventId, -8);
    }

    public final TextField createNumberPicker(final int n, final String s) {
        return this.addIconButton(n, 75, 50, s, this, 0);
    }

    public final ChannelCheckBox createLabel(final int n, final int n2, final String s, final int n3) {
        return this.addList(n, n2, s, this, n3);
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onPointerPressed(final GuiEvent guiEvent, final int n, final int n2) {
    }

    @Override
    public Vector buildHitRegions() {
        // The title strip is built lazily on the first call, full width and 28 px tall, with this
        // dialog as its target.
        if (this.background == null) {
            (this.background = new DraggableScroller((byte) 0, 0, 0, this.width, 28, 1, 1)).target = this;
        }
        final Vector<GuiEvent> vector = new Vector<GuiEvent>();
        // Only the strip's area gets a region here, with event -9999.
        vector.addElement(new GuiEvent(-9999, 0, 0, this.background.width, this.background.height, this.background, this));
        boolean dialogActive = this.dialogActive;
        return vector;
    }

    @Override
    public void onEvent(final int i, final Object o, final BaseScreen screen) {
        // Events from sources that are not BaseWidgets are ignored.
        if (screen instanceof BaseWidget) {
            final BaseWidget baseWidget = (BaseWidget) screen;
            switch (i) {
                case -7: {
                    this.closeScreen();
                    return;
                }
                case -10: {
                    // Id -10 exits the whole application.
                    AppListener.gI();
                    AppListener.exit();
                    return;
                }
                case -9: {
                    // Id -9 closes the dialog when the login screen is already current; otherwise
                    // it reopens the login screen with its scroll reset.
                    if (DataCenter.gI().currentScreen instanceof LoginPCScreen) {
                        this.closeScreen();
                        return;
                    }
                    final LoginPCScreen reopenScreen = LoginPCScreen.reopenScreen();
                    reopenScreen.resetScrollY();
                    DataCenter.gI().setScreen(reopenScreen);
                    return;
                }
                case -11: {
                    this.focusNext();
                    return;
                }
                case -8:
                case -6:
                case -5:
                case -4:
                case -3:
                case -1: {
                    // These ids are handed to the owning menu screen unchanged.
                    this.screen.onEvent(i, o, screen);
                    return;
                }
                default: {
                    // Other ids go back to the widget's parent: with no data, as a pointer press
                    // at (0, 0) whose type is the id; with data, as a command.
                    if (o == null) {
                        baseWidget.parent.onPointerPressed(new GuiEvent(i, 0, 0, 0, 0, null, screen), 0, 0);
                        return;
                    }
                    baseWidget.parent.onCommand(i, o, screen);
                    break;
                }
            }
        }
    }

    @Override
    public void onKeyAction(final int n) {
    }

    public final void closeScreen() {
        // onClose runs before removeScreensByLevel, so subclass cleanup happens while the dialog
        // is still on the owning screen.
        this.onClose();
        this.screen.removeScreensByLevel(this.mode);
        // Requires the current screen to be an AbstractMenuScreen whose currentScreen is a
        // WidgetContainer, or the casts throw; when that inner screen's mode is 0, DataCenter's aH
        // flag is cleared.
        if (((WidgetContainer) ((AbstractMenuScreen) DataCenter.gI().currentScreen).currentScreen).mode == 0) {
            DataCenter.gI().aH = false;
        }
    }

    public void onClose() {
    }
}
