/*
 * Draws a vertical tab list on the left of a parent container with a content frame to its right,
 * and shows only the widgets registered for the selected entry. The constructor fits the list to
 * whole 33-pixel rows and splits each label into lines. addItem registers widgets per entry, and
 * selectItem swaps them into the parent's children. draw translates into the parent's coordinates,
 * paints the list in a bounded area when it must scroll, and restores the canvas afterwards.
 */
package unnamed;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class ItemListPanel2 extends BaseWindow {
	WidgetContainer parentScreen;
	private ItemListStyle scrollBar;
	private ScrollBar itemList;
	private short iconId;
	private int totalWidth;
	public MenuData itemData;
	private String[][] itemLabels;
	/**
	 * Holds one widget list per entry, filled by addItem. selectItem puts only the selected
	 * entry's widgets into the parent.
	 */
	Vector[] itemWidgets;
	private boolean[] itemDisabled;
	public boolean[] itemChecked;

	public ItemListPanel2(MenuData data, int totalWidth, int x, int y, int width, int height, int paddingWidth,
			WidgetContainer parent) {
		MenuData data2 = data;
		ItemListPanel2 list = this;
		this.iconId = 307;
		// The panel is placed at x 1 with width 87 whatever x and width are passed. totalWidth
		// sets how far the content frame reaches.
		list.setXY(1, y);
		list.setSize(87, height);
		list.totalWidth = totalWidth;
		list.parentScreen = parent;
		list.itemData = data2;
		// Trims the list height to whole rows inside a 20-pixel margin. For height 200 and 10
		// options, 330 exceeds 180, so the list becomes 180 / 33 * 33 = 165 pixels, which is five
		// rows.
		if (data2.options.length * 33 > height - 20) {
			height = (height - 20) / 33 * 33;
		} else {
			height = data2.options.length * 33;
		}
		list.itemList = new ScrollBar((byte) 1, 10, 10, 69, height, 33, data2.options.length);
		list.scrollBar = new ItemListStyle(0, 0, 0, 16, (byte) 0, data2.options.length);
		list.itemWidgets = new Vector[data2.options.length];
		list.itemLabels = new String[data2.options.length][];
		list.itemChecked = new boolean[data2.options.length];
		list.itemDisabled = new boolean[data2.options.length];
		// From here on, the height parameter is reused as the entry index.
		for (height = 0; height < list.itemWidgets.length; height++) {
			list.itemWidgets[height] = new Vector();
			String text = data2.options[height];
			String[] parts;
			// labels of three or more words are split into two lines
			if ((parts = text.trim().split(" ")).length >= 3 && !data2.options[height].contains("\n")) {
				list.itemLabels[height] = new String[2];
				if (parts.length >= 4) {
					list.itemLabels[height][0] = parts[0] + " " + parts[1];
					list.itemLabels[height][1] = "";
					for (int k = 2; k < parts.length; k++) {
						StringBuilder builder = new StringBuilder();
						String[] labels = list.itemLabels[height];
						labels[1] = builder.append(labels[1]).append(parts[k]).append(" ").toString();
					}
					list.itemLabels[height][1] = list.itemLabels[height][1].trim();
				} else {
					list.itemLabels[height][0] = parts[0];
					list.itemLabels[height][1] = "";
					for (int k = 1; k < parts.length; k++) {
						StringBuilder builder = new StringBuilder();
						String[] labels = list.itemLabels[height];
						labels[1] = builder.append(labels[1]).append(parts[k]).append(" ").toString();
					}
					list.itemLabels[height][1] = list.itemLabels[height][1].trim();
				}
			} else {
				list.itemLabels[height] = mFont.wrapTextToArray(mFont.fontMedium, data2.options[height], 77);
			}
		}
	}

	public final void animate() {
		itemList.animate();
		scrollBar.reset();
	}

	public final GuiEvent findTouchedWidget() {
		return itemList.createEventAt(itemData.menuId, cx, cy, parentScreen);
	}

	public final int getRight() {
		return cx + width;
	}

	public final void selectItem(int index) {
		// An out-of-range or disabled index leaves the selection and the parent's children
		// unchanged.
		if (index >= 0 && index < itemDisabled.length && !itemDisabled[index]) {
			itemData.selectedIndex = index;
			int i;
			// Every entry's widgets are removed first, so nothing from an earlier selection stays
			// in the parent. Then the selected entry's widgets are added.
			for (i = 0; i < itemWidgets.length; i++) {
				for (int k = 0; k < itemWidgets[i].size(); k++) {
					parentScreen.children.removeElement(itemWidgets[i].elementAt(k));
				}
			}
			for (i = 0; i < itemWidgets[itemData.selectedIndex].size(); i++) {
				parentScreen.children.addElement(itemWidgets[itemData.selectedIndex].elementAt(i));
			}
		}
	}

	public final void draw(CanvasRenderer canvas, int colorType) {
		int previousCX = canvas.offsetX;
		int previousCY = canvas.offsetY;
		// Translates to the panel's position inside the parent. The saved offsets are restored at
		// the end.
		saveRestoreTransform(canvas, parentScreen.cx + cx, parentScreen.cy + cy);
		drawDialogFrameSimple(canvas, this.width + 1, 6, totalWidth - this.width - 8, this.height - 12, colorType, 55,
				56);
		// If the list fits and no animation runs, it is painted directly. Otherwise it is painted
		// within the list's width plus 6 and its height, and after the entries the canvas
		// translation and bounds are reset to the full screen.
		if (!this.scrollBar.animating
				&& this.itemData.options.length * this.itemList.itemSize <= this.height - 20) {
			this.itemList.paintAt(canvas, this.parentScreen.cx + cx, this.parentScreen.cy + cy);
		} else {
			this.itemList.paint(canvas, this.parentScreen.cx + cx, this.parentScreen.cy + cy,
					this.itemList.width + 6, this.itemList.height);
		}

		for (int i = 0; i < this.itemData.options.length; i++) {
			if (this.itemList.isVisibleIndex(i) && !this.itemDisabled[i]) {
				if (i == this.itemData.selectedIndex) {
					canvas.setTintColor(-2908119);
				}

				SpriteDrawer.drawSprite(canvas, this.iconId, 0, this.scrollBar.getOffset(i) + this.itemList.width / 2 + 1,
						i * this.itemList.itemSize + this.itemList.itemSize / 2, 3);
				canvas.resetTint();
				int labelY = i * this.itemList.itemSize + this.itemList.itemSize / 2 - 1;
				// Two-line labels start 5 pixels higher, so the pair of lines, 10 pixels apart,
				// stays centered in the 33-pixel row. A pressed entry is drawn one pixel right and
				// down.
				if (this.itemLabels[i].length >= 2) {
					labelY -= 5;
				}

				for (int line = 0; line < this.itemLabels[i].length; line++) {
					if (i == this.itemData.selectedIndex) {
						mFont.drawText(mFont.fontSmall, canvas, this.itemLabels[i][line], this.itemList.width / 2,
								labelY + line * 10, 2, -16427443, 0);
					} else if (this.itemList.pressIndex == i) {
						mFont.drawText(mFont.fontSmall, canvas, this.itemLabels[i][line], this.itemList.width / 2 + 1,
								labelY + line * 10 + 1, 2, -11131643, 0);
					} else {
						mFont.drawText(mFont.fontSmall, canvas, this.itemLabels[i][line], this.itemList.width / 2,
								labelY + line * 10, 2, -11131643, 0);
					}
				}

				// Checked entries get a mark near the right edge. itemChecked is public, so
				// callers set it.
				if (this.itemChecked[i]) {
					SpriteDrawer.drawSprite(canvas, 713, 0, this.scrollBar.getOffset(i) + this.width - 28,
							i * this.itemList.itemSize + 3, 0);
				}
			}
		}

		if (this.scrollBar.animating
				|| this.itemData.options.length * this.itemList.itemSize > this.height - 20) {
			saveRestoreTransform(canvas, 0, 0);
			canvas.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
		}

		saveRestoreTransform(canvas, previousCX, previousCY);
	}

	public final void addItem(BaseWidget widget, int index) {
		itemWidgets[index].addElement(widget);
	}
}
