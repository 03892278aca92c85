/*
 * Draws textures, solid rectangles, outlines and text onto a libGDX SpriteBatch. Callers give
 * positions in logical units, which are shifted by offsetX/offsetY and multiplied by DataCenter's
 * zoomLevel to get device pixels. Fonts are shared statics whose scale is changed in place on
 * every request, so a returned BitmapFont keeps whatever scale the last call set. Text layout
 * draws from per-index pools of GlyphLayout, backed by a cache of character-filtered strings.
 * setBounds defines the clip area and pushes a scissor; nothing draws while isClipped is true, and
 * every drawing method skips its work when GameConfig byte 18 exceeds 1.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Hashtable;
import java.util.Vector;

public class CanvasRenderer {

	/**
	 * Logical translation added to coordinates before zoom scaling; translate adds to it and
	 * resetOffset clears it.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Receives the device-space rectangle from ScissorStack.calculateScissors, which pushClip then
	 * pushes.
	 */
	private Rectangle clipRect = new Rectangle();
	/**
	 * Zoomed clip rectangle built by setBounds; stays null until setBounds runs, and pushClip
	 * reads it.
	 */
	private Rectangle scissorBounds;
	public SpriteBatch spriteBatch;
	public ShapeRenderer shapeRenderer;
	public GameScreen parent;
	/**
	 * getScreenX/Y return origin plus screen; setBounds sets both pairs and translate overwrites
	 * only the origin pair.
	 */
	private int screenX;
	private int screenY;
	private int originX;
	private int originY;
	/**
	 * Logical clip size from setBounds; a zero in either makes isClipped true. Both start at 0, so
	 * nothing that checks isClipped draws until setBounds gives a non-zero size.
	 */
	public int boundWidth;
	public int boundHeight;
	/**
	 * Set after the first setBounds, so each later call pops the previous scissor before pushing
	 * the new one.
	 */
	public boolean scissorActive;
	/**
	 * When true, drawTextureRotated draws through a centre-pivot, vertically flipped path, and the
	 * anchor offsets ignore the quarter-turn width/height swap.
	 */
	public boolean flipY;
	public boolean unscaled;

	/**
	 * drawTextureRotated sets a Linear filter on the texture only while this is true; the
	 * solid-fill helpers clear it for their own draw.
	 */
	private boolean useLinearFilter = true;

	/**
	 * Colour int used for solid fills by drawTintedRect, drawRectOutline and drawSolidRect; set by
	 * setOpaqueTint.
	 */
	private int tintColor;

	/**
	 * Color.CLEAR means no tint; any other value replaces the batch colour, alpha included, before
	 * each texture or text draw.
	 */
	private Color tint = Color.CLEAR;

	/**
	 * Range 0..1; it replaces the batch colour's alpha before each draw unless a tint overrides
	 * it.
	 */
	public float alpha = 1f;


	/**
	 * Holds 1x1 solid-colour images keyed by colour int. drawTextureRotated also uses membership
	 * here to accept 1x1 images.
	 */
	private static Hashtable textureCache = new Hashtable();

	/**
	 * disposeFonts disposes the fonts only when this differs from the current zoom level.
	 */
	public static int cachedZoomLevel = -1;
	/**
	 * Returned for empty text; shared by all callers.
	 */
	private static GlyphLayout emptyLayout = new GlyphLayout();
	/**
	 * One pool per style index, used by layoutText; textLayoutPools serves drawText.
	 * resetLayoutPools fills each with seven pools of five layouts.
	 */
	static Vector layoutPools = new Vector();
	static Vector textLayoutPools = new Vector();
	/**
	 * Maps raw text to its allowedChars-only form. It is cleared completely once it holds more
	 * than 5000 entries.
	 */
	private static Hashtable filteredTextCache = new Hashtable();
	/**
	 * Used only for width measurement; the other fonts are also drawn with and are rescaled on
	 * every request.
	 */
	static BitmapFont measureFont;
	static BitmapFont baseFont;
	static BitmapFont fontLarge;
	static BitmapFont fontMedium;
	static BitmapFont fontSmall;

	/**
	 * Styles 0, 1, 5 and 6 rescale baseFont and return it, styles 2–4 rescale and return their own
	 * fonts, and any other style behaves like 0. Because the scale lives in the font's shared
	 * data, asking for style 5 and then style 0 leaves baseFont at the style-0 scale.
	 */
	public static BitmapFont fontForStyle(int style) {
		BitmapFont base = baseFont;

		switch (style) {
			case 0:
				return applyLargeScale(base);
			case 1:
				return applyExtraLargeScale(base);
			case 2:
				return scaleFontLarge();
			case 3:
				return scaleFontSmall();
			case 4:
				return scaleFontMedium();
			case 5:
				return applySmallScale(base);
			case 6:
				return applyMediumScale(base);
			default:
				return applyLargeScale(base);
		}
	}


	/**
	 * Applies percent/100 at zoom levels 1–4, but setFontScale forces 1.0 at zoom 1. For example,
	 * percent 120 gives 1.2 at zoom 2 and 1.0 at zoom 1. Any other zoom level leaves the current
	 * scale.
	 */
	public static BitmapFont scaledBaseFont(int percent) {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				setFontScale(baseFont, (float)percent / 100.0F, (float)percent / 100.0F);
				break;
			case 2:
				setFontScale(baseFont, (float)percent / 100.0F, (float)percent / 100.0F);
				break;
			case 3:
				setFontScale(baseFont, (float)percent / 100.0F, (float)percent / 100.0F);
				break;
			case 4:
				setFontScale(baseFont, (float)percent / 100.0F, (float)percent / 100.0F);
		}

		return baseFont;
	}



	/**
	 * Sets 0.84 at zoom 2–4 and 1.0 at zoom 1 through setFontScale; other zoom levels leave the
	 * scale untouched. The next three helpers follow the same pattern with 0.94, 0.96 and 1.06.
	 */
	private static BitmapFont applySmallScale(BitmapFont font) {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				setFontScale(font, 0.84F, 0.84F);
				break;
			case 2:
				setFontScale(font, 0.84F, 0.84F);
				break;
			case 3:
				setFontScale(font, 0.84F, 0.84F);
				break;
			case 4:
				setFontScale(font, 0.84F, 0.84F);
		}

		return font;
	}

	private static BitmapFont applyMediumScale(BitmapFont font) {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				setFontScale(font, 0.94F, 0.94F);
				break;
			case 2:
				setFontScale(font, 0.94F, 0.94F);
				break;
			case 3:
				setFontScale(font, 0.94F, 0.94F);
				break;
			case 4:
				setFontScale(font, 0.94F, 0.94F);
		}

		return font;
	}

	private static BitmapFont applyLargeScale(BitmapFont font) {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				setFontScale(font, 0.96F, 0.96F);
				break;
			case 2:
				setFontScale(font, 0.96F, 0.96F);
				break;
			case 3:
				setFontScale(font, 0.96F, 0.96F);
				break;
			case 4:
				setFontScale(font, 0.96F, 0.96F);
		}

		return font;
	}
	/**
	 * Every relative-scale helper passes through here, so at zoom level 1 they all draw at scale
	 * 1.0 whatever factor they request.
	 */
	private static void setFontScale(BitmapFont font, float scaleX, float scaleY) {
		if(DataCenter.gI().zoomLevel ==1){
			scaleX =1f;
			scaleY=1f;
		}
		font.getData().setScale(scaleX, scaleY);
	}


	private static BitmapFont applyExtraLargeScale(BitmapFont font) {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				setFontScale(font, 1.06F, 1.06F);
				break;
			case 2:
				setFontScale(font, 1.06F, 1.06F);
				break;
			case 3:
				setFontScale(font, 1.06F, 1.06F);
				break;
			case 4:
				setFontScale(font, 1.06F, 1.06F);
		}

		return font;
	}


	/**
	 * Scale is zoomLevel/4, so zoom 1 gives 0.25 and zoom 4 gives 1.0. It calls setData directly,
	 * so the zoom-1 override in setFontScale does not apply.
	 */
	private static BitmapFont scaleFontLarge() {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				fontLarge.getData().setScale(0.25F, 0.25F);
				break;
			case 2:
				fontLarge.getData().setScale(0.5F, 0.5F);
				break;
			case 3:
				fontLarge.getData().setScale(0.75F, 0.75F);
				break;
			case 4:
				fontLarge.getData().setScale(1.0F, 1.0F);
		}

		return fontLarge;
	}

	/**
	 * Scale is size × zoomLevel / 100; for example, size 50 at zoom 2 gives 1.0.
	 */
	public static BitmapFont sizedFontLarge(float size) {
		fontLarge.getData().setScale(size * (float)DataCenter.gI().zoomLevel / 100.0F, size * (float)DataCenter.gI().zoomLevel / 100.0F);
		return fontLarge;
	}

	private static BitmapFont scaleFontMedium() {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				fontMedium.getData().setScale(0.25F, 0.25F);
				break;
			case 2:
				fontMedium.getData().setScale(0.5F, 0.5F);
				break;
			case 3:
				fontMedium.getData().setScale(0.75F, 0.75F);
				break;
			case 4:
				fontMedium.getData().setScale(1.0F, 1.0F);
		}

		return fontMedium;
	}

	public static BitmapFont sizedFontMedium(float size) {
		fontMedium.getData().setScale(size * (float)DataCenter.gI().zoomLevel / 100.0F, size * (float)DataCenter.gI().zoomLevel / 100.0F);
		return fontMedium;
	}

	/**
	 * The vertical scale is 0.92 of the horizontal, so zoom 3 gives 0.75 by 0.69.
	 */
	private static BitmapFont scaleFontSmall() {
		switch (DataCenter.gI().zoomLevel) {
			case 1:
				fontSmall.getData().setScale(0.25F, 0.23F);
				break;
			case 2:
				fontSmall.getData().setScale(0.5F, 0.46F);
				break;
			case 3:
				fontSmall.getData().setScale(0.75F, 0.69F);
				break;
			case 4:
				fontSmall.getData().setScale(1.0F, 0.92F);
		}

		return fontSmall;
	}

	public static BitmapFont sizedFontSmall(float size) {
		fontSmall.getData().setScale(size * (float)DataCenter.gI().zoomLevel / 100.0F, size * (float)DataCenter.gI().zoomLevel / 100.0F);
		return fontSmall;
	}


	/**
	 * Mirrors fontForStyle's mapping, but styles 0, 1, 5, 6 and the default rescale measureFont
	 * instead of baseFont. The style is also the pool index, so a style with no pool at that index
	 * throws, and that failure, like any other, returns 0. The width is truncated to int.
	 */
	public static int getTextWidth(int style, String text) {
		try {
			BitmapFont font = measureFont;

			switch (style) {
				case 0:
					font = applyLargeScale(font);
					break;
				case 1:
					font = applyExtraLargeScale(font);
					break;
				case 2:
					font = scaleFontLarge();
					break;
				case 3:
					font = scaleFontSmall();
					break;
				case 4:
					font = scaleFontMedium();
					break;
				case 5:
					font =  applySmallScale(font);
					break;
				case 6:
					font =  applyMediumScale(font);
					break;
				default:
					font = applyLargeScale(font);
			}

			GlyphLayout layout = layoutText(style, font, text);
			return (int)layout.width;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Uses a fresh layout with the font's current scale, bypassing the pools and the character
	 * filter.
	 */
	public static int getTextWidth(BitmapFont font, String text) {
		return (int) new GlyphLayout(font, text).width;
	}

	/**
	 * Measures with fontForStyle's font, so for styles 0, 1, 5 and 6 the height comes from
	 * baseFont while getTextWidth measures with measureFont.
	 */
	public static int getTextHeight(int style, String text) {
		try {
			BitmapFont font = fontForStyle(style);

			GlyphLayout layout = layoutText(style, font, text);
			return (int)layout.height;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * filterAllowedChars drops every character that does not appear in this string.
	 */
	public static String allowedChars = " 0123456789+-*='\"\\/_?.,~:;|<>[]{}!@#$%^&()a\u00e1\u00e0\u1ea3\u00e3\u1ea1\u00e2\u1ea5\u1ea7\u1ea9\u1eab\u1ead"
			+ "\u0103\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7bcd\u0111e\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u00ea\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7fghi\u00ed\u00ec\u1ec9\u0129\u1ecbjklmno\u00f3\u00f2\u1ecf\u00f5\u1ecd"
			+ "\u00f4\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3pqrstu\u00fa\u00f9\u1ee7\u0169\u1ee5\u01b0\u1ee9\u1eeb\u1eed\u1eef\u1ef1vxy\u00fd\u1ef3\u1ef7\u1ef9\u1ef5zw"
			+ "A\u00c1\u00c0\u1ea2\u00c3\u1ea0\u00c2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u0102\u1eae\u1eb0\u1eb2\u1eb4\u1eb6BCD\u0110E\u00c9\u00c8\u1eba\u1ebc\u1eb8\u00ca\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6FGH"
			+ "I\u00cd\u00cc\u1ec8\u0128\u1ecaJKLMNO\u00d3\u00d2\u1ece\u00d5\u1ecc\u00d4\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u01a0\u1eda\u1edc\u1ede\u1ee0\u1ee2PQRSTU\u00da\u00d9\u1ee6\u0168\u1ee4\u01af"
			+ "\u1ee8\u1eea\u1eec\u1eee\u1ef0VXY\u00dd\u1ef2\u1ef6\u1ef8\u1ef4ZW";
	/**
	 * Builds the result by repeated concatenation and records the raw-to-filtered pair in the
	 * cache. When the cache already holds over 5000 entries it is emptied first. For example,
	 * "a\tb" becomes "ab", because the tab is not listed.
	 */
	private static String filterAllowedChars(String text) {
		String filtered = "";

		for(int index = 0; index < text.length(); ++index) {
			if (allowedChars.indexOf(text.charAt(index)) >= 0) {
				filtered = filtered + text.charAt(index);
			}
		}

		if (filteredTextCache.size() > 5000) {
			filteredTextCache.clear();
		}

		filteredTextCache.put(text, filtered);
		return filtered;
	}

	/**
	 * poolIndex must index a pool that resetLayoutPools created; otherwise Vector.get throws.
	 */
	public static GlyphLayout layoutText(int poolIndex, BitmapFont font, String text) {
		return layoutTextWithPool(font, text, (Vector)layoutPools.get(poolIndex));
	}

	/**
	 * Lays out text using a pooled GlyphLayout. A layout is accepted only when the first run's
	 * string form is longer than the text and starts with it. Otherwise the text is cut down to
	 * allowedChars and laid out again, and that layout is accepted as is. Empty text, before or
	 * after filtering, or a filtered text whose layout throws, yields the shared
	 * emptyLayout, which callers must not modify.
	 */
	private static GlyphLayout layoutTextWithPool(BitmapFont font, String text, Vector pool) {
		// Filter cache: use pre-filtered text on subsequent calls
		String cached;
		// A cache hit means the text was filtered before; cached stays non-null, which makes the
		// first pass accept its layout without checking.
		if ((cached = (String)filteredTextCache.get(text)) != null) {
			text = cached;
		}

		if (text.length() == 0) {
			return emptyLayout;
		} else {
			while(true) {
				GlyphLayout layout = null;

				try {
					// Retrieve a reusable GlyphLayout from the pool, or create one
					if (pool.size() == 0) {
						layout = new GlyphLayout();
					} else {
						layout = (GlyphLayout)pool.remove(0);
						layout.reset();
					}

					// Set the text on the layout object
					layout.setText(font, text);
					// If the layout has no runs, get(0) throws and the catch branch filters the
					// text.
					String runText = layout.runs.get(0).toString();
					// cached is non-null on the second pass, or when the text came from the cache,
					// so that pass always accepts its layout.
					if (cached != null || runText.length() > text.length() && runText.substring(0, text.length()).equals(text)) {
						// Success: put the layout back into the pool
						pool.add(layout);
						// Top up the pool to 5 entries
						for (int count = pool.size(); count < 5; ++count) {
							pool.add(new GlyphLayout());
						}

						return layout;
					}

					// Filtering also stores the pair in the cache, so later calls with the same
					// text skip straight to the filtered form.
					text = filterAllowedChars(text);
					cached = text;
					if (text.length() == 0) {
						return emptyLayout;
					}
				} catch (Exception e) {
					// Failing again after filtering, or filtering down to nothing, ends the loop.
					// Together with the success path, this bounds the loop at two passes.
					if (cached != null || (text = filterAllowedChars(text)).length() == 0) {
						return emptyLayout;
					}
					cached = text;
				}

				// A rejected layout is reset and dropped rather than returned to the pool; the
				// top-up on a later success replaces it.
				if (layout != null) {
					layout.reset();
				}
			}
		}
	}

	/**
	 * The ShapeRenderer is built even when no batch is created. Failures are only logged, and
	 * parent is already set by then.
	 */
	public CanvasRenderer(GameScreen screen) {
		try {
			parent = screen;

			getSpriteBatch();
			shapeRenderer = new ShapeRenderer();
		} catch (Exception e) {
			Utlis.println(e);
		}

	}

	/**
	 * Creates the batch lazily, only when isIosOrBackgroundAllowed returns true; otherwise this
	 * returns null until it does. After disposeBatch it builds a new one.
	 */
	public final SpriteBatch getSpriteBatch() {
		try {
			if (spriteBatch == null && DataCenter.gI().isIosOrBackgroundAllowed()) {
				spriteBatch = new GdxSpriteBatch();
			}
		} catch (Exception e) {
			Utlis.println(e);
		}

		return spriteBatch;
	}

	/**
	 * Resets every layout still held, then replaces the pools with seven pools of five fresh
	 * layouts each, which covers style indices 0–6.
	 */
	static void resetLayoutPools(Vector pools) {
		for(int i = 0; i < pools.size(); ++i) {
			for(int j = 0; j < ((Vector)pools.get(i)).size(); ++j) {
				((GlyphLayout)((Vector)pools.get(i)).get(j)).reset();
			}
		}

		pools.clear();

		for(int i = 0; i < 7; ++i) {
			Vector pool = new Vector();

			for(int j = 0; j < 5; ++j) {
				pool.add(new GlyphLayout());
			}

			pools.add(pool);
		}

	}

	/**
	 * Disposal happens only when cachedZoomLevel differs from the current zoom level. A
	 * FontDisposeTask is posted to the application loop in every case.
	 */
	public static void disposeFonts() {
		if (cachedZoomLevel != DataCenter.gI().zoomLevel) {
			try {
				if (baseFont != null) {
					baseFont.dispose();
				}
			} catch (Exception e) {
			}

			try {
				if (fontLarge != null) {
					fontLarge.dispose();
				}
			} catch (Exception e) {
			}

			try {
				if (fontSmall != null) {
					fontSmall.dispose();
				}
			} catch (Exception e) {
			}

			try {
				if (fontMedium != null) {
					fontMedium.dispose();
				}
			} catch (Exception e) {
			}

			fontMedium = null;
			fontSmall = null;
			baseFont = null;
		}

		Gdx.app.postRunnable(new FontDisposeTask());
	}

	/**
	 * From now on every texture and text draw uses this colour's four channels in place of the
	 * batch colour.
	 */
	public final void setTintColor(int color) {
		tint = Utlis.createColor(color);
	}

	/**
	 * Clearing tint lets alpha take effect again, and resetting the batch to white removes any
	 * colour left from earlier draws.
	 */
	public final void resetTint() {
		try {
			tint = Color.CLEAR;
			getSpriteBatch().setColor(Color.WHITE);
		} catch (Exception e) {
			Utlis.println(e);
		}

	}

	/**
	 * Values above 100 clamp to 1.0; for example, 50 gives 0.5. Values below 0 are not clamped.
	 */
	public final void setAlpha(int percent) {
		if (percent > 100) {
			alpha = 1f;
		} else {
			alpha = (float)percent / 100.0F;
		}

	}

	/**
	 * Colours the batch directly only when isIosOrBackgroundAllowed is false, casting it to
	 * GdxSpriteBatch. The tint is set on every path, so later draws use it anyway. Failures are
	 * swallowed.
	 */
	public final void setGrayTint() {
		try {
			if (!DataCenter.gI().isIosOrBackgroundAllowed()) {
				GdxSpriteBatch batch = (GdxSpriteBatch)getSpriteBatch();
				batch.setColor(Utlis.createColor(-6645094));
			}
			setTintColor(-6645094);
		} catch (Exception e) {
		}
	}
	public final void restoreTint() {
		try {
			if (!DataCenter.gI().isIosOrBackgroundAllowed()) {
				GdxSpriteBatch batch = (GdxSpriteBatch)getSpriteBatch();
				batch.setColor(Color.WHITE);
			}
			resetTint();
		} catch (Exception e) {
		}
	}

	public static int getScreenWidth() {
		return Gdx.graphics.getWidth();
	}

	public static int getScreenHeight() {
		return Gdx.graphics.getHeight();
	}

	/**
	 * Drawing calls treat a paused application the same as an empty clip area.
	 */
	public final boolean isClipped() {
		if (isAppPaused()) {
			return true;
		} else {
			return boundWidth == 0 || boundHeight == 0;
		}
	}

	/**
	 * Maps the zoomed bounds through the camera and the batch transform into screen scissors.
	 * scissorBounds must already be set, which setBounds does before calling this.
	 */
	private void pushClip() {
		try {
			if (GameConfig.getInstance().getByte(18) > 1) {
				if (spriteBatch == null) {
					disposeBatch();
				}

			} else {
				ScissorStack.calculateScissors(parent.camera, getSpriteBatch().getTransformMatrix(), scissorBounds, clipRect);
				ScissorStack.pushScissors(clipRect);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Flushes first so that sprites queued under the current scissor render before it is removed.
	 * The pop is skipped while isClipped reports true.
	 */
	private void popClip() {
		try {
			if (GameConfig.getInstance().getByte(18) > 1) {
				if (spriteBatch == null) {
					disposeBatch();
				}

			} else {
				if (!isClipped()) {
					getSpriteBatch().flush();
					ScissorStack.popScissors();
				}

			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Draws a line one zoom unit thick: vertical when x1 == x2, otherwise horizontal. x2 is
	 * ignored for vertical lines and y2 for horizontal ones. Lengths are pre-multiplied by zoom
	 * because drawTextureRotated takes sizes in device pixels. For example, at zoom 2 with x1=10
	 * and x2=30, the line is 40×2 px.
	 */
	public final void drawTintedRect(int x1, int y1, int x2, int y2) {
		try {
			if (GameConfig.getInstance().getByte(18) > 1) {
				if (spriteBatch == null) {
					disposeBatch();
				}

			} else {
				useLinearFilter = false;
				if (!isClipped()) {
					ImageData texture = getSolidTexture(tintColor);
					if (x1 == x2) {
						drawTextureRotated(texture, 0, 0, 1, 1, 0, x1, y1, DataCenter.gI().zoomLevel, (y2 - y1) * DataCenter.gI().zoomLevel, 0);
					} else {
						drawTextureRotated(texture, 0, 0, 1, 1, 0, x1, y1, (x2 - x1) * DataCenter.gI().zoomLevel, DataCenter.gI().zoomLevel, 0);
					}

					useLinearFilter = true;
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a 1x1 pixmap filled with the colour, uploads it and caches it permanently. If
	 * creation fails nothing is cached, and drawTextureRotated refuses any 1x1 image missing from
	 * textureCache, so the draw is skipped.
	 */
	private static ImageData getSolidTexture(int color) {
		ImageData image = null;

		try {
			if ((image = (ImageData)textureCache.get(color)) == null) {
				image = Binary.createImage(1, 1);
				Pixmap pixmap;
				(pixmap = image.pixmap).setColor(Utlis.createColor(color));
				pixmap.fill();
				image.uploadToTexture();
				textureCache.put(color, image);
			}
		} catch (Exception e) {
		}

		return image;
	}

	/**
	 * Chooses a fill colour by preset; presets -11 and 80 share a colour, as do -7 and -5, and
	 * unlisted presets use -1. Unlike drawSolidRect, width and height go to drawTextureRotated
	 * unscaled, so they are device pixels. Clipping is checked inside drawTextureRotated.
	 */
	public final void drawPresetBox(int preset, int x, int y, int width, int height) {
		if (GameConfig.getInstance().getByte(18) > 1) {
			if (spriteBatch == null) {
				disposeBatch();
			}

		} else {
			useLinearFilter = false;

			int color;
			switch (preset) {
				case -23:
					color = -1427649639;
					break;
				case -22:
					color = -1278446549;
					break;
				case -21:
					color = -851931;
					break;
				case -20:
					color = -11456235;
					break;
				case -19:
					color = -6200792;
					break;
				case -18:
					color = -429507045;
					break;
				case -17:
					color = -3640790;
					break;
				case -16:
					color = -10076645;
					break;
				case -15:
					color = -7978471;
					break;
				case -14:
					color = -4824797;
					break;
				case -13:
					color = 1525140377;
					break;
				case -12:
					color = -1;
					break;
				case -11:
				case 80:
					color = -7978471;
					break;
				case -10:
					color = -518501300;
					break;
				case -9:
					color = -16762824;
					break;
				case -8:
					color = -15323092;
					break;
				case -7:
				case -5:
					color = 1677721600;
					break;
				case -6:
					color = -1290201339;
					break;
				case -4:
					color = -868916617;
					break;
				case -3:
					color = -934343646;
					break;
				case -2:
					color = -1290123955;
					break;
				case -1:
					color = 0;
					break;
				case 3:
					color = -1586279;
					break;
				case 4:
					color = -7978471;
					break;
				case 24:
					color = -868019200;
					break;
				default:
					color = -1;
			}

			drawTextureRotated(getSolidTexture(color), 0, 0, 1, 1, 0, x, y, width, height, 0);
			useLinearFilter = true;
		}
	}

	/**
	 * Draws four edges, each one zoom unit thick. The bottom and right edges are one unit longer
	 * so they meet at the far corner; at zoom 2 with width 10, the top edge is 20 px and the
	 * bottom edge 22 px.
	 */
	public final void drawRectOutline(int x, int y, int width, int height) {
		if (GameConfig.getInstance().getByte(18) > 1) {
			if (spriteBatch == null) {
				disposeBatch();
			}

		} else {
			if (!isClipped() && width != 0 && height != 0) {
				useLinearFilter = false;
				int scaledWidth = width * DataCenter.gI().zoomLevel;
				int scaledHeight = height * DataCenter.gI().zoomLevel;
				ImageData texture = getSolidTexture(tintColor);
				drawTextureRotated(texture, 0, 0, 1, 1, 0, x, y, scaledWidth, DataCenter.gI().zoomLevel, 0);
				drawTextureRotated(texture, 0, 0, 1, 1, 0, x, y, DataCenter.gI().zoomLevel, scaledHeight, 0);
				drawTextureRotated(texture, 0, 0, 1, 1, 0, x, y + height, scaledWidth + DataCenter.gI().zoomLevel, DataCenter.gI().zoomLevel, 0);
				drawTextureRotated(texture, 0, 0, 1, 1, 0, x + width, y, DataCenter.gI().zoomLevel, scaledHeight + DataCenter.gI().zoomLevel, 0);
				useLinearFilter = true;
			}
		}
	}

	/**
	 * Width and height are logical and multiplied by zoom here; x and y are scaled inside
	 * drawTextureRotated.
	 */
	public final void drawSolidRect(int x, int y, int width, int height) {
		if (GameConfig.getInstance().getByte(18) > 1) {
			if (spriteBatch == null) {
				disposeBatch();
			}

		} else {
			if (!isClipped() && width != 0 && height != 0) {
				try {
					useLinearFilter = false;
					int scaledWidth = width * DataCenter.gI().zoomLevel;
					int scaledHeight = height * DataCenter.gI().zoomLevel;
					drawTextureRotated(getSolidTexture(tintColor), 0, 0, 1, 1, 0, x, y, scaledWidth, scaledHeight, 0);
					useLinearFilter = true;
				} catch (Exception e) {
					Utlis.println(e);
				}

			}
		}
	}

	/**
	 * Anchor 0 places the image's top-left corner at (x, y). The size is image.width by
	 * image.height in device pixels.
	 */
	public final void drawTexture(ImageData image, int x, int y) {
		if (image != null) {
			drawTextureScaled(image, 0, 0, image.width, image.height, 0, x, y, 0);
		}

	}

	public final void drawTextureScaled(ImageData image, int srcX, int srcY, int srcWidth, int srcHeight, int rotation, int x, int y, int anchor) {
		drawTextureRotated(image, srcX, srcY, srcWidth, srcHeight, rotation, x, y, srcWidth, srcHeight, anchor);
	}

	/**
	 * Positions are logical and scaled here; width, height and the anchor offsets are in device
	 * pixels. A zero width or height falls back to the source size.
	 */
	public final void drawTextureRotated(ImageData image, int srcX, int srcY, int srcWidth, int srcHeight, int rotation, int x, int y, int width, int height, int anchor) {
		if (GameConfig.getInstance().getByte(18) <= 1) {
			try {
				// 1x1 images are accepted only if they come from textureCache.
				if (image != null && (image.width != 1 || image.height != 1 || textureCache.contains(image)) && !isClipped()) {
					// Rounds toward zero to a multiple of 5; for example, 93 becomes 90 and -7
					// becomes -5.
					rotation = rotation / 5 * 5;
					x += offsetX;
					y += offsetY;
					x *= DataCenter.gI().zoomLevel;
					y *= DataCenter.gI().zoomLevel;
					// Source offsets are scaled to device pixels except for 1x1 regions.
					if (srcWidth > 1 && srcHeight > 1) {
						srcX *= DataCenter.gI().zoomLevel;
						srcY *= DataCenter.gI().zoomLevel;
					}

					// Anchor bits: 2 centres vertically, 32 aligns the bottom, 8 aligns the right
					// and 1 centres horizontally. For quarter turns outside flipY, width and
					// height swap roles. With anchor 8|32, width 40 and height 20 at rotation 0,
					// the position moves by (-40, -20). A zero width or height shifts nothing.
					if ((anchor & 2) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							y -= height / 2;
						} else {
							y -= width / 2;
						}
					} else if ((anchor & 32) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							y -= height;
						} else {
							y -= width;
						}
					}

					if ((anchor & 8) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							x -= width;
						} else {
							x -= height;
						}
					} else if ((anchor & 1) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							x -= width / 2;
						} else {
							x -= height / 2;
						}
					}

					int drawWidth = width == 0 ? srcWidth : width;
					int drawHeight = height == 0 ? srcHeight : height;
					Texture texture;
					if ((texture = image.getTexture()) == null) {
						return;
					}

					// This path pivots on the quad's centre, flips vertically, mirrors
					// horizontally for negative rotations, and returns without the corner
					// corrections below.
					if (flipY) {
						if (texture != null) {
							Color color = getSpriteBatch().getColor();
							getSpriteBatch().setColor(color.r, color.g, color.b, alpha);
							if (!tint.equals(Color.CLEAR)) {
								getSpriteBatch().setColor(tint.r, tint.g, tint.b, tint.a);
							}

							if (useLinearFilter) {
								Texture.TextureFilter filter = Texture.TextureFilter.Linear;
								texture.setFilter(filter, filter);
							}

							getSpriteBatch().draw(texture, (float)x, (float)y, (float)(drawWidth / 2), (float)(drawHeight / 2), (float)drawWidth, (float)drawHeight, 1.0F, 1.0F, (float)rotation, srcX, srcY, srcWidth, srcHeight, rotation < 0, true);
						}

						return;
					}

					// The quad pivots on its corner, so x and y move by the drawn size to keep the
					// rotated image in place. At 180° both move; at 270° only y moves. At 90° and
					// -270°, x moves by the final draw height.
					if (rotation != 180 && rotation != -180) {
						if (rotation == 270) {
							y += drawWidth;
						} else {
							int swap;
							if (rotation == -90) {
								// When the image's size equals the draw size converted by
								// scaleToDevice, the dimensions are kept. Otherwise width and
								// height swap before the offset is applied.
								if (image.width == scaleToDevice(drawWidth) && image.height == scaleToDevice(drawHeight)) {
									y += drawWidth;
								} else {
									swap = drawWidth;
									drawWidth = drawHeight;
									drawHeight = swap;
									y += drawWidth;
								}
							} else if (rotation == 90) {
								if (image.width == scaleToDevice(drawWidth) && image.height == scaleToDevice(drawHeight)) {
									x += drawHeight;
								} else {
									swap = drawWidth;
									drawWidth = drawHeight;
									drawHeight = swap;
									x += swap;
								}
							} else if (rotation == -270) {
								if (image.width == scaleToDevice(drawWidth) && image.height == scaleToDevice(drawHeight)) {
									x += drawHeight;
								} else {
									swap = drawWidth;
									drawWidth = drawHeight;
									drawHeight = swap;
									x += swap;
								}
							}
						}
					} else {
						x += drawWidth;
						y += drawHeight;
					}

					// Keeps the batch's RGB but replaces its alpha; a set tint then overrides all
					// four channels.
					Color color = getSpriteBatch().getColor();
					getSpriteBatch().setColor(color.r, color.g, color.b, alpha);
					if (!tint.equals(Color.CLEAR)) {
						getSpriteBatch().setColor(tint.r, tint.g, tint.b, tint.a);
					}

					if (texture != null) {
						if (useLinearFilter) {
							Texture.TextureFilter filter = Texture.TextureFilter.Linear;
							texture.setFilter(filter, filter);
						}

						getSpriteBatch().draw(texture, (float)x, (float)y, 0.0F, 0.0F, drawWidth, drawHeight, 1.0F, 1.0F, (float)rotation, srcX, srcY, srcWidth, srcHeight, rotation < 0, true);
					}

					return;
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
			return;
		}

		// Reached only when byte 18 exceeds 1; no drawing happens.
		if (spriteBatch == null) {
			disposeBatch();
		}

	}

	/**
	 * Uses the same positioning as drawTextureRotated but always pivots on the centre, adds 180°
	 * and passes no flip flags. It always sets Linear filtering and does not restrict 1x1 images.
	 * For non-negative rotations, the result is mirrored left to right compared with the flipY
	 * path of drawTextureRotated.
	 */
	public final void drawTextureFlipped(ImageData image, int srcX, int srcY, int srcWidth, int srcHeight, int rotation, int x, int y, int width, int height, int anchor) {
		if (GameConfig.getInstance().getByte(18) <= 1) {
			try {
				if (image != null && !isClipped()) {
					rotation = rotation / 5 * 5;
					x += offsetX;
					y += offsetY;
					x *= DataCenter.gI().zoomLevel;
					y *= DataCenter.gI().zoomLevel;
					if (srcWidth > 1 && srcHeight > 1) {
						srcX *= DataCenter.gI().zoomLevel;
						srcY *= DataCenter.gI().zoomLevel;
					}

					if ((anchor & 2) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							y -= height / 2;
						} else {
							y -= width / 2;
						}
					} else if ((anchor & 32) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							y -= height;
						} else {
							y -= width;
						}
					}

					if ((anchor & 8) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							x -= width;
						} else {
							x -= height;
						}
					} else if ((anchor & 1) != 0) {
						if (flipY || rotation != 90 && rotation != 270 && rotation != -270 && rotation != -90) {
							x -= width / 2;
						} else {
							x -= height / 2;
						}
					}

					int drawWidth = width == 0 ? srcWidth : width;
					int drawHeight = height == 0 ? srcHeight : height;
					Texture texture;
					if ((texture = image.getTexture()) != null) {
						Color color = getSpriteBatch().getColor();
						getSpriteBatch().setColor(color.r, color.g, color.b, alpha);
						if (!tint.equals(Color.CLEAR)) {
							getSpriteBatch().setColor(tint.r, tint.g, tint.b, tint.a);
						}

						Texture.TextureFilter filter = Texture.TextureFilter.Linear;
						texture.setFilter(filter, filter);
						getSpriteBatch().draw(texture, (float)x, (float)y, (float)(drawWidth / 2), (float)(drawHeight / 2), (float)drawWidth, (float)drawHeight, 1.0F, 1.0F, (float)(rotation + 180), srcX, srcY, srcWidth, srcHeight, false, false);
					}
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
			return;
		}

		if (spriteBatch == null) {
			disposeBatch();
		}

	}

	/**
	 * Divides by globalScale unless unscaled is set; for example, globalScale 2 turns 40 into 20.
	 */
	private int scaleToDevice(int value) {
		return unscaled ? value : (int)((float)value * (1.0F / (float)DataCenter.gI().globalScale));
	}

	/**
	 * x is already in device pixels and only the offset is zoomed. The vertical position comes
	 * solely from offsetY, centred by height/2. The source region is width×height from the
	 * texture's origin, drawn vertically flipped.
	 */
	public final void drawTextureSized(ImageData image, int width, int height, int x) {
		try {
			if (GameConfig.getInstance().getByte(18) > 1) {
				if (spriteBatch == null) {
					disposeBatch();
				}

			} else {
				if (image != null && !isClipped()) {
					x += offsetX * DataCenter.gI().zoomLevel;
					int drawY = offsetY * DataCenter.gI().zoomLevel - height / 2;
					Color color = getSpriteBatch().getColor();
					getSpriteBatch().setColor(color.r, color.g, color.b, alpha);
					if (!tint.equals(Color.CLEAR)) {
						getSpriteBatch().setColor(tint.r, tint.g, tint.b, tint.a);
					}

					Texture texture;
					if ((texture = image.getTexture()) != null) {
						Texture.TextureFilter filter = Texture.TextureFilter.Linear;
						texture.setFilter(filter, filter);
						getSpriteBatch().draw(texture, (float)x, (float)drawY, 0.0F, 0.0F, width, height, 1.0F, 1.0F, 0.0F, 0, 0, width, height, false, true);
					}
				}

			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	public final void drawText(int poolIndex, BitmapFont font, String text, int x, int y, int align, int color, float xShift) {
		// Caption.check's result is what gets drawn; a null result becomes an empty string below.
		String caption = Caption.check(text);

		try {
			if (GameConfig.getInstance().getByte(18) > 1) {
				if (spriteBatch == null) {
					disposeBatch();
				}

			} else {
				if (!isClipped()) {
					if (caption == null) {
						caption = "";
					}

					caption = caption.replaceAll("\n", "").trim();
					// Text whose colour equals Color.BLACK.toIntBits() is drawn with the outline
					// shader. Ending and restarting the batch flushes what is already queued
					// before the shader changes. The font colour is not changed, so it keeps
					// whatever was last set.
					if (color == Color.BLACK.toIntBits()) {
						// Black text is drawn with the outline shader
						try {
							ShaderProgram outline;
							if ((outline = ShaderPrograms.outlineShader) != null) {
								getSpriteBatch().end();
								getSpriteBatch().setShader(outline);
								getSpriteBatch().begin();
							}
						} catch (Exception e) {
						}
					} else {
						font.setColor(Utlis.createColor(color));
					}

					// poolIndex selects a pool in textLayoutPools. The returned layout belongs to
					// that pool and is drawn immediately, before any later call can reset it.
					GlyphLayout layout = layoutTextWithPool(font, caption, (Vector)textLayoutPools.get(poolIndex));
					int textWidth = (int)layout.width;
					int textHeight = (int)layout.height;
					// align 1 treats x as the right edge, align 2 as the centre, and anything else
					// as the left edge. y is then moved by half the text height. xShift is added
					// in device pixels after alignment.
					x = (x + offsetX) * DataCenter.gI().zoomLevel;
					y = (y + offsetY) * DataCenter.gI().zoomLevel;
					if (align == 1) {
						x -= textWidth;
					} else if (align == 2) {
						x -= textWidth / 2;
					}

					y -= textHeight / 2;
					if (color != Color.BLACK.toIntBits()) {
						font.setColor(Utlis.createColor(color));
						Color batchColor = getSpriteBatch().getColor();
						getSpriteBatch().setColor(batchColor.r, batchColor.g, batchColor.b, alpha);
						if (!tint.equals(Color.CLEAR)) {
							getSpriteBatch().setColor(tint.r, tint.g, tint.b, tint.a);
						}
					}

					Texture.TextureFilter filter = Texture.TextureFilter.Linear;
					font.getRegion().getTexture().setFilter(filter, filter);
					font.draw(getSpriteBatch(), layout, (float)x + xShift, (float)y);
					// clearShader installs the default shader, which also drops any shader set
					// earlier by setBrightness or setHue.
					if (color == Color.BLACK.toIntBits()) {
						clearShader();
					}
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must be called between batch begin and end, because end() throws otherwise; failures are
	 * printed. Contrast is fixed at 1.2. The shader stays installed until clearShader or another
	 * shader call.
	 */
	public final void setBrightness(float brightness) {
		try {
			ShaderProgram shader;
			if ((shader = ShaderPrograms.brightnessShader) != null) {
				getSpriteBatch().end();
				shader.begin();
				shader.setUniformf("contrast", 1.2F);
				shader.setUniformf("brightness", brightness);
				shader.end();
				getSpriteBatch().setShader(shader);
				getSpriteBatch().begin();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same begin/end rule as setBrightness, but failures are ignored silently.
	 */
	public final void setHue(float hue) {
		try {
			ShaderProgram shader;
			if ((shader = ShaderPrograms.hueShader) != null) {
				getSpriteBatch().end();
				shader.begin();
				shader.setUniformf("hue", hue);
				shader.end();
				getSpriteBatch().setShader(shader);
				getSpriteBatch().begin();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Has no try block, so calling it while the batch is not drawing throws to the caller.
	 */
	public final void clearShader() {
		getSpriteBatch().end();
		getSpriteBatch().setShader((ShaderProgram)null);
		getSpriteBatch().begin();
	}

	/**
	 * The sum of origin and screen values. For example, setBounds(10, …) with offsetX 5 gives 15 +
	 * 10 = 25; a later translate(3, 0) sets originX to -3, giving 12.
	 */
	public final int getScreenX() {
		return originX + screenX;
	}

	public final int getScreenY() {
		return originY + screenY;
	}

	/**
	 * Keeps the logical size for isClipped and builds the scissor rectangle in zoomed units. At
	 * zoom 2 with offset (5, 0), setBounds(10, 20, 100, 50) gives the rectangle (30, 40, 200,
	 * 100). Failures are swallowed.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		try {
			screenX = x + offsetX;
			screenY = y + offsetY;
			originX = x;
			originY = y;
			x += offsetX;
			y += offsetY;
			boundWidth = width;
			boundHeight = height;
			int scaledX = x * DataCenter.gI().zoomLevel;
			int scaledY = y * DataCenter.gI().zoomLevel;
			width *= DataCenter.gI().zoomLevel;
			height *= DataCenter.gI().zoomLevel;
			scissorBounds = new Rectangle(scaledX, scaledY, width, height);
			if (scissorActive) {
				popClip();
			}

			pushClip();
			scissorActive = true;

		} catch (Exception e) {
		}
	}

	/**
	 * Sets every bit of the top byte, so any alpha bits in the argument are overridden.
	 */
	public final void setOpaqueTint(int color) {
		tintColor = -16777216 | color;
	}

	/**
	 * Offsets accumulate, but the origin holds only the negated latest delta; two translate(3, 0)
	 * calls give offsetX 6 and originX -3.
	 */
	public final void translate(int dx, int dy) {
		offsetX += dx;
		offsetY += dy;
		originX = -dx;
		originY = -dy;
	}

	/**
	 * The origin pair set by translate is left unchanged.
	 */
	public final void resetOffset() {
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Nulling the field lets getSpriteBatch build a new batch on its next call.
	 */
	public final void disposeBatch() {
		try {
			if (spriteBatch != null) {
				spriteBatch.dispose();
				spriteBatch = null;
			}

		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	public static boolean isAppPaused() {
		return AppListener.gI().app.isPaused() != false ? true : false;
	}

	public static boolean ready;

	/**
	 * Centres the region on the zoomed position using device-pixel width and height. No clip
	 * check, alpha or tint is applied here, so the batch's current colour is used.
	 */
	public final void drawRegion(TextureRegion region, int x, int y, int width, int height) {
		if (GameConfig.getInstance().getByte(18) > 1) {
			if (spriteBatch == null) {
				disposeBatch();
			}

		} else {
			useLinearFilter = false;
			x += offsetX;
			y += offsetY;
			x *= DataCenter.gI().zoomLevel;
			y *= DataCenter.gI().zoomLevel;
			x -= width / 2;
			y -= height / 2;
			Vector2 position = new Vector2((float)x, (float)y);
			drawRegionRaw(getSpriteBatch(), region, position, (float)width, (float)height);
			useLinearFilter = true;
		}
	}

	/**
	 * Both terms multiplied by 0.0F add nothing, so the region's own UVs fill the given rectangle
	 * at the given position.
	 */
	private static void drawRegionRaw(SpriteBatch batch, TextureRegion region, Vector2 position, float width, float height) {
		batch.draw(region.getTexture(), position.x, position.y + height * 0.0F, width, height, region.getU(), region.getV(), region.getU2(), region.getV2() + (region.getV() - region.getV2()) * 0.0F);
	}
}
