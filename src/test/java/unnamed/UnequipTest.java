/*
 * Makes Kaito wear the sword and the coat from the bag, then takes both off from the character
 * sheet. After each step the test checks that the bag and body counts move by one item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.StandIn.count;
import static unnamed.StandIn.tap;
import static unnamed.StandIn.tapButton;
import static unnamed.StandIn.tapCell;
import static unnamed.StandIn.top;
import static unnamed.StandIn.ui;

import dnd.Char;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Taking worn things off from the character sheet, against the stand-in through the windows' own
 * hit regions.
 */
public class UnequipTest {
	private static final int SWORD = 0, COAT = 2;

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
	public void theWeaponAndTheCoatComeOffIntoTheBag() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		tapButton(3003);
		for (int template : new int[] {SWORD, COAT}) {
			// Each item is first worn through the bag window: menu regions 101 and 127, then the
			// confirm button 2002, until the body holds it.
			ActionMenu menu = tapCell(top(ScreenWrapper.class), 5001, Char.gI().arrItemBag, template);
			tap(menu, 101, 5, 5);
			tap(menu, 127, 5, 5);
			top(MessageDialog2.class);
			tapButton(2002);
			StandIn.waitFor(() -> count(Char.gI().arrItemBody, template) == 1);
		}
		tap(top(ScreenWrapper.class).backButton, 0, 5, 5);

		// The world menu's header opens the sheet; the sword is the right column's first cell, the
		// coat the left column's second.
		ui(() -> world.onCommand(3001, null, null));
		StandIn.waitFor(() -> world.currentScreen instanceof CharacterMenuDialog && world.currentScreen.animation == null);
		CharacterMenuDialog header = (CharacterMenuDialog) world.currentScreen;
		// Hands the header a region of type 1103 at 15, 5, sized 58 by 48, with the press at 20,
		// 20 inside it, instead of tapping the screen.
		ui(() -> header.onPointerPressed(new GuiEvent(1103, 15, 5, 58, 48, null, header), 20, 20));
		GameController sheet = top(GameController.class);
		for (int[] cell : new int[][] {{SWORD, 1011, 16}, {COAT, 1010, 48}}) {
			// Slot cells are 32 high, so dy 16 is the centre of the first row and 48 the centre of
			// the second.
			tap(sheet, cell[1], 16, cell[2]);
			tap(sheet.tooltip, 105, 5, 5);
			StandIn.waitFor(() -> count(Char.gI().arrItemBag, cell[0]) == 1);
			assertEquals(0, count(Char.gI().arrItemBody, cell[0]));
		}
	}
}
