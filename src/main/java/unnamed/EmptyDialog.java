/*
 * Draws a dialog frame with the empty-dialog title and opens an info panel on event 1003. Its
 * command, action and update hooks do nothing.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

public class EmptyDialog extends BaseDialog {

	@Override
	public final void onCommand(int i, Object object, BaseScreen baseScreen) {
	}

	@Override
	public final void onAction(int i) {
	}

	public static EmptyDialog getInstance() {
		return null;
	}

	@Override
	public final void update4() {
	}

	@Override
	public final void onPointerPressed(GuiEvent guiEvent, int i, int j) {
		switch (guiEvent.type) {
		case 1002:
			throw null;
		case 1003:
			// Places the panel 100 left of and 75 above the dialog's centre.
			tooltip = createTextDisplayPanel(Caption.infoTitle, Caption.infoText, this, width / 2 - 100,
					height / 2 - 75);
			return;
		default:
			return;
		}
	}

	@Override
	public final void draw(CanvasRenderer canvasRenderer) {
		drawDialogWithOptions(canvasRenderer, cx, cy, width, height, Caption.emptyDialogTitle, (byte) 2, true);
		mFont fontLarge = mFont.fontLarge;
		String s = Caption.emptyDialogLines[0];
		throw null;
	}
}
