/*
 * Collects up to 16 items in a 4-by-4 grid, previews the set bonus and per-category sums they
 * would give, and sends them to the server in one request whose opcode depends on type. Pressing
 * the bottom button raises event 5002, which builds and sends the packet in onPointerPressed.
 * onClose, reached through the last tab, writes every held item back into its container slot and
 * empties the array. draw, update4 and buildHitRegions act on the grid only while the first tab is
 * selected, and the extra choice list exists only for types 68 to 71.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class GemBonusDialog extends EquipmentDialog {

	private SelectableGrid itemGrid;
	/**
	 * Grid contents in row-major order: the cell at row j, column k is index j * 4 + k, and null
	 * marks an empty cell; onClose writes each entry back into its container slot.
	 */
	public ItemInstance[] items = new ItemInstance[16];
	/**
	 * Picks the request opcode in onPointerPressed and the header captions in draw: 78, 60 to 63
	 * and 68 to 71 each take their own branch.
	 */
	public byte type;
	private Button closeButton9;
	private ChoiceWidget upgradeSelector;

	public GemBonusDialog(AbstractMenuScreen parent, String[] tabNames, byte type) {
		super(parent, tabNames);

		this.type = type;
		this.closeButton9 = addLabel(width / 2 - 35, height - 33, Caption.aP, this, 5002, -8);
		addItem(closeButton9, 0);

		// Grid at x 7 below the title, 128 pixels square with 32-pixel cells and 4 columns;
		// ceilDivide(16, 4) gives 4 rows.
		itemGrid = new SelectableGrid((byte) 1, 7, getTitleHeight() + 3, 128, 128, 32, Utlis.ceilDivide(items.length, 4), 4);
		// Only these four types get the choice list, and its selected index is then appended to
		// the request after the items.
		if (type == 68 || type == 69 || type == 70 || type == 71) {
			upgradeSelector = addScrollArea(142, 72, 100, 5, new MenuData(5003, Caption.ro), this, 0);
			addItem(upgradeSelector, 0);
		}

	}

	public final void onPointerPressed(GuiEvent event, int px, int py) {
		// On the last tab an event of type 0 closes the dialog before the base class handles the
		// event.
		if (options.selectedIndex == getLastIndex()) {
			if (event.type == 0) {
				onClose();
			}
		}

		super.onPointerPressed(event, px, py);
		if (options.selectedIndex == 0) {
			switch (event.type) {
				case 5001:
					// A negative hover index means no cell is under the pointer, so no tooltip is
					// made.
					if (event.target.hoverIndex < 0) break;
					tooltip = createItemTooltipFromEvent(event, this, items[event.target.hoverIndex]);
					break;
				case 5002:
					try {
						Packet m = null;
						// Types 60 to 63 and 68 to 71 also send the type byte so one opcode serves
						// four variants; 78 sends none.
						if (GemBonusDialog.this.type == 78) {
							m = new Packet((byte) -20);

						} else if (GemBonusDialog.this.type == 61 || GemBonusDialog.this.type == 60 || GemBonusDialog.this.type == 62 || GemBonusDialog.this.type == 63) {
							m = new Packet((byte) -34);
							m.writeByte(GemBonusDialog.this.type);
						} else if (GemBonusDialog.this.type == 68 || GemBonusDialog.this.type == 69 || GemBonusDialog.this.type == 70 || GemBonusDialog.this.type == 71) {
							m = new Packet((byte) -39);
							m.writeByte(GemBonusDialog.this.type);
						}

						// number of items placed, then container and slot of each
						int count = 0;
						for (int i = 0; i < items.length; i++) {
							if (items[i] != null) {
								count++;
							}
						}
						m.writeByte(count);

						// Cells are walked in grid order from index 0 up, skipping empty ones; the
						// count had to be written first because it precedes them.
						for (int i = 0; i < items.length; i++) {
							if (items[i] != null) {
								m.writeByte(items[i].extraCount);
								m.writeShort(items[i].ownerId);
							}
						}

						if (upgradeSelector != null) {
							m.writeByte(upgradeSelector.options.selectedIndex);
						}
						m.send();
					} catch (Exception e) {
						Utlis.println(e);
					}
					break;
			}
		}

	}

	public final void onAction(int action) {

	}

	public final void draw(CanvasRenderer g) {

		super.draw(g);
		if (options.selectedIndex == 0) {
			drawChild(g, itemGrid);
			// Row j and column k map to index j * baseIndex + k, and the cell equal to
			// selectedIndex is drawn highlighted.
			for (int j = 0; j < itemGrid.itemCount; j++) {
				for (int k = 0; k < itemGrid.baseIndex; k++) {
					if (itemGrid.isVisibleIndex(j)) {
						drawItemSlotNoBg(g, k * itemGrid.itemSize, j * itemGrid.itemSize, items[j * itemGrid.baseIndex + k], j * itemGrid.baseIndex + k == itemGrid.selectedIndex);
					}
				}
			}

			clearBackground(g);
			// Text below is positioned relative to the dialog corner, offset by 4 and the title
			// height.
			saveRestoreTransform(g, cx + 4, cy + getTitleHeight());

			int totalBonus = 0;
			int typeOne = 0;
			int accSlot1 = 0;
			int accSlot2 = 0;
			int accSlot3 = 0;

			for (int it = 0; it < items.length; it++) {
				if (items[it] != null) {
					totalBonus += items[it].calculateSetBonus();
					if (items[it].hasCustomSub() || items[it].hasNamedSub()) {

						// Per-item stat bonus from the level tier: levelNeed 45 gives 45 / 10 = 4,
						// so 4 * 100 - 100 = 300; tier 6 (levels 60 to 69) is set to 600 instead
						// of the 500 the formula gives.
						int hp_mp_st = items[it].getTemplate().levelNeed / 10 * 100 - 100;
						if (items[it].getTemplate().levelNeed / 10 == 6) {
							hp_mp_st = 600;
						}
						if (items[it].hasNamedSub()) {
							// A named sub doubles the value, so tier 6 becomes 1200.
							hp_mp_st = hp_mp_st << 1;
						}

						// The category checks are independent, so one item can add to several
						// sums.
						if (items[it].isTypeOne()) {
							typeOne += hp_mp_st;
						}
						if (items[it].isAccessoryA()) {
							accSlot1 += hp_mp_st;
						}
						if (items[it].isAccessoryB()) {
							accSlot2 += hp_mp_st;
						}
						if (items[it].isAccessoryC()) {
							accSlot3 += hp_mp_st;
						}

					}
				}
			}

			if (type == 78) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kB, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
			} else if (type == 61) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kH, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
			} else if (type == 60) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kI, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
			} else if (type == 62) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kJ, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
			} else if (type == 63) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kK, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
			} else if (type == 68 || type == 69 || type == 70 || type == 71) {
				if (type == 69) {
					mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ld, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
					mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.lh, "200"), itemGrid.width + 10, 22, 0, 0xFFFFFFFF, 0xFF000000);
				} else if (type == 71) {
					mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.le, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
					mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.lh, "200"), itemGrid.width + 10, 22, 0, 0xFFFFFFFF, 0xFF000000);
				} else if (type == 70) {
					mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.lf, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
					mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.lh, "200"), itemGrid.width + 10, 22, 0, 0xFFFFFFFF, 0xFF000000);
				} else if (type == 68) {
					mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.lg, itemGrid.width + 10, 10, 0, 0xFFFFFFFF, 0xFF000000);
					mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.replaceAll(Caption.lh, "350"), itemGrid.width + 10, 22, 0, 0xFFFFFFFF, 0xFF000000);
				}
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.li, itemGrid.width + 10, 34, 0, 0xFFFFFFFF, 0xFF000000);

			}
			// The per-category lines appear only when the set bonus is positive; with totalBonus 0
			// the other sums are computed but not shown.
			if (totalBonus > 0) {
				// each shown line moves the next one down by 15
				int lineY = 25;
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cK, itemGrid.width + 10, 25, 0, 0xFFFFFFFF, 0xFF000000);
				lineY += 15;
				mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.numberFormat(totalBonus) + " ", itemGrid.width + 10, 40, 0, 0xFFFFFFFF, 0xFF000000);
				drawTextWithUnderLine(g, itemGrid.width + 10, 40, "- " + Utlis.numberFormat(totalBonus) + " ", (byte) 5);

				// When typeOne is shown at 55, lineY is also 55, so accessory lines follow at 70,
				// 85 and 100; without it the first accessory line takes 55.
				if (typeOne > 0) {
					lineY += 15;
					mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.numberFormat(typeOne) + " " + DataCenter.gI().ItemTemplate[353].name + " " + Caption.ok, itemGrid.width + 10, 55, 0, 0xFFFFFFFF, 0xFF000000);
				}
				if (accSlot1 > 0) {
					lineY += 15;
					mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.numberFormat(accSlot1) + " " + DataCenter.gI().ItemTemplate[565].name + " " + Caption.ok, itemGrid.width + 10, lineY, 0, 0xFFFFFFFF, 0xFF000000);
				}
				if (accSlot2 > 0) {
					lineY += 15;
					mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.numberFormat(accSlot2) + " " + DataCenter.gI().ItemTemplate[563].name + " " + Caption.ok, itemGrid.width + 10, lineY, 0, 0xFFFFFFFF, 0xFF000000);
				}
				if (accSlot3 > 0) {
					lineY += 15;
					mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.numberFormat(accSlot3) + " " + DataCenter.gI().ItemTemplate[567].name + " " + Caption.ok, itemGrid.width + 10, lineY, 0, 0xFFFFFFFF, 0xFF000000);
				}
			}

		}
	}

	/**
	 * Grid animation advances only while the first tab is shown.
	 */
	public final void update4() {
		super.update4();
		if (options.selectedIndex == 0) {
			itemGrid.animate();
		}
	}

	public final Vector buildHitRegions() {
		Vector r = super.buildHitRegions();
		if (options.selectedIndex == 0) {
			// Hit region 5001 is what onPointerPressed matches to show an item tooltip.
			r.addElement(itemGrid.createEvent(5001, this));
		}
		return r;
	}

	public final void onClose() {
		super.onClose();

		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				// extraCount picks the container and ownerId the index inside it, the same pair
				// sent in the request; clearing the cell means a second close writes nothing.
				Char.gI().getItemContainer(items[i].extraCount)[items[i].ownerId] = items[i];
				items[i] = null;
			}
		}

	}

}
