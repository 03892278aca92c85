package unnamed;

import java.util.Vector;

public class TextField extends BaseWidget {
	public TextField(int x, int y, int width, String text, WidgetContainer owner, int type, int func) {
	}
	public void draw(CanvasRenderer g) {}
	public void update4() {}
	public Vector buildHitRegions() { return null; }
	public void onPointerPressed(GuiEvent e, int x, int y) {}
}
