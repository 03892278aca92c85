package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import dnd.Char;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Travel between the stand-in's maps: its exits, the level an exit asks for, the walls a walk goes
 * around, and the mini map's zone grid and NPC list.
 */
public class MapTravelTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Kaito");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * Posts the action to the render thread and waits until the one-element array, which the
	 * lambda can write to, shows that it has run.
	 */
	private static void onRender(Runnable action) throws Exception {
		boolean[] done = new boolean[1];
		Gdx.app.postRunnable(() -> {
			action.run();
			done[0] = true;
		});
		StandIn.waitFor(() -> done[0]);
	}

	/**
	 * Exits are the SpeechBubble entries of bodyItems, and templateIndex is the map an exit leads
	 * to; the method returns null when none matches.
	 */
	private static SpeechBubble exitTo(int map) {
		for (Object exit : WorldScreen.bodyItems) {
			if (((SpeechBubble) exit).templateIndex == map) {
				return (SpeechBubble) exit;
			}
		}
		return null;
	}

	/**
	 * Returns the first hit region of the given type, or null when there is none.
	 */
	private static GuiEvent region(BaseScreen screen, int type) {
		Vector regions = screen.buildHitRegions();
		for (Object region : regions) {
			if (((GuiEvent) region).type == type) {
				return (GuiEvent) region;
			}
		}
		return null;
	}

	@Test
	public void walksThroughExitsAroundWallsAndToAnNpcOnAnotherMap() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		assertEquals("Thôn Đá", world.getMapTemplate().name);
		// The wall between the player and the exit to Rừng Tre is walked around, not through.
		TilePoint from = TilePoint.create(Char.gI().cx, Char.gI().cy);
		SpeechBubble exit = exitTo(1);
		Vector path = PathWalker.findPath(from, exit);
		assertTrue(path.size() > 2);
		for (int i = 1; i < path.size(); i++) {
			assertFalse(world.hasEdge((TilePoint) path.get(i - 1), (TilePoint) path.get(i)));
		}

		SpeechBubble cave = exitTo(3);
		// Walking into the exit to map 3 is refused with a MessageDialog2, and mapId stays 0.
		onRender(() -> Char.gI().navigateTo(cave.cx, cave.cy));
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);
		assertEquals(0, WorldScreen.mapId);
		onRender(() -> ((DialogScreen) world.currentScreen).closeScreen());

		onRender(() -> Char.gI().navigateTo(exit.cx, exit.cy));
		// A false hasPendingMovement means the walk into Rừng Tre has finished.
		StandIn.waitFor(() -> WorldScreen.mapId == 1 && !Char.gI().hasPendingMovement());
		assertEquals("Rừng Tre", world.getMapTemplate().name);
		assertEquals("Lão Hạc", ((NpcObject) WorldScreen.npcs.get(0)).getName());
		assertEquals(4, WorldScreen.monsters.size());

		// Command 3009 opens the MapPanel, and its 15 slots are the zone grid.
		onRender(() -> world.onCommand(3009, null, world));
		MapPanel panel = MapPanel.instance;
		StandIn.waitFor(() -> world.currentScreen == panel && panel.slots.length == 15);
		GuiEvent zones = region(panel, 5001);
		// hoverIndex chooses the zone that the press selects; zone 3 then shows in buffId, in
		// selectedSlot, and as value 1 in its slot.
		zones.target.hoverIndex = 3;
		onRender(() -> panel.onPointerPressed(zones, 0, 0));
		StandIn.waitFor(() -> WorldScreen.buffId == 3 && panel.selectedSlot == 3 && panel.slots[3].value == 1);

		// The zone tab's hit regions are asked for before its first draw builds its layer.
		GuiEvent tabs = region(panel, -9997);
		tabs.target.hoverIndex = 1;
		StandIn.ui(() -> {
			panel.onPointerPressed(tabs, 0, 0);
			panel.buildHitRegions();
		});

		// The boatman (template 47) is on Suối Ngọc: the player walks there and talks to him. The
		// NPC tab updates as the others do.
		StandIn.ui(() -> {
			panel.selectTab(3);
			panel.update4();
		});
		GuiEvent npcs = region(panel, 9980);
		// Row 4 of the NPC list, then action 1011, walks across maps to that NPC, whose templateId
		// must be 47.
		npcs.target.hoverIndex = 4;
		onRender(() -> panel.onPointerPressed(npcs, 0, 0));
		onRender(() -> panel.onPointerPressed(new GuiEvent(1011, 0, 0, 0, 0, null, panel), 0, 0));
		StandIn.waitFor(() -> WorldScreen.mapId == 2 && WorldScreen.target instanceof NpcObject);
		assertEquals(47, ((NpcObject) WorldScreen.target).templateId);
		// Reaching the NPC and talking to him opens a ChoiceDialog.
		StandIn.waitFor(() -> world.currentScreen instanceof ChoiceDialog);
	}
}
