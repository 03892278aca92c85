/*
 * Shows a 220x125 dialog with an amount formatted with a currency suffix, a fixed 1% rate, and an
 * input field of up to 12 characters. Its OK button, id 100, sends the field's value to the server
 * in packet -94. A failed send shows an error toast on the current screen, and nothing in this
 * dialog closes it.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class PercentInfoDialog extends BaseDialog {
	private ResourceCounter valueField;
	private int value;

	public PercentInfoDialog(AbstractMenuScreen screen, int value) {
		this.value = value;
		mode = 2;
		super.screen = screen;
		dialogActive = false;
		setDialogSize(220, 125);
		valueField = new ResourceCounter(95, 50, 100, "", this, 0, 2, 0);
		valueField.maxLength = 12;
		addChild(valueField);
		createCenterButton(Caption.okLabel, 100);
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
		mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.amountLabel, 90, 20, 1, -1, -16777216);
		mFont.drawTextWithOutline(mFont.fontLarge, canvas, Utlis.numberFormat(value) + Caption.currencySuffix, 95, 20,
				0, -1, -16777216);
		mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.rateLabel, 90, 38, 1, -1, -16777216);
		mFont.drawTextWithOutline(mFont.fontLarge, canvas, "1%", 95, 38, 0, -3089954, -16777216);
		drawTextWithUnderLine(canvas, 95, 38, "1%", (byte) 0);
		mFont.drawTextWithOutline(mFont.fontLarge, canvas, Caption.inputLabel, 90, 56, 1, -1, -16777216);
	}

	@Override
	public final void update4() {
	}

	@Override
	public final Vector buildHitRegions() {
		// The base regions are built but not returned. Only one region, covering the whole dialog
		// with its background, is handed back.
		super.buildHitRegions();
		Vector vector = new Vector();
		vector.addElement(new GuiEvent(0, 0, 0, width, height, background, this));
		return vector;
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int offsetX, int offsetY) {
		// The outer catch also swallows any exception thrown while showing the toast.
		try {
			Packet packet;
			switch (event.type) {
			case 100:
				try {
					packet = Packet.createPacket123((byte) -94);
					packet.writeChar(valueField.getValue());
					packet.send();
				} catch (Exception e) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.errorMessage, -1);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
