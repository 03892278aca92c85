/*
 * A multi-line text field that wraps its text with the large font to width - 10 and tracks the
 * cursor as (cursorLine, cursorCol) within the wrapped lines. Each edit joins the lines into one
 * flat string, adding a space after any non-final line that lacks one, and splices it at the
 * cursor's flat offset. placeCursor then re-wraps the result and maps that offset back to a line
 * and column. When the text is empty, lines hold the wrapped defaultText as a placeholder.
 * handleKey drives edits from key input, and its finally block re-wraps the text and clamps the
 * cursor.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

public class TextEditBox extends TextField {

	private String[] lines;

	private int lineHeight;

	private int lineCount;

	public TextEditBox(final int cx, final int cy, final int width, final String text, final WidgetContainer ct, final int n, final int lineCount) {
		super(cx, cy, width, text, ct, -11, 0);
		this.defaultText = text;
		super.parent = ct;
		super.eventId = -11;
		this.lineCount = lineCount;
		// One-line boxes use 18 px rows and taller boxes 14 px rows; a 3-line box is 3 * 14 + 4 =
		// 46 px high.
		this.lineHeight = ((lineCount == 1) ? 18 : 14);
		this.setXY(cx, cy);
		this.setSize(width, lineCount * this.lineHeight + 4);
		this.scrollBar = new ScrollBar((byte) 1, 0, 2, this.width, this.lineHeight * lineCount, this.lineHeight, lineCount);
		this.lines = mFont.wrapTextToArray(mFont.fontLarge, this.defaultText, this.width - 10);
		// Starting from empty text leaves lines holding the wrapped default text, with the scroll
		// index at 0.
		this.setText("");
	}

	@Override
	public final int getTextLength() {
		// Returns the flat offset where the cursor's line starts, counting one separator character
		// after each earlier line. Lines "ab" and "cde" with cursorLine 1 give 3.
		int n = 0;
		for (int i = 0; i < this.cursorLine; ++i) {
			n += this.lines[i].length() + 1;
		}
		return n;
	}

	@Override
	public final void setText(final String text) {
		if (text.equals("")) {
			this.cursorCol = 0;
			super.text = "";
		} else {
			super.text = text;
			if (!text.equals("")) {
				this.lines = mFont.wrapTextToArray(mFont.fontLarge, super.text, this.width - 10);
				// The list is scrolled to the cursor's line, and layoutLines runs before
				// clampIndex so the clamp sees the new row count.
				this.scrollBar.index = this.cursorLine;
				this.layoutLines();
				this.scrollBar.clampIndex();
				return;
			}
		}
		this.lines = mFont.wrapTextToArray(mFont.fontLarge, this.defaultText, this.width - 10);
		this.scrollBar.index = 0;
		this.scrollBar.clampIndex();
	}

	@Override
	public final void replaceText(final String src, final int start, final int cursorCol) {
		if (src.equals("")) {
			this.cursorCol = 0;
			super.text = "";
		} else {
			// Replaces the span from the cursor line's start + start to its start + the old
			// cursorCol with src.
			super.text = super.text.substring(0, this.getTextLength() + start) + src + super.text.substring(this.getTextLength() + this.cursorCol, super.text.length());
			if (!super.text.equals("")) {
				this.lines = mFont.wrapTextToArray(mFont.fontLarge, super.text, this.width - 10);
				// A new column past the end of its line carries onto the next line: on a
				// 5-character line, column 7 becomes column 1 of the following line.
				if ((this.cursorCol = cursorCol) > this.lines[this.cursorLine].length()) {
					this.cursorCol -= this.lines[this.cursorLine].length() + 1;
					++this.cursorLine;
				}
				this.scrollBar.index = this.cursorLine;
				this.layoutLines();
				this.scrollBar.clampIndex();
				return;
			}
		}
		this.lines = mFont.wrapTextToArray(mFont.fontLarge, this.defaultText, this.width - 10);
		this.scrollBar.index = 0;
		this.scrollBar.clampIndex();
	}

	private String filterInput(String substring) {
		// Input is cut to maxLength, and for inputType 2 it is parsed and printed back as an
		// integer: "007" becomes "7", and text that does not parse, including null, becomes "".
		if (substring != null && substring.length() > super.maxLength) {
			substring = substring.substring(0, super.maxLength);
		}
		if (super.inputType == 2) {
			try {
				substring = "" + Integer.parseInt(substring);
			} catch (Exception ex) {
				substring = "";
			}
		}
		return substring;
	}

	private void placeCursor(String s, int n) {
		s = this.filterInput(s);
		this.setText(s);
		for (int i = 0; i < this.lines.length; ++i) {
			String trim = this.lines[i];
			if (i < this.lines.length - 1 && !trim.endsWith(" ")) {
				trim = trim + " ";
			}
			if (n < trim.length()) {
				this.cursorLine = i;
				this.cursorCol = n;
				break;
			}
			n -= trim.length();
			this.cursorLine = i;
			this.cursorCol = trim.length();
		}
	}

	@Override
	protected final void deleteChar(final boolean b) {
		try {
			if (this.text.equals("")) {
				return;
			}
			// The false branch removes the character under the cursor and keeps the cursor at the
			// same flat offset. When nothing follows the cursor, the substring throws and the
			// catch leaves the text unchanged.
			if (!b) {
				int i = 0;
				String s = "";
				String[] lines = {""};
				if (this.text.length() > 0) {
					lines = this.lines;
				}
				for (int j = 0; j < lines.length; ++j) {
					String s2 = lines[j];
					if (j < lines.length - 1 && !s2.endsWith(" ")) {
						s2 = s2 + " ";
					}
					if (this.cursorLine == j) {
						s2 = s2.substring(0, this.cursorCol) + s2.substring(this.cursorCol + 1, s2.length());
						i += this.cursorCol;
					} else if (j < this.cursorLine) {
						i += s2.length();
					}
					s += s2;
				}
				this.placeCursor(this.filterInput(s), i);
				return;
			}
			// The true branch removes the character before the cursor and moves the offset back
			// one, never below 0.
			int k = 0;
			String s3 = "";
			String[] lines2 = {""};
			if (this.text.length() > 0) {
				lines2 = this.lines;
			}
			for (int l = 0; l < lines2.length; ++l) {
				String s4 = lines2[l];
				if (l < lines2.length - 1 && !s4.endsWith(" ")) {
					s4 = s4 + " ";
				}
				if (this.cursorLine == l) {
					if (this.cursorCol > 0) {
						s4 = s4.substring(0, this.cursorCol - 1) + s4.substring(this.cursorCol, s4.length());
					}
					k += this.cursorCol - 1;
				} else if (l < this.cursorLine) {
					k += s4.length();
				}
				s3 += s4;
			}
			if (k < 0) {
				k = 0;
			}
			this.placeCursor(s3, k);
		} catch (Exception ex) {
		}
	}

	private void insertText(final String s) {
		int i = 0;
		String s2 = "";
		String[] lines = {""};
		if (this.text.length() > 0) {
			lines = this.lines;
		}
		for (int j = 0; j < lines.length; ++j) {
			String s3 = lines[j];
			if (j < lines.length - 1 && !s3.endsWith(" ")) {
				s3 = s3 + " ";
			}
			if (this.cursorLine == j) {
				s3 = s3.substring(0, this.cursorCol) + s + s3.substring(this.cursorCol, s3.length());
				// The new offset lies just past the inserted text, so a paste leaves the cursor
				// after it.
				i += this.cursorCol + s.length();
			} else if (j < this.cursorLine) {
				i += s3.length();
			}
			s2 += s3;
		}
		this.placeCursor(s2, i);
	}

	@Override
	public final void handleKey() {
		// 1: refresh the text, 2: refresh the text and consume the input
		int n = 0;
		try {
			int n2;
			// A typed character from getChar takes priority; only when there is none is the raw
			// currentKey handled. n records what the finally block must do: 1 re-wraps and clamps,
			// and 2 also consumes the input.
			if ((n2 = super.offset.getChar()) == Integer.MIN_VALUE) {
				final int key;
				if ((key = super.offset.currentKey) == Integer.MIN_VALUE) {
					return;
				}
				n = 1;
				if (key == 10) {
					super.parent.onEvent(super.eventId, null, this);
					super.offset.consume();
				} else if (key == 127) {
					this.deleteChar(false);
					n = 2;
				} else if (key == 3) {
					this.cursorLine = 0;
					this.cursorCol = 0;
					// This return and the others below still pass through finally with n = 1, so
					// the cursor is clamped after it moves.
					return;
				} else if (key == 132) {
					this.cursorLine = this.lines.length - 1;
					this.cursorCol = this.lines[this.cursorLine].length();
					return;
				}
				if (key == 8 || key == -8 || key == 204) {
					this.deleteChar(true);
					n = 2;
				}
				if (key >= 32 && n != 2) {
					// On this key path a character is inserted only when the text is non-empty and
					// still shorter than maxLength.
					if (super.text.length() > 0 && super.text.length() < super.maxLength) {
						this.insertText(String.valueOf((char) key));
					}
					n = 2;
				}
				super.lastKey = Integer.MIN_VALUE;
				// Left and right movement wrap across line ends. Up and down only change
				// cursorLine, and clampCursor in finally keeps it within range.
				if (super.offset.pressed[4]) {
					if (this.cursorCol > 0) {
						--this.cursorCol;
					} else if (this.cursorLine > 0) {
						--this.cursorLine;
						this.cursorCol = this.lines[this.cursorLine].length();
					}
				} else if (super.offset.pressed[6]) {
					if (this.cursorCol < this.lines[this.cursorLine].length()) {
						++this.cursorCol;
					} else if (this.cursorLine < this.lines.length - 1) {
						++this.cursorLine;
						this.cursorCol = 0;
					}
				} else if (super.offset.pressed[2]) {
					--this.cursorLine;
				} else if (super.offset.pressed[8]) {
					++this.cursorLine;
				} else if (key == 19) {
					this.deleteChar(true);
					n = 2;
				} else {
					// Keys not handled here are kept in lastKey.
					super.lastKey = key;
				}
				return;
			}
			n = 2;
			final char c = (char) n2;
			if (n2 == 22) {// ctrl+v
				final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				final DataFlavor stringFlavor = DataFlavor.stringFlavor;
				if (systemClipboard.isDataFlavorAvailable(stringFlavor)) {
					final String s = (String) systemClipboard.getData(stringFlavor);
					this.insertText(s);
					// After a paste the cursor moves to the end of the whole text, not to the end
					// of the pasted part.
					this.cursorLine = this.lines.length - 1;
					this.cursorCol = this.lines[this.cursorLine].length();
				}
			} else if (c == '\u007f' /* delete */) {
				this.deleteChar(false);
			} else if (c == '\b' /* backspace */) {
				this.deleteChar(true);
			} else if (super.text.length() >= 0 && super.text.length() < super.maxLength) {
				this.insertText(String.valueOf(c));
			}
		} catch (Exception ex) {
		} finally {
			if (n == 2) {
				this.setText(super.text);
				this.clampCursor();
				super.offset.consume();
			} else if (n == 1) {
				this.setText(super.text);
				this.clampCursor();
			}
		}
	}

	private void clampCursor() {
		// The cursor is clamped to the existing lines and then to the length of its own line,
		// where the cursor may sit just past the last character.
		if (this.cursorLine <= 0 || this.lines == null) {
			this.cursorLine = 0;
		}
		if (this.cursorLine >= this.lines.length) {
			this.cursorLine = this.lines.length - 1;
		}
		if (this.cursorCol <= 0) {
			this.cursorCol = 0;
		}
		if (this.cursorCol >= this.lines[this.cursorLine].length()) {
			this.cursorCol = this.lines[this.cursorLine].length();
		}
	}

	@Override
	protected final void layoutLines() {
		// The scroll list keeps its start padding and gets one row of lineHeight for each wrapped
		// line.
		this.scrollBar.setItems(this.scrollBar.startPad, this.lineHeight, this.lines.length);
	}

	@Override
	public final void update() {
		this.scrollBar.animate();
	}

	@Override
	public final void onPointerPressed(final GuiEvent ev, int x, final int y) {
		// The 5 px shift aligns x with the text's left margin before it is compared with character
		// widths.
		x -= 5;
		try {
			switch (ev.type) {
				case -1001: {
					// With empty text a press only opens the text dialog; otherwise the hovered
					// row becomes the cursor line.
					if (this.text.equals("")) {
						final String text = this.text;
						final String defaultText = this.defaultText;
						final int maxLength = super.maxLength;
						final int inputType = super.inputType;
						GraphicsUtil.showTextDialog(this, text, defaultText);
					} else if (ev.target.hoverIndex >= 0) {
						this.cursorLine = ev.target.hoverIndex;
						int n2 = 0;
						final String s = this.lines[this.cursorLine];
						for (int i = 0; i < s.length(); ++i) {
							final int n3 = n2;
							// Each column's boundary is the width of the text before the character
							// plus half that character's width. With 8 px characters the
							// boundaries are 4, 12 and 20, so x = 10 gives column 1. A press past
							// the last boundary puts the cursor at the end of the line.
							n2 = mFont.getTextWidth(mFont.fontLarge, s.substring(0, i))
									+ mFont.getTextWidth(mFont.fontLarge, "" + s.charAt(i)) / 2;
							if (n3 <= x && x <= n2) {
								this.cursorCol = i;
								break;
							}
							if (i == s.length() - 1) {
								this.cursorCol = s.length();
							}
						}
						final String text2 = this.text;
						final String defaultText2 = this.defaultText;
						final int maxLength2 = super.maxLength;
						final int inputType2 = super.inputType;
						GraphicsUtil.showTextDialog(this, text2, defaultText2);
						break;
					}
					break;
				}
			}
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	@Override
	public final void draw(final CanvasRenderer g) {
		if (super.visible) {
			g.setTintColor(-3089954);
		}
		this.drawDialogFrame(g, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
		g.resetTint();
		this.drawChild(g, this.scrollBar);
		if (!this.text.equals("")) {
			for (int i = 0; i < this.lines.length; ++i) {
				if (this.scrollBar.isVisibleIndex(i)) {
					mFont.drawText(mFont.fontLarge, g, this.lines[i], 6, this.lineHeight / 2 + i * this.lineHeight - 1, 0, -1, -16777216);
				}
			}
		} else if (!super.visible) {
			// The placeholder lines are drawn only when the text is empty and visible is false, in
			// a different colour from real text.
			for (int j = 0; j < this.lines.length; ++j) {
				if (this.scrollBar.isVisibleIndex(j)) {
					mFont.drawText(mFont.fontLarge, g, this.lines[j], 6, this.lineHeight / 2 + j * this.lineHeight - 1, 0, -4738643, 0);
				}
			}
		}
		// The cursor blinks, showing on 4 of every 20 ticks (tick values 16 to 19 mod 20).
		if (super.visible && DataCenter.gI().gameTick % 20 > 15) {
			try {
				g.setOpaqueTint(11382189);
				final String s = this.lines[this.cursorLine];
				int measureTextWidth;
				if ((measureTextWidth = mFont.measureTextWidth(mFont.fontLarge, s.substring(0, this.cursorCol))) < 0) {
					measureTextWidth = 0;
				}
				g.drawSolidRect(measureTextWidth + 1 + 5,
						this.cursorLine * this.lineHeight + this.lineHeight / 2 - 7 - 1, 1, 16);
			} catch (Exception ex2) {
			}
		}
		clearBackground(g);
	}
}
