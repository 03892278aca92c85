/*
 * Shows a tabbed shop dialog whose tabs are filled from server answers and drawn as scrollable
 * grids of goods with buy buttons. The static show reads each answer into WorldScreen's goods
 * list. It then either opens the dialog on tab 0 or hands the goods to loadTab, which builds that
 * tab's items, grid, buttons and press areas once. openTabHelp sends the request for a tab that
 * has not been loaded and flags it as loading; while that flag is set, draw, update4 and
 * buildHitRegions deal only with the tab strip. Every per-tab array is indexed by
 * list.model.selectedIndex. buildHitRegions turns visible slots into 2000+ buy events and 3000+
 * icon events, and onPointerPressed turns those into tooltips, a buy packet or a BuyItemDialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemListPanel extends BaseDialog {

	/**
	 * Tab strip; its model.selectedIndex indexes every per-tab array below, and its 1001 events
	 * switch tabs.
	 */
	public ItemListPanel3 list;
	/**
	 * Goods of each tab, copied from WorldScreen.items when the tab loads; a null row marks a tab
	 * never loaded, which loadTab and openTabHelp test.
	 */
	private ItemInstance[][] items;
	/**
	 * Packages of tab 2, one per good, built from the package lists that show read.
	 */
	private ItemGroupInfo[] groups;
	private SelectableGrid[] grids;
	/**
	 * Per tab, one ForwardingBar per button; buildHitRegions moves it onto its button as the buy
	 * press area, and update4 copies its press state to the button.
	 */
	private ScrollBar[][] slots;
	private Button[][] buttons;
	/**
	 * Slot width and row height in pixels for every tab but 2; tab 3 uses rows of 75 instead.
	 */
	private int slotWidth = 102, rowHeight = 50;
	/**
	 * contentWidth is the dialog width less 13, the width of tab 2's single-column rows of
	 * groupRowHeight pixels.
	 */
	private int contentWidth, groupRowHeight = 50;
	/**
	 * selectedSlot is the slot whose icon was pressed, selectedSubSlot the package item within it
	 * on tab 2, and hoveredSlot the slot whose buy button was pressed; -1 means none.
	 */
	private int selectedSlot = -1, hoveredSlot = -1, selectedSubSlot = -1;
	/**
	 * True from the moment a tab's contents are requested until loadTab builds it.
	 */
	private boolean[] emptyTabs;
	/**
	 * Button of the tab 2 package whose buy packet was last sent; every press clears it first.
	 */
	public Button pendingButton;
	/**
	 * Sale window of tab 3; a negative value leaves that half out of the line drawn under the
	 * grid.
	 */
	public long startTime = -1, endTime = -1;

	/**
	 * Opens on tab 0 with the goods show has just read into WorldScreen.items, so tab 0 is loaded
	 * at once and openTabHelp sends no request for it.
	 */
	public ItemListPanel(AbstractMenuScreen screen) {
		this.screen = screen;
		this.dialogActive = false;
		setDialogSize(323, 220);
		this.contentWidth = this.width - 8 - 5;
		this.list = new ItemListPanel3(new MenuData(1001, Caption.rA), 4, getTitleHeight(), this.width - 8, 23, 62, this);

		// Each array gets one entry per tab of the strip.
		items = new ItemInstance[list.model.options.length][];
		buttons = new Button[list.model.options.length][];
		slots = new ScrollBar[list.model.options.length][];
		grids = new SelectableGrid[list.model.options.length];
		emptyTabs = new boolean[list.model.options.length];
		this.list.setSelectedIndex(0);
		loadTab(list.model.selectedIndex, null, null);
		openTabHelp();
	}

	/**
	 * The answer to 2 [6, 7, 39, 40 or 41], a tab of the shop: byte tab, the goods as
	 * WorldScreen.readGoods reads them, then for tab 2 a package per item (byte n, n items as
	 * ItemInstance.readFrom reads them, bool sold out) and for tab 3 long start and long end of the
	 * sale (-1 for none). Fills the tab shown, or opens the shop on its first tab.
	 */
	public static void show(Packet packet) {
		int tab = packet.readByte();
		WorldScreen.readGoods(packet);
		// Only tab 2 carries package lists, so for other tabs both arrays are empty and the loop
		// reads nothing more.
		ItemInstance[][] packages = new ItemInstance[tab == 2 ? WorldScreen.items.size() : 0][];
		boolean[] soldOut = new boolean[packages.length];
		for (int i = 0; i < packages.length; i++) {
			packages[i] = new ItemInstance[packet.readByte()];
			for (int j = 0; j < packages[i].length; j++) {
				packages[i][j] = new ItemInstance();
				packages[i][j].readFrom(packet);
			}
			soldOut[i] = packet.readBool();
		}
		WorldScreen world = WorldScreen.getInstance();
		if (world.currentScreen instanceof ItemListPanel) {
			ItemListPanel shop = (ItemListPanel) world.currentScreen;
			// Tab 3's two longs are read here into the open dialog.
			if (tab == 3) {
				shop.startTime = packet.readLong();
				shop.endTime = packet.readLong();
			}
			// An answer for a tab other than the shown one goes no further than WorldScreen.items.
			if (shop.list.model.selectedIndex == tab) {
				shop.loadTab(tab, packages, soldOut);
			}
		} else if (tab == 0) {
			world.pushScreen(new ItemListPanel(world));
		}
	}

	/**
	 * The guard tests the shown tab, which every caller passes as selectedIndex, so a tab already
	 * built keeps its contents and later answers for it change nothing. itemsDetail and isEmpty
	 * must hold an entry per good when building tab 2.
	 */
	public final void loadTab(int selectedIndex, ItemInstance[][] itemsDetail, boolean[]  isEmpty) {
		if (items[list.model.selectedIndex] == null) {
			emptyTabs[selectedIndex] = false;
			items[selectedIndex] = new ItemInstance[(WorldScreen.getInstance().items).size()];

			int buttonWidth = slotWidth, buttonHeight = rowHeight;
			// cols serves as the count of visible rows: the grid is 50 * 3 = 150 pixels high
			// normally and 75 * 2 = 150 on tab 3, with ceilDivide(n, 3) rows of 3, so 7 goods give
			// 3 rows.
			int cols = 3;
			if (selectedIndex == 3) {
				cols = 2;
				buttonHeight = 75;
			}
			grids[selectedIndex] = new SelectableGrid((byte) 1, 7, getTitleHeight() + 3 + 22, buttonWidth * 3, buttonHeight * cols, buttonHeight, Utlis.ceilDivide(items[selectedIndex].length, 3), 3);

			buttons[selectedIndex] = new Button[items[selectedIndex].length];
			slots[selectedIndex] = new ScrollBar[items[selectedIndex].length];
			int x, y;
			int counter = 0;
			// Row-major fill in goods order; both breaks stop at the last good, so with 7 goods
			// the third row gets one button.
			for (int row = 0; row < grids[selectedIndex].itemCount; row++) {
				y = row * buttonHeight;
				for (int col = 0; col < grids[selectedIndex].baseIndex; col++) {
					x = col * buttonWidth;
					items[selectedIndex][counter] = (ItemInstance) WorldScreen.getInstance().items.elementAt(counter);

					if (selectedIndex == 3) {
						// Buttons sit at a fixed offset inside their slot, 38,47 on tab 3 and
						// 40,14 elsewhere; draw and buildHitRegions place price text and icons
						// relative to these offsets.
						buttons[selectedIndex][counter] = new Button(x + 38, y + 47, 0, 0, "", this, 1000, items[selectedIndex][counter].getCurrencyType());
						slots[selectedIndex][counter] = new ForwardingBar((byte) 1, 0, 0, buttons[selectedIndex][row].width, buttons[selectedIndex][row].height, buttons[selectedIndex][row].height, 1, grids[selectedIndex]);
					} else {
						buttons[selectedIndex][counter] = new Button(x + 40, y + 14, 0, 0, "", this, 1000, items[selectedIndex][counter].getCurrencyType());
						slots[selectedIndex][counter] = new ForwardingBar((byte) 1, 0, 0, buttons[selectedIndex][row].width, buttons[selectedIndex][row].height, buttons[selectedIndex][row].height, 1, grids[selectedIndex]);
					}
					counter++;
					if (counter >= buttons[selectedIndex].length) break;
				}
				if (counter >= buttons[selectedIndex].length) break;
			}
				
			// Tab 2 keeps the buttons but replaces the grid and press areas with one column
			// holding one package row per good, so groups[i] pairs with items[2][i].
			if (selectedIndex == 2) {
				groups = new ItemGroupInfo[items[selectedIndex].length];
				for(int i = 0; i < itemsDetail.length; i++) {
					// Package names are Caption.R followed by a number counted from 1.
					groups[i] = new ItemGroupInfo(Caption.R + (i + 1), itemsDetail[i], isEmpty[i]);
				}
				emptyTabs[selectedIndex] = false;
				grids[selectedIndex] = new SelectableGrid((byte) 1, 7, getTitleHeight() + 3 + 22, contentWidth, groupRowHeight * 3, groupRowHeight, groups.length, 1);
				slots[selectedIndex] = new ScrollBar[groups.length];

				counter = 0;
				for (int row = 0; row < grids[selectedIndex].itemCount; row++) {
					y = row * groupRowHeight;
					for (int col = 0; col < grids[selectedIndex].baseIndex; col++) {
						x = col * contentWidth;

						// Each buy button moves to the right end of its package row, 60 pixels in
						// from the row's right edge.
						this.buttons[selectedIndex][counter].setXY(x + contentWidth - 60, y + 19);
						buttons[selectedIndex][counter].setHidden(groups[counter].hidden);
						slots[selectedIndex][counter] = new ForwardingBar((byte) 1, 0, 0, buttons[selectedIndex][row].width, buttons[selectedIndex][row].height, buttons[selectedIndex][row].height, 1, grids[selectedIndex]);

						counter++;
						if (counter >= buttons[selectedIndex].length) break;
					}
					if (counter >= buttons[selectedIndex].length) break;
				}
			}
		}
	}

	/**
	 * Clears the selection and, when the shown tab has no goods yet, sends that tab's request
	 * code; show's answer later fills it. Every switch to a tab still unloaded sends the request
	 * again.
	 */
	private void openTabHelp() {
		selectedSubSlot = -1;
		hoveredSlot = -1;
		selectedSlot = -1;
		if (items[list.model.selectedIndex] == null) {
			// tab not loaded yet: mark it as loading and request its contents
			emptyTabs[list.model.selectedIndex] = true;
			switch(list.model.selectedIndex){
			case 0:
				WorldScreen.sendItemRequest(6);
				break;
			case 1:
				WorldScreen.sendItemRequest(7);
				break;
			case 2:
				WorldScreen.sendItemRequest(39);
				break;
			case 3:
				WorldScreen.sendItemRequest(40);
				break;
			case 4:
				WorldScreen.sendItemRequest(41);
				break;
			}
			
		}
	}
	
	@Override
	public final void onCommand(int command, Object data, BaseScreen screen) {
	}

	@Override
	public final void onAction(int action) {
	}

	@Override
	public final void draw(CanvasRenderer g) {
		drawDialogWithOptions(g,cx, cy, width, height, Caption.bv ,(byte) 2, super.dialogActive);	
		list.draw(g);
		if (!emptyTabs[list.model.selectedIndex]) {
			if (list.model.selectedIndex == 3) {
				// An empty sale tab shows a centred message in place of the grid and the time
				// line.
				if (items[list.model.selectedIndex].length == 0) {
					mFont.drawTextAnimated2(mFont.fontMedium, g, Caption.nq, width / 2, height / 2 + 10, 2, -2560, 2, 1, 3);
					return;
				}

				String s = "";
				String s2 = "";

				// With both times set the line reads start text, " - ", end text; with one set
				// only that half appears.
				if (startTime >= 0)
					s = Caption.nn + Utlis.formatDateTimeWithSeconds(startTime);
				if (endTime >= 0)
					s2 = Caption.no + Utlis.formatDateTimeWithSeconds(endTime);
				if (startTime >= 0 && endTime >= 0)
					s = s + " - " + s2;
				else
					s = s + s2;

				mFont.drawDefaultText(g, s, width / 2, height - 10, 2, -2560);

				drawChild(g, grids[list.model.selectedIndex]);
				int counter = 0;
				int beginX = g.offsetX;
				int beginY = g.offsetY;
				for (int row = 0; row < grids[list.model.selectedIndex].itemCount; row++) {
					int y = row * 75;
					for (int col = 0; col < grids[list.model.selectedIndex].baseIndex; col++) {
						int x = col * slotWidth;

						if (grids[list.model.selectedIndex].isVisibleIndex(row)) {
							drawDialogFrameSimple(g, x, y, slotWidth - 3, 72, -22, 55, 56);
							mFont.drawText(mFont.fontDefault, g, Utlis.capitalizeAndTruncate(items[list.model.selectedIndex][counter].getTemplate().name, 30), x + 5, y + 8, 0, -6488, -10275328);

							mFont.drawText(mFont.fontDefault, g, Caption.ry[0] + Utlis.numberFormat(items[list.model.selectedIndex][counter].reservedA), x + 38, y + 19, 0, -1, -10275328);
							mFont.drawText(mFont.fontDefault, g, Caption.ry[1] + Utlis.numberFormat(items[list.model.selectedIndex][counter].getAmount()), x + 38, y + 28, 0, -1, -10275328);

							// storageIndex 0 shows ry[3] in red, a positive value shows ry[2]
							// filled with the count, and a negative value shows neither.
							if (items[list.model.selectedIndex][counter].storageIndex == 0)
								mFont.drawText(mFont.fontLarge, g, Caption.ry[3], x + 38, y + 39, 0, -65536, -11184811);
							else if (items[list.model.selectedIndex][counter].storageIndex > 0)
								mFont.drawText(mFont.fontDefault, g, Utlis.replaceAll(Caption.ry[2], "" + items[list.model.selectedIndex][counter].storageIndex), x + 38, y + 37, 0, -16711681, -10275328);

							drawItemSlotNoBg(g, x + 5, y + 15, items[list.model.selectedIndex][counter], selectedSlot == counter);
							
							SpriteDrawer.drawSprite(g, 757, 0, x + 9, y + 43, 20);
							// The discount is 100 minus the percentage that amount is of
							// reservedA: reservedA 200 and amount 150 give 100 - 75, drawn as
							// "-25%"; integer division truncates, so 1 of 3 gives "-67%".
							mFont.drawText(mFont.fontDefault, g, "-" + (100 - items[list.model.selectedIndex][counter].getAmount() * 100 / items[list.model.selectedIndex][counter].reservedA) + "%", x + 18, y + 52, 2, -1, -10275328);

							int ga = g.offsetX;
							int ab = g.offsetY;

							// The button is drawn with the origin moved to its offset; the origin
							// is restored afterwards.
							saveRestoreTransform(g, ga + buttons[list.model.selectedIndex][counter].cx, ab + buttons[list.model.selectedIndex][counter].cy);
							// A zero storageIndex marks the button hidden instead of drawing it.
							// buildHitRegions adds no buy event for a hidden or selected button,
							// so this also makes the slot unclickable.
							if (items[list.model.selectedIndex][counter].storageIndex == 0) {
								((BaseWidget) buttons[list.model.selectedIndex][counter]).hidden = true;
							} else
								buttons[list.model.selectedIndex][counter].draw(g);
							saveRestoreTransform(g, ga, ab);
						}
						counter++;
						if (counter >= buttons[list.model.selectedIndex].length) break;
					}
					if (counter >= buttons[list.model.selectedIndex].length) break;
				}
				clearBackground(g);
				grids[list.model.selectedIndex].renderScrollTrackAt(g, -10, -12);

				return;
			} else if (list.model.selectedIndex == 2) {
				// Any exception while drawing tab 2 is swallowed, leaving the rest of that frame
				// undrawn.
				try {
					drawChild(g, grids[list.model.selectedIndex]);
					int counter = 0;
					int beginX = g.offsetX;
					int beginY = g.offsetY;
					for (int row = 0; row < grids[list.model.selectedIndex].itemCount; row++) {
						int y = row * groupRowHeight;
						for (int col = 0; col < grids[list.model.selectedIndex].baseIndex; col++) {

							// With a single column the counter equals the row, so it can be passed
							// to isVisibleIndex.
							if (grids[list.model.selectedIndex].isVisibleIndex(counter)) {
								drawDialogFrameSimple(g, 125, y, contentWidth - 3 - 130, groupRowHeight - 3, -22, 55, 56);

								// Each of the first ten packages gets its own name colour and
								// animation value; package 11 and later get no name drawn.
								switch (counter + 1) {
									case 1 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -3089954, 5, 0);
										break;
									case 2 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -5389736, 5, 0);
										break;
									case 3 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -16609665, 5, 0);
										break;
									case 4 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -37888, 4, 0);
										break;
									case 5 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -3407617, 5, 0);
										break;
									case 6 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -1506443, 4, 0);
										break;
									case 7 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -65536, 4, 0);
										break;
									case 8 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -16733953, 3, 0);
										break;
									case 9 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -16711774, 3, 0);
										break;
									case 10 :
										mFont.drawTextAnimated(mFont.fontSmall, g, groups[counter].name, 10, y + 25, 0, -590080, 3, 0);
										break;
									default :
										break;
								}
								// Package items sit 35 pixels apart from x 134; an item is
								// highlighted only when both its slot and its sub-slot are
								// selected.
								for (int i = 0; i < groups[counter].items.length; i++) {
									drawItemSlotNoBg(g, 134 + (i * 35), y + 10, groups[counter].items[i], selectedSlot == counter && selectedSubSlot == i);
								}
								int ga = g.offsetX;
								int ab = g.offsetY;

								saveRestoreTransform(g, ga + buttons[list.model.selectedIndex][counter].cx, ab + buttons[list.model.selectedIndex][counter].cy);

								// The price shown is that of the good at the same index as the
								// package.
								mFont.drawTextSimple(mFont.fontLarge, g, Caption.ap + " " + Utlis.numberFormat(items[list.model.selectedIndex][counter].getAmount()), 0, -8, 0, -1);
								buttons[list.model.selectedIndex][counter].draw(g);
								saveRestoreTransform(g, ga, ab);
							}
							counter++;
							if (counter >= buttons[list.model.selectedIndex].length) break;
						}
						if (counter >= buttons[list.model.selectedIndex].length) break;
					}

					clearBackground(g);
					grids[list.model.selectedIndex].renderScrollTrackAt(g, -15, -12);
				}
				catch (Exception localException){}
				return ;
			} else {
				// Plain layout: rows of 50 with frames 47 high, icon at the slot's top left and
				// name under it.
				drawChild(g, grids[list.model.selectedIndex]);
				int counter = 0;
				int beginX = g.offsetX;
				int beginY = g.offsetY;
				for (int row = 0; row < grids[list.model.selectedIndex].itemCount; row++) {
					int y = row * rowHeight;
					for (int col = 0; col < grids[list.model.selectedIndex].baseIndex; col++) {
						int x = col * slotWidth;

						if (grids[list.model.selectedIndex].isVisibleIndex(row)) {
							drawDialogFrameSimple(g, x, y, slotWidth - 3, 47, -22, 55, 56);
							drawItemSlotNoBg(g, x + 5, y + 5, items[list.model.selectedIndex][counter], selectedSlot == counter);
							int ga = g.offsetX;
							int ab = g.offsetY;
							mFont.drawTextWithMetrics2(mFont.fontDefault, g, Utlis.capitalizeAndTruncate(items[list.model.selectedIndex][counter].getTemplate().name, 30), x + 5, y + 39, 0, -6488, -10275328);
							// The price is drawn just above the button, in the button's moved
							// origin.
							saveRestoreTransform(g, ga + buttons[list.model.selectedIndex][counter].cx, ab + buttons[list.model.selectedIndex][counter].cy);
							mFont.drawText(mFont.fontDefault, g, Caption.ap + " " + Utlis.numberFormat(items[list.model.selectedIndex][counter].getAmount()), 0, -6, 0, -1, -11184811);
							buttons[list.model.selectedIndex][counter].draw(g);
							saveRestoreTransform(g, ga, ab);
						}
						counter++;
						if (counter >= buttons[list.model.selectedIndex].length) break;
					}
					if (counter >= buttons[list.model.selectedIndex].length) break;
				}
				clearBackground(g);
				grids[list.model.selectedIndex].renderScrollTrackAt(g, -10, -12);

				return ;
			}
		}
	}

	@Override
	public final void update4() {list.reset();
		if (!emptyTabs[list.model.selectedIndex]) {
			grids[list.model.selectedIndex].animate();
			for (int i = 0; i < buttons[list.model.selectedIndex].length; i++) {
				buttons[list.model.selectedIndex][i].update4();
				slots[list.model.selectedIndex][i].animate();

				if (slots[list.model.selectedIndex][i].pressIndex != -1)
					buttons[list.model.selectedIndex][i].pressed = true;
				else
					buttons[list.model.selectedIndex][i].pressed = false;
			}
		}
	}

	@Override
	public final Vector buildHitRegions() {
		Vector gui = super.buildHitRegions();
		if (emptyTabs[list.model.selectedIndex]) {
			gui.addElement(list.getHoveredEvent());
			return gui;
		}
		// tmpIndex advances with i, so groups[tmpIndex] is the package of slot i.
		int tmpIndex = 0;
		int x = 0;
		int y = 0;
		for (int i = 0; i < buttons[list.model.selectedIndex].length; i++) {
			x = grids[list.model.selectedIndex].cx + buttons[list.model.selectedIndex][i].cx;
			// Screen position is the grid origin plus the button offset, less the grid's
			// offset.
			y = grids[list.model.selectedIndex].cy + buttons[list.model.selectedIndex][i].cy - grids[list.model.selectedIndex].offset;

			// only slots lying fully inside the visible grid area are clickable
			if(Utlis.inRange(grids[list.model.selectedIndex].cx, grids[list.model.selectedIndex].cy, grids[list.model.selectedIndex].cx + grids[list.model.selectedIndex].width, grids[list.model.selectedIndex].cy + grids[list.model.selectedIndex].height, x, y) && 
					Utlis.inRange(grids[list.model.selectedIndex].cx, grids[list.model.selectedIndex].cy, grids[list.model.selectedIndex].cx + grids[list.model.selectedIndex].width, grids[list.model.selectedIndex].cy + grids[list.model.selectedIndex].height, x + buttons[list.model.selectedIndex][i].width, y + buttons[list.model.selectedIndex][i].height)) {
				// The press area is moved onto the button, so the 2000 event covers exactly the
				// button.
				slots[list.model.selectedIndex][i].cx = (short) x;
				slots[list.model.selectedIndex][i].cy = (short) y;

				// 2000 + index: buy button of the slot
				if (!((BaseWidget) buttons[list.model.selectedIndex][i]).selected && !((BaseWidget) buttons[list.model.selectedIndex][i]).hidden)
				gui.addElement(new GuiEvent(2000 + i, slots[list.model.selectedIndex][i].cx, slots[list.model.selectedIndex][i].cy,
						slots[list.model.selectedIndex][i].cx + slots[list.model.selectedIndex][i].width, slots[list.model.selectedIndex][i].cy + slots[list.model.selectedIndex][i].height, slots[list.model.selectedIndex][i], this));
			
				
				// 3000 + index: item icon(s) of the slot, showing a tooltip
				if (list.model.selectedIndex == 2) {
					for(int j = 0; j < groups[tmpIndex].items.length; j++) {
						// One 28-pixel square per package item, 35 apart, starting 105 pixels left
						// of the icon column; j rides along so onPointerPressed knows which item
						// was pressed.
						gui.addElement(new GuiEvent(3000 + i, x - 35 - 70 + (j * 35), y - 9, x - 35 - 70 + 28 + (j * 35), y - 9 + 28,
								grids[list.model.selectedIndex], this, j));
					}
				} else {
					// The icon square is the button position less 35 and 9. On tab 3 the button at
					// 38,47 gives 38 + 2 - 35 = 5 and 47 - 23 - 9 = 15, where draw puts the item;
					// elsewhere 40 - 35 = 5 and 14 - 9 = 5.
					if (list.model.selectedIndex == 3) {x += 2; y -= 23;}
					gui.addElement(new GuiEvent(3000 + i, x - 35, y - 9, x - 35 + 28, y - 9 + 28, grids[list.model.selectedIndex], this));
				}
			}
			tmpIndex ++;
		}

		gui.addElement(list.getHoveredEvent());

		gui.addElement(new GuiEvent(1002, grids[list.model.selectedIndex].cx, grids[list.model.selectedIndex].cy,
				grids[list.model.selectedIndex].cx + grids[list.model.selectedIndex].width, grids[list.model.selectedIndex].cy + grids[list.model.selectedIndex].height,
				grids[list.model.selectedIndex], this));

		return gui;
	}

	@Override
	public final void onPointerPressed(GuiEvent selectable, int clickX, int clickY) {
		pendingButton = null;
		selectedSubSlot = -1;
		hoveredSlot = -1;
		selectedSlot = -1;
		if (!emptyTabs[list.model.selectedIndex]) {
			// 3000 is tested first because icon types are also at least 2000; types below 2000
			// reach only the switch.
			if (selectable.type >= 3000) {
				selectedSlot = selectable.type - 3000;
				if (list.model.selectedIndex == 2) {
					// Only tab 2's icon events carry this Integer, the index of the item within
					// the package.
					selectedSubSlot = ((Integer) selectable.data).intValue();
					if (selectedSubSlot >= 0)
						this.tooltip = createItemTooltip(this, grids[list.model.selectedIndex].cx + buttons[list.model.selectedIndex][selectedSlot].cx - 35 - 70 + (selectedSubSlot * 35) + 30, grids[list.model.selectedIndex].cy + buttons[list.model.selectedIndex][selectedSlot].cy - grids[list.model.selectedIndex].offset - 9 + 5, 28, groups[selectedSlot].items[selectedSubSlot]);
				} else {
					// The tooltip opens 30 pixels right of the icon square that buildHitRegions
					// computed for the slot.
					this.tooltip = createItemTooltip(this, grids[list.model.selectedIndex].cx + buttons[list.model.selectedIndex][selectedSlot].cx - 35 + 30, grids[list.model.selectedIndex].cy + buttons[list.model.selectedIndex][selectedSlot].cy - grids[list.model.selectedIndex].offset - 9, 28, items[list.model.selectedIndex][selectedSlot]);
				}
			} else if (selectable.type >= 2000) {
				hoveredSlot = selectable.type - 2000;

				AudioManager.getInstance().playConfirmSound();
				if (list.model.selectedIndex == 2) {

					try {
						// Tab 2 buys without a dialog: packet 121 carries the good's template id
						// and a short 1, and any exception while sending is swallowed.
						Packet packet = new Packet((byte) 121);
						packet.writeShort(items[list.model.selectedIndex][hoveredSlot].templateId);
						packet.writeShort(1);
						packet.send();

						pendingButton = buttons[list.model.selectedIndex][hoveredSlot];
					}
					catch (Exception localException){
					}
				} else if (list.model.selectedIndex == 3) {
					// The dialog gets 40, tab 3's request code, and 6, tab 0's, for the other
					// tabs.
					screen.pushScreen(new BuyItemDialog(screen, items[list.model.selectedIndex][hoveredSlot], (byte) 40));
				} else {
					screen.pushScreen(new BuyItemDialog(screen, items[list.model.selectedIndex][hoveredSlot], (byte) 6));
				}
			}
		}
		switch(selectable.type) {
		case 998:
			WorldScreen.sendItemRequest(86);
			break;
		case 999:
			WorldScreen.openWebsite();
			break;
		case 1001:
			// A negative hoverIndex means no tab lies under the pointer, so the shown tab stays;
			// otherwise the new tab is requested if it is still unloaded.
			if(selectable.target.hoverIndex>= 0){
				list.setSelectedIndex(selectable.target.hoverIndex);
				openTabHelp();
			}
			break;
		}
	}

}
