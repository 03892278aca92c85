/*
 * Keeps small values, images and downloaded data as files in a local folder through libGDX
 * FileHandles. Reads give null or the defaults on any failure, and writes only log theirs, so
 * extractZipArchive is the one method here that throws. Numbers use ByteBuffer's big-endian order,
 * text is UTF-8 and a boolean is one byte. Downloads are retried a fixed number of times.
 */
package dnd;

import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.GraphicsUtil;
import unnamed.ImageData;
import unnamed.PacketReader;

/**
 * Local storage: each key is one file, storagePath + key + ".dnd", under the user's home folder
 * unless storagePath is absolute. The launchers set storagePath.
 */
public class Binary {

	public static String storagePath = "langla_data/unified/";

	/**
	 * The empty name gives the storage folder itself, which deleteAll, deleteStartsWith and
	 * extractZipArchive list or resolve against.
	 */
	private static FileHandle file(String name) {
		return Utlis.external(storagePath + name);
	}

	/**
	 * null when the key holds nothing.
	 */
	public static PacketReader createReader(String key) {
		byte[] data = read(key);
		return data == null ? null : new PacketReader(data);
	}

	public static byte[] read(String key) {
		try {
			// Any failure, a missing file included, yields null, which every reader here treats as
			// no value.
			return Utlis.external(GraphicsUtil.getStoragePath(key)).readBytes();
		} catch (Exception e) {
			return null;
		}
	}

	public static String readUTF(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static boolean readBoolan(String key) {
		byte[] data = read(key);
		// Only the first byte counts: a missing or empty file is false and any nonzero byte is
		// true.
		return data != null && data.length > 0 && data[0] != 0;
	}

	public static void write(String key, byte[] data) {
		write(key, data, "dnd");
	}

	public static void write(String name, byte[] data, String extension) {
		try {
			// Replaces the whole file, since append is false; a failed write is only logged.
			Utlis.external(GraphicsUtil.getFilePath(name, extension)).writeBytes(data, false);
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	public static void writeInt(String key, int value) {
		// Four bytes, most significant first, which is ByteBuffer's default order.
		write(key, ByteBuffer.allocate(4).putInt(value).array());
	}

	public static void writeBoolean(String key, boolean value) {
		write(key, new byte[] {(byte) (value ? 1 : 0)});
	}

	public static void writeUTF(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes the file name with its extension.
	 */
	public static void delete(String fileName) {
		file(fileName).delete();
	}

	/**
	 * Wipes the downloaded data and its "arr_check_" marks; the other "arr_" keys (settings,
	 * accounts) stay.
	 */
	public static void deleteAll() {
		// deleteDirectory removes plain files as well as folders. For example, arr_keys and
		// arr_screen stay, while arr_check_x and any name without the arr_ prefix go.
		for (FileHandle f : file("").list())
			if (!f.name().startsWith("arr_") || f.name().startsWith("arr_check_"))
				f.deleteDirectory();
	}

	public static void deleteStartsWith(String prefix) {
		// Every entry whose name starts with the prefix goes, arr_ settings included.
		for (FileHandle f : file("").list())
			if (f.name().startsWith(prefix))
				f.deleteDirectory();
	}

	public static short[] loadKeysArray() {
		// Ten default key codes, used as they are unless arr_keys holds at least 20 bytes.
		return readShorts("arr_keys", new short[] {45, 51, 33, 46, 48, 19, 20, 21, 22, 34});
	}

	public static short[] loadScreenResolutionArray() {
		// Falls back to 800 by 480; both DesktopLauncher and AppListener.applyScreenSettings read
		// this.
		return readShorts("arr_screen", new short[] {800, 480});
	}

	/**
	 * The shorts that DataWriter stored under key, or the defaults when the key is missing or short.
	 */
	private static short[] readShorts(String key, short[] defaults) {
		byte[] data = read(key);
		// The stored bytes overwrite the defaults array in place as big-endian shorts, which is
		// why each caller passes a fresh array, and extra bytes are ignored. For example, 4 bytes
		// under arr_screen replace both 800 and 480.
		if (data != null && data.length >= defaults.length * 2)
			ByteBuffer.wrap(data).asShortBuffer().get(defaults);
		return defaults;
	}

	public static ImageData createImage(byte[] data) {
		return ImageData.fromBytes(data);
	}

	public static ImageData createImage(int width, int height) {
		return ImageData.newBlank(width, height);
	}

	/**
	 * The image stored under key, or null.
	 */
	public static ImageData createImage(String key) {
		byte[] data = read(key);
		// The stored bytes pass through Utlis.reverseBit before ImageData decodes them.
		return data == null ? null : createImage(Utlis.reverseBit(data));
	}

	/**
	 * Keeps only the texture of an image whose pixels are drawn.
	 */
	public static void disposeImage(ImageData image) {
		if (image != null)
			image.uploadToTexture();
	}

	public static void cleanImage(ImageData image) {
		if (image != null)
			image.recycle();
	}

	/**
	 * Writes each entry under storagePath by its name; with keepExisting, files already there stay.
	 */
	public static void extractZipArchive(byte[] data, boolean keepExisting) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			// This is the canonical storage folder with a trailing separator. An entry is written
			// only when its own canonical path starts with it, so names that climb out with .. are
			// skipped.
			String root = file("").file().getCanonicalPath() + File.separator;
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				FileHandle target = file(entry.getName());
				// Folder entries are skipped; writeBytes creates any missing parent folders of a
				// file entry.
				if (!entry.isDirectory() && target.file().getCanonicalPath().startsWith(root)
						&& !(keepExisting && target.exists()))
					target.writeBytes(zip.readAllBytes(), false);
			}
		}
	}

	public static String downloadTextWithRetry(String url, int tries) {
		byte[] data = download(url, tries);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] downloadBinaryRetry2(String url) {
		return download(url, 2);
	}

	public static byte[] downloadBinaryRetry4(String url) {
		return download(url, 4);
	}

	private static byte[] download(String url, int tries) {
		byte[] data = null;
		// The loop stops at the first non-null result; with tries 0, or when every attempt fails,
		// the result is null.
		for (int i = 0; i < tries && data == null; i++)
			data = Utlis.downloadFile(url);
		return data;
	}
}
