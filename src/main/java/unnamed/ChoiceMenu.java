/*
 * A popup option list whose entries are "label,sub1,sub2" strings: a top-level option with
 * sub-options opens them in place, and any other option reports a command to the parent and
 * closes. The constructor splits each string, and layout() sizes the box to the widest label and
 * at most 7 rows. The MenuData passed in is shared with the caller: its pendingIndex records which
 * top-level option was opened, and its optionIcons supply the command type. After a command is
 * sent, update4 counts closeTimer down and then removes the menu from its parent.
 */
package unnamed;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ChoiceMenu extends AbstractWidgetGroup {
	private MenuData	data;
	private ScrollBar	list;
	/**
	 * Zero while open; set to 4 on a command, and update4 then goes 4→3→2→1 and removes the menu
	 * on the fourth update after the press.
	 */
	private int			closeTimer;

	/**
	 * Labels currently on screen; replaced by a sub-option list when a top-level option is opened.
	 */
	private String[]	labels;
	private String[][]	subOptions;
	private boolean		expanded;

	public ChoiceMenu(int x, int y, WidgetContainer parentScript, MenuData data) {
		this.parent = parentScript;
		this.data = data;
		this.setXY(x, y);

		this.labels = new String[data.options.length];
		this.subOptions = new String[data.options.length][];

		// each option is "label,sub1,sub2,..."
		for (int i = 0; i < data.options.length; i++) {
			// For "a,b,c" the first piece becomes the label and the rest, in order, the
			// sub-options; a string with one piece leaves subOptions[i] null.
			final String[] split = Utlis.split(data.options[i], ",");
			this.labels[i] = split[0];
			if (split.length > 1) {
				subOptions[i] = new String[split.length - 1];
				for (int j = 1; j < split.length; j++) {
					this.subOptions[i][j - 1] = split[j];
				}
			}
		}
		layout();
	}

	public final void resize() {
		int maxRows = this.labels.length;
		if (maxRows > 7) {
			maxRows = 7;
		}
		// Starts 70 wide and grows to fit the widest label, but the list is always 60 wide and the
		// height is kept as it is.
		this.setSize(70, this.height);
		for (int i = 0; i < this.labels.length; i++) {
			final int textWidth = 20 + mFont.getTextWidth(mFont.fontLarge, this.labels[i]);
			if (textWidth > this.width) {
				this.width = (short) textWidth;
			}
		}
		this.list = new ScrollBar((byte) 1, 5, 5, 60, maxRows * 18, 18, this.labels.length);
		this.expanded = true;
	}

	private void layout() {
		int maxRows = this.labels.length;
		if (maxRows > 7) {
			maxRows = 7;
		}
		// At most 7 rows are visible and the rest scroll, so 3 labels give 10 + 3*18 = 64 px and
		// 10 labels give 10 + 7*18 = 136 px.
		this.setSize(110, 10 + maxRows * 18);
		for (int i = 0; i < this.labels.length; i++) {
			final int textWidth = 20 + mFont.getTextWidth(mFont.fontLarge, this.labels[i]);
			if (textWidth > this.width) {
				this.width = (short) textWidth;
			}
		}
		this.list = new ScrollBar((byte) 1, 5, 5, this.width - 10, maxRows * 18, 18, this.labels.length);
	}

	@Override
	public final void draw(CanvasRenderer g) {
		final int xOffset = g.offsetX;
		final int yOffset = g.offsetY;

		this.drawDialogFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);

		this.drawChild(g, this.list);
		for (int i = 0; i < this.list.itemCount; i++) {
			if (this.list.hoverIndex == i) {
				g.setOpaqueTint(8798745);
				// Fills the hovered row in the tint colour before drawing its text.
				g.drawSolidRect(0, -1 + i * this.list.itemSize, this.list.width, this.list.itemSize);
				if (this.expanded) {
					mFont.drawTextWithMetrics(mFont.fontLarge, g, this.labels[i], 5, 7 + i * this.list.itemSize,
							0, 0xffffffff, 0xff000000);
				} else {
					mFont.drawTextWithMetrics(mFont.fontLarge, g, this.labels[i], 5, 7 + i * this.list.itemSize,
							0, 0xffffffff, 0xff000000);
				}
			} else if (this.list.pressIndex == i) {
				// The pressed row's text is shifted by one pixel right and down.
				mFont.drawTextWithMetrics(mFont.fontLarge, g, this.labels[i], 6, 8 + i * this.list.itemSize, 0,
						0xffffffff, 0xff000000);
			} else {
				mFont.drawTextWithMetrics(mFont.fontLarge, g, this.labels[i], 5, 7 + i * this.list.itemSize, 0,
						0xffffffff, 0xff000000);
			}
		}
		clearBackground(g);
		// Restores the offsets captured at the start of draw.
		this.saveRestoreTransform(g, xOffset, yOffset);
	}

	@Override
	public final void update4() {
		this.list.animate();
		if (this.closeTimer > 0) {
			if (this.closeTimer == 1) {
				parent.removeChild(this);
				return;
			}
			--this.closeTimer;
		}
	}

	@Override
	public final Vector buildHitRegions() {
		final Vector v = new Vector();
		v.addElement(this.list.createEvent(this.data.menuId, parent));
		return v;
	}

	@Override
	public final void onPointerPressed(GuiEvent hit, int px, int py) {
		// The press was not over a row.
		if (hit.target.hoverIndex < 0) {
			return;
		}
		if (data.pendingIndex == -1 && this.subOptions[hit.target.hoverIndex] != null
				&& this.subOptions[hit.target.hoverIndex].length > 0) {
			data.pendingIndex = hit.target.hoverIndex;
			this.labels = this.subOptions[hit.target.hoverIndex];
			// Clears the hover so the old row index does not carry over to the new, shorter list.
			hit.target.hoverIndex = -1;
			this.layout();
		} else {
			if (data.pendingIndex == -1) {
				// At top level the icon of the chosen option is the command type.
				hit.type = data.optionIcons[hit.target.hoverIndex];
			} else {
				hit.type = data.optionIcons[data.pendingIndex];
				// Within a sub-list the command type comes from the opened parent option, and
				// pendingIndex now holds the chosen sub-option index.
				data.pendingIndex = hit.target.hoverIndex;
			}
			this.parent.onCommand(hit.type, this.data, this.parent);
			this.closeTimer = 4;
		}
	}
}
