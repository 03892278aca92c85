/*
 * Runs a clan's whole life in one ordered test, with Kaito as the client and Bob as a raw socket.
 * clan() and members() look up the open ClanDialog and its private member list on every call, so
 * they give nothing usable while no clan window is open. answer and found are package-level, so
 * ClanAndPartyChatTest reuses them in its setup. Each step relies on the state the one before
 * left: rank 5 after founding, Bob at 4 after the promotion, and the contributed funds paying for
 * the skill.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clan against the stand-in server: Kaito founds one at the Quản gia, Bob (a second
 * connection sending the game's own packets) asks to join and Kaito's player menu invites him;
 * then the clan window's rank, funds and skill requests, the lead handed over, a kick without the
 * rank refused, and leaving.
 */
public class ClanTest {
	private static Socket bob;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
		bob = StandIn.player("demo2", "123456", "Bob");
	}

	@AfterClass
	public static void stop() throws Exception {
		bob.close();
		StandIn.stop();
	}

	/**
	 * Searches the whole screen stack rather than only currentScreen, since a message box or
	 * another window can be on top of the clan window.
	 */
	private static ClanDialog clan() {
		for (Object open : WorldScreen.getInstance().screenStack) {
			if (open instanceof ClanDialog) {
				return (ClanDialog) open;
			}
		}
		return null;
	}

	/**
	 * The checked reflection exception is rethrown as an AssertionError, so members() can be
	 * called without a throws clause.
	 */
	private static Vector members() {
		try {
			Field members = ClanDialog.class.getDeclaredField("members");
			members.setAccessible(true);
			return (Vector) members.get(clan());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns null when no member has the name, which the leave check relies on.
	 */
	private static ItemInfo member(String name) {
		for (Object m : members()) {
			if (((ItemInfo) m).name.equals(name)) {
				return (ItemInfo) m;
			}
		}
		return null;
	}

	/**
	 * A press on the dialog's control of the id, or the answer of a confirmation it raised.
	 */
	private static void press(BaseScreen dialog, int id) throws Exception {
		StandIn.ui(() -> dialog.onPointerPressed(new GuiEvent(id, 0, 0, 0, 0, null, dialog), 0, 0));
	}

	/**
	 * Waits for the message box whose text holds the words, and answers it with the button of the
	 * id (a confirmation) or closes it (a notice, id 0).
	 */
	static void answer(String words, int id) throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Matches by contained words rather than the whole text, and waits until such a box is on
		// top.
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2 && ((MessageDialog2) world.currentScreen).message.contains(words));
		MessageDialog2 box = (MessageDialog2) world.currentScreen;
		StandIn.ui(() -> {
			// Id 0 closes a notice; any other id presses that button of a confirmation.
			if (id == 0) {
				box.closeScreen();
			} else {
				box.onPointerPressed(new GuiEvent(id, 0, 0, 0, 0, null, box), 0, 0);
			}
		});
	}

	/**
	 * Goes to the Quản gia and founds a clan there, whose window opens.
	 */
	static void found() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Packet 30 carrying 97 is sent first; the wait then finds the NPC of template 97 in
		// WorldScreen.npcs.
		Packet there = new Packet((byte) 30);
		there.writeShort(97);
		there.send();
		StandIn.waitFor(() -> WorldScreen.npcs.stream().anyMatch(n -> ((NpcObject) n).templateId == 97));
		NpcObject steward = (NpcObject) WorldScreen.npcs.stream().filter(n -> ((NpcObject) n).templateId == 97).findFirst().get();
		StandIn.ui(() -> world.sendPickItem(steward));
		StandIn.waitFor(() -> world.currentScreen instanceof ChoiceDialog);
		// The NPC's menu is closed, and the founding is sent as packet 53 with the NPC's idEntity
		// and option 0.
		StandIn.ui(() -> ((ChoiceDialog) world.currentScreen).closeScreen());
		Packet found = new Packet((byte) 53);
		found.writeShort(steward.idEntity);
		found.writeByte(0);
		found.send();
		// Founding leaves Kaito at rank 5; handing over the lead brings him to 0, and leaving to
		// -1.
		StandIn.waitFor(() -> clan() != null && Char.gI().rank == 5);
	}

	@Test
	public void aClanIsFoundedJoinedRunAndLeft() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Without a clan, the clan icon's request is refused with the way to found or join one.
		StandIn.ui(() -> world.onCommand(3007, null, null));
		answer("Quản gia", 0);

		found();
		assertEquals("Kaito", Char.gI().playerInfo.name);

		// Bob asks to join; Kaito's player menu invites him, which lets him in.
		Packet bobThere = new Packet((byte) 30);
		bobThere.writeShort(97);
		Packet ask = Packet.createPacket123((byte) -105);
		ask.writeString("Kaito");
		// Both of Bob's packets go out in one send: first 30 with 97, then the join request naming
		// Kaito.
		StandIn.send(bob, bobThere, ask);
		answer("Bob xin vào", 0);
		StandIn.waitFor(() -> WorldScreen.charList.size() > 0);
		// Action 60 of the player menu on the first character in charList, Bob, invites him; the
		// window then shows two members.
		StandIn.ui(() -> ChoiceDialog.runAction(world, (Char) WorldScreen.charList.get(0), 60));
		StandIn.waitFor(() -> members().size() == 2);

		ClanDialog dialog = clan();
		// Index 1 is Bob's row in the window, used by commands 56, 65 and 58 below.
		MenuData bobRow = new MenuData(1);
		// Bob's row's menu: the entry that reads as his information shows it
		StandIn.ui(() -> {
			dialog.sections[1].hoverIndex = 1;
			dialog.onPointerPressed(new GuiEvent(1010, 0, 0, 0, 0, dialog.sections[1], dialog), 0, 0);
		});
		MenuData menu = (MenuData) StandIn.field(dialog.tooltip, "data");
		// The entry is found by the caption Caption.cj, and its optionIcons value is the command
		// that runs.
		int info = Arrays.asList(menu.options).indexOf(Caption.cj);
		StandIn.ui(() -> dialog.onCommand(menu.optionIcons[info], menu, dialog));
		StandIn.waitFor(() -> world.currentScreen instanceof GameController && ((GameController) world.currentScreen).character.name.equals("Bob"));
		StandIn.ui(() -> ((GameController) world.currentScreen).closeScreen());
		StandIn.ui(() -> dialog.onCommand(56, bobRow, null));
		// Command 56 on Bob's row raises his rarity to 4.
		StandIn.waitFor(() -> member("Bob").rarity == 4);

		StandIn.ui(() -> dialog.onCommand(62, null, null));
		WithdrawDialog contribute = (WithdrawDialog) world.currentScreen;
		Field amount = WithdrawDialog.class.getDeclaredField("amountField");
		amount.setAccessible(true);
		((ResourceCounter) amount.get(contribute)).setValue(2000);
		press(contribute, 100);
		StandIn.waitFor(() -> dialog.clanFunds == 2000 && Char.gI().bac == 3000);
		StandIn.ui(contribute::closeScreen);

		// The first clan skill, from the skills tab's upgrade button and its confirmation.
		StandIn.ui(() -> {
			dialog.sections[2].hoverIndex = 0;
			dialog.onPointerPressed(new GuiEvent(1011, 0, 0, 0, 0, dialog.sections[2], dialog), 0, 0);
		});
		// 3001 asks for the first skill; the confirmation quoting "1.000" is answered with 2003,
		// and 2000 - 1000 leaves 1000 in funds.
		press(dialog.tooltip, 3001);
		answer("1.000", 2003);
		StandIn.waitFor(() -> dialog.clanFunds == 1000);
		assertEquals(1, Char.gI().clanSkills.size());
		assertEquals(DataCenter.gI().SkillClan[0], Char.gI().clanSkills.get(0));

		// Handing the lead to Bob leaves Kaito a plain member, whose kick is refused.
		StandIn.ui(() -> dialog.onCommand(65, bobRow, null));
		answer("Bob", 2004);
		// After 65 and its 2004 confirmation, Kaito drops to rank 0 and Bob rises to 5.
		StandIn.waitFor(() -> Char.gI().rank == 0 && member("Bob").rarity == 5);
		StandIn.ui(() -> dialog.onCommand(58, bobRow, null));
		answer("Bob", 2001);
		// The kick with 58 is confirmed with 2001, but the notice quoting "không đủ" refuses it,
		// so Bob stays.
		answer("không đủ", 0);
		assertNotNull(member("Bob"));

		// The clan's chat tab opens, then Kaito leaves.
		StandIn.ui(() -> dialog.selectTab(dialog.getLastIndex()));
		StandIn.ui(() -> dialog.selectTab(0));
		StandIn.ui(() -> dialog.onCommand(63, null, null));
		answer("rời", 2002);
		// Leaving resets rank to -1 and clears playerInfo and clanSkills; Kaito is also gone from
		// the still-open window's member list.
		StandIn.waitFor(() -> Char.gI().rank == -1);
		assertNull(Char.gI().playerInfo);
		assertTrue(Char.gI().clanSkills.isEmpty());
		assertNull(member("Kaito"));
	}
}
