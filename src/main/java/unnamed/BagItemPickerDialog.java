package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

/**
 * Grid of items sent by the server. The right button asks the server to switch mode, and the left
 * one clears the highlight.
 */
public class BagItemPickerDialog
  extends BaseDialog
{
  private ItemInstance[] items;
  private SelectableGrid itemGrid;
  private Button confirmButton;
  private Button cancelButton;
  private int selectedItemId = -1;
  private int selectedItemOption = 0;
  
  private byte sortMode = 0;
  

  public BagItemPickerDialog(AbstractMenuScreen paramAbstractMenuScreen, Packet paramPacket)
  {
    try
    {
      this.screen = paramAbstractMenuScreen;
      setDialogSize(208, 200);
      
      this.dialogActive = false;
      
      this.confirmButton = createRightButton(Caption.modeButtonLabel, 100);
      this.cancelButton = createLeftButton(Caption.clearButtonLabel, 101);
      this.cancelButton.setSelected(true);
      
      // A short count comes first, then that many items. Each item's ownerId is its index in this
      // list, not a bag index.
      int i = paramPacket.reader.stream.readShort();
      this.items = new ItemInstance[i];
      for (int j = 0; j < this.items.length; j++) {
        ItemInstance itemInstance = new ItemInstance();
        itemInstance.readFrom(paramPacket);
        itemInstance.ownerId = j;
        this.items[itemInstance.ownerId] = itemInstance;
      }
      // 6 columns by 4 rows of 32-pixel cells, 24 visible.
      this.itemGrid = new SelectableGrid((byte)1, 9, getTitleHeight() + 5, 192, 128, 32, 6, 4);
      
      // An optional trailing byte gives the mode. -1 means none was sent, and read errors leave it
      // at -1.
      this.sortMode = -1;
      try {
        if (paramPacket.reader != null) {
          if (paramPacket.reader.stream.available() > 0) {
            this.sortMode = paramPacket.reader.stream.readByte();
          }
        }
      } catch (Exception localException1) {}
      WorldScreen localWorldScreen = WorldScreen.getInstance();
      // Modes 0 and 1 go straight to WorldScreen and clear mode5. Otherwise a pending mode5 is
      // applied once. Either way sortMode ends equal to the screen's phase.
      if ((this.sortMode == 0) || (this.sortMode == 1)) {
        localWorldScreen.phase = this.sortMode;
        localWorldScreen.mode5 = -1;
      } else if (localWorldScreen.mode5 != -1) {
        localWorldScreen.phase = localWorldScreen.mode5;
        localWorldScreen.mode5 = -1;
      }
      this.sortMode = localWorldScreen.phase;
    }
    catch (Exception localException2) {}
  }
  

  /**
   * Highlights the first item with this template and use count, and shows the right button as
   * selected.
   */
  public final void selectItem(int paramInt1, int paramInt2)
  {
    this.selectedItemId = paramInt1;
    this.selectedItemOption = paramInt2;
    this.confirmButton.setSelected(true);
    this.cancelButton.setSelected(false);
  }
  
  @Override
  public final void onCommand(int paramInt, Object paramObject, BaseScreen paramBaseScreen) {}
  
  @Override
  public final void onAction(int paramInt) {}
  
  @Override
  public final void draw(CanvasRenderer paramCanvasRenderer)
  {
    drawDialogWithOptions(paramCanvasRenderer, this.cx, this.cy, this.width, this.height, Caption.itemListTitle, (byte)2, this.dialogActive);
    
    int savedX = paramCanvasRenderer.offsetX;
    int savedY = paramCanvasRenderer.offsetY;
    String label = "";
    saveRestoreTransform(paramCanvasRenderer, this.cx + 12, this.cy + getTitleHeight() - 10);
    mFont.drawTextWithOutline(mFont.fontSmall, paramCanvasRenderer, label, 0, 0, 0, -1, -16777216);
    saveRestoreTransform(paramCanvasRenderer, savedX, savedY);
    
    drawChild(paramCanvasRenderer, this.itemGrid);
    int i = 0;
    int j = 0;
    int k;
    for (int m = 0; m < this.itemGrid.itemCount; m++) {
      for (k = 0; k < this.itemGrid.baseIndex; k++) {
        // Cells past the end of the list are drawn empty.
        if (i < this.items.length) {
          drawItemSlotIcon(paramCanvasRenderer, k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, this.items[i], m * this.itemGrid.baseIndex + k == this.itemGrid.selectedIndex, 0);
        }
        else
        {
          drawItemSlotIcon(paramCanvasRenderer, k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, null, m * this.itemGrid.baseIndex + k == this.itemGrid.selectedIndex, 0);
        }
        
        // Blink a frame around the first item matching the highlighted template and option
        if ((j == 0) && (i < this.items.length) && (this.items[i].templateId == this.selectedItemId) && (this.items[i].getUseCount() == this.selectedItemOption) && (DataCenter.gI().gameTick % 10 > 5))
        {
          j = 1;
          paramCanvasRenderer.setOpaqueTint(-2560);
          paramCanvasRenderer.drawRectOutline(k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, 28, 28);
        }
        i++;
      }
    }
    clearBackground(paramCanvasRenderer);
  }
  
  @Override
  public final void update4() {}
  
  @Override
  public final void onPointerPressed(GuiEvent paramGuiEvent, int paramInt1, int paramInt2)
  {
    super.onPointerPressed(paramGuiEvent, paramInt1, paramInt2);
    switch (paramGuiEvent.type) {
    case 100: 
      try {
        // Mode 1 sends -86 and any other mode sends -85.
        Packet localPacket1 = Packet.createPacket123(this.sortMode == 1 ? (byte)-86 : (byte)-85);
        localPacket1.send();
        return;
      }
      catch (Exception localException1) {
        return;
      }
    case 101: 
      this.selectedItemId = -1;
      this.selectedItemOption = 0;
      this.confirmButton.setSelected(false);
      this.cancelButton.setSelected(true);
      return;
    case 5001: 
      {
        int i = paramGuiEvent.target.hoverIndex;
        this.itemGrid.hoverIndex = -1;
        paramGuiEvent.target.hoverIndex = i;
        
        if (paramGuiEvent.target.hoverIndex >= 0) {
          ItemInstance localItemInstance = paramGuiEvent.target.hoverIndex < this.items.length ? this.items[paramGuiEvent.target.hoverIndex] : null;
          
          ActionMenu localActionMenu = null;
          if (localItemInstance != null) {
            SelectableGrid localSelectableGrid = (SelectableGrid)paramGuiEvent.target;
            
            // The tooltip opens to the right of the tapped cell. Column and row come from the
            // selectedIndex. index, when not negative, is subtracted from the row, or from the column
            // when orientation is 0.
            if ((localSelectableGrid.selectedIndex >= 0) && (localSelectableGrid.selectedIndex < localSelectableGrid.baseIndex * localSelectableGrid.itemCount))
            {
              localSelectableGrid.clampIndex();
              int j = localSelectableGrid.selectedIndex % localSelectableGrid.baseIndex;
              int k = localSelectableGrid.selectedIndex / localSelectableGrid.baseIndex - (localSelectableGrid.index >= 0 ? localSelectableGrid.index : 0);
              if (localSelectableGrid.orientation == 0) {
                j = localSelectableGrid.selectedIndex % localSelectableGrid.baseIndex - (localSelectableGrid.index >= 0 ? localSelectableGrid.index : 0);
                
                k = localSelectableGrid.selectedIndex / localSelectableGrid.baseIndex;
              }
              localActionMenu = BaseWindow.createItemTooltip(this, j * localSelectableGrid.itemSize + localSelectableGrid.itemSize + localSelectableGrid.cx, k * localSelectableGrid.itemSize + localSelectableGrid.cy, localSelectableGrid.itemSize, localItemInstance); }
          }
          // An empty cell leaves the tooltip null, hiding the previous one.
          this.tooltip = localActionMenu;
          
          return;
        }
        break;
      }
    default:
      break;
    }
  }
  
  @Override
  public final Vector buildHitRegions() {
    Vector localVector = super.buildHitRegions();
    localVector.addElement(this.itemGrid.createEvent(5001, this));
    return localVector;
  }
}
