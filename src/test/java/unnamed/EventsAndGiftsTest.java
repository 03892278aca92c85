/*
 * Opens the event windows as a player does and presses them through tap, which targets a window's
 * hit region by id and offset. top waits until a screen of the given type is current and returns
 * it; notice reads the message on top and closes it; menu and eventsNpc reach the world menu and
 * the events NPC's choices. The tests share Yuki's session, so bag counts and money are always
 * read before a change and compared afterwards, never assumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.ui;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event schedule, welfare, the lucky wheel and gift codes of the stand-in, opened as a user
 * opens them (the world menu, the events' NPC, whom the go-to-NPC request walks to) and pressed
 * through the windows' own hit regions.
 */
public class EventsAndGiftsTest {
	/**
	 * Item template ids for the wheel ticket and the potion, and the template of the events' NPC.
	 */
	private static final int TICKET = 176, POTION = 1, EVENTS_NPC = 93;
	/**
	 * Login time, used by the welfare test to wait until more than a second online has passed.
	 */
	private static long made;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Yuki");
		made = System.currentTimeMillis();
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	private static List<Integer> types(BaseScreen window) {
		List<Integer> types = new ArrayList<>();
		// Collects the type of each current hit region, so a test can check that a control is
		// present.
		for (Object region : window.buildHitRegions()) {
			types.add(((GuiEvent) region).type);
		}
		return types;
	}

	private static Button button(int id) {
		// Only the current screen's direct children are searched; a missing button fails the test
		// with its id.
		for (Object child : WorldScreen.getInstance().currentScreen.children) {
			if (child instanceof Button && ((Button) child).actionId == id) {
				return (Button) child;
			}
		}
		throw new AssertionError("no button " + id);
	}

	private static <T> T top(Class<T> type) throws InterruptedException {
		StandIn.waitFor(() -> type.isInstance(WorldScreen.getInstance().currentScreen));
		return type.cast(WorldScreen.getInstance().currentScreen);
	}

	private static int count(int template) {
		return Char.gI().countItemsInBag(template);
	}

	/**
	 * The text of the notice on top, which is then closed.
	 */
	private static String notice() throws InterruptedException {
		// Closed first, then its lines are joined with spaces; the lines can still be read on the
		// closed object.
		MessageDialog2 notice = top(MessageDialog2.class);
		ui(notice::closeScreen);
		return String.join(" ", notice.lines);
	}

	/**
	 * The world menu's option of the icon.
	 */
	private static void menu(int icon) throws Exception {
		ui(() -> WorldScreen.getInstance().onCommand(3001, null, null));
		CharacterMenuDialog menu = top(CharacterMenuDialog.class);
		// The option is picked only after the menu's slide-in animation has ended.
		StandIn.waitFor(() -> menu.animation == null);
		MenuData options = (MenuData) field(menu, "options");
		((ScrollBar) field(menu, "optionList")).hoverIndex = Arrays.asList(options.options).indexOf(Caption.menuOptionLabels[icon]);
		ui(() -> menu.onPointerPressed(new GuiEvent(1100, 0, 0, 0, 0, null, menu), 0, 0));
	}

	/**
	 * The option of the row in the menu of the events' NPC, whom the player walks to.
	 */
	private static void eventsNpc(int row) throws Exception {
		// setBagItem(93) is the go-to-NPC request, which walks to the NPC until its ChoiceDialog
		// opens.
		ui(() -> WorldScreen.setBagItem(EVENTS_NPC));
		// Rows are 17 pixels high and the tap lands 8 pixels down; worked: row 3 taps at y = 3 *
		// 17 + 8 = 59.
		tap(top(ChoiceDialog.class), 1001, 10, row * 17 + 8);
	}

	@Test
	public void theScheduleOpensFromTheMenuWithItsTabsAndItsJoinWalksToTheEvent() throws Exception {
		menu(10);
		EventScheduleScreen schedule = top(EventScheduleScreen.class);
		assertEquals(18, ((String[][]) field(schedule, "rowTexts"))[0].length);
		// Tabs are 74 wide: x 84 lands in tab 1, which getSelected then reports, and x 158 lands
		// in tab 2.
		tap(schedule, -9997, 74 + 10, 12);
		assertEquals(1, schedule.getSelected());
		tap(schedule, -9997, 2 * 74 + 10, 12);
		// Rows are 27 high: y 91 taps the fourth row, after which a region of type 3000 appears.
		tap(schedule, 9980, 10, 3 * 27 + 10);
		assertTrue(types(schedule).contains(3000));
		tap(schedule, 9981, 10, 10);
		// The row of the envoy, whom the join walks to, through the exits to his map.
		StandIn.waitFor(() -> !button(1011).hidden);
		tap(button(1011), 1011, 5, 5);
		// Arriving on map 2 ends the walk, and the envoy's notice there quotes "không có gì để
		// nói".
		StandIn.waitFor(() -> WorldScreen.mapId == 2);
		assertTrue(notice().contains("không có gì để nói"));
	}

	@Test
	public void welfareShowsTheTimeOnlineAndTheCardsOfTheWebHostAndAClaimPutsTheRewardInTheBag() throws Exception {
		// Waits so that onlineMinutes, counted in milliseconds, can exceed 1000 when it is read.
		StandIn.waitFor(() -> System.currentTimeMillis() > made + 1000);
		eventsNpc(1);
		PhucLoiPanel welfare = top(PhucLoiPanel.class);
		StandIn.waitFor(() -> "THẺ THÁNG:10000 VÀNG".equals(field(welfare, "monthlyCardTitle")));
		// the time online in milliseconds, as the footer reads it: over the second waited
		StandIn.waitFor(() -> (int) field(welfare, "onlineMinutes") > 1000);
		int tickets = count(TICKET);
		// The level rewards, of which the first is due at level 1.
		tap(welfare, 1001, 10, 2 * 33 + 10);
		assertTrue(welfare.items[0][2][0].selected);
		tap(welfare, 2000, 5, 5);
		StandIn.waitFor(() -> count(TICKET) == tickets + 10);
		assertFalse(welfare.items[0][2][0].selected);
		// A card costs more vàng than a new character has.
		tap(welfare, -9997, 4 * 55 + 10, 12);
		tap(welfare, 1208, 5, 5);
		assertTrue(notice().contains("Không đủ vàng"));
		ui(welfare::closeScreen);
	}

	@Test
	public void theWheelTakesTicketsForASpinAndItsPrizeGoesToTheMoney() throws Exception {
		// Tickets bought for bạc at the NPC's prompt.
		eventsNpc(3);
		TextInputDialog2 prompt = top(TextInputDialog2.class);
		long bac = Char.gI().bac;
		int tickets = count(TICKET);
		// Worked: 4 tickets cost 400 bạc, 100 each.
		ui(() -> ((TextField) field(prompt, "countField")).setText("4"));
		tap(button(101), 101, 5, 5);
		assertTrue(notice().contains("4 Vé quay"));
		StandIn.waitFor(() -> count(TICKET) == tickets + 4);
		assertEquals(bac - 400, Char.gI().bac);

		eventsNpc(0);
		RewardWheelScreen wheel = top(RewardWheelScreen.class);
		int[][] table = DataCenter.gI().dataGiftQuaySo;
		for (int spin = 1; spin <= 2; spin++) {
			tap(button(1001), 1001, 5, 5);
			Button take = button(1003);
			StandIn.waitFor(() -> !take.selected);
			WheelState won = WorldScreen.bagSettings;
			// Each spin takes 2 tickets: the count is tickets + 2 after spin 1 and tickets after
			// spin 2.
			assertEquals(tickets + 4 - 2 * spin, count(TICKET));
			long[] money = {Char.gI().bac, Char.gI().vang};
			// Prize is table[savedType][rewardIndex] times table[4][rewardIndex]; for example 50
			// and 3 give 150, checked against bạc plus vàng together.
			long prize = (long) table[won.savedType][won.rewardIndex] * table[4][won.rewardIndex];
			tap(take, 1003, 5, 5);
			// rewardIndex goes negative once the prize has been taken.
			StandIn.waitFor(() -> WorldScreen.bagSettings.rewardIndex < 0);
			StandIn.waitFor(() -> Char.gI().bac + Char.gI().vang == money[0] + money[1] + prize);
		}
		// The dearest option costs more tickets than are left.
		ui(() -> wheel.optionGroup.selectedIndex = 2);
		tap(button(1001), 1001, 5, 5);
		assertTrue(notice().contains("Không đủ Vé quay"));
		ui(() -> ((DialogScreen) WorldScreen.getInstance().currentScreen).closeScreen());
	}

	@Test
	public void aGiftCodeGivesItsItemsOnceAndAnUnknownOneIsRefused() throws Exception {
		int tickets = count(TICKET), potions = count(POTION);
		String[] answers = new String[3];
		// The lower-case repeat of the first code is expected to count as already used; the
		// unknown code is refused.
		String[] codes = {"TANTHU", "tanthu", "KHONGCO"};
		for (int i = 0; i < 3; i++) {
			menu(14);
			ConfirmDialog3 dialog = top(ConfirmDialog3.class);
			String code = codes[i];
			ui(() -> ((TextField) field(dialog, "inputField")).setText(code));
			tap(button(1001), 1001, 5, 5);
			answers[i] = notice();
			// Only after a refused code (i > 0) is the dialog still open, so it is closed here.
			if (i > 0) {
				ui(dialog::closeScreen);
			}
			// Each round waits until the world screen is back on top before opening the menu
			// again.
			StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
		}
		assertEquals("Nhận được 10 Vé quay, 5 Bình máu.", answers[0]);
		assertEquals(tickets + 10, count(TICKET));
		assertEquals(potions + 5, count(POTION));
		assertTrue(answers[1].contains("đã dùng"));
		assertTrue(answers[2].contains("không đúng"));
	}
}
