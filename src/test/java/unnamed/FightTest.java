/*
 * Plays a full fight against the map's first monster. Skill bar buttons are pressed, the monster's
 * hp is checked against a damage formula after each cast, and the test waits for the monster's
 * death, its drop, its return, and a pick-up. Every world change runs on the libGDX render thread
 * through onRenderThread or Gdx.app.postRunnable, while StandIn.waitFor polls for the server's
 * answers. The helpers read shared statics of WorldScreen and Char, so the order of steps matters:
 * the buff pressed first counts in every damage check that follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import dnd.Char;

import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fighting against the stand-in of stubs/: the skill bar filled from the character's skills, a
 * buff, casts at a monster through the bar's slots and their cooldown, the monster's death with
 * exp and a drop on the ground, the refusal of a cast at the dead monster, and its return; the
 * drop sent with the map again and picked up.
 */
public class FightTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Fighter");
	}

	@AfterClass
	public static void stop() {
		StandIn.stop();
	}

	/**
	 * Posts the job to the render thread and blocks until it has run, so the state it changed can
	 * be asserted at once.
	 */
	private static void onRenderThread(Runnable job) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			job.run();
			done.countDown();
		});
		done.await();
	}

	/**
	 * What a click on the skill bar's slot does.
	 */
	private static void press(int slot) throws InterruptedException {
		for (Object child : WorldScreen.getInstance().children) {
			// Slot buttons carry action 15 + slot, so slot 2 is the button with action 17; its
			// first hit region is passed as the click's event.
			if (child instanceof Button && ((Button) child).actionId == 15 + slot) {
				Button button = (Button) child;
				onRenderThread(() -> button.onPointerPressed((GuiEvent) button.buildHitRegions().get(0), 0, 0));
			}
		}
	}

	private static int carried() {
		int n = 0;
		for (ItemInstance item : Char.gI().arrItemBag) {
			// A wearable item counts as one, and any other item counts by its use count, so a
			// sword plus a stack of 5 gives 6.
			n += item == null ? 0 : item.isWearable() ? 1 : item.getUseCount();
		}
		return n;
	}

	private static SkillInstance skill(int slot) {
		// The test expects activeBuffs to hold the three bar skills in slot order.
		return (SkillInstance) WorldScreen.activeBuffs.get(slot);
	}

	private static int damage(int slot, Monster monster) {
		// Expected damage is the skill's maxLevel minus twice the monster's level, plus each
		// effect's value; for example, maxLevel 30, level 5 and one effect of 4 give 24.
		int damage = skill(slot).maxLevel - 2 * monster.level;
		for (Object buff : Char.gI().vEffect) {
			damage += ((CharEffect) buff).value;
		}
		return damage;
	}

	@Test
	public void castsAtAMonsterUntilItDiesDropsAnItemAndComesBack() throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		assertEquals(3, WorldScreen.skills.length);
		assertSame(WorldScreen.skills[0], Char.gI().currentSkill);
		assertEquals(3, WorldScreen.activeBuffs.size());
		// Slot 2 is the buff, and waiting for its single effect makes that effect count in every
		// damage check below.
		press(2);
		StandIn.waitFor(() -> Char.gI().vEffect.size() == 1);

		Monster monster = (Monster) WorldScreen.monsters.get(0);
		// A click at the monster's centre minus the camera offset selects it as target.
		onRenderThread(() -> world.onPointerPressed(new GuiEvent(2001, 0, 0, 400, 240, null, world),
				monster.getCenterX() - WorldScreen.camX, monster.getCenterY() - WorldScreen.camY));
		assertSame(monster, WorldScreen.target);
		// The expected mp after one cast of slot 1, and the expected hp after one hit back costing
		// the monster's level.
		int mp = Char.gI().mp - skill(1).mpCost;
		int hp = Char.gI().hp - monster.level, full = Char.gI().hpFull;
		// a fight's state carries the full hp, which a level-up raises
		Char.gI().hpFull = 0;
		press(1);
		// The second press comes during the cooldown, and readyTime must stay the same, so no
		// second cast starts.
		long ready = skill(1).readyTime;
		press(1);
		assertEquals(ready, skill(1).readyTime);
		StandIn.waitFor(() -> monster.hp < monster.maxHp);
		assertEquals(monster.maxHp - damage(1, monster), monster.hp);
		assertEquals(mp, Char.gI().mp);
		assertEquals(hp, Char.gI().hp);
		assertEquals(full, Char.gI().hpFull);

		// Each round waits for a negative remaining cooldown, casts slot 0, and checks the hp
		// drop; Math.max holds the last hit at 0.
		while (monster.hp > 0) {
			int before = monster.hp;
			StandIn.waitFor(() -> skill(0).getRemainingCooldown() < 0);
			press(0);
			StandIn.waitFor(() -> monster.hp < before);
			assertEquals(Math.max(0, before - damage(0, monster)), monster.hp);
		}
		// The test waits for status 4 and a single entry on actionStack, which is the drop; the
		// drop then moves to the monster's cell, and the character's exp must equal the monster's.
		StandIn.waitFor(() -> monster.status == 4 && WorldScreen.actionStack.size() == 1);
		ActorSprite drop = (ActorSprite) WorldScreen.actionStack.get(0);
		assertNotNull(drop.getName());
		StandIn.waitFor(() -> drop.cx == monster.cx && drop.cy == monster.cy);
		assertEquals(monster.exp, Char.gI().exp);

		StandIn.waitFor(() -> skill(0).getRemainingCooldown() < 0);
		// A cast at the dead target is answered with a MessageDialog2.
		press(0);
		StandIn.waitFor(() -> world.currentScreen instanceof MessageDialog2);

		// The return is a new Monster object with the same idEntity, full hp, and not invincible.
		StandIn.waitFor(() -> WorldScreen.monsters.get(0) != monster);
		Monster back = (Monster) WorldScreen.monsters.get(0);
		assertEquals(monster.idEntity, back.idEntity);
		assertEquals(back.maxHp, back.hp);
		assertFalse(back.isInvincible());
		// the target is the monster back, which the next cast hits
		assertSame(back, WorldScreen.target);
		StandIn.waitFor(() -> skill(0).getRemainingCooldown() < 0);
		press(0);
		StandIn.waitFor(() -> back.hp < back.maxHp);

		// the drop comes with the map again (in another zone, as the map window asks), and the
		// pick-up key walks to it, which puts it into the bag
		Gdx.app.postRunnable(() -> DialogScreen.class.cast(world.currentScreen).closeScreen());
		// The count is taken before the zone change, so the pick-up shows as exactly one more.
		int items = carried();
		// Packet -7 with byte 1 changes zone; the wait checks that buffId becomes 1 and that a new
		// drop object came with the map.
		Packet zone = new Packet((byte) -7);
		zone.writeByte(1);
		zone.send();
		StandIn.waitFor(() -> WorldScreen.buffId == 1 && !WorldScreen.actionStack.isEmpty() && WorldScreen.actionStack.get(0) != drop);
		// The F key through HotkeyManager walks to the drop, which leaves actionStack before the
		// bag count rises.
		Gdx.app.postRunnable(() -> world.offset.onAction(HotkeyManager.map(Input.Keys.F)));
		StandIn.waitFor(() -> WorldScreen.actionStack.isEmpty());
		StandIn.waitFor(() -> carried() == items + 1);
	}
}
