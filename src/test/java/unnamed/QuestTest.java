/*
 * Plays a new character's first quests end to end by tapping the HUD tracker, NPC menus, dialogue
 * buttons and the quest item panel through StandIn's tap, top and tapButton helpers. Progress
 * shows in WorldScreen's static lastMp, lastExp, currentTaskIndex and mapId fields and in the
 * tracker's text, read by reflection with colour tags stripped. Each step starts where the
 * previous one left the quest, so the order inside the test matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.count;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;

import dnd.Char;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quests of a new character of the stand-in, through the HUD's tracker, the NPCs' menus, the
 * dialogue and the quest item panel, tapped in their own hit regions.
 */
public class QuestTest {
	/**
	 * Template id of the item the item step hands in.
	 */
	private static final int POTION = 1;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * The tracker's lines, one after the other, without their colour tags.
	 */
	private static String tracker() throws Exception {
		Field field = TaskTracker.class.getDeclaredField("lines");
		field.setAccessible(true);
		String text = "";
		for (NamedItem line : (NamedItem[]) field.get(WorldScreen.taskTracker)) {
			text += line.label + " ";
		}
		// The listed colour tags are removed and whitespace runs fold to one space, so
		// "c#yellowLão  Hạc" reads "Lão Hạc" and phrases split over two lines still match.
		return text.replaceAll("c#(white|cyan|yellow|blue|green|red|task)", "").replaceAll("\\s+", " ");
	}

	/**
	 * A tap on the tracker, and the walk (through another map, perhaps) there; where it names an
	 * NPC, the option of the NPC's menu that the quest puts first.
	 */
	private static void followTracker(boolean npc) throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		tap(WorldScreen.taskTracker, 4000, 5, 4);
		// Polls every 100 ms, at most 600 times (a minute), for the NPC's menu, since the walk may
		// cross maps; with npc false the loop never runs.
		for (int i = 0; i < 600 && npc && !(world.currentScreen instanceof ChoiceDialog); i++) {
			Thread.sleep(100);
		}
		if (npc) {
			// The menu's first row, 10 in and 8 down, where the quest's option sits.
			tap(top(ChoiceDialog.class), 1001, 10, 8);
		}
	}

	/**
	 * Reads the dialogue line by line to its end, and presses its button there when it shows.
	 */
	private static void readDialogue(int button) throws Exception {
		DialogueScreen dialogue = top(DialogueScreen.class);
		Field index = DialogueScreen.class.getDeclaredField("currentIndex");
		Field lines = DialogueScreen.class.getDeclaredField("dialogs");
		index.setAccessible(true);
		lines.setAccessible(true);
		// Each pass taps the wanted button if one is visible, otherwise advances a line while
		// currentIndex is inside the dialogue's lines, then waits 100 ms; it stops once another
		// screen is on top.
		while (WorldScreen.getInstance().currentScreen == dialogue) {
			Button shown = null;
			for (Object child : dialogue.children) {
				// Every child is cast to Button, and of several visible matches the last wins.
				if (((Button) child).actionId == button && !((Button) child).hidden) {
					shown = (Button) child;
				}
			}
			if (shown != null) {
				tap(shown, button, 5, 5);
			} else if (index.getInt(dialogue) >= 0 && index.getInt(dialogue) < ((Vector) lines.get(dialogue)).size()) {
				tap(dialogue, 1000, 5, 5);
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void theTrackerLeadsThroughTheDialoguesAndEachKindOfStep() throws Exception {
		StandIn.waitFor(() -> WorldScreen.taskTracker != null);
		assertTrue(tracker(), tracker().contains("Chào Rừng Tre") && tracker().contains("Lão Hạc"));

		// Taken with the dialogue's accept (10).
		followTracker(true);
		readDialogue(202);
		StandIn.waitFor(() -> WorldScreen.lastMp == 0);
		assertTrue(tracker().contains("Gặp Bà Tám"));

		// The talk step's dialogue ends in 12 as it closes, the quest's hand-back in -123/-51.
		followTracker(true);
		readDialogue(0);
		StandIn.waitFor(() -> WorldScreen.lastMp == 1);
		assertTrue(tracker().contains("để trả nhiệm vụ"));
		long silver = Char.gI().bac;
		followTracker(true);
		readDialogue(0);
		StandIn.waitFor(() -> WorldScreen.currentTaskIndex == 1 && WorldScreen.lastMp == -1);
		assertTrue(tracker().contains("Diệt sói xám"));
		// paid as the quest's last line names it
		StandIn.waitFor(() -> Char.gI().bac == silver + 500);

		// The kill step: the tracker walks to the wolves of Thôn Đá, each death counts.
		followTracker(true);
		readDialogue(202);
		StandIn.waitFor(() -> WorldScreen.lastMp == 0);
		followTracker(false);
		// Map 0 with no attack target means the walk has arrived and stopped before the kills.
		StandIn.waitFor(() -> WorldScreen.mapId == 0 && WorldScreen.attackTarget == null);
		StandIn.kill(m -> m.templateId == 0);
		StandIn.waitFor(() -> WorldScreen.lastExp == 1);
		assertTrue(tracker().contains("Hạ Sói xám 1/2"));
		StandIn.kill(m -> m.templateId == 0);
		StandIn.waitFor(() -> WorldScreen.lastMp == 1);
		assertTrue(tracker().contains("Nộp Bình máu cho Lão Hạc 2/2"));

		// The item step: handing in nothing is refused, the potions put in go.
		followTracker(true);
		top(QuestItemPanel.class);
		// Handing in with nothing put in is refused with the message checked below.
		tapButton(5002);
		assertEquals("Chưa bỏ đủ vật phẩm", top(MessageDialog2.class).message);
		ui(() -> ((MessageDialog2) WorldScreen.getInstance().currentScreen).closeScreen());
		int potions = count(Char.gI().arrItemBag, POTION);
		top(QuestItemPanel.class);
		// 2002 moves every potion from the bag into the panel; after 5002 only two are used up and
		// the rest return to the bag.
		tapButton(2002);
		assertEquals(0, count(Char.gI().arrItemBag, POTION));
		tapButton(5002);
		StandIn.waitFor(() -> WorldScreen.lastMp == 2 && WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
		assertEquals(potions - 2, count(Char.gI().arrItemBag, POTION));
		assertTrue(tracker().contains("để trả nhiệm vụ"));
	}
}
