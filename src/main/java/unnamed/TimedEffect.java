/*
 * Short-lived sprite drawn at a copied entity's position, with its alpha taken from lifetime.
 * update lowers lifetime by 2 on calls where Utlis.time() is odd. Once lifetime reaches 0, the
 * next update removes the effect from the shared nearbyEntities list. Bounds are all zero and the
 * name getters return null, so only rendering and expiry matter.
 */
package unnamed;

import dnd.Utlis;

public class TimedEffect extends Entity {

    public TimedEffect(Entity source) {
        setXY(source.cx, source.cy);
        this.direction = source.dir;
        // Starting at 100 and dropping by 2, it reaches exactly 0 after 50 decrements.
        this.lifetime = 100;
        // The effect lives in its source's list, so update drops it from there.
        this.nearbyEntities = source.nearbyEntities;
        frame = 553;
    }

    @Override
    public void render(CanvasRenderer gfx) {
        // Alpha is taken from lifetime before drawing and reset to 1.0 afterwards, so later draws
        // are not faded.
        gfx.setAlpha(this.lifetime);
        SpriteDrawer.drawSprite(gfx, this.frame, 0, this.cx, this.cy, 3);
        gfx.alpha = 1.0F;
    }

    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public int getRight() {
        return 0;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public int getBottom() {
        return 0;
    }

    private int lifetime;
    
    private int direction;

    private int frame;

    public final void update() {
        if (this.lifetime > 0) {
            // Decrements only when Utlis.time() is odd, so the lifespan in update calls varies
            // with when update runs.
            if ((Utlis.time() % 2L) == 1L) {
                this.lifetime -= 2;
            }
        } else {
            this.nearbyEntities.remove(this);
        }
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

    @Override
    public void renderShadow(CanvasRenderer gfx) {
    }

    @Override
    public int getFrameIndex() {
        return 4;
    }

}
