/*
 * Lists item records under a tab bar with a three-way filter dropdown and reports the chosen tab
 * and filter to the server. items is a public array that the dialog only reads.
 * rebuildFilteredList copies it, either whole or only the records with amount 6 or 7, into
 * filteredItems and recreates the scroll list to that size. New contents of items therefore show
 * only after another rebuild. The chosen tab is kept in a static field and restored by the next
 * dialog built. Pressing a row opens a three-option popup whose commands act on that row's title.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemChoiceDialog extends BaseDialog {
	/**
	 * When filter 0 is chosen, filteredItems refers to this same array, not a copy.
	 */
	public ItemRecord2[] items = new ItemRecord2[0];
	private ItemRecord2[] filteredItems = new ItemRecord2[0];
	
	private ItemListPanel3 tabBar;

	private ScrollBar itemList;
	
	private ChoiceWidget filterChoice;
	
	/**
	 * Static, so the value is shared by all instances and outlives each dialog.
	 */
	private static int lastTab = 0;
	
	public ItemChoiceDialog(AbstractMenuScreen screen) {
		super.screen = screen;
		setDialogSize(316, 213);
		super.dialogActive = false;
		
		// 탭
		tabBar = new ItemListPanel3(new MenuData(1001, Caption.sd), 4, getTitleHeight(), width - (4*2), 23, 76, this);
		// Choosing an option raises command 1002, which onCommand answers by rebuilding the list.
		filterChoice = addScrollArea(225, tabBar.getBottomEdge()+4, 80, 3, new MenuData(1002, Caption.se), this, 0);
		// Must run after filterChoice is created, because it reads the dropdown's selected index.
		rebuildFilteredList();
		
		this.selectTab(lastTab);
	}
	
	public final void rebuildFilteredList() {
		// Example: amounts 6, 7, 6 with filter 1 give two rows. An index outside 0–2 keeps the
		// previous filteredItems, but the list is still recreated.
		if (filterChoice.options.selectedIndex == 0) {
			this.filteredItems = items; // 전체 표시
		} else if (filterChoice.options.selectedIndex == 1) {
			// amount 가 6 인 항목만 표시
			Vector v = new Vector();
			for (int i = 0; i < items.length; i++) {
				if (items[i].amount == 6) v.add(items[i]);
			}
			filteredItems = new ItemRecord2[v.size()];
			for (int i = 0; i < filteredItems.length; i++) {
				filteredItems[i] = (ItemRecord2) v.get(i);
			}
		} else if (filterChoice.options.selectedIndex == 2) {
			// amount 가 7 인 항목만 표시
			Vector v = new Vector();
			for (int i = 0; i < items.length; i++) {
				if (items[i].amount == 7) v.add(items[i]);
			}
			filteredItems = new ItemRecord2[v.size()];
			for (int i = 0; i < filteredItems.length; i++) {
				filteredItems[i] = (ItemRecord2) v.get(i);
			}
		}
		
		// A new ScrollBar on each rebuild resets the scroll position; 126 px at 18 px per row
		// shows seven rows.
		itemList = new ScrollBar((byte) 1, 4, tabBar.getBottomEdge() + 28, width - (4 * 2), 126, 18, filteredItems.length);
	}
	
	/**
	 * The filter dropdown's hidden flag is cleared only on tab 0 and set on every other tab. The
	 * packet is sent last, so it carries the new tab index.
	 */
	private void selectTab(int selectedIndex) {
		tabBar.setSelectedIndex(selectedIndex);
		
		switch (selectedIndex) {
		case 0:
			((ChoiceWidget) filterChoice).hidden = false;
			break;
		default:
			((ChoiceWidget) filterChoice).hidden = true;
			
		}
		sendFilterChoice();
	}
	
	/**
	 * Sends packet -53 with the tab index, then the filter index, one byte each; a failure is
	 * logged, not rethrown. Only selectTab calls this, so changing the filter alone sends nothing.
	 */
	private void sendFilterChoice() {
		try {
			final Packet pk = new Packet((byte) -53);
			pk.writeByte(tabBar.model.selectedIndex);
			pk.writeByte(filterChoice.options.selectedIndex);
			pk.send();
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}
		
	@Override
	public final void update4() {
		tabBar.reset();
		itemList.animate();
	}
	
	@Override
	public final void onCommand(int command, Object arg, BaseScreen sender) {
		switch (command) {
		case 1002:
			rebuildFilteredList();
			break;
		case 2002: {
			MenuData choose = (MenuData) arg;
			try {
				// menuId indexes filteredItems as it is now; an out-of-range index throws and the
				// catch discards it.
				WorldScreen.getInstance().sendPacketD(filteredItems[choose.menuId].title);
			} catch (Exception ex) {
			}
			break;
		} case 2003: {
			MenuData choose = (MenuData) arg;
			try {
				WorldScreen.getInstance().sendTradeText(filteredItems[choose.menuId].title);
			} catch (Exception ex) {
			}
			break;
		} case 2004: {
			MenuData choose = (MenuData) arg;
			try {
				ChatLog.selectedName = filteredItems[choose.menuId].title;
				BasicUpgradeDialog cmode = new BasicUpgradeDialog(WorldScreen.getInstance(), 6);
				WorldScreen.getInstance().enterChatMode(filteredItems[choose.menuId].title, cmode);
			} catch (Exception ex) {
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
		areas.addElement(itemList.createEvent(1003, this));
		int tabIndex = tabBar.model.selectedIndex;
		return areas;
	}
	
	@Override
	public final void draw(CanvasRenderer g) {
		drawDialogWithOptions(g, cx, cy, width, height, Caption.cc, (byte) 2, dialogActive);

		tabBar.draw(g);
		
		final int tabIndex = tabBar.model.selectedIndex;
		
		this.drawChildAt(g, this.itemList);
		drawDialogFrameSimple(g, 0, -28, itemList.width, 28, -11, 55, 56);
		
		final int textOy = -15;
		
		final int ic1 = 20;
		final int ic2 = 70;
		final int ic3 = 130;
		final int ic4 = 190;
	
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.cd, ic1, textOy, 2, 0xffffe6a8, 0xff633600);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.ce, ic2, textOy, 2, 0xffffe6a8, 0xff633600);
		// The third column header and its values appear only on tab 0; there the value is
		// expiryMillis, formatted by Utlis.numberFormat.
		if (tabIndex == 0)
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.cf, ic3, textOy, 2, 0xffffe6a8, 0xff633600);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.E, ic4, textOy, 2, 0xffffe6a8, 0xff633600);

		// item List
		drawChild(g, itemList);

		// itemCount was set to filteredItems.length at the last rebuild, which keeps the array
		// index in range.
		for (int i = 0; i < itemList.itemCount; i++) {
			if (!itemList.isVisibleIndex(i)) continue;

			// draw hovered
			if (i == itemList.hoverIndex) {
				g.setOpaqueTint(0xc8722a);
				g.drawSolidRect(0, i * itemList.itemSize, itemList.width, itemList.itemSize);
			}
			
			final ItemRecord2 item = (ItemRecord2) filteredItems[i];

			// no
			mFont.drawTextWithOutline(mFont.fontLarge, g, (i + 1) + "", ic1, 8 + i * itemList.itemSize, 2, 0xffc8ff87, 0xff000000);
			mFont.drawTextWithOutline(mFont.fontLarge, g, item.title, ic2, 8 + i * itemList.itemSize, 2, 0xffc8ff87, 0xff000000);
			if (tabIndex == 0)
			mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(item.expiryMillis), ic3, 8 + i * itemList.itemSize, 2, 0xffc8ff87, 0xff000000);
			mFont.drawTextWithOutline(mFont.fontLarge, g, item.iconPath, ic4, 8 + i * itemList.itemSize, 2, 0xffc8ff87, 0xff000000);

			// Marker column at x 255: amount 6 shows Caption.ch, amount 7 shows Caption.ci, and
			// any other amount shows nothing.
			int dtick = 255;
			if (item.amount == 6) {
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ch, dtick, 8 + i * itemList.itemSize, 2, 0xffc8ff87, 0xff000000);
			} else if (item.amount == 7){
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.ci, dtick, 8 + i * itemList.itemSize , 2, 0xffc8ff87, 0xff000000);
			}
		}
		this.clearBackground(g);
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int px, int py) {
		switch (event.type) {
		case 1001:
			if (event.target.hoverIndex >= 0) {
				// Stored before switching tabs, so a later dialog reopens on this tab.
				ItemChoiceDialog.lastTab = event.target.hoverIndex;
				this.selectTab(event.target.hoverIndex);
			}
			break;
		case 1003:
			if (event.target.hoverIndex >= 0) {
				final int ly = py;
				final int lx = px;
				final int choose = event.target.hoverIndex;
				// The row index becomes the MenuData id, which onCommand later reads as menuId.
				Vector v = new Vector();

				v.addElement(new NamedItem(2002, Caption.cj));
				v.addElement(new NamedItem(2003, Caption.ck));
				v.addElement(new NamedItem(2004, Caption.cl));
				
				if (v.size() > 0) {
					String[] sList = new String[v.size()];
					short[] tList = new short[v.size()];
					for (int i = 0; i < v.size(); i++) {
						NamedItem m = (NamedItem) v.elementAt(i);
						sList[i] = m.label;
						tList[i] = (short) m.rank;
					}
					tooltip = createQuestChooseMenu(this, lx + 25, ly, new MenuData(choose, tList, sList));
				}
			}
			break;
		}
	}

}
