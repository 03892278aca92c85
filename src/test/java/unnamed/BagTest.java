/*
 * Exercises the bag, the storage box and money transfers of a fresh StandIn character through the
 * hit regions the windows expose. StandIn's helpers open a cell's menu, press actions and answer
 * confirmations. Template ids 0, 1 and 2 are the starting sword, potion and coat, counted in item
 * arrays with StandIn.count. The tests share one character, so each ends back on the bare world
 * screen, and amounts are taken relative to what is held when a test begins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.count;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.tapCell;
import static unnamed.StandIn.top;
import static unnamed.StandIn.types;
import static unnamed.StandIn.ui;

import dnd.Char;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag and the storage box of a new character of the stand-in, through the windows' own hit
 * regions: a tap presses and releases a region's target and hands the region to the window's
 * handler, as the hit map does.
 */
public class BagTest {
	private static final int SWORD = 0, POTION = 1, COAT = 2;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	@Test
	public void theBagShowsTheStartingThingsAndItsActionsChangeThem() throws Exception {
		// The bag's icon of the HUD.
		tapButton(3003);
		ItemBagDialog bag = top(ScreenWrapper.class);
		// The product is 1 only when exactly one sword and exactly one coat are shown.
		assertEquals(1, count(bag.bagItems, SWORD) * count(bag.bagItems, COAT));
		assertEquals(1000, Char.gI().vang);

		// The potion's menu offers its use at once; a use takes one from the stack and heals.
		int hp = Char.gI().hp, potions = count(bag.bagItems, POTION);
		// Tapping the potion's cell opens its action menu, which must offer action 101; action 104
		// then uses the potion.
		ActionMenu menu = tapCell(bag, 5001, bag.bagItems, POTION);
		assertTrue(types(menu).contains(101));
		tap(menu, 104, 5, 5);
		ItemInstance[] shown = bag.bagItems;
		// The current array is held in a local variable because the lambda needs an effectively
		// final one.
		StandIn.waitFor(() -> count(shown, POTION) == potions - 1);
		// A potion heals 30, capped at full HP: at 90 of 100 the result is 100, not 120.
		assertEquals(Math.min(hp + 30, Char.gI().hpFull), Char.gI().hp);

		// The button that reads "Tách" splits the stack: two potions go to a cell of their own.
		menu = tapCell(bag, 5001, bag.bagItems, POTION);
		tap(menu, 101, 5, 5);
		// The split button is found by its label in the tooltip dialog that owns the menu, not by
		// a fixed action id.
		for (Button button : ((ItemTooltipDialog) StandIn.field(menu, "owner")).buttons) {
			if (button.label.equals("Tách")) {
				tap(menu, button.actionId, 5, 5);
			}
		}
		top(QuantityDialog.class);
		tapButton(1002);
		tapButton(1003);
		// Once split, two separate cells hold potions, while the total held stays one below the
		// start.
		StandIn.waitFor(() -> Arrays.stream(Char.gI().arrItemBag).filter(i -> i != null && i.templateId == POTION).count() == 2);
		assertEquals(potions - 1, count(Char.gI().arrItemBag, POTION));

		// Wearing asks first; the sword goes onto the body, in the slot of its type.
		menu = tapCell(bag, 5001, bag.bagItems, SWORD);
		tap(menu, 101, 5, 5);
		tap(menu, 127, 5, 5);
		top(MessageDialog2.class);
		tapButton(2002);
		// The sword must land in body slot 1 and leave the bag.
		StandIn.waitFor(() -> Char.gI().arrItemBody[1] != null && Char.gI().arrItemBody[1].templateId == SWORD);
		assertEquals(0, count(Char.gI().arrItemBag, SWORD));

		menu = tapCell(top(ScreenWrapper.class), 5001, bag.bagItems, COAT);
		tap(menu, 101, 5, 5);
		tap(menu, 109, 5, 5);
		// The confirmation may or may not appear, so it is answered only when a MessageDialog2 is
		// on top; either way the coat must leave the bag.
		if (WorldScreen.getInstance().currentScreen instanceof MessageDialog2) {
			tapButton(2006);
		}
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, COAT) == 0);

		// Sorting brings the potions, the one thing left, to the first cell.
		tap(bag.actionButton, 5000, 5, 5);
		// A one-cell array lets count look at cell 0 alone, which must hold the potions after
		// sorting.
		StandIn.waitFor(() -> count(new ItemInstance[] {Char.gI().arrItemBag[0]}, POTION) > 0);

		tap(bag.backButton, 0, 5, 5);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
	}

	@Test
	public void theBoxTakesAThingAndGivesItBack() throws Exception {
		// The chief's menu (what a second tap on him sends), and its option of the box.
		ui(() -> WorldScreen.sendPickItem((NpcObject) WorldScreen.npcs.get(0)));
		tap(top(ChoiceDialog.class), 1001, 10, 2 * 17 + 8);
		ItemBoxPanel box = top(ItemBoxPanel.class);
		// Region -9997 at x 120 selects tab 1, the bag side, which getSelected reads back; x 40
		// later selects the box side.
		tap(box, -9997, 80 + 40, 12);
		assertEquals(1, box.getSelected());
		int potions = count(Char.gI().arrItemBag, POTION);
		ActionMenu menu = tapCell(box, 5001, box.bagItems, POTION);
		tap(menu, 101, 5, 5);
		tap(menu, 106, 5, 5);
		// Storing moves the whole stack: the box gains every potion and the bag keeps none.
		StandIn.waitFor(() -> count(Char.gI().arrItemBox, POTION) == potions);
		assertEquals(0, count(Char.gI().arrItemBag, POTION));

		tap(box, -9997, 40, 12);
		// Action 107 on the box cell brings the stack back to the bag.
		tap(tapCell(box, 5001, Char.gI().arrItemBox, POTION), 107, 5, 5);
		StandIn.waitFor(() -> count(Char.gI().arrItemBag, POTION) == potions);
		tapButton(0);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
	}

	@Test
	public void theBoxTakesMoneyInAndPaysItOutWhileItIsOpen() throws Exception {
		ui(() -> WorldScreen.sendPickItem((NpcObject) WorldScreen.npcs.get(0)));
		tap(top(ChoiceDialog.class), 1001, 10, 2 * 17 + 8);
		ItemBoxPanel box = top(ItemBoxPanel.class);
		// Both balances are read before any transfer. Putting in 1000 and then taking out 500 must
		// leave the box at kept + 500 and the bag at held - 500.
		long held = Char.gI().bac, kept = box.goldAmount;

		// The bag tab's bạc puts in, what is not held is refused; the box tab's bạc takes out.
		tap(box, -9997, 80 + 40, 12);
		amount(box, 5003, ActivityDialog.class, 1000);
		StandIn.waitFor(() -> box.goldAmount == kept + 1000);
		assertEquals(held - 1000, Char.gI().bac);
		// The bag now holds 1000 less than held, so asking for held must be refused.
		amount(box, 5003, ActivityDialog.class, held);
		MessageDialog2 notice = top(MessageDialog2.class);
		ui(notice::closeScreen);
		assertTrue(String.join(" ", notice.lines).contains("không đủ"));
		// 0 is refused as an amount that is not valid, and nothing moves
		amount(box, 5003, ActivityDialog.class, 0);
		MessageDialog2 invalid = top(MessageDialog2.class);
		ui(invalid::closeScreen);
		assertTrue(String.join(" ", invalid.lines).contains("không hợp lệ"));
		// Neither refusal moved any money: the bag still has held - 1000.
		assertEquals(held - 1000, Char.gI().bac);

		tap(box, -9997, 40, 12);
		amount(box, 5004, RewardDialog.class, 500);
		StandIn.waitFor(() -> box.goldAmount == kept + 500);
		assertEquals(held - 500, Char.gI().bac);
		tapButton(0);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
	}

	/**
	 * The box's currency slot of the region and its menu's one entry; the amount dialog of the type
	 * opens over the box, and the amount is typed and confirmed.
	 */
	private static void amount(ItemBoxPanel box, int slot, Class<? extends DialogScreen> type, long amount) throws Exception {
		tap(box, slot, 5, 5);
		// The box's last child is taken as the menu, since the tap before it has just added the
		// menu; every TextField in the dialog then gets the amount.
		tap((ChoiceMenu) box.children.lastElement(), 0, 5, 5);
		DialogScreen dialog = top(type);
		// The box must stay on the world's screen stack under the dialog, so its balance can still
		// be read afterwards.
		assertTrue(WorldScreen.getInstance().screenStack.contains(box));
		for (Object child : dialog.children) {
			if (child instanceof TextField) {
				ui(() -> ((TextField) child).setText("" + amount));
			}
		}
		tapButton(100);
	}
}
