/*
 * Shows a 160x75 panel with a monster's name, level, element and any nonzero stats, and on
 * construction asks the server for those stats by sending packet 13 with the monster's entity id.
 * Until the reply comes, stats are all zero, so only the three header lines appear. read routes
 * the reply into whichever ItemTooltip is the world's current tooltip and rebuilds its lines,
 * which replaces both the wrapped lines and the scroll list. update4 removes the panel 5000 ms
 * after it opened or after the last press on it.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ItemTooltip extends AbstractWidgetGroup {

	private ScrollBar list;

	private NamedItem lines[];

	/**
	 * The 26 values in the order the reply packet carries them; buildLines treats 0 as "hide this
	 * stat".
	 */
	public int[] stats;

	/**
	 * Time from Utlis.time() that update4 measures the 5000 ms lifetime against; onPointerPressed
	 * moves it forward.
	 */
	private long openTime;

	public ItemTooltip(final int x, final int y, final WidgetContainer parent, final Monster possById) {
		this.stats = new int[26];
		super.parent = parent;
		setXY(x, y);
		this.openTime = Utlis.time();
		// The lines are built before the request is sent so draw has content at once; with stats
		// still zero this gives only name, level and element.
		buildLines(possById);
		try {
			final Packet packet = new Packet((byte) 13);
			packet.writeShort(possById.idEntity);
			packet.send();
		} catch (Exception ex) {
			// A send failure is only logged; the panel keeps showing the header lines until it
			// times out.
			Utlis.println(ex);
		}
	}

	/**
	 * The answer to 13: short idEntity, then the monster's 26 stats (int each), which fill the
	 * world's open tooltip; its lines are built again.
	 */
	public static void read(final Packet msg) {
		final Monster monster = Monster.find(msg.readShort());
		// If the monster is unknown or the current tooltip is not an ItemTooltip, the 26 ints that
		// follow the id are not read.
		if (monster != null && WorldScreen.getInstance().tooltip instanceof ItemTooltip) {
			final ItemTooltip tooltip = (ItemTooltip) WorldScreen.getInstance().tooltip;
			for (int i = 0; i < tooltip.stats.length; ++i) {
				tooltip.stats[i] = msg.readInt();
			}
			tooltip.buildLines(monster);
		}
	}

	/**
	 * Each call collects colour-tagged strings, wraps them to width - 10 (150 px at the fixed
	 * size), and replaces lines and list. The first string (the name) gets rank 0 and every other
	 * string gets rank 1, so draw can pick the font per wrapped row.
	 */
	public final void buildLines(final Monster monster) {
		final Vector items = new Vector();
		items.addElement("c#yellow" + monster.getTemplate().name);
		items.addElement("c#white" + Caption.if_ + " : " + monster.level);
		items.addElement(
				"c#white" + Caption.aT + " : " + Utlis.getElementColorCode(monster.idxKiemLoaiDung) + Caption.ro[monster.idxKiemLoaiDung - 1]);
		// Template types 9 and 10 show only the three header lines, whatever stats hold.
		if (monster.getTemplate().type != 10 && monster.getTemplate().type != 9) {
			if (this.stats[0] != 0) {
				// The first stat is shown as a range from 90% up to its value, with integer
				// division: 250 gives "225 - 250", and 33 gives 2970 / 100 = 29, so "29 - 33".
				items.addElement("c#white" + Caption.rd[0] + ": " + this.stats[0] * 90 / 100 + " - " + this.stats[0]);
			}
			if (this.stats[1] != 0) {
				items.addElement("c#white" + Caption.rd[2] + ": " + this.stats[1]);
			}
			if (this.stats[2] != 0) {
				items.addElement("c#white" + Caption.rd[3] + ": " + this.stats[2]);
			}
			if (this.stats[3] != 0) {
				items.addElement("c#white" + Caption.rd[4] + ": " + this.stats[3]);
			}
			if (this.stats[4] != 0) {
				items.addElement("c#white" + Caption.rd[5] + ": " + this.stats[4] + '%');
			}
			if (this.stats[5] != 0) {
				items.addElement("c#white" + Caption.rd[6] + ": " + this.stats[5]);
			}
			if (this.stats[6] != 0) {
				items.addElement("c#white" + Caption.rd[7] + ": " + this.stats[6]);
			}
			if (this.stats[7] != 0) {
				items.addElement("c#white" + Caption.rd[8] + ": " + this.stats[7]);
			}
			if (this.stats[8] != 0) {
				items.addElement("c#white" + Caption.rd[9] + ": " + this.stats[8]);
			}
			if (this.stats[9] != 0) {
				items.addElement("c#white" + Caption.rd[10] + ": " + this.stats[9]);
			}
			if (this.stats[10] != 0) {
				items.addElement("c#white" + Caption.rd[11] + ": " + this.stats[10]);
			}
			if (this.stats[11] != 0) {
				items.addElement("c#white" + Caption.rd[12] + ": " + this.stats[11]);
			}
			if (this.stats[12] != 0) {
				items.addElement("c#white" + Caption.rd[13] + ": " + this.stats[12]);
			}
			if (this.stats[13] != 0) {
				items.addElement("c#white" + Caption.rd[14] + ": " + this.stats[13]);
			}
			if (this.stats[14] != 0) {
				items.addElement("c#white" + Caption.rd[15] + ": " + this.stats[14]);
			}
			if (this.stats[15] != 0) {
				items.addElement("c#white" + Caption.re[0] + ": " + this.stats[15]);
			}
			if (this.stats[16] != 0) {
				items.addElement("c#white" + Caption.re[1] + ": " + this.stats[16]);
			}
			if (this.stats[17] != 0) {
				items.addElement("c#white" + Caption.re[2] + ": " + this.stats[17]);
			}
			if (this.stats[18] != 0) {
				items.addElement("c#white" + Caption.re[3] + ": " + this.stats[18]);
			}
			if (this.stats[19] != 0) {
				items.addElement("c#white" + Caption.re[4] + ": " + this.stats[19]);
			}
			if (this.stats[20] != 0) {
				items.addElement("c#white" + Caption.re[5] + ": " + this.stats[20]);
			}
			if (this.stats[21] != 0) {
				// From here on, the caption index runs one ahead of the stat index (stat 21 uses
				// re[7]), so caption re[6] is never shown.
				items.addElement("c#white" + Caption.re[7] + ": " + this.stats[21]);
			}
			if (this.stats[22] != 0) {
				items.addElement("c#white" + Caption.re[8] + ": " + this.stats[22] + '%');
			}
			if (this.stats[23] != 0) {
				items.addElement("c#white" + Caption.re[9] + ": " + this.stats[23] + '%');
			}
			if (this.stats[24] != 0) {
				items.addElement(
						"c#white" + Caption.re[10] + Caption.ro[monster.getNextElement() - 1] + ": " + this.stats[24]);
			}
			if (this.stats[25] != 0) {
				items.addElement(
						"c#white" + Caption.re[11] + Caption.ro[monster.getPrevElement() - 1] + ": " + this.stats[25]);
			}
		}
		// The size must be set before wrapping, because the wrap width is read from this.width.
		setSize(160, 75);
		final Vector v = new Vector();
		for (int i = 0; i < items.size(); ++i) {
			final String xx = String.valueOf(items.elementAt(i));
			if (i == 0) {
				final Vector wrap = mFont.wrapText(mFont.fontMedium, xx, this.width - 10);
				for (int j = 0; j < wrap.size(); ++j) {
					v.add(new NamedItem(0, (String) wrap.elementAt(j)));
				}
			} else {
				final Vector wrap = mFont.wrapText(mFont.fontLarge, xx, this.width - 10);
				for (int j = 0; j < wrap.size(); ++j) {
					v.add(new NamedItem(1, (String) wrap.elementAt(j)));
				}
			}
		}
		this.lines = new NamedItem[v.size()];
		for (int i = 0; i < v.size(); ++i) {
			this.lines[i] = (NamedItem) v.elementAt(i);
		}
		// The list is rebuilt with the new line count; draw spaces rows by its itemSize, and the
		// hit regions use its bounds.
		this.list = new ScrollBar((byte) 1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
	}

	@Override
	public final void draw(final CanvasRenderer g) {
		drawWindowBorder(g, 0, 0, this.width, this.height, 314, -11657441, -9490898);
		SpriteDrawer.drawSprite(g, 366, 0, 19, 0, 36);
		drawChild(g, this.list);
		for (int i = 0; i < this.lines.length; ++i) {
			// Rank 0 rows (the wrapped name) are drawn in the medium font and all others in the
			// large font, matching the fonts buildLines wrapped them with.
			if (this.lines[i].rank == 0) {
				mFont.drawTextWithMetrics(mFont.fontMedium, g, this.lines[i].label,
						6,
						5 + i * this.list.itemSize, 0, -1, -16777216);
			} else {
				mFont.drawTextWithMetrics(mFont.fontLarge, g, this.lines[i].label,
						6,
						5 + i * this.list.itemSize, 0, -1, -16777216);
			}
		}
		clearBackground(g);
	}

	@Override
	public final void update4() {
		this.list.animate();
		// A press resets openTime, so the panel closes 5 s after the last interaction rather than
		// 5 s after it opened.
		if (Utlis.time() - this.openTime >= 5000L) {
			super.parent.removeChild(this);
		}
	}

	@Override
	public final Vector buildHitRegions() {
		final Vector v = new Vector();
		v.addElement(new GuiEvent(1001, this.list.cx, this.list.cy,
				this.list.cx + this.list.width, this.list.cy + this.list.height, this.list, this));
		v.addElement(new GuiEvent(1002, this.list.cx, this.list.cy - 5,
				this.list.cx + this.list.width, this.list.cy + this.list.height + 5, this.list, this));
		return v;
	}

	@Override
	public final void onPointerPressed(final GuiEvent ev, final int x, final int y) {
		this.openTime = Utlis.time();
	}
}
