/*
 * Drives auto play end to end through the world screen's own widgets against the StandIn server.
 * The auto SettingsTab's check boxes and dropdowns are pressed, auto is switched on and off, and
 * the character's position, experience, skill ready time and potion count are checked as it
 * fights. Every UI action runs through StandIn.ui, and every expected effect is polled with
 * StandIn.waitFor because it appears only some time after the press. The tests share one character
 * logged in once, so each returns to the bare world screen, and settings saved in one test are
 * seen by the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import com.tgame.model.Caption;

import dnd.AutoPro;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Auto play against the stand-in of stubs/: the auto dialog of the world menu set to a monster's
 * kind, a skill and an HP percent, switched on (the Auto Pro menu answers), fighting and drinking
 * on its own, switched off, and its settings back after logging in again; the Auto Pro menu's
 * settings, whose time is bought before it goes on, and the notice when that time runs out.
 */
public class AutoPlayTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Autoist");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	private static void press(BaseScreen control) throws InterruptedException {
		// Hands the control's first hit region back to its own handler, as a tap on it would.
		StandIn.ui(() -> control.onPointerPressed((GuiEvent) control.buildHitRegions().get(0), 0, 0));
	}

	private static void tick(ChannelCheckBox box, boolean on) throws InterruptedException {
		// A press toggles the box, so it is pressed only when the box differs from the wanted
		// state; otherwise it would flip back.
		if (box.checked != on) {
			press(box);
		}
	}

	private static void choose(ChoiceWidget list, int entry) throws Exception {
		// A first event opens the dropdown. Then the scroller's hover index is set to the entry,
		// and a second event names the scroller as its source, which picks that entry. The wait
		// confirms the list has closed with the entry selected.
		StandIn.ui(() -> list.onPointerPressed(new GuiEvent(-1000, 0, 0, 0, 0, null, list), 0, 0));
		StandIn.ui(() -> {
			list.scroller.hoverIndex = entry;
			list.onPointerPressed(new GuiEvent(-1002, 0, 0, 0, 0, list.scroller, list), 0, 0);
		});
		StandIn.waitFor(() -> !list.expanded && list.options.selectedIndex == entry);
	}

	private static SettingsTab openAutoDialog() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// The world must be its own current screen, with no dialog over it, before the shortcut is
		// pressed.
		StandIn.waitFor(() -> world.currentScreen == world);
		press(WorldScreen.shortcutButton);
		// The menu is pressed only once its animation field is null.
		StandIn.waitFor(() -> world.currentScreen instanceof CharacterMenuDialog && world.currentScreen.animation == null);
		CharacterMenuDialog menu = (CharacterMenuDialog) world.currentScreen;
		MenuData options = (MenuData) field(menu, "options");
		((ScrollBar) field(menu, "optionList")).hoverIndex = Arrays.asList(options.options).indexOf(Caption.menuOptionLabels[12]);
		StandIn.ui(() -> menu.onPointerPressed(new GuiEvent(1100, 0, 0, 0, 0, null, menu), 0, 0));
		return StandIn.top(SettingsTab.class);
	}

	private static ChannelCheckBox box(SettingsTab tab, int i) throws Exception {
		// Only the first row of check boxes is used; these tests touch indices 0, 2 and 7.
		return ((ChannelCheckBox[][]) field(tab, "checkBoxes"))[0][i];
	}

	private static ChoiceWidget list(SettingsTab tab, int i) throws Exception {
		return ((ChoiceWidget[]) field(tab, "dropdowns"))[i];
	}

	private static int potions() {
		int n = 0;
		for (ItemInstance item : Char.gI().arrItemBag) {
			// Adds up the use counts of bag items whose template type is AutoPro.HP_ITEM; empty
			// cells are null and add nothing.
			n += item != null && item.getTemplate().type == AutoPro.HP_ITEM ? item.getUseCount() : 0;
		}
		return n;
	}

	/**
	 * Switching auto on is answered with the Auto Pro menu, over the auto dialog.
	 */
	private static MainMenuDialog switchOn(SettingsTab tab) throws Exception {
		tick(box(tab, 2), true);
		MainMenuDialog menu = StandIn.top(MainMenuDialog.class);
		assertTrue(tab.enabled);
		return menu;
	}

	/**
	 * The world menu's log out, and the same character played again.
	 */
	private static void logInAgain() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// A one-option menu with label menuOptionLabels[5] is pushed onto the world's stack, so
		// the press logs out without opening the real world menu.
		CharacterMenuDialog menu = new CharacterMenuDialog(world, new MenuData(0, new short[] {5}, new String[] {Caption.menuOptionLabels[5]}), 0);
		StandIn.ui(() -> world.pushScreen(menu));
		StandIn.waitFor(() -> menu.animation == null);
		StandIn.ui(() -> menu.onPointerPressed(new GuiEvent(2003, 0, 0, 0, 0, null, menu), 0, 0));
		// The same account and character are entered again, so the check can see settings kept for
		// that character.
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		StandIn.logIn("demo", "123456");
		StandIn.play("Autoist");
		// the menu stays on the world's stack
		StandIn.ui(menu::closeScreen);
	}

	@Test
	public void playsByTheAutoDialogUntilSwitchedOffAndKeepsItsSettings() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// the player picks a monster: auto fights monsters of its kind only
		Monster picked = (Monster) WorldScreen.monsters.get(2);
		// The monster is picked by a tap at its centre minus the camera offset, which is its
		// position on screen; its kind is then read from WorldScreen.target.
		StandIn.ui(() -> world.onPointerPressed(new GuiEvent(2001, 0, 0, 400, 240, null, world),
				picked.getCenterX() - WorldScreen.camX, picked.getCenterY() - WorldScreen.camY));
		int kind = ((Monster) WorldScreen.target).templateId;
		// and walks away from the monsters, above them
		StandIn.ui(() -> Char.gI().navigateTo(400, 200));
		StandIn.waitFor(() -> !Char.gI().hasPendingMovement());
		SettingsTab tab = openAutoDialog();
		// HP potions under 95%, only the second skill of the bar (the fire ball)
		tick(box(tab, 0), true);
		// Entry 18 of dropdown 0 reads back later as a 95% HP threshold, and entry 1 of dropdown 5
		// as skill level 2.
		choose(list(tab, 0), 18);
		tick(box(tab, 7), true);
		choose(list(tab, 5), 1);
		int potions = potions();
		int y = Char.gI().cy;
		long exp0 = Char.gI().exp;
		// The first skill's ready time is recorded; since only the second skill is chosen, this
		// time must not change while auto fights.
		long attack = ((SkillInstance) WorldScreen.activeBuffs.get(0)).readyTime;
		// The monster at index 1 when the picked kind is 0, else the one at index 0, is expected
		// to be of another kind; its HP must stay as it is.
		Monster other = (Monster) WorldScreen.monsters.get(kind == 0 ? 1 : 0);
		int otherHp = other.hp;
		switchOn(tab);
		assertTrue(AutoPro.isAuto(2) && AutoPro.isAuto(7));
		StandIn.tapButton(100);

		// Rising experience shows a kill. The unchanged ready time and the other monster's
		// unchanged HP show that auto kept to the chosen skill and the picked kind.
		StandIn.waitFor(() -> Char.gI().exp > exp0);
		assertTrue(Char.gI().cy > y + 40);
		assertEquals(attack, ((SkillInstance) WorldScreen.activeBuffs.get(0)).readyTime);
		assertEquals(otherHp, other.hp);
		// The potion count must fall below the count taken before switching on, which shows the HP
		// threshold made the character drink.
		StandIn.waitFor(() -> potions() < potions);

		tab = openAutoDialog();
		tick(box(tab, 2), false);
		assertFalse(tab.enabled || AutoPro.isAuto(2));
		StandIn.ui(tab::closeScreen);
		// Once any pending walk ends and 500 ms more pass, x and experience must hold still for
		// the next 3.5 s.
		StandIn.waitFor(() -> !Char.gI().hasPendingMovement());
		Thread.sleep(500);
		int stop = Char.gI().cx;
		long exp = Char.gI().exp;
		Thread.sleep(3500);
		assertEquals(stop, Char.gI().cx);
		assertEquals(exp, Char.gI().exp);

		logInAgain();
		tab = openAutoDialog();
		// After logging in again the ticks and the dropdown values are restored, but auto itself
		// stays off.
		assertTrue(box(tab, 0).checked && box(tab, 7).checked && !box(tab, 2).checked && !tab.enabled);
		assertEquals(95, tab.getMaxHpPercent());
		assertEquals(2, tab.getAutoSkillLevel());
		StandIn.ui(tab::closeScreen);
	}

	@Test
	public void withAutoTrainSetSwitchingOnFirstMovesToTheEmptiestZone() throws Exception {
		// the chat window's option that GameConfig flag 21 holds
		GameConfig.getInstance().setFlag(21, true);
		try {
			SettingsTab tab = openAutoDialog();
			int zone = WorldScreen.buffId;
			tick(box(tab, 2), true);
			// With the flag set, switching on first moves to a different zone whose MapPanel slot
			// value is 0, and only then does the Auto Pro menu show.
			StandIn.waitFor(() -> MapPanel.instance != null && MapPanel.instance.autoTrainActive);
			StandIn.top(MainMenuDialog.class);
			assertTrue(WorldScreen.buffId != zone && MapPanel.instance.slots[WorldScreen.buffId].value == 0);
			assertTrue(tab.enabled);
			// The same stop sequence as in the Auto Pro test: the confirmation returns to the Auto
			// Pro dialog and leaves the tab disabled.
			StandIn.tapButton(102);
			StandIn.top(MessageDialog2.class);
			StandIn.tapButton(2003);
			StandIn.top(AutoProDialog.class);
			assertFalse(tab.enabled);
			StandIn.ui(((DialogScreen) WorldScreen.getInstance().currentScreen)::closeScreen);
			StandIn.ui(StandIn.top(MainMenuDialog.class)::closeScreen);
		} finally {
			// The flag is global configuration, so it is cleared even when an assertion fails.
			GameConfig.getInstance().setFlag(21, false);
		}
	}

	@Test
	public void theAutoProMenuOpensItsSettingsWhoseTimeIsBoughtBeforeItGoesOn() throws Exception {
		// Deleting the character's aupro entry first makes the Auto Pro start with no bought time
		// and no kept settings.
		Binary.delete("aupro" + Char.gI().idEntity + ".dnd");
		switchOn(openAutoDialog());
		// Cài đặt: auto is handed over, and the Auto Pro's state opens its window
		StandIn.tapButton(101);
		AutoProDialog pro = StandIn.top(AutoProDialog.class);
		assertFalse(SettingsTab.getInstance().enabled);
		assertFalse((Boolean) field(pro, "enabled"));
		// remainingSeconds is 0 here. After buying it is compared with the current epoch second,
		// so it holds an end time rather than a duration: an hour bought puts it more than 3500 s
		// past now.
		assertEquals(0, field(pro, "remainingSeconds"));

		// on, with no time left: refused
		((TextField) field(pro, "menu")).setText("Rừng Tre");
		StandIn.tapButton(1003);
		StandIn.top(MessageDialog2.class);
		StandIn.tapButton(2013);
		// The refusal comes as a new message dialog whose text contains "hết hạn", the same phrase
		// the later notice carries.
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof MessageDialog2
				&& ((MessageDialog2) WorldScreen.getInstance().currentScreen).message.contains("hết hạn"));
		StandIn.ui(((MessageDialog2) WorldScreen.getInstance().currentScreen)::closeScreen);

		// an hour bought, then on: the settings are kept
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == pro);
		StandIn.tapButton(1005);
		StandIn.top(MessageDialog2.class);
		StandIn.tapButton(2015);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof AutoProDialog && WorldScreen.getInstance().currentScreen != pro);
		AutoProDialog bought = (AutoProDialog) WorldScreen.getInstance().currentScreen;
		assertTrue((Integer) field(bought, "remainingSeconds") > System.currentTimeMillis() / 1000 + 3500);
		((TextField) field(bought, "menu")).setText("Rừng Tre");
		StandIn.tapButton(1003);
		StandIn.top(MessageDialog2.class);
		StandIn.tapButton(2013);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof AutoProDialog && WorldScreen.getInstance().currentScreen != bought);
		assertTrue((Boolean) field(WorldScreen.getInstance().currentScreen, "enabled"));
		// Switching on with time bought stores settings under the character's aupro key.
		assertNotNull(Binary.readUTF("aupro" + Char.gI().idEntity));
		StandIn.ui(((DialogScreen) WorldScreen.getInstance().currentScreen)::closeScreen);

		// the menu now tells the time left, and Dừng turns the Auto Pro off
		switchOn(openAutoDialog());
		// A non-empty WorldScreen.lastMessage shows that the menu reported something on opening.
		assertTrue(WorldScreen.lastMessage.length() > 0);
		StandIn.tapButton(102);
		StandIn.top(MessageDialog2.class);
		StandIn.tapButton(2003);
		StandIn.top(AutoProDialog.class);
		assertFalse((Boolean) field(WorldScreen.getInstance().currentScreen, "enabled"));
		assertFalse(SettingsTab.getInstance().enabled);

		// on again, until the stand-in's clock passes its hour: the notice that it ran out
		StandIn.tapButton(1003);
		StandIn.top(MessageDialog2.class);
		StandIn.tapButton(2013);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof AutoProDialog
				&& (Boolean) field(WorldScreen.getInstance().currentScreen, "enabled"));
		StandIn.ui(((DialogScreen) WorldScreen.getInstance().currentScreen)::closeScreen);
		StandIn.ui(StandIn.top(MainMenuDialog.class)::closeScreen);
		// Advances StandIn's clock by 3600 s through its web endpoint, past the bought hour, which
		// must bring up the notice.
		StandIn.web("clock?skip=3600");
		MessageDialog5 notice = StandIn.top(MessageDialog5.class);
		assertTrue(String.join(" ", (String[]) field(notice, "lines")).contains("hết hạn"));
		StandIn.tapButton(100);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());

		// the kept settings are sent again at login, and the window opens only when asked for,
		// with them
		logInAgain();
		// Waiting 1.5 s after login shows that the Auto Pro window does not open by itself while
		// the kept settings are sent.
		Thread.sleep(1500);
		assertFalse(WorldScreen.getInstance().currentScreen instanceof AutoProDialog);
		switchOn(openAutoDialog());
		StandIn.tapButton(101);
		assertEquals("Rừng Tre", ((TextField) field(StandIn.top(AutoProDialog.class), "menu")).getText());
		StandIn.ui(((DialogScreen) WorldScreen.getInstance().currentScreen)::closeScreen);
	}
}
