/*
 * Shows a timed popup describing a character effect: its title, two caption rows for most effects,
 * its description and each sub-effect's description. The constructor wraps these into NamedItem
 * rows whose rank picks the font and whether a time is appended, then sizes a ScrollBar to the row
 * count. draw renders each row by rank, showing the total duration on rank 2 and a live countdown
 * on rank 3. update4 removes the popup from its parent once the timestamp in time is old enough,
 * and each pointer press on the list area refreshes that timestamp.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CountdownPopup extends AbstractWidgetGroup {
    private ScrollBar listView;
    private NamedItem[] items;
    private CharEffect ef;
    private long time;

    public CountdownPopup(int xPos, int yPos, WidgetContainer widgetContainer, CharEffect effect) {
        parent = widgetContainer;
        ef = effect;
        setXY(xPos, yPos);
        time = Utlis.time();
        Vector vector = new Vector();
        vector.addElement("c#yellow" + ef.getName().label);
        // Effects with code 37 or 67 get no caption rows, so all their non-title rows keep rank 1
        // below.
        if (ef.code != 37 && ef.code != 67) {
            vector.addElement("c#white" + Caption.rI[0]);
            vector.addElement("c#white" + Caption.rI[1]);
        }
        vector.addElement("c#white" + ef.getDescription());
        for (int i = 0; i < ef.subEffects.size(); i++) {
            vector.addElement("c#white" + ((CharEffect) ef.subEffects.get(i)).getDescription());
        }
        // The size is set before wrapping because the wrap width is read from it, giving 150 - 10
        // = 140 pixels per line.
        setSize(150, 62);
        Vector vector1 = new Vector();
        for (int i = 0; i < vector.size(); i++) {
            String s = String.valueOf(vector.elementAt(i));
            if (i == 0) {
                Vector wrapText = mFont.wrapText(mFont.fontMedium, s, width - 10);
                for (int j = 0; j < wrapText.size(); j++) {
                    vector1.add(new NamedItem(0, (String) wrapText.elementAt(j)));
                }
            } else {
                // rows 1 and 2 get the total duration and the remaining time appended when drawn
                int mode = 1;
                // The check is repeated because without caption rows, indices 1 and 2 hold
                // descriptions and must not get times. If a caption wraps, every wrapped line
                // takes the same rank and so shows the time.
                if (ef.code != 37 && ef.code != 67) {
                    if (i == 1) {
                        mode = 2;
                    } else if (i == 2) {
                        mode = 3;
                    }
                }
                Vector wrapText = mFont.wrapText(mFont.fontLarge, s, width - 10);
                for (int j = 0; j < wrapText.size(); j++) {
                    vector1.add(new NamedItem(mode, (String) wrapText.elementAt(j)));
                }
            }
        }
        items = new NamedItem[vector1.size()];
        for (int i = 0; i < vector1.size(); i++) {
            items[i] = (NamedItem) vector1.elementAt(i);
        }
        // Three rows or fewer shrink the popup, so the list height drops from 52 to 39.
        if (items.length < 4) {
            setSize(150, 49);
        }
        listView = new ScrollBar((byte) 1, 0, 5, width, height - 10, 13, items.length);
    }

    @Override
    public final void draw(CanvasRenderer canvasRenderer) {
        drawWindowBorder(canvasRenderer, 0, 0, width, height, 314, -11657441, -9490898);
        SpriteDrawer.drawSprite(canvasRenderer, 366, 0, 3, 0, 36);
        drawChild(canvasRenderer, listView);
        for (int i = 0; i < items.length; i++) {
            if (items[i].rank == 0) {
                mFont.drawTextWithMetrics(mFont.fontMedium, canvasRenderer, items[i].label, 6, 5 + i * listView.itemSize, 0, -1, -16777216);
            } else if (items[i].rank == 2) {
                mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, items[i].label + " " + Utlis.formatTimeLong(ef.duration / 1000), 6, 5 + i * listView.itemSize, 0, -1, -16777216);
            } else if (items[i].rank == 3) {
                CharEffect nhân = ef;
                // Remaining time is the duration minus the elapsed time, in seconds. For example,
                // a 60000 duration started 15000 ago shows 45.
                mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, items[i].label + " " + Utlis.formatTimeLong((nhân.duration - (int) (Utlis.time() - nhân.startTime)) / 1000), 6, 5 + i * listView.itemSize, 0, -1, -16777216);
            } else {
                mFont.drawTextWithMetrics(mFont.fontLarge, canvasRenderer, items[i].label, 6, 5 + i * listView.itemSize, 0, -1, -16777216);
            }
        }
        clearBackground(canvasRenderer);
    }

    @Override
    public final void update4() {
        listView.animate();
        // closes itself after 5 seconds without a press
        if (Utlis.time() - time >= 5000) {
            parent.removeChild(this);
        }
    }

    @Override
    public final Vector buildHitRegions() {
        Vector vector = new Vector();
        // A single hit region, event 1001, covers the list view's bounds, so presses outside it do
        // not reset the timer.
        vector.addElement(new GuiEvent(1001, listView.cx, listView.cy, listView.cx + listView.width, listView.cy + listView.height, listView, this));
        return vector;
    }

    @Override
    public final void onPointerPressed(GuiEvent container, int mouseX, int mouseY) {
        time = Utlis.time();
    }
}
