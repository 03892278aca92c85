/*
 * Downloads one resource file from the base URL in a background runnable, trying at most three
 * times with one-second pauses between attempts. On success it stores the bytes under the
 * resource's group unless the arr_savemap flag is set. It then records the byte length under an
 * arr_check_ key with the resource's check id, reloads the game data arrays, and marks the
 * resource and its owner loaded. Three null results mark the owner failed. An exception does the
 * same, and also clears the owner's pending list and sets the global download-failed flag.
 */
package unnamed;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;

public class ResourceDownloadTask implements Runnable {

	private GameState owner;
	private ResourceEntry resource;

	public ResourceDownloadTask(GameState paramResourceChecker, ResourceEntry param) {
		owner = paramResourceChecker;
		resource = param;
	}

	@Override
	public void run() {
		try {
			String url = DataCenter.gI().baseUrl + resource.fileName;
			byte[] data = Binary.downloadBinaryRetry4(url);

			if (data != null) {
				if (!Binary.readBoolan("arr_savemap")) {
					Binary.write(resource.group, data);
				}
				Binary.writeInt("arr_check_" + resource.checkId, data.length);
				DataCenter.gI().readArrDataGame(true);
				resource.loaded = true;

				GameState.markLoaded(owner);
				return;
			}

			Utlis.sleep(1000L);

			data = Binary.downloadBinaryRetry4(url);

			if (data != null) {
				if (!Binary.readBoolan("arr_savemap")) {
					Binary.write(resource.group, data);
				}
				Binary.writeInt("arr_check_" + resource.checkId, data.length);
				DataCenter.gI().readArrDataGame(true);
				resource.loaded = true;

				GameState.markLoaded(owner);
				return;
			}

			Utlis.sleep(1000L);

			data = Binary.downloadBinaryRetry4(url);

			if (data != null) {
				if (!Binary.readBoolan("arr_savemap")) {
					Binary.write(resource.group, data);
				}

				Binary.writeInt("arr_check_" + resource.checkId, data.length);
				DataCenter.gI().readArrDataGame(true);
				resource.loaded = true;
				GameState.markLoaded(owner);
				return;
			}

			GameState.markFailed(owner);
		} catch (Exception e) {
			GameState.markFailed(owner);
			GameState.getPending(owner).clear();
			GameState.downloadFailed = true;
		}
	}
}
