/*
 * Drives AbstractMenuScreen's screen stack directly, using LoadingScreen objects whose mode byte
 * serves as the screen's level. The game is started once per class so the screens have a running
 * DataCenter behind them. Each test builds its own ListScreen root and reads the outcome through
 * currentScreen, screenStack and the root's offset input state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.belrelix.langlalau.StartTest;

import dnd.DataCenter;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AbstractMenuScreen's stack on a screen of its own, in the game started as StartTest starts it.
 * Loading overlays stand for screens of each level.
 */
public class ScreenStackTest {

	@BeforeClass
	public static void startGame() throws Exception {
		StartTest.startGame();
		// Polls up to 300 times at 100 ms, about 30 seconds, and carries on without failing if the
		// login screen never appears.
		for (int i = 0; i < 300 && !(DataCenter.gI().currentScreen instanceof LoginPCScreen); i++) {
			Thread.sleep(100);
		}
	}

	private static WidgetContainer screen(AbstractMenuScreen root, int level) {
		LoadingScreen screen = new LoadingScreen(root);
		screen.mode = (byte) level;
		return screen;
	}

	@Test
	public void aLevelReplacesItsOwnKindAndTheLastPushedIsShown() {
		AbstractMenuScreen root = new ListScreen();
		WidgetContainer bag = screen(root, 5), shop = screen(root, 3), box = screen(root, 2), otherShop = screen(root, 3);
		root.pushScreen(bag);
		root.pushScreen(shop);
		root.pushScreen(box);
		assertSame(box, root.currentScreen);
		root.pushScreen(bag);
		root.pushScreen(otherShop);
		// The root is the first entry of its own stack; otherShop, with shop's level 3, has taken
		// shop's place, and bag appears only once.
		assertEquals(Arrays.asList(root, bag, box, otherShop), root.screenStack);
		root.removeScreensByLevel(3);
		assertSame(box, root.currentScreen);
	}

	@Test
	public void aKeyHeldOnAScreenStopsRepeatingUnderTheScreenPushedOverIt() throws Exception {
		AbstractMenuScreen root = new ListScreen();
		// the skill key of the bar's third slot goes down, and a window opens before it comes up
		root.offset.onAction(17);
		root.pushScreen(screen(root, 3));
		Thread.sleep(600);
		// as ScreenInputHandler.update2 runs it on each screen of the stack
		root.offset.update();
		assertFalse(root.offset.pressed[17]);
	}
}
