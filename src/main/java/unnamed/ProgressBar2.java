/*
 * Bottom-of-screen progress bar dialog showing a percentage label. update4 advances progress by
 * one per tick while below half. With autoFill set it also adds a tenth of the maximum, and once
 * full it clears the WorldScreen's active dialog. increment caps external steps at 99 percent so
 * only update4 can finish the bar. draw paints a full-screen background texture when one is
 * loaded, then the bar through drawAt.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class ProgressBar2 extends DialogScreen {

	public int maxProgress;
	public int progress;
	public boolean autoFill;

	public ProgressBar2(AbstractMenuScreen surface) {
		screen = surface;
		// Extra width beyond 240 is rounded down to a multiple of 14, then 192 is added: screen
		// width 800 gives 560/14*14+192 = 752.
		setSize(
				(DataCenter.gI().widthScreen - 240) / 14
						* 14 + 192, 26);
		setXY(DataCenter.gI().widthScreen / 2 - width
				/ 2, DataCenter.gI().heightScreen - 35);
		progress = 0;
		maxProgress = 120;
	}

	public final void increment() {
		// Caps at 99 percent of max; with max 120 the limit is 120*99/100 = 118.
		if (++progress > maxProgress * 99 / 100)
			progress = maxProgress * 99
					/ 100;
	}

	/**
	 * Maps progress onto a pixel width, clamped to 0..width; an exception such as a zero maximum
	 * is swallowed and gives 0.
	 */
	private int scaledValue(int width) {
		int value = 0;
		try {
			if ((value = progress * width / maxProgress) > width)
				value = width;
		} catch (Exception exception) {
		}
		if (value < 0)
			value = 0;
		return value;
	}

	@Override
	public final void draw(CanvasRenderer d) {
		d.resetOffset();
		if (WorldScreen.bagManager != null)
			d.drawTextureRotated(WorldScreen.bagManager, 0, 0,
					WorldScreen.bagManager.width,
					WorldScreen.bagManager.height, 0,
					DataCenter.gI().widthScreen / 2,
					DataCenter.gI().heightScreen / 2,
					DataCenter.gI().widthScreen
							* DataCenter.gI().zoomLevel,
					DataCenter.gI().heightScreen
							* DataCenter.gI().zoomLevel, 3);
		drawAt(d, cx, cy);
	}

	public final void drawAt(CanvasRenderer d, int left, int top) {
		d.resetOffset();
		saveRestoreTransform(d, left, top - AppListener.gI().o / 2);
		d.setOpaqueTint(0xFF000000);
		// The track is inset 38 pixels on each side, which is why scaledValue is called with width
		// - 76.
		d.drawSolidRect(38, 13, width - 76,
				SpriteDrawer.getHeight(AppListener.d));
		GraphicsUtil.drawScaledImageCopy(d, AppListener.d, 0, 0,
				SpriteDrawer.getWidth(AppListener.d),
				SpriteDrawer.getHeight(AppListener.d), 0,
				38, 13,
				scaledValue(width - 76)
						* DataCenter.gI().zoomLevel,
				AppListener.d.height, 20);
		ImageData highlight = AppListener.e;
		// Stretches the highlight image's last pixel column across the middle, between the two end
		// caps drawn next.
		GraphicsUtil.drawScaledImageCopy(d, highlight,
				SpriteDrawer.getWidth(highlight) - 1, 0, 1,
				SpriteDrawer.getHeight(highlight), 0,
				SpriteDrawer.getWidth(highlight), 0,
				(width - (SpriteDrawer.getWidth(highlight) << 1))
						* DataCenter.gI().zoomLevel,
				highlight.height, 20);
		d.drawTextureScaled(AppListener.e, 0, 0,
				AppListener.e.width, AppListener.e.height, 0,
				0, 0, 20);
		// The second end cap is drawn at the right edge with a -360 rotation argument and a
		// different anchor value.
		d.drawTextureScaled(AppListener.e, 0, 0,
				AppListener.e.width, AppListener.e.height, -360,
				width, 0, 24);
		mFont.drawTextSimple(mFont.fontLarge, d, Caption.c
				+ getPercent() + "%", width / 2, 19, 2,
				0xFF00FFFF);
	}

	public final int getPercent() {
		// Integer percent: progress 60 of 120 gives 50.
		return progress * 100 / maxProgress;
	}

	@Override
	public final Vector buildHitRegions() {
		return new Vector();
	}

	@Override
	public final void onCommand(int id, Object data,
                                BaseScreen screen) {
	}

	@Override
	public final void onAction(int action) {
	}

	@Override
	public final void update4() {
		// Before half of max, progress climbs by one per tick on its own.
		if (progress < maxProgress / 2)
			progress++;
		if (progress >= maxProgress) {
			// Dismissal only happens when the owning screen is a WorldScreen; any other owner
			// keeps the bar at 100 percent.
			if (screen instanceof WorldScreen)
				((WorldScreen) screen).activeDialog = null;
		} else {
			if (autoFill)
				progress += maxProgress / 10;
			if (progress > maxProgress)
				progress = maxProgress;
		}
	}

	@Override
	public final void onPointerPressed(
			GuiEvent gui, int x, int y) {
	}

}
