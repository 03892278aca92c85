/*
 * An Entity with no look or identity, placed by its centre. Its bounds are cx and cy plus or minus
 * half its width and height, render and renderShadow draw nothing, and the name and type getters
 * return null.
 */
package unnamed;

public class PlaceholderEntity extends Entity {
    @Override
    public int getLeft() {
        // Integer halving keeps the box centred: cx 100 with width 30 or 31 gives left 85 and
        // right 115.
        return this.cx - this.width / 2;
    }

    @Override
    public int getRight() {
        return this.cx + this.width / 2;
    }

    @Override
    public int getTop() {
        return this.cy - this.height / 2;
    }

    @Override
    public int getBottom() {
        return this.cy + this.height / 2;
    }

    public PlaceholderEntity(int cx, int cy) {
        this.setXY(cx, cy);
    }

    @Override
    public void render(CanvasRenderer g) {

    }

    @Override
    public String getName() {

        return null;
    }

    @Override
    public String getSubType() {

        return null;
    }

    @Override
    public String getType() {

        return null;
    }

    @Override
    public void renderShadow(CanvasRenderer g) {

    }

    @Override
    public int getFrameIndex() {
        // Always frame 2.
        return 2;
    }

}
