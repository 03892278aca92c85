/*
 * Writes big-endian primitive values and strings through a DataOutputStream, either one handed in
 * by the caller or one backed by an in-memory buffer. With the no-argument constructor the bytes
 * collect in buffer until saveToFile hands them to Binary.write, then closes and nulls both
 * streams, so the writer cannot be used after saving.
 */
package unnamed;

import dnd.Binary;
import dnd.Utlis;
import dnd.mFont;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataWriter {

	public ByteArrayOutputStream buffer = null;

	public DataOutputStream out = null;

	public DataWriter(DataOutputStream out) {
		this.out = out;
	}

	public DataWriter() {
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}

	public final void writeBoolean(boolean val) throws IOException {
		out.writeBoolean(val);
	}

	/**
	 * Any IOException from the stream is rethrown unchecked through sneakyThrow, so callers need
	 * not declare it.
	 */
	public final void writeByte(int val) {
		try {
			out.writeByte(val);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Length-prefixed form: a four-byte count, then the raw bytes, so an empty array writes only
	 * the count 0.
	 */
	public final void writeBytes(byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public final void writeShort(int val) throws IOException {
		out.writeShort(val);
	}

	public final void writeInt(int val) throws IOException {
		out.writeInt(val);
	}

	public final void writeLong(long val) throws IOException {
		out.writeLong(val);
	}

	/**
	 * Strings of 1 to 255 chars go out as one length byte, then one byte per char giving its
	 * position in mFont.charset, with chars not found written as 0. Anything else, such as "" or a
	 * 300-char string, writes a 0 byte and then the writeUTF form, so a leading 0 marks that
	 * second encoding.
	 */
	public final void writeString(String val) throws IOException {
		if (val.length() > 0 && val.length() <= 255) {
			out.writeByte(val.length());

			for (int a = 0; a < val.length(); a++) {
				int index = mFont.charset.indexOf(val.charAt(a));
				if (index < 0)
					index = 0;

				out.writeByte(index);
			}
		} else {
			out.writeByte(0);
			out.writeUTF(val);
		}
	}

	public final void close() {
		try {
			if (out != null)
				out.close();

			if (buffer != null)
				buffer.close();
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	/**
	 * Needs the buffer made by the no-argument constructor; otherwise the call fails and the
	 * exception is only printed.
	 */
	public final void saveToFile(String path) {
		try {
			Binary.write(path, buffer.toByteArray());

			if (out != null) {
				out.close();
				out = null;
			}

			if (buffer != null) {
				buffer.close();
				buffer = null;
			}
		} catch (Exception ex) {
			Utlis.println(ex);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
