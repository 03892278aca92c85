/*
 * Holds the auto-play switches and acts on them. An outside loop calls update() repeatedly, which
 * hands one play() round at a time to the libGDX render thread while any switch is on and a world
 * screen is showing. Each round may use a potion, learn the kind of monster the player targeted,
 * walk to loot, keep or choose a target, and walk to it or cast a skill. lastItem and lastCast
 * throttle potions and casts. DesktopLauncher fills the saved login fields from the command line.
 */
package dnd;

import com.badlogic.gdx.Gdx;

import java.util.Vector;

import unnamed.Entity;
import unnamed.GraphicsUtil;
import unnamed.ImageData;
import unnamed.ItemInstance;
import unnamed.Monster;
import unnamed.SettingsTab;
import unnamed.SkillInstance;
import unnamed.TilePoint;
import unnamed.WorldScreen;

/**
 * The auto-play ("mod") state: the login remembered for the next start, the character to pick on
 * the character list, the auto switches and the mod's logo images.
 */
public class AutoPro {
	public static String modVersion = "1.0";
	public static String savedUser = "";
	public static String savedPassword = "";
	public static boolean autoLoginOnStart;
	public static int autoSelectCharIndex = -1;
	/**
	 * Indexed by flag number; isAuto returns false rather than throwing for an index outside 0 to
	 * 31.
	 */
	public static boolean[] autoFlags = new boolean[32];
	private static ImageData iconTool;
	private static ImageData iconTool2;

	public static boolean isAuto(int flag) {
		return flag >= 0 && flag < autoFlags.length && autoFlags[flag];
	}

	public static ImageData getIconTool() {
		if (iconTool == null) {
			iconTool = loadIcon("icon_tool");
		}
		return iconTool;
	}

	public static ImageData getIconTool2() {
		if (iconTool2 == null) {
			iconTool2 = loadIcon("icon_tool2");
		}
		return iconTool2;
	}

	/**
	 * A missing image becomes a 1x1 blank, so the icon getters never return null and never retry
	 * the load.
	 */
	private static ImageData loadIcon(String name) {
		ImageData image = GraphicsUtil.loadImage(name);
		return image != null ? image : ImageData.newBlank(1, 1);
	}

	/**
	 * One pass of the auto-play loop, run back to back by AutoProLoop: while any switch is on and
	 * the world is up, a round of play is handed to the render thread (one at a time), and while
	 * all are off the monster it chose is forgotten; the pass then waits one world tick.
	 */
	public static void update() {
		// The switch counts as on when any one of the 32 flags is set.
		boolean on = false;
		for (int i = 0; i < autoFlags.length; i++) {
			on |= autoFlags[i];
		}
		if (!on) {
			// Forgetting chosen means a monster the loop picked now counts as the player's own
			// target, so its kind can join targetList in a later round.
			chosen = null;
		} else if (DataCenter.gI().currentScreen instanceof WorldScreen && !playing) {
			// playing is set before posting and cleared in finally on the render thread, so at
			// most one round is queued or running, even if play() throws.
			playing = true;
			Gdx.app.postRunnable(() -> {
				try {
					play();
				} finally {
					playing = false;
				}
			});
		}
		// The sleep paces the loop; while a round is still pending, later passes simply skip
		// posting.
		Utlis.sleep(28L);
	}

	// The archive's item types of the potions that restore hp and mp.
	public static final int HP_ITEM = 17;
	public static final int MP_ITEM = 18;
	// How far the player stands from a monster to strike it, and how far from where auto was
	// switched on it looks for one (the range list of the auto tab: near, middle, far).
	private static final int REACH = 40;
	private static final int[] RANGES = {200, 400, 800};
	/**
	 * volatile because the loop's thread sets it while the render thread clears it.
	 */
	private static volatile boolean playing;
	/**
	 * Millisecond times of the last cast and the last item use; both start at 0, so the first of
	 * each is never held back.
	 */
	private static long lastCast;
	private static long lastItem;
	// The monster the loop chose itself; another monster made the target was chosen by the player.
	private static volatile Entity chosen;

	/**
	 * One round of play by the auto dialog's settings: an HP or MP item from the bag under the
	 * tab's percents, the nearest item on the ground when picking up is on, else the nearest
	 * living monster of the chosen kinds (the kinds of the monsters the player targeted, any when
	 * none; elites and leaders first when the options say so) within the range: walk to it and
	 * cast the chosen skill of the bar, or each ready skill in turn.
	 */
	static void play() {
		SettingsTab settings = SettingsTab.getInstance();
		WorldScreen world = WorldScreen.getInstance();
		Char me = Char.gI();
		// Nothing happens until the auto dialog is enabled and the world reports ready.
		if (!settings.enabled || !world.isReady()) {
			return;
		}
		long now = System.currentTimeMillis();
		// At most one potion a second. HP is tried first, and MP only when no HP potion was used,
		// because of the short-circuit.
		if (now - lastItem > 1000 && (useItem(HP_ITEM, me.hp, me.hpFull, settings.getMaxHpPercent())
				|| useItem(MP_ITEM, me.mp, me.mpFull, settings.getMaxMpPercent()))) {
			lastItem = now;
		}
		// A live target that the loop did not choose was picked by the player, so its template
		// joins targetList, and findMonster then limits itself to that list.
		if (WorldScreen.target instanceof Monster && WorldScreen.target != chosen) {
			Short kind = Short.valueOf(((Monster) WorldScreen.target).templateId);
			if (!WorldScreen.targetList.contains(kind)) {
				WorldScreen.targetList.addElement(kind);
			}
		}
		// While the character is still walking nothing new starts; a later round resumes.
		if (me.hasPendingMovement()) {
			return;
		}
		if (settings.isAutoLoot()) {
			TilePoint drop = nearest(WorldScreen.actionStack, Integer.MAX_VALUE);
			// A drop within REACH does not end the round, so fighting goes on beside it.
			if (drop != null && drop.getDistanceToPlayer() > REACH) {
				me.navigateTo(drop.cx, drop.cy);
				return;
			}
		}
		// A living monster target is kept whoever chose it; only without one is a new one searched
		// for.
		Monster monster = WorldScreen.target instanceof Monster && alive((Monster) WorldScreen.target) ? (Monster) WorldScreen.target : null;
		if (monster == null) {
			monster = findMonster(settings);
			// Recording the pick in chosen keeps the loop's own choice out of targetList. When
			// nothing is found, both become null.
			chosen = WorldScreen.target = monster;
		}
		if (monster == null) {
			return;
		} else if (monster.getDistanceToPlayer() > REACH) {
			me.navigateTo(monster.cx, monster.cy);
		} else if (now - lastCast > 400) {
			// A setting of 1 or more picks that bar slot, so setting 2 is slot 1. Setting 0 gives
			// -1, which lets the loop below take the first skill off cooldown whose mp cost can be
			// paid.
			int slot = settings.getAutoSkillLevel() - 1;
			for (int i = 0; slot < 0 && i < WorldScreen.activeBuffs.size(); i++) {
				SkillInstance skill = (SkillInstance) WorldScreen.activeBuffs.elementAt(i);
				if (skill.getRemainingCooldown() < 0 && me.mp >= skill.mpCost) {
					slot = i;
				}
			}
			// A slot past the end of the bar, or one still cooling down, casts nothing and leaves
			// lastCast unchanged, so the next round tries again at once.
			if (slot >= 0 && slot < WorldScreen.activeBuffs.size()
					&& ((SkillInstance) WorldScreen.activeBuffs.elementAt(slot)).getRemainingCooldown() < 0) {
				SettingsTab.fromSettings = true;
				WorldScreen.castSkillSlot(slot);
				lastCast = now;
			}
		}
	}

	/**
	 * Uses the first item of the type in the bag or the extension bag when the amount is under the
	 * percent of the full amount (a percent of 0 is off).
	 */
	private static boolean useItem(int type, int amount, int full, int percent) {
		// The comparison is done in long to avoid overflow. For example, hp 300 of 1000 at 50
		// percent gives 30000 < 50000, so a potion is used.
		if (amount * 100L >= (long) full * percent) {
			return false;
		}
		// The bag is searched before the extension bag; one item at most is sent per call.
		ItemInstance[][] containers = {Char.gI().arrItemBag, Char.gI().arrItemExtend};
		for (ItemInstance[] items : containers) {
			for (ItemInstance item : items) {
				if (item != null && item.getTemplate().type == type) {
					WorldScreen.sendRequest(item);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean alive(Monster m) {
		// A monster at zero hp, or with status 4 or 5, is never chosen, and a kept target with one
		// of these is dropped.
		return m.hp > 0 && m.status != 4 && m.status != 5;
	}

	private static Monster findMonster(SettingsTab settings) {
		// The range is unlimited unless autoState[8] is -1 and autoState[16] indexes RANGES. Index
		// 0 gives 200, 1 gives 400 and 2 gives 800, and any other index is also unlimited.
		int range = settings.autoState[8] != -1 || settings.autoState[16] < 0 || settings.autoState[16] >= RANGES.length ? Integer.MAX_VALUE
				: RANGES[settings.autoState[16]];
		Vector kinds = new Vector();
		for (int i = 0; i < WorldScreen.monsters.size(); i++) {
			Monster m = (Monster) WorldScreen.monsters.elementAt(i);
			// An empty targetList admits every kind; otherwise only the kinds the player targeted
			// before.
			if (alive(m) && (WorldScreen.targetList.isEmpty() || WorldScreen.targetList.contains(Short.valueOf(m.templateId)))) {
				kinds.addElement(m);
			}
		}
		// Elites (brand 1) and leaders (brand 2) first, when the auto game tab's options say so.
		for (int brand = 1; brand <= 2; brand++) {
			if (settings.autoState[100 + brand] != -1) {
				Vector first = new Vector();
				for (int i = 0; i < kinds.size(); i++) {
					if (((Monster) kinds.elementAt(i)).brandId == brand) {
						first.addElement(kinds.elementAt(i));
					}
				}
				// Brand 1 is checked before brand 2, and a hit in range wins at once; if neither
				// finds one, the nearest monster of any brand is taken.
				Monster m = (Monster) nearest(first, range);
				if (m != null) {
					return m;
				}
			}
		}
		return (Monster) nearest(kinds, range);
	}

	/**
	 * The point of the list nearest the player, within the range of where auto was switched on.
	 */
	private static TilePoint nearest(Vector points, int range) {
		TilePoint best = null;
		for (int i = 0; i < points.size(); i++) {
			TilePoint p = (TilePoint) points.elementAt(i);
			// The range is measured from SettingsTab.lastX/lastY, but the winner is the point
			// nearest the player; on a tie the earlier point stays.
			if (Utlis.getRange2(p.cx, p.cy, SettingsTab.lastX, SettingsTab.lastY) <= range
					&& (best == null || p.getDistanceToPlayer() < best.getDistanceToPlayer())) {
				best = p;
			}
		}
		return best;
	}
}
