/*
 * World object drawn from a sprite frame. Its bounds and draw size come from WorldScreen's frame
 * table, indexed by spriteId. render draws an attached overlay or animation instead when one is
 * set. Otherwise it draws the frame, tick-driven and flipped vertically for sprite 302, and turned
 * by direction for any other sprite.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

public class SpriteObject extends Entity
{
    public byte direction;
    public short spriteId;
    public short variant;
    public short state;
    public SkillEffect animation;
    public Monster overlay;
    private int frameIndex;

    /**
     * Returns null when the frame table is absent or the lookup throws, for example for an id
     * beyond its length.
     */
    public final PositionData getFrameData()
    {
        try
        {
            if (WorldScreen.getInstance().frames == null)
            {
                return null;
            }
            return WorldScreen.getInstance().frames[this.spriteId];
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public SpriteObject(int id)
    {
        this.spriteId = (short) id;
        // The constructor reads the entry's direction, so the table must be loaded and hold this
        // id when the object is created.
        this.frameIndex = this.getFrameData().direction;
    }

    @Override
    public int getLeft()
    {
        // Bounds centre the frame width on cx and put the full height above cy; a 40x60 frame at
        // (100,200) spans x 80 to 120 and y 140 to 200.
        return this.cx - this.getFrameData().x / 2;
    }

    @Override
    public int getRight()
    {
        return this.cx + this.getFrameData().x / 2;
    }

    @Override
    public int getTop()
    {
        return this.cy - this.getFrameData().y;
    }

    @Override
    public int getBottom()
    {
        return this.cy;
    }

    @Override
    public void render(CanvasRenderer d)
    {
        if (this.overlay != null)
        {
            this.overlay.render(d);
            return;
        }
        if (this.animation != null)
        {
            this.animation.render(d);
            return;
        }
        if (this.spriteId == 302)
        {
            d.flipY = true;
            // The drawn frame advances once every 50 game ticks.
            SpriteDrawer.drawFrameSized(d, this.spriteId, DataCenter.gI().gameTick / 50, this.cx, this.cy, this.getFrameData().x, this.getFrameData().y);
            d.flipY = false;
        }
        else
        {
            SpriteDrawer.drawFrameSized(d, this.spriteId, Utlis.getRotationAngle(this.direction), this.cx, this.cy, this.getFrameData().x, this.getFrameData().y);
        }
    }

    @Override
    public void renderShadow(CanvasRenderer d)
    {
    }

    @Override
    public int getFrameIndex()
    {
        return this.frameIndex;
    }

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public String getSubType()
	{
		return null;
	}

	@Override
	public String getType()
	{
		return null;
	}
}
