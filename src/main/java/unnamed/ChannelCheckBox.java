package unnamed;

import dnd.mFont;

import java.util.Vector;

/**
 * A toggle box with a label. When hidden it is not drawn, has no hit
 * region and ignores presses. When selected it stays visible but inert.
 */
public class ChannelCheckBox extends BaseWidget
{
	private String text;

	private int itemId;

	public boolean checked;

	private short iconIndex;

	public boolean locked;

	public ChannelCheckBox(int i, int j, String s,
			WidgetContainer softkey, int k)
	{
		iconIndex = 8;
		text = s;
		parent = softkey;
		itemId = k;
		setXY(i, j);
		// The width is 20 px for the box sprite plus the label width.
		setSize(20 + mFont.getTextWidth(mFont.fontLarge, s), 16);
	}

	@Override
	public final void setSelected(boolean flag)
	{
		selected = flag;
	}

	@Override
	public final void setHidden(boolean flag)
	{
		hidden = flag;
	}

	@Override
	public final void update4()
	{
	}

	@Override
	public final void draw(CanvasRenderer g)
	{
		if (!hidden)
		{
			short word1 = iconIndex;
			if (isLockedOrPressed())
			{
				g.setGrayTint();
			}
			SpriteDrawer.drawSprite(g, word1, 0, 0, 0, 20);
			if (isLockedOrPressed())
			{
				g.restoreTint();
			}
			if (isLockedOrPressed())
			{
				mFont.drawTextWithOutline(mFont.fontLarge,
						g, text, 21, 8, 0, -1,
						0xff000000);
			} else if (selected)
			{
				mFont.drawTextWithOutline(mFont.fontLarge,
						g, text, 20, 7, 0, -3089954,
						0xff000000);
			} else
			{
				mFont.drawTextWithOutline(mFont.fontLarge,
						g, text, 20, 7, 0, -1, 0xff000000);
			}
			if (checked)
			{
				SpriteDrawer.drawSprite(g, 9, 0, 2, 3, 20);
			}
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent ee, int i,
			int j)
	{
		if (!selected && !hidden)
		{
			// checked flips before the parent is notified, so the parent reads the new state. The
			// event type passed is itemId.
			checked = !checked;
			super.parent.onEvent(ee.type, Boolean.valueOf(checked),
					this);
			AudioManager.getInstance().playConfirmSound();
		}
	}

	@Override
	public final Vector buildHitRegions()
	{
		Vector vector = new Vector();
		if (!selected && !hidden)
		{
			vector.addElement(new GuiEvent(itemId, 0, 0, width,
					height, null, this));
		}
		return vector;
	}

	/**
	 * True only for an interactive box that is locked or isPressed(). Such a box is drawn
	 * gray-tinted with its label shifted one pixel.
	 */
	private boolean isLockedOrPressed()
	{
		if (!selected && !hidden)
		{
			if (locked)
			{
				return true;
			}
			return isPressed();
		}
		return false;
	}
}
