package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.count;
import static unnamed.StandIn.field;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.tapCell;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;
import static unnamed.StandIn.waitFor;

import dnd.Char;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item workshop at the stand-in's smith, through the windows' own taps: a new character
 * enhances its sword twice with its stones, combines stones, dismantles the sword for stones, and
 * is then short of bạc for another enhancement.
 */
public class WorkshopTest {
	private static final int SWORD = 0, STONE = 4, STONE_6 = 5;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Ren");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * The window that the option of the smith's menu opens, once its first refresh of the bag has
	 * come.
	 */
	private static <T extends ItemBagDialog> T open(int option, Class<T> type) throws Exception {
		ItemInstance shown = Char.gI().arrItemBag[2];
		ui(() -> WorldScreen.sendPickItem((NpcObject) WorldScreen.npcs.get(1)));
		tap(top(ChoiceDialog.class), 1001, 10, option * 17 + 8);
		T window = top(type);
		waitFor(() -> Char.gI().arrItemBag[2] != shown);
		return window;
	}

	/**
	 * Puts the window's first item of each template in from its bag tab, then goes back to the
	 * workshop's tab.
	 */
	private static void putIn(ItemBagDialog window, int action, int... templates) throws Exception {
		tap(window, -9997, window.getLastIndex() * 80 + 40, 12);
		for (int template : templates) {
			ui(window::update4);
			tap(tapCell(window, 5001, window.bagItems, template), action, 5, 5);
		}
		tap(window, -9997, 40, 12);
	}

	/**
	 * The workshop's button (0), and the confirmation it asks for.
	 */
	private static void act() throws Exception {
		tapButton(0);
		top(MessageDialog2.class);
		tapButton(2001);
	}

	/**
	 * Closes the window from its bag tab, as its back button does.
	 */
	private static void close(ItemBagDialog window) throws Exception {
		tap(window, -9997, window.getLastIndex() * 80 + 40, 12);
		tap(window.backButton, 0, 5, 5);
		waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
	}

	@Test
	public void theSmithEnhancesCombinesAndDismantles() throws Exception {
		// Three stones of rank 5 make +1 sure, two of rank 6 +2; each takes its bạc.
		EnhanceDialog enhance = open(4, EnhanceDialog.class);
		putIn(enhance, 112, SWORD, STONE, STONE, STONE);
		act();
		waitFor(() -> enhance.resultState == 1 && enhance.enhanceSlots[0].enhanceLevel == 1);
		assertEquals(3800, Char.gI().bac);
		putIn(enhance, 112, STONE_6, STONE_6);
		act();
		waitFor(() -> enhance.enhanceSlots[0].enhanceLevel == 2);
		assertNull(enhance.materialSlots[0]);
		close(enhance);
		assertEquals(2, Char.gI().arrItemBag[0].enhanceLevel);
		assertEquals(1400, Char.gI().bac);

		// Three stones of rank 5 make one of rank 6, in the result slot.
		CombineScreen combine = open(5, CombineScreen.class);
		putIn(combine, 110, STONE, STONE, STONE);
		act();
		waitFor(() -> combine.selectedItem != null);
		assertEquals(STONE_6, combine.selectedItem.templateId);
		assertEquals(2, count(Char.gI().arrItemBag, STONE));

		// With more stones of rank 5 than the grid's 16 cells (normal mode, the filter taking their
		// level, which is their template), a second auto-fill leaves those that find no cell in the
		// bag.
		ui(() -> {
			ItemInstance[] bag = Char.gI().arrItemBag;
			int first = 0;
			while (bag[first] == null || bag[first].templateId != STONE) {
				first++;
			}
			for (int i = 0; i < bag.length; i++) {
				if (bag[i] == null) {
					bag[i] = bag[first].copy();
					bag[i].ownerId = i;
				}
			}
			((ChoiceWidget) field(combine, "itemList")).setSelectedIndex(STONE);
			((OptionGroup) field(combine, "modeGroup")).selectedIndex = 0;
		});
		int stones = count(Char.gI().arrItemBag, STONE);
		tapButton(2002);
		tapButton(2002);
		assertEquals(16, count(combine.combineItems, STONE));
		assertEquals(stones - 16, count(Char.gI().arrItemBag, STONE));
		close(combine);

		// The +2 sword goes back to +0 for a third of its levels' stones (one of rank 6).
		MergeScreen dismantle = open(6, MergeScreen.class);
		putIn(dismantle, 114, SWORD);
		act();
		waitFor(() -> dismantle.merging);
		assertEquals(0, dismantle.refineSlots[1].enhanceLevel);
		assertEquals(2, count(Char.gI().arrItemBag, STONE_6));
		assertEquals(200, Char.gI().bac);
		close(dismantle);

		// 200 bạc do not pay for +1: the window refuses and asks the smith nothing.
		EnhanceDialog again = open(4, EnhanceDialog.class);
		putIn(again, 112, SWORD, STONE_6);
		tapButton(0);
		assertTrue(again.messageTimer > 0);
		assertEquals(0, again.enhanceSlots[0].enhanceLevel);
		assertEquals(200, Char.gI().bac);
	}
}
