/*
 * Builds a clan holding Kaito and Bob once, then checks which channel each chat view sends on by
 * reading the packets Bob receives. Setup founds the clan through ClanTest.found, invites Bob with
 * a -104 packet, and has Bob send -105 naming Kaito, waiting each time for the matching packet at
 * Bob's end. say and heard work in pairs: each line sent with say is expected to reach Bob as the
 * next packet 27, so they must be called in the same order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import dnd.AppListener;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Kaito and Bob (a second connection sending the game's own packets) in one clan: a line from the
 * chat window's clan view reaches Bob on the clan channel; one from the party view is refused while
 * Kaito has no party and, once Bob is in his party, reaches Bob on the party channel; a whisper
 * started from there goes to Bob alone. A clan name typed with a space keeps it.
 */
public class ClanAndPartyChatTest {
	private static PlayersAndTradeTest.Peer bob;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
		// Typing goes straight into a field, as on the desktop.
		GameConfig.getInstance().setByte(9, 2);
		// A Peer reads raw packets, so heard can inspect exactly what reaches Bob.
		bob = new PlayersAndTradeTest.Peer("demo2", "Bob");
		ClanTest.found();
		ClanDialog clan = StandIn.top(ClanDialog.class);
		StandIn.ui(() -> clan.closeScreen());
		Packet invite = Packet.createPacket123((byte) -104);
		invite.writeString("Bob");
		invite.send();
		// expect blocks until Bob receives -123 with sub-id -104.
		bob.expect(-123, -104);
		// The notice quoting "Đã mời Bob" is closed (id 0) before Bob answers.
		ClanTest.answer("Đã mời Bob", 0);
		bob.send(-123, d -> {
			d.writeByte(-105);
			PlayersAndTradeTest.Peer.string(d, "Kaito");
		});
		bob.expect(-123, -105);
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.socket.close();
		StandIn.stop();
	}

	/**
	 * The chat window's view of the slot (none for -1), and a line sent from its field.
	 */
	private static void say(UpgradeDialog chat, int slot, String text) throws Exception {
		StandIn.ui(() -> {
			// A negative slot skips the view press and sends from whatever view the window already
			// shows, as in the whisper case after enterChatMode.
			if (slot >= 0) {
				GuiEvent slots = chat.itemList.getHoveredEvent();
				slots.target.hoverIndex = slot;
				chat.onPointerPressed(slots, 0, 0);
			}
			chat.inputField.setText(text);
			chat.onPointerPressed(new GuiEvent(5002, 0, 0, 0, 0, null, chat), 0, 0);
		});
	}

	private static void heard(int channel, String text) throws Exception {
		// The fields are read in the packet's order: channel byte, sender, then text.
		DataInputStream line = bob.expect(27, 0);
		assertEquals(channel, line.readByte());
		assertEquals("Kaito", PlayersAndTradeTest.Peer.string(line));
		assertEquals(text, PlayersAndTradeTest.Peer.string(line));
	}

	@Test
	public void linesFromTheClanAndPartyViewsGoOutOnTheirChannels() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.ui(() -> world.onCommand(3005, null, null));
		UpgradeDialog chat = WorldScreen.chatPanel3;
		say(chat, 2, "chao gia toc");
		// Slot 2, the clan view, goes out on channel 4.
		heard(4, "chao gia toc");

		say(chat, 3, "chao nhom");
		// Without a party the send is refused with a notice quoting "chưa có nhóm", and no packet
		// reaches Bob.
		ClanTest.answer("chưa có nhóm", 0);
		// Kaito's client sends 41, then 16 naming Bob; Bob answers the 16 he receives with 23
		// naming Kaito.
		new Packet((byte) 41).send();
		Packet invite = new Packet((byte) 16);
		invite.writeString("Bob");
		invite.send();
		bob.expect(16, 0);
		bob.send(23, d -> PlayersAndTradeTest.Peer.string(d, "Kaito"));
		// Two members in WorldScreen.blackList mark the party as formed; only then is the line
		// sent again.
		StandIn.waitFor(() -> WorldScreen.blackList.members.size() == 2);
		say(chat, 3, "chao nhom");
		// Slot 3, the party view, goes out on channel 5.
		heard(5, "chao nhom");

		// "Nhắn tin" to Bob turns the window to the whisper view, whatever view it showed.
		StandIn.ui(() -> world.enterChatMode("Bob", null));
		say(chat, -1, "bi mat");
		// The whisper goes out on channel 6, the same whisper channel ChatTest sees.
		heard(6, "bi mat");
		StandIn.ui(() -> chat.closeScreen());
	}

	@Test
	public void aClanNameTypedWithASpaceKeepsIt() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.ui(() -> world.onCommand(3007, null, null));
		ClanDialog clan = StandIn.top(ClanDialog.class);
		StandIn.ui(() -> clan.onCommand(60, null, null));
		NameInputDialog rename = StandIn.top(NameInputDialog.class);
		TextEditBox field = (TextEditBox) StandIn.field(rename, "nameInput");
		// Brings nameInput to the front so the typed keys reach it.
		StandIn.ui(() -> rename.bringToFront(field));
		for (char c : "Rong Xanh".toCharArray()) {
			// Each character is typed on its own and awaited, so the space is in the field before
			// the next key is sent.
			StandIn.ui(() -> AppListener.gI().canvas.keyTyped(c));
			StandIn.waitFor(() -> field.getText().endsWith("" + c));
		}
		StandIn.ui(() -> rename.onPointerPressed(new GuiEvent(100, 0, 0, 0, 0, null, rename), 0, 0));
		// clanName, read by reflection, must equal the typed text with its space kept.
		StandIn.waitFor(() -> "Rong Xanh".equals(StandIn.field(clan, "clanName")));
	}
}
