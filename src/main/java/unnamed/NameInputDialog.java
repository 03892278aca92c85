/*
 * Shows a 220x125 dialog with a text area of at most 200 characters and a centre button. Pressing
 * the button sends the text in a packet with code -93, and a send failure shows a toast with
 * Caption.jp. The other callbacks are empty.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class NameInputDialog extends BaseDialog {
	private TextEditBox nameInput;

	public NameInputDialog(AbstractMenuScreen layout) {
		mode = 2;
		screen = layout;
		dialogActive = false;
		setDialogSize(220, 125);
		nameInput = addTextArea(10, 40, 170, "", this);
		nameInput.maxLength = 200;
		createCenterButton(Caption.aP, 100);
	}

	@Override
	public final void onCommand(int i, Object obj, BaseScreen control) {
	}

	@Override
	public final void onAction(int id) {
	}

	@Override
	public final void draw(CanvasRenderer g) {
		drawDialogFrameSimple(g, 0, 0, width, height, 80, 55, 56);
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.jo, 10, 28, 0, -1, -16777216);
	}

	@Override
	public final void update4() {
	}

	@Override
	public final Vector buildHitRegions() {
		super.buildHitRegions();
		Vector regions = new Vector();
		// The list from the base method is dropped, and the whole dialog becomes a single hit
		// region.
		regions.addElement(new GuiEvent(0, 0, 0, width, height, background, this));
		return regions;
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int px, int py) {
		try {
			switch (event.type) {
			case 100:
				NameInputDialog dialogx = this;
				try {
					Packet msg = Packet.createPacket123((byte) -93);
					msg.writeString(dialogx.nameInput.getText());
					msg.send();
				} catch (Exception e) {
					// Only exceptions from building or sending the packet reach this toast, while
					// those outside the inner try are dropped silently.
					DataCenter.gI().currentScreen.showLargeToast(Caption.jp, -1);
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
