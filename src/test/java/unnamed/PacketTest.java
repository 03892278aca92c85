/*
 * Checks the wire format by writing packets to bytes and reading them back through the game's own
 * receive path. receive swaps Gdx.app for a proxy that records postRunnable tasks and forwards
 * every other call, so Session.receive parses one frame and queues its handler without running it,
 * and the packet is lifted from that captured lambda by reflection. Frames come off one shared
 * PacketReader in turn, so reads must follow the write order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import dnd.Session;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * The packet framing, Packet.toBytes read back by Session.receive, and the strings inside.
 */
public class PacketTest {

	/**
	 * Session.receive hands a character list (-124/-128, result 0) to the render thread as () ->
	 * showCharList(msg); the packet, read past those two bytes, is taken from that task unrun.
	 */
	private static Packet receive(PacketReader wire) throws Exception {
		Vector<Runnable> posted = new Vector<>();
		Application app = Gdx.app;
		// Without a real app, every call other than postRunnable returns null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class}, (proxy, method, args) -> {
			if (method.getName().equals("postRunnable")) {
				posted.add((Runnable) args[0]);
				return null;
			}
			return app == null ? null : method.invoke(app, args);
		});
		try {
			Session.receive(Session.gI(), wire, false);
		} finally {
			// Restored in finally so a failing receive does not leave the proxy in place for later
			// code.
			Gdx.app = app;
		}
		// The lambda's first declared field is read as its captured packet, which holds only while
		// it captures nothing else; get(0) throws if nothing was posted.
		Field msg = posted.get(0).getClass().getDeclaredFields()[0];
		msg.setAccessible(true);
		return (Packet) msg.get(posted.get(0));
	}

	@Test
	public void plainDeflatedAndLargePacketsComeBackWhole() throws Exception {
		Random random = new Random(1);
		byte[] noise = new byte[200];
		random.nextBytes(noise);
		byte[] bigNoise = new byte[40000];
		random.nextBytes(bigNoise);
		Packet small = Packet.createPacket124(), repetitive = Packet.createPacket124(), incompressible = Packet.createPacket124(), large = Packet.createPacket124();
		for (Packet p : new Packet[] {small, repetitive, incompressible, large}) {
			// The 0 is the result byte that, after -124/-128, sends each frame down the
			// character-list path that receive captures.
			p.writeByte(0);
		}
		small.writeString("Kaito");
		for (int i = 0; i < 100; i++) {
			repetitive.writeInt(i % 3);
		}
		incompressible.writeBytes(noise);
		large.writeBytes(bigNoise);

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		byte[][] frames = {small.toBytes(), repetitive.toBytes(), incompressible.toBytes(), large.toBytes()};
		for (byte[] frame : frames) {
			wire.write(frame);
		}
		// The first byte shows each frame's form: 200 random bytes stay plain (-124), 100
		// repeating ints come deflated behind -80 with a short size, and 40000 random bytes come
		// behind -128 with an int size.
		assertArrayEquals(new byte[] {-124, -80, -124, -128}, new byte[] {frames[0][0], frames[1][0], frames[2][0], frames[3][0]});

		PacketReader reader = new PacketReader(wire.toByteArray());
		Packet got = receive(reader);
		assertEquals(-124, got.type);
		assertEquals("Kaito", got.readString());
		got = receive(reader);
		assertEquals(-124, got.type);
		for (int i = 0; i < 100; i++) {
			assertEquals(i % 3, got.readInt());
		}
		got = receive(reader);
		assertArrayEquals(noise, got.readAllBytes());
		got = receive(reader);
		assertEquals(-124, got.type);
		assertArrayEquals(bigNoise, got.readAllBytes());
		// All four frames have been read with nothing left over.
		assertEquals(0, reader.stream.available());
	}

	@Test
	public void stringsTravelAsCharsetIndexesOrAsUtfBehindAZero() throws Exception {
		// Eight characters repeated 40 times gives 320, far longer than the first string.
		String longText = "Thợ rèn ".repeat(40);
		DataWriter writer = new DataWriter();
		writer.writeString("Thợ rèn");
		writer.writeString("");
		writer.writeString(longText);
		byte[] data = writer.buffer.toByteArray();
		// The first string's length is 7, one byte per character, so data[8], right after its
		// seven bytes, holds the empty string's 0.
		assertEquals(7, data[0]);
		assertEquals(0, data[8]);

		PacketReader reader = new PacketReader(data);
		assertEquals("Thợ rèn", reader.readString());
		assertEquals("", reader.readString());
		assertEquals(longText, reader.readString());
	}
}
