/*
 * A fixed-height panel of wrapped text chosen by a status code, drawn line by line over a
 * ScrollBar and removable by its parent on event 2001. The constructor builds the whole text once,
 * so the panel never changes after creation.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.mFont;

import java.util.Vector;

public class StatusDialog extends AbstractWidgetGroup {
    private ScrollBar list;
    private String[] lines;

    public StatusDialog(int px, int py, int width, WidgetContainer parent, int statusType) {
        this.parent = parent;
        this.setXY(px, py);

        StringBuilder sb = new StringBuilder();
        switch (statusType) {
            // Each known code appends a heading caption and then a second caption. From 289 to 300
            // the second caption cycles N, S, T. A code with no case leaves the builder empty.
            case 220 -> {
                sb.append(Caption.bO);
                sb.append(Caption.he);
            }
            case 289 -> {
                sb.append(Caption.ic);
                sb.append(Caption.N);
            }
            case 290 -> {
                sb.append(Caption.hf);
                sb.append(Caption.S);
            }
            case 291 -> {
                sb.append(Caption.kq);
                sb.append(Caption.T);
            }
            case 292 -> {
                sb.append(Caption.kw);
                sb.append(Caption.N);
            }
            case 293 -> {
                sb.append(Caption.lo);
                sb.append(Caption.S);
            }
            case 294 -> {
                sb.append(Caption.ns);
                sb.append(Caption.T);
            }
            case 295 -> {
                sb.append(Caption.nt);
                sb.append(Caption.N);
            }
            case 296 -> {
                sb.append(Caption.nu);
                sb.append(Caption.S);
            }
            case 297 -> {
                sb.append(Caption.nv);
                sb.append(Caption.T);
            }
            case 298 -> {
                sb.append(Caption.nw);
                sb.append(Caption.N);
            }
            case 299 -> {
                sb.append(Caption.nx);
                sb.append(Caption.S);
            }
            case 300 -> {
                sb.append(Caption.ny);
                sb.append(Caption.T);
            }
        }

        // Wrapping is 20 px narrower than the panel. The line count sizes the ScrollBar built
        // next.
        this.lines = mFont.wrapTextToArray(mFont.fontLarge, sb.toString(), width - 20);
        // Height is fixed at 80, and the list sits 5 px down with 65 px of height inside it.
        this.setSize(width, 80);

        this.list = new ScrollBar((byte) 1, 0, 5, width, 65, 13, this.lines.length);
    }

    @Override
    public final void draw(CanvasRenderer g) {
        this.drawDialogFrameSimple(g, 0, 0, width, height, -11, 55, 56);
        this.drawChild(g, this.list);

        for (int i = 0; i < lines.length; ++i) {
            // The first line uses the small font and later lines the large one. Line i sits i *
            // itemSize + 5 px down.
            if (i == 0) {
                mFont.drawTextWithOutline(mFont.fontSmall, g, lines[i], 8, i * this.list.itemSize + 5, 0, -1, -16777216);
            } else {
                mFont.drawTextWithOutline(mFont.fontLarge, g, lines[i], 8, i * this.list.itemSize + 5, 0, -1, -16777216);
            }
        }

        this.clearBackground(g);
    }

    @Override
    public final void update4() {
        this.list.animate();
    }

    @Override
    public final Vector buildHitRegions() {
        Vector regions = new Vector();
        // The list's own event uses type 2000. A second region of type 1011 covers the whole panel
        // and carries the list.
        regions.add(this.list.createEvent(2000, this));
        regions.addElement(new GuiEvent(1011, 0, 0, width, height, this.list, this));
        return regions;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int px, int py) {
        switch (event.type) {
            case 2000 -> {
            }

            // Only 2001 detaches the panel from its parent; 2000 is accepted and does nothing.
            case 2001 -> this.parent.removeChild(this);
        }
    }
}
