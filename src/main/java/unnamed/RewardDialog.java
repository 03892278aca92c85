/*
 * Shows a reward amount with its currency name chosen by rewardType, plus an amount input field
 * and a confirm button. Pressing confirm (event 100) sends a -45 request with the type and the
 * field's value through sendAmount. That call closes the dialog on success and shows a failure
 * toast otherwise. sendAmount is static and takes any dialog and field, so other dialogs can use
 * it with a different sub-command.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class RewardDialog
  extends DialogWindow
{
  /**
   * Chooses both the amount and the name shown: 2 uses coinAmount, 3 uses expAmount, 0 uses
   * goldAmount and 1 uses itemAmount.
   */
  private byte rewardType;
  private int coinAmount;
  private int expAmount;
  private long goldAmount;
  private int itemAmount;
  /**
   * A ResourceCounter held as a TextField; sendAmount reads its value when confirm is pressed.
   */
  private TextField claimButton;
  
  public RewardDialog(AbstractMenuScreen scr, byte rewardType, int coinAmount, int expAmount, long goldAmount, int itemAmount)
  {
    this.rewardType = rewardType;
    this.coinAmount = coinAmount;
    this.expAmount = expAmount;
    this.goldAmount = goldAmount;
    this.itemAmount = itemAmount;
    // Overrides the mode 1 set by DialogWindow's constructor.
    mode = 2;
    screen = scr;
    dialogActive = false;
    setDialogSize(220, 125);
    
    claimButton = new ResourceCounter(85, 40, 100, "", this, 0, 2, rewardType);
    // Input is capped at 12 characters.
    claimButton.maxLength = 12;
    addChild(claimButton);
    
    // The confirm button's id 100 is the event type onPointerPressed responds to.
    createCenterButton(Caption.confirm, 100);
  }
  
  @Override
  public final void onCommand(int event, Object data, BaseScreen  flag) {}
  
  @Override
  public final void onAction(int commandId) {}
  
  @Override
  public final void draw(CanvasRenderer gfx)
  {
    drawDialogFrameSimple(gfx, 0, 0, width, height, 80, 55, 56);
    String rewardName;
    switch (rewardType)
    {
    case 2: 
      rewardName = Caption.currencyNames[0];
      
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Caption.amountPrefix + Utlis.numberFormat(coinAmount) + " " + rewardName, 10, 28, 0, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Utlis.replaceAll(Caption.currencyTemplate, rewardName), 10, 50, 0, -1, -16777216);
      
      break;
    case 3: 
      rewardName = Caption.currencyNames[1];
      
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Caption.amountPrefix + Utlis.numberFormat(expAmount) + " " + rewardName, 10, 28, 0, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Utlis.replaceAll(Caption.currencyTemplate, rewardName), 10, 50, 0, -1, -16777216);
      
      break;
    case 0:
      rewardName = Caption.currencyNames[2];
      
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Caption.amountPrefix + Utlis.numberFormat(goldAmount) + " " + rewardName, 10, 28, 0, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Utlis.replaceAll(Caption.currencyTemplate, rewardName), 10, 50, 0, -1, -16777216);
      
      break;
    case 1: 
      rewardName = Caption.currencyNames[3];
      
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Caption.amountPrefix + Utlis.numberFormat(itemAmount) + " " + rewardName, 10, 28, 0, -1, -16777216);
      mFont.drawTextWithOutline(mFont.fontLarge, gfx, Utlis.replaceAll(Caption.currencyTemplate, rewardName), 10, 50, 0, -1, -16777216);
    }
  }
  
  @Override
  public final void update4() {}
  
  @Override
  public final Vector buildHitRegions()
  {
    // The super call's result is not used; the vector returned holds one region covering the whole
    // dialog, carrying background.
    super.buildHitRegions();
    Vector inputFields = new Vector();
    inputFields.addElement(new GuiEvent(0, 0, 0, width, height, background, this));
    return inputFields;
  }
  
  @Override
  public final void onPointerPressed(GuiEvent event, int x, int y)
  {
    try
    {
      int eventType = event.type;
      // Only the confirm event sends; any exception here is swallowed and the dialog stays open.
      if (eventType == 100) {
        sendAmount(this, (byte)-45, rewardType, claimButton);
      }
    }
    catch (Exception e) {}
  }

  /**
   * Sends the box's money request -123/sub [byte type][int amount] (-45 takes out, -44 puts in)
   * and closes the dialog; a failure shows a toast instead.
   */
  static void sendAmount(BaseDialog dialog, byte sub, byte type, TextField amountField)
  {
    try
    {
      Packet claimPacket = Packet.createPacket123(sub);
      claimPacket.writeByte(type);
      claimPacket.writeChar(amountField.getValue());
      claimPacket.send();
      // The dialog closes only after send returns without throwing; a failure anywhere in the try
      // shows the toast instead.
      dialog.closeScreen();
    }
    catch (Exception ex)
    {
      DataCenter.gI().currentScreen.showLargeToast(Caption.actionFailed, -1);
    }
  }
}
