/*
 * Rebuilds the shared fonts on the render thread after they have been disposed. run loads each
 * missing font, records the zoom level the fonts now match, and clears both layout pools so no
 * layout made with the old fonts survives. Only then does mFont rebuild its renderers, which need
 * the fonts to exist. Any exception is printed, and the remaining steps are skipped.
 */
package unnamed;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.text.Normalizer;

/**
 * Posted by CanvasRenderer.disposeFonts to run on the render thread: it builds the fonts that were
 * disposed (from "font/<name>.fnt" in storage, else libGDX's default font), refills the layout
 * pools and reloads mFont's renderers.
 */
public class FontDisposeTask implements Runnable {

	@Override
	public void run() {
		try {
			// The four style fonts are rebuilt together, based only on whether baseFont is null;
			// measureFont is checked separately.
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

	/**
	 * The default font stops at Latin-1. Each letter of CanvasRenderer.allowedChars it lacks gets
	 * its base letter's glyph under its own id, so layoutTextWithPool finds the whole text.
	 */
	private static BitmapFont load(String name) {
		FileHandle file = Utlis.external(Binary.storagePath + "font/" + name + ".fnt");
		if (file.exists()) {
			// A stored font is used as it is; the glyph copying below patches only the built-in
			// font.
			return new BitmapFont(file, true);
		}
		BitmapFont font = new BitmapFont(true);
		BitmapFont.BitmapFontData data = font.getData();
		for (char c : CanvasRenderer.allowedChars.toCharArray()) {
			// NFD splits an accented letter into its base letter and combining marks, so charAt(0)
			// is the base letter. D with stroke has no decomposition, so it is mapped by hand.
			String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replace('\u0110', 'D').replace('\u0111', 'd');
			Glyph from = data.getGlyph(base.charAt(0));
			// Glyphs the font already has are left alone, and a letter whose base glyph is also
			// missing gets nothing.
			if (data.getGlyph(c) == null && from != null) {
				Glyph glyph = new Glyph();
				glyph.id = c;
				glyph.width = from.width;
				glyph.height = from.height;
				glyph.u = from.u;
				glyph.v = from.v;
				glyph.u2 = from.u2;
				glyph.v2 = from.v2;
				glyph.xoffset = from.xoffset;
				glyph.yoffset = from.yoffset;
				glyph.xadvance = from.xadvance;
				glyph.page = from.page;
				// The copy shares the base glyph's texture region and metrics, so the accented
				// letter is drawn as its plain base letter.
				data.setGlyph(c, glyph);
			}
		}
		return font;
	}
}
