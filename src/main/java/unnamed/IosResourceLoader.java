/*
 * Runs the client icon preload on whatever thread starts it, and does nothing else.
 */
package unnamed;

import dnd.DataCenter;

/**
 * Started once on a mobile device (BaseWindow.startIOSResourceLoader) to load the client icons in
 * the background.
 */
class IosResourceLoader implements Runnable {

	@Override
	public void run() {
		DataCenter.preloadClientIcons();
	}
}
