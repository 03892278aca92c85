/*
 * Holds seven shared font handles, each paired by slot index with a FontRenderer, and sends
 * measuring, wrapping and drawing through the renderer that the handle's activeRendererIndex
 * selects. The static block builds handles and renderers in step, and initializeFontRenderers must
 * run before use, because getRenderer returns null while the index is -1. Renderer widths are in
 * zoomed pixels: the width methods divide by DataCenter's zoomLevel and round up, while wrapText
 * multiplies its limit by the zoom instead. Drawing calls first ask isRenderingDisabled, and each
 * Hashtable cache is cleared whole once it passes 500 entries.
 */
package dnd;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.AnimationData;
import unnamed.CanvasRenderer;
import unnamed.FontRenderer;
import unnamed.GameConfig;
import unnamed.KeywordTable;
import unnamed.TextLabel;
import unnamed.TypedName;
import unnamed.WorldScreen;

public class mFont {

	public static mFont fontDefault;
	public static mFont fontSecondary;
	public static mFont fontLarge;
	public static mFont fontMedium;
	public static mFont fontSmall;
	public static mFont fontTiny;
	public static mFont fontExtraLarge;

	/**
	 * Parallel to fonts: once loaded, fonts[i] draws through fontRenderers[i].
	 */
	public static FontRenderer[] fontRenderers = new FontRenderer[7];
	public static mFont[] fonts = new mFont[7];

	/**
	 * Slot in fontRenderers, or -1 while no renderer has loaded for this handle.
	 */
	public byte activeRendererIndex = -1;

	static {
		// Fixes the slot-to-name mapping, so slot 0 is fontLarge and slot 5 is fontDefault. Each
		// renderer gets its slot number here but is not loaded until initializeFontRenderers.
		for (int i = 0; i < fonts.length; i++) {
			fonts[i] = new mFont();
			switch (i) {
			case 0:
				fontLarge = fonts[i];
				break;
			case 1:
				fontMedium = fonts[i];
				break;
			case 2:
				fontSmall = fonts[i];
				break;
			case 3:
				fontExtraLarge = fonts[i];
				break;
			case 4:
				fontTiny = fonts[i];
				break;
			case 5:
				fontDefault = fonts[i];
				break;
			case 6:
				fontSecondary = fonts[i];
				break;
			}
			fontRenderers[i] = new FontRenderer(i);
		}
	}

	/**
	 * Private, so the static block's seven instances are the only ones.
	 */
	private mFont() {

	}

	/**
	 * Callers dereference the result without a check, so using a handle whose renderer failed to
	 * load throws NullPointerException.
	 */
	private FontRenderer getRenderer() {
		if (activeRendererIndex >= 0 && activeRendererIndex < fontRenderers.length) {
			return fontRenderers[activeRendererIndex];
		}

		return null;
	}

	public static String charset = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()"
			+ "aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstu"
			+ "úùủũụưứừửữựvxyýỳỷỹỵzw" + "AÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNO"
			+ "ÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";

	/**
	 * Label layouts built by createAnimationData, keyed by scale, original color and original
	 * text.
	 */
	public Hashtable animationCache = new Hashtable();
	/**
	 * TypedName entries keyed by renderer index, "#" and text, holding the total width that
	 * drawTextAnimated3 measured on an earlier call.
	 */
	public static Hashtable rankingCache = new Hashtable();

	public static void initializeFontRenderers() {

		// An exception is swallowed and ends the loop, so later handles keep their current index,
		// which is -1 at startup.
		try {
			for (byte i = 0; i < fontRenderers.length; i++) {
				if (fontRenderers[i].load()) {
					fonts[i].activeRendererIndex = i;
				} else {
					fonts[i].activeRendererIndex = -1;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plain integer division truncates here, unlike the width methods, which round up.
	 */
	public static int getLineHeight(mFont font) {
		return font.getRenderer().lineHeight / DataCenter.gI().zoomLevel;
	}

	public static int measureTextWidth(mFont font, String text) {
		FontRenderer renderer = font.getRenderer();
		int textWidth;

		if (renderer.widthCache.get(text) != null) {
			textWidth = ((Integer) renderer.widthCache.get(text)).intValue();
		} else {
			int rawWidth = CanvasRenderer.getTextWidth(renderer.bitmapFont, text);
			textWidth = rawWidth;
			// A multi-character string has one charSpacing taken off its raw bitmap width.
			if (text.length() > 1) {
				textWidth -= renderer.charSpacing;
			}
			if (renderer.widthCache.size() > 500) {
				renderer.widthCache.clear();
			}
			// Zero widths are never cached, so such strings are measured again on every call.
			if (rawWidth > 0) {
				renderer.widthCache.put(text, Integer.valueOf(textWidth));
			}
		}

		// Ceiling division back to screen units: with zoom 2, a width of 15 gives 15/2 = 7 plus 1
		// for the remainder, so 8.
		return textWidth / DataCenter.gI().zoomLevel
				+ ((textWidth % DataCenter.gI().zoomLevel != 0) ? 1 : 0);
	}

	/**
	 * Same rounding as measureTextWidth, but measures through renderer.getWidth instead of
	 * CanvasRenderer.getTextWidth and the width cache.
	 */
	public static int getTextWidth(mFont font, String text) {
		int textWidth = font.getRenderer().getWidth(text);
		return textWidth / DataCenter.gI().zoomLevel
				+ ((textWidth % DataCenter.gI().zoomLevel != 0) ? 1 : 0);
	}

	public static int calculateTextWidth(mFont font, String text) {
		int textWidth = font.getRenderer().getWidth(text);
		return textWidth / DataCenter.gI().zoomLevel
				+ ((textWidth % DataCenter.gI().zoomLevel != 0) ? 1 : 0);
	}

	/**
	 * An empty array yields 0.
	 */
	public static int getMaxTextWidth(mFont font, String[] lines) {
		int maxWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			int lineWidth = calculateTextWidth(font, lines[i]);
			if (lineWidth > maxWidth) {
				maxWidth = lineWidth;
			}
		}
		return maxWidth;
	}

	public static Vector wrapText(mFont font, String text, int maxWidth) {
		FontRenderer renderer = font.getRenderer();
		// Both real newlines and literal "\n" sequences become standalone "\n" words
		String processedText = text.replaceAll("\\n", " \n ");
		String tempText = "";
		for (int i = 0; i < processedText.length(); i++) {
			if (processedText.charAt(i) == '\\' && i + 1 < processedText.length()
					&& processedText.charAt(i + 1) == 'n') {
				tempText = tempText + " \n ";
				i++;
			} else {
				tempText = tempText + processedText.charAt(i);
			}
		}
		processedText = tempText;
		// From here on, every width is in the renderer's zoomed pixels, so a limit of 50 at zoom 2
		// becomes 100.
		maxWidth *= DataCenter.gI().zoomLevel;
		Vector lines = new Vector();
		String[] words = Utlis.split(processedText, " ");
		Vector wordList = new Vector();
		// Words wider than a line are broken into pieces that fit
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			// The test is strict, so a word exactly as wide as the line goes to the splitting
			// branch.
			if (renderer.getWidth(word) < maxWidth) {
				wordList.add(word);
			} else {
				String accumulated = "";
				for (int j = 0; j < word.length(); j++) {
					accumulated = accumulated + word.charAt(j);
					// When one more character reaches the limit, the piece without it is emitted
					// and that character starts the next piece. A single character that is already
					// too wide is emitted on its own.
					if (renderer.getWidth(accumulated) >= maxWidth) {
						if (accumulated.length() > 1) {
							wordList.add(accumulated.substring(0, accumulated.length() - 1));
							accumulated = "" + word.charAt(j);
						} else {
							wordList.add(accumulated);
							accumulated = "";
						}
					}
				}
				if (accumulated.length() > 0) {
					wordList.add(accumulated);
				}
			}
		}
		// Rejoins the pieces with single spaces, so each word occupies its length in totalText
		// followed by one space. The offsets below depend on this layout.
		words = new String[wordList.size()];
		String totalText = "";
		for (int i = 0; i < wordList.size(); i++) {
			words[i] = (String) wordList.get(i);
			totalText = totalText + (String) wordList.get(i);
			if (i < wordList.size() - 1) {
				totalText = totalText + " ";
			}
		}
		// lineStart and lineEnd are character offsets into totalText, and currentLineWidth sums
		// zoomed widths for the line in progress.
		KeywordTable pendingKeyword = null;
		int lineEnd = 0;
		int lineStart = 0;
		int currentLineWidth = 0;
		boolean isFirstLineInParagraph = false;
		for (int i = 0; i < words.length; i++) {
			// A "\n" word or an overflowing word closes the current line, and word i then begins
			// the next one.
			if (words[i].equals("\n") || currentLineWidth + renderer.getWidth(words[i]) > maxWidth) {
				// A line that follows a newline is fully trimmed, which drops its leading "\n "
				// characters. Other lines keep their leading text.
				if (isFirstLineInParagraph) {
					lines.addElement(totalText.substring(lineStart, lineEnd).trim());
					isFirstLineInParagraph = false;
				} else {
					String trimmedLine = totalText.substring(lineStart, lineEnd);
					lines.addElement(Utlis.trimTrailingWhitespace(trimmedLine));
				}
				// lineEnd sits on the first character of word i, so the new line starts there.
				lineStart = lineEnd;
				currentLineWidth = 0;
				// Carry a zero-width keyword (e.g. a color tag) over to the start of the new line
				if (pendingKeyword != null) {
					// For a newline, the keyword text replaces the space after the "\n". The
					// newline, the keyword and the next word then join into one token, which is
					// why the check below uses startsWith instead of equals.
					if (words[i].equals("\n")) {
						totalText = totalText.substring(0, lineEnd) + totalText.substring(lineEnd, lineEnd + 1)
								+ pendingKeyword.text + totalText.substring(lineEnd + 2, totalText.length());
					} else {
						totalText = totalText.substring(0, lineEnd) + pendingKeyword.text
								+ totalText.substring(lineEnd, totalText.length());
					}
					// Re-splits because the insertion shifted the offsets in totalText and
					// lengthened word i.
					words = Utlis.split(totalText, " ");
					pendingKeyword = null;
				}
				if (words[i].startsWith("\n")) {
					isFirstLineInParagraph = true;
				}
			}
			// Walks word i from lineEnd. Each keyword found at that point adds its zoomed width
			// plus charSpacing and is skipped as a whole.
			for (int j = 0; j < words[i].length(); j++) {
				KeywordTable keyword = FontRenderer.findKeyword(totalText.substring(lineEnd));
				if (keyword != null) {
					int advance = keyword.width * DataCenter.gI().zoomLevel + renderer.charSpacing;
					currentLineWidth += advance;
					// The extra length-1 here, plus the increments that follow, advance j and
					// lineEnd by the keyword's full length.
					j += keyword.text.length() - 1;
					lineEnd += keyword.text.length() - 1;
					// A zero-width keyword, such as a color change, is held so it can be repeated
					// at the start of the next line.
					if (keyword.width <= 0) {
						pendingKeyword = keyword;
					}
					lineEnd++;
				} else {
					// With no keyword at lineEnd, the rest of the word plus a space is measured in
					// one call, and lineEnd jumps to the word's end.
					int[] keywordIndex = FontRenderer.findKeywordIndex(totalText.substring(lineEnd).split("\n")[0]);
					if (keywordIndex != null) {
						pendingKeyword = KeywordTable.entries[keywordIndex[0]];
					}
					currentLineWidth += renderer.getWidth(
							totalText.substring(lineEnd, lineEnd + words[i].length() - j) + " ");
					lineEnd = lineEnd + words[i].length() - j;
					break;
				}
			}
			byte lineGap = renderer.lineSpacing;
			byte charGap = renderer.charSpacing;
			// Steps over the separating space so lineEnd lands on the next word.
			lineEnd++;
			// The last word flushes everything from lineStart to the end of the text as the final
			// line.
			if (i == words.length - 1) {
				String finalLine = totalText.substring(lineStart, totalText.length());
				lines.addElement(Utlis.trimTrailingWhitespace(finalLine));
			}
		}
		return lines;
	}

	public static Vector wrapTextLegacy(mFont font, String text, int maxWidth) {
		return font.getRenderer().wrap(text, maxWidth);
	}

	/**
	 * Same wrapping as wrapTextLegacy, copied into an array.
	 */
	public static String[] wrapTextToArray(mFont font, String text, int maxWidth) {
		Vector lines = font.getRenderer().wrap(text, maxWidth);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawText(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color1,
			int color2) {
		if (isRenderingDisabled()) {
			return;
		}
		font.getRenderer().drawString(CanvasRenderer.fontForStyle(font.activeRendererIndex), color1, color2, g, text, x,
				y, align);
	}

	/**
	 * Only text and x come from the caller. The colors and the remaining layout arguments are
	 * fixed constants.
	 */
	public static void drawTextToPixmap(mFont font, Pixmap pixmap, String text, int x, int y, int align, int color1,
			int color2) {
		if (isRenderingDisabled()) {
			return;
		}
		font.getRenderer().drawToPixmap(0xffcaf5c4, 0xff000000, pixmap, text, x, 8, 2, true);
	}

	/**
	 * The second color is always 0.
	 */
	public static void drawTextSimple(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color) {
		if (isRenderingDisabled()) {
			return;
		}
		font.getRenderer().drawString(CanvasRenderer.fontForStyle(font.activeRendererIndex), color, 0, g, text, x, y,
				align);
	}

	public static void drawTextWithOutline(mFont font, CanvasRenderer g, String text, int x, int y, int align,
			int color1, int color2) {
		if (isRenderingDisabled()) {
			return;
		}
		font.getRenderer().drawString(CanvasRenderer.fontForStyle(font.activeRendererIndex), color1, color2, g, text, x,
				y, align);
	}

	/**
	 * Uses the given BitmapFont with fontDefault's renderer and always passes alignment 2 in place
	 * of anchor.
	 */
	public static void drawBitmapFontText(BitmapFont bitmapFont, CanvasRenderer g, String text, int x, int y, int anchor,
			int color1, int color2) {
		if (isRenderingDisabled()) {
			return;
		}
		fontDefault.getRenderer().drawString(bitmapFont, color1, color2, g, text, x, y, 2);
	}

	/**
	 * Mode 0 with one highlighted character, which steps forward one place every speed ticks and
	 * wraps around.
	 */
	public static void drawTextAnimated(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color,
			int speed, int yOffset) {
		if (isRenderingDisabled()) {
			return;
		}
		drawTextAnimated3(font, g, text, x, y, align, color, speed, yOffset, 0, 1);
	}

	/**
	 * Draws with fixed settings: alignment 2, color -2560, speed 2, yOffset 1, mode 0 and three
	 * highlighted characters.
	 */
	public static void drawTextAnimated2(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color,
			int speed, int yOffset, int mode) {
		if (isRenderingDisabled()) {
			return;
		}
		drawTextAnimated3(font, g, text, x, y, 2, -2560, 2, 1, 0, 3);
	}

	public static void drawTextAnimated3(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color,
			int speed, int yOffset, int mode, int dotCount) {
		if (isRenderingDisabled()) {
			return;
		}
		// Empty text or a speed of 0 divides by zero here.
		int currentIndex = DataCenter.gI().gameTick / speed % text.length();

		// Mode 1 sweeps back and forth instead of wrapping around
		switch (mode) {
		case 1:
			// Counts over twice the length and mirrors the second half. For length 4, a step count
			// of 5 gives 5 % 8 = 5, then 5 % 4 = 1, and since 5 >= 4 the index is 4-1-1 = 2. The
			// sequence runs 0,1,2,3,3,2,1,0.
			currentIndex = DataCenter.gI().gameTick / speed % (text.length() << 1) % text.length();
			if (DataCenter.gI().gameTick / speed % (text.length() << 1) >= text.length()) {
				currentIndex = text.length() - 1 - currentIndex;
			}
			break;
		default:
			break;
		}

		int charIndex = currentIndex;
		BitmapFont bitmapFont = CanvasRenderer.fontForStyle(font.activeRendererIndex);
		// With no BitmapFont for this style, the renderer draws the text and then highlights each
		// index itself.
		if (bitmapFont == null) {
			font.getRenderer().drawColored(color, 0, g, text, x, y, align);
			for (int i = 0; i < dotCount; i++) {
				font.getRenderer().drawHighlight(mode == 0 ? charIndex - i : charIndex + i, g, text, x, y, align);
			}
		} else {
			// Trailing indices can fall outside the text. Those never match a character, so fewer
			// highlights are drawn near the ends.
			int[] indices = new int[dotCount];
			for (int i = 0; i < indices.length; i++) {
				if (mode == 0) {
					indices[i] = charIndex - i;
				} else {
					indices[i] = charIndex + i;
				}
			}

			String cacheKey = font.activeRendererIndex + "#" + text;
			TypedName cachedWidth = (TypedName) rankingCache.get(cacheKey);

			// Alignment 2 centers on the width cached by a previous call, or measures the width
			// when no entry exists yet.
			if (align == 2) {
				if (cachedWidth == null) {
					x -= getTextWidth(font, text) / 2;
				} else {
					x -= cachedWidth.value / 2;
				}
			}

			int xOffset = 0;
			for (int i = 0; i < text.length(); i++) {
				String charStr = text.substring(i, i + 1);
				boolean animated = false;
				for (int j = 0; j < indices.length; j++) {
					if (i == indices[j]) {
						// Highlighted characters are raised by yOffset and drawn in color -1. All
						// other characters stay on y in the caller's color.
						g.drawText(font.activeRendererIndex, bitmapFont, charStr, x + xOffset, y + yOffset, 0, -1,
								0.0f);
						animated = true;
					}
				}
				if (!animated) {
					g.drawText(font.activeRendererIndex, bitmapFont, charStr, x + xOffset, y, 0, color, 0.0f);
				}

				// The summed per-character widths become the width that is cached for the next
				// call's centering.
				xOffset += getTextWidth(font, charStr);
			}

			// An existing entry is stored again unchanged, so its width comes from the first call.
			if (cachedWidth == null) {
				cachedWidth = new TypedName(font.activeRendererIndex, cacheKey, xOffset);
			}

			if (rankingCache.size() > 500) {
				rankingCache.clear();
			}
			rankingCache.put(cachedWidth.label, cachedWidth);
		}
	}

	public static void drawDefaultText(CanvasRenderer g, String text, int x, int y, int align, int flags) {
		if (isRenderingDisabled()) {
			return;
		}
		g.drawText(0, CanvasRenderer.fontForStyle(0), text, x, y, align, flags, 0.0f);
	}

	public static int drawTextWithMetrics(mFont font, CanvasRenderer g, String text, int x, int y, int align,
			int color1, int color2) {
		if (isRenderingDisabled()) {
			return 0;
		}
		// Returns the renderer's drawStringMeasured result, or 0 when drawing is skipped.
		return font.getRenderer().drawStringMeasured(font, CanvasRenderer.fontForStyle(font.activeRendererIndex),
				color1, color2, g, text, x, y, align);
	}

	public static int drawTextWithMetrics2(mFont font, CanvasRenderer g, String text, int x, int y, int align,
			int color1, int color2) {
		if (isRenderingDisabled()) {
			return 0;
		}
		// Draws with CanvasRenderer.scaledBaseFont(75) instead of the font's own style.
		return font.getRenderer().drawStringMeasured(font, CanvasRenderer.scaledBaseFont(75), color1, color2, g, text,
				x, y, align);
	}

	public static void drawTextBlinking(mFont font, CanvasRenderer g, String text, int x, int y, int align, int color1,
			int color2, int blinkSpeed, int blinkInterval) {
		if (isRenderingDisabled()) {
			return;
		}
		// The second half of each interval shows white and the first half shows color2. With an
		// interval of 20, tick positions 10 to 19 are white. Text is always centered with
		// alignment 2.
		if (Utlis.positive(DataCenter.gI().gameTick % blinkInterval) >= blinkInterval / 2) {
			font.getRenderer().drawString(CanvasRenderer.fontForStyle(font.activeRendererIndex), 0xffffffff, 0, g, text,
					x, y, 2);
		} else {
			font.getRenderer().drawString(CanvasRenderer.fontForStyle(font.activeRendererIndex), color2, 0, g, text, x,
					y, 2);
		}
	}

	public static String[] splitTextInHalf(String text, int unused) {
		Vector words = new Vector();
		String remainingText = text;
		// Cuts at each space. The remainder keeps that space at index 0, which the loop skips
		// after its reset, and consecutive spaces produce empty words.
		for (int i = 0; i < remainingText.length(); i++) {
			if (remainingText.charAt(i) == ' ') {
				words.addElement(remainingText.substring(0, i).trim());
				remainingText = remainingText.substring(i);
				i = 0;
			}
		}
		words.addElement(remainingText.trim());
		String[] result = new String[2];
		int currentLine = 0;
		int wordCount = 0;

		// The first size/2 words go to result[0], trimmed, and the rest go to result[1]. With five
		// words the halves get two and three, and result[1] keeps a trailing space. With one word,
		// size/2 is 0 and is never reached, so result[0] keeps a trailing space and result[1]
		// stays null.
		for (int i = 0; i < words.size(); i++) {
			if (result[currentLine] == null) {
				result[currentLine] = "";
			}
			result[currentLine] = result[currentLine] + words.elementAt(i).toString() + " ";
			wordCount++;
			if (wordCount == words.size() / 2) {
				result[currentLine] = result[currentLine].trim();
				wordCount = 0;
				currentLine++;
				if (currentLine >= 2) {
					currentLine = 1;
					result[currentLine] = result[currentLine] + " ";
				}
			}
		}
		return result;
	}

	private static boolean isRenderingDisabled() {
		// A config byte 18 above 1, or a paused app, suppresses all drawing.
		if (GameConfig.getInstance().getByte(18) > 1) {
			return true;
		}
		try {
			if (AppListener.gI().app.isPaused()) {

				return true;
			}
			// On a WorldScreen, the answer is CanvasRenderer.ready. Any other screen resets ready
			// to false and allows drawing.
			if (DataCenter.gI().currentScreen instanceof WorldScreen) {
				return CanvasRenderer.ready;
			}
			CanvasRenderer.ready = false;
		} catch (Exception e) {
		}
		return false;
	}

	public AnimationData createAnimationData(String text, int color, BitmapFont font) {
		// The key is built before color and text are changed below, so it reflects the caller's
		// arguments.
		String cacheKey = font.getScaleX() + "_" + color + "_" + text;
		AnimationData animData = (AnimationData) animationCache.get(cacheKey);
		if (animData == null) {
			animData = new AnimationData();
			animData.key = cacheKey;
			animData.width = 0.0f;
			String lowerText = text.toLowerCase();
			// Split the text into plain runs and keyword entries (icons or color changes)
			for (int startPos = 0; startPos < lowerText.length() - 1
					&& animData.labels.size() <= 10; startPos++) {
				for (int offset = 2; offset <= 8; offset++) {
					int endPos = startPos + offset;
					if (endPos > text.length()) {
						endPos = text.length();
					}
					KeywordTable keyword = (KeywordTable) KeywordTable.byText.get(lowerText.substring(startPos, endPos));
					if (keyword != null) {
						String keywordText = keyword.text;
						String prefix = text.substring(0, startPos);
						if (prefix.length() > 0) {
							TextLabel prefixLabel = new TextLabel(activeRendererIndex, font, prefix, color);
							animData.width += prefixLabel.width;
							animData.labels.add(prefixLabel);
						}
						// Icon keywords become their own fixed-width label. Any other keyword
						// changes the color for the text that follows.
						if (keyword.iconId > 0) {
							TextLabel keywordLabel = new TextLabel(keyword.iconId, keyword.width);
							animData.width += keywordLabel.width;
							animData.labels.add(keywordLabel);
						} else {
							color = keyword.color;
						}
						text = text.substring(startPos + keywordText.length(), text.length());
						lowerText = lowerText.substring(startPos + keyword.text.length(), lowerText.length());
						// Setting startPos to -1 restarts the scan at 0 on the shortened text
						// after the loop's increment.
						startPos = -1;
						break;
					}
				}
			}
			if (text.length() > 0) {
				TextLabel remainingLabel = new TextLabel(activeRendererIndex, font,
						text.substring(0, text.length()), color);
				animData.width += remainingLabel.width;
				animData.labels.add(remainingLabel);
			}
			if (animationCache.size() > 500) {
				animationCache.clear();
			}
			animationCache.put(cacheKey, animData);
		}

		return animData;
	}

}
