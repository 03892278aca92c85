/*
 * Shows an info dialog frame whose tap regions do one of three things: open a help text panel,
 * send item request 58 through the world screen, or show a loading screen and send packet -114 to
 * the server.
 */
package unnamed;

import com.tgame.model.Caption;

import java.util.Vector;

public class InfoDialog2 extends BaseDialog {
	@Override
	public final void onCommand(int commandId, Object source, BaseScreen sender) {
	}

	@Override
	public final void onAction(int actionId) {
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int offsetX, int offsetY) {
		switch (event.type) {
		case 1003:
			break;
		case 1001:
			super.tooltip = createTextDisplayPanel(Caption.infoPanelTitle, Caption.infoPanelText, this,
					width / 2 - 100, height / 2 - 75);
			break;
		case 1004:
			WorldScreen.getInstance().sendItemRequest(58);
			break;
		case 1002:
			super.screen.showLoadingScreen();
			// The packet is released in finally whether or not sending throws, and a send failure
			// is swallowed.
			Packet packet = null;
			try {
				try {
					(packet = Packet.createPacket123((byte) -114)).send();
				} catch (Exception e) {
				}
			} finally {
				if (packet != null) {
					packet.release();
				}
			}
			break;
		}
	}

	@Override
	public final void update4() {
	}

	@Override
	public final void draw(CanvasRenderer canvas) {
		drawDialogWithOptions(canvas, cx, cy, width, height, Caption.infoTitle, (byte) 2, false);
	}

	@Override
	public final Vector buildHitRegions() {
		// The last region of the base list is dropped before three fixed regions are appended.
		Vector events = super.buildHitRegions();
		events.remove(events.size() - 1);
		events.addElement(new GuiEvent(1001, 10, 140, 60, 150, null, this));
		events.addElement(new GuiEvent(1004, 10, 154, 60, 164, null, this));
		events.addElement(new GuiEvent(1003, width - 38, 140, width - 10, 150, null, this));
		return events;
	}
}
