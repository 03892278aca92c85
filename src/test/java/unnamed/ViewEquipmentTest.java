/*
 * Logs demo in as Aki, then brings demo2's Bo in over a separate socket. Bo wears two items and
 * moves aside, and the test opens Bo's sheet from the player menu and reads each slot's item
 * through its tooltip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.StandIn.field;
import static unnamed.StandIn.tap;

import dnd.Char;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player menu's "Xem trang bị" on another player: the character sheet opens in its viewing
 * form on what that player wears.
 */
public class ViewEquipmentTest {
	private static final int SWORD = 0, COAT = 2;
	/**
	 * Bo's own connection, open for the whole class and closed after it.
	 */
	private static Socket bo;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Aki");
		bo = StandIn.player("demo2", "123456", "Bo");
	}

	@AfterClass
	public static void stop() throws Exception {
		bo.close();
		StandIn.stop();
	}

	/**
	 * The item whose tooltip a tap on the sheet's slot grid of the type opens.
	 */
	private static int slot(GameController sheet, int grid, int dy) throws Exception {
		tap(sheet, grid, 16, dy);
		// The tooltip's owner field holds the ItemTooltipDialog whose item belongs to the tapped
		// slot.
		return ((ItemTooltipDialog) field(sheet.tooltip, "owner")).item.templateId;
	}

	@Test
	public void viewingEquipmentShowsTheWeaponAndCoatThePlayerWears() throws Exception {
		// Bo wears the sword and the coat of the bag's first two cells, and steps aside.
		Packet sword = new Packet((byte) 36), coat = new Packet((byte) 36), move = new Packet((byte) 1);
		sword.writeShort(0);
		coat.writeShort(1);
		StandIn.waitFor(() -> PlayersAndTradeTest.other("Bo") != null);
		Char seen = PlayersAndTradeTest.other("Bo");
		move.writeShort(seen.cx + 60);
		move.writeShort(seen.cy);
		StandIn.send(bo, sword, coat, move);
		// Bo is expected at x 460 once the 60-pixel step has arrived.
		StandIn.waitFor(() -> seen.cx == 460);

		StandIn.ui(() -> {
			try {
				PlayersAndTradeTest.choose(seen, "Xem trang bị");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		GameController sheet = StandIn.top(GameController.class);
		assertEquals("Bo", sheet.character.name);
		// the left column's second cell (of 32) and the right column's first
		assertEquals(COAT, slot(sheet, 1010, 48));
		assertEquals(SWORD, slot(sheet, 1011, 16));
		StandIn.ui(sheet::closeScreen);
	}
}
