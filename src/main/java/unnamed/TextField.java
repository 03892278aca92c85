/*
 * Holds the text and a cursor column. handleKey turns the KeyState offset's pending character or
 * key into an insert, a delete, a cursor move or the Enter event. Every change to the text runs
 * layoutLines, and typed edits also run onTextChanged; both are empty hooks for subclasses. draw
 * paints the frame, then the text or the hint, then a blinking caret.
 */
package unnamed;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

/**
 * One-line text input. Keys reach it through its offset key state while it is the visible
 * (focused) child; Enter sends eventId to the parent. inputType 2 takes digits only. A press opens
 * GraphicsUtil.showTextDialog.
 */
public class TextField extends BaseWidget {
	public String text = "";
	public String defaultText;
	public int eventId;
	public int inputType;
	public int maxLength = Integer.MAX_VALUE;
	public int minValue = Integer.MIN_VALUE;
	public int maxValue = Integer.MAX_VALUE;
	public boolean emailField;
	public boolean clearOnOverflow;
	public boolean sendOnEnter;
	public int cursorLine;
	public int cursorCol;
	protected int lastKey;
	public ScrollBar scrollBar;

	/**
	 * type becomes eventId and func becomes inputType. The height is fixed at 22, and text starts
	 * empty, with defaultText as the hint.
	 */
	public TextField(int x, int y, int width, String text, WidgetContainer owner, int type, int func) {
		parent = owner;
		defaultText = text;
		eventId = type;
		inputType = func;
		setXY(x, y);
		setSize(width, 22);
	}

	public String getText() {
		return text;
	}

	/**
	 * Text set by the code is not an edit: onTextChanged runs only for typed changes (LoginPCScreen
	 * sets its fields before its saved accounts are read).
	 */
	public void setText(String s) {
		text = s;
		// s must not be null, since its length puts the cursor at the end.
		cursorCol = s.length();
		layoutLines();
	}

	/**
	 * 0 when the text is not a number.
	 */
	public int getValue() {
		try {
			// For example, "42" gives 42, while "", "4a" and a number beyond the int range all
			// give 0, the same as "0".
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setValue(int value) {
		// Goes through setText, so onTextChanged does not run.
		setText("" + value);
	}

	public void appendText(String s) {
		// All or nothing: an append that would pass maxLength is dropped whole rather than cut,
		// and through setText it does not fire onTextChanged.
		if (text.length() + s.length() <= maxLength) {
			setText(text + s);
		}
	}

	/**
	 * Offset of the cursor line's first character; a one-line field starts at 0.
	 */
	public int getTextLength() {
		return 0;
	}

	/**
	 * Replaces the text from start up to the cursor with src and puts the cursor at cursorCol.
	 */
	public void replaceText(String src, int start, int cursorCol) {
		// Needs start <= this.cursorCol <= text length, or substring throws. The parameter shadows
		// the field, and this.cursorCol is the old cursor. For example, "hello" with the cursor at
		// 5 and replaceText("p!", 3, 5) gives "help!" with the cursor at 5.
		text = text.substring(0, start) + src + text.substring(this.cursorCol);
		this.cursorCol = Math.min(cursorCol, text.length());
		layoutLines();
		onTextChanged();
	}

	protected void deleteChar(boolean back) {
		// back deletes the character before the cursor; otherwise it deletes the one at the
		// cursor.
		int at = back ? cursorCol - 1 : cursorCol;
		// Backspace at 0 or a forward delete at the end fails this check and changes nothing.
		if (at >= 0 && at < text.length()) {
			text = text.substring(0, at) + text.substring(at + 1);
			// A forward delete leaves the cursor where it was; Backspace moves it one left.
			cursorCol = at;
			layoutLines();
			onTextChanged();
		}
	}

	private void insertChar(char c) {
		// At maxLength, or on a non-digit in a digits-only field (inputType 2), the character is
		// dropped without notice.
		if (text.length() < maxLength && (inputType != 2 || Character.isDigit(c))) {
			text = text.substring(0, cursorCol) + c + text.substring(cursorCol);
			cursorCol++;
			layoutLines();
			onTextChanged();
		}
	}

	protected void layoutLines() {
	}

	public void onTextChanged() {
	}

	/**
	 * A typed character is handled before a key code. Everything read is consumed.
	 */
	public void handleKey() {
		int c = offset.getChar();
		// Integer.MIN_VALUE from getChar means no character was typed, so the current key code is
		// tried instead.
		int key = c != Integer.MIN_VALUE ? c : offset.currentKey;
		if (key == Integer.MIN_VALUE) {
			return;
		}
		// 10 and 13, line feed and carriage return, send eventId with null data to the parent and
		// leave the text as it is.
		if (key == 10 || key == 13) {
			parent.onEvent(eventId, null, this);
		} else if (key == 8 || key == -8 || key == 204) {
			deleteChar(true);
		} else if (key == 127) {
			deleteChar(false);
		} else if (c != Integer.MIN_VALUE) {
			// Control characters below 32 that no branch above matched are consumed and ignored.
			if (c >= 32) {
				insertChar((char) c);
			}
		} else if (offset.pressed[4]) {
			cursorCol = Math.max(cursorCol - 1, 0);
		} else if (offset.pressed[6]) {
			cursorCol = Math.min(cursorCol + 1, text.length());
		}
		// Runs on every path except the early return, so one key press is handled once.
		offset.consume();
	}

	public void update() {
		if (scrollBar != null) {
			scrollBar.animate();
		}
	}

	@Override
	public void update4() {
		update();
	}

	@Override
	public void onEnter() {
		// Only the focused (visible) field reads keys, so keys go to that field alone.
		if (visible) {
			handleKey();
		}
	}

	@Override
	public void draw(CanvasRenderer g) {
		if (hidden) {
			return;
		}
		if (visible) {
			g.setTintColor(-3089954);
		}
		drawDialogFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);
		// The focus tint is reset before the text, so the text is drawn untinted.
		g.resetTint();
		if (text.length() > 0) {
			mFont.drawText(mFont.fontLarge, g, text, 6, height / 2 - 1, 0, -1, -16777216);
		} else if (!visible) {
			mFont.drawText(mFont.fontLarge, g, defaultText, 6, height / 2 - 1, 0, -4738643, 0);
		}
		// The caret blinks, drawn on 4 ticks of every 20 (remainders 16 to 19).
		if (visible && DataCenter.gI().gameTick % 20 > 15) {
			g.setOpaqueTint(11382189);
			// The caret's x is the width of the text before cursorCol plus the 6 px text inset, so
			// it sits just after the character before the cursor.
			g.drawSolidRect(mFont.measureTextWidth(mFont.fontLarge, text.substring(0, cursorCol)) + 6, height / 2 - 8, 1, 16);
		}
	}

	@Override
	public Vector buildHitRegions() {
		Vector regions = new Vector();
		// A hidden or selected field yields no hit region, so it takes no taps.
		if (!hidden && !selected) {
			regions.addElement(new GuiEvent(-1001, 0, 0, width, height, scrollBar, this));
		}
		return regions;
	}

	@Override
	public void onPointerPressed(GuiEvent ev, int x, int y) {
		if (ev.type == -1001) {
			// The cursor moves to the end before the dialog opens with the current text and the
			// hint.
			cursorCol = text.length();
			GraphicsUtil.showTextDialog(this, text, defaultText);
		}
	}
}
