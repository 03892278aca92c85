/*
 * Checks the world screen's own controls for one logged-in character: the menu button and its
 * settings row, a held move key and a skill key, and the notice that a refused top-up brings. Each
 * input is posted to the libGDX thread with Gdx.app.postRunnable and then awaited with
 * StandIn.waitFor, so the assertions read only state the UI has already changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

import dnd.Char;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world's own controls: the menu button and its side menu, the move keys HotkeyManager binds,
 * and a window opened from the menu closing back to the world.
 */
public class WorldMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	@Test
	public void theMenuButtonOpensTheWorldMenuWhoseSettingsCloseBackToTheWorld() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		Gdx.app.postRunnable(() -> WorldScreen.shortcutButton.onPointerPressed(new GuiEvent(3001, 0, 0, 20, 20, null, WorldScreen.shortcutButton), 0, 0));
		// The menu must also have finished its opening animation before its fields are read.
		StandIn.waitFor(() -> world.currentScreen instanceof CharacterMenuDialog && world.currentScreen.animation == null);
		CharacterMenuDialog menu = (CharacterMenuDialog) world.currentScreen;
		assertEquals(1, field(menu, "mode7"));
		MenuData options = (MenuData) field(menu, "options");
		// Settings, log out and gifts, in the client's Vietnamese labels.
		assertTrue(Arrays.asList(options.options).containsAll(Arrays.asList("Cài đặt", "Đăng xuất", "Quà tặng")));
		assertEquals("demo", Char.gI().username);

		// a press on the settings row
		((ScrollBar) field(menu, "optionList")).hoverIndex = Arrays.asList(options.options).indexOf(Caption.menuOptionLabels[2]);
		Gdx.app.postRunnable(() -> menu.onPointerPressed(new GuiEvent(1100, 0, 0, 0, 0, null, menu), 0, 0));
		StandIn.waitFor(() -> world.currentScreen instanceof SettingsDialog);
		DialogScreen settings = (DialogScreen) world.currentScreen;
		Gdx.app.postRunnable(() -> settings.onEvent(-7, null, (BaseScreen) settings.children.firstElement()));
		StandIn.waitFor(() -> world.currentScreen == world);
	}

	@Test
	public void aBoundMoveKeyWalksThePlayerWhileItIsHeldAndASkillKeyCasts() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// The tests share one world, so each waits for it to be on top before sending input.
		StandIn.waitFor(() -> world.currentScreen == world);
		int x = Char.gI().cx;
		Gdx.app.postRunnable(() -> world.offset.onAction(HotkeyManager.map(Input.Keys.RIGHT)));
		StandIn.waitFor(() -> Char.gI().cx > x + 30);
		Gdx.app.postRunnable(() -> world.offset.dispatchKeyPress(HotkeyManager.map(Input.Keys.RIGHT)));
		StandIn.waitFor(() -> !Char.gI().hasPendingMovement());
		int stop = Char.gI().cx;
		// A pause with no change shows that the walk has stopped, not just slowed.
		Thread.sleep(300);
		assertEquals(stop, Char.gI().cx);

		// E, the third skill key: the third skill of the bar, a buff
		Gdx.app.postRunnable(() -> world.offset.onAction(HotkeyManager.map(Input.Keys.E)));
		StandIn.waitFor(() -> Char.gI().vEffect.size() == 1);
	}

	@Test
	public void topUpIsRefusedWithTheServersNotice() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		StandIn.waitFor(() -> world.currentScreen == world);
		WorldScreen.sendItemRequest(72);
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);
		// Exactly MessageDialog2, which the instanceof in the wait cannot tell apart from a
		// subclass.
		assertSame(MessageDialog2.class, world.currentScreen.getClass());
		DialogScreen notice = (DialogScreen) world.currentScreen;
		// Closed so that the next test finds the world on top.
		Gdx.app.postRunnable(notice::closeScreen);
	}
}
