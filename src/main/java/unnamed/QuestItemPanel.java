/*
 * A dialog where the player puts bag items into 16 slots and submits them for the current quest.
 * Its buttons and grid raise events 2002 (auto-fill), 5002 (submit) and 5001 (grid hover), which
 * onPointerPressed handles. While an item sits in a slot its bag entry is null. onClose puts every
 * slotted item back at arrItemBag[ownerId], so an item's ownerId must equal its bag index. draw
 * lists the required items beside the grid. update4 moves the shared taskProgressTracker pointer
 * for early tasks.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class QuestItemPanel extends ItemBagDialog {
	public QuestItemPanel(AbstractMenuScreen parent) {
		super(parent, Caption.questItemTitle);
		this.btnExit = this.addLabel(this.width / 2 - 35, this.height - 33,
				Caption.submitLabel, this, 5002, -8);
		this.addItem(this.btnExit, 0);
		this.btnSortItems = this.addLabel(6, this.height - 50, Caption.autoFillLabel, this, 2002, -8);
		this.addItem(this.btnSortItems, 0);
		this.itemGrid = new SelectableGrid((byte) 1, 7, this.getTitleHeight() + 3, 32 * 4, 32 * 4, 32, Utlis.ceilDivide(16, 4), 4);
	}

	@Override
	public final void onPointerPressed(final GuiEvent guiEvent, final int n, final int n2) {
		// The last tab with event type 0 closes the dialog before the base class sees the event.
		// Closing first returns slotted items to the bag.
		if (options.selectedIndex == this.getLastIndex() && guiEvent.type == 0) {
			onClose();
		}
		super.onPointerPressed(guiEvent, n, n2);
		// Slot events are handled only on tab 0, the tab that shows the grid.
		if (options.selectedIndex == 0) {
			switch (guiEvent.type) {
			case 2002: {
				// Collects the values that getCount returns for the needed items. These values are
				// later compared with templateId and used to index ItemTemplate.
				final Vector<Integer> vector = new Vector<Integer>();
				final QuestState currentTask = WorldScreen.getInstance().getCurrentTask();
				if (currentTask == null) {
					break;
				}
				// A multi-step task needs every countable step. Otherwise only the current step is
				// needed.
				if (currentTask.isMultiStep()) {
					for (int i = 0; i < currentTask.steps.size(); ++i) {
						final ItemInfo3 itemInfo3 = (ItemInfo3) currentTask.steps
								.elementAt(i);
						if (itemInfo3.isCountable()) {
							vector.add(itemInfo3.getCount());
						}
					}
				} else {
					final ItemInfo3 currentTaskStep = WorldScreen.getInstance()
							.getCurrentTaskStep();
					if (currentTaskStep != null) {
						vector.add(currentTaskStep.getCount());
					}
				}
				// Every bag item whose templateId is in the list goes into the first free slot, in
				// bag order.
				for (int j = 0; j < Char.gI().arrItemBag.length; ++j) {
					if (Char.gI().arrItemBag[j] != null
							&& vector
									.contains(Char.gI().arrItemBag[j].templateId)) {
						this.moveItemFromBagToAny(Char.gI().arrItemBag[j]);
					}
				}
				// Sums getUseCount over the slots that hold each countable step's template and
				// compares the total with that step's slot value. Example: a step needing 3 with
				// slots holding 2 and 2 gives 4, which passes.
				if (currentTask.isMultiStep()) {
					for (int k = 0; k < currentTask.steps.size(); ++k) {
						final ItemInfo3 itemInfo4 = (ItemInfo3) currentTask.steps
								.elementAt(k);
						if (itemInfo4.isCountable()) {
							int n3 = 0;
							for (int l = 0; l < this.itemSlots.length; ++l) {
								if (this.itemSlots[l] != null && this.itemSlots[l].templateId == itemInfo4.getCount()) {
									n3 += this.itemSlots[l].getUseCount();
								}
							}
							if (n3 < itemInfo4.slot) {
								return;
							}
						}
					}
					return;
				}
				// Same running total for a single current step. It stops as soon as the total
				// reaches slot.
				final ItemInfo3 currentTaskStep2 = WorldScreen.getInstance()
						.getCurrentTaskStep();
				if (currentTaskStep2 != null) {
					int n4 = 0;
					for (int n5 = 0; n5 < this.itemSlots.length; ++n5) {
						if (this.itemSlots[n5] != null && this.itemSlots[n5].templateId == currentTaskStep2.getCount() && (n4 += this.itemSlots[n5].getUseCount()) >= currentTaskStep2.slot) {
							return;
						}
					}
				}
				break;
			}
			
			case 5001: {
				// A negative hoverIndex means the pointer is over no cell, so no tooltip is shown.
				if (guiEvent.target.hoverIndex < 0) break;
				this.tooltip = this.createItemTooltipFromEvent(guiEvent, this, this.itemSlots[guiEvent.target.hoverIndex]);
				break;
			}
			case 5002: {
				try {
					// The submit packet has type 10. It holds a byte with the number of filled
					// slots, then each filled slot's ownerId as a short, in slot order. Empty
					// slots are skipped in both passes, so the count always matches the entries
					// written.
					final Packet packet = new Packet((byte) 10);
					int n6 = 0;
					for (int n7 = 0; n7 < this.itemSlots.length; ++n7) {
						if (this.itemSlots[n7] != null) {
							++n6;
						}
					}
					packet.writeByte(n6);
					for (int n8 = 0; n8 < this.itemSlots.length; ++n8) {
						if (this.itemSlots[n8] != null) {
							packet.writeShort(this.itemSlots[n8].ownerId);
						}
					}
					packet.send();
				} catch (Exception e) {
					Utlis.println(e);
				}
				break;
			}
			}
		}
	}

	// Puts the item into the first free slot and takes it out of the bag
	private void moveItemFromBagToAny(final ItemInstance item) {
		try {
			for (int i = 0; i < this.itemSlots.length; ++i) {
				if (this.itemSlots[i] == null) {
					this.itemSlots[i] = item;
					break;
				}
			}
			Char.gI().arrItemBag[item.ownerId] = null;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	@Override
	public final void onAction(final int n) {
	}

	@Override
	public final void draw(final CanvasRenderer canvasRenderer) {
		super.draw(canvasRenderer);
		if (options.selectedIndex == 0) {
			this.drawChild(canvasRenderer, this.itemGrid);
			// Rows come from itemCount and columns from baseIndex. The slot index is row *
			// baseIndex + column, so with 4 columns, row 2, column 1 is slot 9. A slot is drawn
			// highlighted when that index equals the grid's selectedIndex.
			for (int i = 0; i < this.itemGrid.itemCount; ++i) {
				for (int j = 0; j < this.itemGrid.baseIndex; ++j) {
					if (this.itemGrid.isVisibleIndex(i)) {
						this.drawItemSlotNoBg(canvasRenderer, j * this.itemGrid.itemSize,
								i * this.itemGrid.itemSize, this.itemSlots[i * this.itemGrid.baseIndex + j], i * this.itemGrid.baseIndex + j == this.itemGrid.selectedIndex);
					}
				}
			}
			this.clearBackground(canvasRenderer);
			this.saveRestoreTransform(canvasRenderer, this.cx + 4,
					this.cy + this.getTitleHeight());
			final int n = this.itemGrid.width + 10;
			// The heading is drawn at y 25. Each listed requirement first adds 15, so the first
			// one lands at y 40, the same y as the single-step branch.
			int n2 = 25;
			mFont.drawTextWithOutline(
					mFont.fontLarge, canvasRenderer,
					Caption.requiredItemsLabel, n, n2, 0, -1, -16777216);
			final QuestState currentTask2 = WorldScreen.getInstance()
					.getCurrentTask();
			// All countable steps are listed only when lastMp has reached the number of steps.
			// Otherwise only the current step is shown.
			if (currentTask2 != null && WorldScreen.getInstance().lastMp >= currentTask2.steps.size()) {
				for (int k = 0; k < currentTask2.steps.size(); ++k) {
					final ItemInfo3 itemInfo3 = (ItemInfo3) currentTask2.steps
							.elementAt(k);
					if (itemInfo3.isCountable()) {
						final int count = itemInfo3.getCount();
						final mFont fontLarge = mFont.fontLarge;
						// Each line reads "- <slot> <template name>", with the template found at
						// ItemTemplate[getCount()].
						final StringBuilder append = new StringBuilder("- ")
								.append(itemInfo3.slot).append(" ");
						final String string = append
								.append(DataCenter.gI().ItemTemplate[count].name)
								.toString();
						final int n4 = this.itemGrid.width + 15;
						n2 += 15;
						mFont.drawTextWithOutline(
								fontLarge, canvasRenderer, string, n4,
								n2, 0, -1, -16777216);
					}
				}
			} else {
				final ItemInfo3 currentTaskStep2 = WorldScreen.getInstance()
						.getCurrentTaskStep();
				if (currentTaskStep2 != null) {
					final int count2 = currentTaskStep2.getCount();
					mFont
							.drawTextWithOutline(
									mFont.fontLarge,
									canvasRenderer, "- "
											+ currentTaskStep2.slot + " "
											+ DataCenter.gI().ItemTemplate[count2].name,
									this.itemGrid.width + 15, 40, 0, -1, -16777216);
				}
			}
		}
	}

	@Override
	public final void update4() {
		super.update4();
		if (options.selectedIndex == 0) {
			this.itemGrid.animate();
		}
		// The tutorial pointer is updated only for currentTaskIndex up to 12, and only while this
		// dialog is on top of the parent's screenStack. Each task and lastMp pair selects a fixed
		// template to point at.
		if (WorldScreen.getInstance().currentTaskIndex <= 12
				&& ((AbstractMenuScreen) this.screen).screenStack.lastElement()
						.equals(this)) {
			if (WorldScreen.getInstance().currentTaskIndex == 1
					&& WorldScreen.getInstance().lastMp == 1) {
				this.pointToItem(378);
			} else if (WorldScreen.getInstance().currentTaskIndex == 2
					&& WorldScreen.getInstance().lastMp == 1) {
				this.pointToItem(194);
			} else if (WorldScreen.getInstance().currentTaskIndex == 3
					&& WorldScreen.getInstance().lastMp == 4) {
				this.pointToItem(379);
			} else if (WorldScreen.getInstance().currentTaskIndex == 6
					&& WorldScreen.getInstance().lastMp == 3) {
				this.pointToItem(201);
			} else if (WorldScreen.getInstance().currentTaskIndex == 7
					&& WorldScreen.getInstance().lastMp == 3) {
				if (options.selectedIndex == 0) {
					// Task 7, step 3 with template 207 already slotted points at the submit area.
					// If it is missing, the pointer goes to the tab header at (cx+160, cy+10).
					if (this.countSlotItems(207) > 0) {
						DataCenter.gI().taskProgressTracker.setPosition(
								this.cx + this.width / 2, this.cy + this.height - 20);
					} else {
						DataCenter.gI().taskProgressTracker.setPosition(this.cx + 160, this.cy + 10);
					}
					DataCenter.gI().taskProgressTracker.visible = true;
				} else if (tooltip == null) {
					if (Char.gI().countItemsInBag(207) > 0) {
						final int[] findItemPosition;
						if ((findItemPosition = Char.gI().findItemPosition(207)) != null) {
							DataCenter.gI().taskProgressTracker.setPosition(this.cx + findItemPosition[0]
									+ 15, this.cy + 25 + findItemPosition[1] + 15);
						}
					} else if (Char.gI().countItemsInBag(208) > 0) {
						final int[] findItemPosition2;
						if ((findItemPosition2 = Char.gI().findItemPosition(208)) != null) {
							DataCenter.gI().taskProgressTracker.setPosition(this.cx + findItemPosition2[0]
									+ 15, this.cy + 25 + findItemPosition2[1] + 15);
						}
					} else {
						DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
					}
					DataCenter.gI().taskProgressTracker.visible = true;
				}
			} else if (WorldScreen.getInstance().currentTaskIndex == 10
					&& WorldScreen.getInstance().lastMp == 3) {
				this.pointToItem(381);
			} else if (WorldScreen.getInstance().currentTaskIndex == 11
					&& WorldScreen.getInstance().lastMp == 5) {
				if (options.selectedIndex == 0) {
					// Task 11, step 5 points to (cx+40, height-35) while template 382 is not yet
					// slotted, and to (cx+35, height-40) once it is.
					if (this.countSlotItems(382) == 0) {
						DataCenter.gI().taskProgressTracker.setPosition(
								this.cx + 40, this.cy + this.height - 35);
					} else {
						DataCenter.gI().taskProgressTracker.setPosition(
								this.cx + 35, this.cy + this.height - 40);
					}
					DataCenter.gI().taskProgressTracker.visible = true;
				} else {
					DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
			}
		}
	}

	/**
	 * On tab 0 the pointer goes to the submit area once the template is slotted, and to (cx+35,
	 * height-40) before that. On other tabs it goes to (cx+70, cy+10). In every case it also makes
	 * the tracker visible.
	 */
	private void pointToItem(final int n) {
		if (options.selectedIndex == 0) {
			if (this.countSlotItems(n) > 0) {
				DataCenter.gI().taskProgressTracker.setPosition(
						this.cx + this.width / 2, this.cy + this.height - 20);
			} else {
				DataCenter.gI().taskProgressTracker.setPosition(
						this.cx + 35, this.cy + this.height - 40);
			}
			DataCenter.gI().taskProgressTracker.visible = true;
		} else {
			DataCenter.gI().taskProgressTracker.setPosition(this.cx + 70, this.cy + 10);
			DataCenter.gI().taskProgressTracker.visible = true;
		}
	}

	/**
	 * Counts by getUseCount, not by the number of slots. With no match it returns 0.
	 */
	private int countSlotItems(final int n) {
		int n2 = 0;
		for (int i = 0; i < this.itemSlots.length; ++i) {
			if (this.itemSlots[i] != null && this.itemSlots[i].templateId == n) {
				n2 += this.itemSlots[i].getUseCount();
			}
		}
		return n2;
	}

	@Override
	public final Vector buildHitRegions() {
		final Vector buildHitRegions = super.buildHitRegions();
		// Grid hits (event 5001) are registered only on tab 0, which matches where
		// onPointerPressed handles them.
		if (options.selectedIndex == 0) {
			buildHitRegions.addElement(this.itemGrid
					.createEvent(5001, this));
		}
		return buildHitRegions;
	}

	@Override
	public final void onClose() {
		super.onClose();
		// Every slotted item returns to its bag index given by ownerId, and its slot is cleared,
		// so reopening starts empty.
		for (int i = 0; i < this.itemSlots.length; ++i) {
			if (this.itemSlots[i] != null) {
				final int ownerId = this.itemSlots[i].ownerId;
				Char.gI().arrItemBag[ownerId] = this.itemSlots[i];
				this.itemSlots[i] = null;
			}
		}
	}

	private SelectableGrid itemGrid;
	private Button btnExit;
	private Button btnSortItems;
	/**
	 * Sixteen slots, read row-major by draw through the grid's baseIndex.
	 */
	public ItemInstance[] itemSlots = new ItemInstance[16];

}
