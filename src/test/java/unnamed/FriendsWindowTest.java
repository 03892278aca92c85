/*
 * Tests the friends tab's remove buttons, a refused party invitation, an ignored one, and the
 * trade entry of a friend row, with Aki in the client and Bo on a Peer socket. addBo lists Bo
 * again through the InputDialog2 each time the scenario needs him. toasted reads MessageDialog7's
 * current and queued toasts, so it can check feedback that opens no dialog. All steps share one
 * login and one SocialDialog, so each step assumes the friend and party state left by the previous
 * one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The friends window's bottom buttons: a ticked friend removed, nothing ticked told so, the close
 * friends removed as the toast counts them; an invitation the stand-in refuses makes no party,
 * nor one let go by, and one accepted makes it; a friend row's trade entry asks for a trade.
 */
public class FriendsWindowTest {
	private static PlayersAndTradeTest.Peer bo;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Aki");
		bo = new PlayersAndTradeTest.Peer("demo2", "Bo");
	}

	@AfterClass
	public static void stop() throws IOException {
		bo.socket.close();
		StandIn.stop();
	}

	/**
	 * Opens the add dialog with action 1002, submits Bo with 1001, waits for the friend list, and
	 * then closes the dialog so the SocialDialog is on top again.
	 */
	private static void addBo() throws Exception {
		StandIn.tapButton(1002);
		InputDialog2 input = StandIn.top(InputDialog2.class);
		input.nameField.setText("Bo");
		StandIn.ui(() -> input.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, null, input), 0, 0));
		StandIn.waitFor(() -> WorldScreen.getInstance().isFriend("Bo"));
		StandIn.ui(() -> input.closeScreen());
	}

	/**
	 * A toast may already be showing or still be queued, so both the current one and the queue are
	 * searched.
	 */
	private static boolean toasted(String text) {
		MessageDialog7 toasts = MessageDialog7.getInstance();
		return toasts.current != null && toasts.current.text.equals(text)
				|| toasts.messages.stream().anyMatch(m -> ((BubbleEntry) m).text.equals(text));
	}

	@Test
	public void removeButtonsAndARefusedInvitation() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.waitFor(() -> world.findCharByName("Bo") != null);
		BaseScreen partyBox = (BaseScreen) WorldScreen.layerE.children.stream().filter(c -> c instanceof CacheListWidget).findFirst().get();
		StandIn.tap(partyBox, 4000, 5, 5);
		SocialDialog dialog = StandIn.top(SocialDialog.class);
		StandIn.ui(() -> dialog.selectTab(1));

		// Nothing ticked: the remove button says so; Bo ticked: he is gone.
		addBo();
		// With nothing ticked, 1004 shows the Caption.or toast and keeps Bo; a tap at action 8000
		// then ticks his row.
		StandIn.tapButton(1004);
		assertTrue(toasted(Caption.or) && world.isFriend("Bo"));
		StandIn.tap(dialog, 8000, 5, 5);
		StandIn.tapButton(1004);
		StandIn.waitFor(() -> WorldScreen.friendEntries.isEmpty());

		// Bo made close by 2000's 79 (the menu offers it on close rows only) goes with the close
		// friends' button, which counts him.
		addBo();
		StandIn.ui(() -> dialog.onCommand(2000, new MenuData(0, new short[] {2000}, new String[] {""}), dialog));
		StandIn.waitFor(() -> ((SortEntry) WorldScreen.friendEntries.firstElement()).priority == 2);
		// Button 1005 removes the close friends, and the toast counts one, because only Bo is
		// close.
		StandIn.tapButton(1005);
		assertTrue(toasted("Đã xóa 1 người"));
		StandIn.waitFor(() -> WorldScreen.friendEntries.isEmpty());

		// Bo is in a party: inviting him is refused and Aki is left in none.
		bo.send(41, d -> {
		});
		// Waiting for Bo's own 41 to come back makes sure his party exists before Aki invites him.
		bo.expect(41, 0);
		StandIn.ui(() -> dialog.selectTab(0));
		StandIn.ui(() -> dialog.onCommand(2005, new MenuData(1, new short[] {2005}, new String[] {""}), dialog));
		MessageDialog2 refusal = StandIn.top(MessageDialog2.class);
		assertEquals("Bo đã ở trong nhóm.", refusal.message);
		// The failed invitation leaves Aki without a party.
		assertEquals(0, WorldScreen.blackList.members.size());

		// Out of his party, Bo is invited and lets it go by: the list of parties has none; his
		// answer makes Aki's.
		StandIn.ui(refusal::closeScreen);
		// Bo's 44 takes him out of his party, and its echo is awaited before the next invitation.
		bo.send(44, d -> {
		});
		bo.expect(44, 0);
		StandIn.ui(() -> dialog.onCommand(2005, new MenuData(1, new short[] {2005}, new String[] {""}), dialog));
		bo.expect(16, 0);
		// Action 103 asks for the list of parties; the wait ends when the dialog stops waiting or
		// rows arrive, and no rows may arrive.
		StandIn.ui(() -> dialog.onPointerPressed(new GuiEvent(103, 0, 0, 0, 0, null, dialog), 0, 0));
		StandIn.waitFor(() -> !(boolean) StandIn.field(dialog, "waitingForSelect") || !dialog.quests.isEmpty());
		assertTrue(dialog.quests.isEmpty());
		// Bo's later answer with Aki's name still makes the party, led by Aki.
		bo.send(23, d -> PlayersAndTradeTest.Peer.string(d, "Aki"));
		StandIn.waitFor(() -> WorldScreen.blackList.members.size() == 2 && WorldScreen.blackList.isLeader());

		// A friend row's menu: the entry labelled as the party tab's trade asks Bo to trade.
		StandIn.ui(() -> dialog.selectTab(1));
		addBo();
		// Action 1003 opens the row menu; the trade entry is found by its Caption.db label, and
		// its command is taken from optionIcons at the same index.
		StandIn.tap(dialog, 1003, 5, 5);
		MenuData menu = (MenuData) StandIn.field(dialog.tooltip, "data");
		int trade = Arrays.asList(menu.options).indexOf(Caption.db);
		StandIn.ui(() -> dialog.onCommand(menu.optionIcons[trade], menu, dialog));
		// Bo receives command 18, whose first byte is skipped and whose string is Aki's name.
		DataInputStream ask = bo.expect(18, 0);
		ask.readByte();
		assertEquals("Aki", PlayersAndTradeTest.Peer.string(ask));
	}
}
