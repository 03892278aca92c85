/*
 * Passes libGDX input events to GameScreen. Key events are forwarded unchanged, and every handler
 * returns true, so the event counts as consumed. Pointer coordinates get the fixed offset added
 * and are then divided by zoomLevelScreen. The pointer index and button are dropped.
 */
package unnamed;

import com.badlogic.gdx.InputAdapter;

import dnd.DataCenter;

/**
 * GameScreen's input processor: keys go straight to the screen, and pointer positions are shifted
 * by the offset and turned into logical units. ScreenInputHandler's touch methods are named one
 * step off: touchUp starts a press, touchDown drags it and touchDragged releases it.
 */
class GestureHandler extends InputAdapter {
	private GameScreen screen;
	private int offsetX;
	private int offsetY;

	GestureHandler(GameScreen screen, int offsetX, int offsetY) {
		this.screen = screen;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public boolean keyDown(int keycode) {
		screen.keyDown(keycode);
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		screen.keyUp(keycode);
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		screen.keyTyped(character);
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Example: with offset 0 and zoomLevelScreen 2, a press at pixel (300, 100) reaches the
		// screen as (150, 50).
		screen.touchUp(toLogical(x + offsetX), toLogical(y + offsetY));
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		screen.touchDown(toLogical(x + offsetX), toLogical(y + offsetY));
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		screen.touchDragged(toLogical(x + offsetX), toLogical(y + offsetY));
		return true;
	}

	private static int toLogical(int pixels) {
		// Integer division truncates, so all pixels within one zoom step map to the same logical
		// unit.
		return pixels / DataCenter.gI().zoomLevelScreen;
	}
}
