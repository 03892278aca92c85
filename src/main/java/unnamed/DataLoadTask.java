/*
 * Background job that prepares fonts, reads the game data arrays (passing along whether this is a
 * reload), then empties the sprite cache and clears the loading flag.
 */
package unnamed;

import dnd.DataCenter;
import dnd.mFont;

public class DataLoadTask implements Runnable {
    private DataCenter dataCenter;
    private boolean isReload;

    public DataLoadTask(DataCenter dataCenter, boolean isReload) {
        this.dataCenter = dataCenter;
        this.isReload = isReload;
    }

    @Override
    public void run() {
        mFont.initializeFontRenderers();
        // The sprite cache is cleared only after the data is read, so images loaded later come
        // from the new data.
        this.dataCenter.readArrDataGame(this.isReload);
        SpriteDrawer.clearCache();
        SpriteDrawer.setLoading(false);
    }
}
