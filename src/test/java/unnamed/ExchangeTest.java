package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;

import dnd.Char;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exchange of the stand-in's storekeeper, opened from his menu and used through its three
 * buttons.
 */
public class ExchangeTest {
	/**
	 * The id given to WorldScreen.setBagItem so that the ChoiceDialog leading to the exchange
	 * appears.
	 */
	private static final int STOREKEEPER = 28;

	@BeforeClass
	public static void start() throws Exception {
		// StandIn.start must run before enterWorld, which logs in and picks Ryo, so the test
		// begins inside the world.
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Ryo");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * Each bid of the open list as vàng wanted x bạc khóa a vàng, from a copy (the list is read
	 * again on the render thread).
	 */
	private static List<String> bids(Vector entries) {
		List<String> bids = new ArrayList<>();
		// toArray takes a snapshot, so the loop never iterates the Vector while it is being
		// changed; for example, a SlotInfo with level 2000 and count 100 gives "2000 x 100".
		for (Object entry : entries.toArray()) {
			bids.add(((SlotInfo) entry).level + " x " + ((SlotInfo) entry).count);
		}
		return bids;
	}

	/**
	 * The amount and row of the rate dialog opened by the exchange's first button, confirmed.
	 */
	private static void bid(String amount, int row) throws Exception {
		// The first tap opens the RateDialog, the field writes run through ui on the render
		// thread, and the second tap of the same action confirms.
		tapButton(100);
		RateDialog rate = top(RateDialog.class);
		ui(() -> {
			((TextField) field(rate, "rateInput")).setText(amount);
			((ChoiceWidget) field(rate, "rateChoice")).options.selectedIndex = row;
		});
		// Confirming leaves the RateDialog open, so every caller closes it after the bid.
		tapButton(100);
	}

	@Test
	public void theStorekeepersExchangeRefusesABidWithoutBacKhoaSellsVangAndTakesABidBack() throws Exception {
		ui(() -> WorldScreen.setBagItem(STOREKEEPER));
		// A tap at (10, 8) on the ChoiceDialog with action 1001 opens the exchange.
		tap(top(ChoiceDialog.class), 1001, 10, 8);
		TradeDialog exchange = top(TradeDialog.class);
		// The live Vector is kept so that later waits see the server's changes to that same list.
		Vector entries = (Vector) field(exchange, "entries");
		assertEquals(List.of("2000 x 100", "1000 x 200"), bids(entries));

		// No bạc khóa yet: the bid of 5 vàng at 100 is refused.
		bid("5", 0);
		// The refusal is a MessageDialog2 above the RateDialog; both are closed in that order so
		// the exchange is on top again.
		MessageDialog2 notice = top(MessageDialog2.class);
		assertTrue(String.join(" ", notice.lines).contains("Không đủ bạc khóa"));
		ui(notice::closeScreen);
		ui(top(RateDialog.class)::closeScreen);

		// 100 vàng sold to the first bid, at 100 bạc khóa each.
		long vang = Char.gI().vang;
		// Action 101 opens a CurrencyDialog; the vàng amount typed into its nameField is sent by
		// tapping 100.
		tapButton(101);
		CurrencyDialog sell = top(CurrencyDialog.class);
		ui(() -> ((TextField) field(sell, "nameField")).setText("100"));
		tapButton(100);
		// Selling 100 vàng to the first bid lowers its 2000 to 1900, and 100 × 100 gives the 10000
		// bạc khóa checked next.
		StandIn.waitFor(() -> bids(entries).equals(List.of("1900 x 100", "1000 x 200")));
		assertEquals(10000, Char.gI().bacKhoa);
		assertEquals(vang - 100, Char.gI().vang);
		ui(sell::closeScreen);

		// A bid of 5 vàng at 200 holds 1,000 bạc khóa; then only its taking back is open.
		bid("5", 1);
		// The character's bid is appended as the third entry; 5 × 200 holds 1000, so 10000 falls
		// to 9000.
		StandIn.waitFor(() -> bids(entries).size() == 3);
		assertEquals("5 x 200", bids(entries).get(2));
		assertEquals(9000, Char.gI().bacKhoa);
		ui(top(RateDialog.class)::closeScreen);
		assertTrue(((Button) field(exchange, "leftButton")).selected);
		// Action 102 takes the bid back, which returns the 1000 and clears the selected
		// leftButton.
		tapButton(102);
		StandIn.waitFor(() -> bids(entries).size() == 2);
		assertEquals(10000, Char.gI().bacKhoa);
		assertFalse(((Button) field(exchange, "leftButton")).selected);
	}
}
