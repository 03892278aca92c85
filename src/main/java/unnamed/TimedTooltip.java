/*
 * Builds a small timed popup from one text. The constructor limits keyword occurrences, wraps the
 * text and sizes the box. placeAt centers it above a point and reports expiry, and draw paints a
 * tinted frame, a pointer sprite and the centered lines.
 */
package unnamed;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class TimedTooltip extends BaseWindow
{
	private long createdTime;

	private String lines[];

	public TimedTooltip(String s)
	{
		items = new Vector();
		lineHeight = 8;
		setSize(80, 20);
		// Strip keyword occurrences from the text beyond the fourth one.
		boolean flag = true;
		// Each pass counts keyword hits in a lowercase copy. It erases each hit and resets j to
		// -1, so repeated hits are counted too. The fifth hit removes that keyword's first
		// occurrence from s and starts a new pass. An exception ends the loop.
		while (flag)
		{
			try
			{
				String lower = s.toLowerCase();
				flag = false;
				int i = 0;
				for (int j = 0; j < KeywordTable.entries.length; j++)
				{
					int k;
					if ((k = lower.indexOf(KeywordTable.entries[j].text)) >= 0)
					{
						if (++i > 4)
						{
							int pos = s.toLowerCase().indexOf(KeywordTable.entries[j].text);
							s = s.substring(0, pos)
									+ s.substring(pos + KeywordTable.entries[j].text.length(), s.length());
							flag = true;
							break;
						}
						lower = lower.substring(0, k)
								+ lower.substring(k + KeywordTable.entries[j].text.length(), lower.length());
						j = -1;
					}
				}

			} catch (Exception exception)
			{
				break;
			}
		}
		int i = items.size() * 20;
		createdTime = Utlis.time();
		// The text wraps at width 70, and the box then shrinks to the widest line plus 10, never
		// below 40.
		String as[] = mFont.wrapTextToArray(
				mFont.fontDefault, s, width - 10);
		lines = as;
		int l;
		if ((l = mFont.getMaxTextWidth(mFont.fontDefault, lines)) + 10 < width)
		{
			width = (short) (l + 10);
		}
		if (width < i)
		{
			width = (short) i;
		}
		// The height allows one line more than the text, so two lines give 24.
		height = (short) (lineHeight * as.length + lineHeight);
		if (lineHeight * as.length + lineHeight > 20)
		{
			height = (short) (lineHeight * as.length + lineHeight);
		}
		if (items.size() > 0)
		{
			height += 16;
		}
		if (width < 40)
		{
			width = 40;
		}
		if (height < 20)
		{
			height = 20;
		}
	}

	public final boolean placeAt(int i, int j)
	{
		cx = (short) (i - width / 2);
		cy = (short) (j - height - 7);
		// The position is updated before the age check, so an expired popup is still placed.
		if (Utlis.time() - createdTime > 10000L)
		{
			return true;
		}
		return false;
	}

	public final void draw(CanvasRenderer g)
	{
		g.setTintColor(-7056866);
		drawDialogFrameSimple(g, cx, cy, width, height,
				-12, 380, -12);
		SpriteDrawer
				.drawSprite(g, 381, 0, cx
						+ width / 2 + 3, cy + height + 7, 33);
		g.resetTint();
		for (int i = 0; i < lines.length; i++)
		{
			mFont.drawTextWithMetrics(mFont.fontDefault, g,
					lines[i], cx + width / 2, cy
							+ lineHeight + i
							* lineHeight, 2,
					-1, 0);
		}
	}

	private Vector items;

	private int lineHeight;
}
