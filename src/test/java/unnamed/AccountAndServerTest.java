/*
 * Checks the login screen's server list and saved accounts against the running game. Class setup
 * starts the game once and waits for the login screen. Before each test, the storage path and web
 * host point at a fresh temporary folder that holds a two-group server list, and both are reset
 * afterwards. The server tests run ServerListLoader on the calling thread and read the groups and
 * the chosen server from DataCenter. The account tests drive LoginPCScreen and its list dialog.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StandIn.field;

import com.belrelix.langlalau.StartTest;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the login screen offers: the server list from the web host and the saved accounts, with
 * storage in a fresh folder, in the game started as StartTest starts it.
 */
public class AccountAndServerTest {
	private String storagePath;

	@BeforeClass
	public static void startGame() throws Exception {
		StartTest.startGame();
		// Polls up to 300 times, 100 ms apart (about 30 seconds), and carries on even if the login
		// screen never appears.
		for (int i = 0; i < 300 && !(DataCenter.gI().currentScreen instanceof LoginPCScreen); i++) {
			Thread.sleep(100);
		}
	}

	@Before
	public void useFreshFolder() throws Exception {
		// Kept so restore can put the shared static back after each test.
		storagePath = Binary.storagePath;
		Path folder = Files.createTempDirectory("login");
		Binary.storagePath = folder + "/";
		// Group Alpha lists S1, a hidden ẨN: entry and S2, and group Beta lists S3 with an
		// upper-case host.
		Files.write(folder.resolve("serverlist.txt"), ("id=Alpha\r\nS1=1:127.0.0.1:5001:0|3|100|1|a@b\r\nẨN:Test=2:127.0.0.2:5002:0\r\n"
				+ "S2=3:127.0.0.3:5003:0::true\r\nid=Beta\r\nS3=4:LOCALHOST:5004:0\r\n").getBytes(StandardCharsets.UTF_8));
		// Points the web host at the temporary folder, so the loader gets the list written just
		// above.
		DataCenter.webHost = folder.toUri().toString();
	}

	@After
	public void restore() {
		Binary.storagePath = storagePath;
		DataCenter.webHost = null;
	}

	@Test
	public void theServerListLeavesHiddenServersOutAndPicksTheOnlineOne() {
		// run() is called directly, so loading has finished before the asserts.
		new ServerListLoader(AppListener.gI()).run();
		ServerGroup[] groups = DataCenter.gI().arrayServers;
		assertEquals(2, groups.length);
		assertEquals("Alpha", groups[0].name);
		ServerInfo s1 = groups[0].servers[0];
		// Alpha has three entries and keeps two, because the ẨN: entry is dropped.
		assertEquals(2, groups[0].servers.length);
		assertEquals(5001, s1.port);
		assertEquals(3, s1.rank);
		// S1's text after the port, 0|3|100|1|a@b, gives rank 3 from its second part and params
		// split at the @.
		assertArrayEquals(new String[] {"a", "b"}, s1.params);
		// S2, whose entry ends in ::true, is chosen, and its host and port become the connection
		// target.
		assertSame(groups[0].servers[1], DataCenter.gI().currentServer);
		assertEquals("127.0.0.3", DataCenter.gI().ipServer);
		assertEquals(5003, DataCenter.gI().portServer);
	}

	@Test
	public void theServerChosenLastTimeIsChosenAgain() {
		// The saved host is lower-case while the list has LOCALHOST, so the match has to ignore
		// case.
		Binary.writeUTF("arr_server", "localhost:5004");
		new ServerListLoader(AppListener.gI()).run();
		assertEquals("S3", DataCenter.gI().currentServer.name);
		assertEquals(5004, DataCenter.gI().portServer);
	}

	@Test
	public void aListThatCannotBeReadStillEndsTheLoading() throws Exception {
		Files.write(Path.of(Binary.storagePath, "serverlist.txt"), new byte[0]);
		// Cleared first, so only this run can make the assertion pass.
		DataCenter.serverListReady = false;
		new ServerListLoader(AppListener.gI()).run();
		assertTrue(DataCenter.serverListReady);
	}

	@Test
	public void aLastGroupOfHiddenServersLeavesTheChoiceToTheLastServerShown() throws Exception {
		Files.write(Path.of(Binary.storagePath, "serverlist.txt"),
				"id=Alpha\r\nS1=1:127.0.0.1:5001:0\r\nid=Beta\r\nẨN:Test=2:127.0.0.2:5002:0\r\n".getBytes(StandardCharsets.UTF_8));
		// Beta's only entry is hidden, so the choice falls back to S1, the last server shown.
		new ServerListLoader(AppListener.gI()).run();
		assertEquals("S1", DataCenter.gI().currentServer.name);
	}

	@Test
	public void anAccountAddedInTheSavedListGetsItsRow() throws Exception {
		LoginPCScreen login = LoginPCScreen.getInstance();
		ArrayEditorDialog dialog = new ArrayEditorDialog(new Vector(), login, 1014);
		login.accountField.setText("carol");
		login.passwordField.setText("pw4");
		// With both fields filled, this press adds one saved account, which appears as one list
		// item and one button.
		dialog.onPointerPressed(new GuiEvent(2000, 0, 0, 0, 0, null, dialog), 0, 0);
		assertEquals(1, ((ScrollBar) field(dialog, "list")).itemCount);
		assertEquals(1, ((Button[]) field(dialog, "itemButtons")).length);
	}

	@Test
	public void anAccountUsedAgainMovesToTheEndWithItsNewPassword() throws Exception {
		LoginPCScreen login = new LoginPCScreen();
		// Joins the screen's background loader, so its work cannot interleave with the saves
		// below.
		for (Thread loader : Thread.getAllStackTraces().keySet()) {
			if (loader.getName().equals("LoginPC-bg-load")) {
				loader.join();
			}
		}
		login.saveAccount("alice", "pw1", true);
		login.saveAccount("bob", "pw2", true);
		// Saving alice again replaces her entry and moves it after bob.
		login.saveAccount("alice", "pw3", true);
		assertEquals(2, login.savedAccounts.size());
		assertArrayEquals(new String[] {"bob", "pw2"}, (String[]) login.savedAccounts.get(0));
		assertArrayEquals(new String[] {"alice", "pw3"}, (String[]) login.savedAccounts.get(1));
	}
}
