/*
 * Exchange list dialog with three buttons and a scrolling table of rows read from a packet. The
 * constructor lays out the buttons, then calls loadData; read() also calls loadData to refresh an
 * open dialog in place. loadData clears entries, sets the left/right selection from the packet and
 * rebuilds listView for the new row count, and draw paints one row per entry at 18 px steps.
 * Button ids 100 and 101 push RateDialog and CurrencyDialog, and 102 sends -87.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class TradeDialog extends BaseDialog
{

    /**
     * SlotInfo rows in server order, cleared and refilled by every loadData call.
     */
    private Vector entries = new Vector();
    private Button rightButton;
    private Button leftButton;
    private ScrollBar listView;

    public TradeDialog(AbstractMenuScreen gui, Packet packet)
    {

        mode = 1;
        screen = gui;
        dialogActive = false;
        setDialogSize(300, 220);

        // All three buttons sit 27 px above the bottom of the title plus content area. Ids 100 to
        // 102 come back as region types to onPointerPressed.
        leftButton = addLabel(8, getTitleHeight() + getContentHeight() - 27, Caption.eY, this, 100, 15);
        leftButton.setSize(60, leftButton.height);
        BaseWindow middleButton = addLabel(71, getTitleHeight() + getContentHeight() - 27, Caption.eZ, this, 101, 15);
        middleButton.setSize(60, middleButton.height);
        rightButton = addLabel(4 + (width - 8) - 70, getTitleHeight() + getContentHeight() - 27, Caption.fa, this, 102, 15);

        rightButton.setSize(64, middleButton.height);

        loadData(packet);
    }

    /**
     * The exchange's list from the server: reloads the open dialog (after -123/-87, -88 or -89),
     * or opens one (window 213 of an NPC's menu).
     */
    public static void read(Packet packet)
    {
        // Only the first TradeDialog found in the screen stack is refreshed. Otherwise a new one
        // is pushed, and its constructor reads this same packet.
        for (Object open : WorldScreen.getInstance().screenStack)
        {
            if (open instanceof TradeDialog)
            {
                ((TradeDialog) open).loadData(packet);
                return;
            }
        }
        WorldScreen.getInstance().pushScreen(new TradeDialog(WorldScreen.getInstance(), packet));
    }

    public final void loadData(Packet packet)
    {
        try
        {

            entries.clear();

            // Exactly one of the two side buttons is marked: true marks the left one, false the
            // right one.
            boolean flag = packet.reader.stream.readBoolean();
            ((BaseWidget) leftButton).selected = flag;
            ((BaseWidget) rightButton).selected = !flag;

            // readByte is signed, so a count byte above 127 comes out negative and the loop adds
            // no rows.
            int size = packet.reader.stream.readByte();

            for (int i = 0; i < size; i++)
            {

                SlotInfo item = new SlotInfo();

                // Each row is a string followed by three big-endian ints. maxCount is stored, but
                // draw does not show it.
                item.name = packet.reader.readString();
                item.level = packet.reader.stream.readInt();
                item.count = packet.reader.stream.readInt();
                item.maxCount = packet.reader.stream.readInt();

                entries.add(item);
            }
        } catch (Exception e)
        {
        }

        // Rebuilt after every load, even if reading stopped part-way, so its item count matches
        // the rows actually read. The 18 px item height matches the i * 18 row step in draw.
        listView = new ScrollBar((byte) 1, 4, getTitleHeight() + 30, width - 8, 126, 18, entries.size());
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
        drawDialogWithOptions(g, cx, cy, width, height, Caption.fb, (byte) 2, dialogActive);
        drawDialogFrameSimple(g, 4, getTitleHeight(), width - 8, 28, 4, 0x37, 0x38);
        mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.fc, 19, getTitleHeight() + 13, 0, 0xff5ab9b4, 0xff000000);
        mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.fd, 59, getTitleHeight() + 13, 0, 0xff5ab9b4, 0xff000000);
        mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.fe, 129, getTitleHeight() + 13, 0, 0xff5ab9b4, 0xff000000);
        mFont.drawTextWithOutline(mFont.fontMedium, g, Caption.ff, 209, getTitleHeight() + 13, 0, 0xff5ab9b4, 0xff000000);

        drawChild(g, listView);
        for (int i = 0; i < entries.size(); i++)
        {

            SlotInfo item = (SlotInfo) entries.get(i);
            // Row y is 7 + i * 18 and the shown number is i + 1. For example, i = 2 is drawn at y
            // 43 and labelled 3.
            mFont.drawTextWithMetrics(mFont.fontLarge, g, (i + 1) + "", 24, 7 + i * 18, 2, 0xFFFFFFFF, 0xFF000000);
            mFont.drawTextWithMetrics(mFont.fontLarge, g, item.name, 74, 7 + i * 18, 2, 0xFFFFFFFF, 0xFF000000);
            mFont.drawTextWithMetrics(mFont.fontLarge, g, Utlis.numberFormat(item.level), 154, 7 + i * 18, 2, 0xFFFFFFFF, 0xFF000000);
            mFont.drawTextWithMetrics(mFont.fontLarge, g, Utlis.numberFormat(item.count) + Caption.fg, 229, 7 + i * 18, 2, 0xFFFFFFFF, 0xFF000000);

        }
        clearBackground(g);
    }

    @Override
    public final void update4()
    {

        listView.animate();
    }

    @Override
    public final Vector buildHitRegions()
    {
        super.buildHitRegions();
        Vector result = new Vector();
        // The returned vector holds the list's region, typed 1003.
        result.addElement(listView.createEvent(1003, this));
        return result;
    }

    @Override
    public final void onPointerPressed(GuiEvent entry, int x, int y)
    {
        switch (entry.type)
        {
            case 100:
                this.screen.pushScreen(new RateDialog(this.screen));
                break;
            case 101:
                this.screen.pushScreen(new CurrencyDialog(this.screen));

                break;
            case 102:
                try
                {
                    // Sends -87 with no payload; any failure is ignored.
                    Packet.createPacket((byte) -87).send();
                } catch (Exception ex)
                {
                }
                break;
            default:
                break;
        }
    }
}
