package unnamed;

import dnd.Utlis;

class ImageLoadWorker implements Runnable {
	
	@Override
	public void run() {
		// Each pass waits for a notify or one hour, then drains the whole queue.
		while(!FeatureGate.hasRequiredItem()) {
			try {
				synchronized (UiComponentHelper.unknowLock) {
					try {
						UiComponentHelper.unknowLock.wait(3600000);
					} catch (Exception e) {
						Utlis.println(e);
					}
				}
				ResourceEntry entry;
				while ((entry = (ResourceEntry) UiComponentHelper.loadQueue.poll()) != null) {
					UiComponentHelper.downloadAndLoadImage(entry);
				}
			} catch (Exception e) {
				Utlis.println(e);
			}
		}
		// Cleared so the worker can be started again.
		UiComponentHelper.workerStarted = false;
	}

}
