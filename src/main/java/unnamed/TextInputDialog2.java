/*
 * Shows a server prompt with an entry field and sends the answer back in a packet chosen by the OK
 * button's action id. read builds the dialog from an incoming packet. The constructor wraps the
 * prompt, sets up a one-character field preset to 1, and limits the entry field to the given
 * length. onPointerPressed writes the reply and, except for action 300, closes the dialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class TextInputDialog2 extends BaseDialog {
	private TextField countField;
	private String[] messageLines;
	public int requestId;
	private TextField confirmField;

	public TextInputDialog2(AbstractMenuScreen screen, String prompt, int maxLength, int actionId) {
		mode = 2;
		super.screen = screen;
		super.dialogActive = false;
		setDialogSize(180, 130);
		confirmField = addIconButton(70, 76, 70, "", this, 2);
		confirmField.maxLength = 1;
		confirmField.setText("1");
		confirmField.setSelected(true);
		addChild(confirmField);
		countField = addButton(20, 52, 120, "", this, 0, maxLength);
		addChild(countField);
		messageLines = mFont.wrapTextToArray(mFont.fontLarge, prompt, width - 20);
		createCenterButton(Caption.okLabel, actionId);
	}

	/**
	 * A prompt of the server, of the type of the request that answers it: -93 asks for a text, -92
	 * for a number (string prompt, byte max length); -123/-106 opens the two-field dialog.
	 */
	public static void read(Packet packet) {
		AbstractMenuScreen screen = DataCenter.gI().currentScreen;
		if (packet.type == -123) {
			screen.pushScreen(new TwoFieldDialog(screen));
		} else {
			// Java evaluates arguments left to right, so the prompt string is read before the
			// length byte, matching the packet's field order.
			screen.pushScreen(new TextInputDialog2(screen, packet.readString(), packet.readByte(), packet.type == -93 ? 100 : 101));
		}
	}

	@Override
	public final void onCommand(int commandId, Object source, BaseScreen sender) {
	}

	@Override
	public final void onAction(int actionId) {
	}

	@Override
	public final void draw(CanvasRenderer canvas) {
		drawDialogFrameSimple(canvas, 0, 0, width, height, 80, 55, 56);

		for (int i = 0; i < messageLines.length; i++) {
			// Lines are 12 pixels apart and shifted up by half their total height from the middle.
			// With two lines and a content height of 100, they sit at 38 and 50.
			mFont.drawTextWithMetrics(mFont.fontLarge, canvas, messageLines[i], (width - 8) / 2,
					getContentHeight() / 2 + i * 12 - messageLines.length * 6, 2, 0xffffffff, 0xFF000000);
		}

		// The quantity label is drawn only while confirmField is not hidden.
		if (!((BaseWidget) confirmField).hidden) {
			mFont.drawTextWithMetrics(mFont.fontLarge, canvas, Caption.quantityLabel, countField.cx,
					confirmField.cy + 10, 0, -1, 0xFF000000);
		}
	}

	@Override
	public final void update4() {
		// For these two requestId values the field is made usable on every update, overriding the
		// constructor's setSelected(true).
		if (requestId == 828 || requestId == 835) {
			confirmField.setSelected(false);
		}
	}

	@Override
	public final Vector buildHitRegions() {
		Vector vector = super.buildHitRegions();
		vector.addElement(new GuiEvent(0, 0, 0, width, height, this.background, this));
		return vector;
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int offsetX, int offsetY) {
		Packet packet;
		switch (event.type) {
		// Action 100 answers a text prompt and 101 a number prompt. closeScreen comes after send,
		// so an exception skips it and leaves the dialog open.
		case 100:
			try {
				packet = new Packet((byte) -93);
				packet.writeString(countField.getText());
				packet.send();
				closeScreen();
			} catch (Exception e) {
			}
			break;
		case 101:
			try {
				packet = new Packet((byte) -92);
				packet.writeChar(countField.getValue());
				packet.send();
				closeScreen();
			} catch (Exception e) {
			}
			break;
		case 102:
			try {
				packet = Packet.createPacket123((byte) -92);
				packet.writeString(countField.getText());
				packet.send();
				closeScreen();
			} catch (Exception e) {
			}
			break;
		// Sends the text, requestId and the one-character field's value, and leaves the dialog
		// open.
		case 300:
			try {
				packet = new Packet((byte) -33);
				packet.writeString(countField.getText());
				packet.writeShort(requestId);
				packet.writeChar(confirmField.getValue());
				packet.send();
			} catch (Exception e) {
			}
			break;
		}
	}
}
