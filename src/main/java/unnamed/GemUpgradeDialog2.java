/*
 * An equipment dialog whose first tab is a socket workbench: slotItems[0] holds the item, bagSlots
 * holds up to 16 stones moved out of Char's bag, and slotItems[1] shows the predicted result. Each
 * update4 tick on that tab rebuilds the preview from these arrays. The preview gives
 * upgradePreview and may empty the result slot. Pointer events send the upgrade packet with the
 * item and stone positions, ask to open an extra socket, or auto-fill stones of the template
 * picked in the chooser. read applies the server reply to the open dialog. onClose and
 * rebuildGrids put the item and the stones back by their ownerId.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class GemUpgradeDialog2
  extends EquipmentDialog
{
  private ChoiceWidget itemChooser;
  private SelectableGrid[] slotGrids;
  private Button addStoneButton;
  private Button closeButton12;
  private Button confirmButton;
  private Vector selectableItems;
  /**
   * Index 0 is the item placed for upgrade. Index 1 is the preview copy recomputed every tick.
   */
  public ItemInstance[] slotItems = new ItemInstance[2];
  /**
   * One entry per cell of the 4 x 4 stone grid. A stone here has been removed from
   * Char.gI().arrItemBag at index ownerId.
   */
  public ItemInstance[] bagSlots = new ItemInstance[16];
  /**
   * Extra sockets beyond the item's tier level. The socket limit is getTierLevel() + stoneCount.
   */
  public int stoneCount;
  /**
   * Holds the stone template, the starting level, the level reached and the stones spent. It is
   * null when no matching gem option is found.
   */
  private int[] upgradePreview;
  private int totalStoneCost = 0;
  /**
   * Guards the auto-fill case 2002 against re-entry. The finally block resets it.
   */
  private boolean upgrading = false;
  public int pendingAction;
  /**
   * Counted down in update4. It is set to 100 when an upgrade is refused, and draw blinks the
   * messages while it runs.
   */
  public int blinkTimer = 0;
  
  public SkillEffect effect;
  
  public GemUpgradeDialog2(AbstractMenuScreen parent, int stones)
  {
    super(parent, new String[] { Caption.menuTabTitles[5], Caption.itemSlotLabel });
    stoneCount = stones;
    
    // Grids 0 and 1 are the single-cell item and result slots. Grid 2 is the stone grid drawn as 4
    // x 4 in draw.
    this.slotGrids = new SelectableGrid[3];
    this.slotGrids[0] = new SelectableGrid((byte)1, 162, getTitleHeight() + 20, 30, 30, 30, 1, 1);
    this.slotGrids[1] = new SelectableGrid((byte)1, 242, getTitleHeight() + 20, 30, 30, 30, 1, 1);
    this.slotGrids[2] = new SelectableGrid((byte)1, 14, getTitleHeight() + 20, 128, 128, 32, 4, 4);
    

    // Command 1000 starts the open-socket flow, command 0 sends the upgrade, and command 2002
    // auto-fills stones.
    this.addStoneButton = addLabel(this.width - 1 - 10 - 125, this.height - 32 - 1, Caption.openSlotButtonLabel, this, 1000, -8);
    addItem(this.addStoneButton, 0);
    
    this.closeButton12 = addLabel(this.width - 70, this.height - 32 - 1, Caption.upgradeButtonLabel, this, 0, -8);
    addItem(this.closeButton12, 0);
    
    this.confirmButton = addLabel(89, this.height - 32 - 1, Caption.autoFillButtonLabel, this, 2002, -8);
    this.confirmButton.setSize(this.confirmButton.width + 1, this.confirmButton.height);
    addItem(this.confirmButton, 0);
    
    this.selectableItems = new Vector();
    // Only templates of type 32 are listed. The chooser's index is kept parallel to
    // selectableItems so case 2002 can map back to a template.
    for (int i = 0; i < DataCenter.gI().ItemTemplate.length; i++) {
      if (DataCenter.gI().ItemTemplate[i].type == 32) {
        this.selectableItems.add(DataCenter.gI().ItemTemplate[i]);
      }
    }
    String[] names = new String[this.selectableItems.size()];
    for (int j = 0; j < this.selectableItems.size(); j++) {
      names[j] = ((ItemTemplate)this.selectableItems.get(j)).name;
    }
    MenuData menuData = new MenuData(2000, names);
    this.itemChooser = addScrollArea(14, this.height - 28 - 4, 70, menuData.options.length, menuData, this, 1);
    this.itemChooser.setSelectedIndex(0);
    addItem(this.itemChooser, 0);
  }
  
  @Override
  public final void refreshBagItems()
  {
    // The array is sized to the whole bag, but wearable items are packed at the front and the tail
    // stays null.
    this.bagItems = new ItemInstance[Char.gI().arrItemBag.length];
    int i = 0;
    for (int j = 0; j < Char.gI().arrItemBag.length; j++) {
      if ((Char.gI().arrItemBag[j] != null) && (Char.gI().arrItemBag[j].isWearable()))
      {
        this.bagItems[i] = Char.gI().arrItemBag[j];
        i++; }
    }
  }
  
  public final void rebuildGrids() {
    // Each stone goes back to the bag index in its ownerId, and its cell is emptied. A stone left
    // here on close would otherwise stay out of the bag.
    for (int i = 0; i < this.bagSlots.length; i++) {
      if (this.bagSlots[i] != null) {
        int j = this.bagSlots[i].ownerId;
        Char.gI().arrItemBag[j] = this.bagSlots[i];
        this.bagSlots[i] = null;
      }
    }
  }
  
  @Override
  public final void update4()
  {
    super.update4();
    // The preview runs only on tab 0. The other tab refreshes the wearable list every tick
    // instead.
    if (this.options.selectedIndex == 0)
    {
      this.slotItems[1] = null;
      this.upgradePreview = null;
      this.totalStoneCost = 0;
      if (this.slotItems[0] != null) {
        // i is the can-upgrade flag. j is the template shared by all stones, or -1 when the grid
        // is empty.
        int i = 1;
        int j = -1;
        for (int k = 0; k < this.bagSlots.length; k++) {
          if (this.bagSlots[k] != null) {
            if (j == -1) {
              j = this.bagSlots[k].templateId;
              this.totalStoneCost += this.bagSlots[k].getUseCount();
            } else if (j == this.bagSlots[k].templateId) {
              this.totalStoneCost += this.bagSlots[k].getUseCount();
            } else {
              i = 0;
              break;
            }
          }
        }
        
        // Working on a copy keeps slotItems[0] unchanged while the preview edits options.
        this.slotItems[1] = this.slotItems[0].copy();
        Vector gemOptions = new Vector();
        int baseId = ItemOption.getBaseId(j);
        ItemOption matchingGem = null;
        ItemOption[] itemOptions = this.slotItems[1].getSubItems();
        if (itemOptions != null) {
          for (int m = 0; m < itemOptions.length; m++) {
            // Type 8 options are the sockets. The one whose n[0] equals the stones' base id is the
            // gem to raise.
            if (itemOptions[m].getTemplate().type == 8) {
              gemOptions.add(itemOptions[m]);
              
              if (itemOptions[m].n[0] == baseId)
                matchingGem = itemOptions[m];
            }
          }
        }
        if (matchingGem != null) {
          if (matchingGem.isRequirementMet(this.slotItems[1]))
          {
            i = 0;
          }
        }
        else if (gemOptions.size() >= this.slotItems[1].getTierLevel() + this.stoneCount)
        {
          i = 0;
        }
        else
        {
          // Otherwise a new option for the stone template is added to the preview so its level can
          // be computed.
          Vector optionList = new Vector();
          ItemOption[] subOptions = this.slotItems[1].getSubItems();
          for (int n = 0; subOptions != null && n < subOptions.length; n++) {
            optionList.add(subOptions[n]);
          }
          
          // A special option must stay last, so the new socket goes in front of it
          boolean hasSpecialOption = false;
          if ((subOptions = this.slotItems[1].getSubItems()) != null) {
            for (int n = 0; n < subOptions.length; n++) {
              if ((subOptions[n].n[0] == 148) || (subOptions[n].isSpecialOption())) {
                hasSpecialOption = true;
                break;
              }
            }
          }
          if (hasSpecialOption) {
            // Inserting at size - 1 places the new option just before the last one.
            optionList.insertElementAt(ItemOption.createOption(j), optionList.size() - 1);
          } else {
            optionList.add(ItemOption.createOption(j));
          }
          this.slotItems[1].subItemData = ItemInstance.toSubItemString(optionList);
        }
        
        if (this.totalStoneCost > 0) {
          // Raise the matching gem option as far as the stones and the item tier allow
          int[] previewData = null;
          int remaining = this.totalStoneCost;
          ItemOption[] resultOptions = this.slotItems[1].getSubItems();
          if (resultOptions != null) {
            int targetId = ItemOption.getBaseId(j);
            int maxLevel = this.slotItems[1].getTierType();
            for (int n = 0; n < resultOptions.length; n++) {
              if ((resultOptions[n].getTemplate().type == 8) && (resultOptions[n].n[0] == targetId)) {
                int level = resultOptions[n].getLevelNeed();
                previewData = new int[4];
                previewData[0] = j;
                previewData[1] = level;
                previewData[2] = level;
                int[] levelParams = resultOptions[n].getTemplate().getLevelValues();
                // Each level from level + 1 is taken when the remaining stones cover its cost and
                // it does not pass the tier cap. Example: level 2, costs 5 and 10 for levels 3 and
                // 4, and 12 stones: level 3 is taken with 7 left, and level 4 is skipped.
                for (int i1 = level + 1; i1 <= levelParams.length; i1++) {
                  if ((remaining >= DataCenter.gI().ngocKhamUpgrade[i1]) && (i1 <= maxLevel)) {
                    previewData[1] = level;
                    previewData[2] = i1;
                    previewData[3] += DataCenter.gI().ngocKhamUpgrade[i1];
                    remaining -= DataCenter.gI().ngocKhamUpgrade[i1];
                    // levelParams starts at level 1, so level n takes levelParams[n - 1].
                    // n[3] stores the new level.
                    resultOptions[n].setParam(levelParams[i1 - 1]);
                    resultOptions[n].n[3] = i1;
                  }
                }
              }
            }
            // The edited options are written back into the preview item.
            this.slotItems[1].subItemData = ItemInstance.toSubItemStringArray(resultOptions);
          }
          
          this.upgradePreview = previewData;
        } else {
          this.upgradePreview = null;
        }
        // The result slot is emptied when blocked, when no gem matched, or when no level was
        // gained.
        if ((i == 0) || (this.upgradePreview == null) || (this.upgradePreview[1] == this.upgradePreview[2]))
        {
          this.slotItems[1] = null;
        }
      }
      
      // Grid animation runs only while tab 0 is shown.
      for (int i = 0; i < this.slotGrids.length; i++) {
        this.slotGrids[i].animate();
      }
    } else {
      refreshBagItems();
    }
    if (this.effect != null) {
      this.effect.advanceOnce();
      // The effect advances once per tick and is dropped when finished.
      if (this.effect.isFinished())
        this.effect = null;
    }
    if (this.blinkTimer > 0) {
      this.blinkTimer -= 1;
    }
  }
  
  @Override
  public final void draw(CanvasRenderer g)
  {
    // With no second tab index the plain titled frame is drawn. Otherwise the tabbed frame from
    // super is drawn.
    if (getLastIndex() <= 0) {
      drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.upgradeDialogTitle, (byte)2, this.dialogActive);
    }
    else {
      super.draw(g);
    }
    if (this.options.selectedIndex == 0)
    {
      mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.upgradeHeaderText, 10 + 4, getTitleHeight() - 1 + 10, 0, -10831436, -16777216);
      
      drawItemSlot(g, this.slotGrids[0].cx, this.slotGrids[0].cy, this.slotItems[0], this.slotGrids[0].hoverIndex >= 0, Caption.itemSlotLabel);
      
      drawItemSlot(g, this.slotGrids[1].cx, this.slotGrids[2].cy, this.slotItems[1], this.slotGrids[1].hoverIndex >= 0, Caption.resultSlotLabel);
      
      // x steps through 210, 209 and 208 every three ticks, which makes the sprite bob.
      SpriteDrawer.drawSprite(g, 95, 0, 210 - DataCenter.gI().gameTick / 3 % 3, getTitleHeight() + 30 - 5, 20);
      
      if (this.stoneCount > 0) {
        mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.replaceAll(Caption.extraSlotsText, this.stoneCount + ""), 150, getTitleHeight() + 90 - 30, 0, -2560, -16777216);
      }
      
      if (this.slotItems[0] != null) {
        // The same socket limit that update4 checks.
        mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Utlis.replaceAll(Caption.maxSlotsText, this.slotItems[0].getTierLevel() + this.stoneCount + ""), 150, getTitleHeight() + 104 - 30, 0, -1, -16777216);
      }
      
      if (this.upgradePreview != null)
      {
        // While blinkTimer runs, the text is hidden when timer % 12 is 0 to 2, so 3 of every 12
        // ticks.
        if ((this.blinkTimer == 0) || (this.blinkTimer % 12 > 2)) {
          int i = this.slotItems[0].getTierType();
          // A starting level at or above the tier type means the gem is already at its cap.
          if (this.upgradePreview[1] >= i) {
            mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.upgradeButtonLabel + " " + DataCenter.gI().ItemTemplate[this.upgradePreview[0]].name + " " + Caption.maxLevelReachedText, 150, getTitleHeight() + 118 - 16, 0, -2560, -16777216);
          }
          else {
            // No level gained: the next level and its single-step cost from ngocKhamUpgrade are
            // shown.
            if (this.upgradePreview[1] == this.upgradePreview[2]) {
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.upgradeButtonLabel + " " + DataCenter.gI().ItemTemplate[this.upgradePreview[0]].name + " " + Caption.levelText + " " + (this.upgradePreview[1] + 1), 150, getTitleHeight() + 118 - 16, 0, -65536, -16777216);
              
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.requiredText + " " + DataCenter.gI().ngocKhamUpgrade[(this.upgradePreview[1] + 1)] + " " + Caption.stoneUnitText, 150, getTitleHeight() + 132 - 16, 0, -65536, -16777216);
            }
            else
            {
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.upgradeButtonLabel + " " + DataCenter.gI().ItemTemplate[this.upgradePreview[0]].name + " " + Caption.levelText + " " + this.upgradePreview[2], 150, getTitleHeight() + 88, 0, -1, -16777216);
              
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.currentLevelText + this.upgradePreview[1], 150, getTitleHeight() + 102, 0, -1, -16777216);
              
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.requiredText + " " + this.upgradePreview[3] + " " + Caption.stoneUnitText, 150, getTitleHeight() + 116, 0, -1, -16777216);
              
              // More stones were placed than the levels reached consume.
              if (this.totalStoneCost > this.upgradePreview[3]) {
                mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.excessStonesText, 150, getTitleHeight() + 130, 0, -2560, -16777216);
              }
            }
            if (this.upgradePreview[2] >= 18) {
              mFont.drawTextWithOutline(mFont.fontLarge, g, "- " + Caption.highLevelWarningText, 150, getTitleHeight() + 144, 0, -2560, -16777216);
            }
          }
        }
      }
      else if ((this.blinkTimer > 0) && (this.blinkTimer % 14 > 2)) {
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.cannotUpgradeText, 150, getTitleHeight() + 130, 0, -2560, -16777216);
      }
      
      drawChild(g, this.slotGrids[2]);
      // In the 4 x 4 grid of square cells, index k * itemCount + m and counter j follow the
      // same order, so j lines up with hoverIndex. Labels alternate with the parity of m.
      int j = 0;
      for (int k = 0; k < this.slotGrids[2].baseIndex; k++) {
        for (int m = 0; m < this.slotGrids[2].itemCount; m++) {
          if (m % 2 == 0) {
            drawItemSlotNoBg(g, m * this.slotGrids[2].itemSize, k * this.slotGrids[2].itemSize, this.bagSlots[(k * this.slotGrids[2].itemCount + m)], j == this.slotGrids[2].hoverIndex, Caption.slotLabels[2]);
          }
          else
          {
            drawItemSlotNoBg(g, m * this.slotGrids[2].itemSize, k * this.slotGrids[2].itemSize, this.bagSlots[(k * this.slotGrids[2].itemCount + m)], j == this.slotGrids[2].hoverIndex, Caption.slotLabels[3]);
          }
          j++;
        }
      }
      clearBackground(g);
      if (this.effect != null) {
        // The effect is centred on the item slot.
        this.effect.renderAt(g, this.slotGrids[0].cx + this.slotGrids[0].itemSize / 2, this.slotGrids[0].cy + this.slotGrids[0].itemSize / 2);
      }
    }
  }
  
  @Override
  public final Vector buildHitRegions()
  {
    Vector regions = super.buildHitRegions();
    // The grid regions exist only on tab 0, as types 1001, 1002 and 1003 in grid order.
    if (this.options.selectedIndex == 0) {
      for (int i = 0; i < this.slotGrids.length; i++) {
        regions.addElement(this.slotGrids[i].createEvent(1001 + i, this));
      }
    }
    return regions;
  }
  
  @Override
  public final void onPointerPressed(GuiEvent event, int px, int py)
  {
    // Command 0 on the last tab closes the dialog before super handles the event.
    if ((this.options.selectedIndex == getLastIndex()) && (event.type == 0))
      onClose();
    super.onPointerPressed(event, px, py);
    
    if (this.options.selectedIndex != 0) {
      return;
    }
    switch (event.type) { case 0: 
      try {
        int i = 0;
        for (int j = 0; j < this.bagSlots.length; j++) {
          if (this.bagSlots[j] != null) {
            i++;
          }
        }
        // The upgrade needs an item and at least one stone.
        if ((this.slotItems[0] != null) && (i != 0)) {
          int k = this.slotItems[0].getTierType();
          // A capped gem or a preview with no level gained sets the blink instead of sending. A
          // null preview still sends.
          if ((this.upgradePreview != null) && ((this.upgradePreview[1] >= k) || (this.upgradePreview[1] == this.upgradePreview[2]))) {
            this.blinkTimer = 100;
            return;
          }
          // The packet carries the item's container byte, its position, the stone count and each
          // stone's bag position as a short.
          Packet packet = new Packet((byte)-46);
          packet.writeByte(this.slotItems[0].extraCount);
          packet.writeShort(this.slotItems[0].ownerId);
          packet.writeByte(i);
          for (int j = 0; j < this.bagSlots.length; j++) {
            if (this.bagSlots[j] != null) {
              packet.writeShort(this.bagSlots[j].ownerId);
            }
          }
          packet.send();
          return;
        }
        DataCenter.gI().currentScreen.showLargeToast(Caption.missingItemOrStonesText, -65536);
        return;
      }
      catch (Exception e) {
        Utlis.println(e);
        return;
      }
    case 1000: 
      if (this.stoneCount >= 3)
      {
        DataCenter.gI().currentScreen.showLargeToast(Caption.slotLimitReachedText, -65536);
        return;
      }
      
      // Opening a socket needs at least three existing extra sockets to be absent and character
      // level 40 or higher.
      if (Char.gI().level() < 40)
      {
        DataCenter.gI().currentScreen.showLargeToast(Caption.levelTooLowText, -1);
        
        return;
      }
      // The cost is picked by the current extra-socket count: 0 gives 500, 1 gives 1000, and 2
      // gives 1500. The message's callback is command 2001.
      int[] costs = { 500, 1000, 1500 };
      DataCenter.gI().currentScreen.showMessage(Utlis.replaceAll(Caption.openSlotCostText, Utlis.numberFormat(costs[this.stoneCount])), 2001, this);
      
      return;
    case 2001: 
      try {
        Packet packet = Packet.createPacket123((byte)-69);
        packet.send();
        return;
      }
      catch (Exception ignored) {
        return;
      }
    case 1001: 
      this.pendingAction = 1;
      selectSlot(event.target, event.target.hoverIndex);
      this.tooltip = createItemTooltipFromEvent(event, this, this.slotItems[0]);
      // An empty item slot switches to tab 2 and asks for an item.
      if (this.slotItems[0] == null) {
        selectTab(2);
        DataCenter.gI().currentScreen.showLargeToast(Caption.selectItemFirstText, -1);
        return;
      }
      return;
    case 1003: 
      this.pendingAction = 3;
      selectSlot(event.target, event.target.hoverIndex);
      // A tap outside the cells leaves hoverIndex negative, so it returns before indexing
      // bagSlots.
      if (event.target.hoverIndex < 0) return;
      this.tooltip = createItemTooltipFromEvent(event, this, this.bagSlots[event.target.hoverIndex]);
      return;
    case 1002: 
      this.pendingAction = 2;
      selectSlot(event.target, event.target.hoverIndex);
      this.tooltip = createItemTooltipFromEvent(event, this, this.slotItems[1]);
      return;
    case 2002: 
      if (this.upgrading) return;
      this.upgrading = true; try
      {
        // Stones placed earlier go back first, so the scan sees the whole bag.
        rebuildGrids();
        short i = ((ItemTemplate)this.selectableItems.get(this.itemChooser.options.selectedIndex)).id;
        for (int j = 0; j < Char.gI().arrItemBag.length; j++) {
          if ((Char.gI().arrItemBag[j] != null) && (Char.gI().arrItemBag[j].templateId == i)) {
            ItemInstance stone = Char.gI().arrItemBag[j];
            try {
              boolean bool = false;
              for (int m = 0; m < this.bagSlots.length; m++) {
                // A stone already in a cell with the same ownerId is not placed twice.
                if ((this.bagSlots[m] != null) && (this.bagSlots[m].ownerId == stone.ownerId))
                {
                  bool = true;
                  break;
                }
              }
              if ((!bool) && (Char.gI().arrItemBag[stone.ownerId] != null)) {
                Char.gI().arrItemBag[stone.ownerId] = null;
                boolean placed = false;
                for (int n = 0; n < this.bagSlots.length; n++) {
                  if (this.bagSlots[n] == null) {
                    this.bagSlots[n] = stone;
                    placed = true;
                    break;
                  }
                }
                // When the grid is full, the stone goes back to its bag position and filling
                // stops. The finally block still resets upgrading.
                if (!placed) {
                  Char.gI().arrItemBag[stone.ownerId] = stone;
                  return;
                }
              }
            }
            catch (Exception e) {
              Utlis.println(e);
            }
          }
        }
      }
      finally {
        this.upgrading = false;
      }
      return;
    default:
      break;
    }
  }
  
  private void selectSlot(ScrollBar group, int index) {
    // Only the tapped grid keeps a hover index, so at most one slot shows as selected.
    for (int i = 0; i < this.slotGrids.length; i++) {
      this.slotGrids[i].hoverIndex = -1;
    }
    group.hoverIndex = index;
  }
  
  /**
   * The answers to -46 and to -123/-69 (and what opens the window): byte stoneCount, the sockets
   * opened beyond an item's own, then byte result, 0 when nothing was done; after an upgrade or
   * a socket opened, the rest as readResult reads it. The item stays in its slot as it is now,
   * with what is left of the stones.
   */
  public static void read(Packet packet)
  {
    int stones = packet.readByte();
    int result = packet.readByte();
    // workshop is given a factory that builds a new dialog with the stone count read above. The
    // count is then set again on the returned dialog.
    GemUpgradeDialog2 dialog = workshop(GemUpgradeDialog2.class, screen -> new GemUpgradeDialog2(screen, stones));
    dialog.stoneCount = stones;
    // A zero result updates only the socket count.
    if (result == 0) {
      return;
    }
    dialog.effect = readResult(packet);
    dialog.slotItems[0] = current(dialog.slotItems[0], true);
    for (int i = 0; i < dialog.bagSlots.length; i++) {
      dialog.bagSlots[i] = current(dialog.bagSlots[i], true);
    }
  }
  
  @Override
  public final void onClose()
  {
    super.onClose();
    // The item goes back into the container named by extraCount at ownerId, the same pair sent in
    // the upgrade packet.
    if (this.slotItems[0] != null) {
      Char.gI().getItemContainer(this.slotItems[0].extraCount)[this.slotItems[0].ownerId] = this.slotItems[0];
      
      this.slotItems[0] = null;
    }
    rebuildGrids();
  }
}
