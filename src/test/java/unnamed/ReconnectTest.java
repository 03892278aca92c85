/*
 * Logs in through the PC login screen, then checks two ways out of the world: a log out from the
 * character menu, and a server stop followed by the lost-connection dialog's retry. Gdx.net is
 * swapped for a proxy that records openURI calls and forwards the rest, so the log out can be
 * shown to open no page, and it is put back before the checks. StandIn stops and restarts the
 * server, and the login screen keeps the account for the retry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.tgame.model.Caption;

import dnd.DataCenter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A session that the stand-in server drops shows the lost-connection dialog, whose retry logs in
 * again with the saved account once the server is back; a log out shows no such dialog and opens
 * no page.
 */
public class ReconnectTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	private static void press(BaseScreen screen, int id) {
		// Posted to the render thread, with the screen itself as the event's source.
		Gdx.app.postRunnable(() -> screen.onPointerPressed(new GuiEvent(id, 0, 0, 0, 0, null, screen), 0, 0));
	}

	private static void enterWorld() throws Exception {
		LoginPCScreen login = LoginPCScreen.instance;
		login.accountField.setText("demo");
		login.passwordField.setText("123456");
		// the login button
		Gdx.app.postRunnable(() -> login.onCommand(1001, null, login));
		StandIn.play("Kaito");
	}

	@Test
	public void retryLogsInAgainOnceTheServerIsBackAndLogOutShowsNoDialog() throws Exception {
		enterWorld();
		WorldScreen world = WorldScreen.getInstance();
		// A menu holding only option 5, the log out row, pushed on top of the world.
		CharacterMenuDialog menu = new CharacterMenuDialog(world, new MenuData(0, new short[] {5}, new String[] {Caption.menuOptionLabels[5]}), 0);
		Gdx.app.postRunnable(() -> world.pushScreen(menu));
		// The press waits until the menu's animation is gone.
		StandIn.waitFor(() -> menu.animation == null);
		// the pages opened, while the rest of Gdx.net works on
		Net net = Gdx.net;
		List<Object> opened = new Vector<>();
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
				(proxy, method, args) -> method.getName().equals("openURI") ? opened.add(args[0]) : method.invoke(net, args));
		// the log out row, accepted
		press(menu, 2003);
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		// Half a second for any dialog or page from the log out to show before the checks.
		Thread.sleep(500);
		Gdx.net = net;
		assertFalse(DataCenter.gI().currentScreen.currentScreen instanceof MessageDialog);
		assertEquals(List.of(), opened);

		enterWorld();
		StandIn.stopServer();
		// With the server gone, the world shows the lost-connection dialog.
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog);
		press(world.currentScreen, 1001);
		StandIn.waitFor(() -> DataCenter.gI().currentScreen.currentScreen instanceof MessageDialog2);
		LoginPCScreen login = (LoginPCScreen) DataCenter.gI().currentScreen;
		// The retry with the server still down leaves the login screen showing Caption.j, with
		// Kaito as its hint.
		assertEquals(Caption.j, ((MessageDialog2) login.currentScreen).message);
		assertEquals("Kaito", login.restartInfo.hint);

		StandIn.startServer();
		Gdx.app.postRunnable(() -> login.onCommand(1001, null, login));
		// Once the server is back, the same login command reaches character selection.
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
	}
}
