package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class AutoProDialog extends BaseDialog {

	private ChannelCheckBox toggle;
	private TextField menu;
	private boolean enabled;
	private boolean persistent;
	private int remainingSeconds;

	private static String savedData = "";
	private static int savedCharId = -1;
	private static boolean persistEnabled = true;
	private static boolean resent;

	/**
	 * Resends the settings stored for the current character as action 2, so the next server reply
	 * can store them again; that reply opens no window.
	 */
	public static void loadSavedData() {
		savedData = "";
		savedCharId = -1;
		String loaded = Binary.readUTF("aupro" + Char.gI().idEntity);
		if (loaded != null) {
			sendSettings(2, Utlis.decodeString(loaded), persistEnabled);
			resent = true;
		}
	}

	/**
	 * Reads two booleans and then an int, in that order; a failed read leaves the dialog partly
	 * built.
	 */
	public AutoProDialog(AbstractMenuScreen owner, Packet reader) {
		try {
			this.enabled = reader.reader.stream.readBoolean();
			this.persistent = reader.reader.stream.readBoolean();
			this.remainingSeconds = reader.reader.stream.readInt();
			this.mode = 2;
			this.screen = owner;
			setDialogSize(240, 160);
			// Stores or deletes only when the server reports persistence and a send has already
			// set savedCharId.
			if (this.persistent && savedCharId >= 0) {
				if (persistEnabled) {
					Binary.writeUTF("aupro" + savedCharId, Utlis.encodeString(savedData));
				} else {
					Binary.delete("aupro" + savedCharId + ".dnd");
				}
			}
			this.menu = this.addIconButton(62, 80, 150, "", this, 1);
			this.menu.setText(savedData);
			Button aux;
			// Enabled shows the 1002 button and disabled shows the 1003 button; both ask for
			// confirmation before sending.
			if (enabled) {
				aux = createCenterButton(Caption.oX, 1002);
				if (persistent) {
					aux.setSelected(false);
				}
			} else {
				aux = createCenterButton(Caption.oY, 1003);
			}
			aux.setXY(width / 2 - aux.width / 2, aux.cy);
			Button b = createCenterButton(Caption.oZ, 1004);
			// 1004 and 1005 stand on either side of the centred button, a button's width away.
			b.setXY(b.cx - b.width, b.cy);
			b.setSelected(enabled);
			// Button 1004 is normally usable only while disabled; when both persistent and enabled
			// it gets another caption and stays usable. 1005 is usable only while disabled.
			if (persistent && enabled) {
				b.label = Caption.pa;
				b.setSelected(false);
			}
			Button b1 = this.createCenterButton(Caption.pb, 1005);
			b1.setXY(b1.cx + b1.width, b1.cy);
			b1.setSelected(enabled);
			this.toggle = this.createLabel(this.menu.cx, this.menu.cy + 24, Caption.pc,
					1001);
			this.toggle.checked = persistEnabled;
		} catch (Exception e) {

		}
	}

	/**
	 * The Auto Pro state, in answer to -123/-47 and to the Auto Pro menu's 48, 49 and -123/-41, as
	 * the constructor reads it: the dialog opens over the current screen, but for the answer to the
	 * settings resent on entering the world.
	 */
	public static void show(Packet msg) {
		AbstractMenuScreen screen = DataCenter.gI().currentScreen;
		AutoProDialog dialog = new AutoProDialog(screen, msg);
		if (!resent) {
			screen.pushScreen(dialog);
		}
		resent = false;
	}

	public final void onKeyAction(int idx) {
	}

	public final void onAction(int action) {
	}

	public final void onCommand(int cmd, Object value, BaseScreen screen) {
	}

	public final int getTitleHeight() {
		return 5;
	}

	public final void draw(CanvasRenderer g) {
		this.drawDialogFrameSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
		if (remainingSeconds > 0) {
			// Multiplies by 1000L so large second counts don't overflow int.
			mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.pd + Utlis.formatDateTimeWithSeconds(remainingSeconds * 1000L), 12, 21,
					20, -2560, -10275328);
		}
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.oW, 12, 37, 20, -1, -10275328);
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.pe, 12, 53, 20, -1, -10275328);
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.pf, 12, 69, 20, -1, -10275328);
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.oV, 12, 91, 20, -1, -10275328);
	}

	public final void update4() {
	}

	public final Vector buildHitRegions() {
		Vector g = super.buildHitRegions();
		// One region covering the whole dialog, added after the base regions.
		g.addElement(new GuiEvent(0, 0, 0, this.width, this.height, this.background, this));
		return g;
	}

	/**
	 * 1002, 1003 and 1005 only open confirmations; their replies 2012, 2013 and 2015 send actions
	 * 0, 1 and 3. 1004 sends action 2 directly.
	 */
	public final void onPointerPressed(GuiEvent hit, int px, int py) {
		switch (hit.type) {
		case 1001:
			break;

		case 1002: {
			DataCenter.gI().currentScreen.showMessage(Caption.pg, 2012, this);
			break;
		}

		case 1003: {
			DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.ph, this.menu.getText()), 2013, this);
			break;
		}

		case 2012: {
			sendSettings(0, this.menu.getText(), this.toggle.checked);
			break;
		}

		case 1005: {
			DataCenter.gI().currentScreen.showMessage(Caption.pi, 2015, this);
			break;
		}

		case 1004: {
			sendSettings(2, this.menu.getText(), this.toggle.checked);
			break;
		}

		case 2013: {
			sendSettings(1, this.menu.getText(), this.toggle.checked);
			break;
		}

		case 2015: {
			sendSettings(3, this.menu.getText(), this.toggle.checked);
			break;
		}
		}
	}

	// Remembers the last sent settings so they can be stored or deleted when the server answers.
	private static void sendSettings(int action, String data, boolean persist) {
		try {
			savedCharId = Char.gI().idEntity;
			savedData = data;
			persistEnabled = persist;
			// The saved fields are already updated even if building or sending the packet fails.
			Packet writer = Packet.createPacket123((byte) -47);
			writer.writeByte(action);
			writer.writeString(data);
			writer.send();
		} catch (Exception e) {
		}
	}
}
