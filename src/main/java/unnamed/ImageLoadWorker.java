/*
 * Loops until FeatureGate reports the required item, waiting on BaseWindow's lock for up to an
 * hour at a time. After each wake it drains the load queue through downloadAndLoadImage, and on
 * exit it clears workerStarted.
 */
package unnamed;

import dnd.Utlis;

class ImageLoadWorker implements Runnable {
	
	@Override
	public void run() {
		while(!FeatureGate.hasRequiredItem()) {
			try {
				synchronized (BaseWindow.unknowLock) {
					try {
						BaseWindow.unknowLock.wait(3600000);
					} catch (Exception e) {
						Utlis.println(e);
					}
				}
				ResourceEntry entry;
				while ((entry = (ResourceEntry) BaseWindow.loadQueue.poll()) != null) {
					BaseWindow.downloadAndLoadImage(entry);
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
		}
		BaseWindow.workerStarted = false;
	}

}
