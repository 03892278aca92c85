/*
 * Draws a progress bar near the bottom of the screen during startup. Once the bar is full and the
 * server list is ready, it switches to the login screen and runs the post-load steps. update4
 * drives the bar: reaching the maximum sets loaded, and the next update4 call performs the switch.
 * The static skipTransition flag, when set, suppresses the pending-launch and completion callbacks
 * for one load.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import dnd.AppListener;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Vector;

public class LoadingBar extends DialogScreen {
   public static boolean skipTransition;
   public ProgressBar2 progressBar;
   private boolean loaded;
   private long lastChangeTime;
   private int lastProgress;

   public LoadingBar(AbstractMenuScreen screen) {
      super.screen = screen;
      // Width grows in 14 px steps with screen width: for 800 px, (800 - 240) / 14 * 14 + 192 =
      // 752.
      super.setSize((DataCenter.gI().widthScreen - 240) / 14 * 14 + 192, 26);
      super.setXY(DataCenter.gI().widthScreen / 2 - super.width / 2, DataCenter.gI().heightScreen - 30);
      this.progressBar = new ProgressBar2(screen);
      this.progressBar.setSize(super.width, super.height);
      // Progress counts up to 200 before the bar is treated as full.
      this.progressBar.maxProgress = 200;
      this.lastProgress = this.progressBar.getPercent();
      this.lastChangeTime = Utlis.time();
   }

   @Override
   public final void draw(CanvasRenderer canvas) {
      // Drawing is skipped only when the iOS hide flag is set and the app runs on iOS; updating
      // continues either way.
      if(!DataCenter.hideLoadingBarOnIos || Gdx.app.getType() != Application.ApplicationType.iOS) {
         this.progressBar.drawAt(canvas, super.cx, super.cy);
      }

   }

   @Override
   public final void update4() {
      this.progressBar.update4();
      if(this.loaded) {
         DataCenter.loadingFinished = true;
         AbstractMenuScreen nextScreen = LoginPCScreen.reopenScreen();
         DataCenter.gI().setScreen(nextScreen);
         GameConfig.getInstance().setFlag(17, true);
         if(!GameConfig.getInstance().getFlag(8)) {
            nextScreen.pushScreen(new DisplaySettingsDialog(nextScreen));
         }

         // skipTransition is consumed once. Otherwise a pending launch is handled and cleared
         // instead of the normal completion callback.
         if(skipTransition) {
            skipTransition = false;
         } else {
            if(AppListener.gI().pendingLaunch != null) {
               AppListener.gI();
               AppListener.handlePendingLaunch();
               AppListener.gI().pendingLaunch = null;
               return;
            }

            AppListener.gI().onLoadingComplete();
         }

      } else {
         // Hold the bar at full until the server list has arrived
         if(this.progressBar.progress >= this.progressBar.maxProgress) {
            if(DataCenter.serverListReady) {
               // The screen switch happens on the following update4 call, not this one.
               this.loaded = true;
            } else {
               this.progressBar.progress = this.progressBar.maxProgress;
            }
         }

         // lastChangeTime records when the shown percentage last changed.
         if(this.progressBar.getPercent() != this.lastProgress) {
            this.lastProgress = this.progressBar.getPercent();
            this.lastChangeTime = Utlis.time();
         }

      }
   }

   @Override
   public final Vector buildHitRegions() {
      return new Vector();
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
   }

   @Override
   public final void onAction(int action) {
   }
}
