/*
 * Shows a centred dialog with a heading and multi-line text in a scrollable list, plus a close
 * button. The constructor sizes and centres it, then setData splits the text into items and
 * rebuilds the scroll areas. Each frame, update4 animates both scroll areas and mirrors presses on
 * the close area onto the button. A press on that area (type 1001) removes the dialog from its
 * parent.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class SelectDialog extends AbstractWidgetGroup {
    private String title;
    private Button closeButton;
    private ScrollBar listScroll;
    private ScrollBar okButtonArea;
    private Vector items;

    public SelectDialog(int x, int y, WidgetContainer parent, String data, String heading) {
        title = heading;
        setSize(240, 155);
        // Centres on screen in parent-relative coordinates, so setSize must come first; e.g. an
        // 800x480 screen with the parent at 0,0 gives 280,163.
        setXY(DataCenter.gI().widthScreen / 2 - width / 2 - parent.cx, 
              DataCenter.gI().heightScreen / 2 - height / 2 - parent.cy);
        super.parent = parent;
        closeButton = new Button(width - 19, 5, 0, 0, "", parent, 1001, 52);
        items = new Vector();
        listScroll = new ScrollBar((byte) 1, 5, 30, width - 10, 120, 12, items.size());
        okButtonArea = new ScrollBar((byte) 1, closeButton.cx, closeButton.cy, closeButton.width, closeButton.height, closeButton.height, 1);
        setData(data);
    }
    
    // Splits the text into lines and rebuilds the scroll areas
    private void setData(String data) {
        try {
            // Only CRLF pairs split lines, so a lone newline stays inside its line; null data
            // throws and is caught below, leaving no items.
            String[] tokens = data.split("\r\n");
            items.clear();
            for(int i=0; i< tokens.length;i++)
                items.addElement(tokens[i]);
            // Rebuilt so the row count matches the new items; its 12-pixel rows match the 12-pixel
            // row spacing used in draw.
            listScroll = new ScrollBar((byte) 1, 5, 30, width - 10, 120, 12, items.size());
            okButtonArea = new ScrollBar((byte) 1, closeButton.cx, closeButton.cy, closeButton.width, closeButton.height, closeButton.height, 1);
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector events = new Vector();
        events.addElement(new GuiEvent(1000, listScroll.cx, listScroll.cy,
                listScroll.cx + listScroll.width, listScroll.cy + listScroll.height, listScroll, this));
        events.addElement(new GuiEvent(1001, okButtonArea.cx, okButtonArea.cy,
                okButtonArea.cx + okButtonArea.width, okButtonArea.cy + okButtonArea.height, okButtonArea, this));
        // Covers the whole dialog with no target; onPointerPressed ignores type 1000, so presses
        // here do nothing.
        events.addElement(new GuiEvent(1000, 0, 0, width, height, null, this));
        return events;
    }

    @Override
    public final void draw(CanvasRenderer g) {
        int baseX = g.offsetX;
        int baseY = g.offsetY;
        drawDialogFrameSimple(g, 0, 0, width, height, -11, 55, 56);
       
        // Draw heading separator and text
        g.setOpaqueTint(16577687);
        g.drawTintedRect(3, 25, width - 3, 1);
        mFont.drawTextWithOutline(mFont.fontSmall, g, title, width / 2, 13, 2, -2560, -16777216);
        // Draw the list items
        drawChild(g,listScroll);
        for (int i = 0; i < items.size(); i++) {
            if (listScroll.isVisibleIndex(i)) 
                mFont.drawTextSimple(mFont.fontLarge, g, items.elementAt(i).toString(), 5, 6 + i * 12, 0, -1);
        }
        clearBackground(g);
        saveRestoreTransform(g, baseX, baseY);
        g.translate(closeButton.cx, closeButton.cy);
        closeButton.draw(g);
        saveRestoreTransform(g, baseX, baseY);
    }

    @Override
    public final void update4() {
        listScroll.animate();
        okButtonArea.animate();

        // The close button shows pressed only while the area over it reports a press index.
        if (okButtonArea.pressIndex != -1) {
            closeButton.pressed = true;
        } else {
            closeButton.pressed = false;
        }
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int x, int y) {
        switch (event.type) {
            case 1000:
                break;

            case 1001:
                // Close button
                super.parent.removeChild(this);
                break;
        }
    }
}
