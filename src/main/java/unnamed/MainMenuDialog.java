/*
 * Dialog opened by show after the server sends a status string. It offers three labelled rows
 * whose ids come back as region types to onPointerPressed. Id 100 just closes the dialog. Id 101
 * closes it and sends start packet 48. Id 102 opens a confirmation whose answer arrives as 2003
 * and sends stop packet 49, and id 103 sends -41. Every sender skips the packet while a
 * CaptionDialog is the world screen's current screen.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

public class MainMenuDialog extends BaseDialog
{

    public MainMenuDialog(AbstractMenuScreen gui)
    {
        screen = gui;
        setDialogSize(240, 170);
        dialogActive = false;

        // On mapType 4 the first row becomes id 103, which sends -41 instead of only closing the
        // dialog.
        if (WorldScreen.getInstance().getMapTemplate().mapType == 4)
        {
            addChild(addLabel(width / 2 - 37, 70, Caption.pu, this, 103, 7));
        } else
        {
            addChild(addLabel(width / 2 - 37, 70, Caption.rK[0], this, 100, 7));
        }
        // Both branches use id 101; only the caption changes in a special zone.
        if (WorldScreen.getInstance().isSpecialZone())
        {
            addChild(addLabel(width / 2 - 37, 100, Caption.rK[2], this, 101, 7));
        } else
        {
            addChild(addLabel(width / 2 - 37, 100, Caption.rK[1], this, 101, 7));
        }
        addChild(addLabel(width / 2 - 37, 130, Caption.rK[3], this, 102, 7));
    }

    /**
     * The answer to 8 (auto switched on): string, how the character's Auto Pro stands (empty while
     * it is off); the Auto Pro menu opens over the current screen.
     */
    public static void show(Packet msg)
    {
        WorldScreen.lastMessage = msg.readString();
        AbstractMenuScreen screen = DataCenter.gI().currentScreen;
        screen.pushScreen(new MainMenuDialog(screen));
    }

    @Override
    public final void onCommand(int commandId, Object data, BaseScreen source)
    {
    }

    @Override
    public final void onAction(int actionId)
    {
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y)
    {


        switch (region.type)
        {
            case 103:
                try
                {
                    // Any exception from the cast or the send is swallowed, so a failed request
                    // leaves the dialog open and silent.
                    if (!(((AbstractMenuScreen) (WorldScreen.getInstance())).currentScreen instanceof CaptionDialog))
                    {
                        Packet.createPacket((byte) -41).send();
                    }
                } catch (Exception e)
                {
                }
                break;
            case 100:
                closeScreen();
                break;
            case 101:
                closeScreen();
                sendStartRequest();
                // The dialog is closed before the start request is sent, and the settings tab is
                // closed after it.
                SettingsTab.getInstance().setOpen(false);
                break;
            case 102:
                // The message box gets id 2003 and this dialog as its handler, so its answer
                // returns here as region type 2003.
                DataCenter.gI().currentScreen.showMessage(Caption.eG, 2003, this);
                break;
            case 2003:
                SettingsTab.getInstance().setOpen(false);
                sendStopRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public final void draw(CanvasRenderer g)
    {
        drawDialogWithOptions(g, cx, cy, width, height, Caption.dA, (byte) 2, dialogActive);
        // An empty lastMessage selects the plain eJ line; otherwise the status is drawn between
        // the eH and eI captions.
        if (WorldScreen.lastMessage.length() > 0)
        {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.eH + WorldScreen.lastMessage + Caption.eI, width / 2, 44, 2, 0xfffff600, 0xff000000);

        } else
        {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.eJ, width / 2, 44, 2, 0xfffff600, 0xff000000);

        }
        // The eK line is drawn one row lower in both cases.
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.eK, width / 2, 57, 2, 0xfffff600, 0xff000000);
    }

    @Override
    public final void update4()
    {
    }

    public static void sendStartRequest()
    {
        if (!(((AbstractMenuScreen) (WorldScreen.getInstance())).currentScreen instanceof CaptionDialog))
        {
            Packet packet = new Packet((byte) 48);
            packet.send();
        }
    }

    public static void sendStopRequest()
    {
        if (!(((AbstractMenuScreen) (WorldScreen.getInstance())).currentScreen instanceof CaptionDialog))
        {
            Packet packet = new Packet((byte) 49);

            packet.send();
        }
    }
}
