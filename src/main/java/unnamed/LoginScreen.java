/*
 * Runs the login menu. It lays out four buttons, draws the server title and logo, and handles
 * their commands in onCommand. update4 moves the entry buttons through the phase animation and
 * refreshes the server label. While DataCenter.debugCounter2 is positive, it also repeats the
 * network check every 30 seconds and shows a countdown notice. The login command checks the
 * network, points the session at the chosen server and calls startNetworkCheck. That method tests
 * the connection on a background thread, then shows a loading screen and starts a ConnectTask.
 * buildLoginPacket writes the account token and two version values.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class LoginScreen extends ListScreen
{
	private Button serverButton;
	private Button actionButton;
    private int centerX;
    private int centerY;
    // entry button animation: 1 opening, 2 open, -1 closing, -2 closed
    private int phase = 0;

    private int labelX;
    private int baseY;
    private boolean serverChecked;
    private Vector entryButtons;
    private Button anchorButton;
    private long lastCheckTime;

    public LoginScreen()
    {
        // Layout comes from the size set by the superclass: labelX sits 25 left of centre and
        // baseY starts at the vertical centre.
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.labelX = this.centerX - 25;
        this.baseY = this.centerY;
        this.addLabel(AppListener.gI().menuOffsetX, this.centerY, "", this, 1002, 59);
        // The server and action buttons both send 1004, so either opens the server list; the
        // action button starts 5 pixels right of the server button.
        this.serverButton = this.addLabel(this.centerX - 60, this.baseY + 10, "", this, 1004, -10);
        this.actionButton = this.addLabel(this.serverButton.cx + this.serverButton.width + 5, this.serverButton.cy + 2, "", this, 1004, 12);
        // The login button sits 60 below baseY and sends 1001.
        this.addLabel(this.centerX - 50, this.baseY + 60, Caption.loginLabel, this, 1001, 13);
        this.entryButtons = new Vector<>();
    }

    @Override
    public final void onOpen()
    {
    }

    @Override
    public final void update4()
    {
        super.update4();
        LoginScreen self = this;
        // Opening: button i rises 4*(i+1) pixels per update until it reaches (i+1)*22 above the
        // anchor, then snaps there. For example, the second button moves 8 per update toward 44
        // above. Phase becomes 2 only in the pass where the last button is at its slot.
        if (self.phase == 1)
        {
            for (int index = 0; index < self.entryButtons.size(); ++index)
            {
                Button button;
                // Hidden is cleared while opening. The closing pass sets it again once a button is
                // back at the anchor.
                if (((BaseWidget) (button = (Button) self.entryButtons.elementAt(index))).hidden)
                {
                    button.setHidden(false);
                }
                if (button.cy > self.anchorButton.cy - (index + 1) * 22)
                {
                    button.cy -= 4 * (index + 1);
                    continue;
                }
                button.cy = (short) (self.anchorButton.cy - (index + 1) * 22);
                if (index == self.entryButtons.size() - 1)
                {
                    self.phase = 2;
                }
            }
        }
        else if (self.phase == -1)
        {
            // Closing: each button drops by the same step while one more step stays above the
            // anchor, then snaps onto it and is hidden; phase -2 is set when the last one lands.
            for (int index = 0; index < self.entryButtons.size(); ++index)
            {
                Button button;
                if ((button = (Button) self.entryButtons.elementAt(index)).cy + 4 * (index + 1) < self.anchorButton.cy)
                {
                    button.cy += 4 * (index + 1);
                    continue;
                }
                button.cy = self.anchorButton.cy;
                button.setHidden(true);
                if (index == self.entryButtons.size() - 1)
                {
                    self.phase = -2;
                }
            }
        }
        ((Button) this.serverButton).label = DataCenter.gI().currentServer.displayName();
        // Client icons are preloaded once per LoginScreen instance, on its first update.
        if (!this.serverChecked)
        {
            this.serverChecked = true;
			DataCenter.preloadClientIcons();
        }
        // In restricted mode the action button is hidden and the server button is selected and
        // centred, again on each update.
        if (DataCenter.restrictedMode)
        {
            this.actionButton.setHidden(true);
            this.serverButton.setSelected(true);
            this.serverButton.setXY(this.centerX - this.serverButton.width / 2, this.serverButton.cy);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // While debugCounter2 is positive, a check restarts once 30 s have passed since
        // lastCheckTime; lastCheckTime starts at 0, so the first update starts one at once.
        if (DataCenter.debugCounter2 > 0)
        {
            if (currentTimeMillis - this.lastCheckTime > 30000)
            {
                this.lastCheckTime = currentTimeMillis;
                this.startNetworkCheck();
            }
            else if (((currentTimeMillis - this.lastCheckTime) / 1000 + 2) % 5 == 0)
            {
                // Between checks, the countdown shows in seconds where elapsed+2 is a multiple of
                // 5: at 3 s elapsed it shows 31-3 = 28, at 8 s it shows 23. Each update within
                // such a second calls showNotice again.
                this.showNotice(Caption.retryCountdownNotice, (int) (31 - (currentTimeMillis - this.lastCheckTime) / 1000));
            }
        }
    }

    @Override
    public final void onEnter()
    {
    }

    @Override
    public final void draw(CanvasRenderer d)
    {
        // serverListDelay counts down once per draw; the call that brings it to zero requests the
        // server list and returns without drawing that frame.
        if (AppListener.gI().serverListDelay > 0)
        {
            AppListener.gI().serverListDelay--;
            if (AppListener.gI().serverListDelay == 0)
            {
                DataCenter.gI().requestServerList();
                return;
            }
        }
        super.draw(d);
        // The logo sprite is skipped on iOS and in restricted mode.
        if (!DataCenter.restrictedMode && Gdx.app.getType() != Application.ApplicationType.iOS)
        {
            SpriteDrawer.drawSprite(d, 37, 0, this.centerX, this.baseY - 25, 33);
        }
        if (DataCenter.restrictedMode)
        {
        	mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.restrictedModeTitle, this.centerX, this.serverButton.cy - 12, 2, -2560, -16742145);
        }
        else
        {
        	mFont.drawTextWithOutline(mFont.fontMedium, d, Caption.serverTitle, this.centerX, this.serverButton.cy - 12, 2, -2560, -16742145);
        }
        // Entry labels are drawn only once opening has finished (phase 2), indexed by button
        // position; a pressed button shifts its label one pixel right and down.
        if (this.phase == 2)
        {
            for (int index = 0; index < this.entryButtons.size(); ++index)
            {
                Button button = (Button) this.entryButtons.elementAt(index);
                TilePoint point = button;
                if (button.isPressed())
                {
                	mFont.drawTextWithOutline(mFont.fontLarge, d, Caption.entryButtonLabels[index], point.cx - 4, point.cy + 9, 1, -1, -16777216);
                }
                else
                {
                	mFont.drawTextWithOutline(mFont.fontLarge, d, Caption.entryButtonLabels[index], point.cx - 5, point.cy + 8, 1, -1, -16777216);
                }
            }
        }
        if (BaseWindow.iosLoaderStarted)
        {
        	mFont.drawTextAnimated(mFont.fontLarge, d, Caption.loadingText, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen - 45, 2, -2560, 2, 1);
        }
        // Music id -1 is set on every draw while this screen shows.
        AudioManager.getInstance().setMusicId(-1);
    }

    @Override
    public final Vector buildHitRegions()
    {
        Vector vector;
        (vector = super.buildHitRegions()).add(new GuiEvent(2000, 0, 0, this.width, this.height, null, this));
        return vector;
    }

    @Override
    public final void onCommand(int command, Object data, BaseScreen sender)
    {
        // Every command except the 1010 toggle starts the closing animation before it is handled.
        if (command != 1010)
        {
            this.phase = -1;
        }
        switch (command)
        {
        case 1001:
            if (!Utlis.haveNetwork())
            {
                this.createDialog(Caption.noNetworkMessage);
            }
            else if (AppListener.gI().accountToken != null)
            {
                try
                {
                    // Sleeps 100 ms on each of up to ten passes where the session reports
                    // connected, so the wait is at most about one second; an unconnected session
                    // skips every sleep.
                    for (int i = 0; i < 10; ++i)
                    {
                        if (Session.gI().isConnected())
                        {
                            Utlis.sleep(100L);
                        }
                    }
                    if (!Session.gI().isConnected())
                    {
                        // If still not connected, the target host and port are copied from the
                        // current server before Session.gI() is called.
                        DataCenter.gI().ipServer = DataCenter.gI().currentServer.host;
                        DataCenter.gI().portServer = DataCenter.gI().currentServer.port;
                        Session.gI();
                    }
                }
                catch (Exception e)
                {
                }
                this.startNetworkCheck();
            }
            else
            {
                AppListener.gI().requestLogin();
            }
            return;
        case 1002:
        {
            short[] codes;
            // Outside iOS and restricted mode the menu lists eight codes; otherwise it lists five,
            // without codes 0, 3 and 4.
            if (Gdx.app.getType() != Application.ApplicationType.iOS && !DataCenter.restrictedMode)
            {
                codes = new short[]
                {
                    0, 1, 2, 3, 4, 15, 5, 6
                };
            }
            else
            {
                codes = new short[]
                {
                    1, 2, 15, 5, 6
                };
            }
            String[] labels = new String[codes.length];
            for (int i = 0; i < labels.length; ++i)
            {
                // Labels are looked up by the code itself, not by position, so code 15 reads
                // menuOptionLabels[15].
                labels[i] = Caption.menuOptionLabels[codes[i]];
            }
            this.pushScreen(new CharacterMenuDialog(this, new MenuData(0, codes, labels), 0));
            return;
        }
        case 1004:
            // 1005 is passed to the server list dialog, and case 1005 below expects a ServerInfo
            // as data.
            this.pushScreen(new ServerListDialog(DataCenter.gI().currentServer, this, 1005));
            return;
        // An open session is closed with serverChangePending set before the new server entry is
        // applied.
        case 1005:
            if (Session.gI().isConnected())
            {
                DataCenter.gI().serverChangePending = true;
                Session.gI().close();
            }
            DataCenter.gI().setServer((ServerInfo) data);
            return;
        case 1006:
            this.pushScreen(new LoginDialog(this));
            return;
        case 1007:
            this.pushScreen(new SettingsDialog(this));
            return;
        case 1008:
            this.pushScreen(new DisplaySettingsDialog(this));
            return;
        case 1010:
            // Toggle: while opening or open (phase 1 or 2) it starts closing; from closing, closed
            // or the initial 0 it starts opening.
            if (this.phase > 0)
            {
                this.phase = -1;
                return;
            }
            this.phase = 1;
            return;
        case 1011:
            // Asks through DataCenter's current screen, with 2001 as the accept command and this
            // screen as childHandler.
            DataCenter.gI().currentScreen.showMessage(Caption.confirmPrompt, 2001, this);
            return;
        case 1012:
            this.pushScreen(new OptionsDialog(this));
            return;
        default:
            return;
        }
    }

    @Override
    public final void onAction(int action)
    {
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y)
    {
        if (event.type == 2000)
        {
            this.phase = -1;
        }
    }

    public final void startNetworkCheck()
    {
        // The connection test runs off the calling thread; the failure dialog is handed to the
        // render thread with Gdx.app.postRunnable.
        new Thread(() ->
        {
            if (!Utlis.checkServerConnection())
            {
                Gdx.app.postRunnable(() ->
                {
                    this.createDialog(Caption.noNetworkMessage);
                });
            }
            else
            {
                this.showLoadingScreen();
                new Thread(new ConnectTask(this)).start();
            }
        }, "MainLogin-network-check").start();
    }

    public static Packet buildLoginPacket()
    {
        Packet packet = null;
        try
        {
            (packet = Packet.createPacket((byte) -76)).writeString(AppListener.gI().accountToken);
            packet.writeChar(DataCenter.gI().VER1);
            packet.writeChar(DataCenter.gI().VER2);
        }
        catch (Exception e)
        {
            Utlis.println(e);
        }
        return packet;
    }
}
