/*
 * A dialog built from a packet lists items in a grid and lets the player mark one template and use
 * count. The constructor reads the items and an optional trailing byte, and that byte is
 * reconciled with WorldScreen's phase and mode5. selectItem sets the mark, and draw blinks a frame
 * around the first matching item. buildHitRegions registers the grid as event 5001, which
 * onPointerPressed turns into a tooltip. Button 100 sends a packet chosen by sortMode, and button
 * 101 clears the mark.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.mFont;

import java.util.Vector;

public class BagItemPickerDialog
  extends BaseDialog
{
  private ItemInstance[] items;
  private SelectableGrid itemGrid;
  private Button confirmButton;
  private Button cancelButton;
  /**
   * -1 means nothing is marked. No item can match it unless an item's templateId is -1.
   */
  private int selectedItemId = -1;
  private int selectedItemOption = 0;
  
  /**
   * Once the constructor finishes, this mirrors WorldScreen.phase. It picks the byte sent by
   * button 100.
   */
  private byte sortMode = 0;
  

  public BagItemPickerDialog(AbstractMenuScreen parent, Packet packet)
  {
    try
    {
      this.screen = parent;
      setDialogSize(208, 200);
      
      this.dialogActive = false;
      
      this.confirmButton = createRightButton(Caption.modeButtonLabel, 100);
      this.cancelButton = createLeftButton(Caption.clearButtonLabel, 101);
      // The cancel button starts selected, which matches the empty mark of selectedItemId -1.
      this.cancelButton.setSelected(true);
      
      // Any exception in the constructor is swallowed by the outer catch, so fields set after the
      // failing step keep their defaults.
      int i = packet.reader.stream.readShort();
      this.items = new ItemInstance[i];
      for (int j = 0; j < this.items.length; j++) {
        ItemInstance itemInstance = new ItemInstance();
        itemInstance.readFrom(packet);
        // ownerId is set to the array position, so items[ownerId] is items[j].
        itemInstance.ownerId = j;
        this.items[itemInstance.ownerId] = itemInstance;
      }
      this.itemGrid = new SelectableGrid((byte)1, 9, getTitleHeight() + 5, 192, 128, 32, 6, 4);
      
      // -1 stays when the stream has nothing left or the read throws.
      this.sortMode = -1;
      try {
        if (packet.reader != null) {
          if (packet.reader.stream.available() > 0) {
            this.sortMode = packet.reader.stream.readByte();
          }
        }
      } catch (Exception ignored) {}
      WorldScreen worldScreen = WorldScreen.getInstance();
      // 0 or 1 from the packet becomes the phase and clears mode5. Otherwise a pending mode5 is
      // promoted to phase. Example: no trailing byte and mode5 = 1 gives phase 1 and sortMode 1.
      if ((this.sortMode == 0) || (this.sortMode == 1)) {
        worldScreen.phase = this.sortMode;
        worldScreen.mode5 = -1;
      } else if (worldScreen.mode5 != -1) {
        worldScreen.phase = worldScreen.mode5;
        worldScreen.mode5 = -1;
      }
      this.sortMode = worldScreen.phase;
    }
    catch (Exception ignored) {}
  }
  

  public final void selectItem(int templateId, int useCount)
  {
    this.selectedItemId = templateId;
    this.selectedItemOption = useCount;
    this.confirmButton.setSelected(true);
    this.cancelButton.setSelected(false);
  }
  
  @Override
  public final void onCommand(int commandId, Object data, BaseScreen source) {}
  
  @Override
  public final void onAction(int actionId) {}
  
  @Override
  public final void draw(CanvasRenderer g)
  {
    drawDialogWithOptions(g, this.cx, this.cy, this.width, this.height, Caption.itemListTitle, (byte)2, this.dialogActive);
    
    int savedX = g.offsetX;
    int savedY = g.offsetY;
    String label = "";
    saveRestoreTransform(g, this.cx + 12, this.cy + getTitleHeight() - 10);
    mFont.drawTextWithOutline(mFont.fontSmall, g, label, 0, 0, 0, -1, -16777216);
    saveRestoreTransform(g, savedX, savedY);
    
    drawChild(g, this.itemGrid);
    // i walks items in row-major order, so it equals the cell index m * baseIndex + k. j limits
    // the frame to one cell per draw.
    int i = 0;
    int j = 0;
    int k;
    for (int m = 0; m < this.itemGrid.itemCount; m++) {
      for (k = 0; k < this.itemGrid.baseIndex; k++) {
        if (i < this.items.length) {
          drawItemSlotIcon(g, k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, this.items[i], m * this.itemGrid.baseIndex + k == this.itemGrid.selectedIndex, 0);
        }
        else
        {
          // Cells past the last item are drawn empty but can still show the selection.
          drawItemSlotIcon(g, k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, null, m * this.itemGrid.baseIndex + k == this.itemGrid.selectedIndex, 0);
        }
        
        // Blink a frame around the first item matching the highlighted template and option
        if ((j == 0) && (i < this.items.length) && (this.items[i].templateId == this.selectedItemId) && (this.items[i].getUseCount() == this.selectedItemOption) && (DataCenter.gI().gameTick % 10 > 5))
        {
          j = 1;
          // The frame shows on ticks 6 to 9 of every ten, which makes it blink.
          g.setOpaqueTint(-2560);
          g.drawRectOutline(k * this.itemGrid.itemSize, m * this.itemGrid.itemSize, 28, 28);
        }
        i++;
      }
    }
    // Called after the grid and the icons are drawn.
    clearBackground(g);
  }
  
  @Override
  public final void update4() {}
  
  @Override
  public final void onPointerPressed(GuiEvent event, int x, int y)
  {
    // super runs first, so the base dialog handles the event before these cases.
    super.onPointerPressed(event, x, y);
    switch (event.type) {
    case 100: 
      try {
        // sortMode 1 sends -86, and any other value sends -85.
        Packet packet = Packet.createPacket123(this.sortMode == 1 ? (byte)-86 : (byte)-85);
        packet.send();
        return;
      }
      catch (Exception ignored) {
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
        // The target is the grid registered in buildHitRegions. Its hover index is saved before
        // the grid is cleared, so the tapped cell keeps it.
        int i = event.target.hoverIndex;
        this.itemGrid.hoverIndex = -1;
        event.target.hoverIndex = i;
        
        if (event.target.hoverIndex >= 0) {
          // A tap past the last item gives null, which sets tooltip to null and closes any open
          // one.
          ItemInstance item = event.target.hoverIndex < this.items.length ? this.items[event.target.hoverIndex] : null;
          
          ActionMenu menu = null;
          if (item != null) {
            SelectableGrid grid = (SelectableGrid)event.target;
            
            // The tooltip opens to the right of the tapped cell. Column and row come from the
            // selectedIndex. index, when not negative, is subtracted from the row, or from the column
            // when orientation is 0.
            if ((grid.selectedIndex >= 0) && (grid.selectedIndex < grid.baseIndex * grid.itemCount))
            {
              grid.clampIndex();
              int j = grid.selectedIndex % grid.baseIndex;
              int k = grid.selectedIndex / grid.baseIndex - (grid.index >= 0 ? grid.index : 0);
              if (grid.orientation == 0) {
                j = grid.selectedIndex % grid.baseIndex - (grid.index >= 0 ? grid.index : 0);
                
                k = grid.selectedIndex / grid.baseIndex;
              }
              // x is (column + 1) * itemSize + grid.cx, the right edge of the cell. Example:
              // column 2 with itemSize 32 gives cx + 96.
              menu = BaseWindow.createItemTooltip(this, j * grid.itemSize + grid.itemSize + grid.cx, k * grid.itemSize + grid.cy, grid.itemSize, item); }
          }
          this.tooltip = menu;
          
          return;
        }
        // A negative hover index leaves the current tooltip unchanged.
        break;
      }
    default:
      break;
    }
  }
  
  @Override
  public final Vector buildHitRegions() {
    Vector regions = super.buildHitRegions();
    // The grid region carries event type 5001, which onPointerPressed handles.
    regions.addElement(this.itemGrid.createEvent(5001, this));
    return regions;
  }
}
