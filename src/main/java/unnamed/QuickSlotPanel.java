/*
 * Shows a dialog of eight item slots read from a packet, with a tooltip for the pressed slot and a
 * label whose event closes the dialog and opens the website. buildHitRegions turns each filled
 * slot into event 300 carrying its index; onPointerPressed uses that index to select the slot and
 * open a tooltip, and draw highlights the selected slot.
 */
package unnamed;

import java.util.Vector;

public class QuickSlotPanel extends BaseDialog {
	private ScrollBar[] slots = new ScrollBar[8];
	private ItemInstance[] itemSlots = new ItemInstance[8];
	private int selectedIndex = -1;

	public QuickSlotPanel(AbstractMenuScreen screen, Packet packet) {
		super.screen = screen;
		super.mode = 2;
		this.setDialogSize(269, 210);
		this.showCloseButton();
		this.createCloseButton().setXY(this.width - 22, 20);
		this.addLabel(super.width - 100, super.height - 75, "", this, 1000, 672);
		background = new DraggableScroller((byte)0, 0, 0, super.width, super.height, 1, 1);
		super.background.target = this;

		int i;
		for(i = 0; i < this.slots.length; ++i) {
			// Slot i sits at row i / 4, column i % 4, spaced 34 pixels from (20, 100); slot 5
			// lands at (54, 134).
			int row = i / 4;
			int column = i % 4;
			this.slots[i] = new ScrollBar((byte)1, 20 + column * 34, 100 + row * 34, 30, 30, 1, 1);
		}

		// The first exception stops reading and is discarded; later slots stay null and are left
		// out of hit regions and drawing.
		try {
			for(i = 0; i < 8; ++i) {
				this.itemSlots[i] = new ItemInstance();
				this.itemSlots[i].readFrom(packet);
				// Slot 1 gets enhanceLevel 12 and the others 1; the tooltip's copy resets it to 0.
				switch(i) {
					case 0:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 1:
						this.itemSlots[i].enhanceLevel = 12;
						break;
					case 2:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 3:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 4:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 5:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 6:
						this.itemSlots[i].enhanceLevel = 1;
						break;
					case 7:
						this.itemSlots[i].enhanceLevel = 1;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int x, int y) {
		// Each press clears the selection first, so only a press on a slot leaves one selected.
		this.selectedIndex = -1;
		super.onPointerPressed(event, x, y);
		switch(event.type) {
			case 300:
				this.selectedIndex = (Integer)event.data;
				ItemInstance item = this.itemSlots[this.selectedIndex].copy();
				item.enhanceLevel = 0;
				this.tooltip = this.createItemTooltip(this, this.slots[this.selectedIndex].cx + 32, this.slots[this.selectedIndex].cy, 30, item);
				break;
			// 1000 is the event of the label added in the constructor.
			case 1000:
				this.closeScreen();
				WorldScreen.openWebsite();
		}

	}

	@Override
	public final Vector buildHitRegions() {
		Vector regions = new Vector();

		for(int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null && this.itemSlots[i] != null) {
				regions.addElement(this.slots[i].createEventWithData(300, this, Integer.valueOf(i)));
			}
		}

		regions.addElement(this.background.createEvent(-9999, this));
		return regions;
	}

	@Override
	public final void onCommand(int command, Object data, BaseScreen source) {
	}

	@Override
	public final void onAction(int action) {
	}

	@Override
	public final void draw(CanvasRenderer renderer) {
		SpriteDrawer.drawSprite(renderer, 671, 0, 0, 0, 20);

		for(int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null && this.itemSlots[i] != null) {
				drawItemSlotNoBg(renderer, this.slots[i].cx, this.slots[i].cy, this.itemSlots[i], this.selectedIndex == i);
			}
		}

	}

	@Override
	public final void update4() {
		for(int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null) {
				this.slots[i].animate();
			}
		}

	}
}
