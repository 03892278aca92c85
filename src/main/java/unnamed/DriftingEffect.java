/*
 * Animates a drifting background sprite inside an area of areaWidth by areaHeight. Construction
 * places the sprite and reset(true) picks its per-tick steps according to moveType. Each update
 * moves the sprite left by stepX and down by stepY until it leaves past the left edge or below the
 * area, then reset(false) places it again. Types 1 and 4 tile a strip of copies using index,
 * effectWidth/effectHeight and spawnSpan. render can clip to the setClip rectangle and restores
 * full-screen bounds afterwards.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;

public class DriftingEffect extends Entity
{
	public FloatingText2 sprite;
	/**
	 * Only set in the constructors, so the pattern chosen in reset stays fixed for the object's
	 * life.
	 */
	private byte moveType;
	private byte maxDx;
	private byte maxDy;
	/**
	 * Positive stepX moves the sprite left and positive stepY moves it down, because update
	 * subtracts and adds them respectively.
	 */
	private byte stepX;
	private byte stepY;
	private int areaWidth;
	private int areaHeight;
	/**
	 * Tile size for strip types, set only for the sprite ids listed in the constructor; otherwise
	 * it stays 0.
	 */
	private int effectWidth;
	private int effectHeight;
	/**
	 * Number of tiles in a strip; on wrap a tile jumps this many tile lengths.
	 */
	private int spawnSpan;
	/**
	 * A clip of zero width and zero height means render draws without clipping.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	public DriftingEffect(int spriteId, int maxDx, int maxDy, int moveType, int index, int spawnSpan, int areaWidth, int areaHeight)
	{
		this.sprite = new FloatingText2(spriteId, Utlis.nextInt(areaWidth), Utlis.nextInt(areaHeight), -1);
		if (moveType == 1)
		{
			if (spriteId == 2)
			{
				this.effectWidth = 269;
				this.effectHeight = 150;
			}
			else if (spriteId == 229)
			{
				this.effectWidth = 112;
				this.effectHeight = 10;
			}

			// Tiles sit side by side. For example, sprite 2 with index 3 gets cx = 807 - 134 = 673
			// and cy = areaHeight - 75.
			this.sprite.cx = (short) (index * this.effectWidth - this.effectWidth / 2);
			this.sprite.cy = (short) (areaHeight - this.effectHeight / 2);
		}
		else if (moveType == 4)
		{
			if (spriteId == 242)
			{
				this.effectWidth = 32;
				this.effectHeight = 146;
			}

			// Vertical strip: centred on the map width, with tiles stacked by index, so sprite 242
			// with index 2 starts at cy 292.
			this.sprite.cx = (short) (WorldScreen.getInstance().mapWidth / 2);
			this.sprite.cy = (short) (index * this.effectHeight);
		}

		this.maxDx = (byte) maxDx;
		this.maxDy = (byte) maxDy;
		this.moveType = (byte) moveType;
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.spawnSpan = spawnSpan;
		// reset must run after the fields above are set, because it reads the step limits, the
		// type and the area size.
		this.reset(true);
	}

	public DriftingEffect(int spriteId, int maxDx, int maxDy, int moveType, int index, int spawnSpan, int offsetX, int areaWidth, int areaHeight)
	{
		// This variant always uses type 8 with steps limited to 8 and a spawnSpan of 95.
		this.sprite = new FloatingText2(spriteId, offsetX + Utlis.nextInt(areaWidth), Utlis.nextInt(areaHeight), -1);
		this.maxDx = 8;
		this.maxDy = 8;
		this.moveType = 8;
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.spawnSpan = 95;
		this.reset(true);
	}

	public final void setClip(int x, int y, int width, int height)
	{
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
	}

	public final void setX(int x)
	{
		this.sprite.cx = (short) x;
	}

	public final void setY(int y)
	{
		this.sprite.cy = (short) y;
	}

	// Picks new steps; on the first call the sprite goes anywhere in the area, later it re-enters from an edge
	private void reset(boolean initial)
	{
		if (this.moveType == 0)
		{
			// Type 0 drifts only left; on wrap it re-enters 100 px beyond the right edge at a
			// random height.
			this.stepX = (byte) Utlis.nextInt(1, this.maxDx);
			this.stepY = 0;
			if (!initial)
			{
				this.sprite.setXY(this.areaWidth + 100, Utlis.nextInt(this.areaHeight));
				return;
			}

			this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
		}
		else
		{
			if (this.moveType == 1)
			{
				this.stepX = this.maxDx;
				this.stepY = 0;
				if (!initial)
				{
					// cx += span*w - stepX equals this tick's leftward step plus a jump of
					// spawnSpan tiles, keeping tiles evenly spaced. For example, w 112, span 5 and
					// stepX 2 move cx by 558.
					this.sprite.cx += (short) (this.spawnSpan * this.effectWidth - this.stepX);
					return;
				}
			}
			else if (this.moveType == 4)
			{
				this.stepX = 0;
				this.stepY = this.maxDy;
				if (!initial)
				{
					// The mirror of type 1 vertically: the tile moves up spawnSpan tile heights
					// while still taking this tick's downward step.
					this.sprite.cy -= (short) (this.spawnSpan * this.effectHeight - this.stepY);
					return;
				}
			}
			else
			{
				if (this.moveType == 2)
				{
					this.stepX = (byte) Utlis.nextInt(1, this.maxDx);
					this.stepY = (byte) Utlis.nextInt(1, this.maxDy);
					if (!initial)
					{
						// Types 2, 3, 5, 6, 7 and 8 all re-enter at the top edge at a random x.
						this.sprite.setXY(Utlis.nextInt(this.areaWidth), 0);
						return;
					}

					this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
					return;
				}

				if (this.moveType == 3 || this.moveType == 6)
				{
					this.stepX = (byte) Utlis.nextInt(1, this.maxDx);
					this.stepY = (byte) (this.maxDy + Utlis.nextInt(1, 5));
					if (!initial)
					{
						this.sprite.setXY(Utlis.nextInt(this.areaWidth), 0);
						return;
					}

					this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
					return;
				}

				if (this.moveType == 8)
				{
					// Type 8 may draw a negative stepX, so these sprites can also drift right.
					this.stepX = (byte) Utlis.nextInt(-this.maxDx, this.maxDx);
					this.stepY = (byte) (this.maxDy + Utlis.nextInt(1, 5));
					if (!initial)
					{
						this.sprite.setXY(Utlis.nextInt(this.areaWidth), 0);
						return;
					}

					this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
					return;
				}

				if (this.moveType == 7)
				{
					// Type 7 never assigns stepX, which keeps its default 0, so it falls straight
					// down.
					this.stepY = (byte) (this.maxDy + Utlis.nextInt(1, 15));
					if (!initial)
					{
						this.sprite.setXY(Utlis.nextInt(this.areaWidth), 0);
						return;
					}

					this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
					return;
				}

				if (this.moveType == 5)
				{
					this.stepX = (byte) Utlis.nextInt(1, this.maxDx);
					this.stepY = (byte) (this.maxDy + Utlis.nextInt(1, 3));
					if (!initial)
					{
						this.sprite.setXY(Utlis.nextInt(this.areaWidth), 0);
						return;
					}

					this.sprite.setXY(Utlis.nextInt(this.areaWidth), Utlis.nextInt(this.areaHeight));
				}
			}
		}
	}

	@Override
	public int getLeft()
	{
		// For horizontal strips the box extends effectWidth either side of cx; other types use the
		// sprite's own box.
		return this.moveType == 1 ? this.sprite.cx - this.effectWidth : this.sprite.getLeft();
	}

	@Override
	public int getTop()
	{
		return this.moveType == 4 ? this.sprite.cy - this.effectHeight : this.sprite.getTop();
	}

	@Override
	public int getRight()
	{
		return this.moveType == 1 ? this.sprite.cx + this.effectWidth : this.sprite.getRight();
	}

	@Override
	public int getBottom()
	{
		return this.moveType == 4 ? this.sprite.cy + this.effectHeight : this.sprite.getBottom();
	}

	public final void update()
	{
		this.sprite.update();
		// The wrap test uses the sprite's own edges, even for strips; a tick that wraps replaces
		// that tick's movement with reset.
		if (this.sprite.getRight() >= 0 && this.sprite.getTop() <= this.areaHeight)
		{
			this.sprite.cx -= this.stepX;
			this.sprite.cy += this.stepY;
		}
		else
		{
			this.reset(false);
		}

	}

	@Override
	public void render(CanvasRenderer renderer)
	{
		// The offsets are saved before clipping so they can be restored once the clip is undone.
		int savedX = renderer.offsetX;
		int savedY = renderer.offsetY;
		if (this.clipWidth != 0 || this.clipHeight != 0)
		{
			renderer.setBounds(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}

		this.sprite.draw(renderer, 0, 0);
		if (this.clipWidth != 0 || this.clipHeight != 0)
		{
			// Zeroes the translation, restores full-screen bounds and then reapplies the saved
			// offset, so later draws are not clipped.
			renderer.translate(-renderer.offsetX, -renderer.offsetY);
			renderer.translate(0, 0);
			renderer.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
			renderer.translate(savedX, savedY);
		}

	}

	@Override
	public void renderShadow(CanvasRenderer renderer)
	{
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

	@Override
	public int getFrameIndex()
	{
		return this.sprite.getFrame().index;
	}
}
