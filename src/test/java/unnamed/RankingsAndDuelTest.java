/*
 * Borrows PlayersAndTradeTest's Peer and player-menu helpers to put a second client, Bo, beside
 * the game's Aki, then drives the ranking dialog and a duel through the game's commands, taps and
 * reflection on private fields. Both tests share one session, so what one leaves behind, such as
 * Bo's exp or Aki's map, is still there for the other. The duel part depends on the server
 * answering each of Bo's packets, which expect waits for.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;
import static unnamed.StandIn.waitFor;

import dnd.Char;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rankings and the duel against the stand-in of stubs/, with a second player over a socket:
 * the level ranking of both characters, its server filter and another category, the events'
 * reward groups; a challenge from the player menu, accepted and fought until one loses, with the
 * refusal of a challenge meanwhile; then the referee's list of duels, a duel's page and its prize.
 */
public class RankingsAndDuelTest {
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

	private static String[] names(ItemRecord2[] rows) {
		// Each row's title, in the order the dialog holds the rows.
		return Arrays.stream(rows).map(row -> row.title).toArray(String[]::new);
	}

	@Test
	public void theRankingsFollowTheCategoryAndTheFilterAndTheGroupTabShowsTheRewards() throws Exception {
		// Bo kills the village's first wolf, 200 hp, with eight plain attacks: it has more exp.
		for (int i = 0; i < 8; i++) {
			// Each attack waits for its 61 reply before the next is sent, so all eight land in
			// order.
			bo.send(61, d -> {
				d.writeShort(0);
				d.writeShort(100);
			});
			bo.expect(61, 0);
		}
		// Command 3010 on the world opens the ranking dialog.
		ui(() -> WorldScreen.getInstance().onCommand(3010, null, null));
		QuestSelectDialog ranking = top(QuestSelectDialog.class);
		waitFor(() -> ranking.entries.length == 2);
		assertArrayEquals(new String[] {"Bo", "Aki"}, names(ranking.entries));

		// Máy chủ 2 holds neither; Lực chiến ranks both by their stats.
		Field filter = QuestSelectDialog.class.getDeclaredField("sendButton");
		filter.setAccessible(true);
		((ChoiceWidget) filter.get(ranking)).options.selectedIndex = 2;
		ui(() -> ranking.onCommand(1002, null, null));
		waitFor(() -> ranking.entries.length == 0);
		((ChoiceWidget) filter.get(ranking)).options.selectedIndex = 0;
		// A tap at x 152 (61 * 2 + 30) picks the other category; a positive expiryMillis on the
		// second row shows its data has come in.
		tap(ranking, 1001, 61 * 2 + 30, 10);
		waitFor(() -> ranking.entries.length == 2 && ranking.entries[1].expiryMillis > 0);

		ui(() -> ranking.selectTab(3));
		Field groups = QuestSelectDialog.class.getDeclaredField("groups");
		groups.setAccessible(true);
		// Reading the field inside the lambda can throw a checked exception, rethrown as an
		// AssertionError.
		waitFor(() -> {
			try {
				return groups.get(ranking) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		SaveSlotInfo[] read = (SaveSlotInfo[]) groups.get(ranking);
		assertEquals("Đấu trường", read[0].names[0]);
		assertEquals(3, read.length);
		assertEquals(3, read[0].entries.size());
		ui(() -> ranking.closeScreen());
	}

	@Test
	public void aChallengeAcceptedIsFoughtUntilOneLosesAndTheRefereeListsItWithItsPrize() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		waitFor(() -> PlayersAndTradeTest.other("Bo") != null);
		Char foe = PlayersAndTradeTest.other("Bo");
		PlayersAndTradeTest.choose(foe, "Thách đấu");
		DataInputStream asked = bo.expect(24, 0);
		assertEquals(0, asked.readByte());
		assertEquals("Aki", PlayersAndTradeTest.Peer.string(asked));
		bo.send(24, d -> PlayersAndTradeTest.Peer.string(d, "Aki"));
		waitFor(() -> WorldScreen.duelMode);
		// killCount reads 180000 once the duel has begun, and Bo becomes a valid target.
		assertEquals(180000, WorldScreen.killCount);
		assertTrue(world.canAttackTarget(foe));

		// Asked again meanwhile, the stand-in refuses.
		bo.send(24, d -> PlayersAndTradeTest.Peer.string(d, "Aki"));
		// A challenge during the duel comes back to Bo as -123/24 with a byte 1 and the reason.
		DataInputStream refusal = bo.expect(-123, 24);
		assertEquals(1, refusal.readByte());
		assertEquals("Bo đang thách đấu.", PlayersAndTradeTest.Peer.string(refusal));

		// Bo strikes once (30 less twice Aki's level); Aki's plain attacks take Bo's 60 hp.
		bo.send(20, d -> {
			d.writeShort(0);
			d.writeInt(Char.gI().idEntity);
		});
		waitFor(() -> Char.gI().hp == 32);
		// Bo is made the target directly so the skill casts below hit it.
		WorldScreen.target = foe;
		// Bo's hp goes 60 to 32 to 4 to 0, 28 a hit with the last one cut to 4; the one second
		// sleep spaces the casts.
		for (int hp : new int[] {32, 4, 0}) {
			ui(() -> WorldScreen.castSkillSlot(0));
			waitFor(() -> foe.hp == hp);
			Thread.sleep(1000);
		}
		waitFor(() -> !WorldScreen.duelMode && !world.canAttackTarget(foe));
		// Bo's 24 packets are drained until one starts with 2.
		while (bo.expect(24, 0).readByte() != 2) {
		}
		MessageDialog2 result = top(MessageDialog2.class);
		ui(() -> result.closeScreen());

		// At the referee of Suối Ngọc: the duel in the list, its page, and the prize of one win.
		Packet teleport = new Packet((byte) 30);
		teleport.writeShort(98);
		teleport.send();
		waitFor(() -> WorldScreen.mapId == 2);
		NpcObject referee = (NpcObject) WorldScreen.npcs.stream().filter(n -> ((NpcObject) n).templateId == 98).findFirst().get();
		ui(() -> WorldScreen.sendPickItem(referee));
		// Row five of the referee's menu (4 * 17 + 8 down) opens the list of duels; row six,
		// below, opens the prizes.
		tap(top(ChoiceDialog.class), 1001, 10, 4 * 17 + 8);
		VersusListDialog duels = top(VersusListDialog.class);
		// 2002 with MenuData(0) opens the first duel's page.
		ui(() -> duels.onCommand(2002, new MenuData(0), null));
		DuelWaitDialog duel = top(DuelWaitDialog.class);
		ui(() -> duel.closeScreen());
		ui(() -> WorldScreen.sendPickItem(referee));
		tap(top(ChoiceDialog.class), 1001, 10, 5 * 17 + 8);
		QuestRewardDialog prizes = top(QuestRewardDialog.class);
		tap(prizes, 3000, 5, 5);
		// The prize is a single item of template 192 in the bag.
		waitFor(() -> Char.gI().countItemsInBag(192) == 1);
	}
}
