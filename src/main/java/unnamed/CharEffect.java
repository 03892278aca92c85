/*
 * Tracks a timed buff or debuff against the local clock. startTime is set back by the time already
 * elapsed, so isExpired and the countdown in drawAt measure the whole duration. The owner's update
 * loop calls update, which removes the effect from the Monster buffs or Char vEffect list once it
 * has expired; a zero duration never expires. Names and descriptions come from an ItemOption built
 * from the code and value.
 */
package unnamed;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

/**
 * A buff or debuff on a character or monster: option code and value (as an item option), its
 * duration in ms (0 = until removed) and the local time it started. It sits where its icon was
 * last drawn, so a tap on the HUD finds it.
 */
public class CharEffect extends TilePoint {
	public short code;
	public byte type;
	public int duration;
	public long startTime;
	public int value;
	public Entity owner;
	public Vector subEffects = new Vector();

	/**
	 * elapsed is how long the effect has already run when it arrives.
	 */
	public CharEffect(int code, int duration, long elapsed, int value, Entity owner) {
		this.code = (short) code;
		this.duration = duration;
		// Example: a 10000 ms effect that arrives with elapsed 4000 expires 6000 ms from now.
		this.startTime = Utlis.time() - elapsed;
		this.value = value;
		this.owner = owner;
		// code must be a valid index into ItemOptionTemplate, or the constructor throws.
		this.type = DataCenter.gI().ItemOptionTemplate[code].type;
	}

	public final NamedItem getName() {
		return new NamedItem(0, this.getDescription());
	}

	public final String getDescription() {
		return new ItemOption(this.code + "," + this.value).getFullDescription();
	}

	public final boolean isVisible() {
		return this.duration > 0;
	}

	public final boolean isExpired() {
		return this.duration > 0 && Utlis.time() - this.startTime >= this.duration;
	}

	/**
	 * Drops the effect from its owner's list once its time is over.
	 */
	public final void update(Entity entity) {
		if (this.isExpired()) {
			if (entity instanceof Monster) {
				((Monster) entity).buffs.removeElement(this);
			} else if (entity instanceof Char) {
				((Char) entity).vEffect.removeElement(this);
			}
		}
	}

	public final void paint(CanvasRenderer g, int x, int y) {
		SpriteDrawer.drawSprite(g, this.code, 0, x, y, 3);
	}

	/**
	 * The HUD form: the icon with the seconds left under it.
	 */
	public final void drawAt(CanvasRenderer g, int x, int y) {
		this.paint(g, x, y);
		if (this.duration > 0) {
			// Integer division rounds the time left down, so 2500 ms left shows 2. Math.max keeps
			// it at 0 in the frame between expiry and removal.
			mFont.drawDefaultText(g, "" + Math.max(0, (this.duration - (Utlis.time() - this.startTime)) / 1000), x, y + 8, 2, -1);
		}
	}
}
