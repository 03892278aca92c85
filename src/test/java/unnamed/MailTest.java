/*
 * Tests the mailbox through the InventoryScreen, with Aki in the client and Bo as a Peer socket.
 * Bo connects before Aki enters the world, so Aki's mail can name him as recipient.
 * readClaimAndDelete is used twice, first on Aki's welcome mail and then on Bo's reply. Each time
 * it waits for exactly one mail with a pending request, opens it, claims its reward, and deletes
 * it through the confirmation dialog. Composing goes through tab taps, a bag cell computed from
 * the item's index, and the text fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.count;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;

import dnd.Char;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mailbox of a new character, through its own controls: the welcome mail is read and claimed,
 * a mail with bạc and a bag item goes to a second character (a client over a socket), who answers
 * with a mail that is read, claimed and deleted; a name nobody has is refused.
 */
public class MailTest {
	/**
	 * Template ids of the sword and the mana item that the test counts in the bag.
	 */
	private static final int SWORD = 0, MANA = 3;
	private static PlayersAndTradeTest.Peer bo;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		bo = new PlayersAndTradeTest.Peer("demo2", "Bo");
		StandIn.enterWorld("demo", "123456", "Aki");
	}

	@AfterClass
	public static void stop() throws Exception {
		bo.socket.close();
		StandIn.stop();
	}

	/**
	 * The first mail of the list opened, what it brings claimed, and the mail deleted.
	 */
	private static void readClaimAndDelete(InventoryScreen box) throws Exception {
		// Exactly one mail, with its request still pending, must be listed before its row at
		// action 1005 is tapped.
		StandIn.waitFor(() -> WorldScreen.buttonList.size() == 1 && WorldScreen.hasPendingRequest);
		tap(box, 1005, 20, 10);
		StandIn.waitFor(() -> !WorldScreen.hasPendingRequest);
		// The open mail is the box's RewardDialog2 tooltip; 1003 claims, and the wait for
		// hasReward to turn false keeps the delete until the claim is done.
		tap((RewardDialog2) box.tooltip, 1003, 5, 5);
		StandIn.waitFor(() -> !WorldScreen.buttonList.get(0).hasReward());
		tap(box, 1005, 20, 10);
		tap((RewardDialog2) box.tooltip, 1002, 5, 5);
		top(MessageDialog2.class);
		// Deletion asks for confirmation in a MessageDialog2, answered with action 2002.
		tapButton(2002);
		StandIn.waitFor(WorldScreen.buttonList::isEmpty);
	}

	@Test
	public void mailBringsBacAndItemsFromOneCharacterToAnother() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		ui(() -> world.onCommand(3008, null, world));
		InventoryScreen box = top(InventoryScreen.class);
		assertEquals("Chào mừng", WorldScreen.buttonList.get(0).title);
		long bac = Char.gI().bac;
		readClaimAndDelete(box);
		assertEquals(5, count(Char.gI().arrItemBag, MANA));
		assertEquals(bac + 1000, Char.gI().bac);

		// Compose, then the sword put in from the bag tab, 500 bạc, and a name nobody has.
		tapButton(1003);
		// An x of 2 * 88 + 40 on the tab strip (-9997) hits the bag tab, and 88 + 40 later returns
		// to the compose tab.
		tap(box, -9997, 2 * 88 + 40, 12);
		int cell = 0;
		while (Char.gI().arrItemBag[cell] == null || Char.gI().arrItemBag[cell].templateId != SWORD) {
			cell++;
		}
		// Cells are 32 pixels wide in rows of 9, so cell 11 is tapped at (2 * 32 + 16, 1 * 32 +
		// 16) = (80, 48).
		tap(box, 5001, cell % 9 * 32 + 16, cell / 9 * 32 + 16);
		tap(box.tooltip, 123, 5, 5);
		assertEquals(SWORD, box.attachedItem.templateId);
		tap(box, -9997, 88 + 40, 12);
		ui(() -> {
			box.recipientField.setText("Nobody");
			box.amountField.setText("500");
		});
		tapButton(1);
		// An unknown recipient is refused, and -7 closes the notice so that the InventoryScreen is
		// on top again.
		assertEquals("Không có người nhận này.", top(MessageDialog2.class).message);
		tapButton(-7);
		ui(() -> box.recipientField.setText("Bo"));
		top(InventoryScreen.class);
		tapButton(1);
		StandIn.waitFor(() -> box.getSelected() == 0);
		// The send takes 515 in all, the 500 typed plus 15, from the total that the welcome mail
		// raised by 1000.
		assertEquals(bac + 1000 - 515, Char.gI().bac);
		assertEquals(0, count(Char.gI().arrItemBag, SWORD));
		assertNull(box.attachedItem);
		// A new InventoryScreen lists Bo as a recipient, so the name outlives this screen.
		assertTrue(new InventoryScreen(world).recipients.contains("Bo"));

		// Bo finds it with its welcome mail, and answers with 200 bạc.
		DataInputStream mails = bo.expect(87, 0);
		// Bo's list starts with an empty string and a count of 2: his welcome mail and Aki's.
		assertEquals("", PlayersAndTradeTest.Peer.string(mails));
		assertEquals(2, mails.readShort());
		bo.send(87, d -> {
			PlayersAndTradeTest.Peer.string(d, "Aki");
			PlayersAndTradeTest.Peer.string(d, "Re: Chào");
			PlayersAndTradeTest.Peer.string(d, "Cảm ơn");
			d.writeInt(200);
			// Short -1 for the item, so the claim adds only the 200 bạc checked below.
			d.writeShort(-1);
		});
		readClaimAndDelete(box);
		assertEquals(bac + 1000 - 515 + 200, Char.gI().bac);
	}
}
