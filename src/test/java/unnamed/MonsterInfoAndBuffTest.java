/*
 * Drives the running game through StandIn with taps at screen points, waits for world state to
 * change, and reads private fields of popups by reflection through StandIn.field. Both tests share
 * one session, started once for the class as Seer, so the world, its monsters and the character's
 * effect list carry over from one test to the next. The lines helper joins a popup's labelled rows
 * into newline-ended text that the tests search.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world's presses against the stand-in of stubs/: the mark on the ground under the target; a
 * second press on the selected monster opens its info with the stats the stand-in answers; a press
 * on a buff's icon opens the buff's popup.
 */
public class MonsterInfoAndBuffTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Seer");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	private static void press(Entity e) throws InterruptedException {
		// World coordinates minus the camera offset give the screen point, so the tap hits the
		// entity's centre however far the camera has scrolled.
		StandIn.tap(e.getCenterX() - WorldScreen.camX, e.getCenterY() - WorldScreen.camY);
	}

	/**
	 * The lines of the world's popup, kept in its field of that name.
	 */
	private static String lines(String name) {
		StringBuilder lines = new StringBuilder();
		// The named field must hold a NamedItem array; each label gets its own trailing newline,
		// so an empty array gives an empty string.
		for (NamedItem line : (NamedItem[]) field(WorldScreen.getInstance().tooltip, name)) {
			lines.append(line.label).append('\n');
		}
		return lines.toString();
	}

	@Test
	public void aSecondPressOnTheSelectedMonsterShowsItsStats() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// one clear of the HUD (the drag pad on the left, the skill bar at the bottom)
		press((Monster) WorldScreen.monsters.get(2));
		// The first press only selects; the info opens on a second press of the already selected
		// monster, so the selection must land before pressing again.
		StandIn.waitFor(() -> WorldScreen.target instanceof Monster);
		Monster monster = (Monster) WorldScreen.target;
		// Matching the mark's cx to the monster's makes sure the mark has moved under this target,
		// not one left from an earlier selection.
		StandIn.waitFor(() -> WorldScreen.targetMark != null && WorldScreen.targetMark.cx == monster.cx);
		assertSame(monster, field(WorldScreen.targetMark, "target"));

		press(monster);
		// Requiring stats[1] above zero waits for the stats to be filled in, not just for the
		// tooltip to exist.
		StandIn.waitFor(() -> world.tooltip instanceof ItemTooltip && ((ItemTooltip) world.tooltip).stats[1] > 0);
		int[] stats = ((ItemTooltip) world.tooltip).stats;
		// the stand-in's rules: it strikes back for its level, a skill loses twice its level
		assertEquals(monster.level, stats[0]);
		assertEquals(monster.maxHp, stats[1]);
		// A level 3 monster, for example, must show 6 in stats[3].
		assertEquals(2 * monster.level, stats[3]);
		String lines = lines("lines");
		assertTrue(lines, lines.contains(monster.getTemplate().name) && lines.contains(": " + monster.maxHp));
		// the element's colour tag is one the text's tags switch to
		assertNotNull(KeywordTable.byText.get(Utlis.getElementColorCode(monster.idxKiemLoaiDung)));
	}

	@Test
	public void aPressOnABuffsIconShowsItsPopup() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// the skill bar's third slot: the buff
		StandIn.tap(DataCenter.gI().widthScreen - 165 + 60 + 12, DataCenter.gI().heightScreen - 30 + 12);
		// Waits for exactly one effect that already has a positive cx, since that position is
		// tapped next.
		StandIn.waitFor(() -> Char.gI().vEffect.size() == 1 && ((CharEffect) Char.gI().vEffect.get(0)).cx > 0);
		CharEffect buff = (CharEffect) Char.gI().vEffect.get(0);
		StandIn.tap(buff.cx, buff.cy);
		StandIn.waitFor(() -> world.tooltip instanceof CountdownPopup);
		assertSame(buff, field(world.tooltip, "ef"));
		String lines = lines("items");
		// the title fills the option's # with the buff's value
		String title = Utlis.replaceAll(DataCenter.gI().ItemOptionTemplate[buff.code].name, Utlis.numberFormat(buff.value));
		assertTrue(lines, lines.startsWith("c#yellow" + title + "\n"));
		// The buff popup opens without replacing the world as its current screen.
		assertSame(world, world.currentScreen);
	}
}
