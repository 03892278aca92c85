/*
 * Small panel pinned to the right edge of the screen that shows two countdowns worked out from
 * WorldScreen timing fields, followed by three fixed captions. Each update4 tick checks how long
 * it has been since the last pointer press, and after 5 s with no press the panel removes itself
 * from its parent. Every press resets that clock.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class ConnectionTimerPanel extends AbstractWidgetGroup {
   private long lastActivity;

   public ConnectionTimerPanel(int x, int y, WidgetContainer owner) {
      this.parent = owner;
      this.setSize(190, 90);
      // The x argument is ignored, so the panel's right edge always lines up with the screen
      // width.
      this.setXY(DataCenter.gI().widthScreen - this.width, y);
      this.lastActivity = Utlis.time();
   }

   @Override
   public final void draw(CanvasRenderer renderer) {
      this.drawWindowBorder(renderer, 0, 0, this.width, this.height, 314, -11657441, -9490898);
      SpriteDrawer.drawSprite(renderer, 366, 0, this.width - 50, 0, 36);
      // The first countdown is mapType minus the time since serverTime. For example, with mapType
      // 60000 and 70000 ms elapsed, remaining is -10000, so overdue becomes 10000 and remaining is
      // clamped to 0.
      long remaining = WorldScreen.getInstance().mapType - (Utlis.time() - WorldScreen.getInstance().serverTime);
      long overdue = 0L;
      if (remaining < 0L) {
         overdue = 0L - remaining;
         remaining = 0L;
      }

      long secondRemaining;
      // Any overrun of the first countdown is taken off the second. Continuing the example,
      // cooldownEnd 30000 gives 20000 ms, shown as 20 seconds. The value is clamped at 0.
      if ((secondRemaining = WorldScreen.getInstance().cooldownEnd - overdue) < 0L) {
         secondRemaining = 0L;
      }

      mFont.drawTextWithMetrics(mFont.fontLarge, renderer,
            Caption.kC + Utlis.formatTimeLong((int) (remaining / 1000L)), 6, 15, 0, -1, -16777216);
      mFont.drawTextWithMetrics(mFont.fontLarge, renderer,
            Caption.kD + Utlis.formatTimeLong((int) (secondRemaining / 1000L)), 6, 30, 0, -1, -16777216);
      mFont.drawTextWithMetrics(mFont.fontLarge, renderer, Caption.kE, 6, 45, 0, -1, -16777216);
      mFont.drawTextWithMetrics(mFont.fontLarge, renderer, Caption.kF, 6, 60, 0, -1, -16777216);
      mFont.drawTextWithMetrics(mFont.fontLarge, renderer, Caption.kG, 6, 75, 0, -1, -16777216);
   }

   @Override
   public final void update4() {
      if (Utlis.time() - this.lastActivity >= 5000L) {
         this.parent.removeChild(this);
      }

   }

   @Override
   public final void onPointerPressed(GuiEvent guiEvent, int x, int y) {
      this.lastActivity = Utlis.time();
   }

   @Override
   public final Vector buildHitRegions() {
      return null;
   }
}
