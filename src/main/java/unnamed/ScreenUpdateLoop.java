/*
 * Runs forever on a tick of about 28 ms. While connected, with the world screen current and the
 * app reported paused, each tick advances the world screen's auto-move and then update3.
 */
package unnamed;

import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;

public class ScreenUpdateLoop implements Runnable {


    public void run() {
        while (true) {
            long timeMillis = System.currentTimeMillis();
            try {
                if (Session.gI().isConnected()
                        && (DataCenter.gI().currentScreen instanceof WorldScreen)
                        && CanvasRenderer.isAppPaused()) {
                    WorldScreen.getInstance().updateAutoMove();
					WorldScreen.getInstance().update3();
                }
            } catch (Exception e) {
                // Exceptions are printed and the loop goes on.
                e.printStackTrace();
            } finally {
                // Sleeps the rest of the 28 ms slot: a 10 ms tick sleeps 18 ms, and a tick of 28
                // ms or more still sleeps 1 ms.
                int sleepTime = 28 - (int) (System.currentTimeMillis() - timeMillis);
                if (sleepTime <= 0) sleepTime = 1;
                Utlis.sleep(sleepTime);
            }
        }
    }
}
