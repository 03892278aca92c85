/*
 * Sleeps in 5-second steps until FeatureGate.hasRequiredItem is true, adding to Session.r when a
 * step ends early, then clears BaseWindow.workerStarted.
 */
package unnamed;

import dnd.Session;
import dnd.Utlis;

class WorkerSleepLoop implements Runnable {

	public void run() {
		while (!FeatureGate.hasRequiredItem()) {
			try {
				long sleepStartTime = System.currentTimeMillis();
				Utlis.sleep(5000L);
				long elapsedTime = System.currentTimeMillis() - sleepStartTime;
				if (elapsedTime < 4000) {
					Session.r += 150;
				} else if (elapsedTime < 5000) {
					// For example, a 4600 ms step adds (5000 - 4600) / 20 = 20.
					Session.r += (5000 - elapsedTime) / 20;
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
		}
		BaseWindow.workerStarted = false;
	}
}
