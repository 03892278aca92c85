/*
 * Static helpers for storage paths, resource loading, image tinting, outlining and scaling,
 * zoom-aware drawing, text-input dialogs, and disposal of image collections. loadImage scales
 * assets from zoom level 4 to DataCenter's current zoomLevel, and the draw helpers multiply sizes
 * by that same zoomLevel. Each Pixmap write here is made under one static lock, so setting the
 * blending mode and drawing stay paired. The vowel and combining-mark tables at the top reach the
 * package through the three getters at the end.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import dnd.Binary;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class GraphicsUtil {
	/**
	 * Parallel tables: accentedVowels has one row per entry of vowels (12 rows) and one column per
	 * entry of combiningMarks (5 columns), in the same order.
	 */
	private static int[] combiningMarks = {768, 769, 771, 777, 803};
	private static char[] vowels = {'a', 'ă', 'â', 'e', 'ê', 'i', 'y', 'o', 'ô', 'ơ', 'u', 'ư'};
	private static char[][] accentedVowels = {
		{'à', 'á', 'ã', 'ả', 'ạ'}, 
		{'ằ', 'ắ', 'ẵ', 'ẳ', 'ặ'}, 
		{'ầ', 'ấ', 'ẫ', 'ẩ', 'ậ'}, 
		{'è', 'é', 'ẽ', 'ẻ', 'ẹ'}, 
		{'ề', 'ế', 'ễ', 'ể', 'ệ'}, 
		{'ì', 'í', 'ĩ', 'ỉ', 'ị'}, 
		{'ỳ', 'ý', 'ỹ', 'ỷ', 'ỵ'}, 
		{'ò', 'ó', 'õ', 'ỏ', 'ọ'}, 
		{'ồ', 'ố', 'ỗ', 'ổ', 'ộ'}, 
		{'ờ', 'ớ', 'ỡ', 'ở', 'ợ'}, 
		{'ù', 'ú', 'ũ', 'ủ', 'ụ'}, 
		{'ừ', 'ứ', 'ữ', 'ử', 'ự'}
		};

	public static String getStoragePath(String string) {
		// String.valueOf turns a null name into the text "null" instead of failing.
		return Binary.storagePath + String.valueOf(string) + ".dnd";
	}

	public static String getFilePath(String name, String extension) {
		return Binary.storagePath + name + "." + extension;
	}

	public static PacketReader openResource(String assetPath) {
		// Drops the first character, so "/a" opens internal asset "a"; loadImage adds the slash
		// this removes. An empty path throws StringIndexOutOfBoundsException.
		String path = assetPath.substring(1);
		return new PacketReader(Utlis.internal(path).read());
	}

	/**
	 * Returns a new image the size of the source, left untinted when tintColor is -1. Otherwise
	 * each pixel with any alpha takes the tint's RGB and keeps its own alpha, so soft edges
	 * survive and fully transparent pixels stay as they are. The tint is read as ARGB, while
	 * pixels are read as RGBA.
	 */
	private static ImageData tintImage(ImageData imageData, int tintColor) {
		ImageData imageData3 = ImageData.crop(imageData, imageData.width, imageData.height);

		if (tintColor == -1) {
			return imageData3;
		}

		Color color = new Color();
		Color color2 = new Color();
		Color.argb8888ToColor(color, tintColor);

		for (int y = 0; y < imageData3.height; ++y) {
			for (int x = 0; x < imageData3.width; ++x) {
				Color.rgba8888ToColor(color2, imageData3.pixmap.getPixel(x, y));
				
				if (color2.a > 0.0f) {
					color.a = color2.a;
					drawPixel(imageData3, x, y, Color.rgba8888(color));
				}
			}
		}

		return imageData3;
	}

	// tạo viền
	public static ImageData createOutlinedImage(ImageData imageData, int color, int outlineColor) {
		// When config byte 18 is above 1, the work is skipped and the shared blank image is
		// returned.
		if (GameConfig.getInstance().getByte(18) > 1) {
			return SpriteDrawer.blankImage;
		} else if (outlineColor == 0) {
			// Without an outline the result is a same-size tinted copy. The temporary tinted image
			// is recycled once it has been drawn in.
			ImageData imageData2 = Binary.createImage(imageData.width, imageData.height);
			ImageData imageData3 = tintImage(imageData, color);

			drawPixmapAt(imageData2.pixmap, imageData3.pixmap, 0, 0, Pixmap.Blending.SourceOver);
			imageData3.recycle();

			return imageData2;
		} else {
			// A one-pixel border needs an extra pixel on each side, so a 10×10 image gives 12×12.
			ImageData imageData2 = Binary.createImage(imageData.width + 2, imageData.height + 2);
			ImageData imageData3 = tintImage(imageData, outlineColor);
			ImageData imageData4 = tintImage(imageData, color);
			Pixmap pixmap = imageData2.pixmap;

			// The outline copy is stamped above, left of, below and right of the centre (offsets
			// 1,0 / 0,1 / 1,2 / 2,1). The fill drawn last at 1,1 then covers the middle, leaving a
			// four-way fringe in the outline colour.
			drawPixmapAt(pixmap, imageData3.pixmap, 1, 0, Pixmap.Blending.SourceOver);
			drawPixmapAt(pixmap, imageData3.pixmap, 0, 1, Pixmap.Blending.SourceOver);
			drawPixmapAt(pixmap, imageData3.pixmap, 1, 2, Pixmap.Blending.SourceOver);
			drawPixmapAt(pixmap, imageData3.pixmap, 2, 1, Pixmap.Blending.SourceOver);
			drawPixmapAt(pixmap, imageData4.pixmap, 1, 1, Pixmap.Blending.SourceOver);

			imageData3.recycle();
			imageData4.recycle();

			return imageData2;
		}
	}
	
	/**
	 * Stretches the whole source into width × height without blending. The source is always
	 * recycled, even on success, so callers must not use it afterwards; null is returned if
	 * drawing throws.
	 */
	public static ImageData resizeImage(ImageData source, int width, int height) {
		try {
			ImageData result = Binary.createImage(width, height);
			drawPixmapSourceRegion(result.pixmap, source.pixmap, source.width, source.height, 0, 0, width, height,
					Pixmap.Blending.None);
			return result;
		} catch (Exception e) {

		} finally {
			source.recycle();
		}

		return null;
	}

	// vẽ co giãn
	public static void drawScaledImage(CanvasRenderer renderer, ImageData imageData, int actualX, int actualY, int actualW, int actualH, int srcX, int srcY, int srcW, int srcH, int anchor, int currentIndex) {
		// Only the destination width and height are multiplied by zoomLevel; the position and
		// source rectangle pass through unchanged.
		renderer.drawTextureRotated(imageData, actualX, actualY, actualW * DataCenter.gI().zoomLevel,
				actualH * DataCenter.gI().zoomLevel, srcX, srcY, srcW, srcH, anchor, currentIndex);
	}

	public static void drawScaledImageCopy(CanvasRenderer renderer, ImageData imageData, int actualX, int actualY, int actualW, int actualH, int srcX, int srcY, int srcW, int srcH, int anchor, int currentIndex) {
		drawScaledImage(renderer, imageData, actualX, actualY, actualW, actualH, srcX, srcY, srcW, srcH, anchor, currentIndex);
	}

	// vẽ co giãn
	public static void drawScaledRegion(CanvasRenderer renderer, int actualX, int actualY, int sourceX, int sourceY, int srcWidth, int srcHeight) {
		SpriteDrawer.drawSpriteScaled(renderer, actualX, actualY, sourceX, sourceY, srcWidth * DataCenter.gI().zoomLevel,
				srcHeight * DataCenter.gI().zoomLevel, 0, 0, 0, 0, 20);
	}

	// vẽ co giãn
	public static void drawScaledRegionCopy(CanvasRenderer renderer, int actualX, int actualY, int srcWidth, int srcHeight, int directionX, int directionY) {
		// Unlike drawScaledRegion, the last two size arguments (directionX and directionY) are the
		// ones scaled by zoomLevel.
		SpriteDrawer.drawSpriteScaled(renderer, actualX, actualY, srcWidth, srcHeight, directionX * DataCenter.gI().zoomLevel,
				directionY * DataCenter.gI().zoomLevel, 0, 0, 0, 0, 20);
	}

	// vẽ
	public static void drawRegion(CanvasRenderer renderer, int actualX, int actualY, int sourceX , int sourceY, int spriteId) {
			SpriteDrawer.drawSpriteRegionAlpha(renderer, actualX, actualY, sourceX, sourceY, spriteId, 20);
	
	}

	public static void drawRegionAlpha(CanvasRenderer renderer, int actualX, int actualY, int drawPriority, int regionY, int spriteId, byte anchor) {
			SpriteDrawer.drawSpriteRegionAlpha(renderer, actualX, actualY, drawPriority, regionY, spriteId, anchor);
	
	}

	// vẽ
	public static void drawIfNonZero(CanvasRenderer renderer, int actualX, int sourceX, int sourceY, int progressPercent) {
		// A zero value draws nothing. Otherwise it becomes the width, with a fixed height of 20,
		// both scaled by zoomLevel and drawn at y 0.
		if (progressPercent != 0) {
			drawScaledRegion(renderer, actualX, 0, sourceX, sourceY, progressPercent, 20);
		}
	}

	// hiển thị bàn phím
	public static void showDialog(TextField textfield) {
		// Replaces the shared dialog field with a new on-screen keyboard pushed over the current
		// screen.
		dialog = new VietnameseKeyboard(DataCenter.gI().currentScreen, textfield, false, false);
		DataCenter.gI().currentScreen.pushScreen(dialog);
	}

	// hiển thị bàn phím theo cấu hình nhập liệu
	public static void showTextDialog(TextField textField, String text, String title) {
		// Config byte 9 picks the input: 1 uses platform text input, 0 the on-screen keyboard, and
		// any other value opens nothing.
		if (GameConfig.getInstance().getByte(9) == 1) {
			TextInputHandler listener = new TextInputHandler(textField);
			String prompt = "";
			
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				// On desktop, an existing host dialog is hidden first. The Swing input dialog is
				// queued with invokeLater so it runs on the Swing event thread.
				if (DialogHost.dialog != null) {
					DialogHost.dialog.setVisible(false);
					DialogHost.dialog.setEnabled(true);
				}
				
				SwingUtilities.invokeLater(new TextInputDialog3(text, prompt, title, listener));
				
			} else {
				DialogHost.textListener.showTextInput(listener, title, text, prompt);
			}
		} else if (GameConfig.getInstance().getByte(9) == 0) {
			// Differs from showDialog only in the last constructor flag.
			dialog = new VietnameseKeyboard(DataCenter.gI().currentScreen, textField, false, true);
			DataCenter.gI().currentScreen.pushScreen(dialog);
		}
	}

	public static ImageData loadImage(String path) {
		PacketReader msg = null;

		try {
			 byte[] data = (msg = openResource("/" + path)).readRemaining();
			 // The raw bytes go through Utlis.reverseBit in place before being decoded.
			 Utlis.reverseBit(data);
			 ImageData img = Binary.createImage(data);
			 
			 // Assets are scaled from zoom level 4: at zoomLevel 2, a 40×20 image becomes 20×10.
			 // resizeImage recycles the unscaled image.
			 if (DataCenter.gI().zoomLevel != 4) {
				 img = resizeImage(img, img.width * DataCenter.gI().zoomLevel / 4,
						 img.height * DataCenter.gI().zoomLevel / 4);
			 }
			 
			 // Images for paths a, d and e are also kept in AbstractMenuScreen.allScreens.
			 if (path.equals("a") || path.equals("d") || path.equals("e")) {
				 AbstractMenuScreen.allScreens.add(img);
			 }
			 
			 return img;
		} catch (Exception ex) {
			// A missing or undecodable resource is logged rather than thrown, and the shared blank
			// image is returned below.
			Utlis.println("not found: " + path);
		} finally {
			try {
				if (msg != null) {
					msg.close();
				}
			} catch (Exception closeError) {
				Utlis.println(closeError);
			}

		}

		return SpriteDrawer.blankImage;
	}

	public static void disposeAllList(Vector imageList) {
		// Recycles each non-null image and ignores a failure on one entry so the rest are still
		// recycled, then empties the list. A null list ends in the outer catch.
		try {
			for (int i = 0; i < imageList.size(); i++) {
				try {
					ImageData imageData = (ImageData) imageList.get(i);
					if (imageData != null) {
						imageData.recycle();
					}
				} catch (Exception e) {

				}
			}

			imageList.clear();
		} catch (Exception ex) {

		}

	}

	public static void disposeAllTable(Hashtable imageTable) {
		try {
			for (Object key : imageTable.keySet()) {
			    try {
			        ImageData imageData = (ImageData) imageTable.get(key);
			        if (imageData != null) {
			            imageData.recycle();
			        }
			    } catch (Exception e) {
			    }
			}


			imageTable.clear();
		} catch (Exception e) {

		}

	}

	public static void disposeAllMap(Map imageMap) {
		// Same as disposeAllTable, but returns at once for a null map.
		if (imageMap == null) {
			return;
		}

		try {
			for (Object key : imageMap.keySet()) {
			    try {
			        ImageData imageData = (ImageData) imageMap.get(key);
			        if (imageData != null) {
			            imageData.recycle();
			        }
			    } catch (Exception e) {
			    }
			}


			imageMap.clear();
		} catch (Exception e) {

		}

	}

	public static void drawPixel(ImageData imageData, int x, int y, int color) {
		synchronized (drawLock) {
			// Blending None makes the pixel replace what is there instead of mixing with it, which
			// tintImage needs to keep each pixel's own alpha.
			imageData.pixmap.setBlending(Pixmap.Blending.None);
			imageData.pixmap.drawPixel(x, y, color);
		}
	}

	public static void drawPixmapAt(Pixmap dest, Pixmap pixmap, int x, int y, Pixmap.Blending blending) {
		synchronized (drawLock) {
			dest.setBlending(blending);
			// Copies the whole source pixmap, unscaled, with its top-left corner at x, y.
			dest.drawPixmap(pixmap, x, y, 0, 0, pixmap.getWidth(), pixmap.getHeight());
		}
	}

	public static void drawPixmapSized(Pixmap dest, Pixmap pixmap, int x, int y, int widthLimit, int heightLimit,
			Pixmap.Blending blending) {
		synchronized (drawLock) {
			dest.setBlending(blending);
			// Copies only the top-left widthLimit × heightLimit of the source, unscaled.
			dest.drawPixmap(pixmap, x, y, 0, 0, widthLimit, heightLimit);
		}
	}

	public static void drawPixmapSourceRegion(Pixmap dest, Pixmap source, int srcWidth, int srcHeight, int destX,
			int destY, int destWidth, int destHeight, Pixmap.Blending blending) {
		synchronized (drawLock) {
			dest.setBlending(blending);
			// Stretches the source's top-left srcWidth × srcHeight region into the destination
			// rectangle.
			dest.drawPixmap(source, 0, 0, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
		}
	}

	public static void tilePixmap(Pixmap dest, Pixmap tile, int x, int y, int width, int height,
			Pixmap.Blending blending) {
		synchronized (drawLock) {
			dest.setBlending(blending);

			// A width of 0 tiles downward over height; any other width tiles rightward over width.
			// The last tile is aligned to the far end so nothing is drawn past it, overlapping the
			// previous tile when the length is not a multiple. For example, height 50 with a
			// 16-pixel tile at y 0 draws at 0, 16, 32 and 34.
			if (width == 0) {
				for (int i = y; i < height + y; i += tile.getHeight()) {
					if (i + tile.getHeight() >= height + y) {
						dest.drawPixmap(tile, x, height + y - tile.getHeight());
						break;
					}

					dest.drawPixmap(tile, x, i);
				}
			} else {
				for (int i = x; i < width + x; i += tile.getWidth()) {
					if (i + tile.getWidth() >= width + x) {
						dest.drawPixmap(tile, width + x - tile.getWidth(), y);
						break;
					}

					dest.drawPixmap(tile, i, y);
				}
			}

		}
	}

	/**
	 * Shared by every pixmap helper here: setBlending changes the pixmap's state for the next
	 * draw, so the two steps are done under one lock.
	 */
	private static Object drawLock = new Object();

	static char[] getVowels() {
		return vowels;
	}

	static int[] getToneMarks() {
		return combiningMarks;
	}

	static char[][] getAccentedVowels() {
		return accentedVowels;
	}

	/**
	 * Keyboard most recently pushed by showDialog or showTextDialog.
	 */
	public static VietnameseKeyboard dialog;
}
