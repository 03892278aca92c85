/*
 * Drives the character sheet through the game's own input: presses are posted to the render thread
 * with Gdx.app.postRunnable, and StandIn.waitFor polls for the state the server's replies leave
 * behind. openSheet reassigns the static sheet field, so every test calls it before press, which
 * acts on that field. Setup logs Kaito into the world once, and all tests share that session, so
 * stats, badges, skills and costume settings one test changes are still there for the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.Char;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The character sheet opened from the world menu's header: its stats and free points, adding
 * points, titles and the costume dialog, against the stand-in.
 */
public class CharacterSheetTest {
	/**
	 * Reassigned by every openSheet call, so press always acts on the most recently opened sheet.
	 */
	private static GameController sheet;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	/**
	 * The world menu's header, pressed once the menu has slid in; the sheet opens with what -95
	 * answers.
	 */
	private static void openSheet() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Kept so the open can be detected: the sheet counts as open only once availableBadges
		// holds a different array, so a GameController left over from an earlier test isn't taken
		// for the new one.
		ItemRecord2[] titles = Char.gI().availableBadges;
		Gdx.app.postRunnable(() -> world.onCommand(3001, null, null));
		// The header press is sent only after the menu's animation is null, that is, once the menu
		// has finished sliding in.
		StandIn.waitFor(() -> world.currentScreen instanceof CharacterMenuDialog && world.currentScreen.animation == null);
		CharacterMenuDialog menu = (CharacterMenuDialog) world.currentScreen;
		Gdx.app.postRunnable(() -> menu.onPointerPressed(new GuiEvent(1103, 15, 5, 58, 48, null, menu), 20, 20));
		StandIn.waitFor(() -> world.currentScreen instanceof GameController && Char.gI().availableBadges != titles);
		sheet = (GameController) world.currentScreen;
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * A press on a row of the list, as its hit region reports it.
	 */
	private static void press(int id, ScrollBar list, int row) {
		// The hover index and the press run in the same posted runnable, so the row is set on the
		// render thread just before the sheet reads it; a null list sends the press with no row.
		Gdx.app.postRunnable(() -> {
			if (list != null) {
				list.hoverIndex = row;
			}
			sheet.onPointerPressed(new GuiEvent(id, 0, 0, 0, 0, list, sheet), 1000, 0);
		});
	}

	@Test
	public void addedPointsRaiseTheStatsAndTakeFromTheFreePoints() throws Exception {
		openSheet();
		// Worked: one press on 2004 and two on 2006 take 3 of these 10, leaving 7; after 2010 the
		// +1 shows in baseStat2 and the +2 in baseStat4.
		assertEquals(10, sheet.pointsLeft);
		// the stat tab; the first press asks for the stats
		press(1001, sheet.tabBar.list, 2);
		// Waits on confirmed, which is set once the stats arrive; reading statFields before that
		// could return values from before the stats came in.
		StandIn.waitFor(() -> sheet.confirmed);
		// Baselines captured before any point is spent; the later checks are relative to them.
		int agility = sheet.statFields[1].getValue(), vitality = sheet.statFields[2].getValue(), hp = sheet.statValues[1];
		// the HP and MP the HUD shows
		assertEquals(Char.gI().hpFull, hp);
		assertEquals(Char.gI().mpFull, sheet.statValues[2]);
		press(2004, null, 0);
		press(2006, null, 0);
		press(2006, null, 0);
		StandIn.waitFor(() -> sheet.pointsLeft == 7);
		// The wait is on baseStat4 rather than pointsLeft, because pointsLeft already read 7
		// before this press.
		press(2010, null, 0);
		StandIn.waitFor(() -> sheet.baseStat4 == vitality + 2);
		assertEquals(agility + 1, sheet.baseStat2);
		assertEquals(7, sheet.pointsLeft);
		// The same 7 shows in WorldScreen.bagCount, and the two vitality points add 20 HP both on
		// the sheet and in Char.gI().hpFull.
		assertEquals(7, WorldScreen.bagCount);
		assertEquals(hp + 20, sheet.statValues[1]);
		assertEquals(hp + 20, Char.gI().hpFull);

		// a field holding more than is free is refused, and the reset brings back the stats kept
		Gdx.app.postRunnable(() -> sheet.statFields[1].setValue(agility + 50));
		press(2010, null, 0);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof MessageDialog2);
		DialogScreen notice = (DialogScreen) WorldScreen.getInstance().currentScreen;
		Gdx.app.postRunnable(notice::closeScreen);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == sheet);
		// 2009 refills the field from the kept stats, so it returns to agility + 1, the value
		// accepted earlier, not the original agility.
		press(2009, null, 0);
		StandIn.waitFor(() -> sheet.statFields[1].getValue() == agility + 1);
	}

	@Test
	public void aLearnedSkillRisesAndBecomesTheCurrentOne() throws Exception {
		openSheet();
		// The learn below takes rank from 1 to 0.
		assertEquals(1, sheet.rank);
		// the skill tab, then a press on the right of the second skill's row
		press(1001, sheet.tabBar.list, 3);
		// listGrids is private and is read through StandIn.field; [3][0] is the skill tab's list,
		// and row 1 is the second skill.
		press(1030, ((ScrollBar[][]) field(sheet, "listGrids"))[3][0], 1);
		press(3001, null, 0);
		// sheet.skills being the same array as WorldScreen.skills shows the sheet has taken the
		// updated skill list, not just the lowered rank.
		StandIn.waitFor(() -> sheet.rank == 0 && sheet.skills == WorldScreen.skills);
		assertEquals(2, WorldScreen.skills[1].flags);
		// 3000 then makes the risen skill current, which shows in
		// Char.gI().currentSkill.templateIndex.
		press(3000, null, 0);
		StandIn.waitFor(() -> Char.gI().currentSkill.templateIndex == 1);
	}

	@Test
	public void aChosenTitleAndAHiddenWeaponAreKept() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		openSheet();
		// the third row pair of the title list: the second title
		press(1001, sheet.tabBar.list, 4);
		// Worked: rows come in pairs, so row 4 divided by 2 gives pair 2, which the wait expects
		// as selectDanhHieu.
		press(1201, ((ScrollBar[][]) field(sheet, "listGrids"))[4][0], 4);
		StandIn.waitFor(() -> Char.gI().selectDanhHieu == 2);
		assertEquals("Thợ săn", Char.gI().availableBadges[2].title);

		press(1001, sheet.tabBar.list, 0);
		press(1235, null, 0);
		StandIn.waitFor(() -> world.currentScreen instanceof HideCostumeDialog);
		HideCostumeDialog costume = (HideCostumeDialog) world.currentScreen;
		((ChannelCheckBox) field(costume, "weaponCheckBox")).checked = true;
		// A new availableBadges array marks the reply, as in openSheet.
		ItemRecord2[] titles = Char.gI().availableBadges;
		Gdx.app.postRunnable(() -> costume.onPointerPressed(new GuiEvent(2001, 0, 0, 0, 0, null, costume), 0, 0));
		StandIn.waitFor(() -> world.currentScreen == sheet && Char.gI().availableBadges != titles);
		// the sheet opened again shows what the stand-in kept
		Gdx.app.postRunnable(() -> {
			Char.gI().selectCaiTrang = 0;
			Char.gI().hideWeapon = false;
			world.onCommand(3006, null, null);
		});
		StandIn.waitFor(() -> world.currentScreen != sheet && Char.gI().hideWeapon);
		assertEquals(2, Char.gI().selectCaiTrang);
		assertSame(GameController.getInstance(), world.currentScreen);
	}

	@Test
	public void viewingAPlayerOpensTheSheetOnThem() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// Bo is a second connection; after his -123 packet, the wait below checks that Bo shows up
		// in Kaito's world.
		PlayersAndTradeTest.Peer bo = new PlayersAndTradeTest.Peer("demo2", "Bo");
		bo.send(-123, d -> {
			d.writeByte(-109);
			d.writeBoolean(true);
		});
		StandIn.waitFor(() -> world.findCharByName("Bo") != null);
		Char seen = world.findCharByName("Bo");
		// Command 1 carries a position 60 pixels right of where Bo stands, so the wait for cx 460
		// expects him to start at 400.
		bo.send(1, d -> {
			d.writeShort(seen.cx + 60);
			d.writeShort(seen.cy);
		});
		StandIn.waitFor(() -> seen.cx == 460);
		// two taps on Bo, then the player menu's "Xem thông tin"
		Gdx.app.postRunnable(() -> {
			for (int i = 0; i < 2; i++) {
				// Both presses run in one runnable at Bo's screen position, 10 pixels above cy,
				// turned from world into screen coordinates by subtracting the camera offset.
				world.onPointerPressed(new GuiEvent(2001, 0, 0, 0, 0, null, world), seen.cx - WorldScreen.camX, seen.cy - 10 - WorldScreen.camY);
			}
		});
		StandIn.waitFor(() -> world.currentScreen instanceof ChoiceDialog);
		ChoiceDialog menu = (ChoiceDialog) world.currentScreen;
		ScrollBar options = (ScrollBar) field(menu, "optionList");
		// The option is picked by its caption in Caption.playerMenu, not by a fixed index.
		options.hoverIndex = Arrays.asList(Caption.playerMenu).indexOf("Xem thông tin");
		Gdx.app.postRunnable(() -> menu.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, options, menu), 0, 0));
		StandIn.waitFor(() -> world.currentScreen instanceof GameController && ((GameController) world.currentScreen).character.name.equals("Bo"));
		GameController view = (GameController) world.currentScreen;
		assertTrue(view.visibilityToggle.checked);
		assertEquals(3, view.skills.length);
		assertEquals(3, view.character.availableBadges.length);
		// Only Bo's connection is closed; Kaito's session stays open for the other tests.
		bo.socket.close();
	}

	@Test
	public void theBagTabUpdatesItsSidePanelWhosePressPicksAnEntry() throws Exception {
		openSheet();
		StandIn.ui(() -> sheet.selectTab(1));
		ItemListPanel2 side = (ItemListPanel2) field(sheet, "sidePanel");
		// Row 1 of the side panel's private itemList; the wait checks that itemData.selectedIndex
		// follows it.
		press(1002, (ScrollBar) field(side, "itemList"), 1);
		StandIn.waitFor(() -> side.itemData.selectedIndex == 1);
		// update4 then runs on the render thread with an entry picked; the test passes if it
		// completes without throwing.
		StandIn.ui(sheet::update4);
	}
}
