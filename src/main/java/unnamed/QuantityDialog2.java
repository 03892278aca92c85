/*
 * Dialog that asks how many of an item to use. Minus and plus controls (ids 1001 and 1002) adjust
 * a numeric field that starts at 1. Confirm (id 1003) checks the count against the item's use
 * count and then closes the dialog. It sends one request per unit.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class QuantityDialog2 extends BaseDialog {

	private TextField textField6;
	private ItemInstance item;

	public QuantityDialog2(AbstractMenuScreen surface, ItemInstance item) {
		mode = 2;
		this.screen = surface;
		this.item = item;
		dialogActive = false;
		setDialogSize(180, 120);
		textField6 = addIconButton(54, 43, 60, "", this, 2);
		textField6.inputType = 1;
		textField6.setText("1");
		// addIconButton returns the field and it is then also added here with addChild.
		addChild(textField6);
		addLabel(119, 46, "", this, 1001, 58);
		addLabel(140, 46, "", this, 1002, 57);
		Button button;
		(button = createCenterButton(Caption.g, 1003)).setAnchor(-8);
		button.setXY(button.cx - 27, button.cy);
		(button = createCenterButton(Caption.v, -7)).setAnchor(-8);
		button.setXY(button.cx + 40, button.cy);
	}

	@Override
	public final void onCommand(int command, Object arg,
                                BaseScreen source) {
	}

	@Override
	public final void onKeyAction(int keyCode) {
	}

	@Override
	public final void onAction(int auto) {
	}

	@Override
	public final int getTitleHeight() {
		return 5;
	}

	@Override
	public final void update4() {
	}

	@Override
	public final Vector buildHitRegions() {
		// The parent's regions are built but not returned; the dialog hit-tests as one region over
		// its background.
		super.buildHitRegions();
		Vector vector;
		(vector = new Vector<Object>()).addElement(new GuiEvent(0, 0, 0,
				width, height, background, this));
		return vector;
	}

	@Override
	public final void draw(CanvasRenderer d) {
		drawDialogFrameSimple(d, 0, 0, width, height, 80, 55, 56);
		mFont.drawTextWithOutline(mFont.fontSmall, d, Caption.mf, 9, 20,
				0, -1, 0xFF000000);
		mFont.drawTextWithOutline(mFont.fontLarge, d, Caption.at, 9, 55,
				0, -10831436, 0xFF000000);
	}

	@Override
	public final void onPointerPressed(GuiEvent touched, int px,
			int py) {
		switch (touched.type) {
		case 1001:
			int num = textField6.getValue() - 1;
			// The minus control never goes below 1: from 1 it computes 0 and sets 1 again.
			if (num <= 0)
				num = 1;
			textField6.setValue(num);
			break;
		case 1002:
			int num2 = textField6.getValue() + 1;
			// The plus control has no upper bound; the limit is only enforced on confirm.
			textField6.setValue(num2);
			break;
		case 1003:
			try {
				// Accepts 0..getUseCount(); 0 passes, closes the dialog and sends nothing.
				if (textField6.getValue() < 0
						|| textField6.getValue() > item
								.getUseCount()) {
					WorldScreen.getInstance().showLargeToast(
							Caption.mh,
							-65536);
				} else {
					// The dialog is closed before sending, and the loop then reads the field once
					// per pass, making one sendRequest call per unit.
					closeScreen();
					for (int i = 0; i < textField6.getValue(); i++)
						WorldScreen.getInstance().sendRequest(item);
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		}
	}

}
