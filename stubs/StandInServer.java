/*
 * Stand-in for the game's two outside hosts, which can't be had here. It is not part of the game.
 * - The web host (HTTP on 127.0.0.1): /serverlist.txt names this program's TCP port,
 *   /data/arr_data_game is a small game-data archive, and every other .png is a blank 1x1 image.
 * - The game server (TCP on 127.0.0.1), in the client's packet framing: login with the accounts of
 *   stubs/accounts.txt, the character list, creating a character (kept for the run), selecting
 *   one, entering the world (the player, a map, NPCs, monsters) and moving.
 * Start it from the project root, then the game with LANGLA_WEB=http://127.0.0.1:<httpPort>/ :
 *     java stubs/StandInServer.java [httpPort] [tcpPort]
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class StandInServer {
	// The protocol's short strings: a length byte, then that many indexes into this table. A length
	// byte of 0 is followed by the string as DataOutputStream.writeUTF writes it.
	static final String TABLE = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()"
			+ "aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstu"
			+ "úùủũụưứừửữựvxyýỳỷỹỵzw" + "AÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNO"
			+ "ÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
	static final String[] MAPS = {"Thôn Đá", "Rừng Tre"};
	static final String[] NPCS = {"", "", "Trưởng thôn", "Thợ rèn"};
	static final String[] MOBS = {"Sói xám", "Nhím rừng"};

	static class Hero {
		int id, cls;
		String name;
		short x = 400, y = 300;
	}

	static final Map<String, String> accounts = new HashMap<>();
	static final Map<String, List<Hero>> heroes = new HashMap<>();
	static int nextId = 1;
	static byte[] archive;

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 7788;
		for (String line : Files.readAllLines(Path.of("stubs/accounts.txt"))) {
			String[] a = line.trim().split("\\s+");
			if (a.length == 2 && !a[0].startsWith("#")) {
				accounts.put(a[0], a[1]);
			}
		}
		byte[] list = ("id=Local\r\nStand-in=1:127.0.0.1:" + tcpPort + ":0::true\r\n").getBytes(StandardCharsets.UTF_8);
		archive = buildArchive();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", png);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/serverlist.txt") ? list : path.equals("/data/arr_data_game") ? archive
					: path.endsWith(".png") ? png.toByteArray() : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		http.start();
		ServerSocket server = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in: http://127.0.0.1:" + httpPort + "/ and game server 127.0.0.1:" + tcpPort);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/**
	 * One client: reads packets ([type][short size][data], [-80][type][short size][deflated data]
	 * or [-128][type][int size][deflated data]) and answers each.
	 */
	static void serve(Socket s) {
		String user = null;
		Hero hero = null;
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				int type = in.readByte();
				boolean deflated = type == -80 || type == -128;
				int size;
				if (deflated) {
					int form = type;
					type = in.readByte();
					size = form == -80 ? in.readUnsignedShort() : in.readInt();
				} else {
					size = in.readUnsignedShort();
				}
				byte[] data = in.readNBytes(size);
				DataInputStream p = new DataInputStream(new ByteArrayInputStream(deflated ? inflate(data) : data));
				int sub = type == -123 || type == -124 ? p.readByte() : 0;
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream r = new DataOutputStream(reply);
				r.writeByte(sub);
				synchronized (heroes) {
					if (type == -123 && sub == -127) {
						String name = readString(p), pass = readString(p);
						if (pass.equals(accounts.get(name))) {
							user = name;
							hero = null;
							r.writeByte(0);
							writeResources(r);
							writeHeroes(r, user);
						} else {
							notice(r, "Sai tài khoản hoặc mật khẩu.");
						}
					} else if (type == -124 && sub == -128 && user != null) {
						int cls = p.readByte();
						String name = readString(p).trim();
						List<Hero> mine = heroes.computeIfAbsent(user, k -> new ArrayList<>());
						if (name.isEmpty() || name.length() > 12 || cls < 0 || cls > 8) {
							notice(r, "Tên hoặc lớp không hợp lệ.");
						} else if (mine.size() >= 3) {
							notice(r, "Đã đủ số nhân vật.");
						} else if (heroes.values().stream().flatMap(List::stream).anyMatch(h -> h.name.equalsIgnoreCase(name))) {
							notice(r, "Tên đã có người dùng.");
						} else {
							Hero h = new Hero();
							h.id = nextId++;
							h.cls = cls;
							h.name = name;
							mine.add(h);
							r.writeByte(0);
							writeHeroes(r, user);
						}
					} else if (type == -124 && sub == -127 && user != null) {
						List<Hero> mine = heroes.getOrDefault(user, List.of());
						int slot = p.readByte();
						if (slot < 0 || slot >= mine.size()) {
							notice(r, "Không có nhân vật này.");
						} else {
							hero = mine.get(slot);
							r.writeByte(0);
							writeWorld(r, hero);
						}
					} else if (type == 1 && hero != null) {
						// The position is kept for the next entry into the world.
						hero.x = p.readShort();
						hero.y = p.readShort();
						System.out.println("stand-in: " + hero.name + " at " + hero.x + "," + hero.y);
						continue;
					} else {
						System.out.println("stand-in: packet " + type + "/" + sub + " not answered");
						continue;
					}
				}
				send(out, type, reply.toByteArray());
			}
		} catch (IOException e) {
			System.out.println("stand-in: client gone (" + e + ")");
		}
	}

	static void notice(DataOutputStream r, String text) throws IOException {
		r.writeByte(1);
		writeString(r, text);
	}

	/**
	 * Payloads over 99 bytes go deflated when that makes them smaller, as the client sends them.
	 */
	static void send(OutputStream out, int type, byte[] data) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		byte[] z = data;
		if (data.length > 99) {
			Deflater deflater = new Deflater(9);
			deflater.setInput(data);
			deflater.finish();
			z = new byte[data.length];
			int n = deflater.deflate(z);
			z = deflater.finished() ? Arrays.copyOf(z, n) : data;
			deflater.end();
		}
		if (z.length < data.length) {
			d.writeByte(z.length > 32767 ? -128 : -80);
			d.writeByte(type);
			if (z.length > 32767) {
				d.writeInt(z.length);
			} else {
				d.writeShort(z.length);
			}
		} else {
			z = data;
			d.writeByte(type);
			d.writeShort(data.length);
		}
		d.write(z);
		out.write(b.toByteArray());
		out.flush();
	}

	static byte[] inflate(byte[] data) throws IOException {
		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}

	static String readString(DataInputStream p) throws IOException {
		int n = p.readUnsignedByte();
		if (n == 0) {
			return p.readUTF();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(TABLE.charAt(p.readUnsignedByte()));
		}
		return sb.toString();
	}

	static void writeString(DataOutputStream d, String s) throws IOException {
		d.writeByte(0);
		d.writeUTF(s);
	}

	/**
	 * The files the client must hold: string file name (under the web root), string storage key,
	 * short check id, int size.
	 */
	static void writeResources(DataOutputStream r) throws IOException {
		r.writeShort(1);
		writeString(r, "data/arr_data_game");
		writeString(r, "arr_data_game");
		r.writeShort(1);
		r.writeInt(archive.length);
	}

	/**
	 * byte n, then per character: int id, string name, byte idChar, byte idClass, byte idhe,
	 * byte gioiTinh, short level, long exp, int hp, int hpFull, int mp, int mpFull, byte n items.
	 */
	static void writeHeroes(DataOutputStream r, String user) throws IOException {
		List<Hero> mine = heroes.getOrDefault(user, List.of());
		r.writeByte(mine.size());
		for (Hero h : mine) {
			r.writeInt(h.id);
			writeHero(r, h);
		}
	}

	static void writeHero(DataOutputStream r, Hero h) throws IOException {
		writeString(r, h.name);
		r.writeByte(h.cls);
		r.writeByte(h.cls);
		r.writeByte(h.cls % 5 + 1);
		r.writeByte(0);
		r.writeShort(1);
		r.writeLong(0);
		r.writeInt(100);
		r.writeInt(100);
		r.writeInt(50);
		r.writeInt(50);
		r.writeByte(0);
	}

	/**
	 * The player (int id, then as in the list), short x, short y; the map: short id, short width,
	 * short height; short n NPCs: short id, byte status, short template, short x, short y; short n
	 * monsters: short id, bool showName, string title, short template, short x, short y,
	 * short level, byte element, byte status, int hp, int maxHp, int exp, byte brand, byte 0 buffs.
	 */
	static void writeWorld(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.id);
		writeHero(r, h);
		r.writeShort(h.x);
		r.writeShort(h.y);
		r.writeShort(0);
		r.writeShort(1600);
		r.writeShort(800);
		r.writeShort(2);
		for (int i = 0; i < 2; i++) {
			r.writeShort(i);
			r.writeByte(0);
			r.writeShort(2 + i);
			r.writeShort(300 + 200 * i);
			r.writeShort(280);
		}
		r.writeShort(4);
		for (int i = 0; i < 4; i++) {
			r.writeShort(100 + i);
			r.writeBoolean(true);
			writeString(r, MOBS[i % 2]);
			r.writeShort(i % 2);
			r.writeShort(280 + 80 * i);
			r.writeShort(370 + 20 * (i % 2));
			r.writeShort(1 + i);
			r.writeByte(i % 5 + 1);
			r.writeByte(2);
			r.writeInt(200);
			r.writeInt(200);
			r.writeInt(10);
			r.writeByte(0);
			r.writeByte(0);
		}
	}

	/**
	 * The game-data archive, in the layout documented above DataCenter.readArrDataGame: a few
	 * items, a skill, NPCs, monsters, maps and the character tables; the other tables are empty.
	 */
	static byte[] buildArchive() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// 1. items
		String[] items = {"Kiếm gỗ", "Bình máu"};
		d.writeShort(items.length);
		for (int i = 0; i < items.length; i++) {
			writeString(d, items[i]);
			writeString(d, "");
			d.writeBoolean(i == 1);
			d.writeByte(2);
			d.writeByte(i == 0 ? 1 : 15);
			d.writeByte(-1);
			d.writeShort(200 + i);
			d.writeShort(1);
			d.writeInt(0);
			d.writeShort(-1);
			d.writeShort(-1);
		}
		// 2. item options (none), 3. skill templates, 4. skills
		d.writeShort(0);
		d.writeShort(1);
		writeString(d, "Đánh thường");
		writeString(d, "");
		d.writeShort(0);
		d.writeByte(0);
		d.writeByte(0);
		d.writeByte(0);
		d.writeShort(1);
		d.writeByte(0);
		d.writeByte(0);
		d.writeByte(10);
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(0);
		d.writeShort(0);
		d.writeByte(1);
		d.writeShort(1);
		d.writeShort(0);
		d.writeInt(1000);
		d.writeShort(10);
		d.writeShort(0);
		d.writeByte(0);
		writeString(d, "");
		// 5.-7. clan skills, skill level values, skill effects: none; 8. NPCs
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(NPCS.length);
		for (int i = 0; i < NPCS.length; i++) {
			writeString(d, NPCS[i]);
			writeString(d, "");
			d.writeInt(0);
			d.writeInt(0);
			d.writeShort(30);
			d.writeShort(60);
			d.writeShort(30);
			d.writeShort(60);
			d.writeShort(0);
			writeFrames(d, 300 + i);
		}
		// 9. monsters: four animations of frames 0 and 1
		d.writeShort(MOBS.length);
		for (int i = 0; i < MOBS.length; i++) {
			writeString(d, MOBS[i]);
			writeString(d, "");
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(2);
			d.writeInt(0);
			d.writeShort(40);
			d.writeShort(40);
			d.writeShort(60);
			d.writeShort(4);
			for (int s = 0; s < 4; s++) {
				d.writeShort(2);
				d.write(new byte[] {0, 1});
			}
			writeFrames(d, 400 + 2 * i);
			d.writeShort(0);
			d.writeShort(0);
		}
		// 10. maps
		d.writeShort(MAPS.length);
		for (String m : MAPS) {
			writeString(d, m);
			d.writeByte(0);
		}
		// 11.-13. map points, quests, daily tasks: none; 14. class names (entry 0 unused)
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			writeString(d, i == 0 ? "" : "Hệ " + i);
		}
		// 15. class sprites; 16.-20. none
		d.writeShort(9);
		for (int i = 0; i < 9; i++) {
			d.writeShort(100 + 10 * i);
		}
		for (int i = 0; i < 5; i++) {
			d.writeShort(0);
		}
		// 21. experience per level, the upgrade tables empty; 22., 23. none
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			d.writeLong(100L << i);
		}
		for (int i = 0; i < 11; i++) {
			d.writeShort(0);
		}
		return b.toByteArray();
	}

	/**
	 * Two frames of one sprite each: first, first + 1.
	 */
	static void writeFrames(DataOutputStream d, int first) throws IOException {
		d.writeShort(2);
		for (int f = 0; f < 2; f++) {
			d.writeShort(1);
			d.writeShort(first + f);
			d.writeShort(0);
			d.writeShort(0);
			d.writeByte(0);
		}
	}
}
