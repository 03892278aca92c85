package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

/**
 * Shown by AppListener once a reload was asked for: reloads the images and fonts once, then
 * returns to the screen the user was on, without the wait dialog.
 */
public class ResourceReloadScreen extends ListScreen {
	private final AbstractMenuScreen previous = DataCenter.gI().getScreen();

	@Override
	public final void draw(CanvasRenderer g) {
		if (GameState.needsReload) {
			GameState.needsReload = false;
			Utlis.reloadResources();
			previous.clearAllScreens();
			DataCenter.gI().setScreen(previous);
		}
	}
}
