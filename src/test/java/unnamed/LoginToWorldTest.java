package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrelix.langlalau.StartTest;

import dnd.AppListener;
import dnd.Char;
import dnd.DataCenter;
import dnd.Session;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's Session against the stand-in server of stubs/, in the game started as StartTest
 * starts it: login, the character list, creating and selecting a character, the world.
 */
public class LoginToWorldTest {
	private static Process server;
	private static String baseUrl;

	@BeforeClass
	public static void start() throws Exception {
		int[] ports = new int[2];
		// The server list's port is a short, so the game server's port stays below 32768.
		for (int i = 0, port = 20000 + (int) (Math.random() * 10000); i < 2; port++) {
			try (ServerSocket s = new ServerSocket(port)) {
				ports[i++] = port;
			} catch (Exception e) {
			}
		}
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/StandInServer.java",
				"" + ports[0], "" + ports[1]).inheritIO().start();
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", ports[1])) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		StartTest.startGame();
		waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		baseUrl = DataCenter.gI().baseUrl;
		DataCenter.webHost = DataCenter.gI().baseUrl = "http://127.0.0.1:" + ports[0] + "/";
		new ServerListLoader(AppListener.gI()).run();
		assertEquals(ports[1], DataCenter.gI().portServer);
	}

	@AfterClass
	public static void stop() {
		Session.gI().close();
		server.destroy();
		DataCenter.webHost = null;
		DataCenter.gI().baseUrl = baseUrl;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void logIn(String user, String password) {
		LoginPCScreen login = LoginPCScreen.instance;
		login.accountField.setText(user);
		login.passwordField.setText(password);
		login.buildLoginPacket().disconnect();
	}

	private static Vector characters() throws Exception {
		Field field = CharSelectScreen.class.getDeclaredField("visibleSlots");
		field.setAccessible(true);
		return (Vector) field.get(DataCenter.gI().currentScreen);
	}

	@Test
	public void logsInCreatesACharacterAndEntersTheWorld() throws Exception {
		AbstractMenuScreen login = DataCenter.gI().currentScreen;
		assertFalse(login.currentScreen instanceof MessageDialog2);
		logIn("demo", "wrong");
		waitFor(() -> login.currentScreen instanceof MessageDialog2);
		assertFalse(DataCenter.gI().isNetworkReady);

		logIn("demo", "123456");
		waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
		assertTrue(DataCenter.gI().isNetworkReady);
		assertEquals(0, characters().size());

		CharSelectScreen list = (CharSelectScreen) DataCenter.gI().currentScreen;
		Packet create = Packet.createPacket124();
		create.writeByte(3);
		create.writeString("Kaito");
		create.send();
		waitFor(() -> DataCenter.gI().currentScreen != list);
		Char kaito = ((CharacterRenderer) characters().get(0)).character;
		assertEquals("Kaito", kaito.name);
		assertEquals(3, kaito.idChar);

		Packet select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		select.send();
		waitFor(() -> DataCenter.gI().currentScreen instanceof WorldScreen && WorldScreen.getInstance().isReady());
		assertEquals("Kaito", Char.gI().name);
		assertEquals(kaito.idEntity, Char.gI().idEntity);
		assertEquals(2, WorldScreen.npcs.size());
		assertEquals("Thợ rèn", ((NpcObject) WorldScreen.npcs.get(1)).getName());
		assertEquals(4, WorldScreen.monsters.size());
		assertTrue(WorldScreen.mapWidth > 0);

		// The position the client sends is where the character stands on the next entry.
		Char.gI().setXY(Char.gI().cx + 40, Char.gI().cy);
		Char.gI().updateSessionMove();
		short x = Char.gI().cx;
		Char.gI().setXY(0, 0);
		select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		select.send();
		waitFor(() -> Char.gI().cx == x);
	}
}
