package unnamed;

import dnd.Utlis;

public class ResourceReloadScreen extends ListScreen {
	@Override
	public final void draw(CanvasRenderer g) {
		Utlis.reloadResources();
	}
}
