/*
 * Builds and runs the pop-up card shown for one item. The constructors fill a list of action
 * buttons, chosen by the type and state of the parent container, and then a list of coloured text
 * rows describing the item, and they size a scroll list to match. draw paints the frame, the name
 * through drawStats, a row of enhance-level sprites and the visible rows, while update4 steps the
 * sprite highlight and places the beginner-task pointer. buildHitRegions turns the buttons into
 * events, and onPointerPressed dispatches on each button's action id. The private helpers move the
 * item between the player's containers and the parent screen's slot arrays, or send request
 * packets.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ItemTooltipDialog extends AbstractWidgetGroup {
	private int dialogId;
	/**
	 * Action buttons in display order. Index 0 is the corner button created first in buildDialog,
	 * and each later index gets its own place along the bottom edge; each button's actionId
	 * becomes the event type that onPointerPressed switches on.
	 */
	Button[] buttons;
	/**
	 * Widgets built from buttons by createWidgets. buildHitRegions reads buttons[i] for every
	 * index of this array, and update4 passes both arrays to updateWidgets together, so this array
	 * must not be longer than buttons.
	 */
	private ScrollBar[] buttonLayouts;
	/**
	 * Scroll list for the text rows, built with one more row than infoLines holds. draw asks it
	 * which row indexes are visible and uses its itemSize as the row height, and both hit regions
	 * added in buildHitRegions refer to it.
	 */
	private ScrollBar infoList;
	/**
	 * The item being described. buildDialog stores it only when non-null, and draw, update4 and
	 * every action read it without a null check, so a card built from a null item must not be
	 * shown.
	 */
	ItemInstance item;
	/**
	 * Set only by the second constructor. When present, the card shows its size as the price,
	 * draws its payload beside the name, adds a buy button (action 134), and sends its timestamp
	 * when that buy is confirmed (2003).
	 */
	private RecordEntry slotSource;
	/**
	 * NameCount rows built once in buildDialog, in display order. label is the text; amount is the
	 * colour value draw passes to the font call, in the same position where drawStats passes
	 * nameColor; maxValue is passed on only by the plain drawTextWithMetrics path.
	 */
	private Vector infoLines = new Vector<>();
	/**
	 * Set by hideActions and never cleared in this class.
	 */
	private boolean collapsed;
	/**
	 * Slot index of the enhance sprite drawn highlighted. It starts at -1 so no slot matches until
	 * update4 first advances it; for levels 1 to 7 update4 never moves it.
	 */
	private int hoverIndex = -1;
	/**
	 * Kept so buildDialog can take the shortcut button back out when more than six buttons were
	 * collected. It stays null when addCommandButtons did not run or did not add it, and then the
	 * removal step is skipped.
	 */
	private Button shortcutButton;
	/**
	 * A second widget removed from the parent together with this card in unregisterListeners.
	 * Nothing in this class assigns it, so it is set from outside or stays null.
	 */
	public ActionMenu attachedPopup;
	/**
	 * Per-card guards, each set only around one handler call and cleared in a finally block. A
	 * branch runs only while its flag is false, so a nested call on the same card for the same
	 * action skips the work instead of running it again.
	 */
	private boolean isEquipFlow = false, isSellingBFlow = false, isEquipCFlow = false, isUnequipDzFlow = false,
			isUnequipWFlow = false, isUnequipEqFlow = false, isUnequipCFlow = false, isUnequipDyFlow = false;
	/**
	 * Makes drawStats print its colour debug line at most once per card, even though drawStats
	 * runs on every frame.
	 */
	private boolean colorDebugLogged = false;
	/**
	 * Bag indexes (ownerId) whose drop handler is running, shared by every card because the field
	 * is static. Each guarded action adds the index before the handler and removes it in a finally
	 * block, so an exception inside the handler still frees the index.
	 */
	private static Set processingIds = new HashSet<>();
	/**
	 * Single lock for every read and write of processingIds; the handlers themselves run outside
	 * it, so only the check-and-add and the remove are serialized.
	 */
	private static final Object processingLock = new Object();

	/**
	 * Builds the card for a bare item. The width parameter is not read; buildDialog uses the
	 * card's own width from setSize. With a null item buildDialog returns at once, leaving buttons
	 * and infoList null.
	 */
	public ItemTooltipDialog(int x, int y, int width, WidgetContainer parent,
			ItemInstance item) {
		super();
		buildDialog(x, y, parent, item);
	}

	/**
	 * Builds the card for a listing entry. slotSource must be assigned before buildDialog runs,
	 * because buildDialog reads it to add the buy button and the price row. A null slotSource
	 * throws here, before any building.
	 */
	public ItemTooltipDialog(int x, int y, int width, WidgetContainer parent,
			RecordEntry slotSource) {
		super();
		this.slotSource = slotSource;
		buildDialog(x, y, parent, slotSource.payload);
	}

	/**
	 * Fills buttons, infoLines and infoList in one pass. Any exception is printed and leaves the
	 * card partly built. Every width and height below is the card's own size; setSize makes it 250
	 * by 142, so each new button starts at x 199 and y 116 until the layout loop moves it.
	 */
	private void buildDialog(int x, int y, WidgetContainer parent,
			ItemInstance item) {
		// A null item leaves every field at its default; later draw or update4 calls would then
		// fail on the null item.
		if (item == null) {
			return;
		}
		try {
			dialogId = 1044;
			super.parent = parent;
			this.item = item;
			setXY(x, y);
			// The starting size matters for layout: all button positions and the option wrap width
			// are computed from it, even if a later step shrinks the card.
			setSize(250, 142);
			Vector vector = new Vector<>();
			// Corner button with action 100, which only detaches the card. The layout loop skips
			// index 0, and it is moved to the top right corner once the final size is known.
			vector.add(new Button(0, 3, 0, 0, "", parent, 100, 52));
			// The bag command buttons (use, wear, drop, split, shortcut and so on) appear only when
			// the bag dialog is on its last index.
			if (parent instanceof ItemBagDialog) {
				ItemBagDialog bagDialog = (ItemBagDialog) parent;
				if (bagDialog.getSelected() == bagDialog.getLastIndex()) {
					addCommandButtons(vector, parent, bagDialog);
				}
			}
			// Checked on its own, outside the else-if chain that follows, so an ItemInfoDialog
			// parent gets the use button (action 108) in addition to anything that chain adds.
			if (parent instanceof ItemInfoDialog) {
				vector.add(new Button(width - 51, height - 26, 105, 0,
						Caption.btnUse, parent, 108, 15));
			}
			// From here at most one branch runs and the first matching parent type wins. Order
			// matters where one class extends another; ItemBoxPanel, for one, is also an
			// ItemBagDialog, as its assignment below shows.
			if (parent instanceof ItemShopDialog) {
				ItemShopDialog shopDialog = (ItemShopDialog) parent;
				// When getSelected is 0 the button is buy (action 101). Otherwise a sell button
				// (103) appears only when getSelectedTab is 0, and other tabs add nothing.
				if (shopDialog.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 0, 0,
							Caption.btnBuy, parent, 101, 15));
				} else if (shopDialog.getSelectedTab() == 0) {
					vector.add(new Button(width - 51, height - 26, 0, 0,
							Caption.btnSell, parent, 103, 15));
				}
			} else if (parent instanceof ItemListPanel) {
				vector.add(new Button(width - 51, height - 26, 0, 0,
						Caption.btnBuy, parent, 101, 15));
			} else if (parent instanceof GameController) {
				GameController controller = (GameController) parent;
				// Buttons appear only when the controller status is 0 and its character isMe.
				// Template 788, or sub data containing ;333,0, gives the first activate button.
				// Templates 789, 812, 855 and 880, or sub data starting with 340 followed by one
				// of those ids, give the other. Both send action 170.
				if (controller.getStatus() == 0 && controller.character.isMe()) {
					if (controller.getMode() == 0
							&& (item.templateId == 788 || item.subItemData != null
									&& item.subItemData.contains(";333,0"))) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnActivate, parent, 170, 15));
					} else if (controller.getMode() == 0
							&& (item.templateId == 789
									|| item.templateId == 812
									|| item.templateId == 855
									|| item.templateId == 880
									|| item.subItemData != null
									&& item.subItemData.startsWith("340,789")
									|| item.subItemData != null
									&& item.subItemData.startsWith("340,812")
									|| item.subItemData != null
									&& item.subItemData.startsWith("340,855") || item.subItemData != null
									&& item.subItemData.startsWith("340,880"))) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnActivateOther, parent, 170, 15));
					}
					// In mode 0 a wearable item gets take off (105). Otherwise, mode 0 with
					// sachChienDau above 17 gives two train buttons (167 and 168), and mode 1
					// gives use (128). An activate button from above can sit next to any of these.
					if (controller.getMode() == 0 && item.isWearable()) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOff, parent, 105, 15));
					} else if (controller.getMode() == 0
							&& controller.character.sachChienDau > 17) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTrain, parent, 167, 15));
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTrainPaid, parent, 168, 15));
					} else if (controller.getMode() == 1) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnUse, parent, 128, 15));
					}
				}
			} else if (parent instanceof ItemBoxPanel) {
				ItemBoxPanel boxPanel = (ItemBoxPanel) parent;
				// The same object viewed as an ItemBagDialog so that getSelectedTab can be called.
				// Mode 0 offers take out (107); other modes offer put in (106) only on tab 0.
				ItemBagDialog bagDialog = boxPanel;
				if (boxPanel.getMode() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 107, 15));
				} else if (bagDialog.getSelectedTab() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutInBox, parent, 106, 15));
				}
			} else if (parent instanceof ItemBagPanel) {
				ItemBagPanel bagPanel = (ItemBagPanel) parent;
				// Buttons appear only when confirmState is 0. On tab 0 take out (126) needs
				// tooltipSource 1, and on other tabs put in (125) needs selected tab 0 and a
				// non-premium item.
				if (bagPanel.confirmState == 0) {
					if (bagPanel.getTab() == 0) {
						if (bagPanel.tooltipSource == 1) {
							vector.add(new Button(width - 51, height - 26, 100,
									0, Caption.btnTakeOut, parent, 126, 15));
						}
					} else if (bagPanel.getSelectedTab() == 0 && !item.premium) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnPutIn, parent, 125, 15));
					}
				}
			} else if (parent instanceof CombineScreen) {
				CombineScreen combineScreen = (CombineScreen) parent;
				// The screens from here on share one pattern. getSelected 0 means the item already
				// sits in the screen, so take out is offered, often only for certain slot or mode
				// values. Otherwise, on tab 0, put in is offered when the item passes the screen's
				// own type test. Each screen has its own pair of action ids.
				if (combineScreen.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 111, 15));
				} else if (combineScreen.getSelectedTab() == 0
						&& item.isTypeTwentyOne()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 110, 15));
				}
			} else if (parent instanceof EnhanceDialog) {
				EnhanceDialog enhanceDialog = (EnhanceDialog) parent;
				if (enhanceDialog.getSelected() == 0) {
					// Take out is offered only for selectedSlot 1, 3 or 4; other slot values show
					// no action button.
					if (enhanceDialog.selectedSlot == 1 || enhanceDialog.selectedSlot == 3
							|| enhanceDialog.selectedSlot == 4) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 113, 15));
					}
				} else if (enhanceDialog.getSelectedTab() == 0 && item.isSkillCompatible()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 112, 15));
				}
			} else if (parent instanceof MergeScreen) {
				MergeScreen mergeScreen = (MergeScreen) parent;
				if (mergeScreen.getSelected() == 0) {
					if (mergeScreen.pendingSlot == 1) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 115, 15));
					}
				} else if (mergeScreen.getSelectedTab() == 0
						&& item.isEnhancedEquip()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 114, 15));
				}
			} else if (parent instanceof GemUpgradeDialog) {
				GemUpgradeDialog gemUpgradeDialog = (GemUpgradeDialog) parent;
				if (gemUpgradeDialog.getSelected() == 0) {
					if (gemUpgradeDialog.selectedSlot == 1) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 148, 15));
					}
				} else if (gemUpgradeDialog.getSelectedTab() == 0
						&& item.hasEvolutionSlot()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 147, 15));
				}
			} else if (parent instanceof CombineDialog) {
				CombineDialog combineDialog = (CombineDialog) parent;
				if (combineDialog.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 117, 15));
				} else if (combineDialog.getSelectedTab() == 0
						&& item.isEquipCategory()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 116, 15));
				}
			} else if (parent instanceof FusionScreen) {
				FusionScreen fusionScreen = (FusionScreen) parent;
				if (fusionScreen.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 166, 15));
				} else if (fusionScreen.getSelectedTab() == 0
						&& item.hasSetBonus()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 165, 15));
				}
			} else if (parent instanceof ShieldDialog) {
				ShieldDialog shieldDialog = (ShieldDialog) parent;
				if (shieldDialog.getSelected() == 0) {
					if (shieldDialog.mode == 1 || shieldDialog.mode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 119, 15));
					}
				} else if (shieldDialog.getSelectedTab() == 0
						&& item.isShieldType()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 118, 15));
				}
			} else if (parent instanceof GemUpgradeDialog2) {
				GemUpgradeDialog2 craftDialog = (GemUpgradeDialog2) parent;
				if (craftDialog.getSelected() == 0) {
					if (craftDialog.pendingAction == 1 || craftDialog.pendingAction == 3) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 146, 15));
					}
				} else if (craftDialog.getSelectedTab() == 0
						&& item.isCraftable()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 145, 15));
				}
			} else if (parent instanceof EquipDialog) {
				EquipDialog equipDialog = (EquipDialog) parent;
				if (equipDialog.getSelected() == 0) {
					if (equipDialog.selectedTab2 == 1 || equipDialog.selectedTab2 == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 172, 15));
					}
				} else if (equipDialog.getSelectedTab() == 0
						&& item.isPetOrWing()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 171, 15));
				}
			} else if (parent instanceof HeavenEquipmentScreen) {
				HeavenEquipmentScreen heavenEquipmentScreen = (HeavenEquipmentScreen) parent;
				if (heavenEquipmentScreen.getSelected() == 0) {
					if (heavenEquipmentScreen.selectedSource == 1
							|| heavenEquipmentScreen.selectedSource == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 172, 15));
					}
				} else if (heavenEquipmentScreen.getSelectedTab() == 0) {
					// Gem templates 353, 565, 563 and 567 qualify when slot 0 is empty, or when it
					// holds the matching kind: a type 1 item for 353, and accessory A, B or C for
					// 565, 563 or 567. Other items qualify when wearable, of template type below
					// 10 or exactly 21, with the six paths option, and not yet heaven upgraded.
					boolean showAction = false;
					ItemInstance slotItem = heavenEquipmentScreen.slotItems[0];
					if (item.templateId == 353 || item.templateId == 565
							|| item.templateId == 563 || item.templateId == 567) {
						if (slotItem != null) {
							if (slotItem.getTemplate().type == 1
									&& item.templateId == 353) {
								showAction = true;
							} else if (slotItem.isAccessoryA()
									&& item.templateId == 565) {
								showAction = true;
							} else if (slotItem.isAccessoryB()
									&& item.templateId == 563) {
								showAction = true;
							} else if (slotItem.isAccessoryC()
									&& item.templateId == 567) {
								showAction = true;
							}
						} else {
							showAction = true;
						}
					} else if (item.isWearable()
							&& (item.getTemplate().type < 10 || item
									.getTemplate().type == 21)
							&& item.hasSixPathsOption() && !item.isHeavenUpgraded()) {
						showAction = true;
					}
					if (showAction) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnPutIn, parent, 171, 15));
					}
				}
			} else if (parent instanceof SpecialEquipDialog) {
				SpecialEquipDialog specialEquipDialog = (SpecialEquipDialog) parent;
				if (specialEquipDialog.getSelected() == 0) {
					if (specialEquipDialog.selectedTab3 == 1
							|| specialEquipDialog.selectedTab3 == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 172, 15));
					}
				} else if (specialEquipDialog.getSelectedTab() == 0) {
					// Same gem rule as the heaven screen above, with slot 0 taken from equipSlots
					// and the upgrade check done by isOtsutsukiUpgraded. Both screens send the
					// same pair of action ids, 171 and 172.
					boolean showAction2 = false;
					ItemInstance slotItem2 = specialEquipDialog.equipSlots[0];
					if (item.templateId == 353 || item.templateId == 565
							|| item.templateId == 563 || item.templateId == 567) {
						if (slotItem2 != null) {
							if (slotItem2.getTemplate().type == 1
									&& item.templateId == 353) {
								showAction2 = true;
							} else if (slotItem2.isAccessoryA()
									&& item.templateId == 565) {
								showAction2 = true;
							} else if (slotItem2.isAccessoryB()
									&& item.templateId == 563) {
								showAction2 = true;
							} else if (slotItem2.isAccessoryC()
									&& item.templateId == 567) {
								showAction2 = true;
							}
						} else {
							showAction2 = true;
						}
					} else if (item.isWearable()
							&& (item.getTemplate().type < 10 || item
									.getTemplate().type == 21)
							&& item.hasSixPathsOption() && !item.isOtsutsukiUpgraded()) {
						showAction2 = true;
					}
					if (showAction2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnPutIn, parent, 171, 15));
					}
				}
			} else if (parent instanceof LegendaryOneDialog) {
				LegendaryOneDialog legendaryOneDialog = (LegendaryOneDialog) parent;
				if (legendaryOneDialog.getSelected() == 0) {
					if (legendaryOneDialog.mode == 1
							|| legendaryOneDialog.mode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 144, 15));
					}
				} else if (legendaryOneDialog.getSelectedTab() == 0
						&& item.isLegendaryOne()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 143, 15));
				}
			} else if (parent instanceof RefineScreen) {
				RefineScreen refineScreen = (RefineScreen) parent;
				if (refineScreen.getSelected() == 0) {
					if (refineScreen.pendingSlot == 1 || refineScreen.pendingSlot == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 175, 15));
					}
				} else if (refineScreen.getSelectedTab() == 0) {
					// Template 971 or any wearable item may be put in; the main slot and material
					// placement is decided later in handleDropOnRefine.
					boolean showAction3 = false;
					if (item.templateId == 971) {
						showAction3 = true;
					} else if (item.isWearable()) {
						showAction3 = true;
					}
					if (showAction3) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnPutIn, parent, 174, 15));
					}
				}
			} else if (parent instanceof LegendaryTwoDialog) {
				LegendaryTwoDialog legendaryTwoDialog = (LegendaryTwoDialog) parent;
				if (legendaryTwoDialog.getSelected() == 0) {
					if (legendaryTwoDialog.mode == 1
							|| legendaryTwoDialog.mode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 158, 15));
					}
				} else if (legendaryTwoDialog.getSelectedTab() == 0
						&& item.isLegendaryTwo()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 157, 15));
				}
			} else if (parent instanceof LegendaryThreeDialog) {
				LegendaryThreeDialog legendaryThreeDialog = (LegendaryThreeDialog) parent;
				if (legendaryThreeDialog.getSelected() == 0) {
					if (legendaryThreeDialog.mode == 1
							|| legendaryThreeDialog.mode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 160, 15));
					}
				} else if (legendaryThreeDialog.getSelectedTab() == 0
						&& item.isLegendaryThree()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 159, 15));
				}
			} else if (parent instanceof LegendaryFourDialog) {
				LegendaryFourDialog legendaryFourDialog = (LegendaryFourDialog) parent;
				if (legendaryFourDialog.getSelected() == 0) {
					if (legendaryFourDialog.mode == 1
							|| legendaryFourDialog.mode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 162, 15));
					}
				} else if (legendaryFourDialog.getSelectedTab() == 0
						&& item.isLegendaryFour()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 161, 15));
				}
			} else if (parent instanceof MarketScreen) {
				MarketScreen marketScreen = (MarketScreen) parent;
				if (marketScreen.getSelected() == 0) {
					// Modes 1 and 2 show buy (122), plus start trade (132) when the tab index is
					// 1. Mode 3 shows take out (121). Put in (120) needs tab 0, a non-premium item
					// and expireTime exactly -1, so any item with an expiry is refused.
					if (marketScreen.tooltipMode == 1
							|| marketScreen.tooltipMode == 2) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnBuy, parent, 122, 15));
						if (marketScreen.getTabIndex() == 1) {
							vector.add(new Button(width - 51, height - 26, 100,
									0, Caption.btnStartTrade, parent, 132, 15));
						}
					} else if (marketScreen.tooltipMode == 3) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 121, 15));
					}
				} else if (marketScreen.getSelectedTab() == 0
						&& !item.premium && item.expireTime == -1L) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 120, 15));
				}
			} else if (parent instanceof InventoryScreen) {
				InventoryScreen inventoryScreen = (InventoryScreen) parent;
				// getSelected 1, not 0, is the take out case here. Put in needs the last index,
				// tab 0 and a non-premium item.
				if (inventoryScreen.getSelected() == 1) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 124, 15));
				} else if (inventoryScreen.getSelected() == inventoryScreen
						.getLastIndex()
						&& inventoryScreen.getSelectedTab() == 0
						&& !item.premium) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 123, 15));
				}
			} else if (parent instanceof QuestItemPanel) {
				QuestItemPanel questItemPanel = (QuestItemPanel) parent;
				if (questItemPanel.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 130, 15));
				} else if (questItemPanel.getSelectedTab() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 129, 15));
				}
			} else if (parent instanceof ItemSlotPanel) {
				ItemSlotPanel slotPanel = (ItemSlotPanel) parent;
				if (slotPanel.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 156, 15));
				} else if (slotPanel.getSelectedTab() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 155, 15));
				}
			} else if (parent instanceof GemBonusDialog) {
				GemBonusDialog gemBonusDialog = (GemBonusDialog) parent;
				// Type 78 accepts items with a positive set bonus. Types 61/69, 60/68, 62/71 and
				// 63/70 accept items passing hasBonusAttrA, B, C or D respectively. Every clause
				// repeats the tab 0 test because && binds tighter than ||, and all clauses share
				// action 135.
				if (gemBonusDialog.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 136, 15));
				} else if (gemBonusDialog.type == 78
						&& gemBonusDialog.getSelectedTab() == 0
						&& item.calculateSetBonus() > 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 135, 15));
				} else if ((gemBonusDialog.type == 61 || gemBonusDialog.type == 69)
						&& gemBonusDialog.getSelectedTab() == 0
						&& item.hasBonusAttrA()
						|| (gemBonusDialog.type == 60 || gemBonusDialog.type == 68)
						&& gemBonusDialog.getSelectedTab() == 0
						&& item.hasBonusAttrB()
						|| (gemBonusDialog.type == 62 || gemBonusDialog.type == 71)
						&& gemBonusDialog.getSelectedTab() == 0
						&& item.hasBonusAttrC()
						|| (gemBonusDialog.type == 63 || gemBonusDialog.type == 70)
						&& gemBonusDialog.getSelectedTab() == 0
						&& item.hasBonusAttrD()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 135, 15));
				}
			} else if (parent instanceof ItemBagScreen) {
				ItemBagScreen bagScreen = (ItemBagScreen) parent;
				if (bagScreen.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 142, 15));
				} else if (bagScreen.getSelectedTab() == 0
						&& item.templateId == 310) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 141, 15));
				}
			} else if (parent instanceof BagScreen) {
				BagScreen bagScreen2 = (BagScreen) parent;
				if (bagScreen2.getSelected() == 0) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnTakeOut, parent, 164, 15));
				} else if (bagScreen2.getSelectedTab() == 0
						&& item.isMaxedPair()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 163, 15));
				}
			} else if (parent instanceof StackDialog) {
				StackDialog stackDialog = (StackDialog) parent;
				if (stackDialog.getSelected() == 0) {
					if (stackDialog.type == 1) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 139, 15));
					}
				} else if (stackDialog.getSelectedTab() == 0
						&& item.isMaxedSingle()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 138, 15));
				}
			} else if (parent instanceof ItemEnhanceDialog) {
				ItemEnhanceDialog enhanceItemDialog = (ItemEnhanceDialog) parent;
				if (enhanceItemDialog.getSelected() == 0) {
					if (enhanceItemDialog.mode2 == 0) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 151, 15));
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnSetTarget, parent, 152, 15));
					}
				} else if (enhanceItemDialog.getSelectedTab() == 0
						&& item.isLearnable()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 150, 15));
				}
			} else if (parent instanceof ItemTradeDialog) {
				ItemTradeDialog tradeDialog = (ItemTradeDialog) parent;
				if (tradeDialog.getSelected() == 0) {
					if (tradeDialog.slotMode == 1) {
						vector.add(new Button(width - 51, height - 26, 100, 0,
								Caption.btnTakeOut, parent, 154, 15));
					}
				} else if (tradeDialog.getSelectedTab() == 0
						&& item.isUpgradable()) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnPutIn, parent, 153, 15));
				}
			} else if (parent instanceof ClanDialog) {
				ClanDialog clanDialog = (ClanDialog) parent;
				// Only a member with myRank 5 sees the clan action button (140); other ranks get
				// no button from this branch.
				if (clanDialog.myRank == 5) {
					vector.add(new Button(width - 51, height - 26, 100, 0,
							Caption.btnClanAction, parent, 140, 15));
				}
			}
			// Added after the chain, so a listing entry gets the buy button (134) whatever the
			// parent is.
			if (slotSource != null) {
				vector.add(new Button(width - 51, height - 26, 100, 0,
						Caption.btnBuy, parent, 134, 15));
			}
			// The shortcut button is removed by identity, which keeps the other buttons in order,
			// and only when more than six buttons were collected.
			if (vector.size() > 6 && shortcutButton != null) {
				vector.remove(shortcutButton);
			}
			// Each button after the corner one is resized to 42 by 22 and placed right to left at
			// x = width - 3 - i * 47. With width 250, index 1 lands at 200, index 2 at 153 and
			// index 3 at 106, all at y 116.
			buttons = new Button[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				buttons[i] = (Button) vector.elementAt(i);
				if (i > 0) {
					buttons[i].setSize(42, 22);
					buttons[i].setXY(width - 3 - i * 47, height - 26);
				}
			}

			// The card shrinks to 220 by 120 for a BuyItemDialog parent, or when only the corner
			// button exists and the item is neither wearable nor template 435. This runs after the
			// layout loop, so the bottom buttons keep positions computed from the 250 by 142 size.
			if (parent instanceof BuyItemDialog
					|| buttons.length <= 1
					&& !item.isWearable()
					&& item.templateId != 435) {
				setSize(220, 120);
			}
			// Placed after any resize: x = width - 17 gives 233 at width 250 and 203 at width 220.
			buttons[0].setXY(width - 17, 3);
			buttonLayouts = createWidgets(buttons);
			// The same condition makes draw paint the enhance sprite row near the top, so this
			// blank first row keeps the text from starting on it.
			if (item.isWearable() || item.enhanceLevel > 0) {
				infoLines.addElement(new NameCount("", -1, -16777216));
			}
			// expireTime of 0 or more means the item expires. The shop's getSelected 0, buy
			// dialogs and the listed panels show the remaining time, while other shop tabs and
			// unlisted parents show the expiry date. The cast to ItemBagDialog works because
			// ItemShopDialog is one.
			if (item.expireTime >= 0L) {
				String displayString;
				if (parent instanceof ItemShopDialog) {
					if (((ItemBagDialog) parent).getSelected() == 0) {
						displayString = Caption.labelExpire
								+ item.getRemainingTimeText();
					} else {
						displayString = Caption.labelExpire + item.getExpireDateText();
					}
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof BuyItemDialog) {
					infoLines.addElement(new NameCount(Caption.labelExpire
							+ item.getRemainingTimeText(), -2560, -16777216));
				} else if (parent instanceof ItemListPanel) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof QuickSlotPanel) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof PhucLoiPanel) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof QuestSelectDialog) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof EventScheduleScreen) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof PartnerListDialog) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof ItemSelectDialog2) {
					displayString = Caption.labelExpire + item.getRemainingTimeText();
					infoLines.addElement(new NameCount(displayString, -2560,
							-16777216));
				} else if (parent instanceof ClanDialog) {
					// The clan dialog shows the date only when expireTime exceeds 2592000000;
					// smaller values add no row at all.
					if (item.expireTime > 2592000000L) {
						infoLines.addElement(new NameCount(Caption.labelExpire
								+ item.getExpireDateText(), -2560, -16777216));
					}
				} else {
					infoLines.addElement(new NameCount(Caption.labelExpire
							+ item.getExpireDateText(), -2560, -16777216));
				}
			}
			// Shown only when the template names a class (classId above 0) that differs from the
			// player's idClass; the class name comes from DataNameChar at that index.
			if (item.getTemplate().classId > 0
					&& item.getTemplate().classId != Char.gI().idClass) {
				infoLines.addElement(new NameCount(Caption.labelClassRequire
						+ DataCenter.gI().DataNameChar[item.getTemplate().classId].name,
						-65536, -16777216));
			}
			// The level row appears whenever levelNeed is positive; only its colour value changes,
			// -65536 when the player's level is below the need and -1 otherwise.
			if (item.getTemplate().levelNeed > 0) {
				if (Char.gI().level() < item.getTemplate().levelNeed) {
					infoLines.addElement(new NameCount(Caption.labelLevelRequire
							+ item.getTemplate().levelNeed, -65536, -16777216));
				} else {
					infoLines.addElement(new NameCount(Caption.labelLevelRequire
							+ item.getTemplate().levelNeed, -1, -16777216));
				}
			}
			// The effect row is built only for BuyItemDialog and ItemShopDialog parents; other
			// parents show nothing even when reservedB is positive. Values 32 to 35 of mode4 or
			// category pick fixed captions, and the template type otherwise picks typeEffectNames.
			if (item.reservedB > 0) {
				String healEffect = "";
				if (parent instanceof BuyItemDialog) {
					BuyItemDialog buyItemDialog = (BuyItemDialog) parent;
					if (buyItemDialog.mode4 == 32) {
						healEffect = Caption.effectCategory32;
					} else if (buyItemDialog.mode4 == 34) {
						healEffect = Caption.effectCategory34;
					} else if (buyItemDialog.mode4 == 33) {
						healEffect = Caption.effectCategory33;
					} else if (buyItemDialog.mode4 == 35) {
						healEffect = Caption.effectCategory35;
					} else {
						// Template types 0 to 9 index typeEffectNames directly; any other type
						// leaves the label empty, so the row reads the effect label, an empty name
						// and the number.
						switch (item.getTemplate().type) {
						case 0: {
							healEffect = Caption.typeEffectNames[0];
							break;
						}
						case 1: {
							healEffect = Caption.typeEffectNames[1];
							break;
						}
						case 2: {
							healEffect = Caption.typeEffectNames[2];
							break;
						}
						case 3: {
							healEffect = Caption.typeEffectNames[3];
							break;
						}
						case 4: {
							healEffect = Caption.typeEffectNames[4];
							break;
						}
						case 5: {
							healEffect = Caption.typeEffectNames[5];
							break;
						}
						case 6: {
							healEffect = Caption.typeEffectNames[6];
							break;
						}
						case 7: {
							healEffect = Caption.typeEffectNames[7];
							break;
						}
						case 8: {
							healEffect = Caption.typeEffectNames[8];
							break;
						}
						case 9: {
							healEffect = Caption.typeEffectNames[9];
							break;
						}
						default:
							break;
						}
					}
					infoLines.addElement(new NameCount(Caption.labelEffect
							+ healEffect + ": "
							+ Utlis.numberFormat(item.reservedB), -16711681,
							-16777216));
				} else if (parent instanceof ItemShopDialog) {
					ItemShopDialog shopDialog = (ItemShopDialog) parent;
					if (shopDialog.category == 32) {
						healEffect = Caption.effectCategory32;
					} else if (shopDialog.category == 34) {
						healEffect = Caption.effectCategory34;
					} else if (shopDialog.category == 33) {
						healEffect = Caption.effectCategory33;
					} else if (shopDialog.category == 35) {
						healEffect = Caption.effectCategory35;
					} else {
						switch (item.getTemplate().type) {
						case 0: {
							healEffect = Caption.typeEffectNames[0];
							break;
						}
						case 1: {
							healEffect = Caption.typeEffectNames[1];
							break;
						}
						case 2: {
							healEffect = Caption.typeEffectNames[2];
							break;
						}
						case 3: {
							healEffect = Caption.typeEffectNames[3];
							break;
						}
						case 4: {
							healEffect = Caption.typeEffectNames[4];
							break;
						}
						case 5: {
							healEffect = Caption.typeEffectNames[5];
							break;
						}
						case 6: {
							healEffect = Caption.typeEffectNames[6];
							break;
						}
						case 7: {
							healEffect = Caption.typeEffectNames[7];
							break;
						}
						case 8: {
							healEffect = Caption.typeEffectNames[8];
							break;
						}
						case 9: {
							healEffect = Caption.typeEffectNames[9];
							break;
						}
						default:
							break;
						}
					}
					infoLines.addElement(new NameCount(Caption.labelEffect
							+ healEffect + ": "
							+ Utlis.numberFormat(item.reservedB), -16711681,
							-16777216));
				}
			}
			// Same pattern as the level row: always shown when required, coloured by whether
			// taiPhu reaches wealthRequire.
			if (item.getTemplate().wealthRequire > 0) {
				if (Char.gI().taiPhu < item.getTemplate().wealthRequire) {
					infoLines.addElement(new NameCount(Caption.labelWealthRequire
							+ item.getTemplate().wealthRequire, -65536, -16777216));
				} else {
					infoLines.addElement(new NameCount(Caption.labelWealthRequire
							+ item.getTemplate().wealthRequire, -1, -16777216));
				}
			}
			// A gender of 2 or more means no restriction. Otherwise the row appears only on a
			// mismatch with gioiTinh, and the value indexes genderNames, so it must be 0 or 1
			// here.
			if (item.getTemplate().gender < 2) {
				if (item.getTemplate().gender != Char.gI().gioiTinh) {
					infoLines.addElement(new NameCount(Caption.labelGenderRequire
							+ Caption.genderNames[item.getTemplate().gender], -65536,
							-16777216));
				}
			}
			// nameIndex 1 to 5 adds one element row, prefixed with that element's colour key and
			// the item's name. Any other value adds nothing, and getTypeLabel later indexes
			// elementNames with nameIndex - 1.
			switch (item.nameIndex) {
			case 1: {
				infoLines.addElement(new NameCount(Caption.labelElement
						+ ElementColorKeys.getGoldKey()
								+ item.getName(), -1, -16777216));
				break;
			}
			case 2: {
				infoLines.addElement(new NameCount(Caption.labelElement
						+ ElementColorKeys.getWoodKey()
								+ item.getName(), -1, -16777216));
				break;
			}
			case 3: {
				infoLines.addElement(new NameCount(Caption.labelElement
						+ ElementColorKeys.getWaterKey()
								+ item.getName(), -1, -16777216));
				break;
			}
			case 4: {
				infoLines.addElement(new NameCount(Caption.labelElement
						+ ElementColorKeys.getFireKey()
								+ item.getName(), -1, -16777216));
				break;
			}
			case 5: {
				infoLines.addElement(new NameCount(Caption.labelElement
						+ ElementColorKeys.getEarthKey()
								+ item.getName(), -1, -16777216));
				break;
			}
			default:
				break;
			}
			// Exactly one of the two premium rows is always added.
			if (item.premium) {
				infoLines.addElement(new NameCount(Caption.labelPremium, -1, -16777216));
			} else {
				infoLines.addElement(new NameCount(Caption.labelNotPremium, -1, -16777216));
			}
			// The bonus text starts from setBonusTemplate with the formatted bonus substituted in.
			// Items with a custom or named sub then get a part bonus naming the gem template (353,
			// 565, 563 or 567) that fits their kind, and every version ends with setBonusSuffix.
			if (item.calculateSetBonus() > 0) {
				String setBonusText = Utlis.replaceAll(Caption.setBonusTemplate,
						Utlis.numberFormat(item.calculateSetBonus()));
				if (item.hasCustomSub() || item.hasNamedSub()) {
					// The bonus comes from the level requirement in tens. For example,
					// levelNeed 45 gives 4 * 100 - 100 = 300, and 30 gives 200. Any level from
					// 60 to 69 is fixed at 600 instead of the 500 the formula would give.
					// Requirements below 10 give -100, and 10 to 19 give 0.
					int partHpBonus = item.getTemplate().levelNeed / 10 * 100 - 100;
					if (item.getTemplate().levelNeed / 10 == 6) {
						partHpBonus = 600;
					}
					if (item.hasNamedSub()) {
						// Named subs double the part bonus: levelNeed 45 gives 300, doubled to
						// 600, and the fixed 600 for the sixties becomes 1200.
						partHpBonus <<= 1;
					}
					if (item.isTypeOne()) {
						setBonusText = setBonusText
								+ Utlis.replaceAll(
										Caption.partBonusTemplate,
										Utlis.numberFormat(partHpBonus))
								+ DataCenter.gI().ItemTemplate[353].name;
					} else if (item.isAccessoryA()) {
						setBonusText = setBonusText
								+ Utlis.replaceAll(
										Caption.partBonusTemplate,
										Utlis.numberFormat(partHpBonus))
								+ DataCenter.gI().ItemTemplate[565].name;
					} else if (item.isAccessoryB()) {
						setBonusText = setBonusText
								+ Utlis.replaceAll(
										Caption.partBonusTemplate,
										Utlis.numberFormat(partHpBonus))
								+ DataCenter.gI().ItemTemplate[563].name;
					} else if (item.isAccessoryC()) {
						setBonusText = setBonusText
								+ Utlis.replaceAll(
										Caption.partBonusTemplate,
										Utlis.numberFormat(partHpBonus))
								+ DataCenter.gI().ItemTemplate[567].name;
					}
				}
				infoLines.addElement(new NameCount(setBonusText + Caption.setBonusSuffix, -4675551,
						-16777216));
			}
			// The tradable row is driven by the template's isXepChong flag, the same flag
			// addCommandButtons tests before offering split or choose.
			if (item.getTemplate().isXepChong) {
				infoLines.addElement(new NameCount(Caption.labelTradable, -1, -16777216));
			}

			// A listing entry shows its size as the price. Otherwise a positive getAmount shows
			// getAmountText, and anything else shows the sell price from getCountText.
			if (slotSource != null) {
				infoLines.addElement(new NameCount(Caption.labelPrice + Utlis.numberFormat(slotSource.size), -2560, -16777216));
			} else if (item.getAmount() > 0) {
				infoLines.addElement(new NameCount(Caption.labelPrice + Utlis.numberFormat(item.getAmountText()), -1, -16777216));
			} else {
				infoLines.addElement(new NameCount(Caption.labelSellPrice + Utlis.numberFormat(item.getCountText()), -1, -16777216));
			}

			// Skipped when detail is empty or the template type is 10. Type 34 wraps
			// mountDescPrefix and the name instead of the detail, and wrapping uses width - 30:
			// 220 pixels at width 250, or 190 when the card shrank.
			if (item.getTemplate().detail.length() > 0
					&& item.getTemplate().type != 10) {
				String[] arr;
				if (item.getTemplate().type == 34) {
					arr = mFont.wrapTextToArray(mFont.fontLarge,
							Caption.mountDescPrefix + " " + item.getTemplate().name, width - 30);
				} else {
					arr = mFont.wrapTextToArray(mFont.fontLarge,
							item.getTemplate().detail, width - 30);
				}
				for (int i = 0; i < arr.length; i++) {
					infoLines.addElement(new NameCount(arr[i], -1, -16777216));
				}
			}
			// Each option takes one of three branches. Enhance-gated types (3 to 7, 10, 11, 15,
			// 16, 20, 21) get a header once and a colour set by the unlock thresholds. Other
			// options except template 383 are coloured by type or id. Options where
			// hasRequiredRune is true take the last branch.
			ItemOption[] subItems = item.getSubItems();
			// Numbers type 14 options 1, 2, 3 in the order they appear, skipping every other
			// option type.
			int alternativeIndex = 1;
			if (subItems != null) {
				// Only a GameController with status 0 gives a count. The first that many type 2
				// options get colour value -7812062, with the count decreasing once per
				// highlighted option, and the rest get -7631732.
				int playerBaseStatCount = 0;
				GameController gameController;
				if (super.parent instanceof GameController
						&& (gameController = (GameController) super.parent).getStatus() == 0) {
					playerBaseStatCount = item.countEquippedMatches(
							gameController.getMode(), gameController.character);
				}
				// Both flags make their header row appear once, just above the first option of its
				// group.
				boolean ruleHeaderShown = false;
				boolean conditionalDisplay = false;
				for (int i = 0; i < subItems.length; i++) {
					if ((subItems[i].getTemplate().type >= 3 && subItems[i].getTemplate().type <= 7
							|| subItems[i].getTemplate().type == 10
							|| subItems[i].getTemplate().type == 11
							|| subItems[i].getTemplate().type == 20
							|| subItems[i].getTemplate().type == 21
							|| subItems[i].getTemplate().type == 15
							|| subItems[i].getTemplate().type == 16)
							&& !hasRequiredRune(item, subItems, i)) {
						if (!ruleHeaderShown) {
							ruleHeaderShown = true;
							if (item.getTemplate().type == 11) {
								infoLines.addElement(new NameCount(Caption.optionHeaderSpecial, -1, -11184811));
							} else {
								infoLines.addElement(new NameCount(Caption.optionHeader, -1, -11184811));
							}
						}
						// Options unlock at the enhance level that matches their type.
						if (subItems[i].getTemplate().type == 15 && item.enhanceLevel >= 2
								|| subItems[i].getTemplate().type == 3 && item.enhanceLevel >= 4
								|| subItems[i].getTemplate().type == 4 && item.enhanceLevel >= 8
								|| subItems[i].getTemplate().type == 5 && item.enhanceLevel >= 12
								|| subItems[i].getTemplate().type == 6 && item.enhanceLevel >= 14
								|| subItems[i].getTemplate().type == 7 && item.enhanceLevel >= 16
								|| subItems[i].getTemplate().type == 10 && item.enhanceLevel >= 17
								|| subItems[i].getTemplate().type == 11 && item.enhanceLevel >= 18
								|| subItems[i].getTemplate().type == 16 && item.enhanceLevel >= 19
								|| subItems[i].getTemplate().type == 20 && item.enhanceLevel >= 20
								|| subItems[i].getTemplate().type == 21 && item.enhanceLevel >= 20) {
							// Example: a type 5 option on a +13 item passes, since 13 is at least
							// 12, and gets -2560. On a +11 item it falls to -7631732.
							infoLines.addElement(new NameCount(subItems[i].getFullDescription(),
									-2560, -16777216));
						} else {
							infoLines.addElement(new NameCount(subItems[i].getFullDescription(),
									-7631732, -16777216));
						}
					} else if (subItems[i].getTemplateId() != 383
							&& !hasRequiredRune(item, subItems, i)) {
						// The type 2 header text comes from getTypeLabel with the item's template
						// type and nameIndex, so it depends on nameIndex being 1 to 5.
						if (subItems[i].getTemplate().type == 2) {
							if (!conditionalDisplay) {
								conditionalDisplay = true;
								infoLines.addElement(new NameCount(
										Caption.elementHeader
												+ getTypeLabel(
														item.getTemplate().type,
														item.nameIndex),
										-1, -11184811));
							}
							if (playerBaseStatCount > 0) {
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-7812062, -16777216));
								--playerBaseStatCount;
							} else {
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-7631732, -16777216));
							}
						} else if (subItems[i].getTemplate().type == 8) {
							// getUpgradeId indexes ItemTemplate for the name shown in brackets,
							// followed by Caption.wordLevel and getLevelNeed, then the option's
							// description.
							String upgradeName = DataCenter.gI().ItemTemplate[subItems[i]
									.getUpgradeId()].name;
							String nameText = "(" + upgradeName + " "
									+ Caption.wordLevel + " "
									+ subItems[i].getLevelNeed() + ") "
									+ subItems[i].getFullDescription();
							infoLines.addElement(new NameCount(
									nameText, -7340813, -16777216));
						} else if (subItems[i].getTemplate().type == 14) {
							// The numbered prefix uses alternativeIndex before it is incremented,
							// so the first type 14 option reads 1.
							infoLines.addElement(new NameCount(
									alternativeIndex
									+ ". "
									+ subItems[i]
											.getFullDescription(),
											-16742145, -16777216));
							alternativeIndex++;
						} else if (subItems[i].getTemplate().id >= 53
								&& subItems[i].getTemplate().id <= 62) {
							// Ids 53 to 62 use getDescriptionWithMax instead of
							// getFullDescription.
							infoLines.addElement(new NameCount(subItems[i].getDescriptionWithMax(),
									-10831436, -16777216));
						} else if (subItems[i].getTemplate().id != 128
								&& subItems[i].getTemplate().id != 305) {
							if (subItems[i].getTemplate().id == 336) {
								infoLines.addElement(new NameCount(subItems[i].getDescriptionWithMax(),
										-623877, -16777216));
							} else if (subItems[i].getTemplate().id == 337) {
								// Appends (previous option's value + 1) * 5000000; a previous
								// value of 2 gives 15000000. This reads subItems[i - 1], so option
								// 337 must not be the first option.
								String descText = subItems[i]
										.getFullDescription()
										+ Utlis.numberFormat((subItems[i - 1]
												.getValue() + 1) * 5000000);
								infoLines.addElement(new NameCount(descText,
										-2560, -16777216));
							} else if (subItems[i].getTemplateId() == 105) {
								// The map name comes from MapTemplate at the option's n[1], and
								// two rows are added, the map row and a hint row.
								String mapName = DataCenter.gI().MapTemplate[subItems[i].n[1]].name;
								infoLines.addElement(new NameCount(Caption.labelUseAtMap
										+ ElementColorKeys.getGreenKey() + mapName, -1, -16777216));
								infoLines.addElement(new NameCount(Caption.labelUseAtMapHint,
										-1, -16777216));
							} else if (subItems[i].getTemplateId() == 148) {
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-3407617, -16777216));
							} else if (subItems[i].getTemplateId() == 159) {
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-196483, -16777216));
							} else if (subItems[i].getTemplateId() == 163) {
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-48128, -16777216));
							} else if (subItems[i].getTemplateId() != 164
									&& subItems[i].getTemplate().id != 340) {
								if (subItems[i].getTemplateId() == 165) {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-16712186, -16777216));
								} else if (subItems[i].getTemplateId() == 383) {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-10496, -16777216));
								} else if (subItems[i].getTemplateId() == 361) {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-13176412, -16777216));
								} else if (subItems[i].getTemplateId() == 374) {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-36096, -16777216));
								} else if (subItems[i].getTemplateId() == 375) {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-39220, -16777216));
								} else {
									infoLines.addElement(new NameCount(
											subItems[i].getFullDescription(),
											-10831436, -16777216));
								}
							} else {
								// Ids 164 and 340 land here, both with colour value -4588032.
								infoLines.addElement(new NameCount(
										subItems[i].getFullDescription(),
										-4588032, -16777216));
							}
						} else {
							// Reached only for ids 128 and 305, which are shown with their maximum
							// through getDescriptionWithMax.
							infoLines.addElement(new NameCount(subItems[i].getDescriptionWithMax(),
									-2560, -16777216));
						}
					} else {
						// Reached when hasRequiredRune is true, or for template 383 when its type
						// is not gated. Both take 383's colour value -10496, which draw paints
						// with the shadow pass.
						infoLines.addElement(new NameCount(subItems[i].getFullDescription(),
								-10496, -16777216));
					}
				}
			}
			// Must run after every row exists, because it reorders rows already in infoLines.
			refreshSpecialStats(item);
			// Type 99 items with sub data get two blank rows at the end; draw paints the sprite
			// from the first option's n[4] at a height derived from infoLines.size() - 2, over
			// those rows.
			if (item.getTemplate().type == 99
					&& item.subItemData != null
					&& item.subItemData.length() > 0) {
				infoLines.addElement(new NameCount("", -10831436, -16777216));
				infoLines.addElement(new NameCount("", -10831436, -16777216));
			}

			// The row count is one more than the number of info lines. This is because draw puts
			// row r at itemSize + 8 + r * itemSize, a full row below the top, under the name that
			// drawStats paints at y 7. hideActions builds the list with the same count, so the two
			// must change together.
			infoList = new ScrollBar((byte) 1, 4, 4,
					width - 25, 105, 15, 1 + infoLines.size());

		} catch (Exception ex) {
			// A failure anywhere above is only printed; buttons or infoList may then be null and
			// later calls on the card would fail.
			Utlis.println(ex);
		}
	}

	/**
	 * Call only after buildDialog has run with a non-null item, since it reads item and infoLines
	 * directly. Template type 100 narrows the card to 220, other types keep 250, and both drop the
	 * height to 120. The buttons keep the positions laid out in buildDialog.
	 */
	public final void hideActions() {
		// In collapsed mode, update marks every button except the corner one as hidden, and
		// buildHitRegions exposes only the corner button. The info list is rebuilt because the width may
		// change to 220.
		collapsed = true;
		if (item.getTemplate().type == 100) {
			setSize(220, 120);
		} else {
			setSize(250, 120);
		}
		infoList = new ScrollBar((byte) 1, 4, 4, width - 25,
				105, 15, 1 + infoLines.size());
	}

	/**
	 * Paints in layers: frame, the scroll list widget, the optional listing icon, the name, the
	 * enhance sprite row, the visible text rows and the type 99 sprite. It then restores the
	 * transform to the offsets saved at entry and draws the scroll track and buttons last, on top.
	 */
	@Override
	public final void draw(CanvasRenderer d) {
		// Saved before any drawing because saveRestoreTransform needs them near the end.
		int ox = d.offsetX;
		int oy = d.offsetY;
		float hue;
		// getHue returns NaN when the level has no hue, leaving hasHue false. At +19 without a
		// hue, 10.0f is used for the tint instead.
		boolean hasHue = !Float
				.isNaN(hue = ColorPalette.getHue(item.enhanceLevel));
		boolean isLevel19 = item.enhanceLevel == 19;
		// The frame always covers the whole current size, so it follows any resize done by
		// buildDialog or hideActions.
		drawDialogFrameSimple(d, 0, 0, width, height, -11, 55, 56);
		drawChild(d, infoList);
		// A listing entry's payload icon sits 58 pixels in from the right edge, beside the name.
		if (slotSource != null) {
			drawItemSlotNoBg(d, width - 58, 3, slotSource.payload, false);
		}
		// The name is drawn at (5, 7), above the first text row.
		drawStats(d, 5, 7);
		if (item.isWearable() || item.enhanceLevel > 0) {
			// Eight sprite slots normally. From +17 the count is enhanceLevel - 8, so +17 gives 9,
			// +18 gives 10 and +20 gives 12. Slots sit 20 pixels apart starting at x 15, all at y
			// 22.
			int slotCount = 8;
			if (item.enhanceLevel >= 17) {
				slotCount = item.enhanceLevel - 8;
			}
			for (int slot = 0; slot < slotCount; slot++) {
				// The base sprite 420 goes under every slot first; the level sprites are drawn
				// over it.
				SpriteDrawer.drawSprite(d, 420, 0, 15 + slot * 20, 22, 3);
				// From +18 the hovered slot shows 827, and every other slot cycles frames 545 to
				// 549, one step every 3 ticks (gameTick / 3 % 5), tinted when a hue exists or the
				// level is 19.
				if (item.enhanceLevel >= 18) {
					if (slot == hoverIndex) {
						SpriteDrawer.drawSprite(d, 827, 0, 15 + slot * 20, 22,
								3);
					} else {
						boolean useTint;
						// useTint is hasHue || isLevel19. The shader is cleared right after the
						// sprite so the tint does not carry into later drawing.
						if (useTint = !(!hasHue && !isLevel19)) {
							d.setHue(hasHue ? hue : 10.0f);
						}
						SpriteDrawer.drawSprite(d, 545 + DataCenter.gI().gameTick / 3 % 5, 0, 15 + slot * 20, 22, 3);
						if (useTint) {
							d.clearShader();
						}
					}
				} else if (item.enhanceLevel >= 17) {
					// At +17 the hovered slot shows 827, and the others cycle frames 822 to 826,
					// one step every 5 ticks.
					if (slot == hoverIndex) {
						SpriteDrawer.drawSprite(d, 827, 0, 15 + slot * 20, 22,
								3);
					} else {
						SpriteDrawer.drawSprite(d, 822 + DataCenter.gI().gameTick / 5 % 5, 0, 15 + slot * 20, 22, 3);
					}
				} else if (item.enhanceLevel > 0) {
					// Below +17 each slot holds two levels. Slots below enhanceLevel / 2 get a
					// full sprite, and an odd level adds a half sprite at slot enhanceLevel / 2;
					// +7 gives full slots 0 to 2 and a half in slot 3. Sprite pairs by tier: 47/48
					// below 4, 422/423 from 4, 426/427 from 8, 424/425 from 12, 428/429 from 14,
					// 430/431 from 16.
					if (item.enhanceLevel >= 2
							&& item.enhanceLevel / 2 > slot) {
						if (item.enhanceLevel >= 16) {
							if (slot == hoverIndex) {
								// The hovered slot gets the gray tint; restoreTint follows each
								// sprite, so the tint applies to that sprite only. Tiers below 8
								// ignore hoverIndex.
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 430, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 14) {
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 428, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 12) {
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 424, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 8) {
							// Levels 10 and 11 use a different tint colour from 8 and 9; resetTint
							// after restoreTint clears that colour before the next slot.
							if (item.enhanceLevel >= 10) {
								d.setTintColor(-184786);
							} else {
								d.setTintColor(-93738);
							}
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 426, 0, 15 + slot * 20, 22, 3);
							d.restoreTint();
							d.resetTint();
						} else if (item.enhanceLevel >= 4) {
							SpriteDrawer.drawSprite(d, 422, 0, 15 + slot * 20,
									22, 3);
						} else {
							SpriteDrawer.drawSprite(d, 47, 0, 15 + slot * 20,
									22, 3);
						}
					}
					// The half sprite uses the same tier thresholds as the full sprite above, with
					// the odd-numbered sprite of each pair.
					if (item.enhanceLevel % 2 > 0
							&& item.enhanceLevel / 2 == slot) {
						if (item.enhanceLevel >= 16) {
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 431, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 14) {
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 429, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 12) {
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 425, 0, 15 + slot * 20,
									22, 3);
							d.restoreTint();
						} else if (item.enhanceLevel >= 8) {
							if (item.enhanceLevel >= 10) {
								d.setTintColor(-184786);
							} else {
								d.setTintColor(-93738);
							}
							if (slot == hoverIndex) {
								d.setGrayTint();
							}
							SpriteDrawer.drawSprite(d, 427, 0, 15 + slot * 20, 22, 3);
							d.restoreTint();
							d.resetTint();
						} else if (item.enhanceLevel >= 4) {
							SpriteDrawer.drawSprite(d, 423, 0, 15 + slot * 20,
									22, 3);
						} else {
							SpriteDrawer.drawSprite(d, 48, 0, 15 + slot * 20,
									22, 3);
						}
					}
				}
			}
		}
		// Row r is drawn at y = itemSize + 8 + r * itemSize, and only rows the list reports
		// visible are drawn. Four colour values (-13176412, -36096, -39220, -10496) get a double
		// animated draw; everything else uses drawTextWithMetrics with both NameCount values.
		for (int row = 0; row < infoLines.size(); row++) {
			if (infoList.isVisibleIndex(row)) {
				NameCount line;
				// The first pass is one pixel lower in -15106770, and the second at the normal y
				// in the row's own colour, so the text gets a shadow below it.
				if ((line = (NameCount) infoLines.elementAt(row)).amount == -13176412) {
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 9 + row * infoList.itemSize, 0, -15106770,
							2, 1);
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 8 + row * infoList.itemSize, 0, line.amount,
							2, 1);
				} else if (line.amount == -36096) {
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 9 + row * infoList.itemSize, 0, -15106770,
							2, 1);
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 8 + row * infoList.itemSize, 0, line.amount,
							2, 1);
				} else if (line.amount == -39220) {
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 9 + row * infoList.itemSize, 0, -15106770,
							2, 1);
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 8 + row * infoList.itemSize, 0, line.amount,
							2, 1);
				} else if (line.amount == -10496) {
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 9 + row * infoList.itemSize, 0, -15106770,
							2, 1);
					mFont.drawTextAnimated(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 8 + row * infoList.itemSize, 0, line.amount,
							2, 1);
				} else {
					// The common path for every other colour value, passing maxValue as the last
					// argument.
					mFont.drawTextWithMetrics(mFont.fontLarge, d, line.label, 5,
							infoList.itemSize + 8 + row * infoList.itemSize, 0, line.amount,
							line.maxValue);
				}
			}
		}
		ItemOption firstOption;
		// The first option is fetched again with getSubItems; its n array needs at least five
		// entries, and n[4] is the sprite id drawn at x 40.
		if (item.getTemplate().type == 99
				&& item.subItemData != null
				&& item.subItemData.length() > 0
				&& (firstOption = item.getSubItems()[0]).n != null
				&& firstOption.n.length > 4) {
			SpriteDrawer.drawSprite(d, firstOption.n[4], 0, 40, (infoLines.size() - 2) * infoList.itemSize, 0);
		}
		// The scroll track and buttons are drawn after the transform returns to the offsets saved
		// at entry.
		clearBackground(d);
		saveRestoreTransform(d, ox, oy);
		infoList.renderScrollTrack(d);
		drawWidgets(d, buttons, ox, oy);
	}

	/**
	 * Draws the name at (x, y). Enhanced items add (+level) except for template types 11 to 13. By
	 * level: 1 to 7 use an outlined draw, 8 to 14 animated mode 3, and 15 and up animated mode 2.
	 * +19 and up also get a shadow pass one pixel down and right. Unenhanced items use an outlined
	 * draw with -1.
	 */
	public final void drawStats(CanvasRenderer d, int x, int y) {
		if (item.enhanceLevel > 0) {
			// Example: a +12 template named Blade reads Blade (+12).
			String s = item.getTemplate().name + " (+" + item.enhanceLevel + ")";
			if (item.getTemplate().type == 11 || item.getTemplate().type == 12 || item.getTemplate().type == 13) {
				s = item.getTemplate().name;
			}
			// The shadow pass is drawn first so the main pass lands on top of it.
			if (item.enhanceLevel >= 19) {
				mFont.drawTextAnimated(mFont.fontSmall, d, s, x + 1, y + 1, 0, -14915496, 1, 0);
			}
			// The colour comes from ColorPalette when it has one for the level, and from the fixed
			// table in getNameColorByLevel otherwise.
			int nameColor = getNameColorByLevel(item.enhanceLevel);
			// Logged only when the palette supplies a colour, once per card, with the colour in
			// hex.
			if (!colorDebugLogged && ColorPalette.getColor(item.enhanceLevel) != Integer.MIN_VALUE) {
				Utlis.println("[COLOR_DEBUG] item=" + s + " level=" + item.enhanceLevel
						+ " nameColor=" + Integer.toHexString(nameColor));
				colorDebugLogged = true;
			}
			if (item.enhanceLevel >= 18) {
				mFont.drawTextAnimated(mFont.fontSmall, d, s, x, y, 0, nameColor, 2, 0);
				return;
			}
			if (item.enhanceLevel == 17) {
				mFont.drawTextAnimated(mFont.fontSmall, d, s, x, y, 0, nameColor, 2, 0);
				return;
			}
			// Levels 15 and 16 land here, after the 18-and-up and 17 checks, so levels 15 and
			// above share the same call.
			if (item.enhanceLevel >= 15) {
				mFont.drawTextAnimated(mFont.fontSmall, d, s, x, y, 0, nameColor, 2, 0);
				return;
			}
			// Only levels 1 to 7 pass this test; 8 to 14 fall through to the mode 3 draw.
			if (item.enhanceLevel < 12 && item.enhanceLevel < 8) {
				mFont.drawTextWithOutline(mFont.fontSmall, d, s, x, y, 0, nameColor, 0);
				return;
			}
			mFont.drawTextAnimated(mFont.fontSmall, d, s, x, y, 0, nameColor, 3, 0);
			return;
		}
		mFont.drawTextWithOutline(mFont.fontSmall, d, item.getTemplate().name, x, y, 0, -1, -16777216);
	}

	/**
	 * Appends the bag buttons in this order: the use, wear, split, choose or trade group, then
	 * drop (109), then the stack action (102) for a use count of 2 or more, then the shortcut
	 * (137). The first group needs levelNeed at or below the player's level and a template gender
	 * of 2 or the player's gioiTinh. Drop is always added.
	 */
	private void addCommandButtons(Vector vector, WidgetContainer parent,
			ItemBagDialog itemBagDialog) {
		if (item.getTemplate().levelNeed <= Char.gI().level()
				&& (item.getTemplate().gender == 2 || item.getTemplate().gender == Char
				.gI().gioiTinh)) {
			// Tab 0 gets the full group; tab 1 gets only use (108); any other tab adds nothing
			// here.
			if (itemBagDialog.getSelectedTab() == 0) {
				// Items passing isTypeTwelve also need taiPhu of at least wealthRequire; all other
				// items skip this test.
				if (!item.isTypeTwelve()
						|| Char.gI().taiPhu >= item.getTemplate().wealthRequire) {
					if (item.isNotSpecial()) {
						// Type 99 items without sub data, other than template 791, get trade (131)
						// instead of use. Every other item gets use (104) unless it is wearable
						// and the parent is an EquipmentDialog.
						if (item.getTemplate().type != 99
								|| item.subItemData != null
								&& item.subItemData.length() != 0
								|| item.templateId == 791) {
							if (!item.isWearable()
									|| !(parent instanceof EquipmentDialog)) {
								vector.add(new Button(width - 51, height - 26, 0,
										0, Caption.btnUseItem, parent, 104, 15));
								// Stackable items that are not type 24 and have more than one use
								// get choose (169) for template 435, or split (149) unless they
								// are 763, 864 or 868.
								if (item.getTemplate().isXepChong
										&& item.getTemplate().type != 24
										&& item.getUseCount() > 1) {
									if (item.templateId == 435) {
										vector.add(new Button(width - 51,
												height - 26, 0, 0,
												Caption.btnChoose, parent, 169, 15));
									} else if (item.templateId != 763
											&& item.templateId != 864
											&& item.templateId != 868) {
										vector.add(new Button(width - 51,
												height - 26, 0, 0,
												Caption.btnSplit, parent, 149, 15));
									}
								}
							}
						} else {
							vector.add(new Button(width - 51, height - 26, 0, 0,
									Caption.btnTrade, parent, 131, 15));
						}
					}
					// Wear (127) is offered for wearable items unless the parent is an
					// EquipmentDialog; it does not depend on isNotSpecial.
					if (item.isWearable()
							&& !(parent instanceof EquipmentDialog)) {
						vector.add(new Button(width - 51, height - 26, 0, 0,
								Caption.btnWear, parent, 127, 15));
					}
				}
			} else if (itemBagDialog.getSelectedTab() == 1) {
				vector.add(new Button(width - 51, height - 26, 105, 0,
						Caption.btnUse, parent, 108, 15));
			}
		}
		vector.add(new Button(width - 51, height - 26, 0, 0, Caption.btnDrop, parent,
				109, 15));
		// The split button is added only for stacks of at least 2.
		if (item.getUseCount() >= 2) {
			vector.add(new Button(width - 51, height - 26, 0, 0, Caption.btnInfo,
					parent, 102, 15));
		}
		// Offered only for isNotSpecial items that are not already the shortcut item; the button
		// is kept in shortcutButton so buildDialog can remove it again.
		if (item.isNotSpecial()
				&& item.templateId != WorldScreen.getInstance().bagItemId) {
			vector.add(shortcutButton = new Button(width - 51, height - 26, 0, 0,
					Caption.btnShortcut, parent, 137, 15));
		}
	}

	/**
	 * Per-frame update: hides buttons while collapsed, updates the button widgets, animates the
	 * list, steps hoverIndex for draw, and then runs the beginner-task pointer logic, which can
	 * also move the item.
	 */
	@Override
	public final void update4() {
		if (collapsed) {
			// Repeated every frame while collapsed; index 0, the corner button, stays visible.
			for (int i = 1; i < buttons.length; i++) {
				buttons[i].setHidden(true);
			}
		}
		updateWidgets(buttons, buttonLayouts);
		infoList.animate();

		// +8 to +11 step every 5 ticks, +12 to +16 every 4, and +17 and up every 3. The index
		// wraps to 0 past enhanceLevel / 2 (+10 cycles 0 to 5) or past enhanceLevel - 8 (+18
		// cycles 0 to 10).
		if ( (item.enhanceLevel >= 8  && item.enhanceLevel <= 11 && (DataCenter.gI().gameTick % 5 == 0))
				|| (item.enhanceLevel >= 12 && item.enhanceLevel <= 16 && (DataCenter.gI().gameTick % 4 == 0)) ) {
			hoverIndex++;
			if (hoverIndex > item.enhanceLevel / 2) {
				hoverIndex = 0;
			}
		}
		else if (item.enhanceLevel >= 17 && (DataCenter.gI().gameTick % 3 == 0)) {
			hoverIndex++;
			if (hoverIndex > item.enhanceLevel - 8) {
				hoverIndex = 0;
			}
		}
		// Pointer hints for the beginner task chain.
		int taskStep = WorldScreen.getInstance().currentTaskIndex;
		// Pointers appear only while the task index is at most 12 and this tooltip is the parent's
		// tooltip. Each pointer is placed 35 or 70 px left of, and 12 px above, the sums
		// computed below.
		if (taskStep <= 12 && super.parent.tooltip.equals(this)) {
			ItemInfo3 step = WorldScreen.getInstance().getCurrentTaskStep();
			// The card's bottom right corner: parent cx plus card cx plus width, and the same for
			// y with height.
			int cx_parent = super.parent.cx + cx + width;
			int cy_parent = super.parent.cy + cy + height;
			// Every case except 10 only places and shows the pointer when lastMp and the item
			// match, then returns. Cases 4, 5, 7 and 12 fall to default and do nothing.
			switch (WorldScreen.getInstance().currentTaskIndex) {
			case 0:
				if (WorldScreen.getInstance().lastMp == 0
						&& item.templateId == 28) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			case 1:
				if (WorldScreen.getInstance().lastMp == 1
						&& item.templateId == 378) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 70,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			case 2:
				if (WorldScreen.getInstance().lastMp == 1
						&& item.templateId == 194) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 70,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			case 3:
				// At step 3 with lastMp 1 the pointer is shown for any item; lastMp 4 needs
				// template 379.
				if (WorldScreen.getInstance().lastMp == 1) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
					return;
				}
				if (WorldScreen.getInstance().lastMp == 4
						&& item.templateId == 379) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 70,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
					return;
				}
				break;
			case 6:
				// Needs template 380, a current step, and the player's cx and cy equal to the
				// step's power and bonus.
				if (WorldScreen.getInstance().lastMp >= 0
						&& item.templateId == 380
						&& step != null
						&& Char.gI().cx == step.power
						&& Char.gI().cy == step.bonus) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			case 8: {
				// The pointer appears only for the same template as the weapon returned by
				// findSameElementWeapon, and only with lastMp 9.
				ItemInstance w = Char.gI().findSameElementWeapon();
				if (WorldScreen.getInstance().lastMp == 9 && w != null
						&& item.templateId == w.templateId) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			}
			case 9:
				if (WorldScreen.getInstance().lastMp == 10
						&& super.parent instanceof EnhanceDialog) {
					// While the enhance dialog's options are not on the last index the pointer
					// goes 35 left. On the last index, type 1 or 21 items go 35 left if premium
					// and 70 left otherwise. The tracker is made visible in every case, even when
					// no position was set this frame.
					if (((TabbedMenu) (EnhanceDialog) super.parent).options.selectedIndex != ((EnhanceDialog) super.parent)
							.getLastIndex()) {
						DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
								cy_parent - 12);
					} else if (item.getTemplate().type == 1
							|| item.getTemplate().type == 21) {
						if (item.premium) {
							DataCenter.gI().taskProgressTracker.setPosition(
									cx_parent - 35, cy_parent - 12);
						} else {
							DataCenter.gI().taskProgressTracker.setPosition(
									cx_parent - 70, cy_parent - 12);
						}
					}
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			case 10: {
				// Unlike the other cases, step 10 acts: it detaches the card and moves the item
				// into the combine materials through putIntoBag, guarded by processingIds so one
				// bag index is not handled twice at once.
				unregisterListeners();
				synchronized (ItemTooltipDialog.processingLock) {
					if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
						return;
					}
					ItemTooltipDialog.processingIds.add(this.item.ownerId);
				}
				try {
					this.putIntoBag();
				} finally {
					synchronized (ItemTooltipDialog.processingLock) {
						ItemTooltipDialog.processingIds.remove(this.item.ownerId);
					}
				}
				return;
			}
			case 11:
				// Step 11 needs a GameController parent, template 383, and the player standing on
				// the step's power and bonus.
				if (super.parent instanceof GameController && item.templateId == 383
						&& step != null && Char.gI().cx == step.power
						&& Char.gI().cy == step.bonus) {
					DataCenter.gI().taskProgressTracker.setPosition(cx_parent - 35,
							cy_parent - 12);
					DataCenter.gI().taskProgressTracker.visible = true;
				}
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Collapsed cards expose only the corner button. Two more regions always follow: 1010 over the
	 * info list's bounds, and 1011 over the whole card, both tied to infoList.
	 */
	@Override
	public final Vector buildHitRegions() {
		// Each button event is created from its layout widget and carries the button's actionId as
		// its type, which onPointerPressed switches on.
		Vector modifiedList = new Vector<>();
		if (collapsed) {
			modifiedList.addElement(buttonLayouts[0].createEvent(buttons[0].actionId,
					this));
		} else {
			for (int i = 0; i < buttonLayouts.length; i++) {
				modifiedList.addElement(buttonLayouts[i].createEvent(buttons[i].actionId,
						this));
			}
		}
		modifiedList.addElement(new GuiEvent(1010,
				infoList.cx, infoList.cy, infoList.cx + infoList.width,
				infoList.cy + infoList.height, infoList, this));
		modifiedList.addElement(new GuiEvent(1011, 0, 0, width,
				height, infoList, this));
		return modifiedList;
	}

	/**
	 * Dispatches on event.type: a button's action id from buildHitRegions, or a confirmation id
	 * (2000 to 2008) sent back by a message box opened with this card as listener. Button actions
	 * first call unregisterListeners, so the card leaves the parent before its work runs; most
	 * confirmation ids skip that step.
	 */
	@Override
	public final void onPointerPressed(GuiEvent event, int x, int y) {
		// Each case casts super.parent to the screen type that offered the button; the cast holds
		// only because buildDialog offered that action id for that parent type alone.
		switch (event.type) {
		case 100:
			unregisterListeners();
			break;
		case 101:
			unregisterListeners();
			// A shop buys with its own category. An ItemListPanel uses 40 when its list's
			// selectedIndex is 3, and 6 otherwise. Any other parent is only detached.
			if (super.parent instanceof ItemShopDialog) {
				ItemBagDialog bagDialog = (ItemBagDialog) super.parent;
				bagDialog.screen.pushScreen(new BuyItemDialog(bagDialog.screen, this.item,
						((ItemShopDialog) super.parent).category));
				break;
			}
			if (super.parent instanceof ItemListPanel) {
				ItemListPanel listPanel = (ItemListPanel) super.parent;
				if (listPanel.list.model.selectedIndex == 3) {
					listPanel.screen.pushScreen(new BuyItemDialog(listPanel.screen, this.item, (byte) 40));
					break;
				}
				listPanel.screen.pushScreen(new BuyItemDialog(listPanel.screen, this.item, (byte) 6));
			}
			break;
		case 102: {
			unregisterListeners();
			// Opens QuantityDialog on the bag dialog's screen; the parent must be an
			// ItemBagDialog.
			ItemBagDialog parentDialog = (ItemBagDialog) super.parent;
			parentDialog.screen.pushScreen(new QuantityDialog(
					parentDialog.screen, this.item));
			break;
		}
		case 103:
			unregisterListeners();
			// Enhanced items that pass isTypeOne, isGroupA or isGroupB cannot be sold and get a
			// toast. Others get the sell confirmation, which returns 2000.
			if (this.item.enhanceLevel > 0 && (this.item.isTypeOne() || this.item.isGroupA() || this.item.isGroupB())) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgCannotSellEnhanced, -65536);
				break;
			}
			DataCenter.gI().currentScreen.showMessage(Caption.confirmSell, 2000, this);
			break;
		case 104:
			unregisterListeners();
			// Templates 437 and 930 open ColorNameDialog. Template 791, and wearable non-premium
			// items, ask first and return 2001. Everything else sends the request at once.
			if (this.item.templateId != 437 && this.item.templateId != 930) {
				if (this.item.templateId == 791) {
					DataCenter.gI().currentScreen.showMessage(Caption.confirmUseSpecial, 2001, this);
					break;
				}
				if (this.item.isWearable() && !this.item.premium) {
					DataCenter.gI().currentScreen.showMessage(Caption.confirmUseBind, 2001, this);
					break;
				}
				WorldScreen.sendRequest(this.item);
				break;
			}
			DataCenter.gI().currentScreen.pushScreen(new ColorNameDialog(DataCenter.gI().currentScreen, this.item));
			break;
		case 105:
			unregisterListeners();
			try {
				// Packet 113 carries the template type as one byte.
				Packet sentPacket = new Packet((byte) 113);
				sentPacket.writeByte((int) this.item.getTemplate().type);
				sentPacket.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 106:
			unregisterListeners();
			try {
				// Packet 115 carries the bag index as a short; take out (107) below uses packet
				// 114 with the same layout.
				Packet sentPacket = new Packet((byte) 115);
				sentPacket.writeShort(this.item.ownerId);
				sentPacket.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 107:
			unregisterListeners();
			try {
				Packet sentPacket = new Packet((byte) 114);
				sentPacket.writeShort(this.item.ownerId);
				sentPacket.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 108:
			unregisterListeners();
			// An ItemInfoDialog parent is closed before packet 112 is sent.
			if (super.parent instanceof ItemInfoDialog) {
				((ItemInfoDialog) super.parent).closeScreen();
			}
			try {
				Packet sentPacket = new Packet((byte) 112);
				sentPacket.writeByte(this.item.ownerId);
				sentPacket.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 109: {
			unregisterListeners();
			ItemInstance createdItem;
			// The listed templates (5 to 11, 231, 176 and the others) need a confirmation naming
			// the item, which returns 2005. All other items go straight to confirmOrRemove.
			if ((createdItem = this.item).templateId >= 5 && createdItem.templateId <= 11
					|| createdItem.templateId == 231
					|| createdItem.templateId == 176
					|| createdItem.templateId == 160
					|| createdItem.templateId == 161
					|| createdItem.templateId == 169
					|| createdItem.templateId == 170
					|| createdItem.templateId == 156
					|| createdItem.templateId == 157
					|| createdItem.templateId == 158
					|| createdItem.templateId == 159
					|| createdItem.templateId == 162
					|| createdItem.templateId == 166
					|| createdItem.templateId == 168
					|| createdItem.templateId == 182
					|| createdItem.templateId == 183
					|| createdItem.templateId == 184
					|| createdItem.templateId == 177) {
				DataCenter.gI().currentScreen.showMessage(Caption.confirmDiscardPrefix
						+ this.item.getTemplate().name + Caption.questionSuffix, 2005, this);
				break;
			}
			confirmOrRemove();
			break;
		}
		case 110:
			unregisterListeners();
			putIntoBag();
			break;
		case 111: {
			unregisterListeners();
			CombineScreen combineScreen;
			// The main item goes back through the screen's selectBagSlot. A material goes straight
			// into arrItemBag at its index, and only the first matching material slot is cleared.
			if ((combineScreen = (CombineScreen) super.parent).selectedItem != null && this.item.equals(combineScreen.selectedItem)) {
				combineScreen.selectBagSlot(this.item.ownerId);
				combineScreen.selectedItem = null;
				break;
			}
			ItemInstance[] materials = combineScreen.combineItems;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(this.item)) {
					// The material goes back to arrItemBag at ownerId, which must still be the
					// item's cell in the bag.
					Char.gI().arrItemBag[this.item.ownerId] = this.item;
					materials[i] = null;
					break;
				}
			}
			break;
		}
		case 112:
			unregisterListeners();
			// Returns without work when the same bag index is already being handled; the index is
			// freed in finally even if handleDropOnEnhance throws.
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				handleDropOnEnhance();
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			break;
		case 113: {
			unregisterListeners();
			EnhanceDialog enhanceDialog;
			// A main-slot item returns to getItemContainer(extraCount) and a material returns to
			// arrItemBag. Both arrays are scanned, so an item in either comes back, and only the
			// first match in each is cleared.
			ItemInstance[] slots = (enhanceDialog = (EnhanceDialog) super.parent).enhanceSlots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(this.item)) {
					Char.gI().getItemContainer(this.item.extraCount)[this.item.ownerId] = this.item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = enhanceDialog.materialSlots;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(this.item)) {
					Char.gI().arrItemBag[this.item.ownerId] = this.item;
					materials[i] = null;
					break;
				}
			}
			break;
		}
		case 114:
			unregisterListeners();
			try {
				MergeScreen mergeScreen;
				// Swaps into refineSlots[0]: the previous occupant returns to the getItemsFor
				// array at its own ownerId before the new item's cell is cleared.
				ItemInstance[] items = (mergeScreen = (MergeScreen) super.parent).getItemsFor(this.item);
				if (mergeScreen.refineSlots[0] != null) {
					items[mergeScreen.refineSlots[0].ownerId] = mergeScreen.refineSlots[0];
				}
				mergeScreen.refineSlots[0] = this.item;
				items[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 115: {
			unregisterListeners();
			ItemInstance[] slots = ((MergeScreen) super.parent).refineSlots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(this.item)) {
					Char.gI().getItemContainer(this.item.extraCount)[this.item.ownerId] = this.item;
					slots[i] = null;
					break;
				}
			}
			break;
		}
		case 116:
			unregisterListeners();
			try {
				CombineDialog combineDialog;
				ItemInstance[] items = (combineDialog = (CombineDialog) super.parent).getItemsFor(this.item);
				// Type 25 goes to items[2], enhanced items to items[0], and everything else to
				// items[1]. In each case the previous occupant returns to the getItemsFor array
				// first.
				if (this.item.getTemplate().type == 25) {
					if (combineDialog.items[2] != null) {
						items[combineDialog.items[2].ownerId] = combineDialog.items[2];
					}
					combineDialog.items[2] = this.item;
					items[this.item.ownerId] = null;
					break;
				}
				if (this.item.enhanceLevel > 0) {
					if (combineDialog.items[0] != null) {
						items[combineDialog.items[0].ownerId] = combineDialog.items[0];
					}
					combineDialog.items[0] = this.item;
					items[this.item.ownerId] = null;
					break;
				}
				if (combineDialog.items[1] != null) {
					items[combineDialog.items[1].ownerId] = combineDialog.items[1];
				}
				combineDialog.items[1] = this.item;
				items[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 117: {
			unregisterListeners();
			ItemInstance[] slots = ((CombineDialog) super.parent).items;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(this.item)) {
					Char.gI().getItemContainer(this.item.extraCount)[this.item.ownerId] = this.item;
					slots[i] = null;
					break;
				}
			}
			break;
		}
		case 118:
			unregisterListeners();
			// Same guard as 112; the flag only matters when handleDropOnShield leads back into
			// this card.
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				if (!isUnequipDzFlow) {
					if (super.parent instanceof ShieldDialog) {
						isUnequipDzFlow = true;
						try {
							handleDropOnShield();
						} finally {
							isUnequipDzFlow = false;
						}
					} else {
						handleDropOnShield();
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 119: {
			unregisterListeners();
			ShieldDialog shieldDialog;
			// Main slots return to getItemContainer(extraCount), materials to arrItemBag.
			ItemInstance[] slots = (shieldDialog = (ShieldDialog) super.parent).slotItems;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(this.item)) {
					Char.gI().getItemContainer(this.item.extraCount)[this.item.ownerId] = this.item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = shieldDialog.materialItems;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(this.item)) {
					Char.gI().arrItemBag[this.item.ownerId] = this.item;
					materials[i] = null;
					break;
				}
			}
			break;
		}
		case 120:
			unregisterListeners();
			try {
				MarketScreen marketScreen;
				// Only one item can be listed for sale. An earlier one goes back to arrItemBag
				// before this item takes its place and its bag cell is cleared.
				if ((marketScreen = (MarketScreen) super.parent).itemToSell != null) {
					Char.gI().arrItemBag[marketScreen.itemToSell.ownerId] = marketScreen.itemToSell;
				}
				marketScreen.itemToSell = this.item;
				Char.gI().arrItemBag[this.item.ownerId] = null;
				// Around refreshBagItems the market switches to the last tab and back to 0,
				// resetting the scroller to 1 each time. The sequence ends on tab 0.
				marketScreen.selectTab(0);
				marketScreen.tabPanel.setSelectedIndex(1);
				marketScreen.refreshBagItems();
				marketScreen.selectTab(marketScreen.getLastIndex());
				marketScreen.tabPanel.setSelectedIndex(1);
				marketScreen.selectTab(0);
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 121: {
			unregisterListeners();
			MarketScreen marketScreen = (MarketScreen) super.parent;
			// itemToSell must be non-null here; the button is offered only in tooltipMode 3.
			Char.gI().arrItemBag[marketScreen.itemToSell.ownerId] = marketScreen.itemToSell;
			marketScreen.itemToSell = null;
			break;
		}
		case 122: {
			unregisterListeners();
			MarketScreen marketScreen = (MarketScreen) super.parent;
			// Buys the listing at the market's selectedIndex, not necessarily the item this card
			// shows.
			marketScreen.handleBuy(true, marketScreen.listings[marketScreen.selectedIndex]);
			break;
		}
		case 123:
			unregisterListeners();
			try {
				InventoryScreen inventoryScreen;
				// Same single-item swap as 120, using attachedItem.
				if ((inventoryScreen = (InventoryScreen) super.parent).attachedItem != null) {
					Char.gI().arrItemBag[inventoryScreen.attachedItem.ownerId] = inventoryScreen.attachedItem;
				}
				inventoryScreen.attachedItem = this.item;
				Char.gI().arrItemBag[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 124: {
			unregisterListeners();
			InventoryScreen inventoryScreen = (InventoryScreen) super.parent;
			Char.gI().arrItemBag[inventoryScreen.attachedItem.ownerId] = inventoryScreen.attachedItem;
			inventoryScreen.attachedItem = null;
			break;
		}
		case 125:
			unregisterListeners();
			try {
				// Takes the first empty inventoryItems cell. The bag cell is cleared only when the
				// item was placed; otherwise a toast reports the panel full.
				boolean placed = false;
				ItemBagPanel bagPanel = (ItemBagPanel) super.parent;
				for (int i = 0; i < bagPanel.inventoryItems.length; i++) {
					if (bagPanel.inventoryItems[i] == null) {
						bagPanel.inventoryItems[i] = this.item;
						placed = true;
						break;
					}
				}
				if (!placed) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgBagPanelFull,
							-65536);
					break;
				}
				Char.gI().arrItemBag[this.item.ownerId] = null;
			} catch (Exception ex) {
				Utlis.println(ex);
			}
			break;
		case 126: {
			unregisterListeners();
			// Returns the first matching entry to arrItemBag at ownerId.
			ItemInstance[] arr = ((ItemBagPanel) super.parent).inventoryItems;
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null && arr[i].equals(this.item)) {
					Char.gI().arrItemBag[this.item.ownerId] = this.item;
					arr[i] = null;
					break;
				}
			}
			break;
		}
		case 127:
			unregisterListeners();
			// Wearable non-premium items ask first and return 2002; otherwise the wear request
			// goes out at once through sendUseRequest.
			if (this.item.isWearable() && !this.item.premium) {
				DataCenter.gI().currentScreen.showMessage(Caption.confirmWearBind, 2002, this);
				break;
			}
			sendUseRequest();
			break;
		case 128:
			unregisterListeners();
			try {
				// Packet 37 carries the template type as one byte.
				Packet sentPacket = new Packet((byte) 37);
				sentPacket.writeByte((int) this.item.getTemplate().type);
				sentPacket.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 129:
			unregisterListeners();
			try {
				// Same placement rule as 125, into the quest panel's itemSlots.
				boolean placed = false;
				QuestItemPanel questPanel = (QuestItemPanel) super.parent;
				for (int i = 0; i < questPanel.itemSlots.length; i++) {
					if (questPanel.itemSlots[i] == null) {
						questPanel.itemSlots[i] = this.item;
						placed = true;
						break;
					}
				}
				if (!placed) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgSlotsFull,
							-65536);
					break;
				}
				Char.gI().arrItemBag[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 130:
			unregisterListeners();
			try {
				ItemInstance[] arr = ((QuestItemPanel) super.parent).itemSlots;
				for (int i = 0; i < arr.length; i++) {
					if (arr[i] != null && arr[i].equals(this.item)) {
						Char.gI().arrItemBag[this.item.ownerId] = this.item;
						arr[i] = null;
						break;
					}
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 131:
			unregisterListeners();
			try {
				// Checks run in order: a non-null item, an ownerId within arrItemBag, a bag cell
				// still holding the same template, not expired (positive expireTime below
				// Utlis.time() / 1000), not in combat, and a positive use count. Only then is
				// packet -3 sent; each failure shows a toast and returns, and an exception is
				// logged and toasted.
				if (this.item == null) {
					DataCenter.gI().currentScreen.showLargeToast("Item kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
					return;
				}
				if (this.item.ownerId < 0 || this.item.ownerId >= Char.gI().arrItemBag.length) {
					DataCenter.gI().currentScreen.showLargeToast("Item index kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
					return;
				}
				ItemInstance bagItem;
				if ((bagItem = Char.gI().arrItemBag[this.item.ownerId]) == null || bagItem.templateId != this.item.templateId) {
					DataCenter.gI().currentScreen.showLargeToast("Item kh\u00f4ng c\u00f2n trong t\u00fai", -65536);
					return;
				}
				if (bagItem.expireTime > 0L && bagItem.expireTime < Utlis.time() / 1000L) {
					DataCenter.gI().currentScreen.showLargeToast(
							"Item \u0111\u00e3 h\u1ebft h\u1ea1n, kh\u00f4ng th\u1ec3 giao d\u1ecbch", -65536);
					return;
				}
				if (Char.gI().isInCombat) {
					DataCenter.gI().currentScreen.showLargeToast(
							"Kh\u00f4ng th\u1ec3 giao d\u1ecbch khi \u0111ang chi\u1ebfn \u0111\u1ea5u", -65536);
					return;
				}
				if (bagItem.getUseCount() > 0) {
					Utlis.println("[Validation] Transaction: Tr\u01b0\u1edbc khi th\u00eam v\u00e0o transaction - Index: "
									+ bagItem.ownerId + ", ID: " + bagItem.templateId + ", Amount: "
									+ bagItem.getUseCount());
					// Packet -3 carries the bag index as a short, taken from this card's item; the
					// checks above made sure the bag still holds that template at that index.
					Packet sentPacket = new Packet((byte) -3);
					sentPacket.writeShort(this.item.ownerId);
					sentPacket.send();
					break;
				}
				DataCenter.gI().currentScreen.showLargeToast(
						"S\u1ed1 l\u01b0\u1ee3ng item kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
				return;
			} catch (Exception e) {
				Utlis.println("[Validation] Transaction: L\u1ed7i khi g\u1eedi item giao d\u1ecbch: " + e.getMessage());
				DataCenter.gI().currentScreen.showLargeToast(
						"L\u1ed7i khi giao d\u1ecbch, vui l\u00f2ng th\u1eed l\u1ea1i", -65536);
				break;
			}
		case 132: {
			unregisterListeners();
			MarketScreen marketScreen = (MarketScreen) super.parent;
			// The market is told whether the player is in combat: startTrade(false) during combat,
			// startTrade(true) otherwise.
			if (Char.gI().isInCombat) {
				marketScreen.startTrade(false);
				break;
			}
			marketScreen.startTrade(true);
			break;
		}
		case 134:
			unregisterListeners();
			// Yes returns 2003, which sends the buy; no returns 2004, which has no case here and
			// does nothing.
			DataCenter.gI().currentScreen.showTitledMessage(
					Caption.confirmBuyPrefix + Utlis.numberFormat(slotSource.size) + Caption.questionSuffix,
					Caption.titleConfirm, 2003, 2004, this);
			break;
		case 135:
			unregisterListeners();
			handleDropOnGemBonus();
			break;
		case 136:
			unregisterListeners();
			removeFromGemBonus();
			break;
		case 137:
			unregisterListeners();
			try {
				// Stores the template id as WorldScreen's bagItemId, shows its shortcut button
				// with a toast, and persists the id under the key shortcutItem.
				WorldScreen worldScreen = WorldScreen.getInstance();
				int templateId = this.item.templateId;
				worldScreen.bagItemId = templateId;
				worldScreen.shortcutButton.setHidden(false);
				worldScreen.showLargeToast(DataCenter.gI().ItemTemplate[templateId].name + Caption.msgShortcutSet, -1);
				// Written last, so a failure in the steps above leaves the stored key unchanged.
				Binary.writeInt("shortcutItem", templateId);
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 138:
			unregisterListeners();
			handleDropOnStack();
			break;
		case 139:
			unregisterListeners();
			removeFromStack();
			break;
		case 140:
			unregisterListeners();
			try {
				ClanDialog clanDialog = (ClanDialog) super.parent;
				Packet sentPacket = Packet.createPacket123((byte) -90);
				// Vector.indexOf returns -1 when the item is not in items, and that -1 is sent
				// as is. Any failure here is swallowed without logging.
				sentPacket.writeShort(clanDialog.items.indexOf(this.item));
				sentPacket.send();
			} catch (Exception e) {
			}
			break;
		case 141:
			unregisterListeners();
			handleDropOnItemBagScreen();
			break;
		case 142:
			unregisterListeners();
			removeFromItemBagScreen();
			break;
		case 143:
			unregisterListeners();
			handleDropOnLegendaryOne();
			break;
		case 144:
			unregisterListeners();
			removeFromLegendaryOne();
			break;
		case 145:
			unregisterListeners();
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				handleDropOnCraft();
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			break;
		case 146:
			unregisterListeners();
			removeFromCraft();
			break;
		case 147:
			unregisterListeners();
			try {
				GemUpgradeDialog gemUpgradeDialog;
				// Swaps into slots[0] like 114, then asks the dialog to rebuild its grids.
				ItemInstance[] items = (gemUpgradeDialog = (GemUpgradeDialog) super.parent).getItemsFor(this.item);
				if (gemUpgradeDialog.slots[0] != null) {
					items[gemUpgradeDialog.slots[0].ownerId] = gemUpgradeDialog.slots[0];
				}
				gemUpgradeDialog.slots[0] = this.item;
				items[this.item.ownerId] = null;
				gemUpgradeDialog.rebuildGrids();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 148:
			unregisterListeners();
			removeFromGemUpgradeSlots();
			break;
		case 149: {
			unregisterListeners();
			ItemBagDialog parentDialog = (ItemBagDialog) super.parent;
			// Same as 102 but opens QuantityDialog2.
			parentDialog.screen.pushScreen(new QuantityDialog2(parentDialog.screen, this.item));
			break;
		}
		case 150:
			unregisterListeners();
			tryAddToBag();
			break;
		case 151:
			unregisterListeners();
			removeFromEnhanceMaterials();
			break;
		case 152:
			unregisterListeners();
			((ItemEnhanceDialog) super.parent).setTargetItem(this.item);
			break;
		case 153:
			unregisterListeners();
			try {
				ItemTradeDialog tradeDialog;
				// The previous occupant of equipSlots[0] returns to getItemContainer(extraCount).
				// Packet -52 then carries the new item's extraCount as a byte and ownerId as a
				// short, and its cell is cleared last.
				ItemInstance[] items = (tradeDialog = (ItemTradeDialog) super.parent).getItemsFor(this.item);
				if (tradeDialog.equipSlots[0] != null) {
					Char.gI().getItemContainer(tradeDialog.equipSlots[0].extraCount)[tradeDialog.equipSlots[0].ownerId] = tradeDialog.equipSlots[0];
				}
				tradeDialog.equipSlots[0] = this.item;
				// A failed send is ignored, and the bag cell below is cleared anyway.
				try {
					Packet sentPacket = new Packet((byte) -52);
					sentPacket.writeByte(tradeDialog.equipSlots[0].extraCount);
					sentPacket.writeShort(tradeDialog.equipSlots[0].ownerId);
					sentPacket.send();
				} catch (Exception e) {}
				items[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 154:
			unregisterListeners();
			removeFromTradeSlots();
			break;
		case 155:
			unregisterListeners();
			handleDropOnSlotPanel();
			break;
		case 156:
			unregisterListeners();
			removeFromSlotPanel();
			break;
		case 157:
			unregisterListeners();
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				if (!isUnequipEqFlow) {
					if (super.parent instanceof LegendaryTwoDialog) {
						isUnequipEqFlow = true;
						try {
							handleDropOnLegendaryTwo();
						} finally {
							isUnequipEqFlow = false;
						}
					} else {
						handleDropOnLegendaryTwo();
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 158:
			unregisterListeners();
			removeFromLegendaryTwo();
			break;
		case 159:
			unregisterListeners();
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				if (!isUnequipCFlow) {
					if (super.parent instanceof LegendaryThreeDialog) {
						isUnequipCFlow = true;
						try {
							handleDropOnLegendaryThree();
						} finally {
							isUnequipCFlow = false;
						}
					} else {
						handleDropOnLegendaryThree();
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 160:
			unregisterListeners();
			removeFromLegendaryThree();
			break;
		case 161:
			unregisterListeners();
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				if (!isUnequipDyFlow) {
					if (super.parent instanceof LegendaryFourDialog) {
						isUnequipDyFlow = true;
						try {
							handleDropOnLegendaryFour();
						} finally {
							isUnequipDyFlow = false;
						}
					} else {
						handleDropOnLegendaryFour();
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 162:
			unregisterListeners();
			removeFromLegendaryFour();
			break;
		case 163:
			unregisterListeners();
			try {
				BagScreen bagScreen;
				ItemInstance[] items = (bagScreen = (BagScreen) super.parent).getItemsFor(this.item);
				if (bagScreen.bagItems2[0] != null) {
					Char.gI().getItemContainer(bagScreen.bagItems2[0].extraCount)[bagScreen.bagItems2[0].ownerId] = bagScreen.bagItems2[0];
				}
				bagScreen.bagItems2[0] = this.item;
				items[this.item.ownerId] = null;
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 164:
			unregisterListeners();
			removeFromBagScreen();
			break;
		case 165:
			unregisterListeners();
			// A FusionScreen parent runs handleDropOnFusion under isUnequipWFlow. The other branch
			// repeats the same swap inline, without the empty-cell and same-index checks, and
			// casts super.parent to FusionScreen inside its own try.
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				if (!isUnequipWFlow) {
					if (super.parent instanceof FusionScreen) {
						isUnequipWFlow = true;
						try {
							handleDropOnFusion();
						} finally {
							isUnequipWFlow = false;
						}
					} else {
						try {
							FusionScreen fusionScreen;
							ItemInstance[] items = (fusionScreen = (FusionScreen) super.parent).getItemsFor(this.item);
							if (this.item.templateId == 658) {
								if (fusionScreen.slotItems[2] != null) {
									items[fusionScreen.slotItems[2].ownerId] = fusionScreen.slotItems[2];
								}
								fusionScreen.slotItems[2] = this.item;
								items[this.item.ownerId] = null;
							} else {
								if (fusionScreen.slotItems[0] != null) {
									items[fusionScreen.slotItems[0].ownerId] = fusionScreen.slotItems[0];
								}
								fusionScreen.slotItems[0] = this.item;
								items[this.item.ownerId] = null;
								fusionScreen.rebuildGrids();
							}
						} catch (Exception e) {
							Utlis.println(e);
						}
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 166:
			unregisterListeners();
			removeFromFusionSlots();
			break;
		case 167:
			unregisterListeners();
			try {
				Packet.createPacket123((byte) -20).send();
			} catch (Exception e) {
			}
			break;
		case 168: {
			unregisterListeners();
			// Cost = 100 + (trainLevel - 10) * 50, so trainLevel 14 gives 300. The confirmation
			// returns 2007 for yes and 2008 for no.
			int cost = 100 + (Char.gI().trainLevel - 10) * 50;
			DataCenter.gI().currentScreen.showMessageWithButtons(
					Utlis.replaceAll(Caption.confirmTrainCost, Utlis
							.numberFormat(cost)), 2007, 2008, this);
			break;
		}
		case 169: {
			unregisterListeners();
			// Two fixed choices with ids 30000 and 30001; the size check below always passes.
			Vector choices;
			(choices = new Vector<>()).addElement(new NamedItem(30000,
					Caption.choiceOptionFirst));
			choices.addElement(new NamedItem(30001, Caption.choiceOptionSecond));
			if (choices.size() > 0) {
				String[] labels = new String[choices.size()];
				short[] ids = new short[choices.size()];
				for (int i = 0; i < choices.size(); i++) {
					NamedItem choice = (NamedItem) choices.elementAt(i);
					labels[i] = choice.label;
					ids[i] = (short) choice.rank;
				}
				// The choice menu replaces the parent's tooltip. It carries the bag index
				// together with choice ids 30000 and 30001.
				super.parent.tooltip = WidgetContainer.createQuestChooseMenu(
						super.parent, cx, cy, new MenuData(this.item.ownerId, ids,
								labels));
			}
			break;
		}
		case 170:
			unregisterListeners();
			// Sends the template type through sendSimpleRequest.
			WorldScreen.sendSimpleRequest(this.item.getTemplate().type);
			break;
		case 171:
			unregisterListeners();
			// Same index guard as the other drop actions.
			synchronized (ItemTooltipDialog.processingLock) {
				if (ItemTooltipDialog.processingIds.contains(this.item.ownerId)) {
					return;
				}
				ItemTooltipDialog.processingIds.add(this.item.ownerId);
			}
			try {
				// All three flags must be false for any work. Each parent type sets its own flag
				// around handleDropOnEquipSlots, so a nested call from any of the three types is
				// skipped.
				if (!isEquipFlow && !isSellingBFlow && !isEquipCFlow) {
					if (super.parent instanceof EquipDialog) {
						isEquipFlow = true;
						try {
							handleDropOnEquipSlots();
						} finally {
							isEquipFlow = false;
						}
					} else if (super.parent instanceof HeavenEquipmentScreen) {
						isSellingBFlow = true;
						try {
							handleDropOnEquipSlots();
						} finally {
							isSellingBFlow = false;
						}
					} else if (super.parent instanceof SpecialEquipDialog) {
						isEquipCFlow = true;
						try {
							handleDropOnEquipSlots();
						} finally {
							isEquipCFlow = false;
						}
					} else {
						handleDropOnEquipSlots();
					}
				}
			} finally {
				synchronized (ItemTooltipDialog.processingLock) {
					ItemTooltipDialog.processingIds.remove(this.item.ownerId);
				}
			}
			return;
		case 172:
			unregisterListeners();
			removeFromEquipSlots();
			break;
		case 174:
			unregisterListeners();
			// Both refine actions do nothing unless the parent is a RefineScreen; the card is
			// still detached.
			if (super.parent instanceof RefineScreen) {
				handleDropOnRefine();
			}
			break;
		case 175:
			unregisterListeners();
			if (super.parent instanceof RefineScreen) {
				removeFromRefine();
			}
			break;
		case 2000: {
			// Confirmation of sell (2000). It repeats the first checks of 131, without the combat
			// and expiry checks, then sums arrItemExtend entries and their use counts for the log
			// line before sendItemAction does the work.
			if (this.item == null) {
				DataCenter.gI().currentScreen.showLargeToast("Item kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
				return;
			}
			if (this.item.ownerId < 0 || this.item.ownerId >= Char.gI().arrItemBag.length) {
				DataCenter.gI().currentScreen.showLargeToast("Item index kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
				return;
			}
			ItemInstance bagItem;
			if ((bagItem = Char.gI().arrItemBag[this.item.ownerId]) == null || bagItem.templateId != this.item.templateId) {
				DataCenter.gI().currentScreen.showLargeToast("Item kh\u00f4ng c\u00f2n trong t\u00fai", -65536);
				return;
			}
			if (bagItem.getUseCount() <= 0) {
				DataCenter.gI().currentScreen.showLargeToast(
						"S\u1ed1 l\u01b0\u1ee3ng item kh\u00f4ng h\u1ee3p l\u1ec7", -65536);
				return;
			}
			// totalItems counts non-null arrItemExtend cells, and totalAmount adds their
			// getUseCount values; both appear only in the log line.
			int totalItems = 0;
			int totalAmount = 0;
			for (int i = 0; i < Char.gI().arrItemExtend.length; i++) {
				if (Char.gI().arrItemExtend[i] != null) {
					totalItems++;
					totalAmount += Char.gI().arrItemExtend[i].getUseCount();
				}
			}
			// Each occupied arrItemExtend cell is copied into a new array of the same length;
			// empty cells stay null.
			ItemInstance[] oldItems = new ItemInstance[Char.gI().arrItemExtend.length];
			for (int i = 0; i < Char.gI().arrItemExtend.length; i++) {
				if (Char.gI().arrItemExtend[i] != null) {
					oldItems[i] = Char.gI().arrItemExtend[i].copy();
				}
			}
			int itemIndex = bagItem.ownerId;
			int itemID = bagItem.templateId;
			int amount = bagItem.getUseCount();
			long bacNow = Char.gI().bacKhoa;
			Utlis.println("[Validation] Transaction: Tr\u01b0\u1edbc khi \u0111\u1ed3ng \u00fd giao d\u1ecbch - ItemIndex: "
					+ itemIndex + ", ItemID: " + itemID + ", Amount: "
					+ amount + ", TransactionItems: " + totalItems
					+ ", TotalAmount: " + totalAmount + ", B\u1ea1c: "
					+ Char.gI().bac + ", B\u1ea1c kh\u00f3a: " + bacNow);
			// Sends this card's item, not the bagItem found in the checks, with false as the
			// second argument.
			WorldScreen.sendItemAction(this.item, false);
			break;
		}
		case 2001:
			// Confirmation from use (104); sends the same request the direct path sends.
			WorldScreen.sendRequest(this.item);
			break;
		case 2002:
			// Confirmation from wear (127).
			sendUseRequest();
			break;
		case 2003:
			try {
				Packet sentPacket2 = new Packet((byte) 98);
				// The buy confirmation sends the slot source's timestamp, as MarketScreen.handleBuy does.
				sentPacket2.writeLong(this.slotSource.timestamp);
				sentPacket2.send();
			} catch (Exception e) {
				Utlis.println(e);
			}
			break;
		case 2005:
			// After the templated discard question, confirmOrRemove may ask once more (2006) when
			// SettingsTab is on its tab.
			confirmOrRemove();
			break;
		case 2006:
			// Final discard confirmation.
			sendDiscardRequest();
			break;
		case 2007:
			unregisterListeners();
			try {
				// Yes on the paid training question sends -21; no (2008) only detaches.
				Packet.createPacket123((byte) -21).send();
			} catch (Exception e) {
			}
			break;
		case 2008:
			unregisterListeners();
			break;
		default:
			break;
		}
		if (event.type != 1010) {
			int eventType = event.type;
		}
	}

	/**
	 * Closes the settings tab before sending packet 111 with the bag index as a short; a send
	 * failure is only printed.
	 */
	private void sendDiscardRequest() {
		SettingsTab.getInstance().setOpen(false);
		try {
			Packet pkt = new Packet((byte) 111);
			pkt.writeShort(item.ownerId);
			pkt.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * The palette wins whenever it has a colour (not Integer.MIN_VALUE). Otherwise the fixed table
	 * applies, checked from the top: +19 has its own value and +13 gives -16551185. Levels of 0 or
	 * less give -1.
	 */
	private static int getNameColorByLevel(int level) {
		int hex = ColorPalette.getColor(level);
		if (hex != Integer.MIN_VALUE) return hex;
		if (level == 19) return -13333639;
		if (level >= 18) return -7995113;
		if (level >= 17) return -720386;
		if (level >= 16) return -2560;
		if (level >= 14) return -10618832;
		if (level >= 12) return -16551185;
		if (level >= 10) return -65024;
		if (level >= 8) return -391263;
		if (level >= 4) return -1602278;
		if (level > 0) return -16609665;
		return -1;
	}

	/**
	 * Builds the header naming two stats with the element's name, elementNames[element - 1]. For
	 * type 3 and element 2 it reads statNames[0] and statNames[4], each followed by
	 * elementNames[1]. Element 0 throws an index error, which is caught and gives an empty label,
	 * as do types outside 0 to 9.
	 */
	private static String getTypeLabel(int type, int element) {
		try {
			String s;
			switch (type) {
			case 0:
				return Caption.statNames[3] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[4] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 1:
				return Caption.weaponStatFirst + " (" + Caption.elementNames[element - 1] + ") " + Caption.weaponStatSecond + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 2:
				return Caption.statNames[7] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[8] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 3:
				return Caption.statNames[0] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[4] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 4:
				return Caption.statNames[0] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[3] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 5:
				return Caption.statNames[6] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[9] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 6:
				return Caption.statNames[5] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[9] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 7:
				return Caption.statNames[2] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[8] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 8:
				return Caption.statNames[2] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[7] + " ("
						+ Caption.elementNames[element - 1] + ")";
			case 9:
				s = Caption.statNames[6] + " (" + Caption.elementNames[element - 1] + "), " + Caption.statNames[5] + " ("
						+ Caption.elementNames[element - 1] + ")";
				break;
			default:
				return "";
			}
			return s;
		} catch (Exception e) {
			Utlis.println(e);
			return "";
		}
	}

	/**
	 * When SettingsTab is not on its tab, the discard is sent at once. Otherwise confirmDrop is
	 * shown with 2006 for yes, which sends it, and 2004 for no.
	 */
	private void confirmOrRemove() {
		if (!SettingsTab.getInstance().isTab()) {
			sendDiscardRequest();
			return;
		}
		DataCenter.gI().currentScreen.showMessageWithButtons(Caption.confirmDrop, 2006, 2004, this);
	}

	/**
	 * Removes the card and any attached popup from the parent; super.parent must be non-null.
	 */
	private void unregisterListeners() {
		super.parent.removeChild(this);
		if (attachedPopup != null) {
			super.parent.removeChild(attachedPopup);
		}
	}

	/**
	 * Refuses a second item of the same template, then needs a free bagSlots cell and a used count
	 * below maxEnhanceMaterials. With 3 used and a maximum of 3 the full toast shows even when a
	 * cell is free.
	 */
	private void tryAddToBag() {
		try {
			ItemEnhanceDialog enhanceDialog;
			ItemInstance[] items = (enhanceDialog = (ItemEnhanceDialog) super.parent).getItemsFor(item);
			int usedCount = 0;
			for (int i = 0; i < enhanceDialog.bagSlots.length; i++) {
				if (enhanceDialog.bagSlots[i] != null) {
					usedCount++;
					if (enhanceDialog.bagSlots[i].templateId == item.templateId) {
						DataCenter.gI().currentScreen.showLargeToast(item.getTemplate().name + " " + Caption.msgAlreadyAdded, -65536);
						return;
					}
				}
			}
			// A free cell alone is not enough; the used count is compared separately below.
			boolean hasFreeSlot = false;
			for (int i = 0; i < enhanceDialog.bagSlots.length; i++) {
				if (enhanceDialog.bagSlots[i] == null) {
					hasFreeSlot = true;
					break;
				}
			}
			if (hasFreeSlot && usedCount < WorldScreen.getInstance().maxEnhanceMaterials) {
				for (int i = 0; i < enhanceDialog.bagSlots.length; i++) {
					if (enhanceDialog.bagSlots[i] == null) {
						enhanceDialog.bagSlots[i] = item;
						break;
					}
				}
				// On success the dialog's target is refreshed from targetSlot[0], and the item's
				// cell in the getItemsFor array is cleared.
				enhanceDialog.setTargetItem(enhanceDialog.targetSlot[0]);
				items[item.ownerId] = null;
				return;
			}
			DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialsFull, -65536);
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Returns the item to getItemContainer(extraCount) at ownerId and clears the first matching
	 * material cell. setTargetItem runs even when nothing matched.
	 */
	private void removeFromEnhanceMaterials() {
		ItemEnhanceDialog enhanceDialog;
		ItemInstance[] materials = (enhanceDialog = (ItemEnhanceDialog) super.parent).bagSlots;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				materials[i] = null;
				break;
			}
		}
		// After a removal, the target is recomputed from targetSlot[0].
		enhanceDialog.setTargetItem(enhanceDialog.targetSlot[0]);
	}

	/**
	 * Returns the first matching slot entry to getItemContainer(extraCount) and stops.
	 */
	private void removeFromTradeSlots() {
		ItemInstance[] slots = ((ItemTradeDialog) super.parent).equipSlots;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				return;
			}
		}
	}

	/**
	 * Routes a dragged item to one place in the enhance dialog. Template 162 goes to
	 * enhanceSlots[2]. A wearable item, or a type 21 item with a custom sub, goes to
	 * enhanceSlots[0]. Everything else goes to the first free materialSlots cell. Each route first
	 * refuses an item whose ownerId is already there, and the bag cell is cleared before placing.
	 */
	private void handleDropOnEnhance() {
		try {
			EnhanceDialog enhanceDialog;
			ItemInstance[] items = (enhanceDialog = (EnhanceDialog) super.parent).getItemsFor(this.item);
			boolean placed = false;
			System.out.println("[EnhanceDialog] Drag item id=" + this.item.templateId + " level=+" + this.item.enhanceLevel + " type="
					+ this.item.getTemplate().type + " index=" + this.item.ownerId);
			if (this.item.ownerId >= 0 && this.item.ownerId < items.length) {
				if (items[this.item.ownerId] == null) {
					System.out.println("[EnhanceDialog] Item index " + this.item.ownerId
							+ " kh\u00f4ng t\u1ed3n t\u1ea1i trong t\u00fai khi drag v\u00e0o c\u01b0\u1eddng h\u00f3a.");
					return;
				}
				// Template 162 is tested before the wearable check, so it always goes to slot 2.
				if (this.item.templateId == 162) {
					if (enhanceDialog.enhanceSlots[2] != null && enhanceDialog.enhanceSlots[2].ownerId == this.item.ownerId) {
						System.out.println("[EnhanceDialog] B\u1ecf qua item slot 2 do tr\u00f9ng index " + this.item.ownerId);
						return;
					}
					ItemInstance dropped = this.item;
					items[this.item.ownerId] = null;
					if (enhanceDialog.enhanceSlots[2] != null) {
						items[enhanceDialog.enhanceSlots[2].ownerId] = enhanceDialog.enhanceSlots[2];
					}
					enhanceDialog.enhanceSlots[2] = dropped;
					return;
				}
				// A type 21 item with a custom sub counts as a main item even when not wearable.
				boolean sixPathsMain = this.item.getTemplate().type == 21 && this.item.hasCustomSub();
				boolean isMainSlot = this.item.isWearable() || sixPathsMain;
				if (sixPathsMain) {
					System.out.println("[EnhanceDialog] Nh\u1eadn di\u1ec7n trang b\u1ecb L\u1ee5c \u0110\u1ea1o, cho ph\u00e9p \u0111\u01b0a v\u00e0o slot ch\u00ednh.");
				} else if (!this.item.isWearable()) {
					System.out.println("[EnhanceDialog] Item type=" + this.item.getTemplate().type
							+ " kh\u00f4ng ph\u1ea3i trang b\u1ecb, chuy\u1ec3n sang x\u1eed l\u00fd \u0111\u00e1.");
				}
				if (isMainSlot) {
					if (enhanceDialog.enhanceSlots[0] != null && enhanceDialog.enhanceSlots[0].ownerId == this.item.ownerId) {
						System.out.println("[EnhanceDialog] B\u1ecf qua trang b\u1ecb v\u00ec tr\u00f9ng index "
								+ this.item.ownerId);
						return;
					}
					ItemInstance dropped = this.item;
					items[this.item.ownerId] = null;
					// The old main item returns to getItemContainer(extraCount), while the slot 2
					// route above returns its occupant to the getItemsFor array.
					if (enhanceDialog.enhanceSlots[0] != null) {
						Char.gI().getItemContainer(enhanceDialog.enhanceSlots[0].extraCount)[enhanceDialog.enhanceSlots[0].ownerId] = enhanceDialog.enhanceSlots[0];
					}
					enhanceDialog.enhanceSlots[0] = dropped;
					return;
				}
				for (int i = 0; i < enhanceDialog.materialSlots.length; i++) {
					if (enhanceDialog.materialSlots[i] != null && enhanceDialog.materialSlots[i].ownerId == this.item.ownerId) {
						System.out.println("[EnhanceDialog] B\u1ecf qua \u0111\u00e1 v\u00ec tr\u00f9ng index "
								+ this.item.ownerId);
						return;
					}
				}
				ItemInstance dropped = this.item;
				items[this.item.ownerId] = null;
				for (int i = 0; i < enhanceDialog.materialSlots.length; i++) {
					if (enhanceDialog.materialSlots[i] == null) {
						enhanceDialog.materialSlots[i] = dropped;
						placed = true;
						break;
					}
				}
				// With no free material cell, the item goes back into the cell just cleared and a
				// toast shows.
				if (!placed) {
					items[dropped.ownerId] = dropped;
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgNoFreeSlot, -65536);
					System.out.println("[EnhanceDialog] Kh\u00f4ng c\u00f2n slot \u0111\u00e1 tr\u1ed1ng, tr\u1ea3 item index "
							+ dropped.ownerId);
				}
				return;
			}
			System.out.println("[EnhanceDialog] Index " + this.item.ownerId + " n\u1eb1m ngo\u00e0i range arrItemBag (len="
					+ items.length + ")");
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Returns the first matching entry to getItemContainer(extraCount) and stops.
	 */
	private void removeFromGemUpgradeSlots() {
		ItemInstance[] slots = ((GemUpgradeDialog) super.parent).slots;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				return;
			}
		}
	}

	/**
	 * Same return rule for the fusion slots; removal does not call rebuildGrids, while a drop into
	 * slot 0 does.
	 */
	private void removeFromFusionSlots() {
		ItemInstance[] slots = ((FusionScreen) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				return;
			}
		}
	}

	/**
	 * Template 658 goes to slotItems[2], and any other item goes to slotItems[0], followed by
	 * rebuildGrids. Nothing happens when the bag cell is already empty or the same index already
	 * fills the slot.
	 */
	private void handleDropOnFusion() {
		try {
			FusionScreen fusionScreen;
			ItemInstance[] items;
			if ((items = (fusionScreen = (FusionScreen) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			// The slot 2 route returns its previous occupant to the getItemsFor array and does not
			// call rebuildGrids.
			if (this.item.templateId == 658) {
				if (fusionScreen.slotItems[2] != null && fusionScreen.slotItems[2].ownerId == this.item.ownerId) {
					return;
				}
				ItemInstance dropped = this.item;
				items[this.item.ownerId] = null;
				if (fusionScreen.slotItems[2] != null) {
					items[fusionScreen.slotItems[2].ownerId] = fusionScreen.slotItems[2];
				}
				fusionScreen.slotItems[2] = dropped;
				return;
			}
			if (fusionScreen.slotItems[0] != null && fusionScreen.slotItems[0].ownerId == this.item.ownerId) {
				return;
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			if (fusionScreen.slotItems[0] != null) {
				items[fusionScreen.slotItems[0].ownerId] = fusionScreen.slotItems[0];
			}
			fusionScreen.slotItems[0] = dropped;
			fusionScreen.rebuildGrids();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * A stack entry of the same template is replaced by this item, and the old one returns at its
	 * own ownerId. Otherwise the first empty cell is used. Exceptions here are swallowed without a
	 * log.
	 */
	private void handleDropOnStack() {
		try {
			boolean placed = false;
			StackDialog stackDialog;
			ItemInstance[] items = (stackDialog = (StackDialog) super.parent).getItemsFor(item);
			for (int i = 0; i < stackDialog.stackItems.length; i++) {
				// Only the first same-template entry is swapped, and the method returns right
				// after.
				if (stackDialog.stackItems[i] != null && stackDialog.stackItems[i].templateId == item.templateId) {
					items[stackDialog.stackItems[i].ownerId] = stackDialog.stackItems[i];
					stackDialog.stackItems[i] = item;
					items[item.ownerId] = null;
					return;
				}
			}
			for (int i = 0; i < stackDialog.stackItems.length; i++) {
				if (stackDialog.stackItems[i] == null) {
					stackDialog.stackItems[i] = item;
					placed = true;
					break;
				}
			}
			if (!placed) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgStackFull, -65536);
				return;
			}
			items[item.ownerId] = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first matching entry to getItemContainer(extraCount).
	 */
	private void removeFromStack() {
		ItemInstance[] stackItems = ((StackDialog) super.parent).stackItems;
		for (int i = 0; i < stackItems.length; i++) {
			if (stackItems[i] != null && stackItems[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				stackItems[i] = null;
				return;
			}
		}
	}

	/**
	 * Type 13 items swap into slotItems[0]. Other items become materials, refused when the same
	 * ownerId is already there and put back with a toast when no cell is free.
	 */
	private void handleDropOnShield() {
		try {
			ShieldDialog shieldDialog;
			ItemInstance[] items;
			if ((items = (shieldDialog = (ShieldDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			// The template type alone picks the main slot here; isWearable is not consulted.
			if (this.item.getTemplate().type == 13) {
				if (shieldDialog.slotItems[0] != null) {
					items[shieldDialog.slotItems[0].ownerId] = shieldDialog.slotItems[0];
				}
				shieldDialog.slotItems[0] = this.item;
				items[this.item.ownerId] = null;
				return;
			}
			// The duplicate test compares bag indexes, not item identity.
			for (int i = 0; i < shieldDialog.materialItems.length; i++) {
				if (shieldDialog.materialItems[i] != null && shieldDialog.materialItems[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			boolean placed = false;
			for (int i = 0; i < shieldDialog.materialItems.length; i++) {
				if (shieldDialog.materialItems[i] == null) {
					shieldDialog.materialItems[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				items[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgShieldSlotsFull, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Handles three parent types. EquipDialog: wearable items swap into equipSlots[0], and others
	 * become materials. Heaven and special screens add two rules: wearable items need the six
	 * paths option and must not be upgraded yet, and a material must be the gem that fits slot 0.
	 */
	private void handleDropOnEquipSlots() {
		try {
			if (super.parent instanceof EquipDialog) {
				EquipDialog equipDialog;
				ItemInstance[] items;
				if ((items = (equipDialog = (EquipDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
					return;
				}
				// The old main item returns to getItemContainer(extraCount), while this item's
				// cell is cleared in the getItemsFor array.
				if (this.item.isWearable()) {
					if (equipDialog.equipSlots[0] != null) {
						Char.gI().getItemContainer(equipDialog.equipSlots[0].extraCount)[equipDialog.equipSlots[0].ownerId] = equipDialog.equipSlots[0];
					}
					equipDialog.equipSlots[0] = this.item;
					items[this.item.ownerId] = null;
					return;
				}
				for (int i = 0; i < equipDialog.bagSlots.length; i++) {
					if (equipDialog.bagSlots[i] != null && equipDialog.bagSlots[i].ownerId == this.item.ownerId) {
						return;
					}
				}
				ItemInstance dropped = this.item;
				items[this.item.ownerId] = null;
				boolean placed = false;
				for (int i = 0; i < equipDialog.bagSlots.length; i++) {
					if (equipDialog.bagSlots[i] == null) {
						equipDialog.bagSlots[i] = dropped;
						placed = true;
						break;
					}
				}
				if (!placed) {
					items[dropped.ownerId] = dropped;
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
				}
				return;
			}
			if (super.parent instanceof HeavenEquipmentScreen) {
				HeavenEquipmentScreen heavenScreen;
				ItemInstance[] items;
				if ((items = (heavenScreen = (HeavenEquipmentScreen) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
					return;
				}
				// Each refusal shows a toast and leaves the bag unchanged.
				if (this.item.isWearable()) {
					if (!this.item.hasSixPathsOption()) {
						DataCenter.gI().currentScreen.showLargeToast(
								"Trang b\u1ecb ph\u1ea3i c\u00f3 option 361 (l\u1ee5c \u0111\u1ea1o) tr\u01b0\u1edbc!", -65536);
						return;
					}
					if (this.item.isHeavenUpgraded()) {
						DataCenter.gI().currentScreen.showLargeToast(
								"Trang b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p thi\u00ean \u0111\u1ea1o r\u1ed3i!", -65536);
						return;
					}
					if (heavenScreen.slotItems[0] != null) {
						Char.gI().getItemContainer(heavenScreen.slotItems[0].extraCount)[heavenScreen.slotItems[0].ownerId] = heavenScreen.slotItems[0];
					}
					heavenScreen.slotItems[0] = this.item;
					items[this.item.ownerId] = null;
					return;
				}
				// With a type 1 item in slot 0, only template 353 is accepted. An empty slot 0, or
				// a kind outside the four checks, leaves requiredGem at -1 and accepts any
				// non-wearable item.
				if (heavenScreen.slotItems[0] != null) {
					int requiredGem = -1;
					if (heavenScreen.slotItems[0].getTemplate().type == 1) {
						requiredGem = 353;
					} else if (heavenScreen.slotItems[0].isAccessoryA()) {
						requiredGem = 565;
					} else if (heavenScreen.slotItems[0].isAccessoryB()) {
						requiredGem = 563;
					} else if (heavenScreen.slotItems[0].isAccessoryC()) {
						requiredGem = 567;
					}
					if (requiredGem != -1 && this.item.templateId != requiredGem) {
						DataCenter.gI().currentScreen.showLargeToast(
								"C\u1ea7n b\u1ecf v\u00e0o ng\u1ecdc " + DataCenter.gI().ItemTemplate[requiredGem].name, -65536);
						return;
					}
				}
				// The grid refuses a second entry for the same bag index before the bag cell is
				// cleared.
				for (int i = 0; i < heavenScreen.gridItems.length; i++) {
					if (heavenScreen.gridItems[i] != null && heavenScreen.gridItems[i].ownerId == this.item.ownerId) {
						return;
					}
				}
				ItemInstance dropped = this.item;
				items[this.item.ownerId] = null;
				boolean placed = false;
				for (int i = 0; i < heavenScreen.gridItems.length; i++) {
					if (heavenScreen.gridItems[i] == null) {
						heavenScreen.gridItems[i] = dropped;
						placed = true;
						break;
					}
				}
				if (!placed) {
					items[dropped.ownerId] = dropped;
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
				}
				return;
			}
			if (super.parent instanceof SpecialEquipDialog) {
				SpecialEquipDialog specialDialog;
				ItemInstance[] items;
				if ((items = (specialDialog = (SpecialEquipDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
					return;
				}
				if (this.item.isWearable()) {
					if (!this.item.hasSixPathsOption()) {
						DataCenter.gI().currentScreen.showLargeToast(
								"Trang b\u1ecb ph\u1ea3i c\u00f3 option 361 (l\u1ee5c \u0111\u1ea1o) tr\u01b0\u1edbc!", -65536);
						return;
					}
					if (this.item.isOtsutsukiUpgraded()) {
						DataCenter.gI().currentScreen.showLargeToast(
								"Trang b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p Otsutsuki r\u1ed3i!", -65536);
						return;
					}
					if (specialDialog.equipSlots[0] != null) {
						Char.gI().getItemContainer(specialDialog.equipSlots[0].extraCount)[specialDialog.equipSlots[0].ownerId] = specialDialog.equipSlots[0];
					}
					specialDialog.equipSlots[0] = this.item;
					items[this.item.ownerId] = null;
					return;
				}
				if (specialDialog.equipSlots[0] != null) {
					int requiredGem = -1;
					if (specialDialog.equipSlots[0].getTemplate().type == 1) {
						requiredGem = 353;
					} else if (specialDialog.equipSlots[0].isAccessoryA()) {
						requiredGem = 565;
					} else if (specialDialog.equipSlots[0].isAccessoryB()) {
						requiredGem = 563;
					} else if (specialDialog.equipSlots[0].isAccessoryC()) {
						requiredGem = 567;
					}
					if (requiredGem != -1 && this.item.templateId != requiredGem) {
						DataCenter.gI().currentScreen.showLargeToast(
								"C\u1ea7n b\u1ecf v\u00e0o ng\u1ecdc " + DataCenter.gI().ItemTemplate[requiredGem].name, -65536);
						return;
					}
				}
				for (int i = 0; i < specialDialog.bagSlots.length; i++) {
					if (specialDialog.bagSlots[i] != null && specialDialog.bagSlots[i].ownerId == this.item.ownerId) {
						return;
					}
				}
				ItemInstance dropped = this.item;
				items[this.item.ownerId] = null;
				boolean placed = false;
				for (int i = 0; i < specialDialog.bagSlots.length; i++) {
					if (specialDialog.bagSlots[i] == null) {
						specialDialog.bagSlots[i] = dropped;
						placed = true;
						break;
					}
				}
				if (!placed) {
					items[dropped.ownerId] = dropped;
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
				}
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Single slots return to getItemContainer(extraCount), and materials to arrItemBag. The method
	 * stops at the first material match, and parents of other types do nothing.
	 */
	private void removeFromEquipSlots() {
		if (super.parent instanceof EquipDialog) {
			EquipDialog equipDialog;
			ItemInstance[] slots = (equipDialog = (EquipDialog) super.parent).equipSlots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = equipDialog.bagSlots;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					materials[i] = null;
					return;
				}
			}
			return;
		}
		if (super.parent instanceof HeavenEquipmentScreen) {
			HeavenEquipmentScreen heavenScreen;
			ItemInstance[] slots = (heavenScreen = (HeavenEquipmentScreen) super.parent).slotItems;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = heavenScreen.gridItems;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					materials[i] = null;
					return;
				}
			}
			return;
		}
		if (super.parent instanceof SpecialEquipDialog) {
			SpecialEquipDialog specialDialog;
			ItemInstance[] slots = (specialDialog = (SpecialEquipDialog) super.parent).equipSlots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = specialDialog.bagSlots;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					materials[i] = null;
					return;
				}
			}
		}
	}

	/**
	 * No empty-cell or duplicate checks here. Non-wearable items take the first free material
	 * cell, and wearable items swap into slotItems[0]. The bag cell is cleared only after a
	 * successful placement.
	 */
	private void handleDropOnLegendaryOne() {
		try {
			LegendaryOneDialog dialog;
			ItemInstance[] items = (dialog = (LegendaryOneDialog) super.parent).getItemsFor(item);
			if (!item.isWearable()) {
				boolean placed = false;
				for (int i = 0; i < dialog.materialItems.length; i++) {
					if (dialog.materialItems[i] == null) {
						dialog.materialItems[i] = item;
						placed = true;
						break;
					}
				}
				if (!placed) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
					return;
				}
			} else {
				if (dialog.slotItems[0] != null) {
					Char.gI().getItemContainer(dialog.slotItems[0].extraCount)[dialog.slotItems[0].ownerId] = dialog.slotItems[0];
				}
				dialog.slotItems[0] = item;
			}
			items[item.ownerId] = null;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Both arrays are scanned, so the item returns whether it sat in the main slot or among the
	 * materials.
	 */
	private void removeFromLegendaryOne() {
		LegendaryOneDialog dialog;
		ItemInstance[] slots = (dialog = (LegendaryOneDialog) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				break;
			}
		}
		ItemInstance[] materials = dialog.materialItems;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().arrItemBag[item.ownerId] = item;
				materials[i] = null;
				return;
			}
		}
	}

	/**
	 * Skips empty bag cells. Wearable items swap into slotItems[0]; others become materials,
	 * refused when the same ownerId is already there and put back with a toast when no cell is
	 * free.
	 */
	private void handleDropOnLegendaryTwo() {
		try {
			LegendaryTwoDialog dialog;
			ItemInstance[] items;
			if ((items = (dialog = (LegendaryTwoDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			if (this.item.isWearable()) {
				if (dialog.slotItems[0] != null) {
					Char.gI().getItemContainer(dialog.slotItems[0].extraCount)[dialog.slotItems[0].ownerId] = dialog.slotItems[0];
				}
				dialog.slotItems[0] = this.item;
				items[this.item.ownerId] = null;
				return;
			}
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] != null && dialog.materialItems[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			boolean placed = false;
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] == null) {
					dialog.materialItems[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				items[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Same return rule as removeFromLegendaryOne, for the second legendary dialog.
	 */
	private void removeFromLegendaryTwo() {
		LegendaryTwoDialog dialog;
		ItemInstance[] slots = (dialog = (LegendaryTwoDialog) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				break;
			}
		}
		ItemInstance[] materials = dialog.materialItems;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().arrItemBag[item.ownerId] = item;
				materials[i] = null;
				return;
			}
		}
	}

	/**
	 * Same placement rules as handleDropOnLegendaryTwo, applied to the third legendary dialog's
	 * arrays.
	 */
	private void handleDropOnLegendaryThree() {
		try {
			LegendaryThreeDialog dialog;
			ItemInstance[] items;
			if ((items = (dialog = (LegendaryThreeDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			if (this.item.isWearable()) {
				if (dialog.slotItems[0] != null) {
					Char.gI().getItemContainer(dialog.slotItems[0].extraCount)[dialog.slotItems[0].ownerId] = dialog.slotItems[0];
				}
				dialog.slotItems[0] = this.item;
				items[this.item.ownerId] = null;
				return;
			}
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] != null && dialog.materialItems[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			boolean placed = false;
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] == null) {
					dialog.materialItems[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				items[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Main slots return to getItemContainer(extraCount) and materials to arrItemBag.
	 */
	private void removeFromLegendaryThree() {
		LegendaryThreeDialog dialog;
		ItemInstance[] slots = (dialog = (LegendaryThreeDialog) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				break;
			}
		}
		ItemInstance[] materials = dialog.materialItems;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().arrItemBag[item.ownerId] = item;
				materials[i] = null;
				return;
			}
		}
	}

	/**
	 * Same placement rules as handleDropOnLegendaryTwo, applied to the fourth legendary dialog's
	 * arrays.
	 */
	private void handleDropOnLegendaryFour() {
		try {
			LegendaryFourDialog dialog;
			ItemInstance[] items;
			if ((items = (dialog = (LegendaryFourDialog) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			if (this.item.isWearable()) {
				if (dialog.slotItems[0] != null) {
					Char.gI().getItemContainer(dialog.slotItems[0].extraCount)[dialog.slotItems[0].ownerId] = dialog.slotItems[0];
				}
				dialog.slotItems[0] = this.item;
				items[this.item.ownerId] = null;
				return;
			}
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] != null && dialog.materialItems[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			boolean placed = false;
			for (int i = 0; i < dialog.materialItems.length; i++) {
				if (dialog.materialItems[i] == null) {
					dialog.materialItems[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				items[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Same return rule as the other legendary dialogs.
	 */
	private void removeFromLegendaryFour() {
		LegendaryFourDialog dialog;
		ItemInstance[] slots = (dialog = (LegendaryFourDialog) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				break;
			}
		}
		ItemInstance[] materials = dialog.materialItems;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().arrItemBag[item.ownerId] = item;
				materials[i] = null;
				return;
			}
		}
	}

	/**
	 * Moves the item from arrItemBag into the first free combine material cell. It is refused when
	 * the cell is already empty or the index is already a material, and put back with a toast when
	 * no cell is free.
	 */
	private void putIntoBag() {
		try {
			boolean placed = false;
			ItemInstance[] materials = ((CombineScreen) super.parent).combineItems;
			// arrItemBag is read directly here, so this path covers bag items only, unlike
			// handlers that use getItemsFor.
			if (Char.gI().arrItemBag[this.item.ownerId] == null) {
				return;
			}
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			Char.gI().arrItemBag[this.item.ownerId] = null;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] == null) {
					materials[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				Char.gI().arrItemBag[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgNoFreeSlot, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	// Moves the critical-attack lines of item 435 up to the skill line.
	private void refreshSpecialStats(ItemInstance target) {
		// Finds the first row containing the skill marker text and every row containing the crit
		// text. It removes the crit rows, then reinserts them in order at the skill row's new
		// index, which puts them just above it. With no skill row or no crit rows nothing changes.
		if (target != null && target.templateId == 435 && infoLines != null && infoLines.size() != 0) {
			NameCount skillLine = null;
			Vector critLines = new Vector<>();
			for (int i = 0; i < infoLines.size(); i++) {
				NameCount line;
				if ((line = (NameCount) infoLines.elementAt(i)) != null && line.label != null) {
					if (skillLine == null && line.label.indexOf("K\u1ef9 n\u0103ng") >= 0) {
						skillLine = line;
					}
					if (line.label.indexOf("T\u1ea5n c\u00f4ng khi \u0111\u00e1nh ch\u00ed m\u1ea1ng") >= 0) {
						critLines.addElement(line);
					}
				}
			}
			// Removal uses Vector.remove by object, so each crit row leaves once even if the same
			// row object appears more than once.
			if (skillLine != null && critLines.size() > 0) {
				for (int i = 0; i < critLines.size(); i++) {
					infoLines.remove(critLines.elementAt(i));
				}
				int indexOf;
				if ((indexOf = infoLines.indexOf(skillLine)) < 0) {
					indexOf = 0;
				}
				for (int i = 0; i < critLines.size(); i++) {
					NameCount line = (NameCount) critLines.elementAt(i);
					infoLines.insertElementAt(line, indexOf + i);
				}
			}
		}
	}

	/**
	 * Packet 36 with the bag index as a short; used both for wear (127) and its confirmation
	 * (2002).
	 */
	private void sendUseRequest() {
		try {
			Packet pkt = new Packet((byte) 36);
			pkt.writeShort(item.ownerId);
			pkt.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Types 68 to 71 hold a single item in items[0], and the old one goes back to
	 * getItemContainer(extraCount). Other types take the first free cell. The item's cell in the
	 * getItemsFor array is cleared after placing.
	 */
	private void handleDropOnGemBonus() {
		try {
			boolean placed = false;
			GemBonusDialog gemBonusDialog;
			ItemInstance[] items = (gemBonusDialog = (GemBonusDialog) super.parent).getItemsFor(item);
			// Types outside 68 to 71 toast and return when full, so the bag cell is kept.
			if (gemBonusDialog.type != 68 && gemBonusDialog.type != 69 && gemBonusDialog.type != 70 && gemBonusDialog.type != 71) {
				for (int i = 0; i < gemBonusDialog.items.length; i++) {
					if (gemBonusDialog.items[i] == null) {
						gemBonusDialog.items[i] = item;
						placed = true;
						break;
					}
				}
				if (!placed) {
					DataCenter.gI().currentScreen.showLargeToast(Caption.msgSlotsFull, -65536);
					return;
				}
			} else {
				if (gemBonusDialog.items[0] != null) {
					Char.gI().getItemContainer(gemBonusDialog.items[0].extraCount)[gemBonusDialog.items[0].ownerId] = gemBonusDialog.items[0];
				}
				gemBonusDialog.items[0] = item;
			}
			items[item.ownerId] = null;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Returns the first matching entry to getItemContainer(extraCount).
	 */
	private void removeFromBagScreen() {
		try {
			ItemInstance[] bagItems = ((BagScreen) super.parent).bagItems2;
			for (int i = 0; i < bagItems.length; i++) {
				if (bagItems[i] != null && bagItems[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					bagItems[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Takes the first empty cell; the bag cell is cleared only after a successful placement.
	 */
	private void handleDropOnItemBagScreen() {
		try {
			boolean placed = false;
			ItemBagScreen bagScreen = (ItemBagScreen) super.parent;
			for (int i = 0; i < bagScreen.items.length; i++) {
				if (bagScreen.items[i] == null) {
					bagScreen.items[i] = item;
					placed = true;
					break;
				}
			}
			if (!placed) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgSlotsFull, -65536);
				return;
			}
			Char.gI().arrItemBag[item.ownerId] = null;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Returns the first matching entry to arrItemBag.
	 */
	private void removeFromItemBagScreen() {
		try {
			ItemInstance[] slots = ((ItemBagScreen) super.parent).items;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					slots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Returns the first matching gem to getItemContainer(extraCount).
	 */
	private void removeFromGemBonus() {
		try {
			ItemInstance[] gems = ((GemBonusDialog) super.parent).items;
			for (int i = 0; i < gems.length; i++) {
				if (gems[i] != null && gems[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					gems[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Reads and clears arrItemBag directly. isTypeBasic items swap into slotItems[0], and other
	 * items go to the first free material cell. Before placing, rebuildGrids is called once if any
	 * material has a different template.
	 */
	private void handleDropOnCraft() {
		try {
			GemUpgradeDialog2 craftDialog;
			(craftDialog = (GemUpgradeDialog2) super.parent).getItemsFor(this.item);
			if (Char.gI().arrItemBag[this.item.ownerId] == null) {
				return;
			}
			// The old main item returns to getItemContainer(extraCount), while this item came from
			// arrItemBag.
			if (this.item.isTypeBasic()) {
				if (craftDialog.slotItems[0] != null && craftDialog.slotItems[0].ownerId == this.item.ownerId) {
					return;
				}
				ItemInstance dropped = this.item;
				Char.gI().arrItemBag[this.item.ownerId] = null;
				if (craftDialog.slotItems[0] != null) {
					Char.gI().getItemContainer(craftDialog.slotItems[0].extraCount)[craftDialog.slotItems[0].ownerId] = craftDialog.slotItems[0];
				}
				craftDialog.slotItems[0] = dropped;
				return;
			}
			for (int i = 0; i < craftDialog.bagSlots.length; i++) {
				if (craftDialog.bagSlots[i] != null && craftDialog.bagSlots[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			// The call depends only on the existing materials; nothing has been placed yet at this
			// point.
			for (int i = 0; i < craftDialog.bagSlots.length; i++) {
				if (craftDialog.bagSlots[i] != null && craftDialog.bagSlots[i].templateId != this.item.templateId) {
					craftDialog.rebuildGrids();
					break;
				}
			}
			// The free cell is found before the bag cell is cleared, so a full dialog leaves the
			// bag unchanged.
			int freeIndex = -1;
			for (int i = 0; i < craftDialog.bagSlots.length; i++) {
				if (craftDialog.bagSlots[i] == null) {
					freeIndex = i;
					break;
				}
			}
			if (freeIndex == -1) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgNoFreeSlot, -65536);
				return;
			}
			ItemInstance dropped = this.item;
			Char.gI().arrItemBag[this.item.ownerId] = null;
			craftDialog.bagSlots[freeIndex] = dropped;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	private void removeFromCraft() {
		GemUpgradeDialog2 craftDialog;
		ItemInstance[] slots = (craftDialog = (GemUpgradeDialog2) super.parent).slotItems;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].equals(item)) {
				Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
				slots[i] = null;
				break;
			}
		}
		ItemInstance[] materials = craftDialog.bagSlots;
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] != null && materials[i].equals(item)) {
				Char.gI().arrItemBag[item.ownerId] = item;
				materials[i] = null;
				return;
			}
		}
	}

	/**
	 * Stores a copy of the item, not the item itself; the bag cell is cleared only when a copy was
	 * placed.
	 */
	private void handleDropOnSlotPanel() {
		try {
			boolean placed = false;
			ItemSlotPanel slotPanel = (ItemSlotPanel) super.parent;
			for (int i = 0; i < slotPanel.slots.length; i++) {
				if (slotPanel.slots[i] == null) {
					// A null copy leaves the cell empty and the search moves on to the next free
					// cell.
					slotPanel.slots[i] = item.copy();
					if (slotPanel.slots[i] != null) {
						placed = true;
						break;
					}
				}
			}
			if (!placed) {
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgSlotsFull, -65536);
				return;
			}
			Char.gI().arrItemBag[item.ownerId] = null;
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Matching uses equals against the stored copies, and the card's own item is what returns to
	 * arrItemBag.
	 */
	private void removeFromSlotPanel() {
		try {
			ItemInstance[] slots = ((ItemSlotPanel) super.parent).slots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					slots[i] = null;
					return;
				}
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Skips empty bag cells. Wearable items swap into refineSlots[0]; others become materials,
	 * refused when the same ownerId is already there and put back with a toast when no cell is
	 * free.
	 */
	private void handleDropOnRefine() {
		try {
			RefineScreen refineScreen;
			ItemInstance[] items;
			if ((items = (refineScreen = (RefineScreen) super.parent).getItemsFor(this.item))[this.item.ownerId] == null) {
				return;
			}
			if (this.item.isWearable()) {
				if (refineScreen.refineSlots[0] != null) {
					Char.gI().getItemContainer(refineScreen.refineSlots[0].extraCount)[refineScreen.refineSlots[0].ownerId] = refineScreen.refineSlots[0];
				}
				refineScreen.refineSlots[0] = this.item;
				items[this.item.ownerId] = null;
				return;
			}
			for (int i = 0; i < refineScreen.materialSlots.length; i++) {
				if (refineScreen.materialSlots[i] != null && refineScreen.materialSlots[i].ownerId == this.item.ownerId) {
					return;
				}
			}
			ItemInstance dropped = this.item;
			items[this.item.ownerId] = null;
			boolean placed = false;
			for (int i = 0; i < refineScreen.materialSlots.length; i++) {
				if (refineScreen.materialSlots[i] == null) {
					refineScreen.materialSlots[i] = dropped;
					placed = true;
					break;
				}
			}
			if (!placed) {
				items[dropped.ownerId] = dropped;
				DataCenter.gI().currentScreen.showLargeToast(Caption.msgMaterialSlotsFull, -65536);
			}
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * Main slots return to getItemContainer(extraCount) and materials to arrItemBag; the type
	 * check repeats the one in onPointerPressed.
	 */
	private void removeFromRefine() {
		if (super.parent instanceof RefineScreen) {
			RefineScreen refineScreen;
			ItemInstance[] slots = (refineScreen = (RefineScreen) super.parent).refineSlots;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].equals(item)) {
					Char.gI().getItemContainer(item.extraCount)[item.ownerId] = item;
					slots[i] = null;
					break;
				}
			}
			ItemInstance[] materials = refineScreen.materialSlots;
			for (int i = 0; i < materials.length; i++) {
				if (materials[i] != null && materials[i].equals(item)) {
					Char.gI().arrItemBag[item.ownerId] = item;
					materials[i] = null;
					return;
				}
			}
		}
	}

	// On items with hidden options, the listed options that follow option 383
	// are drawn in option 383's colour instead of their own.
	private static boolean hasRequiredRune(ItemInstance target, ItemOption[] options, int index) {
		// True only when the item hasHiddenOptions, the option at index is not 383, some option at
		// or before index has n[0] 383, and the option's n[0] is in the list below. Options [383,
		// 12, 7] give true for index 1 and false for index 2.
		if (target.hasHiddenOptions() && options[index].n[0] != 383) {
			boolean seen383 = false;
			for (int i = 0; i < options.length; i++) {
				if (options[i].n[0] == 383) {
					seen383 = true;
				}
				if (i == index) {
					break;
				}
			}
			if (!seen383) {
				return false;
			}
			// Only these option ids (0 to 5, 12 to 14, 18 to 20, 91, 137, 162, 174, 311) qualify;
			// any other id returns false even after a 383.
			switch (options[index].n[0]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 12:
			case 13:
			case 14:
			case 18:
			case 19:
			case 20:
			case 91:
			case 137:
			case 162:
			case 174:
			case 311:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
}
