/*
 * Plays one WingAnimation at a map point, drawn centred at cx, cy plus the animation's vertical
 * offset. getAnimation fetches the animation lazily, fetches it again whenever animationId
 * changes, and restarts at frame 0. advance runs once per update: it moves one frame every speed
 * ticks and uses up one life for each full loop. draw stops once lives reaches 0. The bounds are a
 * 20 x 20 box around cx, cy.
 */
package unnamed;

/**
 * A playing effect animation (WingAnimation data) at a map point. lives counts the loops left; -1
 * loops for ever and 0 means finished.
 */
public class FloatingText2 extends Entity {
	public int animationId;
	public byte lives;
	public boolean mirrored;
	private int frameIndex;
	private int tick;
	private WingAnimation animation;

	public FloatingText2(int animationId, int x, int y) {
		this(animationId, x, y, 1);
	}

	public FloatingText2(int animationId, int x, int y, int loops) {
		this.animationId = animationId;
		// The loop count is narrowed to a byte, so it must lie within -128 to 127.
		this.lives = (byte) loops;
		this.setXY(x, y);
		this.setSize(20, 20);
	}

	public final WingAnimation getAnimation() {
		if (this.animation == null || this.animation.id != this.animationId) {
			this.animation = ItemInstance.getWingAnimation(this.animationId);
			if (this.animation == null) {
				// When no animation is stored for the id, a new WingAnimation is built from the
				// id, so callers never get null.
				this.animation = new WingAnimation(this.animationId, 1, 0);
			}
			this.frameIndex = 0;
		}
		return this.animation;
	}

	public final WingAnimation getFrame() {
		return this.getAnimation();
	}

	public final boolean isFinished() {
		return this.lives == 0;
	}

	public final void advance() {
		WingAnimation a = this.getAnimation();
		// Example: with speed 3, the frame changes on every third call. A finished effect stops
		// counting ticks.
		if (this.isFinished() || ++this.tick < a.speed) {
			return;
		}
		this.tick = 0;
		if (++this.frameIndex >= a.frames.length) {
			this.frameIndex = 0;
			// A life count of -1 is never decremented, so it loops for ever; 1 reaches 0 after one
			// full pass.
			if (this.lives > 0) {
				this.lives--;
			}
		}
	}

	public final void update() {
		this.advance();
	}

	public final void draw(CanvasRenderer g, int x, int y) {
		if (!this.isFinished()) {
			WingAnimation a = this.getAnimation();
			// A mirrored effect passes 2 instead of 0 as the sprite transform; x and y move the
			// map point into screen space.
			SpriteDrawer.drawSprite(g, a.frames[this.frameIndex], this.mirrored ? 2 : 0, this.cx + x, this.cy + y + a.offset, 3);
		}
	}

	public final void renderAt(CanvasRenderer g, int x, int y) {
		this.draw(g, x, y);
	}

	@Override
	public void render(CanvasRenderer g) {
		this.draw(g, 0, 0);
	}

	@Override
	public void renderShadow(CanvasRenderer g) {
	}

	@Override
	public int getLeft() {
		return this.cx - this.width / 2;
	}

	@Override
	public int getRight() {
		return this.cx + this.width / 2;
	}

	@Override
	public int getTop() {
		return this.cy - this.height / 2;
	}

	@Override
	public int getBottom() {
		return this.cy + this.height / 2;
	}

	@Override
	public int getFrameIndex() {
		return this.getAnimation().index;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getSubType() {
		return null;
	}
}
