/*
 * Holds one image as a CPU-side libGDX Pixmap and, lazily, a GPU Texture made from it. Factory
 * methods build the pixmap and record its size; getTexture uploads on first use and registers the
 * object with GameScreen.expiringObjects, while recycle and disposeTexture release the GPU side.
 * The static factories return null on any failure instead of throwing.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import dnd.Utlis;

public class ImageData {

	public Texture texture;

	public Pixmap pixmap;

	public int width, height;

	/**
	 * Set to the current time by each getTexture call that gets past the cache-mode check.
	 */
	public long lastUsedTime;

	/**
	 * New RGBA8888 pixmap of the requested size with src drawn at the origin; Blending.None copies
	 * pixels, alpha included, instead of mixing them.
	 */
	public static ImageData crop(ImageData src, int width, int height) {
		try {
			ImageData imageRet = new ImageData();
			imageRet.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			imageRet.readSize();

			GraphicsUtil.drawPixmapSized(imageRet.pixmap, src.pixmap, 0, 0, width, height, Pixmap.Blending.None);

			return imageRet;
		} catch (Exception ex) {

		}

		return null;
	}

	/**
	 * Decodes an encoded image file held in the whole byte array.
	 */
	public static ImageData fromBytes(byte[] src) {
		try {
			ImageData imageRet = new ImageData();
			imageRet.pixmap = new Pixmap(src, 0, src.length);
			imageRet.readSize();

			return imageRet;
		} catch (Exception ex) {

		}

		return null;
	}

	public static ImageData newBlank(int width, int height) {
		try {
			ImageData imageRet = new ImageData();
			imageRet.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			imageRet.readSize();

			return imageRet;
		} catch (Exception ex) {

		}

		return null;
	}

	public final void recycle() {
		try {
			// The shared blankImage is never freed. The texture is queued on GameScreen rather
			// than disposed here.
			if (!equals(SpriteDrawer.blankImage)) {
				if (pixmap != null) {
					pixmap.dispose();
					pixmap = null;
				}

				if (texture != null) {
					GameScreen.texturesToDispose.addElement(texture);
					texture = null;
				}
			}
		} catch (Exception ex) {

		}
	}

	private void readSize() {
		width = pixmap.getWidth();
		height = pixmap.getHeight();
	}

	/**
	 * Returns null without creating anything when config byte EFFECT_CACHE_MODE is above 1.
	 * Otherwise the texture is created only once, from the pixmap, so the pixmap must still exist
	 * on the first call.
	 */
	public final Texture getTexture() {
		try {
			if (GameConfig.getInstance().getByte(GameConfig.EFFECT_CACHE_MODE) > 1) {
				return null;
			}

			if (texture == null) {
				texture = new Texture(this.pixmap);
				GameScreen.expiringObjects.add(this);
			}

			lastUsedTime = System.currentTimeMillis();

			return texture;
		} catch (Exception ex) {

		}

		return null;
	}

	/**
	 * Does nothing and returns false once the pixmap is gone, since getTexture needs the pixmap to
	 * make the texture again.
	 */
	public final boolean disposeTexture() {
		if (pixmap == null)
			return false;

		try {
			texture.dispose();
		} catch (Exception ex) {

		}

		texture = null;
		return true;
	}

	/**
	 * Makes the texture if needed and then frees the pixmap, so afterward getTexture returns the
	 * existing texture but crop, rotate and disposeTexture can no longer use this image's pixels.
	 */
	public final void uploadToTexture() {
		try {
			if (!equals(SpriteDrawer.blankImage) && pixmap != null) {
				if (texture == null)
					texture = new Texture(pixmap);

				pixmap.dispose();
				pixmap = null;
			}
		} catch (Exception ex) {
			Utlis.println(ex);
		}

	}

	/**
	 * Copies width by height pixels of img into a new image under one of eight fixed transforms
	 * chosen by angle; any other angle returns null. 0 copies, -360 mirrors left to right, -180
	 * flips top to bottom, 180 turns half round, and 270, 90, -90 and -270 swap the output size to
	 * height by width.
	 */
	public static ImageData rotate(ImageData img, int width, int height, int angle) {
		ImageData imageRet = null;

		int imageDataIndexX = 0;
		int imageDataIndexY = 0;

		if (angle == 0) {
			imageRet = newBlank(width, height);
			GraphicsUtil.drawPixmapSized(imageRet.pixmap, img.pixmap, 0, 0, width, height, Pixmap.Blending.None);
		} else if (angle == -360) {
			imageRet = newBlank(width, height);

			for (int a = 0; a < height; a++) {
				for (int b = width - 1; b >= 0; b--) {
					int pixels = img.pixmap.getPixel(b, a);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == -180) {
			imageRet = newBlank(width, height);

			for (int a = 0; a < height; a++) {
				for (int b = 0; b < width; b++) {
					int pixels = img.pixmap.getPixel(b, height - 1 - a);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == 180) {
			imageRet = newBlank(width, height);

			for (int a = 0; a < height; a++) {
				for (int b = 0; b < width; b++) {
					int pixels = img.pixmap.getPixel(width - 1 - b, height - 1 - a);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == 270) {
			imageRet = newBlank(height, width);

			for (int a = 0; a < width; a++) {
				for (int b = 0; b < height; b++) {
					int pixels = img.pixmap.getPixel(width - 1 - a, b);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == -270) {
			imageRet = newBlank(height, width);

			for (int a = 0; a < width; a++) {
				for (int b = 0; b < height; b++) {
					int pixels = img.pixmap.getPixel(width - 1 - a, height - 1 - b);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == 90) {
			imageRet = newBlank(height, width);

			for (int a = 0; a < width; a++) {
				for (int b = 0; b < height; b++) {
					int pixels = img.pixmap.getPixel(a, height - 1 - b);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == -270) {
			imageRet = newBlank(height, width);

			for (int a = 0; a < width; a++) {
				for (int b = 0; b < height; b++) {
					int pixels = img.pixmap.getPixel(a, height - 1 - b);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		} else if (angle == -90) {
			imageRet = newBlank(height, width);

			for (int a = 0; a < width; a++) {
				for (int b = 0; b < height; b++) {
					int pixels = img.pixmap.getPixel(a, b);
					GraphicsUtil.drawPixel(imageRet, imageDataIndexX, imageDataIndexY, pixels);
					imageDataIndexX++;
				}

				imageDataIndexX = 0;
				imageDataIndexY++;
			}
		}

		return imageRet;
	}
}
