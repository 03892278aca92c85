/*
 * Walks one account through the game against StandIn's server. The tests run in name order, so
 * each starts where the one before left off, and the a_ test enters the world that the others use.
 * Work on game objects is posted to the render thread and awaited. Widgets are reached either by a
 * screen-coordinate tap or by handing a GuiEvent straight to their onPointerPressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From a new account's first login to the world, against the stand-in: a refused download and its
 * retry, then the settings, the reload, the mod update screen and the music from the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsAndReloadTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * Posts the runnable to the render thread and blocks until it has run. A throw there comes
	 * back from get as an ExecutionException, and a run that takes over 10 seconds ends in a
	 * TimeoutException; either one fails the test.
	 */
	private static void onRender(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		Gdx.app.postRunnable(task);
		task.get(10, TimeUnit.SECONDS);
	}

	private static void press(WidgetContainer dialog, int actionId) throws Exception {
		for (Object child : dialog.children) {
			if (child instanceof Button && ((Button) child).actionId == actionId) {
				Button b = (Button) child;
				// The button's cx and cy are relative to the dialog, so the tap lands on its
				// centre: a dialog at x 100 with a 60-wide button at x 20 is tapped at 100 + 20 +
				// 30 = 150.
				StandIn.tap(dialog.cx + b.cx + b.width / 2, dialog.cy + b.cy + b.height / 2);
				return;
			}
		}
		throw new AssertionError("no button " + actionId);
	}

	/**
	 * Collects the dialog's SelectableTextButton children in child order, which is the order the
	 * tests index by get(0), get(1) and lastElement().
	 */
	private static Vector<SelectableTextButton> selectors(WidgetContainer dialog) {
		Vector<SelectableTextButton> all = new Vector<>();
		for (Object child : dialog.children) {
			if (child instanceof SelectableTextButton) {
				all.add((SelectableTextButton) child);
			}
		}
		return all;
	}

	@Test
	public void a_aRefusedDownloadShowsTheNoticeAndItsRetryAfterTheFileIsServedEntersTheWorld() throws Exception {
		StandIn.web("refuse?file=data/arr_data_game");
		LoginPCScreen login = LoginPCScreen.instance;
		login.accountField.setText("demo");
		login.passwordField.setText("123456");
		// the login button
		onRender(() -> login.onCommand(1001, null, login));
		StandIn.waitFor(() -> login.currentScreen instanceof MessageDialog);
		// The login goes no further than the notice.
		Thread.sleep(500);
		assertSame(login, DataCenter.gI().currentScreen);
		// The bare refuse request goes out before the notice's button retries, and the retry is
		// then expected to reach the character list, where play creates Hana and enters the world.
		StandIn.web("refuse");
		press(login.currentScreen, 1001);
		StandIn.play("Hana");
		assertEquals(1, WorldScreen.effectGroups.size());
	}

	@Test
	public void b_aResolutionChangeKeepsTheListsTheFriendsWindowShows() throws Exception {
		SortableFlag enemy = new SortableFlag("ken", false);
		WorldScreen.cacheList.add(enemy);
		SettingsDialog settings = new SettingsDialog(WorldScreen.getInstance());
		ScrollBar tabs = new ScrollBar((byte) 0, 0, 0, 120, 23, 60, 2);
		tabs.hoverIndex = 1;
		onRender(() -> {
			settings.onPointerPressed(new GuiEvent(2000, 0, 0, 0, 0, tabs, settings), 0, 0);
			Vector<SelectableTextButton> sizes = selectors(settings);
			sizes.lastElement().onPointerPressed(new GuiEvent(1005, 0, 0, 0, 0, null, settings), 0, 0);
		});
		short[] size = Binary.loadScreenResolutionArray();
		// The saved size must read as Caption.sV[4], the fifth entry, in WxH form, which is what
		// the last size selector is expected to pick.
		assertEquals(Caption.sV[4], size[0] + "x" + size[1]);
		assertTrue(WorldScreen.cacheList.contains(enemy));
		onRender(() -> WorldScreen.getInstance().pushScreen(new SocialDialog(WorldScreen.getInstance())));
		assertTrue(WorldScreen.getInstance().currentScreen instanceof SocialDialog);
		assertTrue(((Vector) field(WorldScreen.getInstance().currentScreen, "enemies")).contains(enemy));
		onRender(() -> ((DialogScreen) WorldScreen.getInstance().currentScreen).closeScreen());
	}

	@Test
	public void c_reloadFromTheMenuReloadsOnceAndReturnsToTheWorld() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		CharacterMenuDialog menu = new CharacterMenuDialog(world, new MenuData(0, new short[] {13}, new String[] {Caption.menuOptionLabels[13]}), 1);
		onRender(() -> world.pushScreen(menu));
		StandIn.waitFor(() -> menu.animation == null);
		StandIn.tap(menu.cx + 110, menu.cy + 100);
		// Right after the tap, any stage of the reload counts: the flag still set, the countdown
		// running, or the reload screen shown.
		assertTrue(GameState.needsReload || AppListener.gI().reloadCountdown > 0 || DataCenter.gI().currentScreen instanceof ResourceReloadScreen);
		StandIn.waitFor(() -> !GameState.needsReload && DataCenter.gI().currentScreen == world);
		assertSame(world, world.currentScreen);
	}

	@Test
	public void d_theModUpdateScreenReadsItsPacketAndTheNotesOfTheWebHost() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Builds the packet body the screen's constructor reads: a byte 1, then each string as a 0
		// byte followed by a writeUTF string with its two-byte length.
		out.writeByte(1);
		for (String s : new String[] {"Tự đánh", "Bật Auto Pro."}) {
			out.writeByte(0);
			out.writeUTF(s);
		}
		WorldScreen world = WorldScreen.getInstance();
		ModUpdateScreen[] screen = new ModUpdateScreen[1];
		onRender(() -> world.pushScreen(screen[0] = new ModUpdateScreen(world, new Packet((byte) 0, bytes.toByteArray()))));
		assertEquals("Tự đánh", ((String[][]) field(screen[0], "modEntries"))[0][0]);
		Vector lines = (Vector) field(screen[0], "updateLines");
		StandIn.waitFor(() -> lines.contains("Tự nhặt vật phẩm đã chọn."));
		// What draw walks: the rows of its list are the lines it holds.
		assertEquals(lines.size(), ((ScrollBar[][]) field(screen[0], "widgets"))[0][0].itemCount);
		// Its update runs through, and Check Update stays pressable.
		StandIn.ui(screen[0]::update4);
		assertFalse(((Button) field(screen[0], "checkButton")).selected);

		// With the mod text file refused and no packet given, the screen must fall back to
		// Caption.requestFailed among its lines.
		StandIn.web("refuse?file=sg188/text_mod/1.0.txt");
		onRender(() -> world.pushScreen(screen[0] = new ModUpdateScreen(world, null)));
		Vector failed = (Vector) field(screen[0], "updateLines");
		StandIn.waitFor(() -> failed.contains(Caption.requestFailed));
		StandIn.web("refuse");
		onRender(() -> screen[0].closeScreen());
	}

	@Test
	public void e_optionsShowTheChoiceInForceAndMusicSwitchesOffAndOnSilently() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		// With flag 9 set true, the first selector must show as chosen. Pressing the second clears
		// the flag, and a fresh dialog then reads the cleared flag back as the second selector
		// chosen.
		GameConfig.getInstance().setFlag(9, true);
		OptionsDialog options = new OptionsDialog(world);
		assertTrue(selectors(options).get(0).selected2);
		onRender(() -> selectors(options).get(1).onPointerPressed(new GuiEvent(1000, 0, 0, 0, 0, null, options), 0, 0));
		assertFalse(GameConfig.getInstance().getFlag(9));
		assertTrue(selectors(new OptionsDialog(world)).get(1).selected2);

		SettingsDialog settings = new SettingsDialog(world);
		ChannelCheckBox music = (ChannelCheckBox) field(settings, "firstOption");
		boolean before = GameConfig.getInstance().getFlag(1);
		// Toggles flag 1 twice through the checkbox, expecting !before and then before, so the
		// setting ends as it began for the other tests.
		for (boolean on : new boolean[] {!before, before}) {
			onRender(() -> music.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, null, settings), 0, 0));
			assertEquals(on, GameConfig.getInstance().getFlag(1));
		}
	}

	@Test
	public void f_theInGameKeyboardsBackspaceDeletesFromAFullField() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		TextField field = new TextField(0, 0, 100, "", world, 0, 0);
		// The field is full at three characters, so the key event has to remove one rather than be
		// blocked by maxLength.
		field.maxLength = 3;
		field.setText("123");
		StandIn.ui(() -> {
			GraphicsUtil.showDialog(field);
			GraphicsUtil.dialog.onPointerPressed(new GuiEvent(1039, 0, 0, 0, 0, null, world), 0, 0);
			GraphicsUtil.dialog.update4();
			field.handleKey();
			GraphicsUtil.dialog.closeScreen();
		});
		assertEquals("12", field.getText());
	}
}
