package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

/**
 * Posted by CanvasRenderer.disposeFonts to run on the render thread: it builds the fonts that were
 * disposed (from "font/<name>.fnt" in storage, else libGDX's default font), refills the layout
 * pools and reloads mFont's renderers.
 */
class FontDisposeTask implements Runnable {

	@Override
	public void run() {
		try {
			if (CanvasRenderer.baseFont == null) {
				CanvasRenderer.baseFont = load("base");
				CanvasRenderer.fontLarge = load("large");
				CanvasRenderer.fontMedium = load("medium");
				CanvasRenderer.fontSmall = load("small");
			}
			if (CanvasRenderer.measureFont == null) {
				CanvasRenderer.measureFont = load("base");
			}
			CanvasRenderer.cachedZoomLevel = DataCenter.gI().zoomLevel;
			CanvasRenderer.resetLayoutPools(CanvasRenderer.layoutPools);
			CanvasRenderer.resetLayoutPools(CanvasRenderer.textLayoutPools);
			mFont.initializeFontRenderers();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	private static BitmapFont load(String name) {
		FileHandle file = Gdx.files.local(Binary.storagePath + "font/" + name + ".fnt");
		return file.exists() ? new BitmapFont(file, true) : new BitmapFont(true);
	}
}
