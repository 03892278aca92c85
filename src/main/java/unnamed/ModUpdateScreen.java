/*
 * Runs a tabbed menu that shows what is new in the mod, a weekly schedule of timed events, and
 * lists of mod entries and notes, with buttons to check for and download newer builds. The static
 * block builds the schedule once for day indices 0 to 6, and getEventsForDay filters it by day.
 * The constructor builds per-tab ScrollBars and reads mod entries from the packet. It also starts
 * background downloads whose results return through Gdx.app.postRunnable. Pointer events select
 * days, join events and open detail views, while onCommand answers route choices by sending the
 * world screen to a fixed map and position.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.AutoPro;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class ModUpdateScreen
		extends TabbedMenu {
	/**
	 * One ScrollBar array per tab, indexed by options.selectedIndex; row 1 is left null here and
	 * update4 skips null rows.
	 */
	private ScrollBar[][] widgets;
	private SelectableGrid listView; 
	private int selectedDay;
	private int columnWidth;
	private int bottomY;
	private int headerHeight; 
	private int marginX; 
	private int contentY; 
	private Vector updateLines;
	private Vector modLines;
	private Vector contentLines;
	private String[][] modEntries; 
	private String[][] modNotes; 
	private boolean itemDetailShown;
	private int modIndex; 
	private int itemIndex;
	private Button checkButton; 
	private ItemInstance pendingItem; 
	
	/**
	 * Built once when the class loads and shared by every screen; each day index gets its own
	 * TimedEvent instances.
	 */
	private static Vector scheduledEvents;
	/**
	 * These four fields are reassigned on every pass of the static loop, so they end up holding
	 * the instances made for day index 6.
	 */
	private static TimedEvent eventSunset;
	private static TimedEvent eventMorning;
	private static TimedEvent eventAfternoon;
	private static TimedEvent eventEvening;

	static {
		scheduledEvents = new Vector();
		for (int i = 0; i < 7; i++) {
			// Start and end are written as hours * 3600 + minutes * 60, e.g. 18 * 3600 + 45 * 60 =
			// 67500.
			scheduledEvents.add(eventSunset = new TimedEvent(i, Caption.eventNames[0], 18 * 3600, 18 * 3600 + 45 * 60, -1, 30));
			scheduledEvents.add(eventMorning = new TimedEvent(i, Caption.eventNames[1], 9 * 3600, 10 * 3600, 57, -1));
			scheduledEvents.add(eventAfternoon = new TimedEvent(i, Caption.eventNames[1], 14 * 3600, 15 * 3600, 57, -1));
			scheduledEvents.add(eventEvening = new TimedEvent(i, Caption.eventNames[1], 19 * 3600, 20 * 3600, 57, -1));
			scheduledEvents.add(new TimedEvent(i, Caption.eventNames[2], 6 * 3600 + 50 * 60, 7 * 3600, -1, 99));
			scheduledEvents.add(new TimedEvent(i, Caption.eventNames[2], 9 * 3600 + 50 * 60, 10 * 3600, -1, 99));
			scheduledEvents.add(new TimedEvent(i, Caption.eventNames[2], 12 * 3600 + 50 * 60, 13 * 3600, -1, 99));
			scheduledEvents.add(new TimedEvent(i, Caption.eventNames[2], 15 * 3600 + 50 * 60, 16 * 3600, -1, 99));
			scheduledEvents.add(new TimedEvent(i, Caption.eventNames[2], 18 * 3600 + 50 * 60, 19 * 3600, -1, 99));
			// Days 0 to 5 alternate: even indices get the eventNames[3] and [7] slots, odd ones
			// the [4] and [8] slots; day 2 also gets the eventNames[5] slot that day 6 receives.
			if (i < 6) {
				if (i % 2 == 0) {
					scheduledEvents.add(new TimedEvent(i, Caption.eventNames[3], 20 * 3600 + 20 * 60, 20 * 3600 + 30 * 60, -1, 32));
					scheduledEvents.add(new TimedEvent(i, Caption.eventNames[7], 21 * 3600 + 30 * 60, 21 * 3600 + 40 * 60, -1, 105));
					if (i == 2) {
						scheduledEvents.add(new TimedEvent(i, Caption.eventNames[5], 17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
					}
				} else {
					scheduledEvents.add(new TimedEvent(i, Caption.eventNames[4], 20 * 3600, 20 * 3600 + 10 * 60, -1, 32));
					scheduledEvents.add(new TimedEvent(i, Caption.eventNames[8], 21 * 3600, 21 * 3600 + 10 * 60, -1, 93));
				}
			}
			if (i == 6) {
				scheduledEvents.add(new TimedEvent(i, Caption.eventNames[6], 11 * 3600, 11 * 3600 + 30 * 60, 85, 57));
				scheduledEvents.add(new TimedEvent(i, Caption.eventNames[5], 17 * 3600, 17 * 3600 + 30 * 60, -1, -2));
			}
		}
		// getEventsForDay copies in list order, so this sort keeps each day's events in start-time
		// order.
		Collections.sort(scheduledEvents, TimedEvent.startTimeOrder);
	}

	/**
	 * Linear scan matching each event's id against the day index; it returns a new Vector, which
	 * is empty for a day with no events.
	 */
	private static Vector getEventsForDay(int dayIndex) {
		Vector events;
		int i;
		events = new Vector();
		for (i = 0; i < scheduledEvents.size(); ++i)
			if (((TimedEvent) scheduledEvents.get(i)).id == dayIndex)
				events.add(scheduledEvents.get(i));
		return events;
	}

	@Override
	public final void onCommand(int commandId, Object extra, BaseScreen owner) {
		switch (commandId) {
			case 2001:
				registerEvent(57, 958, 443);
				closeScreen();
				break;
			case 2002:
				registerEvent(65, 906, 137);
				closeScreen();
				break;
			case 2003:
				registerEvent(87, 969, 150);
				closeScreen();
				break;
			case 2004:
				registerEvent(79, 1036, 141);
				closeScreen();
				break;
			case 2005:
				registerEvent(73, 751, 178);
				closeScreen();
				break;
		}
	}

	private static void registerEvent(int targetId, int xTile, int yTile) {
		// Joining needs one of the three eventNames[1] slots to be active; being on the target map
		// already gives a toast instead of a move.
		if (!eventMorning.isActive() && !eventAfternoon.isActive() && !eventEvening.isActive()) {
			WorldScreen.getInstance().showLargeToast(Caption.noEventOpenMessage, -1);
		}
		else {
			if (WorldScreen.getInstance().mapId == targetId) {
				WorldScreen.getInstance().showLargeToast(Caption.alreadyJoinedMessage, -2560);
			} else {
				// Setting attackTarget hands the journey to the world screen; nothing here waits
				// for it.
				WorldScreen.getInstance().attackTarget = new SpriteState(targetId, xTile, yTile);
			}
		}
	}

	/**
	 * CTOR
	 */
	public ModUpdateScreen(AbstractMenuScreen parent, Packet data) {
		super(parent);
		try {
			updateLines = new Vector();
			modLines = new Vector();
			contentLines = new Vector();
			MenuData menuData;
			(menuData = new MenuData(5000)).options = new String[]{"Cập nhật mới"};
			setOptions(menuData, 74, 4);
			dialogActive = false;
			setDialogSize(348, 216);
			selectedDay = Utlis.getDay();
			// Seven equal columns across the width less 5 px on each side, e.g. a width of 348
			// gives 338 / 7 = 48.
			columnWidth = (width - 5 - 5) / 7;
			bottomY = getContentHeight() - 50 + 20;
			headerHeight = 18 + 17;
			marginX = 10 - 4;
			contentY = getTitleHeight() + 2;
			widgets = new ScrollBar[4][];
			widgets[0] = new ScrollBar[1];
			// This day strip is replaced when showNotes rebuilds widgets[0] a few lines below.
			widgets[0][0] = new ScrollBar((byte) 0, marginX, contentY, columnWidth * 7, 36 - 18, columnWidth, 7);
			int d = 0;
			int wrapWidth;
			// Event names are wrapped to a sixth of the inner width, less 12 px.
			wrapWidth = (width - 5 - 5) / 6;
			for (d = 0; d < 7; d++) {
				TimedEvent evt;
				// The for-update wraps each event's name into labels right after next() loads it,
				// so all seven days are wrapped before the list is built.
				for (Iterator iterator = getEventsForDay((int) d).iterator(); iterator.hasNext();
						evt.labels = mFont.wrapTextToArray(mFont.fontDefault,
								evt.name, wrapWidth - 12)) {
					evt = (TimedEvent) iterator.next();
				}
			}
			Collections.sort(scheduledEvents, TimedEvent.startTimeOrder);
			
			// Needs selectedDay and columnWidth, which are set above.
			initListView();
			
			showNotes(new String[] {Caption.loadingText});
			// The download runs on its own thread, and showNotes is posted back with postRunnable
			// so updateLines and widgets change only on the render thread.
			new Thread(() -> {
				String notes = Binary.downloadTextWithRetry(modHost() + "sg188/text_mod/" + AutoPro.modVersion + ".txt", 2);
				// Without the notes the screen says the request failed.
				Gdx.app.postRunnable(() -> showNotes(notes == null ? new String[] {Caption.requestFailed} : Utlis.split(notes, "\n")));
			}).start();
			
			// The packet, where one is handed in: byte n, then n (name, description) pairs.
			modEntries = new String[2][data == null ? 0 : data.readByte()];
			// A null packet gives zero entries, so no string is read.
			for (int i3 = 0; i3 < modEntries[0].length; i3++) {
				modEntries[0][i3] = data.reader.readString();
				modEntries[1][i3] = data.reader.readString();
			}
			widgets[2] = new ScrollBar[3];
			// The list is sized by the number of entries read from the packet.
			widgets[2][0] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 162, 27,
					modEntries[0].length);
			
			// The detail list starts empty; event 9980 rebuilds it with the chosen entry's lines.
			widgets[2][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 105, 15, 0);
			widgets[2][2] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 27, 27, 1);
			modNotes = Caption.modNotes;
			widgets[3] = new ScrollBar[3];
			widgets[3][0] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 162, 27,
					modNotes[0].length);
			// Starts empty like its tab-2 counterpart; event 8980 rebuilds it from the chosen
			// note.
			widgets[3][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18, 120, 15, 0);
			widgets[3][2] = new ScrollBar((byte) 1, 13, getTitleHeight() + 11, width - 8 - 18, 27, 27, 1);
			WorldScreen worldScreen;
			Vector todayEvents;
			int i1;
			TimedEvent currentEvent;
			worldScreen = WorldScreen.getInstance();
			todayEvents = getEventsForDay(Utlis.getDay());
			currentEvent = null;
			// The first active event of today wins, in start-time order.
			for (i1 = 0; i1 < todayEvents.size(); ++i1) {
				TimedEvent candidate;
				if ((candidate = (TimedEvent) todayEvents.get(i1)).isActive()) {
					currentEvent = candidate;
					break;
				}
			}
			
			// autoPickup is on only when none of today's events is active at construction time.
			worldScreen.autoPickup = currentEvent == null;
			
			// The two buttons raise ids 1011 and 2907, handled in onPointerPressed.
			checkButton = addLabel(width - 75, height - 12 - 25, "Check Update", this, 1011, -8);
			addItem(checkButton, 0);
			addItem(addLabel(width - 75 - 65, height - 12 - 25, "Tải bản mới", this, 2907,
					-8), 0);
			
			selectTab(0);
			// A quiet check: only a build name that differs from modVersion produces a toast.
			checkLatestBuild(false);
		} catch (Exception ex) {
			Utlis.println((Throwable) ex);
		}
	}
	
	/**
	 * The mod's files are on the game's web host when LANGLA_WEB names one.
	 */
	private static String modHost() {
		return DataCenter.webHost != null ? DataCenter.webHost : "http://mod-updates.example/";
	}

	private void showNotes(String[] updateNotes) {
		// Clearing first means the posted download result replaces the loading text instead of
		// following it.
		updateLines.clear();
		updateLines.addAll(mFont.wrapText(mFont.fontLarge,
				"Phiên bản Mod " + AutoPro.modVersion + " có gì mới?", width - 8 - 46));
		for (int i = 0; i < updateNotes.length; i++) {
			updateLines.addAll(mFont.wrapText(mFont.fontLarge,
					updateNotes[i], width - 8 - 46));
		}
		// A new ScrollBar is built because its item count must follow updateLines.size().
		widgets[0] = new ScrollBar[1];
		widgets[0][0] = new ScrollBar((byte) 1, 5 + 4 + 5, getTitleHeight() + 14, width - 8 - 20,
				154, 14, updateLines.size());
	}

	/**
	 * Asks the mod host for its latest build off the render thread. A newer one is told in a
	 * toast; with always, so are none and a failed request.
	 */
	private static void checkLatestBuild(boolean always) {
		new Thread(() -> {
			String latestBuild = Binary.downloadTextWithRetry(modHost() + "sg188/checkmod.txt", 2);
			Gdx.app.postRunnable(() -> {
				// The reply is trimmed before being compared with modVersion, and any text that
				// differs is announced as a new build.
				if (latestBuild != null && !latestBuild.trim().equals(AutoPro.modVersion))
					DataCenter.gI().getScreen().showLargeToast(
							"Đã có phiên bản Mod mới "
									+ latestBuild + " hãy cập nhật bản mới nha.", -2560);
				else if (always)
					DataCenter.gI().getScreen().showLargeToast(latestBuild == null ? Caption.requestFailed : "Hông có gì mới :D", -2560);
			});
		}).start();
	}

	private void initListView() {
		// Rows are ceilDivide(that day's events, 7), e.g. 9 events give 2 rows of seven
		// columnWidth cells.
		listView = new SelectableGrid((byte) 1,
				marginX, getTitleHeight() + 15 + 10, columnWidth * 7, columnWidth * 3, columnWidth, Utlis.ceilDivide(getEventsForDay(selectedDay).size(),7), 7);
	}

	@Override
	public final Vector buildHitRegions() {
		Vector vals;
		int i = 0;
		vals = super.buildHitRegions();
		// Every widget of the current tab gets a hit region raising event type 1030.
		while (i < widgets[super.options.selectedIndex].length) {
			vals.addElement(widgets[super.options.selectedIndex][i].createEvent(1030, this));
			i++;
		}
		return vals;
	}

	@Override
	public final void draw(CanvasRenderer canvas) {
		int i;
		super.draw(canvas);
		drawDialogFrameSimple(canvas, 5 + 4, getTitleHeight() + 3 + 2, width - 8 - 10, getContentHeight() - 5 - 5, 4,
				55, 56);

		drawChild(canvas, widgets[super.options.selectedIndex][0]);
		// Only rows the list reports visible are drawn, row i at itemSize * i + 6, e.g. row 3 with
		// itemSize 14 at 48.
		for (i = 0; i < (widgets[super.options.selectedIndex][0]).itemCount; i++) {
			if (widgets[super.options.selectedIndex][0].isVisibleIndex(i)) {
				mFont.drawDefaultText(canvas, (String) updateLines.get(i), 5, (widgets[super.options.selectedIndex][0]).itemSize * i + 6,
						0, -1);
			}
		}
		clearBackground(canvas);
	}

	@Override
	public final void update4() {
		int i, x;
		for (i = 0; i < widgets.length; i++)
			for (x = 0; widgets[i] != null && x < widgets[i].length; x++)
				if (widgets[i][x] != null)
					widgets[i][x].animate();
		if (listView != null) {
			listView.animate();
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent evt, int x, int y) {
		Vector availableOptions;
		
		super.onPointerPressed(evt, x, y);

		// Types 1020 to 1029 pick a day from hoverIndex and rebuild listView; availableOptions is
		// read afterwards, so it already follows the new day.
		if (evt.type >= 1020 && evt.type < 1030 && evt.target.hoverIndex >= 0) {
			selectedDay = evt.target.hoverIndex;
			initListView();
		}
		availableOptions = getEventsForDay(selectedDay);
		switch (evt.type) {
			case 1011:
				checkLatestBuild(true);
				break;
			case 1010:
				// The grid has whole rows of seven cells, so hoverIndex can land on an empty cell
				// and is checked against the day's event count.
				if (listView.hoverIndex >= 0 && listView.hoverIndex < availableOptions.size()) {
					// A character whose idClass is 0 or less only gets a hint.
					if (Char.gI().idClass <= 0) {
						tooltip = createGuideToolTip(Caption.needClassHint, this, x, y, 180);
					} else {
						TimedEvent evt2;
						// A param2 of -2 marks an event that only shows a locked hint.
						if ((evt2 = (TimedEvent) availableOptions.get(listView.hoverIndex)).param2 == -2) {
							tooltip = createGuideToolTip(Caption.eventLockedHint, this, x, y, 180);
						} else {
							// Events with param1 57 get a route menu whose values 2001 to 2005
							// match the cases of onCommand; others get a confirmation message
							// carrying id 2001.
							if (evt2.param1 != 57) {
								DataCenter.gI().currentScreen
										.showMessage((Utlis.replaceAll(Caption.teleportConfirmTemplate, evt2.name)), 2001, this);
							} else {
								Vector validRoutes;
								(validRoutes = new Vector()).addElement(new NamedItem(2001, Caption.routeNames[0]));
								validRoutes.addElement(new NamedItem(2002, Caption.routeNames[1]));
								validRoutes.addElement(new NamedItem(2003, Caption.routeNames[2]));
								validRoutes.addElement(new NamedItem(2004, Caption.routeNames[3]));
								validRoutes.addElement(new NamedItem(2005, Caption.routeNames[4]));
								if (validRoutes.size() > 0) {
									String[] labels;
									short[] values;
									int i;
									NamedItem t;
									labels = new String[validRoutes.size()];
									values = new short[validRoutes.size()];
									for (i = 0; i < validRoutes.size(); i++) {
										t = (NamedItem) validRoutes.elementAt(i);
										labels[i] = t.label;
										values[i] = (short) t.rank;
									}
									tooltip = createQuestChooseMenu(this, x, y,
											new MenuData( 3000, values, labels));
								}
							}
						}
					}
					// A valid cell returns here, and an out-of-range hover falls through to the
					// break.
					return;
				}
				break;
			
			case 2001: {
				TimedEvent evt2;
				// Reads the grid's current hoverIndex, so that cell must still point at an event.
				// A non-negative param1 builds an attackTarget from param2 and param1. Otherwise
				// param2 30 goes to map 86 while eventSunset is active, and any other non-negative
				// param2 goes to setBagItem.
				if ((evt2 = (TimedEvent) availableOptions.get(listView.hoverIndex)).param1 >= 0) {
					WorldScreen.getInstance().attackTarget = new SpriteState(evt2.param2, -1, -1, evt2.param1, 0, 0);
				} else if (evt2.param2 >= 0) {
					if (evt2.param2 == 30) {
						if (!eventSunset.isActive()) {
							WorldScreen.getInstance().showLargeToast(Caption.eventClosedMessage, -1);
							return;
						}
						if (WorldScreen.getInstance().mapId == 86) {
							WorldScreen.getInstance().showLargeToast(Caption.alreadyInMapMessage, -2560);
						} else {
							WorldScreen.getInstance().attackTarget = new SpriteState(86, 0, 0);
						}
					} else {
						WorldScreen.getInstance().setBagItem(evt2.param2);
					}
				}
				closeScreen();
				break;
			}
			case 2907: // Tải bản mới
				// Android opens the .apk link and desktop the .zip; on other platforms no link
				// opens, but the toast still shows.
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					Gdx.net.openURI(modHost() + "GameClient.apk");
				} else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					Gdx.net.openURI(modHost() + "GameClient.zip");
				}
				DataCenter.gI().getScreen().showLargeToast("Hãy truy cập đường dẫn và tải phiên bản mới.", -2560);
				break;
			case 3000:
				// The chosen item is kept in pendingItem, and its tooltip is placed 2 px right of
				// the event's area.
				pendingItem = (ItemInstance) evt.data;
				tooltip = BaseWindow.createItemTooltip(this,
						evt.right + 2,
						evt.top,
						32, (ItemInstance) evt.data);
				AudioManager.getInstance().playConfirmSound();
				break;

			case 9980:
				if (evt.target.hoverIndex >= 0) {
					modIndex = evt.target.hoverIndex;
					String[] lines;
					int i;
					// Each split piece is wrapped on its own and the results are appended in
					// order, after which the detail ScrollBar is rebuilt with the new line count.
					lines = Utlis.split(modEntries[1][modIndex], "\\n");
					modLines.clear();
					for (i = 0; i < lines.length; i++) {
						modLines.addAll(mFont.wrapText(mFont.fontLarge, lines[i],
								width - 8 - 40));
					}
					widgets[2][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18,
							105, 15, modLines.size());
				}
				break;
			case 8980:
				if (evt.target.hoverIndex >= 0) {
					itemIndex = evt.target.hoverIndex;
					String[] lines;
					int i;
					lines = Utlis.split(modNotes[1][itemIndex], "\\n");
					contentLines.clear();
					for (i = 0; i < lines.length; i++) {
						contentLines.addAll(mFont.wrapText(mFont.fontLarge, lines[i],
								width - 8 - 40));
					}
					widgets[3][1] = new ScrollBar((byte) 1, 13, getTitleHeight() + 45, width - 8 - 18,
							120, 15, contentLines.size());
					// Stays true until event 8981 clears it.
					itemDetailShown = true;
				}
				break;
			case 8981:
				itemDetailShown = false;
				break;
		}
	}

	@Override
	public final void onAction(int act) {
	}
}
