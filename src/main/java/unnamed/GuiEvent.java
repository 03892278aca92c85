/*
 * Carries one pointer or layout event: a type code, a rectangle given by its four edges, the
 * ScrollBar it hit, the screen that produced it, and an optional payload. Both constructors work
 * out where the rectangle's top-left lies relative to the target, and the final getters derive the
 * centre and size from the edges.
 */
package unnamed;

public class GuiEvent {
    public int type;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int offsetX;
    public int offsetY;
    public ScrollBar target;
    public Object data;
    public BaseScreen source;
    public long timestamp;

    public GuiEvent(int type, int left, int top, int right, int bottom, ScrollBar target, BaseScreen source) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.target = target;
        this.source = source;
        if (target != null) {
            // The offset is relative to the target's origin; for example, left 50 with target.cx
            // 30 gives offsetX 20. With a null target, both offsets stay 0.
            this.offsetX = left - target.cx;
            this.offsetY = top - target.cy;
        }

    }

    public GuiEvent(int type, int left, int top, int right, int bottom, ScrollBar target, BaseScreen source, Object data) {
        this.type = type;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.target = target;
        this.source = source;
        this.data = data;
        if (target != null) {
            this.offsetX = left - target.cx;
            this.offsetY = top - target.cy;
        }

    }

    public final int getCenterX() {
        // Integer division drops the odd half pixel; for example, left 10 and right 15 give 10 + 2
        // = 12.
        return this.left + (this.right - this.left) / 2;
    }

    public final int getCenterY() {
        return this.top + (this.bottom - this.top) / 2;
    }

    public final int getWidth() {
        return this.right - this.left;
    }

    public final int getHeight() {
        return this.bottom - this.top;
    }
}
