/*
 * A scroll bar whose drag moves a DialogScreen instead of scrolling. Each drag delta is added to
 * the target's position, clamped so at least 50 pixels stay on screen on every side, and the top
 * is then kept at -10 or lower.
 */
package unnamed;

import dnd.DataCenter;

public class DraggableScroller extends ScrollBar {
    public DialogScreen target;

    public DraggableScroller(byte mode, int x, int y, int width, int height, int itemSize, int count) {
        // Every argument but width and height is ignored; the base gets fixed mode 0, origin 0,0
        // and item size and count 1.
        super((byte)0, 0, 0, width, height, 1, 1);
    }

    @Override
    public final void onDrag(int dx, int dy) {
        // target must be set before any drag, since its position is read here.
        dx += this.target.cx;
        dy += this.target.cy;
        // For a target 200 wide, dx can go no lower than -150, leaving 50 pixels visible.
        if (dx < 50 - this.target.width) {
            dx = 50 - this.target.width;
        }

        if (dx > DataCenter.gI().widthScreen - 50) {
            dx = DataCenter.gI().widthScreen - 50;
        }

        if (dy < 50 - this.target.height) {
            dy = 50 - this.target.height;
        }

        if (dy > DataCenter.gI().heightScreen - 50) {
            dy = DataCenter.gI().heightScreen - 50;
        }

        this.target.setXY(dx, dy);
        boolean active = this.target.dialogActive;
        if (this.target.cy < -10) {
            this.target.cy = -10;
        }
    }

}
