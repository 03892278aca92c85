/*
 * Shows a five-tab welfare panel built from a server state message and lets the player claim
 * rewards and buy cards. readData parses counters, card expiry times and a list of reward entries.
 * It groups the entries by a remapped kind into items[tab][sub], and buildSlots turns each group
 * into a four-column grid of claim buttons. The arrays itemGrids, slotButtons, slotGridViews and
 * items are parallel and are always read at the current tab and the tab panel's selected sub-list,
 * so slot arrays must be rebuilt whenever an entry count changes. draw, buildHitRegions and
 * onPointerPressed then render, map and act on that selection, and update4 starts background HTTP
 * fetches that fill in the card description texts.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PhucLoiPanel extends TabbedMenu
{
	/**
	 * One scrollable grid per [tab][sub-list], made by buildSlots and sized to that sub-list's
	 * slot count.
	 */
	private SelectableGrid[][] itemGrids;
	/**
	 * Per slot, a one-row bar the size of its claim button; buildHitRegions moves it to the
	 * button's on-screen position and uses it as the slot's tap target.
	 */
	private ScrollBar[][][] slotGridViews;
	/**
	 * Per slot claim buttons, index-aligned with items[tab][sub]; draw and buildHitRegions use
	 * their length as the slot count.
	 */
	private Button[][][] slotButtons;
	/**
	 * The left-hand list for each tab, whose selected index chooses the sub-list shown on the
	 * right.
	 */
	private ItemListPanel2[] tabPanels;
	/**
	 * Reward entries per [tab][sub-list], filled by readData from the kind groups; the constructor
	 * turns any null array into an empty one so every length can be read.
	 */
	public ItemSlotInfo[][][] items;
	/**
	 * Six ranges of width 60, listed from 301–360 down to 0–60.
	 */
	private IntRange[] tierRanges =
	{
		new IntRange(this, 301, 360),
		new IntRange(this, 241, 300),
		new IntRange(this, 181, 240),
		new IntRange(this, 121, 180),
		new IntRange(this, 61, 120),
		new IntRange(this, 0, 60)
	};
	private int scrollOffset = 0;
	private int cellWidth = 50;
	public int focusIndex = -1;
	/**
	 * Incremented on every update4 call and taken modulo 30 to time the background card-info
	 * fetch.
	 */
	private int rowOffset = 0;
	private int colOffset = 0;
	private int pageIndex = 0;
	/**
	 * Volatile because the fetch thread clears it in its finally block while update4 reads it on
	 * the UI side.
	 */
	private volatile boolean busy;
	/**
	 * Slot cell size; a grid viewport is four cells wide and two tall, 200 by 152.
	 */
	private int slotWidth = 50;
	private int slotHeight = 76;
	/**
	 * Scratch cell offsets that draw resets to zero and rewrites for each slot.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Slot whose item tooltip is open, or -1; draw highlights that slot's icon and every press
	 * resets it.
	 */
	private int selectedIndex;
	public int tabCount;
	public int tabIndex;
	private Button[] unusedButtons = new Button[2];
	private Button[] unusedButtons2 = new Button[2];
	/**
	 * Top-right control whose press, command 1206, closes the screen.
	 */
	private Button arrowButton;
	private Button buyMonthlyButton;
	private Button buyPermanentButton;
	private int[] tierThresholds =
	{
		0,
		80,
		480,
		880,
		1880,
		3280
	};
	/**
	 * Per-tab lists of the parsed entries, rebuilt by each readData and searched by
	 * getSelectedItem and updateItemHighlights.
	 */
	private NamedList[] tabData = new NamedList[4];
	
	/**
	 * Drawn after dividing by 60000, so 1,800,000 shows as 30.
	 */
	private int onlineMinutes = 0;
	private byte onlineDays = 0;
	private int goldDeposited = 0;
	private int level = 0;
	private int depositDay = 0;
	private int depositWeek = 0;
	private int spentDay = 0;
	private int spentWeek = 0;
	/**
	 * Compared with System.currentTimeMillis, so it is an epoch time in milliseconds; 0 or less
	 * means no monthly card.
	 */
	private long monthlyCardExpiry = 0;
	private long permanentCardExpiry = 0;
	/**
	 * Default card texts drawn until fetchMonthlyInfo replaces them with server-supplied values.
	 */
	private String monthlyCardTitle = "THẺ THÁNG:10.000 VÀNG";
	private String[] monthlyCardLines = new String[]{
		"Mỗi ngày nhận được:",
		"Mỗi ngày nhận được:",
		"Mỗi ngày nhận được:"
	};
	private String monthlyCardNote = "(Sử dụng trong 30 ngày):";
	/**
	 * Set only by a fully parsed monthly response; while false, update4 keeps scheduling fetches.
	 */
	private boolean monthlyInfoLoaded = false;
	private String vvCardTitle = "THẺ VV:40.000 VÀNG";
	private String[] vvCardLines = new String[]{
		"Mỗi ngày nhận được:",
		"Mỗi ngày nhận được:",
		"Mỗi ngày nhận được:"
	};
	private String vvCardNote = "(Sử dụng Trọn Đời Bên Em):";
	/**
	 * Set by a parsed response or by fetchVvInfo's fallback texts; while false, update4 keeps
	 * scheduling fetches.
	 */
	private boolean vvInfoLoaded = false;
	/**
	 * Remaining-time text for the monthly card, rebuilt at most once per second from
	 * expiryTextTime.
	 */
	private String cachedExpiryText = null;
	private long expiryTextTime = 0;

	/**
	 * Sets up the tab and sub-list structure first, so that readData has arrays to fill, and
	 * builds the slot grids only after the data is parsed.
	 */
	public PhucLoiPanel(AbstractMenuScreen screen, Packet packet)
	{
		super(screen);
		padding = 5;
		// Dialog is 306 by 230, with the sub-list panel on the left and the grid to its right.
		setDialogSize(306, 230);
		MenuData t;
		(t = new MenuData(0)).options = new String[]
		{
			Caption.welfareActivityTab,
			Caption.welfareDepositTab,
			Caption.welfareTotalDepositTab,
			Caption.welfareExtraTab,
			Caption.welfareCardTab
		};
		// The outer arrays get one entry per top tab; the loop below sizes each inner array to
		// that tab's sub-option count.
		itemGrids = new SelectableGrid[t.options.length][];
		slotGridViews = new ScrollBar[t.options.length][][];
		slotButtons = new Button[t.options.length][][];
		tabPanels = new ItemListPanel2[t.options.length];
		items = new ItemSlotInfo[t.options.length][][];
		setOptions(t, 55, 5);
		String[][] ss = new String[][]
		{
			Caption.welfareActivityOptions,
			Caption.welfareDepositOptions,
			Caption.welfareTotalDepositOptions,
			Caption.welfareExtraOptions,
			Caption.welfareCardOptions
		};
		for (int i = 0; i < slotButtons.length; i++)
		{
			MenuData t1;
			(t1 = new MenuData(1001)).options = ss[i];
			// Each tab's list panel sits below the title bar and is 87 wide; its option count
			// fixes how many sub-lists the tab has.
			tabPanels[i] = new ItemListPanel2(t1, width, 1, getTitleHeight() - 3, 87, getContentHeight() + 6, 33, this);
			itemGrids[i] = new SelectableGrid[tabPanels[i].itemData.options.length];
			slotGridViews[i] = new ScrollBar[tabPanels[i].itemData.options.length][];
			slotButtons[i] = new Button[tabPanels[i].itemData.options.length][];
			items[i] = new ItemSlotInfo[tabPanels[i].itemData.options.length][];
		}
		// Parsed before buildSlots so the slot counts are known; slotButtons is still empty here,
		// so readData does not rebuild any grid itself.
		readData(packet);
		for (int i = 0; i < items.length; i++)
		{
			for (int j = 0; j < items[i].length; j++)
			{
				// A sub-list with no entries of its kind gets an empty array, which gives it a
				// grid with no buttons instead of a null lookup in draw and update4.
				if (items[i][j] == null)
				{
					items[i][j] = new ItemSlotInfo[0];
				}
				selectedIndex = -1;
				buildSlots(i, j);
			}
		}
		showCloseButton();
		arrowButton = addLabel(width - 14, -7, "", this, 1206, 6);
		// Both buy buttons start at the same spot; draw moves the one that does not match the
		// selected card sub-list to -1000, off screen.
		buyMonthlyButton = addLabel(width - 100, height - 90, "Mua", this, 1208, 7);
		buyMonthlyButton.setSize(40, 20);
		buyPermanentButton = addLabel(width - 100, height - 90, "Mua", this, 1209, 7);
		buyPermanentButton.setSize(40, 20);
		refreshBuyButtons();
		for (int i = 0; i <= getLastIndex(); i++)
		{
			addItem(arrowButton, i);
		}
		// Opening on the first tab also reselects its current sub-list through the override below.
		selectTab(0);
	}

	/**
	 * The welfare state from the server: refreshes the open panel (after a claim or a card bought),
	 * or opens one.
	 */
	public static void read(Packet packet)
	{
		// Looks through the open screens for an existing panel so a new state message updates it
		// in place instead of stacking a second copy.
		AbstractMenuScreen screen = DataCenter.gI().currentScreen;
		for (Object open : screen.screenStack)
		{
			if (open instanceof PhucLoiPanel)
			{
				((PhucLoiPanel)open).readData(packet);
				return;
			}
		}
		screen.pushScreen(new PhucLoiPanel(screen, packet));
	}

	public final void readData(Packet packet)
	{
		try
		{
			// Copies the unread bytes into a fresh Packet, and all further reads come from that
			// copy in the exact order the server wrote them.
			byte[] bs = packet.reader.readRemaining();
			Packet v2 = new Packet((byte)0, bs);
			// Each field is read in sequence, so the order and widths here must match the server
			// layout exactly, or every later value shifts.
			onlineMinutes = v2.readInt();
			onlineDays = v2.readByte();
			goldDeposited = v2.readInt();
			level = v2.readInt();
			depositDay = v2.readInt();
			depositWeek = v2.readInt();
			spentDay = v2.readInt();
			spentWeek = v2.readInt();
			monthlyCardExpiry = v2.readLong();
			permanentCardExpiry = v2.readLong();
			// skipped fields
			v2.readInt();
			v2.readBool();
			v2.readBool();
			v2.readInt();
			v2.readByte();
			v2.readBool();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readByte();
			v2.readByte();
			v2.readLong();
			// The hashtable groups entries by remapped kind, and list keeps one Dialog per entry
			// in arrival order.
			Hashtable hashtable = new Hashtable();
			Vector vector = new Vector();
			// Entry count as a signed short; each entry is an id short, a label string, a kind
			// short, an item and a boolean.
			short readShort = v2.reader.stream.readShort();
			ArrayList list = new ArrayList();
			for (int i = 0; i < readShort; i++)
			{
				short readShort1 = v2.reader.stream.readShort();
				String s = v2.reader.readString();
				short readShort2;
				// Remaps the server kind codes to the client kinds used for tab placement, and
				// keeps any other code unchanged; for example a server 19 becomes 7, which lands
				// in tab 1, sub-list 2.
				switch (readShort2 = v2.reader.stream.readShort())
				{
				case 3:
					readShort2 = 10;
					break;
				case 4:
					readShort2 = 11;
					break;
				case 7:
					readShort2 = 3;
					break;
				case 8:
					readShort2 = 4;
					break;
				case 19:
					readShort2 = 7;
					break;
				case 20:
					readShort2 = 12;
					break;
				case 21:
					readShort2 = 8;
					break;
				case 22:
					readShort2 = 9;
				}
				Dialog y;
				(y = new Dialog(s, new ItemSlotInfo[]{null})).index = readShort1;
				y.kind = (byte)readShort2;
				y.shortDescription = "";
				y.subtitle = "";
				y.text = "";
				y.enabled = false;
				ItemInstance w;
				(w = new ItemInstance()).readFrom(v2);
				// This flag marks the entry as claimable: draw shows its button unselected, a tap
				// sends a claim, and updateItemHighlights marks its tab.
				boolean selectedFlag = v2.readBool();
				ItemSlotInfo k;
				(k = new ItemSlotInfo()).level = readShort1;
				k.label = s;
				k.count = 1;
				k.item = w;
				k.selected = selectedFlag;
				y.options.add(k);
				y.dirty = !selectedFlag;
				Integer integer = (int)readShort2;
				Vector vector1;
				// Fetches the kind's group or starts a new one, and then stores it under that kind
				// again.
				if ((vector1 = (Vector)hashtable.get(integer)) == null)
				{
					vector1 = new Vector();
				}
				vector1.add(k);
				hashtable.put(integer, vector1);
				vector.add(k);
				list.add(y);
			}
			// skipped fields
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readInt();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			v2.readLong();
			try
			{
				// Falls back to five tabs only if items has not been allocated; from the
				// constructor it already holds the tab count.
				int i = items == null ? 5 : items.length;
				String[] ss = new String[]
				{
					Caption.welfareActivityTab,
					Caption.welfareDepositTab,
					Caption.welfareTotalDepositTab,
					Caption.welfareExtraTab,
					Caption.welfareCardTab
				};
				tabData = new NamedList[i];
				for (int i1 = 0; i1 < i; i1++)
				{
					// Uses the matching tab caption, or "Tab" plus the index for any extra tab.
					String s = i1 < ss.length ? ss[i1] : "Tab" + i1;
					tabData[i1] = new NamedList(s);
				}
				// Places each Dialog by kind range: 0–4 go to tab 0, 5–9 to 1, 10–14 to 2, 15–18
				// to 3 and 20–22 to 4, and any other kind, such as 19, keeps tier 0.
				for (Dialog y : (ArrayList<Dialog>)list)
				{
					Dialog match = (y) == null ? null : y;
					byte kind = match == null ? (byte)-1 : match.kind;
					int tier = 0;
					if (kind >= 0 && kind <= 4)
					{
						tier = 0;
					}
					else if (kind >= 5 && kind <= 9)
					{
						tier = 1;
					}
					else if (kind >= 10 && kind <= 14)
					{
						tier = 2;
					}
					else if (kind >= 15 && kind <= 18)
					{
						tier = 3;
					}
					else if (kind >= 20 && kind <= 22)
					{
						tier = 4;
					}
					if (tier >= 0 && tier < tabData.length)
					{
						tabData[tier].items.add(match);
					}
				}
			}
			catch (Exception e)
			{
				System.out.println("[DEBUG] failed building dataPhucLoi:");
				e.printStackTrace();
			}
			// Maps each (tab, sub-list) to a single kind: tab 0 uses kind j, tab 1 uses 5+j, tab 2
			// uses 10+j, tab 3 uses 15+j and tab 4 uses 20+j, so tab 2, sub-list 3 reads the
			// kind-13 group.
			for (int i = 0; i < items.length; i++)
			{
				for (int j = 0; j < items[i].length; j++)
				{
					Vector vector1 = null;
					int itemId = -1;
					switch (i)
					{
					case 0:
						if (j == 0)
						{
							itemId = 0;
							break;
						}
						if (j == 1)
						{
							itemId = 1;
							break;
						}
						if (j == 2)
						{
							itemId = 2;
							break;
						}
						if (j == 3)
						{
							itemId = 3;
							break;
						}
						if (j == 4)
						{
							itemId = 4;
						}
						break;
					case 1:
						if (j == 0)
						{
							itemId = 5;
							break;
						}
						if (j == 1)
						{
							itemId = 6;
							break;
						}
						if (j == 2)
						{
							itemId = 7;
							break;
						}
						if (j == 3)
						{
							itemId = 8;
							break;
						}
						if (j == 4)
						{
							itemId = 9;
						}
						break;
					case 2:
						if (j == 0)
						{
							itemId = 10;
							break;
						}
						if (j == 1)
						{
							itemId = 11;
							break;
						}
						if (j == 2)
						{
							itemId = 12;
							break;
						}
						if (j == 3)
						{
							itemId = 13;
						}
						break;
					case 3:
						if (j == 0)
						{
							itemId = 15;
							break;
						}
						if (j == 1)
						{
							itemId = 16;
							break;
						}
						if (j == 2)
						{
							itemId = 17;
						}
						break;
					case 4:
						if (j == 0)
						{
							itemId = 20;
							break;
						}
						if (j == 1)
						{
							itemId = 21;
							break;
						}
						if (j == 2)
						{
							itemId = 22;
						}
					}
					if (itemId >= 0)
					{
						vector1 = (Vector)hashtable.get(itemId);
					}
					// When no group exists for the kind, the slot array keeps whatever it held
					// before; on the first parse that is null, which the constructor then
					// replaces.
					if (vector1 != null)
					{
						items[i][j] = new ItemSlotInfo[vector1.size()];
						for (int index = 0; index < vector1.size(); index++)
						{
							items[i][j][index] = (ItemSlotInfo)vector1.get(index);
						}
						// Rebuilds the grid only when buttons already exist and their count no
						// longer matches, so draw, which indexes buttons by slot, stays in bounds
						// after an update.
						if (slotButtons[i][j] != null && slotButtons[i][j].length != items[i][j].length)
						{
							buildSlots(i, j);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("[ERROR] Exception in PhucLoi parsing:");
			e.printStackTrace();
		}
		// These run even when parsing failed part way, so the labels and highlights reflect
		// whatever state was read.
		refreshBuyButtons();
		updateItemHighlights();
	}

	/**
	 * Builds the grid and per-slot claim buttons for items[i][j], placing slots row by row in four
	 * columns until count buttons are made.
	 */
	private void buildSlots(int i, int j)
	{
		int count = items[i][j].length;
		Button[] buttons = new Button[count];
		ScrollBar[] views = new ScrollBar[count];
		// The viewport sits 8 px right of the tab panel, is four slots wide and two tall, and has
		// one row per started group of four; 6 slots give 2 rows.
		SelectableGrid grid = new SelectableGrid((byte)1, tabPanels[i].getRight() + 8, getTitleHeight() + 11, slotWidth << 2, slotHeight << 1, slotHeight, Utlis.ceilDivide(count, 4), 4);
		int slotNo = 0;
		for (int rowNo = 0; rowNo < grid.itemCount && slotNo < count; rowNo++)
		{
			for (int colNo = 0; colNo < grid.baseIndex && slotNo < count; colNo++)
			{
				// Button positions are relative to the grid: x = col*50+6 and y = row*76+48, so
				// slot 5 at row 1, column 1 sits at (56, 124).
				buttons[slotNo] = new Button(colNo * slotWidth + 6, rowNo * slotHeight + slotHeight - 28, 0, 0, Caption.claimLabel, this, 1100, 7);
				buttons[slotNo].setSize(35, 20);
				views[slotNo] = new ForwardingBar((byte)1, 0, 0, buttons[slotNo].width, buttons[slotNo].height, buttons[slotNo].height, 1, grid);
				slotNo++;
			}
		}
		itemGrids[i][j] = grid;
		slotButtons[i][j] = buttons;
		slotGridViews[i][j] = views;
	}

	/**
	 * Returns the entry for the selected tab and sub-list by looking up the same kind mapping
	 * readData uses. If no entry of that kind exists, it falls back to the entry at the sub-list's
	 * position in the tab list.
	 */
	private Dialog getSelectedItem()
	{
		if (tabData == null) return null;
		int tab;
		if ((tab = super.options.selectedIndex) >= 0 && tab < tabData.length)
		{
			NamedList named;
			if ((named = tabData[tab]) != null && named.items != null && named.items.size() != 0)
			{
				int slot = 0;
				if (tabPanels != null && tab < tabPanels.length && tabPanels[tab] != null)
				{
					try
					{
						// If reading the panel's selection throws, the method falls back to
						// sub-list 0 instead of failing.
						slot = tabPanels[tab].itemData.selectedIndex;
					}
					catch (Exception e)
					{
						slot = 0;
					}
				}
				// A negative selection means no sub-list is chosen, so there is no entry.
				if (slot < 0) return null;
				int itemId = -1;
				switch (tab)
				{
				case 0:
					if (slot >= 0 && slot <= 4)
					{
						itemId = slot;
					}
					break;
				case 1:
					if (slot == 0)
					{
						itemId = 5;
						break;
					}
					if (slot == 1)
					{
						itemId = 6;
						break;
					}
					if (slot == 2)
					{
						itemId = 7;
						break;
					}
					if (slot == 3)
					{
						itemId = 8;
						break;
					}
					if (slot == 4)
					{
						itemId = 9;
					}
					break;
				case 2:
					if (slot >= 0 && slot <= 3)
					{
						itemId = slot + 10;
					}
					break;
				case 3:
					if (slot >= 0 && slot <= 2)
					{
						itemId = slot + 15;
					}
					break;
				case 4:
					if (slot >= 0 && slot <= 2)
					{
						itemId = slot + 20;
					}
					break;
				default:
					itemId = -1;
					break;
				}
				// The first entry in the tab list with the mapped kind wins; for example tab 3,
				// sub-list 1 looks for kind 16.
				if (itemId >= 0)
				{
					for (Dialog y : (ArrayList<Dialog>)named.items)
					{
						Dialog match;
						if ((match = y) != null && match.kind == itemId)
						{
							return match;
						}
					}
				}
				// Position fallback; an index past the list end yields null.
				if (slot < named.items.size())
				{
					return (Dialog)named.items.get(slot);
				}
				return null;
			}
			return null;
		}
		return null;
	}

	/**
	 * Recomputes the per-tab marked flags and per-sub-list itemChecked flags. A sub-list is
	 * checked when any of its slots is claimable. The world-screen flag is set when at least one
	 * slot anywhere is claimable.
	 */
	public final void updateItemHighlights()
	{
		boolean found = false;
		if (tabData == null)
		{
			WorldScreen.getInstance().flagEnabled = false;
			return;
		}
		for (int i = 0; i < tabData.length; i++)
		{
			// Tabs beyond the inherited marked array are skipped entirely and neither cleared nor
			// set.
			if (marked != null && i < marked.length)
			{
				marked[i] = false;
				NamedList named;
				if ((named = tabData[i]) != null && named.items != null)
				{
					int size = named.items.size();
					boolean[] zs = null;
					if (tabPanels != null && i < tabPanels.length && tabPanels[i] != null)
					{
						zs = tabPanels[i].itemChecked;
					}
					// Iterates over the tab's entry count but reads slots only where j is below
					// items[i].length, so surplus entries are ignored.
					for (int j = 0; j < size; j++)
					{
						if (zs != null && j < zs.length)
						{
							zs[j] = false;
						}
						Dialog y;
						if ((y = (Dialog)named.items.get(j)) != null)
						{
							boolean hasCloseButton = y.hasCloseButton;
						}
						if (items != null && i < items.length && items[i] != null && j < items[i].length && items[i][j] != null)
						{
							for (int k2 = 0; k2 < items[i][j].length; k2++)
							{
								ItemSlotInfo k;
								if ((k = items[i][j][k2]) != null && k.selected)
								{
									if (zs != null && j < zs.length)
									{
										zs[j] = true;
									}
									marked[i] = true;
									found = true;
									// One claimable slot is enough to check the sub-list, so the
									// scan of that sub-list stops.
									break;
								}
							}
						}
					}
				}
			}
		}
		WorldScreen.getInstance().flagEnabled = found;
	}

	private void fetchMonthlyInfo()
	{
		try
		{
			HttpURLConnection connection;
			(connection = (HttpURLConnection)new URL(DataCenter.webHost != null ? DataCenter.webHost + "infoTheThang" : "http://cardinfo.example/infoTheThang").openConnection()).setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int responseCode;
			if ((responseCode = connection.getResponseCode()) == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line).append("\n");
				}
				reader.close();
				String[] parts;
				// The body is trimmed before splitting, so leading or trailing blank lines do not
				// count toward the five required.
				if ((parts = builder.toString().trim().split("\n")).length >= 5 && parts[0].equals("InfoTheThang"))
				{
					monthlyCardTitle = "THẺ THÁNG:" + parts[1] + " VÀNG";
					monthlyCardLines[0] = "Mỗi ngày nhận được: " + parts[2];
					monthlyCardLines[1] = "Mỗi ngày nhận được: " + parts[3];
					monthlyCardLines[2] = "Mỗi ngày nhận được: " + parts[4];
					monthlyCardNote = "(Sử dụng trong 30 ngày):";
					monthlyInfoLoaded = true;
					return;
				}
				System.out.println("[DEBUG] Failed to parse response, lines.length=" + parts.length);
				for (int i = 0; i < parts.length; i++)
				{
				}
				return;
			}
			System.out.println("[WARNING] Failed to fetch infoTheThang, response code: " + responseCode);
			return;
		}
		catch (Exception e)
		{
			System.out.println("[ERROR] Exception fetching infoTheThang:");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Same request and format as the monthly fetch, with the marker "InfoVV". A non-200 response
	 * or an exception writes fixed fallback texts and sets the loaded flag, which stops further
	 * retries, while a 200 response that fails to parse leaves the flag false.
	 */
	private void fetchVvInfo()
	{
		try
		{
			HttpURLConnection connection;
			(connection = (HttpURLConnection)new URL(DataCenter.webHost != null ? DataCenter.webHost + "infoTheVV" : "http://cardinfo.example/infoTheVV").openConnection()).setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int responseCode;
			if ((responseCode = connection.getResponseCode()) == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line).append("\n");
				}
				reader.close();
				String[] parts;
				if ((parts = builder.toString().trim().split("\n")).length >= 5 && parts[0].equals("InfoVV"))
				{
					vvCardTitle = "THẺ VV:" + parts[1] + " VÀNG";
					vvCardLines[0] = "Mỗi ngày nhận được: " + parts[2];
					vvCardLines[1] = "Mỗi ngày nhận được: " + parts[3];
					vvCardLines[2] = "Mỗi ngày nhận được: " + parts[4];
					vvCardNote = "(Sử dụng Vĩnh Viễn):";
					vvInfoLoaded = true;
					return;
				}
				System.out.println("[DEBUG] Failed to parse VV response, lines.length=" + parts.length);
				for (int i = 0; i < parts.length; i++)
				{
				}
				return;
			}
			System.out.println("[WARNING] Failed to fetch infoTheVinhVien, response code: " + responseCode);
			vvCardTitle = "THẺ VV:40.000 VÀNG";
			vvCardLines[0] = "Mỗi ngày nhận được: 1000 vàng";
			vvCardLines[1] = "Mỗi ngày nhận được: 500 kim cương";
			vvCardLines[2] = "Mỗi ngày nhận được: 10 item đặc biệt";
			vvCardNote = "(Sử dụng trong Vĩnh Viễn):";
			vvInfoLoaded = true;
			return;
		}
		catch (Exception e)
		{
			System.out.println("[ERROR] Exception fetching infoTheVinhVien:");
			e.printStackTrace();
			vvCardTitle = "THẺ VV:40.000 VÀNG";
			vvCardLines[0] = "Mỗi ngày nhận được: 1000 vàng";
			vvCardLines[1] = "Mỗi ngày nhận được: 500 kim cương";
			vvCardLines[2] = "Mỗi ngày nhận được: 10 item đặc biệt";
			vvCardNote = "(Sử dụng trong mai mai :)))):";
			vvInfoLoaded = true;
			return;
		}
	}

	/**
	 * Sets the two buy button labels from the expiry fields. The monthly label reads "Đã mua" only
	 * while the expiry is in the future, so update4's per-frame call flips it back to "Mua" once
	 * the time passes. The permanent label reads "Đã mua" for any expiry of 0 or more.
	 */
	private void refreshBuyButtons()
	{
		if (monthlyCardExpiry > 0)
		{
			long currentTimeMillis = System.currentTimeMillis();
			if (monthlyCardExpiry > currentTimeMillis)
			{
				if (buyMonthlyButton != null)
				{
					((Button)buyMonthlyButton).label = "Đã mua";
				}
			}
			else if (buyMonthlyButton != null)
			{
				((Button)buyMonthlyButton).label = "Mua";
			}
		}
		else if (buyMonthlyButton != null)
		{
			((Button)buyMonthlyButton).label = "Mua";
		}
		if (permanentCardExpiry >= 0)
		{
			if (buyPermanentButton != null)
			{
				((Button)buyPermanentButton).label = "Đã mua";
				return;
			}
		}
		else if (buyPermanentButton != null)
		{
			((Button)buyPermanentButton).label = "Mua";
		}
	}

	/**
	 * Draws in layers: the tab frame and sub-list, then the selected entry's subtitle and the
	 * counter line for the current sub-list, then the slot grid, and finally the buy buttons for
	 * the card tab.
	 */
	@Override
	public final void draw(CanvasRenderer d)
	{
		super.draw(d);
		tabPanels[super.options.selectedIndex].draw(d, -11);
		tabPanels[super.options.selectedIndex].saveRestoreTransform(d, cx, cy);
		Dialog y;
		if ((y = getSelectedItem()) != null)
		{
			boolean hasCloseButton = y.hasCloseButton;
			boolean modal = y.modal;
			if (y.enabled && y.subtitle.length() > 0)
			{
				// Each "@"-separated piece of the subtitle goes on its own line, 15 px below the
				// previous one.
				String[] ss = Utlis.split(y.subtitle, "@");
				for (int i = 0; i < ss.length; i++)
				{
					mFont.drawText(mFont.fontLarge, d, ss[i], tabPanels[super.options.selectedIndex].width + 10, tabPanels[super.options.selectedIndex].cy + 20 + 5 + i * 15, 0, -1, 0);
				}
			}
		}
		CanvasRenderer d1 = d;
		PhucLoiPanel x = this;
		try
		{
			// The counter text for the selected tab and sub-list is drawn at the bottom-left of
			// the content area, 26 px above the dialog's bottom edge.
			int tab = ((TabbedMenu)x).options.selectedIndex;
			int sub = x.tabPanels[tab].itemData.selectedIndex;
			int labelX = x.tabPanels[tab].width + 10;
			int labelY = x.height - 26;
			switch (tab)
			{
			case 0:
				switch (sub)
				{
				case 0:
					// A raw value of 1,800,000 shows as "30 phút".
					mFont.drawText(mFont.fontLarge, d1, "Online: " + x.onlineMinutes / 60000 + " phút", labelX, labelY, 0, -1, 0);
					break;
				case 1:
					mFont.drawText(mFont.fontLarge, d1, "Online liên tục: " + x.onlineDays + " ngày", labelX, labelY, 0, -1, 0);
					break;
				case 2:
					mFont.drawText(mFont.fontLarge, d1, "Cấp độ hiện tại: " + x.level, labelX, labelY, 0, -1, 0);
					break;
				case 3:
					mFont.drawText(mFont.fontLarge, d1, "Tiêu trong ngày: " + Utlis.numberFormat(x.spentDay) + " vàng", labelX, labelY, 0, -1, 0);
					break;
				case 4:
					mFont.drawText(mFont.fontLarge, d1, "Tiêu trong tuần: " + Utlis.numberFormat(x.spentWeek) + " vàng", labelX, labelY, 0, -1, 0);
					break;
				}
				break;
			case 1:
				switch (sub)
				{
				case 0:
					mFont.drawText(mFont.fontLarge, d1, "Nạp trong ngày: " + Utlis.numberFormat(x.depositDay) + " vàng", labelX, labelY, 0, -1, 0);
					break;
				case 1:
					mFont.drawText(mFont.fontLarge, d1, "Nạp trong tuần: " + Utlis.numberFormat(x.depositWeek) + " vàng", labelX, labelY, 0, -1, 0);
					break;
				}
				break;
			case 2:
				if (sub == 0)
				{
					mFont.drawText(mFont.fontLarge, d1, "Vàng đã nạp: " + Utlis.numberFormat(x.goldDeposited) + " vàng", labelX, labelY, 0, -1, 0);
				}
				break;
			case 4:
				{
					int sub2 = sub;
					int tab2 = tab;
					CanvasRenderer d2 = d1;
					PhucLoiPanel panel = x;
					int labelX2 = panel.tabPanels[tab2].width + 10;
					int labelY2 = panel.height - 26;
					switch (sub2)
					{
					case 0:
						{
							mFont.drawText(mFont.fontLarge, d2, panel.monthlyCardTitle, labelX2, panel.height - 180, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.monthlyCardLines[0], labelX2 + 20, panel.height - 160, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.monthlyCardLines[1], labelX2 + 20, panel.height - 140, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.monthlyCardLines[2], labelX2 + 20, panel.height - 120, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.monthlyCardNote, labelX2 + 20, panel.height - 80, 0, -16711681, 0);
							String expiry;
							// The remaining time is formatted in its largest whole unit and cached
							// for 1000 ms, so the text is not rebuilt every frame.
							if (panel.monthlyCardExpiry > 0)
							{
								long remaining = panel.monthlyCardExpiry - System.currentTimeMillis();
								PhucLoiPanel owner = panel;
								long currentTimeMillis = System.currentTimeMillis();
								if (owner.cachedExpiryText != null && currentTimeMillis - owner.expiryTextTime < 1000)
								{
									expiry = owner.cachedExpiryText;
								}
								else
								{
									if (remaining <= 0)
									{
										owner.cachedExpiryText = "Hết hạn";
									}
									else
									{
										long seconds;
										long minutes;
										long hours;
										long days;
										// Each unit is derived from the previous one by integer
										// division: 90,000,000 ms gives 90,000 s, 1500 min, 25 h
										// and 1 day, so the text is "1 ngày".
										if ((days = (hours = (minutes = (seconds = remaining / 1000) / 60) / 60) / 24) > 0)
										{
											owner.cachedExpiryText = days + " ngày";
										}
										else if (hours > 0)
										{
											owner.cachedExpiryText = hours + " giờ";
										}
										else if (minutes > 0)
										{
											owner.cachedExpiryText = minutes + " phút";
										}
										else
										{
											owner.cachedExpiryText = seconds + " giây";
										}
									}
									owner.expiryTextTime = currentTimeMillis;
									expiry = owner.cachedExpiryText;
								}
							}
							else
							{
								expiry = "Chưa mua";
							}
							String text = expiry;
							mFont.drawText(mFont.fontLarge, d2, "Thẻ tháng: " + text, labelX2, labelY2, 0, -1, 0);
							break;
						}
					case 1:
						{
							mFont.drawText(mFont.fontLarge, d2, panel.vvCardTitle, labelX2, panel.height - 180, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.vvCardLines[0], labelX2 + 20, panel.height - 160, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.vvCardLines[1], labelX2 + 20, panel.height - 140, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.vvCardLines[2], labelX2 + 20, panel.height - 120, 0, -16711681, 0);
							mFont.drawText(mFont.fontLarge, d2, panel.vvCardNote, labelX2 + 20, panel.height - 80, 0, -16711681, 0);
							// The permanent card counts as bought for any expiry of 0 or more,
							// matching refreshBuyButtons.
							String s = panel.permanentCardExpiry >= 0 ? "Đã mua" : "Chưa mua";
							mFont.drawText(mFont.fontLarge, d2, "Thẻ vĩnh viễn: " + s, labelX2, labelY2, 0, -1, 0);
							break;
						}
					case 2:
						mFont.drawText(mFont.fontLarge, d2, "THẺ PRO MAX", labelX2, panel.height - 50, 0, -16711681, 0);
						mFont.drawText(mFont.fontLarge, d2, "Thẻ Pro Max", labelX2, labelY2, 0, -1, 0);
						break;
					}
					break;
				}
			default:
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("[ERROR] Exception in displayDynamicInfo: " + e.getMessage());
		}
		drawChild(d, this.itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex]);
		CanvasRenderer d2 = d;
		PhucLoiPanel x1 = this;
		x1.offsetX = 0;
		x1.offsetY = 0;
		// i is the running slot index across rows and columns. It advances even for rows the grid
		// reports as not visible, so it stays aligned with items and slotButtons, and both loops
		// stop once it reaches the button count.
		int i = 0;
		int startX = d2.offsetX;
		int startY = d2.offsetY;
		for (int i1 = 0; i1 < x1.itemGrids[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex].itemCount; i1++)
		{
			// Cells are laid out at (col*50, row*76) relative to the grid origin that drawChild
			// set up.
			x1.offsetY = i1 * x1.slotHeight;
			for (int i2 = 0; i2 < x1.itemGrids[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex].baseIndex; i2++)
			{
				x1.offsetX = i2 * x1.slotWidth;
				if (x1.itemGrids[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex].isVisibleIndex(i1))
				{
					ItemSlotInfo k = x1.items[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex][i];
					x1.drawDialogFrameSimple(d2, x1.offsetX, x1.offsetY, x1.slotWidth - 3, x1.slotHeight - 3, -22, 55, 56);
					mFont.drawText(mFont.fontDefault, d2, k.label, x1.offsetX + x1.slotWidth / 2, x1.offsetY + 9, 2, -1, -10275328);
					// The icon is drawn highlighted when its slot is the one whose tooltip is
					// open.
					drawItemSlotNoBg(d2, x1.offsetX + 9, x1.offsetY + 16, k.item, x1.selectedIndex == i);
					int originX = d2.offsetX;
					int originY = d2.offsetY;
					// Shifts the drawing origin to the button's grid position, draws it and then
					// restores the saved origin so the next cell starts from the grid origin.
					x1.saveRestoreTransform(d2, originX + x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex][i].cx, originY + x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex][i].cy);
					// A claimable slot's button is drawn unselected and a claimed slot's button
					// selected.
					x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex][i].setSelected(!k.selected);
					x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex][i].draw(d2);
					x1.saveRestoreTransform(d2, originX, originY);	
				}
				i++;
				if (i >= x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex].length)
				{
					break;
				}
			}
			if (i >= x1.slotButtons[((TabbedMenu)x1).options.selectedIndex][x1.tabPanels[((TabbedMenu)x1).options.selectedIndex].itemData.selectedIndex].length)
			{
				break;
			}
		}
		clearBackground(d);
		// Only on the card tab is the buy button matching the sub-list moved to (width-55,
		// height-40); every other buy button is parked at -1000, off screen.
		if (super.options.selectedIndex == 4)
		{
			int selected;
			if ((selected = tabPanels[super.options.selectedIndex].itemData.selectedIndex) == 0 && buyMonthlyButton != null)
			{
				buyMonthlyButton.cx = (short)(width - 55);
				buyMonthlyButton.cy = (short)(height - 40);
			}
			else if (buyMonthlyButton != null)
			{
				buyMonthlyButton.cx = -1000;
				buyMonthlyButton.cy = -1000;
			}
			if (selected == 1 && buyPermanentButton != null)
			{
				buyPermanentButton.cx = (short)(width - 55);
				buyPermanentButton.cy = (short)(height - 40);
				return;
			}
			if (buyPermanentButton != null)
			{
				buyPermanentButton.cx = -1000;
				buyPermanentButton.cy = -1000;
				return;
			}
		}
		else
		{
			if (buyMonthlyButton != null)
			{
				buyMonthlyButton.cx = -1000;
				buyMonthlyButton.cy = -1000;
			}
			if (buyPermanentButton != null)
			{
				buyPermanentButton.cx = -1000;
				buyPermanentButton.cy = -1000;
				return;
			}
		}
	}

	/**
	 * After the base class switches tabs, the tab's current sub-list is selected again so its grid
	 * and highlight follow the new tab.
	 */
	@Override
	public final void selectTab(int index)
	{
		super.selectTab(index);
		tabPanels[super.options.selectedIndex].selectItem(tabPanels[super.options.selectedIndex].itemData.selectedIndex);
	}

	/**
	 * Advances the animations of the visible list, grid, claim buttons and their bars. A button
	 * shows pressed while its bar reports a press, that is, while pressIndex is not -1.
	 */
	@Override
	public final void update4()
	{
		tabPanels[super.options.selectedIndex].animate();
		itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].animate();
		for (int i = 0; i < slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].length; i++)
		{
			slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].update4();
			slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].animate();
			if (slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].pressIndex != -1)
			{
				slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].pressed = true;
			}
			else
			{
				slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].pressed = false;
			}
		}
		boolean busy = this.busy;
		if (buyMonthlyButton != null)
		{
			buyMonthlyButton.update4();
		}
		if (buyPermanentButton != null)
		{
			buyPermanentButton.update4();
		}
		// Called every frame so the monthly label changes as soon as the expiry passes.
		refreshBuyButtons();
		int tick = rowOffset++ % 30;
		PhucLoiPanel x = this;
		// While either flag is false, a background fetch starts every 30th update, one at a time.
		// The flags are set only by a successful parse or by the fallback texts of the permanent
		// card fetch.
		if (tick == 0 && !busy && (!monthlyInfoLoaded || !x.vvInfoLoaded))
		{
			// The flag is set before the thread starts so later ticks cannot launch a second
			// fetch, and the finally block clears it even when a fetch throws.
			this.busy = true;
			new Thread(() -> {
				try
				{
					// Runs the two fetches one after the other on the same thread; a fetch whose
					// flag is already set is repeated anyway as long as the other flag is still
					// false.
					fetchMonthlyInfo();
					fetchVvInfo();
					return;
				}
				catch (Exception e)
				{
					System.out.println("[ERROR] Background fetch failed: " + e.getMessage());
				}
				finally
				{
					this.busy = false;
				}
			}).start();
		}
	}

	@Override
	public final void onCommand(int command, Object data, BaseScreen source)
	{
	}

	@Override
	public final Vector buildHitRegions()
	{
		Vector vector = super.buildHitRegions();
		// A slot gets hit regions only when both corners of its claim button lie inside the grid
		// viewport. The y value subtracts offset, so scrolled-out buttons are left out.
		for (int i = 0; i < items[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].length; i++)
		{
			// Converts the button's grid-relative position to screen space, and subtracts the
			// grid's scroll offset from y.
			int hitX = itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx;
			int hitY = itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy - itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].offset;
			if (Utlis.inRange(itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].width, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].height, hitX, hitY) && Utlis.inRange(itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].width, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].height, hitX + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].width, hitY + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].height))
			{
				slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx = (short)hitX;
				slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy = (short)hitY;
				// Region 2000 covers the slot's bar, which has just been moved onto the button,
				// and carries the slot's entry so a tap can claim that exact slot.
				vector.addElement(new GuiEvent(2000, slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx, slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy, slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx + slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].width, slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy + slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].height, slotGridViews[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i], this, items[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i]));
				// Region 3000 is a 28 by 28 square 32 px above and 3 px right of the button; for
				// row 0, column 0 the button is at (6,48) in grid space, so the square starts at
				// (9,16), where draw puts the item icon. It carries the slot index.
				vector.addElement(new GuiEvent(3000, hitX + 3, hitY - 32, hitX + 3 + 28, hitY - 32 + 28, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex], this, Integer.valueOf(i)));
				if (slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i] != null)
				{
					// Region 1100 uses the button's grid-relative coordinates without the grid
					// origin.
					vector.addElement(new GuiEvent(1100, slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx, slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy, slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cx + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].width, slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].cy + slotButtons[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][i].height, null, this));
				}
			}
		}
		Dialog y;
		if ((y = getSelectedItem()) != null)
		{
			boolean hasCloseButton = y.hasCloseButton;
		}
		if (y != null)
		{
			boolean modal = y.modal;
		}
		int tab = super.options.selectedIndex;
		int sub = tabPanels[tab].itemData.selectedIndex;
		// Buy regions are added only for the matching card sub-list, mirroring where draw places
		// the buttons.
		if (tab == 4)
		{
			if (sub == 0)
			{
				vector.addElement(new GuiEvent(1208, buyMonthlyButton.cx, buyMonthlyButton.cy, buyMonthlyButton.cx + buyMonthlyButton.width, buyMonthlyButton.cy + buyMonthlyButton.height, null, this));
			}
			if (sub == 1)
			{
				vector.addElement(new GuiEvent(1209, buyPermanentButton.cx, buyPermanentButton.cy, buyPermanentButton.cx + buyPermanentButton.width, buyPermanentButton.cy + buyPermanentButton.height, null, this));
			}
		}
		vector.addElement(tabPanels[tab].findTouchedWidget());
		// Region 1002 spans the whole grid viewport and carries the grid itself.
		vector.addElement(new GuiEvent(1002, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cx + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].width, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].cy + itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex].height, itemGrids[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex], this));
		return vector;
	}

	@Override
	public final void onAction(int action)
	{
	}

	/**
	 * Dispatches taps by region type. The base handler runs first, and selectedIndex is reset so
	 * any press closes the slot highlight until a 3000 tap sets it again.
	 */
	@Override
	public final void onPointerPressed(GuiEvent event, int px, int py)
	{
		boolean busy = this.busy;
		super.onPointerPressed(event, px, py);
		selectedIndex = -1;
		switch (event.type)
		{
		case 1001:
			// A tap on the sub-list selects the hovered row; taps that hit no row fall through to
			// the end of the switch.
			if (event.target.hoverIndex >= 0)
			{
				tabPanels[super.options.selectedIndex].selectItem(event.target.hoverIndex);
				return;
			}
			break;
		// Sends a claim for the first claimable slot in the current sub-list, keyed by its entry
		// id, and sends at most one claim per press.
		case 1100:
			try
			{
				int tab = super.options.selectedIndex;
				int sub = tabPanels[tab].itemData.selectedIndex;
				ItemSlotInfo[] ks = items[tab][sub];
				for (int index = 0; index < ks.length; index++)
				{
					ItemSlotInfo k;
					if ((k = ks[index]) != null && k.selected)
					{
						Packet packet;
						(packet = Packet.createPacket123((byte)-70)).writeShort(k.level);
						packet.send();
						return;
					}
				}
				return;
			}
			catch (Exception e)
			{
				System.out.println("[ERROR] Exception in case 1100: " + e.getMessage());
				return;
			}
		// These four commands each send a fixed request with no payload, and any send failure is
		// ignored.
		case 1200:
			try
			{
				Packet.createPacket123((byte)-66).send();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		case 1201:
			try
			{
				Packet.createPacket123((byte)-65).send();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		case 1202:
			try
			{
				Packet.createPacket123((byte)-63).send();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		case 1203:
			try
			{
				Packet.createPacket123((byte)-62).send();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		// Opens a guide tooltip with the long description of the entry found by getSelectedItem.
		case 1204:
			Dialog y;
			if ((y = getSelectedItem()) != null)
			{
				tooltip = createGuideToolTip(y.longDescription, this, tabPanels[super.options.selectedIndex].width + 45, height - 124, 200);
				return;
			}
			break;
		case 1205:
			return;
		case 1206:
			closeScreen();
			return;
		// Picks the entry by its position in the tab's list rather than by kind, unlike
		// getSelectedItem.
		case 1207:
			tooltip = createGuideToolTip(((Dialog)tabData[super.options.selectedIndex].items.get(tabPanels[super.options.selectedIndex].itemData.selectedIndex)).header, this, tabPanels[super.options.selectedIndex].width + 45, height - 160, 220);
			return;
		// Sends a single-byte card purchase request; the button labels change only when a later
		// state message arrives and refreshBuyButtons runs again.
		case 1208:
			try
			{
				Packet packet;
				(packet = new Packet((byte)-123)).writeByte(-66);
				packet.send();
				System.out.println("[DEBUG] Sent wrapper message -123 with inner -66 for monthly card");
				return;
			}
			catch (Exception e)
			{
				System.out.println("[ERROR] Failed to send monthly card purchase message:");
				e.printStackTrace();
				return;
			}
		case 1209:
			try
			{
				Packet packet;
				(packet = new Packet((byte)-123)).writeByte(-65);
				packet.send();
				System.out.println("[DEBUG] Sent wrapper message -123 with inner -65 for permanent card");
				return;
			}
			catch (Exception e)
			{
				System.out.println("[ERROR] Failed to send permanent card purchase message:");
				e.printStackTrace();
				return;
			}
		// Claims only the tapped slot, and only while it is claimable.
		case 2000:
			ItemSlotInfo slot = (ItemSlotInfo)event.data;
			try
			{
				if (slot.selected)
				{
					Packet packet;
					(packet = Packet.createPacket123((byte)-70)).writeShort(slot.level);
					packet.send();
					return;
				}
				return;
			}
			catch (Exception e)
			{
				return;
			}
		// Asks for confirmation of a fixed 10,000 spend, where 2908 confirms and 2909 cancels.
		case 2907:
			DataCenter.gI().currentScreen.showTitledMessage(Caption.confirmSpendPrefix + Utlis.numberFormat(10000) + " vàng " + Caption.confirmSpendSuffix, Caption.confirmTitle, 2908, 2909, this);
			return;
		// On confirmation, sends the selected entry's id as a char; without a selected entry
		// nothing is sent.
		case 2908:
			try
			{
				Dialog y2;
				if ((y2 = getSelectedItem()) == null) return;
				Packet packet;
				(packet = Packet.createPacket123((byte)-66)).writeChar(y2.index);
				packet.send();
				return;
			}
			catch (Exception e)
			{
				return;
			}
		case 2909:
			return;
		// Records the tapped slot so draw highlights it, and shows a tooltip for that slot's item
		// at the tap point.
		case 3000:
			selectedIndex = (Integer)event.data;
			tooltip = createItemTooltip(this, px, py, 28, items[super.options.selectedIndex][tabPanels[super.options.selectedIndex].itemData.selectedIndex][selectedIndex].item);
			return;
		default:
			return;
		}
	}
}
