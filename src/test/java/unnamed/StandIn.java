package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.belrelix.langlalau.StartTest;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.Session;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server of stubs/ in a process of its own, and the game, started as StartTest starts
 * it, pointed at it.
 */
public class StandIn {
	private static Process server;
	private static String baseUrl;
	private static int[] ports = new int[2];

	public static void start() throws Exception {
		// The server list's port is a short, so the game server's port stays below 32768.
		for (int i = 0, port = 20000 + (int) (Math.random() * 10000); i < 2; port++) {
			try (ServerSocket s = new ServerSocket(port)) {
				ports[i++] = port;
			} catch (Exception e) {
			}
		}
		startServer();
		StartTest.startGame();
		waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		baseUrl = DataCenter.gI().baseUrl;
		DataCenter.webHost = DataCenter.gI().baseUrl = "http://127.0.0.1:" + ports[0] + "/";
		new ServerListLoader(AppListener.gI()).run();
		assertEquals(ports[1], DataCenter.gI().portServer);
	}

	/**
	 * The stand-in server alone, on the ports start() chose, so it can come back after stopServer.
	 */
	public static void startServer() throws Exception {
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/StandInServer.java",
				"" + ports[0], "" + ports[1]).inheritIO().start();
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", ports[1])) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	public static void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	public static void stop() {
		Session.gI().close();
		server.destroy();
		DataCenter.webHost = null;
		DataCenter.gI().baseUrl = baseUrl;
	}

	/**
	 * Runs the action on the render thread and waits for it; what it throws fails the caller.
	 */
	public static void ui(Runnable action) throws InterruptedException {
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

	/**
	 * A request to the stand-in's web host, such as refuse?file=<path> or clock?skip=<seconds>.
	 */
	public static void web(String path) throws IOException {
		new URL(DataCenter.gI().baseUrl + path).openStream().close();
	}

	/**
	 * A press and release of the pointer at x, y of the screen, as the input handler takes them.
	 */
	public static void tap(int x, int y) throws InterruptedException {
		ui(() -> {
			AppListener.gI().canvas.touchUp(x, y);
			AppListener.gI().canvas.touchDragged(x, y);
		});
	}

	public static Vector<Integer> types(BaseScreen window) {
		Vector<Integer> types = new Vector<>();
		for (Object region : window.buildHitRegions()) {
			types.add(((GuiEvent) region).type);
		}
		return types;
	}

	/**
	 * A tap at dx, dy in the window's hit region of the type: its target is pressed and released
	 * there and the region is handed to the window's handler, as the hit map does.
	 */
	public static void tap(BaseScreen window, int type, int dx, int dy) throws InterruptedException {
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

	/**
	 * A tap on the first cell of the item grid (9 columns of 32) that holds the template; the
	 * tooltip it opens.
	 */
	public static ActionMenu tapCell(ItemBagDialog window, int grid, ItemInstance[] items, int template) throws InterruptedException {
		// looked for on the render thread, which fills the containers
		int[] cell = new int[1];
		ui(() -> {
			while (items[cell[0]] == null || items[cell[0]].templateId != template) {
				cell[0]++;
			}
		});
		tap(window, grid, cell[0] % 9 * 32 + 16, cell[0] / 9 * 32 + 16);
		return (ActionMenu) window.tooltip;
	}

	/**
	 * The button of the id among the children of what is on top of the world.
	 */
	public static void tapButton(int id) throws InterruptedException {
		for (Object child : WorldScreen.getInstance().currentScreen.children) {
			if (child instanceof Button && ((Button) child).actionId == id) {
				tap((Button) child, id, 5, 5);
				return;
			}
		}
		throw new AssertionError("no button " + id);
	}

	public static <T> T top(Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(WorldScreen.getInstance().currentScreen));
		return type.cast(WorldScreen.getInstance().currentScreen);
	}

	public static int count(ItemInstance[] items, int template) {
		int count = 0;
		for (ItemInstance item : items) {
			count += item != null && item.templateId == template ? item.getUseCount() : 0;
		}
		return count;
	}

	/**
	 * A field of the object's class, private or not.
	 */
	public static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * What a press of the login button sends, with the account typed into the login screen.
	 */
	public static void logIn(String user, String password) {
		LoginPCScreen login = LoginPCScreen.instance;
		login.accountField.setText(user);
		login.passwordField.setText(password);
		login.buildLoginPacket().disconnect();
	}

	/**
	 * Another player: a connection of its own that logs in, creates the account's first character
	 * (of class 3) and plays it, with the game's own packets.
	 */
	public static Socket player(String user, String password, String name) throws IOException {
		Socket player = new Socket("127.0.0.1", DataCenter.gI().portServer);
		Packet login = Packet.createPacket123((byte) -127);
		login.writeString(user);
		login.writeString(password);
		Packet create = Packet.createPacket124();
		create.writeByte(3);
		create.writeString(name);
		Packet select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		send(player, login, create, select);
		return player;
	}

	public static void send(Socket player, Packet... packets) throws IOException {
		for (Packet p : packets) {
			player.getOutputStream().write(p.toBytes());
		}
		player.getOutputStream().flush();
	}

	/**
	 * Logs in, creates the account's first character (of class 3) when it has none, and plays it.
	 */
	public static void enterWorld(String user, String password, String name) throws Exception {
		logIn(user, password);
		play(name);
	}

	/**
	 * From the login on: creates the account's first character (of class 3) when it has none, and
	 * plays it.
	 */
	public static void play(String name) throws Exception {
		waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
		AbstractMenuScreen list = DataCenter.gI().currentScreen;
		Packet create = Packet.createPacket124();
		create.writeByte(3);
		create.writeString(name);
		create.send();
		waitFor(() -> DataCenter.gI().currentScreen != list || list.currentScreen instanceof MessageDialog2);
		Packet select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		select.send();
		waitFor(() -> DataCenter.gI().currentScreen instanceof WorldScreen && WorldScreen.getInstance().isReady());
	}
}
