package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import dnd.Char;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The character sheet opened from the world menu's header: its stats and free points, adding
 * points, titles and the costume dialog, against the stand-in.
 */
public class CharacterSheetTest {
	private static GameController sheet;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
		WorldScreen world = WorldScreen.getInstance();
		Gdx.app.postRunnable(() -> world.onCommand(3001, null, null));
		StandIn.waitFor(() -> world.currentScreen instanceof CharacterMenuDialog && world.currentScreen.animation == null);
		CharacterMenuDialog menu = (CharacterMenuDialog) world.currentScreen;
		Gdx.app.postRunnable(() -> menu.onPointerPressed(new GuiEvent(1103, 15, 5, 58, 48, null, menu), 20, 20));
		StandIn.waitFor(() -> world.currentScreen instanceof GameController && Char.gI().availableBadges.length > 0);
		sheet = (GameController) world.currentScreen;
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * A press on a row of the list, as its hit region reports it.
	 */
	private static void press(int id, ScrollBar list, int row) {
		Gdx.app.postRunnable(() -> {
			if (list != null) {
				list.hoverIndex = row;
			}
			sheet.onPointerPressed(new GuiEvent(id, 0, 0, 0, 0, list, sheet), 0, 0);
		});
	}

	@Test
	public void addedPointsRaiseTheStatsAndTakeFromTheFreePoints() throws Exception {
		assertEquals(10, sheet.pointsLeft);
		// the stat tab; the first press asks for the stats
		press(1001, sheet.tabBar.list, 2);
		StandIn.waitFor(() -> sheet.confirmed);
		int agility = sheet.statFields[1].getValue(), vitality = sheet.statFields[2].getValue(), hp = sheet.statValues[1];
		press(2004, null, 0);
		press(2006, null, 0);
		press(2006, null, 0);
		StandIn.waitFor(() -> sheet.pointsLeft == 7);
		press(2010, null, 0);
		StandIn.waitFor(() -> sheet.baseStat4 == vitality + 2);
		assertEquals(agility + 1, sheet.baseStat2);
		assertEquals(7, sheet.pointsLeft);
		assertEquals(7, WorldScreen.bagCount);
		assertEquals(hp + 20, sheet.statValues[1]);

		// a field holding more than is free is refused, and the reset brings back the stats kept
		Gdx.app.postRunnable(() -> sheet.statFields[1].setValue(agility + 50));
		press(2010, null, 0);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof MessageDialog2);
		DialogScreen notice = (DialogScreen) WorldScreen.getInstance().currentScreen;
		Gdx.app.postRunnable(notice::closeScreen);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == sheet);
		press(2009, null, 0);
		StandIn.waitFor(() -> sheet.statFields[1].getValue() == agility + 1);
	}

	@Test
	public void aChosenTitleAndAHiddenWeaponAreKept() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.waitFor(() -> world.currentScreen == sheet);
		// the third row pair of the title list: the second title
		press(1001, sheet.tabBar.list, 4);
		press(1201, ((ScrollBar[][]) field(sheet, "listGrids"))[4][0], 4);
		StandIn.waitFor(() -> Char.gI().selectDanhHieu == 2);
		assertEquals("Thợ săn", Char.gI().availableBadges[2].title);

		press(1001, sheet.tabBar.list, 0);
		press(1235, null, 0);
		StandIn.waitFor(() -> world.currentScreen instanceof HideCostumeDialog);
		HideCostumeDialog costume = (HideCostumeDialog) world.currentScreen;
		((ChannelCheckBox) field(costume, "weaponCheckBox")).checked = true;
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
		sheet = GameController.getInstance();
	}
}
