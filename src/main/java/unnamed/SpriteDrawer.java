/*
 * Keeps a cache from short id to ImageData that getImage fills lazily. A miss queues one
 * ResourceEntry whose attributes are the cache and whose checkId is the key, and returns
 * blankImage until the image arrives. requested stops a sprite being queued twice; markIconLoaded
 * and hasRetriesLeft clear it so a later miss can ask again. The draw helpers all go through
 * getImage, and sizes are divided by DataCenter's zoomLevel to give logical units.
 */
package unnamed;

import dnd.DataCenter;

import java.util.Hashtable;

/**
 * Draws the game's sprites by id. A sprite is one image, kept under its id once loaded. A missing
 * one is asked for through BaseWindow's image queues (the local copy "client_icon_<id>", else a
 * download) and the blank placeholder is drawn meanwhile. Nothing is asked for while the game
 * data is still loading.
 */
public class SpriteDrawer {

	public static ImageData blankImage = ImageData.newBlank(1, 1);
	/**
	 * Starts true, so no download is queued until setLoading(false) is called.
	 */
	public static boolean loading = true;
	private static Hashtable images = new Hashtable();
	private static Hashtable requested = new Hashtable();
	private static Hashtable failures = new Hashtable();

	public static ImageData getImage(int id) {
		// Ids are cast to short, so for example 32768 and -32768 use the same key.
		Short key = Short.valueOf((short) id);
		ImageData image = (ImageData) images.get(key);
		if (image != null) {
			return image;
		}
		// While loading, nothing is recorded in requested, so the first miss after loading ends
		// queues the sprite.
		if (!loading && !requested.containsKey(key)) {
			requested.put(key, key);
			ResourceEntry entry = new ResourceEntry();
			entry.attributes = images;
			entry.checkId = key;
			entry.group = "client_icon_" + id;
			entry.fileName = "icon/" + id + ".png";
			BaseWindow.downloadQueue.add(entry);
			// The queue is processed straight after each add, so a download can start on the same
			// frame as the miss.
			BaseWindow.processResourceQueue();
		}
		return blankImage;
	}

	static void markIconLoaded(short id) {
		// Clearing the mark lets a later miss, such as one after clearCache, queue the sprite
		// again.
		requested.remove(Short.valueOf(id));
	}

	/**
	 * Counts a failed download; the first two failures let the sprite be asked for again.
	 */
	static boolean hasRetriesLeft(short id) {
		// failures is keyed by the autoboxed Short, the same key type as requested and images.
		Integer count = (Integer) failures.get(id);
		count = count == null ? 1 : count + 1;
		failures.put(id, count);
		// First failure: count 1, and the sprite may be retried. Second failure: count 2, still
		// retried. Third failure: count 3, the id stays in requested and is not queued again until
		// clearCache.
		if (count < 3) {
			requested.remove(Short.valueOf(id));
		}
		return count < 3;
	}

	public static void clearCache() {
		// Clearing all three maps restarts both the downloads and the retry counts.
		images.clear();
		requested.clear();
		failures.clear();
	}

	/**
	 * After new atlases are unpacked the sprites are read again as they are drawn.
	 */
	public static void loadClientImages() {
		clearCache();
	}

	public static void loadCharImages() {
		clearCache();
	}

	public static void setLoading(boolean value) {
		loading = value;
	}

	public static int getWidth(ImageData image) {
		// Integer division: for example, a 33 px image at zoom 2 reports 16.
		return image.width / DataCenter.gI().zoomLevel;
	}

	public static int getHeight(ImageData image) {
		return image.height / DataCenter.gI().zoomLevel;
	}

	/**
	 * Returns the drawn sprite's width and height.
	 */
	public static short[] drawSprite(CanvasRenderer canvas, int id, int rotation, int x, int y, int anchor) {
		ImageData image = getImage(id);
		// The source rectangle is the whole image in device pixels.
		canvas.drawTextureScaled(image, 0, 0, image.width, image.height, rotation, x, y, anchor);
		// Returned in logical units and cast to short.
		return new short[] {(short) getWidth(image), (short) getHeight(image)};
	}

	/**
	 * alpha is a percentage.
	 */
	public static void drawSpriteRegionAlpha(CanvasRenderer canvas, int id, int rotation, int x, int y, int alpha, int anchor) {
		// The caller's alpha is saved and restored, so later draws on the canvas are unaffected.
		float saved = canvas.alpha;
		canvas.setAlpha(alpha);
		drawSprite(canvas, id, rotation, x, y, anchor);
		canvas.alpha = saved;
	}

	public static void drawSpriteAlpha(CanvasRenderer canvas, int id, int rotation, int x, int y, int alpha) {
		drawSpriteRegionAlpha(canvas, id, rotation, x, y, alpha, 33);
	}

	/**
	 * width and height are device pixels. The source rectangle is in logical units (its position is
	 * scaled by drawTextureRotated, its size here); a source width or height of 0 takes the whole
	 * image.
	 */
	public static void drawSpriteScaled(CanvasRenderer canvas, int id, int rotation, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int anchor) {
		ImageData image = getImage(id);
		int zoom = DataCenter.gI().zoomLevel;
		// For example, at zoom 2 a srcWidth of 16 reads 32 image pixels, while a srcWidth of 0
		// reads image.width as it is.
		canvas.drawTextureRotated(image, srcX, srcY, srcWidth == 0 ? image.width : srcWidth * zoom,
				srcHeight == 0 ? image.height : srcHeight * zoom, rotation, x, y, width, height, anchor);
	}

	public static void drawFrameSized(CanvasRenderer canvas, int id, int rotation, int x, int y, int width, int height) {
		int zoom = DataCenter.gI().zoomLevel;
		// The logical width and height become device pixels, and the zero source size draws the
		// whole image.
		drawSpriteScaled(canvas, id, rotation, x, y, width * zoom, height * zoom, 0, 0, 0, 0, 33);
	}

	/**
	 * A bar: capId at both ends (mirrored on the right) and fillId stretched between them.
	 */
	public static void drawPanel(CanvasRenderer canvas, int capId, int fillId, int x, int y, int width, int height) {
		int zoom = DataCenter.gI().zoomLevel;
		int capWidth = getWidth(getImage(capId));
		// The fill spans the width minus both caps, starting after the left cap; for example, a
		// width of 100 with a 10-unit cap fills 80 units from x + 10.
		drawSpriteScaled(canvas, fillId, 0, x + capWidth, y, (width - 2 * capWidth) * zoom, height * zoom, 0, 0, 0, 0, 20);
		drawSprite(canvas, capId, 0, x, y, 20);
		drawSprite(canvas, capId, -360, x + width, y, 24);
	}
}
