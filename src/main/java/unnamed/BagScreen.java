/*
 * Runs a 16-slot bag dialog whose items sit in bagItems2 and are shown in a four-column grid on
 * the first option tab. The confirm button sends the first filled slot to the server, and closing
 * the dialog writes every held item back into a character container and empties the slot. draw,
 * update4 and buildHitRegions handle the grid only while tab 0 is selected. On any other tab, draw
 * rebuilds bagItems from the character's bag instead. Hovering a grid cell raises event type 5001,
 * which shows a tooltip for that slot.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class BagScreen extends EquipmentDialog {

	private SelectableGrid itemGrid;
	private Button closeButton2;
	public ItemInstance[] bagItems2;

	public BagScreen(AbstractMenuScreen parent) {
		super(parent, new String[]{Caption.bagTitle});
		bagItems2 = new ItemInstance[16];
		closeButton2 = addLabel(width / 2 - 35, height - 12 - 21,
				Caption.confirmLabel, this, 5002, -8);
		addItem(closeButton2, 0);
		// Rows come from ceilDivide(16, 4) = 4, so the sixteen slots fill a 4 by 4 grid.
		itemGrid = new SelectableGrid((byte) 1, 7, getTitleHeight() + 3, 128,
				128, 32, Utlis.ceilDivide(bagItems2.length, 4),
				4);
	}

	@Override
	public final void refreshBagItems() {
		int newInventoryItems;
		int i;
		newInventoryItems = 0;
		// Sized to the whole bag but filled from the front with only items that pass isMaxedPair,
		// so later entries stay null; with no match the array is all null.
		bagItems = new ItemInstance[Char.gI().arrItemBag.length];
		for (i = 0; i < Char.gI().arrItemBag.length; i++) {
			if (Char.gI().arrItemBag[i] != null && Char.gI().arrItemBag[i].isMaxedPair()) {
				bagItems[newInventoryItems] = Char.gI().arrItemBag[i];
				newInventoryItems++;
			}
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent evt, int tx, int ty) {
		int i;
		// This check runs before super handles the press, so a type 0 press on the last tab closes
		// the dialog and super still runs afterwards.
		if (super.options.selectedIndex == getLastIndex() && evt.type == 0) {
			onClose();
		}
		super.onPointerPressed(evt, tx, ty);
		if (super.options.selectedIndex == 0) {
			switch (evt.type) {
				case 5001:
					// A negative hoverIndex means no cell is under the pointer.
					if (evt.target.hoverIndex < 0) break;
					tooltip = createItemTooltipFromEvent(evt, this, bagItems2[evt.target.hoverIndex]);
					break;
				case 5002:
					try {
						Packet data;
						data = Packet.createPacket123((byte) -48);
						// only the first filled slot is sent
						for (i = 0; i < bagItems2.length; i++) {
							if (bagItems2[i] != null) {
								// The slot's extraCount goes as a byte and ownerId as a short, the
								// same pair onClose uses to find where the item belongs.
								data.writeByte(bagItems2[i].extraCount);
								data.writeShort(bagItems2[i].ownerId);
								data.send();
								return;
							}
						}
						// With every slot empty nothing is sent.
						return;
					} catch (Exception ex) {
						Utlis.println((Throwable) ex);
					}
					break;
			}
		}
	}

	@Override
	public final void onAction(int act) {
	}

	@Override
	public final void draw(CanvasRenderer canvas) {
		CanvasRenderer canvas2, gfx, canvas_2;
		super.draw(canvas2 = canvas);
		gfx = canvas2;
		canvas_2 = canvas2;
		if (super.options.selectedIndex != 0) {
			refreshBagItems();
		} else {
			drawChild(gfx, itemGrid);
			int x, y;
			y = 0;
			// Rows run over itemCount and columns over baseIndex; cell (x, y) is slot y *
			// baseIndex + x, e.g. row 1, column 2 with 4 columns is slot 6, drawn highlighted when
			// that equals hoverIndex.
			while (y < itemGrid.itemCount) {
				for (x = 0; x < itemGrid.baseIndex; x++) {
					if (itemGrid.isVisibleIndex(y) == true) {
						drawItemSlotNoBg(gfx, x * itemGrid.itemSize, y * itemGrid.itemSize,
								bagItems2[y * itemGrid.baseIndex + x], (y * itemGrid.baseIndex + x) == itemGrid.hoverIndex);
					}
				}
				y++;
			}
			clearBackground(gfx);
			// ... Draw text labels next to the grid
			saveRestoreTransform(canvas_2, cx + 4, cy + getTitleHeight());
			mFont.drawTextWithOutline(mFont.fontLarge, gfx,
					Caption.bagInfoText, itemGrid.width + 10, 25, 0, -1, -16777216);
			mFont.drawTextWithOutline(mFont.fontLarge, gfx,
					Utlis.replaceAll(Caption.priceTemplate, Utlis.numberFormat(1000000)), itemGrid.width + 10, 40, 0, -1, -16777216);
			mFont.drawTextWithOutline(mFont.fontLarge, gfx,
					Caption.bagWarningText, itemGrid.width + 10, 55, 0, -2560, -16777216);
		}
	}

	@Override
	public final void update4() {
		super.update4();
		if (super.options.selectedIndex == 0) {
			this.itemGrid.animate();
		}
	}

	@Override
	public final Vector buildHitRegions() {
		Vector vals;
		vals = super.buildHitRegions();
		if (super.options.selectedIndex == 0) {
			// The grid's region raises type 5001, which onPointerPressed turns into a slot
			// tooltip.
			vals.addElement(itemGrid.createEvent(5001, this));
		}
		return vals;
	}

	@Override
	public final void onClose() {
		int i;
		super.onClose();
		i = 0;
		while (i < bagItems2.length) {
			if (bagItems2[i] != null) {
				// extraCount picks the container and ownerId the index in it; nulling the slot
				// afterwards means a second close writes nothing.
				Char.gI().getItemContainer(bagItems2[i].extraCount)[bagItems2[i].ownerId] = bagItems2[i];
				bagItems2[i] = null;
			}
			i++;
		}
	}
}
