/*
 * Checks Binary's keyed storage against a temporary folder: typed writes and reads, what a missing
 * key yields, which keys deleteAll clears, and the hotkey array's fallback to defaults. Before
 * each test, Binary.storagePath is swapped for a fresh folder, and it is restored afterwards,
 * because the path is a static shared with other tests in the same JVM.
 */
package dnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.DataWriter;

/**
 * Local storage in a fresh folder.
 */
public class BinaryTest {
	private String storagePath;

	@Before
	public void useFreshFolder() throws Exception {
		// A game started by another test may already have set Gdx.files, so it is filled in only
		// when absent.
		if (Gdx.files == null) {
			Gdx.files = new HeadlessFiles();
		}
		storagePath = Binary.storagePath;
		Binary.storagePath = Files.createTempDirectory("binary").toString() + "/";
	}

	@After
	public void restore() {
		Binary.storagePath = storagePath;
	}

	@Test
	public void keysKeepWhatIsWrittenAndMissingKeysGiveNothing() {
		// Text outside ASCII must come back unchanged.
		Binary.writeUTF("aupro7", "Kiếm gỗ");
		Binary.writeBoolean("friend7", true);
		Binary.writeBoolean("enermy7", false);
		assertEquals("Kiếm gỗ", Binary.readUTF("aupro7"));
		assertTrue(Binary.readBoolan("friend7"));
		assertFalse(Binary.readBoolan("enermy7"));

		// A key never written reads as null for text and false for booleans, and createReader
		// returns null for it.
		assertNull(Binary.readUTF("aupro8"));
		assertFalse(Binary.readBoolan("friend8"));
		assertNull(Binary.createReader("arr_acc"));
	}

	@Test
	public void deleteAllWipesDownloadsAndTheirMarksButKeepsSettings() {
		// Only arr_check_3 and map1 must be removed; arr_server and arr_acc must survive
		// deleteAll.
		Binary.writeUTF("arr_server", "127.0.0.1:5001");
		Binary.writeInt("arr_check_3", 10);
		Binary.write("map1", new byte[] {1});
		Binary.writeUTF("arr_acc", "x");
		Binary.deleteAll();
		assertEquals("127.0.0.1:5001", Binary.readUTF("arr_server"));
		assertNull(Binary.read("arr_check_3"));
		assertNull(Binary.read("map1"));
		assertEquals("x", Binary.readUTF("arr_acc"));
	}

	@Test
	public void hotkeysAreReadAsSettingsWritesThemElseTheDefaults() throws Exception {
		// With no arr_keys entry the defaults come back, ten of them.
		assertEquals(10, Binary.loadKeysArray().length);
		DataWriter writer = new DataWriter();
		// Ten shorts written with DataWriter, in the layout that loadKeysArray reads back.
		for (int i = 0; i < 10; i++) {
			writer.writeShort(60 + i);
		}
		Binary.write("arr_keys", writer.buffer.toByteArray());
		assertArrayEquals(new short[] {60, 61, 62, 63, 64, 65, 66, 67, 68, 69}, Binary.loadKeysArray());
	}
}
