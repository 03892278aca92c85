/*
 * Wraps a libGDX FileHandle opened from an external or internal path, and returns null or 0
 * instead of failing when the handle is unset or the file does not exist.
 */
package unnamed;

import com.badlogic.gdx.files.FileHandle;

import dnd.Utlis;

public class FileWrapper {

	public FileHandle file;

	public final byte[] readBytes() {
		if (file != null)
			if (file.exists())
				return file.readBytes();

		return null;
	}

	public final int length() {
		if (file != null)
			if (file.exists())
				return (int) file.length();

		return 0;
	}

	/**
	 * Both write methods replace the whole file, since append is false, and both need file to be
	 * set.
	 */
	public final void writeBytes(byte[] data) {
		file.writeBytes(data, false);

	}

	public final void overwriteBytes(byte[] data) {
		this.file.writeBytes(data, false);
	}

	/**
	 * Returns null if Utlis.external throws.
	 */
	public static FileWrapper openExternal(String path) {
		try {
			FileWrapper fw = new FileWrapper();
			fw.file = Utlis.external(path);

			return fw;
		} catch (Exception ex) {

		}

		return null;
	}

	public static FileWrapper openInternal(String path) {
		try {
			FileWrapper fw = new FileWrapper();
			fw.file = Utlis.internal(path);

			return fw;
		} catch (Exception ex) {

		}

		return null;
	}
}
