/*
 * Calls AutoPro.update forever with no pause, so this thread never ends.
 */
package unnamed;

import dnd.AutoPro;

public class AutoProLoop implements Runnable {


    public void run() {
        while (true) {
            AutoPro.update();
        }
    }
}
