/*
 * Shows one message entry as a 230-wide dialog inside a parent container: title, name and wrapped
 * description. When the entry holds a reward, it also shows stat rows and a bonus item slot. The
 * constructor sizes the dialog and places its buttons and scroll areas. update4 animates the
 * scroll areas and drops the claim button once the reward is gone. buildHitRegions maps the
 * buttons and areas to event types that onPointerPressed handles. The reply, close, remove and
 * claim buttons first take the dialog off its parent.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class RewardDialog2 extends AbstractWidgetGroup
{
	private int slotIndex;
	
    private PlayerData reward;
    private Button[] buttons;
    private ScrollBar[] buttonLayouts;
    private ScrollBar textLayout;
    private ScrollBar itemSlotLayout;
    private String[] wrappedLines;

    public RewardDialog2(int x, int y, int slotIndex, WidgetContainer owner, PlayerData reward)
    {
    	this.slotIndex = slotIndex;
        super.parent = owner;
        this.reward = reward;
        setXY(x, y);
        if (reward.hasReward())
        {
            // Height is 160 plus 15 per positive stat, with at least 15 added. With hp and attack
            // set it is 190; a reward with no positive stats gives 175. Without a reward it is
            // fixed at 165.
            int extraHeight = 0;
            if (reward.hp > 0) extraHeight += 15;
            if (reward.mp > 0) extraHeight += 15;
            if (reward.attack > 0) extraHeight += 15;
            if (reward.expiryTime > 0) extraHeight += 15;
            if (reward.startTime > 0) extraHeight += 15;
            if (extraHeight < 15) extraHeight = 15;
            setSize(230, 160 + extraHeight);
        }
        else
        {
            setSize(230, 165);
        }
        // Buttons are placed from width and height, so they depend on setSize above; slot 3
        // (claim) stays null without a reward, and createWidgets receives that null entry.
        buttons = new Button[4];
        buttons[0] = new Button(width - 53, height - 26, 0, 0, Caption.replyLabel, owner, 1000, 7);
        buttons[0].setSize(49, 22);
        buttons[1] = new Button(width - 17, 3, 0, 0, "", owner, 1001, 52);
        buttons[2] = new Button(width - 104, height - 26, 0, 0, Caption.removeLabel, owner, 1002, 7);
        buttons[2].setSize(49, 22);
        if (reward.hasReward())
        {
            buttons[3] = new Button(8, 148, 0, 0, Caption.claimLabel, owner, 1003, 7);
            buttons[3].setSize(41, 18);
        }
        buttonLayouts = createWidgets(buttons);
        // The description wraps to width-18 = 212 pixels; the text area holds one 14-pixel row per
        // wrapped line in an 84-pixel viewport.
        wrappedLines = mFont.wrapTextToArray(mFont.fontLarge, reward.description, width - 18);
        textLayout = new ScrollBar((byte) 1, 2, 40, width - 4, 84, 14, wrappedLines.length);
        itemSlotLayout = new ScrollBar((byte) 1, 54, 137, 28, 28, 28, 1);
    }

    @Override
    public final void draw(CanvasRenderer d)
    {
        int offsetX = d.offsetX;
        int offsetY = d.offsetY;
        drawDialogFrameSimple(d, 0, 0, width, height, -11, 55, 56);
        mFont.drawText(mFont.fontLarge, d, Caption.titleLabel, 50, 12, 1, -6488, -10275328);
        mFont.drawText(mFont.fontLarge, d, reward.title, 55, 12, 0, -1, -10275328);
        mFont.drawText(mFont.fontLarge, d, Caption.nameLabel, 50, 26, 1, -6488, -10275328);
        mFont.drawText(mFont.fontLarge, d, reward.name, 55, 26, 0, -22360, -10275328);
        if (reward.hasReward())
        {
            mFont.drawText(mFont.fontLarge, d, Caption.rewardLabel, 8, 140, 0, -10831436, 0);
            // rowY grows by 15 before each drawn stat, so the first present stat lands at 140
            // beside the reward label and later ones at 155, 170 and so on; absent stats take no
            // row.
            int rowY = 125;
            if (reward.hp > 0)
            {
            	mFont.drawText(mFont.fontLarge, d, Utlis.numberFormat(reward.hp), 90, rowY += 15, 0, -1, 0);
                drawTextWithUnderLine(d, 90, rowY - 2, Utlis.numberFormat(reward.hp), (byte) 0);
            }
            if (reward.mp > 0)
            {
            	mFont.drawText(mFont.fontLarge, d, Utlis.numberFormat(reward.mp), 90, rowY += 15, 0, -1, 0);
                drawTextWithUnderLine(d, 90, rowY - 2, Utlis.numberFormat(reward.mp), (byte) 1);
            }
            if (reward.attack > 0)
            {
            	mFont.drawText(mFont.fontLarge, d, Utlis.numberFormat(reward.attack), 90, rowY += 15, 0, -1, 0);
                drawTextWithUnderLine(d, 90, rowY - 2, Utlis.numberFormat(reward.attack), (byte) 2);
            }
            if (reward.expiryTime > 0)
            {
            	mFont.drawText(mFont.fontLarge, d, Utlis.numberFormat(reward.expiryTime), 90, rowY += 15, 0, -1, 0);
                drawTextWithUnderLine(d, 90, rowY - 2, Utlis.numberFormat(reward.expiryTime), (byte) 3);
            }
            if (reward.startTime > 0)
            {
            	mFont.drawText(mFont.fontLarge, d, Utlis.numberFormat(reward.startTime), 90, rowY += 15, 0, -1, 0);
                drawTextWithUnderLine(d, 90, rowY - 2, Utlis.numberFormat(reward.startTime), (byte) 6);
            }
            drawItemSlot(d, itemSlotLayout.cx, itemSlotLayout.cy, reward.bonusItem, false);
        }
        drawDialogFrameSimple(d, 2, textLayout.cy - 5, width - 4, textLayout.height + 10, 3, 55, 56);
        drawChild(d, textLayout);
        // Only lines the text area reports visible are drawn, each at 7 + index*14.
        for (int index = 0; index < wrappedLines.length; ++index)
        {
            if (textLayout.isVisibleIndex(index))
            {
            	mFont.drawText(mFont.fontLarge, d, wrappedLines[index], 10, 7 + index * textLayout.itemSize, 0, -1, 0);
            }
        }
        clearBackground(d);
        // The offsets read at the start of draw are passed back here before the buttons are drawn.
        saveRestoreTransform(d, offsetX, offsetY);
        drawWidgets(d, this.buttons, offsetX, offsetY);
    }

    @Override
    public final void update4()
    {
        textLayout.animate();
        itemSlotLayout.animate();
        // Once hasReward turns false, the claim button is dropped, which also removes its hit
        // region.
        if (!reward.hasReward())
        {
            buttons[3] = null;
        }
        updateWidgets(buttons, buttonLayouts);
    }

    @Override
    public final Vector buildHitRegions()
    {
        Vector vector = new Vector<>();
        for (int index = 0; index < buttonLayouts.length; ++index)
        {
            // Slots with a null button or layout get no region; the full-dialog region 1500 is
            // added last.
            if (buttonLayouts[index] != null && buttons[index] != null)
            {
                vector.addElement(buttonLayouts[index].createEvent(buttons[index].actionId, this));
            }
        }
        vector.addElement(textLayout.createEvent(1010, this));
        vector.addElement(itemSlotLayout.createEvent(1011, this));
        vector.addElement(new GuiEvent(1500, 0, 0, width, height, null, this));
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y)
    {
        switch (event.type)
        {
        // The parent must be an InventoryScreen here, since it is cast to one to open the reply.
        case 1000:
            close();
            ((InventoryScreen) parent).openReply(reward);
            break;
        case 1001:
            close();
            break;
        case 1002:
            close();
            confirmAction(true);
            break;
        // Claim sends packet 95 with the entry's level value only while a reward remains; send
        // errors are swallowed after the dialog is already closed.
        case 1003:
        {
            close();
            PlayerData mailInfo = reward;
            try
            {
                if (mailInfo.hasReward())
                {
                	Packet packet;
                	(packet = new Packet((byte) 95)).writeShort(mailInfo.level);
                    packet.send();
                }
            }
            catch (Exception e)
            {
            }
            break;
        }
        case 1011:
        {
            // The tooltip is placed 68 pixels above the item slot.
            parent.tooltip = createItemTooltip(parent, event.target.cx, event.target.cy - 68, 28, reward.bonusItem);
            break;
        }
        // 2002 is the accept command of the remove prompt that confirmAction(true) raises with
        // this dialog as handler.
        case 2002:
            confirmAction(false);
            break;
        }
    }

    private void confirmAction(boolean removeFromList)
    {
        // With a reward still attached, removal is refused with a warning toast. Otherwise, the
        // first call (true) only asks for confirmation. The confirmed call (false) sends this
        // single entry through InventoryScreen.sendMailSelection.
        try
        {
            if (reward.hasReward())
            {
                DataCenter.gI().currentScreen.showLargeToast(Caption.hasRewardWarning, -65536);
            }
            else
            {
                if (removeFromList)
                {
                    DataCenter.gI().currentScreen.showMessage(Caption.removeConfirmPrompt, 2002, this);
                    return;
                }
                Vector vector;
                (vector = new Vector<>()).add(reward);
                InventoryScreen.sendMailSelection(vector);
            }
        }
        catch (Exception e)
        {
        }
    }

    public final void close()
    {
        parent.removeChild(this);
    }
}
