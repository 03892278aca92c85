package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import dnd.DataCenter;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The quests of a new character of the stand-in, through the HUD's tracker and the windows' own
 * hit regions: a tap presses and releases a region's target and hands the region to its handler,
 * as the hit map does.
 */
public class QuestTest {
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

	private static void ui(Runnable action) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		Gdx.app.postRunnable(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		done.await();
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	private static void tap(BaseScreen window, int type, int dx, int dy) throws InterruptedException {
		ui(() -> {
			for (Object o : window.buildHitRegions()) {
				GuiEvent region = (GuiEvent) o;
				if (region.type == type) {
					if (region.target != null) {
						region.target.onPress(dx, dy);
						region.target.onRelease(dx, dy);
					}
					window.onPointerPressed(region, 0, 0);
					return;
				}
			}
			throw new AssertionError("no region " + type);
		});
	}

	private static <T> T top(Class<T> type) throws InterruptedException {
		StandIn.waitFor(() -> type.isInstance(WorldScreen.getInstance().currentScreen));
		return type.cast(WorldScreen.getInstance().currentScreen);
	}

	/**
	 * The tracker's lines, one after the other.
	 */
	private static String tracker() throws Exception {
		Field field = TaskTracker.class.getDeclaredField("lines");
		field.setAccessible(true);
		String text = "";
		for (NamedItem line : (NamedItem[]) field.get(WorldScreen.taskTracker)) {
			text += line.label + " ";
		}
		return text;
	}

	/**
	 * A tap on the tracker, the walk (through another map, perhaps) to the NPC it names, and the
	 * NPC's first option, the quest's.
	 */
	private static void followTracker() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		tap(WorldScreen.taskTracker, 4000, 5, 4);
		for (int i = 0; i < 600 && !(world.currentScreen instanceof ChoiceDialog); i++) {
			Thread.sleep(100);
		}
		tap(top(ChoiceDialog.class), 1001, 10, 8);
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
		while (WorldScreen.getInstance().currentScreen == dialogue) {
			Button shown = null;
			for (Object child : dialogue.children) {
				if (((Button) child).actionId == button && !((Button) child).hovered) {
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
	public void theTrackerLeadsThroughTheDialoguesAndATalkStep() throws Exception {
		StandIn.waitFor(() -> WorldScreen.taskTracker != null);
		assertTrue(tracker(), tracker().contains("Chào Rừng Tre") && tracker().contains("Lão Hạc"));

		// Taken with the dialogue's accept (10).
		followTracker();
		readDialogue(202);
		StandIn.waitFor(() -> WorldScreen.lastMp == 0);
		assertTrue(tracker().contains("Gặp Bà Tám"));

		// The talk step's dialogue ends in 12 as it closes, the quest's hand-back in -123/-51.
		followTracker();
		readDialogue(0);
		StandIn.waitFor(() -> WorldScreen.lastMp == 1);
		assertTrue(tracker().contains("để trả nhiệm vụ"));
		followTracker();
		readDialogue(0);
		StandIn.waitFor(() -> WorldScreen.currentTaskIndex == 1 && WorldScreen.lastMp == -1);
		assertTrue(tracker().contains("Diệt sói xám"));
	}
}
