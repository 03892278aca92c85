/*
 * Walks a conversation with two NPCs by posting pointer events to the render thread and then
 * waiting on the world's currentScreen. tapNpc aims at an NPC's box centre, choose aims at one row
 * of a ChoiceDialog's option list, and nextMenu waits for a ChoiceDialog other than the one passed
 * in, so each step hands over the previous dialog to tell a fresh menu from the old. The class
 * logs in once as Hana, and the test returns to the world between NPCs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static unnamed.StandIn.field;

import com.badlogic.gdx.Gdx;

import dnd.AppListener;
import dnd.DataCenter;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Talking to the stand-in's NPCs, with taps as the game window gets them: the menu, its nested
 * level, what an option answers, and the windows that options open.
 */
public class NpcMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Hana");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * A press and release at the logical point, as GestureHandler hands them to the game's screen.
	 */
	private static void tap(int x, int y) {
		// Both events run in one posted task, so no frame runs between the release and the drag at
		// the same point.
		Gdx.app.postRunnable(() -> {
			AppListener.gI().canvas.touchUp(x, y);
			AppListener.gI().canvas.touchDragged(x, y);
		});
	}

	private static void tapNpc(int i) {
		NpcObject npc = (NpcObject) WorldScreen.npcs.get(i);
		// Integer division rounds down: a box from left 100 to right 131 gives x 115, then the
		// camera offset moves it to screen space.
		tap((npc.getLeft() + npc.getRight()) / 2 - WorldScreen.camX, (npc.getTop() + npc.getBottom()) / 2 - WorldScreen.camY);
	}

	private static void choose(ChoiceDialog menu, int row) throws Exception {
		ScrollBar list = (ScrollBar) field(menu, "optionList");
		// Rows are 17 pixels apart from the list's top inside the menu: row 1 lands at list.cy +
		// 25, 10 in from the list's left.
		tap(menu.cx + list.cx + 10, menu.cy + list.cy + row * 17 + 8);
	}

	/**
	 * The menu on top of the world once it is another than the one before.
	 */
	private static ChoiceDialog nextMenu(Object before) throws Exception {
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof ChoiceDialog
				&& WorldScreen.getInstance().currentScreen != before);
		return (ChoiceDialog) WorldScreen.getInstance().currentScreen;
	}

	@Test
	public void eachNpcShowsItsMenuWhoseOptionsOpenTheirLevelTextOrWindow() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// The first tap selects the NPC, the second opens its menu, which nextMenu(null) then
		// accepts.
		tapNpc(0);
		tapNpc(0);
		ChoiceDialog chief = nextMenu(null);
		assertArrayEquals(new String[] {":-chatHỏi chuyện,Thôn Đá,Rừng Tre", ":-chatCài đặt trò chơi", ":-chatRương đồ", ":-chatChợ", ":-chatQuà nạp"}, (String[]) field(chief, "options"));
		choose(chief, 0);
		ChoiceDialog places = nextMenu(chief);
		assertArrayEquals(new String[] {":-chatThôn Đá", ":-chatRừng Tre"}, (String[]) field(places, "options"));
		choose(places, 1);
		ChoiceDialog text = nextMenu(places);
		assertArrayEquals(new String[0], (String[]) field(text, "options"));
		// A point 57 left of the right edge and 22 above the bottom of the text dialog, after
		// which the world must be back on top.
		tap(text.cx + text.width - 57, text.cy + text.height - 22);
		StandIn.waitFor(() -> world.currentScreen == world);

		tapNpc(0);
		// One tap reopens the menu here, and passing the text dialog only requires a menu other
		// than that one.
		choose(nextMenu(text), 1);
		StandIn.waitFor(() -> world.currentScreen instanceof SettingsDialog);
		// closeScreen runs on the render thread like every other UI change in this test.
		Gdx.app.postRunnable(() -> ((SettingsDialog) world.currentScreen).closeScreen());
		StandIn.waitFor(() -> world.currentScreen == world);

		tapNpc(1);
		tapNpc(1);
		ChoiceDialog smith = nextMenu(null);
		assertArrayEquals(new String[] {":-chatXem hành trang", ":-chatNghề rèn", ":-chatCửa hàng", ":-chatĐá ngũ hành"},
				Arrays.copyOf((String[]) field(smith, "options"), 4));
		choose(smith, 0);
		StandIn.waitFor(() -> world.currentScreen instanceof ScreenWrapper);
		// The bag shows inside the world: the game's own current screen stays the world.
		assertSame(world, DataCenter.gI().currentScreen);
	}
}
