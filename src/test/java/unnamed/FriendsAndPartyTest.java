/*
 * Checks the friends and party window with two clients: the game client playing Aki, and a raw
 * socket Peer playing Bo, built from PlayersAndTradeTest. Aki acts through SocialDialog's pointer
 * and command handlers on the UI thread. Bo acts through the packets he expects and sends. Each
 * step waits for WorldScreen's friend entries or its party list to change. Everything runs as one
 * test, because each step depends on the friends and party left by the step before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The friends and party window opened from the party on the HUD: a friend added by name, made
 * close and removed, a name that doesn't exist refused; a party made, a player invited who joins,
 * kicked, and an invitation from that player accepted at the prompt; a party row's entries.
 */
public class FriendsAndPartyTest {
	/**
	 * Bo's connection is opened after Aki enters the world and closed before the server stops.
	 */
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
	 * Sends a GuiEvent of the given type, as a click on a control with that action would.
	 */
	private static void press(BaseScreen window, int type) throws InterruptedException {
		StandIn.ui(() -> window.onPointerPressed(new GuiEvent(type, 0, 0, 0, 0, null, window), 0, 0));
	}

	/**
	 * Runs a command as if it were picked from a row's menu; the MenuData carries the row and one
	 * option holding the command.
	 */
	private static void choose(SocialDialog dialog, int command, int row) throws InterruptedException {
		StandIn.ui(() -> dialog.onCommand(command, new MenuData(row, new short[] {(short) command}, new String[] {""}), dialog));
	}

	private static int members() {
		// The members of WorldScreen.blackList are the party's members in this test.
		return WorldScreen.blackList.members.size();
	}

	@Test
	public void friendsAndAParty() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Bo must be visible in the world before he can be invited from the nearby players.
		StandIn.waitFor(() -> world.findCharByName("Bo") != null);
		// The party box is the CacheListWidget in layerE, and action 4000 on it opens the
		// SocialDialog.
		BaseScreen partyBox = (BaseScreen) WorldScreen.layerE.children.stream().filter(c -> c instanceof CacheListWidget).findFirst().get();
		StandIn.tap(partyBox, 4000, 5, 5);
		StandIn.waitFor(() -> world.currentScreen instanceof SocialDialog);
		SocialDialog dialog = (SocialDialog) world.currentScreen;

		// The friends: Bo added by name, made close, removed; a name no one has is refused.
		StandIn.ui(() -> dialog.selectTab(1));
		press(dialog, 1002);
		InputDialog2 input = (InputDialog2) world.currentScreen;
		input.nameField.setText("Bo");
		press(input, 1001);
		// The InputDialog2 stays open after the add, so the unknown name is typed into the same
		// dialog.
		StandIn.waitFor(() -> world.isFriend("Bo"));
		input.nameField.setText("Zed");
		press(input, 1001);
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);
		assertEquals("Nhân vật Zed không tồn tại.", ((MessageDialog2) world.currentScreen).message);
		StandIn.ui(() -> ((MessageDialog2) world.currentScreen).closeScreen());
		StandIn.ui(() -> input.closeScreen());
		// Command 2000 on row 0 sets priority 2, which marks Bo as close, and 2008 then removes
		// him.
		choose(dialog, 2000, 0);
		StandIn.waitFor(() -> ((SortEntry) WorldScreen.friendEntries.firstElement()).priority == 2);
		choose(dialog, 2008, 0);
		StandIn.waitFor(() -> WorldScreen.friendEntries.isEmpty());

		// A party: Aki makes it and invites Bo from the players nearby; Bo answers the invitation.
		StandIn.ui(() -> dialog.selectTab(0));
		press(dialog, 101);
		// Action 101 makes a party whose only member, and leader, is Aki.
		StandIn.waitFor(() -> members() == 1 && WorldScreen.blackList.isLeader());
		// Row 1 is Bo among the nearby players; the invitation reaches his socket as command 16
		// with byte 0 and Aki's name.
		choose(dialog, 2005, 1);
		DataInputStream invited = bo.expect(16, 0);
		assertEquals(0, invited.readByte());
		assertEquals("Aki", PlayersAndTradeTest.Peer.string(invited));
		// Bo's command 23 with the inviter's name makes him the second member, appended last.
		bo.send(23, d -> PlayersAndTradeTest.Peer.string(d, "Aki"));
		StandIn.waitFor(() -> members() == 2);
		assertEquals("Bo", ((ItemInfo) WorldScreen.blackList.members.lastElement()).name);

		// The leader kicks Bo, who gets an empty party, and leaves the party it is alone in.
		choose(dialog, 57, 1);
		DataInputStream kicked = bo.expect(47, 0);
		// Bo reads a false flag and a zero byte, the empty party he gets when kicked.
		assertTrue(!kicked.readBoolean() && kicked.readByte() == 0);
		StandIn.waitFor(() -> members() == 1);
		// Action 102 leaves the party.
		press(dialog, 102);
		StandIn.waitFor(() -> members() == 0);

		// Bo makes a party and invites Aki, who accepts at the prompt.
		bo.send(41, d -> {
		});
		// Bo's empty 41 makes his party, then his 16 with Aki's name invites her; action 2023
		// accepts at the prompt.
		bo.send(16, d -> PlayersAndTradeTest.Peer.string(d, "Aki"));
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);
		assertEquals("Bo mời bạn vào nhóm.", ((MessageDialog2) world.currentScreen).message);
		press(world.currentScreen, 2023);
		// Aki joins as a member but not as leader, so Bo's row is row 0.
		StandIn.waitFor(() -> members() == 2 && !WorldScreen.blackList.isLeader());

		// On the members, Bo's row is the leader's, the first: Aki makes him a friend and takes
		// him off again from it.
		choose(dialog, 51, 0);
		// Command 51 on row 0 has already made Bo a friend from the member list; 2009 on the same
		// row removes him.
		StandIn.waitFor(() -> world.isFriend("Bo"));
		choose(dialog, 2009, 0);
		StandIn.waitFor(() -> WorldScreen.friendEntries.isEmpty());
	}
}
