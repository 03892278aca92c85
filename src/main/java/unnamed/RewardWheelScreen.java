/*
 * Reward wheel dialog with two tabs. Tab 0 is a ring of 22 slots around a 7 by 6 grid, with reward
 * rows and spin options; tab 1 shows player figures and a selector. read stores the server's wheel
 * state in WorldScreen.bagSettings, finds or pushes this screen and, for packets other than 74,
 * calls startSpin with the stop slot. update4 then moves the highlight one slot per step, slowing
 * through spinStage until maxReached is set and the highlight reaches targetIndex. While idle it
 * copies the reward for draw and sets the button labels, and pointer presses send packets 72, 74
 * and -24.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class RewardWheelScreen extends ItemBagDialog {
	private int slotsPerRow;

	private int rowCount;

	private int slotSize;

	private int spinStage;

	private int selectedIndex;

	private int spinsLeft;

	/**
	 * Ring order runs clockwise from the top-left corner as (column, row): row 0 left to right,
	 * column 6 down, row 5 right to left, then column 0 up. That gives 7 + 5 + 6 + 4 = 22 slots,
	 * and the index in this array is the spin position.
	 */
	private SlotPosition[] slots = new SlotPosition[] { new SlotPosition(this, 0, 0), new SlotPosition(this, 1, 0), new SlotPosition(this, 2, 0), new SlotPosition(this, 3, 0), new SlotPosition(this, 4, 0),
			new SlotPosition(this, 5, 0), new SlotPosition(this, 6, 0), new SlotPosition(this, 6, 1), new SlotPosition(this, 6, 2), new SlotPosition(this, 6, 3), new SlotPosition(this, 6, 4), new SlotPosition(this, 6, 5),
			new SlotPosition(this, 5, 5), new SlotPosition(this, 4, 5), new SlotPosition(this, 3, 5), new SlotPosition(this, 2, 5), new SlotPosition(this, 1, 5), new SlotPosition(this, 0, 5), new SlotPosition(this, 0, 4),
			new SlotPosition(this, 0, 3), new SlotPosition(this, 0, 2), new SlotPosition(this, 0, 1) };

	/**
	 * Sprite id for each ring slot, parallel to slots by index; it is also passed to the tooltip
	 * opened for a slot.
	 */
	private int[] slotIcons = new int[] { 295, 294, 292, 220, 296, 292, 291, 289, 298, 295, 293, 289, 300, 298, 220, 290, 298, 297, 295, 292, 289, 299 };

	private int originX;

	private int originY;

	/**
	 * tickCounter counts ticks until the next step, and stepCounter counts steps within the
	 * current spinStage.
	 */
	private int tickCounter;

	private int stepCounter;

	private int targetIndex;

	/**
	 * spinning drives the animation in update4 and blocks all pointer input. finished keeps the
	 * stopped slot highlighted. maxReached means the final slow stage has begun and the next
	 * arrival at targetIndex stops the wheel.
	 */
	private boolean spinning;

	private boolean finished;

	private boolean maxReached;

	public SelectableTextButton[] optionButtons;

	private Button actionButton3;

	private Button closeButton17;

	private Button pendingButton;

	public OptionGroup optionGroup;

	/**
	 * Reward row shown in tab 0: -1 means nothing, -2 means the reward was cleared, and 0 or more
	 * is a column index into dataGiftQuaySo. rewardType picks the dataGiftQuaySo row.
	 */
	public int selectedReward;

	public int rewardType;

	private int idleTicks;

	private int hoveredSlot;

	private ChoiceWidget selector;

	private Char player;

	private ItemInstance slotBackground;

	public RewardWheelScreen(AbstractMenuScreen screen) {
		super(screen, Caption.sP);
		this.slotsPerRow = 7;
		this.rowCount = 6;
		this.slotSize = 32;
		this.spinStage = 0;
		this.selectedIndex = 2;
		this.spinsLeft = 4;
		this.tickCounter = 0;
		this.stepCounter = 0;
		this.targetIndex = 10;
		this.spinning = false;
		this.optionButtons = new SelectableTextButton[3];
		this.selectedReward = -1;
		this.rewardType = -1;
		setDialogSize(350, 230);
		this.dialogActive = false;
		this.originX = 3 * 2;
		this.originY = getTitleHeight() + 2;
		this.slotBackground = new ItemInstance(-1);
		// Command 1002, handled in onPointerPressed, sends packet 74 with byte 0. Command 1001
		// sends 72 with the chosen option, or a bare 74 while locked.
		this.closeButton17 = addLabel(4 + (this.width - 8) - 90, getTitleHeight() + getContentHeight() - 7 * 4, Caption.rD[4], this, 1002, 15);
		this.closeButton17.setSize(70, 25);
		addItem((BaseWidget) this.closeButton17, 0);
		this.hoveredSlot = -1;
		this.actionButton3 = addLabel(4 + (this.width - 8) - 85, getTitleHeight() + getContentHeight() - 12 * 5, Caption.rD[2], this, 1001, -8);
		addItem((BaseWidget) this.actionButton3, 0);
		// Sends 74 [1]; it sits inside the ring, right of the reward rows.
		this.pendingButton = addLabel(this.originX + 4 * this.slotSize + 14, this.originY + 4 * this.slotSize + 6, Caption.cC, this, 1003, -8);
		this.pendingButton.setSize(44, 20);
		addItem((BaseWidget) this.pendingButton, 0);
		// The three selectors share optionGroup, whose selectedIndex (0 to 2, for the 2, 10 and 50
		// labels) is the byte sent with packet 72. They sit right of the ring at x = 6 + 7 * 32 +
		// 16 = 246, 20 pixels apart.
		this.optionGroup = new OptionGroup(0);
		this.optionButtons[0] = addSelector(this.originX + 7 * this.slotSize + 16, getTitleHeight() + 70, "2 " + Caption.rD[3], this, this.optionGroup);
		this.optionButtons[1] = addSelector(this.originX + 7 * this.slotSize + 16, getTitleHeight() + 90, "10 " + Caption.rD[3], this, this.optionGroup);
		this.optionButtons[2] = addSelector(this.originX + 7 * this.slotSize + 16, getTitleHeight() + 110, "50 " + Caption.rD[3], this, this.optionGroup);
		addItem((BaseWidget) this.optionButtons[0], 0);
		addItem((BaseWidget) this.optionButtons[1], 0);
		addItem((BaseWidget) this.optionButtons[2], 0);
		this.optionButtons[0].setSelected(false);
		this.optionButtons[1].setSelected(false);
		this.optionButtons[2].setSelected(false);
		this.actionButton3.setSelected(false);
		this.closeButton17.setSelected(true);
		// When the server already holds a reward or the wheel is locked, the screen opens stopped
		// on savedIndex instead of the default slot 2.
		if (WorldScreen.getInstance().bagSettings.rewardIndex >= 0 || WorldScreen.getInstance().bagSettings.locked) {
			this.finished = true;
			this.selectedIndex = WorldScreen.getInstance().bagSettings.savedIndex;
		}
		// The selector and the label with command 200, which sends the selector's index as packet
		// -24, are added with index 1 of addItem.
		this.selector = addScrollArea(this.width / 2 - 60, 90, 120, 0, new MenuData(100000, new String[0]), this, 0);
		this.selector.lastIndex = -7;
		addItem((BaseWidget) this.selector, 1);
		addItem((BaseWidget) addLabel(139, this.height - 41, Caption.cS, this, 200, -8), 1);
		this.player = Char.gI();
		selectTab(0);
		rebuildGrids();
	}

	/**
	 * The wheel as the server left it: byte rewardIndex, byte savedType, byte savedIndex (the slot
	 * it stops on), bool locked. Opens the wheel if it is not open; the answer to a spin (72, -24)
	 * spins it to that slot.
	 */
	public static void read(Packet packet) {
		// Writes into the shared state before any screen is looked up, so a RewardWheelScreen
		// built below already sees the new values in its constructor.
		WheelState state = WorldScreen.bagSettings;
		state.rewardIndex = packet.readByte();
		state.savedType = packet.readByte();
		state.savedIndex = packet.readByte();
		state.locked = packet.readBool();
		AbstractMenuScreen screen = DataCenter.gI().currentScreen;
		RewardWheelScreen wheel = null;
		// Keeps the last RewardWheelScreen found in the stack; if none is open, a new one is
		// pushed onto the current screen.
		for (Object open : screen.screenStack) {
			if (open instanceof RewardWheelScreen) {
				wheel = (RewardWheelScreen) open;
			}
		}
		if (wheel == null) {
			screen.pushScreen(wheel = new RewardWheelScreen(screen));
		}
		// A 74 answer starts no animation; update4 shows the new state through the labels and
		// reward text on later ticks.
		if (packet.type != 74) {
			wheel.startSpin(state.savedIndex);
		}
	}

	@Override
	public final void selectTab(int tab) {
		super.selectTab(tab);
		// Drops the slot highlighted by the last tap so it does not remain after switching tabs.
		this.hoveredSlot = -1;
	}

	/**
	 * Fills the tab 1 selector with the Caption.th entries.
	 */
	public final void rebuildGrids() {
		this.selector.setOptions(new MenuData(100000, Caption.th), 6);
	}

	@Override
	public final void update4() {
		super.update4();
		TabbedMenu menu = this;

		// Tab markers follow the charm count: 1 marks tab 0, 2 marks tab 1, 3 marks both, and any
		// other count marks none. The loop clears every marker but the last.
		int activeCharms = WorldScreen.countActiveCharms();
		for (int i = 0; i < menu.marked.length - 1; ++i) {
			menu.marked[i] = false;
		}

		if (activeCharms == 1 || activeCharms == 3) {
			menu.marked[0] = true;
		}

		if (activeCharms == 2 || activeCharms == 3) {
			menu.marked[1] = true;
		}

		// Only the option button at the group's selectedIndex keeps selected2, so the chosen spin
		// option stands out.
		for (int i = 0; i < this.optionButtons.length; ++i) {
			this.optionButtons[i].selected2 = false;
		}

		this.optionButtons[this.optionGroup.selectedIndex].selected2 = true;
		if (this.spinning) {
			this.idleTicks = 0;
			// A cleared-reward message (-2) is dropped as soon as a spin is running.
			if (this.selectedReward == -2) {
				this.selectedReward = this.rewardType = -1;
			}

			// Checked before advancing, so once maxReached is set the highlight stops on the first
			// tick it stands on targetIndex.
			if (this.maxReached && this.selectedIndex == this.targetIndex) {
				this.finished = true;
				this.spinning = false;
			}

			// A step happens only every spinStage + 1 ticks: each tick at stage 0, every 4th tick
			// at stage 3 and every 8th at stage 7.
			++this.tickCounter;
			if (this.tickCounter <= this.spinStage) {
				return;
			}

			this.tickCounter = 0;
			++this.stepCounter;
			// the wheel slows down as the stage grows
			if (this.stepCounter >= (this.spinStage < 2 ? Utlis.nextInt(30, 45) : (this.spinStage < 4 ? 5 : (this.spinStage < 5 ? 3 : 2)))) {
				// Steps per stage: stages 0 and 1 end after a random 30 to 45 from Utlis.nextInt,
				// drawn again on every step. Stages 2 and 3 end after 5 steps, stage 4 after 3 and
				// stage 5 after 2. Leaving stage 5 jumps straight to stage 7 and sets maxReached.
				this.stepCounter = 0;
				++this.spinStage;
				if (this.spinStage >= 6) {
					this.spinStage = 7;
					this.maxReached = true;
				}
			}

			// The highlight wraps from slot 21 back to slot 0.
			++this.selectedIndex;
			if (this.selectedIndex >= this.slots.length) {
				this.selectedIndex = 0;
			}

			// spinsLeft runs 4, 3, 2, 1, 0 over the first steps of a spin and then stays at 0;
			// draw grows the trail from it.
			--this.spinsLeft;
			if (this.spinsLeft < 0) {
				this.spinsLeft = 0;
			}

			return;
		}

		// After three idle ticks the reward is copied from bagSettings. If the server no longer
		// holds a reward while one is still shown, -2 tells draw to show the cleared message.
		if (this.idleTicks < 3) {
			++this.idleTicks;
		} else if (WorldScreen.getInstance().bagSettings != null && WorldScreen.getInstance().bagSettings.rewardIndex >= 0) {
			this.selectedReward = WorldScreen.getInstance().bagSettings.rewardIndex;
			this.rewardType = WorldScreen.getInstance().bagSettings.savedType;
		} else if (this.selectedReward >= 0) {
			this.selectedReward = this.rewardType = -2;
		}

		// Labels and setSelected flags follow the server state: locked, reward index 6 or more, no
		// reward, or a reward from 0 to 5. disableButtons passes true to all three during a spin,
		// and these branches set them again on every idle tick.
		if (WorldScreen.getInstance().bagSettings.locked) {
			String caption = Caption.cx;
			((Button) this.actionButton3).label = caption;
			this.actionButton3.setSelected(false);
			this.closeButton17.setSelected(true);
			this.pendingButton.setSelected(true);
		} else if (WorldScreen.getInstance().bagSettings.rewardIndex >= 6) {
			String caption = Caption.cy;
			((Button) this.actionButton3).label = caption;
			this.actionButton3.setSelected(true);
			this.closeButton17.setSelected(false);
			this.pendingButton.setSelected(false);
		} else if (WorldScreen.getInstance().bagSettings.rewardIndex < 0) {
			String caption = Caption.cz;
			((Button) this.actionButton3).label = caption;
			this.actionButton3.setSelected(false);
			this.closeButton17.setSelected(true);
			this.pendingButton.setSelected(true);
		} else {
			String caption = Caption.cA;
			((Button) this.actionButton3).label = caption;
			this.actionButton3.setSelected(false);
			this.closeButton17.setSelected(false);
			this.pendingButton.setSelected(false);
		}
	}

	@Override
	public final void onCommand(int command, Object data, BaseScreen source) {
	}

	@Override
	public final void onAction(int action) {
	}

	/**
	 * Called at spin start; update4 sets the flags again once the spin ends.
	 */
	private void disableButtons() {
		this.actionButton3.setSelected(true);
		this.closeButton17.setSelected(true);
		this.pendingButton.setSelected(true);
	}

	public final void startSpin(int target) {
		// With no stored reward the highlight restarts at slot 2; otherwise the spin continues
		// from the slot where the previous one stopped.
		if (WorldScreen.getInstance().bagSettings.rewardIndex == -1) {
			this.selectedIndex = 2;
		}

		this.spinning = true;
		this.finished = this.maxReached = false;
		this.targetIndex = target;
		// Every counter restarts, so an answer arriving mid-spin begins the slowdown again from
		// stage 0 toward the new target.
		this.stepCounter = this.tickCounter = 0;
		this.spinsLeft = 4;
		this.spinStage = 0;
		disableButtons();
	}

	@Override
	public final Vector buildHitRegions() {
		Vector regions = super.buildHitRegions();
		// Regions from the base class come first, and slot squares are added only on tab 0. For
		// example, slot 7 at column 6, row 1 covers x 198 to 230 and y originY + 32 to originY +
		// 64.
		if (((TabbedMenu) this).options.selectedIndex == 0) {
			// slot hit regions use ids 3000 + slot index
			for (int i = 0; i < this.slots.length; ++i) {
				SlotPosition slot = this.slots[i];
				regions.add(new GuiEvent(i + 3000, this.originX + slot.column * this.slotSize, this.originY + slot.row * this.slotSize, this.originX + slot.column * this.slotSize + this.slotSize,
						this.originY + slot.row * this.slotSize + this.slotSize, null, this));
			}
		}

		return regions;
	}

	@Override
	public final void draw(CanvasRenderer g) {
		super.draw(g);
		RewardWheelScreen screen;
		switch (((TabbedMenu) this).options.selectedIndex) {
			case 0:
				screen = this;
				long time = Utlis.time();

				// Each slot is drawn as a background with the tap highlight, then its icon, then
				// the spin highlight on selectedIndex.
				for (int slotIndex = 0; slotIndex < screen.slots.length; ++slotIndex) {
					SlotPosition slot = screen.slots[slotIndex];
					drawItemSlotNoBg(g, screen.originX + slot.column * screen.slotSize, screen.originY + slot.row * screen.slotSize, screen.slotBackground, screen.hoveredSlot == slotIndex);
					SpriteDrawer.drawSprite(g, screen.slotIcons[slotIndex], 0, slot.column * screen.slotSize + screen.slotSize / 2 + 5, screen.originY + slot.row * screen.slotSize + 15, 3);
					if (screen.selectedIndex == slotIndex) {
						if (screen.spinning) {
							// The highlight sprite alternates between 891 and 893 by Utlis.time
							// modulo 5.
							if (time % 5L > 2L) {
								SpriteDrawer.drawSprite(g, 891, 0, screen.originX + slot.column * screen.slotSize, screen.originY + slot.row * screen.slotSize, 20);
							} else {
								SpriteDrawer.drawSprite(g, 893, 0, screen.originX + slot.column * screen.slotSize, screen.originY + slot.row * screen.slotSize, 20);
							}

							// trail behind the highlighted slot while the wheel is fast
							if (screen.spinStage < 2) {
								int trailIndex;
								// Trail slots are counted backwards around the ring: from slot 1,
								// two back is -1 + 22 = 21.
								if ((trailIndex = slotIndex - 1) < 0) {
									trailIndex = screen.slots.length - 1;
								}

								SlotPosition trailSlot;
								// Trail length follows spinsLeft: one slot at 2, two at 1 and
								// three at 0, so the trail grows over the first four steps.
								if (screen.spinsLeft < 3) {
									trailSlot = screen.slots[trailIndex];
									SpriteDrawer.drawSprite(g, 893, 0, screen.originX + trailSlot.column * screen.slotSize, screen.originY + trailSlot.row * screen.slotSize, 20);
								}

								if (screen.spinsLeft < 2) {
									if ((trailIndex = slotIndex - 2) < 0) {
										trailIndex += screen.slots.length;
									}

									trailSlot = screen.slots[trailIndex];
									SpriteDrawer.drawSprite(g, 892, 0, screen.originX + trailSlot.column * screen.slotSize, screen.originY + trailSlot.row * screen.slotSize, 20);
								}

								if (screen.spinsLeft <= 0) {
									if ((trailIndex = slotIndex - 3) < 0) {
										trailIndex += screen.slots.length;
									}

									trailSlot = screen.slots[trailIndex];
									SpriteDrawer.drawSprite(g, 891, 0, screen.originX + trailSlot.column * screen.slotSize, screen.originY + trailSlot.row * screen.slotSize, 20);
								}
							}
						} else if (screen.finished) {
							// After a spin ends, the stop slot keeps a steady 893 highlight.
							SpriteDrawer.drawSprite(g, 893, 0, screen.originX + slot.column * screen.slotSize, screen.originY + slot.row * screen.slotSize, 20);
						}
					}
				}

				// The locked state overrides the reward text, and Caption.cB blinks between two
				// colours by gameTick modulo 10.
				if (!screen.spinning && WorldScreen.getInstance().bagSettings != null && WorldScreen.getInstance().bagSettings.locked) {
					if (DataCenter.gI().gameTick % 10 > 5) {
						mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cB, screen.originX + 110, screen.originY + 41, 2, -1, -16777216);
					} else {
						mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cB, screen.originX + 110, screen.originY + 41, 2, -2560, -16777216);
					}
				} else if (screen.selectedReward >= 0) {
					String rewardText = "";
					// The Caption.cC prefix appears only for rewards 0 and 1, and not for type 3.
					if (screen.selectedReward < 2 && screen.rewardType != 3) {
						rewardText = Caption.cC;
					}

					// Types 0 to 2 show the amount from row rewardType, and type 3 shows that
					// value plus 1. Every type then adds row 4's value for the same reward.
					if (screen.rewardType == 0) {
						rewardText = rewardText + " " + Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[screen.rewardType][screen.selectedReward]) + Caption.cD
								+ Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[4][screen.selectedReward]) + Caption.cE;
					} else if (screen.rewardType == 1) {
						rewardText = rewardText + " " + Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[screen.rewardType][screen.selectedReward]) + Caption.cF
								+ Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[4][screen.selectedReward]) + Caption.cE;
					} else if (screen.rewardType == 2) {
						rewardText = rewardText + " " + Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[screen.rewardType][screen.selectedReward]) + Caption.cG
								+ Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[4][screen.selectedReward]) + Caption.cE;
					} else if (screen.rewardType == 3) {
						rewardText = rewardText + Caption.cI + (DataCenter.gI().dataGiftQuaySo[screen.rewardType][screen.selectedReward] + 1) + Caption.cH
								+ Utlis.numberFormat(DataCenter.gI().dataGiftQuaySo[4][screen.selectedReward]) + Caption.cE;
					}

					mFont.drawTextWithOutline(mFont.fontLarge, g, rewardText, screen.originX + 110, screen.originY + 41, 2, -1, -16777216);
					// Outlines pyramid row selectedReward + 1. For example, reward 2 gives a box
					// at originY + 76, over row 3 drawn at originY + 77.
					g.setOpaqueTint(-2560);
					g.drawRectOutline(screen.originX + 35, screen.originY + 46 + screen.selectedReward * 15, 150, 14);
				} else if (screen.selectedReward == -2) {
					mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cJ, screen.originX + 110, screen.originY + 41, 2, -1, -16777216);
				}

				// Draws a pyramid of 1 + 2 + ... + 7 = 28 sprites, with row r holding r sprites 15
				// pixels apart.
				for (int row = 1; row <= 7; ++row) {
					for (int column = 0; column < row; ++column) {
						SpriteDrawer.drawSprite(g, 51, 0, screen.originX + 38 + column * 15 - 2, screen.originY + 32 + row * 15, 0);
					}
				}

				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rD[8], screen.originX + screen.slotSize + 3, screen.originY + screen.slotSize + 5, 0, -1, -16777216);
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rD[0], screen.originX + 7 * screen.slotSize + 13, screen.originY + 5, 0, -1, -16777216);
				SpriteDrawer.drawPanel(g, 26, 27, screen.originX + 7 * screen.slotSize + 13 + 2, screen.originY + 35 - 21, 88, 21);
				GraphicsUtil.drawRegion(g, 228, 0, screen.originX + 7 * screen.slotSize + 18, screen.originY + 17, 80);
				// Shows how many of item 176 the player carries.
				mFont.drawTextWithOutline(mFont.fontLarge, g, Utlis.numberFormat(Char.gI().countItemsInBag(176)), screen.originX + 7 * screen.slotSize + 43, screen.originY + 24, 0, -1, -16777216);
				mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rD[1], screen.originX + 7 * screen.slotSize + 13, screen.originY + 55, 0, -1, -16777216);
				return;
			case 1:
				screen = this;

				try {
					screen.drawDialogFrameSimple(g, screen.width / 2 - 110, screen.getTitleHeight() + 3, 220, screen.getContentHeight() - 6, 61, 55, 56);
					// levelCheTao is shown as levelCheTao / 100 + 1 and levelCheTao % 100, so 250
					// reads as 3 and 50/100.
					mFont.drawText(mFont.fontLarge, g, Caption.dh + (screen.player.levelCheTao / 100 + 1), 100, 55, 0, -6488, 0);
					mFont.drawText(mFont.fontLarge, g, Caption.di + screen.player.levelCheTao % 100 + "/100", 100, 70, 0, -6488, 0);
					mFont.drawText(mFont.fontLarge, g, Caption.dj, 100, screen.height - 74, 0, -6488, 0);
					mFont.drawText(mFont.fontLarge, g, "- " + Utlis.numberFormat(screen.player.hoatLuc) + Caption.dk, 100, screen.height - 62, 0, -6488, 0);
					// Selector entries 5 to 8 show the bag count of items 562, 564, 566 and 354;
					// every other entry shows countSpecialItems(160, false).
					if (screen.selector.options.selectedIndex >= 5 && screen.selector.options.selectedIndex <= 8) {
						int itemId = 0;
						switch (screen.selector.options.selectedIndex) {
							case 5:
								itemId = 562;
								break;
							case 6:
								itemId = 564;
								break;
							case 7:
								itemId = 566;
								break;
							case 8:
								itemId = 354;
						}

						mFont.drawText(
							mFont.fontLarge, g, "- " + Utlis.numberFormat(screen.player.countItemsInBag(itemId)) + " " + DataCenter.gI().ItemTemplate[itemId].name, 100, screen.height - 50, 0, -6488, 0
						);
					} else {
						mFont.drawText(mFont.fontLarge, g, "- " + Utlis.numberFormat(screen.player.countSpecialItems(160, false)) + Caption.dl, 100, screen.height - 50, 0, -6488, 0);
					}

					mFont.drawText(mFont.fontLarge, g, Caption.sr[screen.selector.options.selectedIndex], 100, 125, 0, -6488, 0);
				} catch (Exception e) {
					screen.closeScreen();
				}
		}
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int x, int y) {
		// While the wheel spins, every press is ignored, including the base class handling.
		if (!this.spinning) {
			super.onPointerPressed(event, x, y);
			Packet packet;
			if (((TabbedMenu) this).options.selectedIndex == 0 && event.type >= 3000 && event.type < 4000) {
				// Slot ids from buildHitRegions map back to ring indexes. The tooltip anchor is 27
				// pixels into the slot, so slot 6 at column 6, row 0 gives 219, 27.
				this.hoveredSlot = event.type - 3000;
				int slotX = this.slots[this.hoveredSlot].column * this.slotSize + 27;
				int slotY = this.slots[this.hoveredSlot].row * this.slotSize + 27;
				int icon = this.slotIcons[this.hoveredSlot];
				int tipY = slotY;
				int tipX = slotX;
				StatusDialog tooltip;
				// Keeps the tooltip on screen. Coordinates are relative to this.cx and
				// this.cy. If pulling it left puts it left of the anchor, it flips to the
				// anchor's left side.
				if ((tooltip = new StatusDialog(tipX, tipY, 180, this, icon)).cx > DataCenter.gI().widthScreen - tooltip.width - this.cx) {
					tooltip.cx = (short) (DataCenter.gI().widthScreen - tooltip.width - this.cx);
				}

				if (tooltip.cx < tipX) {
					tooltip.cx = (short) (tipX - (tooltip.width + 3));
				}

				if (tooltip.cx < -this.cx) {
					tooltip.cx = (short) (-this.cx);
				}

				if (tooltip.cy > DataCenter.gI().heightScreen - tooltip.height - this.cy) {
					tooltip.cy = (short) (DataCenter.gI().heightScreen - tooltip.height - this.cy);
				}

				// The tooltip becomes a child and is also kept in the tooltip field.
				this.addChild(tooltip);
				this.tooltip = tooltip;
			} else {
				switch (((TabbedMenu) this).options.selectedIndex) {
					case 0:
						switch (event.type) {
							case 200:
								this.sendSelectedReward();
								return;
							case 1001:
								RewardWheelScreen screen = this;

								try {
									if (WorldScreen.getInstance().bagSettings.locked) {
										(new Packet((byte) 74)).send();
									} else {
										(packet = new Packet((byte) 72)).writeByte(screen.optionGroup.selectedIndex);
										packet.send();
									}
								} catch (Exception e) {
									Utlis.println(e);
								}

								return;
							case 1002:
								try {
									(packet = new Packet((byte) 74)).writeByte(0);
									packet.send();
								} catch (Exception e) {
									Utlis.println(e);
								}

								return;
							case 1003:
								try {
									(packet = new Packet((byte) 74)).writeByte(1);
									packet.send();
								} catch (Exception e) {
									Utlis.println(e);
								}
							default:
								return;
						}
					case 1:
						switch (event.type) {
							case 200:
								this.sendSelectedReward();
							default:
						}
				}
			}
		}
	}

	/**
	 * Sends packet -24 with the tab 1 selector's index; read's handling of the answer starts a
	 * spin.
	 */
	private void sendSelectedReward() {
		try {
			Packet packet;
			(packet = new Packet((byte) -24)).writeByte(this.selector.options.selectedIndex);
			packet.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}
}
