/*
 * Shows a four-tab schedule window: a weekly grid of timed events, a scrolling text page, a list
 * of reward rows with item icons, and a list of guide topics. A static block builds the whole
 * week's events once. The constructor reads the text page and the reward rows from a packet, in a
 * fixed order, and builds one set of scroll widgets per tab. buildHitRegions turns the current
 * tab's widgets into numbered events, and onPointerPressed and onCommand act on those numbers by
 * travelling, opening the bag, or showing tooltips and menus. draw picks its layout from the same
 * tab index and from the rowPanelOpen and timePanelOpen flags.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class EventScheduleScreen extends TabbedMenu {

	/**
	 * Shared by every instance and sorted by TimedEvent.startTimeOrder, so any per-day list
	 * filtered from it keeps that order.
	 */
	private static Vector entries = new Vector();
	/**
	 * The next four fields are reassigned on every pass of the static loop, so they end up holding
	 * the instances created for dayIndex 6.
	 */
	private static TimedEvent sessionEntry;
	private static TimedEvent ticketA;
	private static TimedEvent ticketB;
	private static TimedEvent ticketC;
	/**
	 * Indexed first by tab (0 to 3) and then by widget within that tab; buildHitRegions and draw
	 * both index it with options.selectedIndex.
	 */
	private ScrollBar[][] widgets;
	private SelectableGrid entryList;
	/**
	 * Day index from 0 to 6; it is matched against TimedEvent.id to filter entries and chooses
	 * which day tab is highlighted.
	 */
	private int selectedDay;
	private int columnWidth;
	private int listHeight;
	private int rowHeight;
	private int leftMargin;
	private int contentTop;
	private int dayTabX;
	private Vector dialogLines = new Vector();
	private Vector rewardLines = new Vector();
	private Vector timeLines = new Vector();
	private String[][] rowTexts;
	private String[][] optionTexts;
	/**
	 * While true, tab 2 shows the detail of selectedRow in place of the row list; tab 3 uses
	 * timePanelOpen the same way.
	 */
	private boolean rowPanelOpen;
	private boolean timePanelOpen;
	private int selectedRow;
	private int selectedOption;
	private Button closeButton13;
	/**
	 * Reward items per reward row, parallel to slotWidgets; rows that have no reward data stay
	 * null.
	 */
	private ItemInstance[][] slotItems;
	private ScrollBar[][] slotWidgets;
	private ItemInstance selectedItem;

	static {
		int dayIndex = 0;
		// Each day gets nine entries; even days 0 to 4 add two more and day 2 adds a third, odd
		// days 1 to 5 add two more, and day 6 adds two. That gives 11 entries a day except 12 on
		// day 2, 78 in all.
		while (dayIndex < 7) {
			// Arguments are the day id, the name, the start and end times shown through
			// Utlis.formatGameTime, then param1 and param2, which onPointerPressed reads to choose
			// an action.
			entries.add(sessionEntry = new TimedEvent(dayIndex, Caption.eventNames[0], 64800, 67500, -1, 30));
			entries.add(ticketA = new TimedEvent(dayIndex, Caption.eventNames[1], 32400, 36000, 57, -1));
			entries.add(ticketB = new TimedEvent(dayIndex, Caption.eventNames[1], 50400, 54000, 57, -1));
			entries.add(ticketC = new TimedEvent(dayIndex, Caption.eventNames[1], 68400, 72000, 57, -1));
			entries.add(new TimedEvent(dayIndex, Caption.eventNames[2], 24600, 25200, -1, 99));
			entries.add(new TimedEvent(dayIndex, Caption.eventNames[2], 35400, 36000, -1, 99));
			entries.add(new TimedEvent(dayIndex, Caption.eventNames[2], 46200, 46800, -1, 99));
			entries.add(new TimedEvent(dayIndex, Caption.eventNames[2], 57000, 57600, -1, 99));
			entries.add(new TimedEvent(dayIndex, Caption.eventNames[2], 67800, 68400, -1, 99));
			if (dayIndex < 6) {
				if (dayIndex % 2 == 0) {
					entries.add(new TimedEvent(dayIndex, Caption.eventNames[3], 73200, 73800, -1, 32));
					entries.add(new TimedEvent(dayIndex, Caption.eventNames[7], 77400, 78000, -1, 105));
					if (dayIndex == 2) {
						// A param2 of -2 marks an entry that onPointerPressed answers only with
						// the unavailable tooltip.
						entries.add(new TimedEvent(dayIndex, Caption.eventNames[5], 61200, 63000, -1, -2));
					}
				} else {
					entries.add(new TimedEvent(dayIndex, Caption.eventNames[4], 72000, 72600, -1, 32));
					entries.add(new TimedEvent(dayIndex, Caption.eventNames[8], 75600, 76200, -1, 93));
				}
			}
			if (dayIndex == 6) {
				entries.add(new TimedEvent(dayIndex, Caption.eventNames[6], 39600, 41400, 85, 57));
				entries.add(new TimedEvent(dayIndex, Caption.eventNames[5], 61200, 63000, -1, -2));
			}
			dayIndex++;
		}
		// Entries are added day by day, so this sort puts the whole vector in start-time order.
		Collections.sort(entries, TimedEvent.startTimeOrder);
	}

	public EventScheduleScreen(AbstractMenuScreen parentScreen, Packet data) {
		super(parentScreen);
		try {
			MenuData menuData = new MenuData(5000);
			menuData.options = Caption.scheduleTabs;
			// The four tab captions come from Caption.scheduleTabs, and options.selectedIndex
			// picks the active tab everywhere else in this class.
			setOptions(menuData, 74, 4);
			dialogActive = false;
			setDialogSize(348, 216);
			selectedDay = Utlis.getDay();
			// Seven equal columns, one per weekday, fill the width less a 10-pixel margin.
			columnWidth = (width - 10) / 7;
			// Labels are wrapped to a sixth of the width, less 12, so the text fits within a
			// column.
			int slotWidth = (width - 10) / 6;
			listHeight = getContentHeight() - 30;
			rowHeight = 35;
			leftMargin = 6;
			contentTop = getTitleHeight() + 2;
			widgets = new ScrollBar[4][];
			widgets[0] = new ScrollBar[1];
			widgets[0][0] = new ScrollBar((byte) 0, leftMargin, contentTop, columnWidth * 7, 18, columnWidth, 7);
			int dayIndex = 0;
			while (dayIndex < 7) {
				Iterator iterator = getEntriesForDay(dayIndex).iterator();
				while (iterator.hasNext()) {
					TimedEvent entry = (TimedEvent) iterator.next();
					// Labels are wrapped again on every construction and stored on the shared
					// TimedEvent objects.
					entry.labels = mFont.wrapTextToArray(mFont.fontDefault, entry.name, slotWidth - 12);
				}
				++dayIndex;
			}
			Collections.sort(entries, TimedEvent.startTimeOrder);
			createListWidget();
			try {
				// The packet must be read in this order: the page text, then a row-count byte,
				// then a title and a body string for each row. If this first read throws, the
				// inner catch lets the remaining reads go on.
				String[] lines = Utlis.split(data.reader.readString(), "\\n");
				dialogLines.clear();
				int lineIndex = 0;
				while (lineIndex < lines.length) {
					// Each source line is wrapped separately, so one packet line can become
					// several display lines.
					dialogLines.addAll(mFont.wrapText(mFont.fontLarge, lines[lineIndex], width - 8 - 46));
					lineIndex++;
				}
				widgets[1] = new ScrollBar[1];
				widgets[1][0] = new ScrollBar((byte) 1, 14, getTitleHeight() + 14, width - 8 - 20, 154, 14, dialogLines.size());
			} catch (Exception e2) {
			}
			byte rowCount = data.reader.stream.readByte();
			// Row 0 of the array holds titles for the list and row 1 holds the body text opened by
			// event 9980.
			rowTexts = new String[2][rowCount];
			int rowIndex = 0;
			while (rowIndex < rowTexts[0].length) {
				rowTexts[0][rowIndex] = data.reader.readString();
				rowTexts[1][rowIndex] = data.reader.readString();
				++rowIndex;
			}
			// Each non-null row lists the item template ids rewarded for the reward row with the
			// same index; rows not given here get no icons.
			int[][] slotData = new int[rowTexts[0].length][];
			slotData[3] = new int[] { 164, 174, 5 };
			slotData[4] = new int[] { 164, 175, 4 };
			slotData[5] = new int[] { 164, 248, 6 };
			slotData[6] = new int[] { 564, 428, 218 };
			slotData[7] = new int[] { 164, 562, 5 };
			slotData[8] = new int[] { 163, 5 };
			slotData[9] = new int[] { 7, 163 };
			slotData[10] = new int[] { 164, 310, 6 };
			slotData[11] = new int[] { 216, 4, 163 };
			slotData[12] = new int[] { 191, 599, 218 };
			slotData[13] = new int[] { 163, 192 };
			slotData[14] = new int[] { 163, 476 };
			slotData[15] = new int[] { 6, 163 };
			slotData[16] = new int[] { 8, 163, 354 };
			slotData[17] = new int[] { 6, 163 };
			slotItems = new ItemInstance[slotData.length][];
			slotWidgets = new ScrollBar[slotData.length][];
			int outer = 0;
			while (outer < slotData.length) {
				if (slotData[outer] != null) {
					slotItems[outer] = new ItemInstance[slotData[outer].length];
					slotWidgets[outer] = new ScrollBar[slotData[outer].length];
					int inner = 0;
					while (inner < slotData[outer].length) {
						slotItems[outer][inner] = new ItemInstance(slotData[outer][inner], true);
						// The premium flag is cleared on the first four slots of rows 3 and 6, on
						// every slot of row 8, and on any slot whose template is 685, 164 or 698.
						// draw shows the premium overlay only where the flag stays set.
						if (((outer == 3 || outer == 6) && inner < 4) || outer == 8 || slotItems[outer][inner].templateId == 685 || slotItems[outer][inner].templateId == 164 || slotItems[outer][inner].templateId == 698) {
							slotItems[outer][inner].premium = false;
						}
						// The x position 75 + inner * 35 matches where draw places the slot in the
						// detail panel, so the hit area lies over the icon; for inner 2 that is x
						// 145.
						slotWidgets[outer][inner] = new ScrollBar((byte) 1, 75 + inner * 35, getTitleHeight() + height - 63, 28, 28, 1, 1);
						++inner;
					}
				}
				++outer;
			}
			widgets[2] = new ScrollBar[3];
			// List widget with 27-pixel items, one per reward row; widget 1 is the body text,
			// built empty here and rebuilt on event 9980; widget 2 is the single-item header that
			// closes the detail panel.
			widgets[2][0] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 162, 27, rowTexts[0].length);
			widgets[2][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 105, 15, 0);
			widgets[2][2] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 27, 27, 1);
			optionTexts = Caption.guideTopics;
			widgets[3] = new ScrollBar[3];
			widgets[3][0] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 162, 27, optionTexts[0].length);
			widgets[3][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 120, 15, 0);
			widgets[3][2] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 27, 27, 1);
			// autoPickup becomes true only when no entry for today is active.
			WorldScreen.getInstance().autoPickup = getAvailableEntry() == null;
			// The button sends event 1011, which onPointerPressed maps to an action by
			// selectedRow.
			closeButton13 = addLabel(width - 75, height - 37, Caption.joinButtonLabel, this, 1011, -8);
			addItem(closeButton13, 2);
			selectTab(0);
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Scans today's entries in start-time order and returns the first whose isActive is true, or
	 * null if there is none.
	 */
	public static TimedEvent getAvailableEntry() {
		Vector dayEntries = getEntriesForDay(Utlis.getDay());
		int index = 0;
		while (index < dayEntries.size()) {
			TimedEvent entry = (TimedEvent) dayEntries.get(index);
			if (entry.isActive()) {
				return entry;
			}
			++index;
		}
		return null;
	}

	/**
	 * Builds a new vector on each call, so callers may hold or change it without touching the
	 * shared list; an unknown day yields an empty vector.
	 */
	private static Vector getEntriesForDay(int dayId) {
		Vector dayEntries = new Vector();
		int index = 0;
		while (index < entries.size()) {
			if (((TimedEvent) entries.get(index)).id == dayId) {
				dayEntries.add(entries.get(index));
			}
			++index;
		}
		return dayEntries;
	}

	@Override
	public final Vector buildHitRegions() {
		// Event codes depend on the tab: 1020 and up for the day strip, 1010 for the entry grid,
		// 9980/9981 and 8980/8981 to open and close the detail panels, 3000 for a reward slot.
		Vector regions = super.buildHitRegions();
		switch (options.selectedIndex) {
		case 1: {
			int index = 0;
			while (index < widgets[options.selectedIndex].length) {
				regions.addElement(widgets[options.selectedIndex][index].createEvent(1030, this));
				++index;
			}
			break;
		}
		case 2:
			// With the panel closed only the row list is clickable; with it open, the header, the
			// body and the selected row's reward slots are.
			if (!rowPanelOpen) {
				regions.addElement(widgets[options.selectedIndex][0].createEvent(9980, this));
			} else {
				regions.addElement(widgets[options.selectedIndex][2].createEvent(9981, this));
				regions.addElement(widgets[options.selectedIndex][1].createEvent(1030, this));
				if (slotWidgets[selectedRow] != null) {
					int index = 0;
					while (index < slotWidgets[selectedRow].length) {
						if (slotWidgets[selectedRow][index] != null) {
							// The slot's ItemInstance rides along as event data, and the 3000
							// handler reads it back to show the tooltip.
							regions.addElement(slotWidgets[selectedRow][index].createEventWithData(3000, this, slotItems[selectedRow][index]));
						}
						++index;
					}
				}
			}
			break;
		case 3:
			if (!timePanelOpen) {
				regions.addElement(widgets[options.selectedIndex][0].createEvent(8980, this));
			} else {
				regions.addElement(widgets[options.selectedIndex][2].createEvent(8981, this));
				regions.addElement(widgets[options.selectedIndex][1].createEvent(2030, this));
			}
			break;
		case 0: {
			int index = 0;
			while (index < widgets[options.selectedIndex].length) {
				// widgets[0] holds only the day strip, so this gives 1020, the low end of the
				// range that onPointerPressed treats as a day change.
				regions.addElement(widgets[options.selectedIndex][index].createEvent(1020 + index, this));
				++index;
			}
			if (entryList != null) {
				regions.addElement(entryList.createEvent(1010, this));
			}
			break;
		}
		}
		return regions;
	}

	@Override
	public final void draw(CanvasRenderer g) {
		int lineIndex;
		int slotIndex;
		super.draw(g);
		switch (options.selectedIndex) {
		case 0: {
			drawChild(g, widgets[options.selectedIndex][0]);
			int dayIndex = 0;
			while (dayIndex < widgets[options.selectedIndex][0].itemCount) {
				// The selected day tab gets text colour -1 and frame style -20; the other days get
				// -6488 and -19.
				int dayColor = selectedDay == dayIndex ? -1 : -6488;
				dayTabX = dayIndex * columnWidth + 2;
				drawDialogFrame(g, dayTabX, 0, columnWidth - 4, 18, dayIndex == selectedDay ? -20 : -19, 84, 5, 1, 1);
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.weekdayNames[dayIndex], dayTabX + columnWidth / 2 - 2, 2 + mFont.getLineHeight(mFont.fontLarge) / 2, 2, dayColor, -10275328);
				++dayIndex;
			}
			clearBackground(g);
			Vector dayEntries = getEntriesForDay(selectedDay);
			int entryIndex = 0;
			if (dayEntries.size() > 0) {
				drawChild(g, entryList);
				lineIndex = 0;
				// entryIndex runs on across rows, so the cell at (line, slot) shows entry line *
				// baseIndex + slot, and cells past the day's count draw nothing. With 11 entries
				// and a grid made with ceilDivide(11, 7) = 2 rows, cells 11 to 13 are blank.
				while (lineIndex < entryList.itemCount) {
					slotIndex = 0;
					while (slotIndex < entryList.baseIndex) {
						if (entryIndex < dayEntries.size()) {
							TimedEvent entry = (TimedEvent) dayEntries.get(entryIndex);
							if (entryList.isVisibleIndex(lineIndex)) {
								try {
									int textColor = -6488;
									// An entry is highlighted only if it is active and belongs to
									// the day being viewed.
									if (entry.isActive() && entry.id == selectedDay) {
										textColor = -2560;
										drawDialogFrame(g, 2 + slotIndex * entryList.itemSize, 7 + lineIndex * entryList.itemSize, columnWidth - 6, rowHeight + 5, -21, 84, 5, 1, 1);
									} else {
										drawDialogFrame(g, 2 + slotIndex * entryList.itemSize, 7 + lineIndex * entryList.itemSize, columnWidth - 6, rowHeight + 5, -14, 84, 5, 1, 1);
									}
									int labelCount = entry.labels.length;
									int labelIndex = 0;
									while (labelIndex < labelCount) {
										mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(75), g, entry.labels[labelIndex], slotIndex * entryList.itemSize + columnWidth / 2 - 1, 15 + lineIndex * entryList.itemSize + labelIndex * mFont.getLineHeight(mFont.fontDefault), 2, textColor, -10275328);
										++labelIndex;
									}
									// The time range goes on the line below the last wrapped
									// label.
									mFont.drawBitmapFontText(CanvasRenderer.scaledBaseFont(75), g, Utlis.formatGameTime(entry.startTime) + " - " + Utlis.formatGameTime(entry.endTime), slotIndex * entryList.itemSize + columnWidth / 2 - 1, 15 + lineIndex * entryList.itemSize + labelCount * mFont.getLineHeight(mFont.fontDefault), 2, textColor, -10275328);
									// hoverIndex is compared with the running entry index, not
									// with the row, so the outline marks exactly one cell.
									if (entryIndex == entryList.hoverIndex) {
										g.setOpaqueTint(-1);
										g.drawRectOutline(2 + slotIndex * entryList.itemSize - 1, 7 + lineIndex * entryList.itemSize - 1, columnWidth - 6 + 1, rowHeight + 5 + 1);
									}
								} catch (Exception e) {
								}
							}
						}
						++entryIndex;
						++slotIndex;
					}
					++lineIndex;
				}
				clearBackground(g);
			}
			break;
		}
		case 1:
			drawDialogFrameSimple(g, 9, getTitleHeight() + 5, width - 8 - 10, getContentHeight() - 10, 4, 55, 56);
			drawChild(g, widgets[options.selectedIndex][0]);
			lineIndex = 0;
			while (lineIndex < widgets[options.selectedIndex][0].itemCount) {
				if (widgets[options.selectedIndex][0].isVisibleIndex(lineIndex)) {
					// Only the visible lines are drawn, each at its item offset, and the widget
					// scrolls them.
					mFont.drawDefaultText(g, (String) dialogLines.get(lineIndex), 5, lineIndex * widgets[options.selectedIndex][0].itemSize + 6, 0, -1);
				}
				++lineIndex;
			}
			clearBackground(g);
			break;
		case 2:
			drawDialogFrameSimple(g, 7, getTitleHeight() + 5, width - 8 - 6, getContentHeight() - 10, 4, 55, 56);
			if (!rowPanelOpen) {
				drawChild(g, widgets[options.selectedIndex][0]);
				lineIndex = 0;
				while (lineIndex < widgets[options.selectedIndex][0].itemCount) {
					if (widgets[options.selectedIndex][0].isVisibleIndex(lineIndex)) {
						drawDialogFrame(g, 0, lineIndex * widgets[options.selectedIndex][0].itemSize, widgets[options.selectedIndex][0].width, 26, -17, 84, 5, 1, 1);
						SpriteDrawer.drawSprite(g, 395, 0, 6, lineIndex * widgets[options.selectedIndex][0].itemSize + 8, 20);
						if (widgets[options.selectedIndex][0].pressIndex == lineIndex) {
							// A pressed row's text is drawn one pixel lower as press feedback; the
							// header and the guide list below do the same.
							mFont.drawDefaultText(g, rowTexts[0][lineIndex], 22, 13 + lineIndex * widgets[options.selectedIndex][0].itemSize, 0, -1);
						} else {
							mFont.drawDefaultText(g, rowTexts[0][lineIndex], 22, 12 + lineIndex * widgets[options.selectedIndex][0].itemSize, 0, -1);
						}
						if (slotItems != null && slotItems[lineIndex] != null) {
							slotIndex = 0;
							while (slotIndex < slotItems[lineIndex].length) {
								if (slotItems[lineIndex][slotIndex] != null) {
									// Icons are aligned from the right edge at 25-pixel steps;
									// with three items the frames start at width - 75, width - 50
									// and width - 25.
									GraphicsUtil.drawScaledRegion(g, 53, 0, widgets[options.selectedIndex][0].width - slotItems[lineIndex].length * 25 + slotIndex * 25, 2 + lineIndex * widgets[options.selectedIndex][0].itemSize, 22, 22);
									GraphicsUtil.drawRegionAlpha(g, slotItems[lineIndex][slotIndex].getTemplate().idIcon, 0, widgets[options.selectedIndex][0].width - slotItems[lineIndex].length * 25 + slotIndex * 25 + 12, 1 + lineIndex * widgets[options.selectedIndex][0].itemSize + 12, 95, (byte) 3);
									if (slotItems[lineIndex][slotIndex].premium) {
										GraphicsUtil.drawRegion(g, 44, 0, widgets[options.selectedIndex][0].width - slotItems[lineIndex].length * 25 + slotIndex * 25 + 2, 2 + lineIndex * widgets[options.selectedIndex][0].itemSize + 2, 80);
									}
								}
								++slotIndex;
							}
						}
					}
					++lineIndex;
				}
				clearBackground(g);
				widgets[options.selectedIndex][0].renderScrollTrackAt(g, -4, -10);
			} else {
				drawChild(g, widgets[options.selectedIndex][2]);
				drawDialogFrame(g, 0, 0 * widgets[options.selectedIndex][2].itemSize, widgets[options.selectedIndex][2].width, 26, -17, 84, 5, 1, 1);
				// The header shows the selected row's title and a close sprite; the sprite is
				// tinted grey and moved by one pixel while pressed.
				if (widgets[options.selectedIndex][2].pressIndex == 0) {
					mFont.drawDefaultText(g, rowTexts[0][selectedRow], 22, 13, 0, -1);
					g.setGrayTint();
					SpriteDrawer.drawSprite(g, 398, 0, widgets[options.selectedIndex][2].width - 21, 5, 20);
					g.restoreTint();
				} else {
					mFont.drawDefaultText(g, rowTexts[0][selectedRow], 22, 12, 0, -1);
					SpriteDrawer.drawSprite(g, 398, 0, widgets[options.selectedIndex][2].width - 22, 4, 20);
				}
				SpriteDrawer.drawSprite(g, 396, 0, 6, 0 * widgets[options.selectedIndex][2].itemSize + 8, 20);
				clearBackground(g);
				drawChild(g, widgets[options.selectedIndex][1]);
				lineIndex = 0;
				while (lineIndex < widgets[options.selectedIndex][1].itemCount) {
					mFont.drawTextWithMetrics(mFont.fontLarge, g, (String) rewardLines.get(lineIndex), 2, 6 + lineIndex * widgets[options.selectedIndex][1].itemSize, 0, -1, 0);
					++lineIndex;
				}
				clearBackground(g);
				widgets[options.selectedIndex][1].renderScrollTrackAt(g, -12, -10);
				// The reward slots at the bottom use the same 75 + index * 35 positions as
				// slotWidgets, and the item that opened the tooltip is drawn as selected.
				if (slotItems != null && slotItems.length > 0 && slotItems[selectedRow] != null) {
					mFont.drawDefaultText(g, Caption.rewardsLabel, 16, getTitleHeight() + height - 52, 0, -1);
					slotIndex = 0;
					while (slotIndex < slotItems[selectedRow].length) {
						if (slotItems[selectedRow][slotIndex] != null) {
							drawItemSlotNoBg(g, 75 + slotIndex * 35, getTitleHeight() + height - 72, slotItems[selectedRow][slotIndex], selectedItem != null && selectedItem.equals(slotItems[selectedRow][slotIndex]));
						}
						++slotIndex;
					}
				}
			}
			break;
		case 3:
			drawDialogFrameSimple(g, 7, getTitleHeight() + 5, width - 8 - 6, getContentHeight() - 10, 4, 55, 56);
			if (!timePanelOpen) {
				drawChild(g, widgets[options.selectedIndex][0]);
				lineIndex = 0;
				while (lineIndex < widgets[options.selectedIndex][0].itemCount) {
					// Same row layout as the reward list, but with no item icons.
					if (widgets[options.selectedIndex][0].isVisibleIndex(lineIndex)) {
						drawDialogFrame(g, 0, lineIndex * widgets[options.selectedIndex][0].itemSize, widgets[options.selectedIndex][0].width, 26, -17, 84, 5, 1, 1);
						SpriteDrawer.drawSprite(g, 395, 0, 6, lineIndex * widgets[options.selectedIndex][0].itemSize + 8, 20);
						if (widgets[options.selectedIndex][0].pressIndex == lineIndex) {
							mFont.drawDefaultText(g, optionTexts[0][lineIndex], 22, 13 + lineIndex * widgets[options.selectedIndex][0].itemSize, 0, -1);
						} else {
							mFont.drawDefaultText(g, optionTexts[0][lineIndex], 22, 12 + lineIndex * widgets[options.selectedIndex][0].itemSize, 0, -1);
						}
					}
					++lineIndex;
				}
				clearBackground(g);
			} else {
				drawChild(g, widgets[options.selectedIndex][2]);
				drawDialogFrame(g, 0, 0 * widgets[options.selectedIndex][2].itemSize, widgets[options.selectedIndex][2].width, 26, -17, 84, 5, 1, 1);
				// Mirrors the reward header, using selectedOption and optionTexts.
				if (widgets[options.selectedIndex][2].pressIndex == 0) {
					mFont.drawDefaultText(g, optionTexts[0][selectedOption], 22, 13, 0, -1);
					g.setGrayTint();
					SpriteDrawer.drawSprite(g, 398, 0, widgets[options.selectedIndex][2].width - 21, 5, 20);
					g.restoreTint();
				} else {
					mFont.drawDefaultText(g, optionTexts[0][selectedOption], 22, 12, 0, -1);
					SpriteDrawer.drawSprite(g, 398, 0, widgets[options.selectedIndex][2].width - 22, 4, 20);
				}
				SpriteDrawer.drawSprite(g, 396, 0, 6, 0 * widgets[options.selectedIndex][2].itemSize + 8, 20);
				clearBackground(g);
				drawChild(g, widgets[options.selectedIndex][1]);
				lineIndex = 0;
				while (lineIndex < widgets[options.selectedIndex][1].itemCount) {
					mFont.drawTextWithMetrics(mFont.fontLarge, g, (String) timeLines.get(lineIndex), 2, 6 + lineIndex * widgets[options.selectedIndex][1].itemSize, 0, -1, 0);
					++lineIndex;
				}
				clearBackground(g);
				widgets[options.selectedIndex][1].renderScrollTrackAt(g, -12, -10);
			}
			break;
		}
	}

	@Override
	public final void update4() {
		int tabIndex = 0;
		// Every widget of every tab is animated each frame, not only those of the visible tab.
		while (tabIndex < widgets.length) {
			int widgetIndex = 0;
			while (widgetIndex < widgets[tabIndex].length) {
				if (widgets[tabIndex][widgetIndex] != null) {
					widgets[tabIndex][widgetIndex].animate();
				}
				++widgetIndex;
			}
			++tabIndex;
		}
		if (entryList != null) {
			entryList.animate();
		}
		// the action button is hidden while reward rows 2..11 are open
		if (!(rowPanelOpen && selectedRow > 1 && selectedRow < 12)) {
			closeButton13.setHidden(false);
		} else {
			closeButton13.setHidden(true);
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int x, int y) {
		super.onPointerPressed(event, x, y);
		// Any event from 1020 to 1029 with a valid hover changes the viewed day and rebuilds the
		// grid, since the row count depends on how many entries that day has.
		if (event.type >= 1020 && event.type < 1030 && event.target.hoverIndex >= 0) {
			selectedDay = event.target.hoverIndex;
			createListWidget();
		}
		Vector dayEntries = EventScheduleScreen.getEntriesForDay(selectedDay);
		switch (event.type) {
		case 2001: {
			// Reached after the player confirms the prompt shown for event 1010; it acts on the
			// entry still under entryList.hoverIndex.
			TimedEvent entry = (TimedEvent) dayEntries.get(entryList.hoverIndex);
			// A param1 of 0 or more sends the player to a SpriteState built from param2 and
			// param1; otherwise a param2 of 30 means the event map 86, and any other non-negative
			// param2 opens the bag through setBagItem.
			if (entry.param1 >= 0) {
				WorldScreen.getInstance().attackTarget = new SpriteState(entry.param2, -1, -1, entry.param1, 0, 0);
			} else if (entry.param2 >= 0) {
				if (entry.param2 == 30) {
					if (EventScheduleScreen.sessionEntry.isActive()) {
						if (WorldScreen.getInstance().mapId == 86) {
							WorldScreen.getInstance().showLargeToast(Caption.alreadyInEventMessage, -2560);
						} else {
							WorldScreen.getInstance().attackTarget = new SpriteState(86, 0, 0);
						}
					} else {
						WorldScreen.getInstance().showLargeToast(Caption.eventNotOpenMessage, -1);
						// Returning here keeps the screen open when the event is closed; the other
						// paths reach closeScreen.
						return;
					}
				} else {
					WorldScreen.setBagItem(entry.param2);
				}
			}
			this.closeScreen();
			break;
		}
		case 1010: {
			if (entryList.hoverIndex < 0 || entryList.hoverIndex >= dayEntries.size()) {
				break;
			}
			// A class id of 0 or less stops everything else and shows a tooltip instead.
			if (Char.gI().idClass <= 0) {
				tooltip = createGuideToolTip(Caption.needClassTip, this, x, y, 180);
				return;
			}
			TimedEvent entry = (TimedEvent) dayEntries.get(entryList.hoverIndex);
			if (entry.param2 == -2) {
				tooltip = createGuideToolTip(Caption.eventUnavailableTip, this, x, y, 180);
				return;
			}
			// Entries whose param1 is not 57 ask for a plain confirmation that comes back as 2001;
			// entries with param1 57 open a menu with five ticket choices.
			if (entry.param1 != 57) {
				DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.joinEventPrompt, entry.name), 2001, this);
				return;
			}
			Vector options = new Vector();
			options.addElement(new NamedItem(2001, Caption.ticketChoices[0]));
			options.addElement(new NamedItem(2002, Caption.ticketChoices[1]));
			options.addElement(new NamedItem(2003, Caption.ticketChoices[2]));
			options.addElement(new NamedItem(2004, Caption.ticketChoices[3]));
			options.addElement(new NamedItem(2005, Caption.ticketChoices[4]));
			String[] optionLabels;
			if (options.size() <= 0) {
				return;
			}
			optionLabels = new String[options.size()];
			short[] optionIds = new short[options.size()];
			int index = 0;
			while (index < options.size()) {
				NamedItem option = (NamedItem) options.elementAt(index);
				optionLabels[index] = option.label;
				// The option's rank is passed as its id, so choices 2001 to 2005 reach onCommand
				// with those numbers.
				optionIds[index] = (short) option.rank;
				++index;
			}
			tooltip = createQuestChooseMenu(this, x, y, new MenuData(3000, optionIds, optionLabels));
			break;
		}
		case 1011:
			if (Char.gI().idClass == 0) {
				WorldScreen.getInstance().showLargeToast(Caption.needClassMessage, -1);
				return;
			}
			// Rows 2 to 11 each map to a bag item or, for row 11, to the event map; any other row
			// only closes the screen.
			switch (selectedRow) {
			case 2: 
			case 6: 
			case 7: 
			case 8: 
			case 9: {
				WorldScreen.setBagItem(32);
				break;
			}
			case 4: {
				WorldScreen.setBagItem(98);
				break;
			}
			case 5: {
				WorldScreen.setBagItem(59);
				break;
			}
			case 10: {
				WorldScreen.setBagItem(99);
				break;
			}
			case 3: {
				WorldScreen.setBagItem(102);
				break;
			}
			case 11: {
				if (EventScheduleScreen.sessionEntry.isActive()) {
					if (WorldScreen.getInstance().mapId == 86) {
						WorldScreen.getInstance().showLargeToast(Caption.alreadyInEventMessage, -2560);
					} else {
						WorldScreen.getInstance().attackTarget = new SpriteState(86, 0, 0);
					}
				} else {
					WorldScreen.getInstance().showLargeToast(Caption.eventNotOpenMessage, -1);
					return;
				}
			}
			}
			this.closeScreen();
			break;
		case 3000: {
			selectedItem = (ItemInstance) event.data;
			// The tooltip is placed 2 pixels to the right of the slot that was pressed.
			tooltip = BaseWindow.createItemTooltip(this, event.right + 2, event.top, 32, selectedItem);
			AudioManager.getInstance().playConfirmSound();
			break;
		}
		case 8980: {
			if (event.target.hoverIndex < 0) break;
			selectedOption = event.target.hoverIndex;
			// The topic body is wrapped into timeLines, and the body widget is rebuilt with that
			// many lines so it scrolls over them.
			String[] lines = Utlis.split(optionTexts[1][selectedOption], "\\n");
			timeLines.clear();
			int lineIndex = 0;
			while (lineIndex < lines.length) {
				timeLines.addAll(mFont.wrapText(mFont.fontLarge, lines[lineIndex], width - 8 - 40));
				++lineIndex;
			}
			widgets[3][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 120, 15, timeLines.size());
			timePanelOpen = true;
			break;
		}
		case 8981:
			timePanelOpen = false;
			break;
		case 9980: {
			if (event.target.hoverIndex < 0) break;
			selectedRow = event.target.hoverIndex;
			// Works like 8980 but for reward rows; it uses a 105-pixel body height instead of 120
			// to leave room for the reward slots.
			String[] lines = Utlis.split(rowTexts[1][selectedRow], "\\n");
			rewardLines.clear();
			int lineIndex = 0;
			while (lineIndex < lines.length) {
				rewardLines.addAll(mFont.wrapText(mFont.fontLarge, lines[lineIndex], width - 8 - 40));
				++lineIndex;
			}
			widgets[2][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 105, 15, rewardLines.size());
			rowPanelOpen = true;
			break;
		}
		case 9981:
			rowPanelOpen = false;
		}
	}

	private void createListWidget() {
		// Builds seven columns with ceilDivide(count, 7) rows for the selected day, three columns
		// tall; for 12 entries on day 2 that gives 2 rows.
		entryList = new SelectableGrid((byte) 1, 6, getTitleHeight() + 25, columnWidth * 7, columnWidth * 3, columnWidth, Utlis.ceilDivide(EventScheduleScreen.getEntriesForDay(selectedDay).size(), 7), 7);
	}

	@Override
	public final void onCommand(int command, Object data, BaseScreen sourceScreen) {
		switch (command) {
		case 2001: {
			// Each ticket choice passes a target map, an npc and a region to requestPurchase and
			// then closes the screen; the five cases differ only in those numbers.
			EventScheduleScreen.requestPurchase(57, 958, 443);
			closeScreen();
			break;
		}
		case 2002: {
			EventScheduleScreen.requestPurchase(65, 906, 137);
			closeScreen();
			break;
		}
		case 2003: {
			EventScheduleScreen.requestPurchase(87, 969, 150);
			closeScreen();
			break;
		}
		case 2004: {
			EventScheduleScreen.requestPurchase(79, 1036, 141);
			closeScreen();
			break;
		}
		case 2005: {
			EventScheduleScreen.requestPurchase(73, 751, 178);
			closeScreen();
		}
		}
	}

	@Override
	public final void onAction(int action) {
	}

	private static void requestPurchase(int targetMapId, int targetNpcId, int targetRegionId) {
		// Travel is allowed while any of the three stored ticket entries is active; if the player
		// is already on the target map, a toast is shown instead.
		if (ticketA.isActive() || ticketB.isActive() || ticketC.isActive()) {
			if (WorldScreen.getInstance().mapId == targetMapId) {
				WorldScreen.getInstance().showLargeToast(Caption.alreadyOnMapMessage, -2560);
			} else {
				WorldScreen.getInstance().attackTarget = new SpriteState(targetMapId, targetNpcId, targetRegionId);
			}
		} else {
			WorldScreen.getInstance().showLargeToast(Caption.ticketEventNotOpenMessage, -1);
		}
	}
}
