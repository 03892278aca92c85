/*
 * Two-choice dialog whose reply goes to the server as packet -26. Both selectors share one
 * OptionGroup, and the group records which one was pressed last. The confirm label, id 1001,
 * writes packetId and whether index 1 is chosen, then closes the dialog.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

public class OptionDialog extends BaseDialog
{

    /**
     * Written as the first byte of the -26 reply.
     */
    private int packetId;
    private OptionGroup group;

    public OptionDialog(AbstractMenuScreen gui, int packetId)
    {
        this.packetId = packetId;
        mode = 2;
        screen = gui;
        dialogActive = false;
        setDialogSize(190, 137);

        // Group id 1000 becomes the hit-region type of both selectors. The preset index 0 makes
        // the first selector start checked, so confirming without a press sends false.
        group = new OptionGroup(1000, 0);
        addSelector(20, 45, Caption.tD[0], this, group);
        addSelector(20, 70, Caption.tD[1], this, group);
        addLabel(width / 2 - 25, height - 35, Caption.g, this, 1001, -8);
    }

    @Override
    public final void onCommand(int commandId, Object data, BaseScreen source)
    {
    }

    @Override
    public final void onAction(int actionId)
    {
    }

    @Override
    public final void draw(CanvasRenderer g)
    {
        drawDialogFrameSimple(g, 0, 0, width, height, 80, 0x37, 0x38);
        mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.qh, 15, 30, 0, 0xFFFFFFFF, 0xFF000000);
    }

    @Override
    public final void update4()
    {
    }

    @Override
    public final Vector buildHitRegions()
    {
        super.buildHitRegions();
        Vector result = new Vector();
        // The returned vector holds only one region of type 0, spanning the whole dialog.
        result.addElement(new GuiEvent(0, 0, 0, width, height, background, this));
        return result;
    }

    @Override
    public final void onPointerPressed(GuiEvent region, int x, int y)
    {
        switch (region.type)
        {
            case 1001:
                try
                {
                    // sends the dialog id and whether the second option is chosen
                    Packet packet = Packet.createPacket((byte) -26);
                    packet.writeByte(this.packetId);
                    packet.writeBool(this.group.selectedIndex == 1);
                    packet.send();
                } catch (Exception e)
                {
                }

                // Runs even if building or sending the packet threw.
                this.closeScreen();
                break;
            case 1002:
                this.closeScreen();
                break;
            default:
                return;
        }
    }
}
