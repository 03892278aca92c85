/*
 * Equipment combine window with two item slots and a material slot on the first tab; the bag tab
 * lists only equipment-category items. Slot clicks arrive as events 1001 to 1003 and the combine
 * button as event 0, which validates and asks for confirmation. showMessage is given id 2001, and
 * event 2001 validates again and sends packet 104. The server reply goes through read, which plays
 * an animation over the second slot and shows result text until the tab changes. Closing puts
 * slotted items back into their containers.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CombineDialog extends EquipmentDialog {

	/**
	 * Set by read, advanced once per update4, dropped when finished and drawn centred on the
	 * second slot.
	 */
	public SkillEffect animation2;
	/**
	 * Index 0 and 1 hold the items being combined and index 2 the material; each item's extraCount
	 * picks its container and ownerId its cell, as used by onClose and the packet.
	 */
	public ItemInstance[] items = new ItemInstance[3];
	private SelectableGrid[] slots = new SelectableGrid[3];
	private Button confirmButton;
	/**
	 * One-based number of the last clicked slot, 1 to 3.
	 */
	private int selectedSlot;

	/**
	 * Counts down by one per update4 until it reaches zero.
	 */
	private int cooldown;
	/**
	 * Set by read after a server result; it blocks new combines and makes selectTab empty the
	 * slots.
	 */
	public boolean showingResult;

	public CombineDialog(AbstractMenuScreen uiParent) {
		super(uiParent, new String[] { Caption.combineTitle, Caption.itemCaption });
		slots[0] = new SelectableGrid((byte) 1, 94, getTitleHeight() + 20, 30, 30, 30, 1, 1);
		slots[1] = new SelectableGrid((byte) 1, 174, getTitleHeight() + 20, 30, 30, 30, 1, 1);
		slots[2] = new SelectableGrid((byte) 1, 134, getTitleHeight() + 65, 30, 30, 30, 1, 1);
		confirmButton = addLabel(width - 70, height - 33, Caption.combineTitle, this, 0, -8);
		addItem(confirmButton, 0);
	}

	@Override
	public final void refreshBagItems() {
		// Matching items are packed to the front, and the array keeps the full bag length; a bag
		// of 20 with 5 equipment items leaves 15 trailing nulls.
		bagItems = new ItemInstance[Char.gI().arrItemBag.length];
		int count = 0;
		for (int x = 0; x < Char.gI().arrItemBag.length; x++) {
			if (Char.gI().arrItemBag[x] != null && Char.gI().arrItemBag[x].isEquipCategory()) {
				bagItems[count] = Char.gI().arrItemBag[x];
				count++;
			}
		}
	}

	@Override
	public final void update4() {
		try {
			super.update4();
			// On the slot tab only the grids animate; any other tab rebuilds the bag list on every
			// update.
			if (((TabbedMenu) this).options.selectedIndex == 0) {
				int x = 0;
				while (x < slots.length) {
					slots[x].animate();
					x++;
				}
			} else {
				refreshBagItems();
			}
			if (animation2 != null) {
				animation2.advanceOnce();
				if (animation2.isFinished()) {
					animation2 = null;
				}
			}
			if (cooldown > 0) {
				cooldown--;
			}
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	@Override
	public final void draw(CanvasRenderer canvasRenderer) {
		try {
			if (getLastIndex() > 0) {
				super.draw(canvasRenderer);
			} else {
				drawDialogWithOptions(canvasRenderer, cx, cy, width, height, Caption.dialogTitle, (byte) 2, dialogActive);
			}
			if (((TabbedMenu) this).options.selectedIndex == 0) {
				mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, Caption.combineHeader, 4 + (width - 8) / 2,
						getTitleHeight() + 9, 2, -10831436, -16777216);
				drawItemSlot(canvasRenderer, slots[0].cx, slots[0].cy, items[0], slots[0].hoverIndex >= 0,
						Caption.itemCaption);
				drawItemSlot(canvasRenderer, slots[1].cx, slots[1].cy, items[1], slots[1].hoverIndex >= 0,
						Caption.itemCaption);
				drawItemSlot(canvasRenderer, slots[2].cx, slots[2].cy, items[2], slots[2].hoverIndex >= 0,
						Caption.materialCaption);
				// The arrow's x goes 142, 141, 140 and back, one step per three ticks; for
				// example, tick 7 gives 7/3%3 = 2, so x is 140.
				SpriteDrawer.drawSprite(canvasRenderer, 95, 0, 142 - DataCenter.gI().gameTick / 3 % 3,
						getTitleHeight() + 25, 20);
				if (items[0] != null) {
					mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, "(+" + items[0].enhanceLevel + ")", 101,
							getTitleHeight() + 60, 33, -1, -16777216);
				}
				if (items[1] != null) {
					mFont.drawTextWithOutline(mFont.fontLarge, canvasRenderer, "(+" + items[1].enhanceLevel + ")", 181,
							getTitleHeight() + 60, 33, -1, -16777216);
				}
				if (showingResult) {
					mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.resultLineTop, 24,
							getTitleHeight() + 108, 0, -2560, -16777216);
					mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.resultLineBottom, 24,
							getTitleHeight() + 124, 0, -2560, -16777216);
				} else {
					mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.hintLineTop, 24,
							getTitleHeight() + 108, 0, -1, -16777216);
					mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, Caption.hintLineBottom, 24,
							getTitleHeight() + 124, 0, -1, -16777216);
				}
				if (animation2 != null) {
					animation2.renderAt(canvasRenderer, slots[1].cx + slots[1].height / 2, slots[1].cy + slots[1].height / 2);
				}
			}
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	@Override
	public final Vector buildHitRegions() {
		Vector vector = super.buildHitRegions();
		if (((TabbedMenu) this).options.selectedIndex == 0) {
			// slot events use the ids 1001..1003
			int x = 0;
			for (int length = slots.length; x < length; x++) {
				vector.addElement(slots[x].createEvent(1001 + x, this));
			}
		}
		return vector;
	}

	@Override
	public final void onPointerPressed(GuiEvent guiEvent, int i, int j) {
		// Event 0 on the last tab closes the window before the base handler runs; on the slot tab
		// the same event type is the combine button.
		if (((TabbedMenu) this).options.selectedIndex == getLastIndex() && guiEvent.type == 0) {
			onClose();
		}
		super.onPointerPressed(guiEvent, i, j);
		if (((TabbedMenu) this).options.selectedIndex != 0) {
			return;
		}
		switch (guiEvent.type) {
		case 0:
			tryCombine(true);
			return;
		case 1001:
			selectedSlot = 1;
			selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
			if (items[0] == null) {
				tooltip = createTextDisplayBox(Caption.firstSlotHint, this, guiEvent.target.cx + 32,
						guiEvent.target.cy, 100);
				return;
			}
			tooltip = createItemTooltipFromEvent(guiEvent, this, items[0]);
			return;
		case 1002:
			selectedSlot = 2;
			selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
			if (items[1] == null) {
				tooltip = createTextDisplayBox(Caption.secondSlotHint, this, guiEvent.target.cx + 32,
						guiEvent.target.cy, 100);
				return;
			}
			tooltip = createItemTooltipFromEvent(guiEvent, this, items[1]);
			return;
		case 1003:
			selectedSlot = 3;
			selectSlot(guiEvent.target, guiEvent.target.hoverIndex);
			if (items[2] == null) {
				tooltip = createTextDisplayBox(Caption.materialSlotHint, this, guiEvent.target.cx + 32,
						guiEvent.target.cy, 100);
				return;
			}
			tooltip = createItemTooltipFromEvent(guiEvent, this, items[2]);
			return;
		case 2001:
			tryCombine(false);
			return;
		default:
			return;
		}
	}

	/**
	 * Clears the hover index on every slot, then sets it on the given one, so only one slot
	 * appears selected.
	 */
	private void selectSlot(ScrollBar guiEvent, int i) {
		int j = 0;
		for (int length = slots.length; j < length; j++)
			slots[j].hoverIndex = -1;
		guiEvent.hoverIndex = i;
	}

	@Override
	public final void selectTab(int i) {
		super.selectTab(i);
		// After a result the slots are emptied without returning items to containers, unlike
		// onClose.
		if (showingResult) {
			showingResult = false;
			int x = 0;
			for (int length = items.length; x < length; x++)
				items[x] = null;
		}
	}

	/**
	 * The answer to 104 (and what opens the window): byte result, 0 when the window only opens;
	 * after the level moved, the rest as readResult reads it. The slots show the items as they are
	 * now, back in their cells, until the tab changes.
	 */
	public static void read(Packet packet) {
		int result = packet.readByte();
		// workshop is called before the result check, so it runs for a 0 reply too.
		CombineDialog dialog = workshop(CombineDialog.class, CombineDialog::new);
		if (result == 0) {
			return;
		}
		dialog.animation2 = readResult(packet);
		for (int x = 0; x < dialog.items.length; x++) {
			dialog.items[x] = current(dialog.items[x], false);
		}
		dialog.showingResult = true;
	}

	@Override
	public final void onClose() {
		super.onClose();
		int i = 0;
		for (int j = items.length; i < j; i++) {
			if (items[i] == null)
				continue;
			// put the item back into the container it was taken from
			Char.gI().getItemContainer(items[i].extraCount)[items[i].ownerId] = items[i];
			items[i] = null;
		}
	}

	/**
	 * bl true validates and asks for confirmation, while false validates and sends. The checks run
	 * in order and stop at the first failure with a toast.
	 */
	private void tryCombine(boolean bl) {
		try {
			if (showingResult) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.resultPendingMessage, -2560);
				return;
			}
			if (items[0] == null || items[1] == null || items[2] == null) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.missingItemsMessage, -65536);
				return;
			}
			// Both items must share a template type, and the first may not need a higher level
			// than the second: levelNeed 30 into 40 passes, 40 into 30 fails.
			if (items[0].getTemplate().type != items[1].getTemplate().type) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.typeMismatchMessage, -65536);
				return;
			}
			if (items[0].getTemplate().levelNeed > items[1].getTemplate().levelNeed) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.levelMismatchMessage, -65536);
				return;
			}
			// The rule follows the first item's enhance level: 0 to 10 takes any material, 11 to
			// 14 needs template 157 or 158, and 15 or more needs 158. Level 12 with 157 passes;
			// level 15 with 157 fails.
			if (items[0].enhanceLevel > 14) {
				if (items[2].templateId != 158) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.materialTooLowMessage, -65536);
					return;
				}
			} else if (items[0].enhanceLevel > 10 && items[2].templateId != 158 && items[2].templateId != 157) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.materialRequiredMessage, -65536);
				return;
			}
			if (bl) {
				DataCenter.gI().currentScreen.showMessage(Caption.combineConfirmMessage, 2001, this);
				return;
			}
			// Each item is sent as a container byte plus a cell short, but the material is sent as
			// its cell short only.
			Packet packet = new Packet((byte) 104);
			packet.writeByte(items[0].extraCount);
			packet.writeShort(items[0].ownerId);
			packet.writeByte(items[1].extraCount);
			packet.writeShort(items[1].ownerId);
			packet.writeShort(items[2].ownerId);
			packet.send();
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}
}
