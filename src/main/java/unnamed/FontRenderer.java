/*
 * Draws and measures text in one style, passing the work to CanvasRenderer and mFont. load must
 * succeed before drawColored, drawHighlight or drawToPixmap use bitmapFont. drawString has two
 * paths. Plain text goes straight to CanvasRenderer.drawText with its alignment. Text containing a
 * KeywordTable tag is split into labels and laid out left to right by hand.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One of mFont's seven text styles, drawn with CanvasRenderer's BitmapFont for that style.
 * Widths and the line height are in device pixels.
 */
public class FontRenderer {
	/**
	 * The style number passed to CanvasRenderer and used to index mFont.fonts.
	 */
	private int index;
	public BitmapFont bitmapFont;
	public int lineHeight;
	public Hashtable widthCache = new Hashtable();
	public byte charSpacing;
	public byte lineSpacing;

	public FontRenderer(int index) {
		this.index = index;
	}

	/**
	 * False until FontDisposeTask has built the fonts on the render thread; it loads again then.
	 */
	public boolean load() {
		bitmapFont = CanvasRenderer.fontForStyle(index);
		if (bitmapFont == null) {
			return false;
		}
		lineHeight = (int) bitmapFont.getLineHeight();
		// Widths measured with the previous font no longer hold after a reload, so the cache is
		// emptied.
		widthCache.clear();
		return true;
	}

	public int getWidth(String text) {
		return CanvasRenderer.getTextWidth(index, text);
	}

	/**
	 * The lines of mFont.wrapText, the last keeping the text's trailing spaces: TextEditBox puts
	 * its text back together from these lines as it is typed.
	 */
	public Vector wrap(String text, int maxWidth) {
		Vector lines = mFont.wrapText(mFont.fonts[index], text, maxWidth);
		// Example: for "ab  " ending in two spaces, replaceAll strips them, the substring from
		// that length is "  ", and it is added to the last line, so spaces typed so far are kept.
		lines.setElementAt(lines.lastElement() + text.substring(text.replaceAll(" +$", "").length()), lines.size() - 1);
		return lines;
	}

	/**
	 * A black color2 is the outline, drawn first through the outline shader; the text in another
	 * color2 would lie wholly under the text, so it is not drawn. Text holding tags of
	 * KeywordTable is drawn as mFont.createAnimationData splits it: runs of text, and icons.
	 */
	public void drawString(BitmapFont font, int color1, int color2, CanvasRenderer g, String text, int x, int y, int align) {
		if (findKeywordIndex(text) != null) {
			AnimationData line = mFont.fonts[index].createAnimationData(text, color1, font);
			int zoom = DataCenter.gI().zoomLevel;
			// line.width is divided by zoom to match the units of x. Align 2 centres, 1
			// right-aligns, and anything else starts at x. Example: width 120 at zoom 2 with align
			// 2 starts 30 left of x.
			float at = align == 2 ? x - line.width / zoom / 2 : align == 1 ? x - line.width / zoom : x;
			for (int i = 0; i < line.labels.size(); i++) {
				TextLabel label = (TextLabel) line.labels.elementAt(i);
				if (label.text == null) {
					// A label with no text is an icon, and its sprite is centred within the
					// label's width.
					SpriteDrawer.drawSprite(g, label.column, 0, (int) (at + label.width / zoom / 2), y, 3);
				} else {
					if (color2 == -16777216) {
						// Each run is drawn left-aligned at its own position, with the outline
						// first when color2 is black.
						g.drawText(index, font, label.text, (int) at, y, 0, color2, 0.0f);
					}
					g.drawText(index, font, label.text, (int) at, y, 0, label.colorIndex, 0.0f);
				}
				// at moves on by every label's width, icon or text, so the next run starts after
				// it.
				at += label.width / zoom;
			}
			return;
		}
		if (color2 == -16777216) {
			g.drawText(index, font, text, x, y, align, color2, 0.0f);
		}
		g.drawText(index, font, text, x, y, align, color1, 0.0f);
	}

	public void drawColored(int color1, int color2, CanvasRenderer g, String text, int x, int y, int align) {
		drawString(bitmapFont, color1, color2, g, text, x, y, align);
	}

	/**
	 * Draws the character at charIndex raised by one pixel in white.
	 */
	public void drawHighlight(int charIndex, CanvasRenderer g, String text, int x, int y, int align) {
		if (charIndex >= 0 && charIndex < text.length()) {
			if (align == 2) {
				// Centred text is shifted to where the centred string begins; every other
				// alignment is treated as left.
				x -= mFont.getTextWidth(mFont.fonts[index], text) / 2;
			}
			x += mFont.getTextWidth(mFont.fonts[index], text.substring(0, charIndex));
			// Only the single character is drawn, one pixel higher than y.
			g.drawText(index, bitmapFont, text.substring(charIndex, charIndex + 1), x, y - 1, 0, -1, 0.0f);
		}
	}

	public int drawStringMeasured(mFont font, BitmapFont bitmap, int color1, int color2, CanvasRenderer g, String text, int x, int y, int align) {
		drawString(bitmap, color1, color2, g, text, x, y, align);
		return mFont.getTextWidth(font, text);
	}

	/**
	 * Copies the glyphs from the font's page into the pixmap, left to right from x; the colours
	 * are the page's own.
	 */
	public void drawToPixmap(int color1, int color2, Pixmap pixmap, String text, int x, int y, int align, boolean outline) {
		// The page may need preparing before consumePixmap. The pixmap is disposed afterwards only
		// when disposePixmap says the caller owns it.
		TextureData page = bitmapFont.getRegion().getTexture().getTextureData();
		if (!page.isPrepared()) {
			page.prepare();
		}
		Pixmap source = page.consumePixmap();
		if (align == 2) {
			x -= getWidth(text) / 2;
		}
		for (int i = 0; i < text.length(); i++) {
			// Characters without a glyph are skipped and do not move x. Every glyph is placed with
			// its top at y, so yoffset is not applied vertically.
			BitmapFont.Glyph glyph = bitmapFont.getData().getGlyph(text.charAt(i));
			if (glyph != null) {
				pixmap.drawPixmap(source, x + glyph.xoffset, y, glyph.srcX, glyph.srcY, glyph.width, glyph.height);
				x += glyph.xadvance;
			}
		}
		if (page.disposePixmap()) {
			source.dispose();
		}
	}

	/**
	 * The keyword that text starts with, ignoring case.
	 */
	public static KeywordTable findKeyword(String text) {
		String lower = text.toLowerCase();
		for (int i = 0; i < KeywordTable.entries.length; i++) {
			// Entries are tried in table order, so the first match wins. Only the text is
			// lowercased, not the entries.
			if (lower.startsWith(KeywordTable.entries[i].text)) {
				return KeywordTable.entries[i];
			}
		}
		return null;
	}

	/**
	 * {entry index, position} of the first table entry found anywhere in text, or null.
	 */
	public static int[] findKeywordIndex(String text) {
		String lower = text.toLowerCase();
		for (int i = 0; i < KeywordTable.entries.length; i++) {
			// The position is where the first table entry that occurs anywhere is found, which
			// need not be the earliest tag in the text.
			int position = lower.indexOf(KeywordTable.entries[i].text);
			if (position >= 0) {
				return new int[] {i, position};
			}
		}
		return null;
	}
}
