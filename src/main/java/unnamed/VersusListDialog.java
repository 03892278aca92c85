/*
 * Shows a scrolling table of ranked versus entries read from a server packet: a short count, then
 * for each entry a short rank, two strings and an int. Each row shows rank, title, "vs",
 * description and count under a header strip of column captions. Tapping a row opens a one-option
 * menu at the pointer. Choosing that option comes back as command 2002, which sends packet -40
 * carrying that row's rank.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class VersusListDialog extends BaseDialog {
	private RankEntry[]		entries;
	private ScrollBar		list;

	public VersusListDialog(AbstractMenuScreen script, Packet packet) {
		try {
			this.screen = script;
			this.setDialogSize(310, 218);
			dialogActive = false;

			// The leading short is the row count; a read error jumps to the empty catch before the
			// ScrollBar below is created.
			this.entries = new RankEntry[packet.reader.stream.readShort()];
			for (int i = 0; i < entries.length; i++) {
				this.entries[i] = new RankEntry();
				this.entries[i].rank = packet.reader.stream.readShort();
				this.entries[i].title = packet.reader.readString();
				this.entries[i].description = packet.reader.readString();
				this.entries[i].count = packet.reader.stream.readInt();
			}
			// The list starts 28 px below the title to leave room for the header strip; 22 px rows
			// in 154 px show 7 rows at a time.
			this.list = new ScrollBar((byte) 1, 4, getTitleHeight() + 28, width - 8, 154, 22, entries.length);
		} catch (Exception e) {
		}
	}

	@Override
	public final void update4() {
		this.list.animate();
	}

	@Override
	public final void onCommand(int id, Object data, BaseScreen source) {
		switch (id) {
			case 2002: {
				final MenuData ctxData = (MenuData) data;
				try {
					// menuId selects the row; an out-of-range index throws and is caught, so no
					// packet is sent.
					final RankEntry entry = entries[ctxData.menuId];

					final Packet packet = Packet.createPacket123((byte) -40);
					packet.writeShort(entry.rank);
					packet.send();
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	public final void onAction(int action) {
	}

	@Override
	public final Vector buildHitRegions() {
		final Vector region = super.buildHitRegions();
		// Row taps arrive as type 1003 in onPointerPressed.
		region.addElement(this.list.createEvent(1003, this));
		return region;
	}

	@Override
	public final void draw(CanvasRenderer g) {

		this.drawDialogWithOptions(g, cx, cy, width, height, Caption.pv, (byte) 2, dialogActive);

		this.drawChildAt(g, this.list);
		// The header strip sits 28 px above the list, and its captions at x 44, 110, width-110 and
		// width-44 line up with the row columns below.
		this.drawDialogFrameSimple(g, 0, -28, this.list.width, 28, -11, 55, 56);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.rF[0], 44, -15, 2, 0xffffe6a8, 0xff633600);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.ce, 110, -15, 2, 0xffffe6a8, 0xff633600);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.ce, width - 110, -15, 2, 0xffffe6a8,
				0xff633600);
		mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.px, width - 44, -15, 2, 0xffffe6a8,
				0xff633600);

		this.drawChild(g, this.list);

		for (int i = 0; i < this.list.itemCount; i++) {
			// Rows scrolled out of view are skipped.
			if (!this.list.isVisibleIndex(i)) {
				continue;
			}

			if (i == this.list.hoverIndex) {
				g.setOpaqueTint(0xc8722a);
				g.drawSolidRect(5, i * this.list.itemSize, this.list.width - 10, this.list.itemSize);
			}
			final RankEntry entry = this.entries[i];
			mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(entry.rank), 44,
					8 + i * this.list.itemSize, 2, 0xffc8ff87, 0xff000000);
			mFont.drawTextWithOutline(mFont.fontLarge, g, entry.title, 110, 8 + i * this.list.itemSize, 2,
					0xffc8ff87, 0xff000000);

			// "vs" sits at a fixed x of 150, between the title and description columns.
			mFont.drawTextWithOutline(mFont.fontLarge, g, "vs", 150, 8 + i * this.list.itemSize, 2,
					0xffc8ff87, 0xff000000);
			mFont.drawTextWithOutline(mFont.fontLarge, g, entry.description, width - 110, 8 + i * this.list.itemSize,
					2, 0xffc8ff87, 0xff000000);
			mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(entry.count), width - 44,
					8 + i * this.list.itemSize, 2, 0xffc8ff87, 0xff000000);
		}

		clearBackground(g);
		// Scroll track drawn last, over the rows.
		this.list.renderScrollTrackAt(g, -15, -10);

	}

	@Override
	public final void onPointerPressed(GuiEvent hit, int px, int py) {
		super.onPointerPressed(hit, px, py);
		switch (hit.type) {
			case 1001:
				break;
			case 1003: {
				if (hit.target.hoverIndex >= 0) {
					final int pointX = px;
					final int pointY = py;
					final int index = hit.target.hoverIndex;
					final Vector elements = new Vector();
					// Each NamedItem gives the label and the icon (its rank) at the same index of
					// the parallel options and icons arrays.
					elements.addElement(new NamedItem(2002, Caption.pw));

					if (elements.size() > 0) {
						final String[] options = new String[elements.size()];
						final short[] icons = new short[elements.size()];
						for (int i = 0; i < elements.size(); i++) {
							final NamedItem option = (NamedItem) elements.elementAt(i);
							options[i] = option.label;
							icons[i] = (short) option.rank;
						}
						// The menu is placed 25 px right of the pointer and carries the tapped
						// row's index.
						this.tooltip = createQuestChooseMenu(this, pointX + 25, pointY, new MenuData(index, icons,
								options));
					}
				}
				break;
			}
		}

	}
}
