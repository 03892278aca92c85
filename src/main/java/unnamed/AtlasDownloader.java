/*
 * Fetches one atlas archive on a worker thread, unpacks it, reloads the images or fonts it holds
 * and reports success or failure to the shared GameState. Up to three download calls are made, one
 * second apart. Any exception also clears the pending downloads and sets the global error flag.
 */
package unnamed;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

public class AtlasDownloader implements Runnable {

	private ResourceEntry entry;
	private GameState gameState;

	/**
	 * @param entry - atlas entry
	 */
	public AtlasDownloader(GameState gs, ResourceEntry entry) {
		this.gameState = gs;
		this.entry = entry;
	}

	@Override
	public void run() {
		byte[] data = null;
		try {
			// The tier from chooseAtlasTier is shifted by one to form the directory number, so
			// tier 0 gives ".../1/" followed by the file name.
			data = Binary.downloadBinaryRetry4(DataCenter.gI().baseUrl + DataCenter.gI().cdnPath1
					+ (DataCenter.chooseAtlasTier(entry.fileName) + 1)
					+ "/" + entry.fileName);

			if (data == null) {
				Utlis.sleep(1000);
				data = Binary.downloadBinaryRetry4(DataCenter.gI().baseUrl + DataCenter.gI().cdnPath1
						+ (DataCenter.chooseAtlasTier(entry.fileName) + 1)
						+ "/" + entry.fileName);
				if (data == null) {
					Utlis.sleep(1000);
					data = Binary.downloadBinaryRetry4(DataCenter.gI().baseUrl + DataCenter.gI().cdnPath1
							+ (DataCenter.chooseAtlasTier(entry.fileName) + 1)
							+ "/" + entry.fileName);
				}
				if (data == null) {
					GameState.downloadFailed(gameState);
					return;
				}
			}
			Binary.extractZipArchive(data, false);
			if (entry.fileName.contains("Client")) {
				SpriteDrawer.loadClientImages();
			} else if (entry.fileName.contains("Char")) {
				SpriteDrawer.loadCharImages();
			} else if (entry.fileName.contains("font")) {
				mFont.initializeFontRenderers();
			}
			// Records the archive's byte length under a key built from checkId.
			Binary.writeInt("arr_check_" + entry.checkId, data.length);
			entry.loaded = true;
			GameState.downloadSucceeded(gameState);
		} catch (Exception ex) {
			GameState.downloadFailed(gameState);
			GameState.pendingDownloads(gameState).clear();
			GameState.hasError = true;
		}
	}

}
