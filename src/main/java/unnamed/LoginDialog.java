/*
 * Login form with name, password and server fields and a single confirm button. Pressing the
 * button (id 1002) copies field text into userName and password. It then builds a request packet
 * from those values and the client's two version numbers, sends it and releases it. The most
 * recently constructed dialog is kept in a static field and handed out by getInstance.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class LoginDialog extends
		BaseDialog {

	private TextField nameField;
	private TextField passwordField;
	private TextField serverField;
	private int titleY;
	private int optionsY;
	public String userName;
	public String password;
	/**
	 * Overwritten by every constructor call, so getInstance returns the latest dialog, or null
	 * before any is built.
	 */
	private static LoginDialog instance;

	public LoginDialog(
			AbstractMenuScreen surface) {
		this.screen = surface;
		LoginDialog.instance = this;
		setDialogSize(210, 147);
		this.titleY = 68;
		this.optionsY = 35;
		// The three fields sit 26 pixels apart at y 34, 60 and 86, each 124 wide; only the name is
		// capped, at 16 characters.
		nameField = this.addIconButton(74, 34, 124, "", this, 0);
		this.nameField.maxLength = 16;
		passwordField = this.addIconButton(74, 60, 124, "", this, 1);
		this.serverField = this.addIconButton(74, 86, 124, "", this, 1);
		this.createCenterButton(Caption.g, 1002);
	}

	public static LoginDialog getInstance() {
		return LoginDialog.instance;
	}

	@Override
	public final void onCommand(int id, Object extra,
                                BaseScreen source) {
	}

	@Override
	public final void onAction(int ghost) {
	}

	@Override
	public final void onPointerPressed(
			GuiEvent touched, int px, int py) {
		switch (touched.type) {
		case 1002:
			this.screen.showLoadingScreen();
			LoginDialog loginDialog;
			(loginDialog = this).screen.showLoadingScreen();
			loginDialog.userName = this.nameField
					.getText();
			// password takes the third field's text; the second field's text is read directly
			// inside buildRequest.
			loginDialog.password = this.serverField
					.getText();

			LoginPCScreen.applyDebugServer();

			Packet packet = null;
			try {
				try {
					(packet = loginDialog.buildRequest()).send();
				} catch (Exception e) {
					Utlis.println(e);
					break;
				}
			} finally {
				// The finally releases the packet whether send succeeded or threw.
				if (packet != null) {
					packet.release();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void draw(CanvasRenderer d) {
		this.drawDialogWithOptions(d, this.cx,
				this.cy, this.width, this.height,
				Caption.aj, (byte) 2, true);
		// Label rows sit at optionsY+10, +35 and +60 (45, 70 and 95 with optionsY 35), roughly
		// beside the three fields.
		mFont.drawTextSimple(mFont.fontLarge, d,
				Caption.qR[0], 15,
				this.optionsY + 10, 0, -1);
		mFont.drawTextSimple(mFont.fontLarge, d,
				Caption.ak, 15,
				this.optionsY + 25 + 10, 0, -1);
		mFont.drawTextSimple(mFont.fontLarge, d,
				Caption.al, 15,
				this.optionsY + 50 + 10, 0, -1);
	}

	@Override
	public final void update4() {
	}

	// Builds the login request from the entered fields and client version.
	private Packet buildRequest() {
		Packet packet = null;
		try {
			(packet = Packet.createPacket123((byte) -124)).writeString(this.userName);
			packet.writeString(this.passwordField.getText());
			packet.writeString(this.password);
			packet.writeChar(DataCenter.gI().VER1);
			packet.writeChar(DataCenter.gI().VER2);

		} catch (Exception ex) {
			Utlis.println(ex);
		}
		return packet;
	}

}
