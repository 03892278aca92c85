/*
 * Shows a countdown dialog built from one server packet: a duration in seconds, a title, and rows
 * that each hold two names and a result byte. The constructor parses the packet into LabelValue
 * entries and sizes the scroll list to their count. draw paints a header strip, then each visible
 * row with its number, both names and a status marker, then the time left. Pressing a row stores
 * the pointer x and, inside either name column, opens a four-option popup. onCommand reads that
 * stored x to pick which name the action uses, so the press must come before the popup command.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class DuelWaitDialog extends BaseDialog {
	/**
	 * Rows in packet order; a row's index here is the same as its index in the scroll list.
	 */
	private Vector entries = new Vector();
	
	private ItemListPanel3 tabBar;

	private ScrollBar entryList;
	private int durationSeconds;
	/**
	 * Read back in draw, which subtracts it from Utlis.time() and divides by 1000, so both values
	 * are treated as milliseconds.
	 */
	private long startTime;
	private String title;
	/**
	 * Pointer x of the last row press; onCommand uses 70–150 for the label column and 180–260 for
	 * the text column.
	 */
	private int clickX;
	
	
	public DuelWaitDialog(AbstractMenuScreen screen, Packet pk) {
		// If any read fails, construction stops there and the exception is discarded; fields not
		// yet set keep their defaults.
		try {
			super.screen = screen;
			setDialogSize(316, 213);
			super.dialogActive = false;
			
			this.startTime = Utlis.time();
			// Read order must match the packet: int duration, string title, byte row count, then
			// two strings and a byte for each row.
			this.durationSeconds = pk.reader.stream.readInt();
			this.title = pk.reader.readString();
			// The count is a signed byte, so a value above 127 reads as negative and the loop adds
			// no rows.
			byte entryNum = pk.reader.stream.readByte();
			for (int i = 0; i < entryNum; i++) {
				LabelValue entry = new LabelValue();
				entry.label = pk.reader.readString();
				entry.text = pk.reader.readString();
				entry.value = pk.reader.stream.readByte();
				entries.add(entry);
			}

			// 탭
			tabBar = new ItemListPanel3(new MenuData(1001, new String[] { title }), 4, getTitleHeight(), width - (4*2), 23, 76, this);
			// The list starts 28 px below the tab bar to leave room for the header strip; 108 px
			// at 18 px per row shows six rows at once.
			entryList = new ScrollBar((byte) 1, 4, tabBar.getBottomEdge() + 28, width - (4 * 2), 108, 18, entries.size());
			tabBar.setSelectedIndex(0);
			
		} catch (Exception ex) {
		}
	}
	
	@Override
	public final void update4() {
		tabBar.reset();
		entryList.animate();
	}
	
	@Override
	public final void onCommand(int command, Object arg, BaseScreen sender) {
		switch (command) {
		case 1002:
			break;
		case 2002: {
			MenuData choose = (MenuData) arg;
			try {
				// menuId is used as the index into entries; an out-of-range index throws and the
				// catch discards it.
				LabelValue entry = (LabelValue) entries.get(choose.menuId);
				String word = "";
				// Example: clickX 100 picks the label and 200 picks the text; an x outside both
				// ranges leaves word empty, and it is still passed on.
				if (clickX >= 70 && clickX <= 150) word = entry.label;
				else if (clickX >= 180 && clickX <= 260) word = entry.text;
				WorldScreen.getInstance().sendPacketD(word);
			} catch (Exception ex) {
			}
			break;
		} case 2003: {
			MenuData choose = (MenuData) arg;
			try {
				LabelValue entry = (LabelValue) entries.get(choose.menuId);
				String word = "";
				if (clickX >= 70 && clickX <= 150) word = entry.label;
				else if (clickX >= 180 && clickX <= 260) word = entry.text;
				WorldScreen.getInstance().sendTradeText(word);
			} catch (Exception ex) {
			}
			break;
		} case 2004: {
			MenuData choose = (MenuData) arg;
			try {
				LabelValue entry = (LabelValue) entries.get(choose.menuId);
				String word = "";
				if (clickX >= 70 && clickX <= 150) word = entry.label;
				else if (clickX >= 180 && clickX <= 260) word = entry.text;
				ChatLog.selectedName = word;
				BasicUpgradeDialog cmode = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
				WorldScreen.getInstance().enterChatMode(word, cmode);
			} catch (Exception ex) {
			}
			break;
		}
		case 2005: {
			MenuData choose = (MenuData) arg;
			int cid = choose.menuId;
			try {
				// Nothing is sent when the row index equals buffId; otherwise the loading flag is
				// set and packet -7 carries the index as one byte.
				if (cid == WorldScreen.getInstance().buffId) return;
				WorldScreen.isLoading = true;
				
				final Packet pk = new Packet((byte) -7);
				pk.writeByte(cid);
				pk.send();
			} catch (Exception ex) {
				Utlis.println(ex);
			}
			break;
		}
		default:
			return;
		}
	}
	
	@Override
	public final void onAction(int id) {
	}
	
	@Override
	public final Vector buildHitRegions() {
		Vector areas = super.buildHitRegions();
		areas.addElement(tabBar.getHoveredEvent());
		areas.addElement(entryList.createEvent(1003, this));
		int tabIndex = tabBar.model.selectedIndex;
		return areas;
	}
	
	@Override
	public final void draw(CanvasRenderer g) {
		drawDialogWithOptions(g, cx, cy, width, height, Caption.cc, (byte) 2, dialogActive);

		tabBar.draw(g);

		this.drawChildAt(g, this.entryList);
		// Coordinates here are relative to the list, so y -28 to 0 is the header strip above the
		// first row, with header text at y -15.
		drawDialogFrameSimple(g, 0, -28, entryList.width, 28, 4, 55, 56);
		
		final int textOy = -15;
		
		final int ic0 = 40;
		final int ic1 = 110;
		final int ic2 = 210;
	
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.kf, ic0, textOy, 2, 0xff5ab9b4, 0xff000000);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.jv, ic1, textOy, 2, 0xff5ab9b4, 0xff000000);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.jv, ic2, textOy, 2, 0xff5ab9b4, 0xff000000);

		// Item List
		drawChild(g, entryList);

		// Each row's text sits 8 px below its top; with 18 px rows, row 2 is drawn at y 44.
		for (int i = 0; i < entryList.itemCount; i++) {
			if (!entryList.isVisibleIndex(i)) continue;

			LabelValue entry = (LabelValue) entries.get(i);
			
			// draw hovered
			if (i == entryList.hoverIndex) {
				g.setOpaqueTint(0xc8722a);
				g.drawSolidRect(0, i * entryList.itemSize, entryList.width, entryList.itemSize);
			}
			
			// no
			mFont.drawTextWithOutline(mFont.fontLarge, g, (i + 1) + "", ic0, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			// label
			mFont.drawTextWithOutline(mFont.fontLarge, g, entry.label, ic1, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			// text
			mFont.drawTextWithOutline(mFont.fontLarge, g, entry.text, ic2, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			// value
			if (entry.value == 1) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kg, 160, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			} else if (entry.value == 2) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.kh, 160, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			} else{
				mFont.drawTextWithOutline(mFont.fontLarge, g, "VS", 160, 8 + i * entryList.itemSize, 2, 0xffc8ff87, 0xff000000);
			}
		}
		this.clearBackground(g);

		// Example: duration 60 and 15,500 ms elapsed gives 60 - 15 = 45; nothing clamps the
		// result, so it turns negative once the duration has passed.
		int timeLeft = durationSeconds - (int) ((Utlis.time() - startTime) / 1000L);
		mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ki + title + Caption.kj + Utlis.getTextTimeFormSeconds(timeLeft), width/2, height-18, 2, 0xffffffff, 0xff000000);
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int px, int py) {
		switch (event.type) {
		case 1001:
			return;
		case 1003:
			if (event.target.hoverIndex >= 0) {
				final int ly = py;
				final int lx = px;
				final int choose = event.target.hoverIndex;
				// Stored before the range test, so onCommand sees the x of the press that opened
				// this popup.
				this.clickX = lx;

				if ((lx >= 70 && lx <= 150)
					|| (lx >= 180 && lx <= 260)) {
					Vector v = new Vector();
					v.addElement(new NamedItem(2002, Caption.cj));
					v.addElement(new NamedItem(2003, Caption.ck));
					v.addElement(new NamedItem(2004, Caption.cl));
					v.addElement(new NamedItem(2005, Caption.of));
					
					// The vector always holds four items here, so this check always passes.
					if (v.size() > 0) {
						String[] sList = new String[v.size()];
						short[] tList = new short[v.size()];
						for (int i = 0; i < v.size(); i++) {
							NamedItem m = (NamedItem) v.elementAt(i);
							sList[i] = m.label;
							tList[i] = (short) m.rank;
						}
						// The popup opens 25 px right of the press, with the row index as the
						// MenuData id.
						tooltip = createQuestChooseMenu(this, lx + 25, ly, new MenuData(choose, tList, sList));
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
