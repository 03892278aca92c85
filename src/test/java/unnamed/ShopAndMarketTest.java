/*
 * Exercises the smith's shop, the premium shop, the chief's offer and the market after entering
 * the world once as demo's Kaito. Each window is driven through StandIn.tap on its hit regions and
 * through StandIn.tapButton on its buttons. Changes are checked, after polling for the server's
 * reply, against the bag's counts summed by use count and against the character's gold or silver.
 * The market test ends logged in as demo2's Sakura.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.StandIn.count;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.top;
import static unnamed.StandIn.types;
import static unnamed.StandIn.ui;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in's shops, premium shop, offer and market, through the windows' own hit regions: a
 * tap presses and releases a region's target and hands the region to the window's handler.
 */
public class ShopAndMarketTest {
	/**
	 * Item template ids, compared with templateId in the bag and body arrays.
	 */
	private static final int SWORD = 0, IRON_SWORD = 9, CLOAK = 20;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * The first cell of the bag tab holding the template (the market refreshes its bag on the
	 * render thread, hence looked up there).
	 */
	private static ActionMenu tapCell(ItemBagDialog window, int template) throws InterruptedException {
		int[] cell = new int[1];
		ui(() -> {
			// Runs on the render thread, which refreshes bagItems. If no cell holds the template,
			// the index runs off the array and the ui call fails the test.
			while (window.bagItems[cell[0]] == null || window.bagItems[cell[0]].templateId != template) {
				cell[0]++;
			}
		});
		// Cells are 32 pixels in rows of 9, and the tap hits a cell's centre: cell 10 is column 1,
		// row 1, so dx and dy are both 48.
		tap(window, 5001, cell[0] % 9 * 32 + 16, cell[0] / 9 * 32 + 16);
		return (ActionMenu) window.tooltip;
	}

	/**
	 * The option of the row in the menu of the NPC of the village (0 the chief, 1 the smith).
	 */
	private static void choose(int npc, int row) throws InterruptedException {
		// Picking the NPC opens its ChoiceDialog; rows are 17 pixels high, so row 2 is tapped at y
		// 42.
		ui(() -> WorldScreen.sendPickItem((NpcObject) WorldScreen.npcs.get(npc)));
		tap(top(ChoiceDialog.class), 1001, 10, row * 17 + 8);
	}

	@Test
	public void theSmithsShopSwitchesTabsBuysTwoSellsOneAndWarnsOfWhatCostsTooMuch() throws Exception {
		choose(1, 2);
		ItemShopDialog shop = top(ItemShopDialog.class);
		// The tab Nữ is asked for; its third cell, the mount, costs more than the gold held.
		tap(shop, 1001, 87 + 40, 10);
		StandIn.waitFor(() -> types(shop).contains(2002));
		long gold = Char.gI().vang;
		tap(shop, 2002, 5, 5);
		BuyItemDialog dear = top(BuyItemDialog.class);
		// a frame, which prices the quantity
		ui(() -> {});
		// After 1003 the same buy dialog has to stay on top, and -7 then dismisses it.
		tapButton(1003);
		assertSame(dear, WorldScreen.getInstance().currentScreen);
		tapButton(-7);

		// Back on Nam, built once: two of the first cell.
		tap(shop, 1001, 40, 10);
		int swords = count(Char.gI().arrItemBag, IRON_SWORD);
		tap(shop, 2000, 5, 5);
		top(BuyItemDialog.class);
		tapButton(1002);
		tapButton(1003);
		// Two swords for 200 gold: the bag's count of IRON_SWORD rises by 2 and vang falls by 200.
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, IRON_SWORD) == swords + 2);
		assertEquals(gold - 200, Char.gI().vang);

		// One sold back from the bag tab.
		tap(shop, -9997, 80 + 40, 12);
		ActionMenu menu = tapCell(shop, IRON_SWORD);
		tap(menu, 101, 5, 5);
		tap(menu, 103, 5, 5);
		top(MessageDialog2.class);
		tapButton(2000);
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, IRON_SWORD) == swords + 1);
		ui(shop::closeScreen);
	}

	@Test
	public void thePremiumShopOpensFromTheHudAndSellsFromAnotherTabAndTheOfferShowsEightThings() throws Exception {
		top(WorldScreen.class);
		tapButton(3002);
		ItemListPanel shop = top(ItemListPanel.class);
		// The tab Thời trang, whose packages are bought at once.
		tap(shop, 1001, 62 * 2 + 30, 10);
		StandIn.waitFor(() -> types(shop).contains(2000));
		long gold = Char.gI().vang;
		tap(shop, 2000, 5, 5);
		// One tap on the package buys it outright: a cloak in the bag and 300 gold less.
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, CLOAK) == 1);
		assertEquals(gold - 300, Char.gI().vang);
		ui(shop::closeScreen);

		choose(0, 4);
		QuickSlotPanel offer = top(QuickSlotPanel.class);
		// The offer is counted as eight hit regions of type 300; types keeps repeats, so frequency
		// counts them.
		assertEquals(8, Collections.frequency(types(offer), 300));
		ui(offer::closeScreen);
	}

	@Test
	public void anItemPutUpIsTakenBackPutUpAgainAndBoughtByAnotherCharacter() throws Exception {
		top(WorldScreen.class);
		choose(0, 3);
		MarketScreen market = top(MarketScreen.class);
		int swords = count(Char.gI().arrItemBag, SWORD);
		// Two rounds: the first lists a sword at 1200 and takes it back, and the second lists it
		// again and leaves it for the other character to buy.
		for (int i = 0; i < 2; i++) {
			tap(market, -9997, 80 + 40, 12);
			tap(tapCell(market, SWORD), 120, 5, 5);
			ui(() -> market.priceField.setText("1200"));
			tapButton(1010);
			StandIn.waitFor(() -> WorldScreen.getInstance().sellItems.length == 1);
			assertEquals(swords - 1, count(Char.gI().arrItemBag, SWORD));
			if (i == 0) {
				tap(market, 8000, 5, 5);
				tap(market.tooltip, 132, 5, 5);
				top(MessageDialog2.class);
				tapButton(2010);
				// Taking the listing back empties sellItems and returns the sword to the bag.
				StandIn.waitFor(() -> WorldScreen.getInstance().sellItems.length == 0);
				assertEquals(swords, count(Char.gI().arrItemBag, SWORD));
			}
		}

		// Log out, and buy it as demo2's character.
		ui(market::closeScreen);
		CharacterMenuDialog menu = new CharacterMenuDialog(WorldScreen.getInstance(), new MenuData(0, new short[] {5}, new String[] {Caption.menuOptionLabels[5]}), 0);
		ui(() -> WorldScreen.getInstance().pushScreen(menu));
		StandIn.waitFor(() -> menu.animation == null);
		tap(menu, 1100, 10, 8);
		top(MessageDialog2.class);
		tapButton(2003);
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		StandIn.enterWorld("demo2", "123456", "Sakura");
		choose(0, 3);
		MarketScreen other = top(MarketScreen.class);
		// The buyer's market fills useItems from the server, so the single listing is awaited
		// before it is read.
		StandIn.waitFor(() -> WorldScreen.getInstance().useItems.length == 1);
		RecordEntry listing = WorldScreen.getInstance().useItems[0];
		long silver = Char.gI().bac;
		tap(other, 7000, 5, 5);
		top(MessageDialog2.class);
		tapButton(2000);
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, SWORD) == 2);
		// Silver falls by exactly the 1200 the sword was listed for.
		assertEquals(silver - 1200, Char.gI().bac);
		StandIn.waitFor(() -> WorldScreen.getInstance().useItems.length == 0);

		// What is sold is gone: buying it again is refused.
		ui(() -> other.handleBuy(false, listing));
		MessageDialog2 notice = top(MessageDialog2.class);
		assertEquals("Vật phẩm này không còn được bán.", notice.message);
		ui(notice::closeScreen);
		ui(other::closeScreen);
	}
}
