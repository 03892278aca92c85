/*
 * Draws a timed progress bar near the bottom of the screen, filling it from the time passed since
 * construction. update4 records the elapsed time, capped at the duration, and draw turns it into a
 * percentage. A hit region covering the whole screen catches every press, and any press sends
 * packet 7.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ProgressBar extends DialogWindow {
    private WidgetContainer parentScreen;

    private int duration;

    private int elapsed;

    private String label;

    public int type;

    private long startTime;

    public ProgressBar(AbstractMenuScreen menu, int time, String str, int action) {
        this.screen = menu;
        this.label = str;
        this.type = action;
        this.parentScreen = ((AbstractMenuScreen) this.screen).currentScreen;
        setSize(150, 16);
        // Centers the 150-wide bar horizontally and places it 100 pixels above the screen bottom.
        setXY((DataCenter.gI()).widthScreen / 2 - 75, (DataCenter.gI()).heightScreen - 100);
        this.dialogActive = false;
        this.duration = time;
        this.startTime = Utlis.time();
    }

    @Override
    public final void onCommand(int commandId, Object userData, BaseScreen sourceEvent) {}

    @Override
    public final void onAction(int value) {}

    @Override
    public final void draw(CanvasRenderer g) {
        // Example: duration 2000 and elapsed 500 give 25%, and with the inner width of 148 the
        // fill is 37 pixels wide. A duration of zero makes this division throw
        // ArithmeticException.
        int progress = this.elapsed * 100 / this.duration;
        int w = this.width - 2;
        int h = this.height - 2;
        int hw = progress * w / 100;
        g.setOpaqueTint(-16777216);
        g.drawSolidRect(2, 2, w, h);
        GraphicsUtil.drawScaledRegion(g, 93, 0, 2, 2, hw, h);
        mFont.drawDefaultText(g, this.label + ": " + progress + "%", this.width / 2, this.height / 2, 2, -7079423);
        SpriteDrawer.drawSprite(g, 376, 0, this.width, this.height, 0);
        SpriteDrawer.drawSprite(g, 376, -180, this.width, 0, 0);
        SpriteDrawer.drawSprite(g, 376, -360, 0, this.height, 0);
        SpriteDrawer.drawSprite(g, 376, 180, 0, 0, 0);
        GraphicsUtil.drawScaledRegion(g, 375, 90, 2, this.height, this.width - 2, 2);
        GraphicsUtil.drawScaledRegion(g, 375, -270, 2, 0, this.width - 2, 2);
        GraphicsUtil.drawScaledRegion(g, 375, 0, this.width, 2, 2, this.height - 2);
        GraphicsUtil.drawScaledRegion(g, 375, -360, 0, 2, 2, this.height - 2);
    }

    @Override
    public final void update4() {
        // Capping at duration keeps the bar at 100% once time runs out.
        this.elapsed = (int)(Utlis.time() - this.startTime);
        if (this.elapsed > this.duration)
            this.elapsed = this.duration;
    }

    @Override
    public final Vector buildHitRegions() {
        Vector hits = new Vector();
        // Offset by -cx and -cy so the region, in local coordinates, spans the whole screen.
        hits.add(new GuiEvent(1000, -this.cx, -this.cy, (DataCenter.gI()).widthScreen - this.cx, (DataCenter.gI()).heightScreen - this.cy, null, this));
        return hits;
    }

    @Override
    public final void onPointerPressed(GuiEvent event, int index, int count) {
        // Exceptions while building or sending the packet are swallowed, so a press never fails
        // visibly.
        try {
            Packet packet = new Packet((byte)7);
            packet.send();
        } catch (Exception exception) {}
    }
}
