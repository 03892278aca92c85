/*
 * Modal busy overlay that dims the screen and spins a sprite until the owning menu screen removes
 * it. It removes itself once more than 10000 units of Utlis.time() have passed. The constructor
 * strips tooltips from the owning screen and from its current sub-screen so they do not show
 * through the overlay. Drawing is staged: nothing for the first 10 frames, then 5 frames with the
 * sprite still, and after that the sprite turns by the angle that update4 advances.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

public class LoadingScreen extends DialogScreen {

	private int angle;
	private long startTime;
	private int phase;

	public LoadingScreen(AbstractMenuScreen screen) {
		// Tooltips are removed first so the overlay covers a screen with no hover text left on it.
		screen.removeChild(screen.tooltip);
		if (screen.currentScreen != null)
			screen.currentScreen
					.removeChild(screen.currentScreen.tooltip);
		mode = 4;
		super.screen = screen;
		setDialogSize(100, 100);
		showCloseButton();
		angle = 0;
		startTime = Utlis.time();
	}

	@Override
	public final void update4() {
		// Timeout is measured from the moment of construction; when it passes, the owning screen
		// removes this overlay and the spin stops.
		if (Utlis.time() - startTime > 10000L) {
			super.screen.removeLoadingScreen();
			return;
		} else {
			// Steps of 45 degrees that wrap at 360 give eight sprite orientations: 0, 45, …, 315.
			angle += 45;
			if (angle >= 360)
				angle = 0;
			return;
		}
	}

	@Override
	public final void onCommand(int id, Object extra,
                                BaseScreen source) {
	}

	@Override
	public final void onAction(int ghost) {
	}

	@Override
	public final void draw(CanvasRenderer d) {
		// Each draw call advances phase up to 15; frames 0–9 draw nothing, so a short load never
		// flashes the overlay.
		if (phase < 10) {
			phase++;
			return;
		} else if (phase < 15) {
			phase++;
			d.resetOffset();
			d.setAlpha(65);
			d.setOpaqueTint(0);
			d.drawSolidRect(0, 0, DataCenter.gI().widthScreen,
					DataCenter.gI().heightScreen);
			SpriteDrawer.drawSprite(d, 459,
					0, DataCenter.gI().widthScreen / 2,
					DataCenter.gI().heightScreen / 2, 3);
			// Alpha is reset to 1.0 after the dim rectangle and sprite so later drawing is not
			// left translucent.
			d.alpha = 1.0F;
			return;
		}
		d.resetOffset();
		d.setAlpha(65);
		d.setOpaqueTint(0);
		d.drawSolidRect(0, 0, DataCenter.gI().widthScreen,
				DataCenter.gI().heightScreen);
		d.alpha = 1.0F;
		// flipY is turned on only around the rotated sprite and then turned off again so it does
		// not carry over to other draws.
		d.flipY = true;
		SpriteDrawer.drawSprite(d, 459,
				angle, DataCenter.gI().widthScreen / 2,
				DataCenter.gI().heightScreen / 2, 3);
		d.flipY = false;
	}
}
