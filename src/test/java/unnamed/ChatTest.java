/*
 * Exercises chat through the world screen and the chat window: input runs on the render thread
 * through ui, and private fields are read by reflection. A second login, Bob, sends raw packets
 * that Kaito's client receives. Setup calls GameConfig setByte(9, 2) before any test so that typed
 * text goes straight into fields. The tests share one session, so ChatLog's static logs and unread
 * counts carry over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import dnd.Char;
import dnd.DataCenter;
import dnd.mFont;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chat in the world against the stand-in server: the chat button and the quick-chat field, the
 * chat window (the HUD's chat icon), a line said on the map, a whisper, and a whisper to someone
 * not online. The other
 * player, Bob, is a second connection that sends the game's own packets.
 */
public class ChatTest {
	private static Socket bob;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
		// Typing goes straight into a field, as on the desktop.
		GameConfig.getInstance().setByte(9, 2);
		bob = StandIn.player("demo2", "123456", "Bob");
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.close();
		StandIn.stop();
	}

	/**
	 * Runs the action on the render thread, where the game's input runs, and waits for it.
	 */
	private static void ui(Runnable action) throws Exception {
		// The latch lets the test thread block until the posted action ends; countDown sits in
		// finally, so an exception in the action still releases the wait instead of leaving it to
		// time out.
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		// A false await means the render thread didn't finish the action within 10 seconds, which
		// fails the test.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Reads UpgradeDialog's private slotPanels (one ChatLog per slot) and that ChatLog's private
	 * shown list; WorldScreen.chatPanel3 must already be open, or the lookup fails.
	 */
	private static Vector shown(int slot) throws Exception {
		Field panels = UpgradeDialog.class.getDeclaredField("slotPanels");
		panels.setAccessible(true);
		Field shown = ChatLog.class.getDeclaredField("shown");
		shown.setAccessible(true);
		return (Vector) shown.get(((ChatLog[]) panels.get(WorldScreen.chatPanel3))[slot]);
	}

	@Test
	public void aLineOnTheMapShowsInTheChatWindowAndOverItsSpeakerWithItsEmoticon() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// 5001 shows the quick-chat field, cameraPet; 5002 below sends its text.
		ui(() -> world.onCommand(5001, null, null));
		assertTrue(WorldScreen.cameraPet.visible);
		ui(() -> {
			// The ":-05" tag is what the check below expects to be drawn as an emoticon.
			WorldScreen.cameraPet.setText("xin chao :-05");
			world.onCommand(5002, null, null);
		});
		// A speech bubble over Kaito is the sign that the line was said on the map.
		StandIn.waitFor(() -> Char.gI().speechBubble != null);
		// The newest entry of log 0 is the line just said.
		ChatMessage line = (ChatMessage) ChatLog.logs[0].messages.lastElement();
		assertEquals("Kaito", line.sender);
		assertEquals("xin chao :-05", line.text);

		ui(() -> world.onCommand(3005, null, null));
		assertNotNull(WorldScreen.chatPanel3);
		assertTrue(shown(0).contains(line));
		// Drawn, the line's emoticon is the icon of its tag (":-05" is the fifth of KeywordTable).
		StandIn.waitFor(() -> mFont.fontLarge.animationCache.values().stream().anyMatch(a -> ((AnimationData) a).labels.stream()
				.anyMatch(l -> ((TextLabel) l).text == null && ((TextLabel) l).column == KeywordTable.entries[4].iconId)));
		ui(() -> WorldScreen.chatPanel3.closeScreen());
	}

	@Test
	public void aWhisperLandsInTheWhisperView() throws Exception {
		// Packet 27 carries byte 6, then the text, then the target's name; 6 is also the
		// chatChannel the whisper view sets further down.
		Packet whisper = new Packet((byte) 27);
		whisper.writeByte(6);
		whisper.writeString("chi minh ban");
		whisper.writeString("Kaito");
		StandIn.send(bob, whisper);
		StandIn.waitFor(() -> ChatLog.logs[1].messages.size() > 0);
		// Slot 1 counts one unread until its view is opened, after which it reads 0.
		assertEquals(1, ChatLog.unread[1]);

		WorldScreen world = WorldScreen.getInstance();
		ui(() -> world.onCommand(3005, null, null));
		UpgradeDialog chat = WorldScreen.chatPanel3;
		ui(() -> {
			// Reuses the slot list's hovered event and sets its target's hoverIndex to 1, so the
			// press picks the whisper view.
			GuiEvent slots = chat.itemList.getHoveredEvent();
			slots.target.hoverIndex = 1;
			chat.onPointerPressed(slots, 0, 0);
		});
		assertEquals("Bob", ChatLog.selectedName);
		assertEquals("chi minh ban", ((ChatMessage) shown(1).lastElement()).text);
		assertEquals(0, ChatLog.unread[1]);

		// The name menu's "Nhắn tin" on Bob's line answers him: the whisper goes to him alone.
		ChatLog.selectedItem = new NamedItem(0, "Bob");
		ui(() -> chat.onCommand(6006, null, null));
		assertEquals(6, WorldScreen.chatChannel);
		ui(() -> {
			chat.inputField.setText("da nhan");
			// 5002 sends the field's text; the wait below finds it as the last entry in the
			// whisper log.
			chat.onPointerPressed(new GuiEvent(5002, 0, 0, 0, 0, null, chat), 0, 0);
		});
		StandIn.waitFor(() -> ((ChatMessage) ChatLog.logs[1].messages.lastElement()).text.equals("da nhan"));
		ui(() -> chat.closeScreen());
	}

	@Test
	public void aWhisperToSomeoneNotOnlineIsRefused() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Opens the chat window addressed to "Nobody", a name with no login, so the send is
		// answered with a MessageDialog2.
		ui(() -> world.enterChatMode("Nobody", null));
		UpgradeDialog chat = WorldScreen.chatPanel3;
		ui(() -> {
			chat.inputField.setText("alo");
			chat.onPointerPressed(new GuiEvent(5002, 0, 0, 0, 0, null, chat), 0, 0);
		});
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);
		// The notice is closed before the chat window, since it sits on top of it.
		ui(() -> ((MessageDialog2) world.currentScreen).closeScreen());
		ui(() -> chat.closeScreen());
	}
}
