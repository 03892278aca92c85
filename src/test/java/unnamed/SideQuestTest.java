/*
 * Follows one side-quest round for demo's Kaito. The tracker's region 4001 switches GameConfig
 * flag 13 on and off, and a tap on a tracker line starts a walk. Three level-1 monsters are killed
 * with StandIn.kill, and the NPC's first choice pays 100 silver and moves mountManager on to level
 * 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.top;

import dnd.Char;
import dnd.Utlis;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The side quests of a new character of the stand-in, through the HUD's tracker: its caption turns
 * it to them and back, the round's kill line walks to monsters of the round's level on the map the
 * player came to, and its hand-back line to the NPC on another map, who pays the round.
 */
public class SideQuestTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		// the view is kept in the settings, which the other tests share
		GameConfig.getInstance().setFlag(13, false);
		StandIn.stop();
	}

	/**
	 * A tap on the first of the tracker's lines that holds the text.
	 */
	private static void tapLine(String text) throws Exception {
		NamedItem[] lines = (NamedItem[]) StandIn.field(WorldScreen.taskTracker, "lines");
		int line = 0;
		while (!lines[line].label.contains(text)) {
			line++;
		}
		tap(WorldScreen.taskTracker, 4000, 5, line * 9 + 4);
	}

	/**
	 * A walk into the exit to the map, and on to it.
	 */
	private static void walkTo(int map) throws Exception {
		for (Object exit : WorldScreen.bodyItems) {
			// Every exit whose templateIndex matches starts a navigation. The wait then needs the
			// map switched and the movement finished.
			if (((SpeechBubble) exit).templateIndex == map) {
				StandIn.ui(() -> Char.gI().navigateTo(((SpeechBubble) exit).cx, ((SpeechBubble) exit).cy));
			}
		}
		StandIn.waitFor(() -> WorldScreen.mapId == map && !Char.gI().hasPendingMovement());
	}

	@Test
	public void theLinesWalkToTheMonstersAndToTheNpcOnAnotherMapWhoPays() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.waitFor(() -> WorldScreen.taskTracker != null);
		walkTo(2);
		tap(WorldScreen.taskTracker, 4001, 5, 4);
		assertTrue(GameConfig.getInstance().getFlag(13));

		// The round asks for monsters of level 1, which are not in Suối Ngọc but in Thôn Đá.
		walkTo(0);
		tapLine("Sói xám");
		StandIn.waitFor(() -> WorldScreen.attackTarget == null && !Char.gI().hasPendingMovement());
		Monster wolf = (Monster) WorldScreen.monsters.stream().filter(m -> ((Monster) m).level == 1).findFirst().get();
		// After the walk, the character must stand within 30, as Utlis.getRange2 measures it, of
		// the first level-1 monster's home point.
		assertTrue(Utlis.getRange2(Char.gI().cx, Char.gI().cy, wolf.homeX, wolf.homeY) < 30);
		for (int i = 0; i < 3; i++) {
			StandIn.kill(m -> m.level == 1);
		}
		StandIn.waitFor(() -> WorldScreen.mountManager.isCompleted());
		// the longer tracker leaves the top of the drag pad to the pad: a tap there walks nowhere
		StandIn.tap(WorldScreen.confirmButton.cx + 40, WorldScreen.confirmButton.cy + 2);
		assertFalse(Char.gI().hasPendingMovement());

		// Sứ giả, who takes it back, is in Suối Ngọc: the player walks there, and he talks.
		long silver = Char.gI().bac;
		tapLine("Sứ giả");
		// Allows about 60 seconds, twice waitFor's limit, for the walk across maps to end in the
		// NPC's choice dialog.
		for (int i = 0; i < 600 && !(world.currentScreen instanceof ChoiceDialog); i++) {
			Thread.sleep(100);
		}
		assertEquals(2, WorldScreen.mapId);
		tap(top(ChoiceDialog.class), 1001, 10, 8);
		StandIn.waitFor(() -> Char.gI().bac == silver + 100);
		// The payment moves mountManager to level 2 with its progress back at 0.
		assertTrue(WorldScreen.mountManager.level == 2 && WorldScreen.mountManager.progress == 0);

		tap(WorldScreen.taskTracker, 4001, 5, 4);
		assertFalse(GameConfig.getInstance().getFlag(13));
	}
}
