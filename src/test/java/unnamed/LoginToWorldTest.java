package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dnd.Char;
import dnd.DataCenter;
import dnd.Session;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The client's Session against the stand-in server of stubs/, in the game started as StartTest
 * starts it: login, the character list and leaving it, creating and selecting a character, the
 * world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginToWorldTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * Reads the private visibleSlots of the current screen, which must be a CharSelectScreen, or
	 * field.get throws.
	 */
	private static Vector characters() throws Exception {
		Field field = CharSelectScreen.class.getDeclaredField("visibleSlots");
		field.setAccessible(true);
		return (Vector) field.get(DataCenter.gI().currentScreen);
	}

	@Test
	public void exitAndBackFromTheCharacterListLogOutToTheLoginScreen() throws Exception {
		StandIn.logIn("demo", "123456");
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
		// Action 4000 on the character list logs out to the login screen.
		StandIn.tap(DataCenter.gI().currentScreen, 4000, 0, 0);
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		// closed as log out closes it, with no lost-connection dialog
		StandIn.ui(() -> assertFalse(Session.gI().isConnected() || DataCenter.gI().currentScreen.currentScreen instanceof MessageDialog));

		StandIn.logIn("demo", "123456");
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
		CharSelectScreen list = (CharSelectScreen) DataCenter.gI().currentScreen;
		// Command 2008 on the list also leads back to the login screen.
		StandIn.ui(() -> list.onCommand(2008, null, list));
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
	}

	@Test
	public void logsInCreatesACharacterAndEntersTheWorld() throws Exception {
		// The login screen is left by the previous test; a wrong password must put a
		// MessageDialog2 on it and leave the network not ready.
		AbstractMenuScreen login = DataCenter.gI().currentScreen;
		assertFalse(login.currentScreen instanceof MessageDialog2);
		StandIn.logIn("demo", "wrong");
		StandIn.waitFor(() -> login.currentScreen instanceof MessageDialog2);
		assertFalse(DataCenter.gI().isNetworkReady);

		StandIn.logIn("demo", "123456");
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof CharSelectScreen);
		assertTrue(DataCenter.gI().isNetworkReady);
		assertEquals(0, characters().size());

		CharSelectScreen list = (CharSelectScreen) DataCenter.gI().currentScreen;
		// Packet 124 with byte 3 and a name creates Kaito; the answer replaces the list screen, so
		// the test waits for a different screen object.
		Packet create = Packet.createPacket124();
		create.writeByte(3);
		create.writeString("Kaito");
		create.send();
		StandIn.waitFor(() -> DataCenter.gI().currentScreen != list);
		Char kaito = ((CharacterRenderer) characters().get(0)).character;
		assertEquals("Kaito", kaito.name);
		assertEquals(3, kaito.idChar);

		// Selecting slot 0 enters the world, and isReady is awaited as well, so the npc, monster
		// and map checks below run on a ready world.
		Packet select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		select.send();
		StandIn.waitFor(() -> DataCenter.gI().currentScreen instanceof WorldScreen && WorldScreen.getInstance().isReady());
		assertEquals("Kaito", Char.gI().name);
		assertEquals(kaito.idEntity, Char.gI().idEntity);
		assertEquals(2, WorldScreen.npcs.size());
		assertEquals("Thợ rèn", ((NpcObject) WorldScreen.npcs.get(1)).getName());
		assertEquals(4, WorldScreen.monsters.size());
		assertTrue(WorldScreen.mapWidth > 0);

		// The position the client sends is where the character stands on the next entry.
		Char.gI().setXY(Char.gI().cx + 40, Char.gI().cy);
		// updateSessionMove sends the position 40 to the right; the character is then set to (0,
		// 0), so only the next entry can bring cx back to x.
		Char.gI().updateSessionMove();
		short x = Char.gI().cx;
		Char.gI().setXY(0, 0);
		select = Packet.selectCharRequest((byte) -127);
		select.writeByte(0);
		select.send();
		StandIn.waitFor(() -> Char.gI().cx == x);
	}
}
