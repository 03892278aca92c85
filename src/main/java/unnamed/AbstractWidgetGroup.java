/*
 * Keeps a Button array and a ScrollBar array in step by index. createWidgets gives each non-null
 * button a ScrollBar over the same rectangle, updateWidgets animates those and copies whether each
 * has a pressIndex into the button's pressed flag, and drawWidgets draws the buttons.
 */
package unnamed;

public abstract class AbstractWidgetGroup extends BaseWidget {

	public final void drawWidgets(CanvasRenderer renderer, Button[] buttons, int offsetX, int offsetY) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				saveRestoreTransform(renderer, offsetX, offsetY);
				renderer.translate(buttons[i].cx, buttons[i].cy);
				buttons[i].draw(renderer);
			}
		}
	}

	public static void updateWidgets(Button[] buttons, ScrollBar[] widgets) {
		for (int i = 0; i < widgets.length; i++) {
			// The loop runs to the widgets length, so buttons must be at least as long; a null
			// button skips the slot that createWidgets also left null.
			if (buttons[i] != null) {
				widgets[i].animate();
				if (widgets[i].pressIndex != -1) {
					buttons[i].pressed = true;
				} else {
					buttons[i].pressed = false;
				}
			}
		}
	}

	public static ScrollBar[] createWidgets(Button[] buttons) {
		ScrollBar[] widgets;
		int i;
		widgets = new ScrollBar[buttons.length];
		for (i = 0; i < widgets.length; ++i) {
			if (buttons[i] != null) {
				widgets[i] = new ScrollBar((byte) 1,
						buttons[i].cx,
						buttons[i].cy,
						buttons[i].width,
						buttons[i].height,
						buttons[i].height, 1);
			}
		}
		return widgets;
	}
}
