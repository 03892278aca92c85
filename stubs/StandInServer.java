/*
 * Stand-in for the game's two outside hosts, which can't be had here. It is not part of the game.
 * - The web host (HTTP on 127.0.0.1): /serverlist.txt names this program's TCP port,
 *   /data/arr_data_game is a small game-data archive, and every .png is a blank image (see image).
 * - The game server (TCP on 127.0.0.1), in the client's packet framing: login with the accounts of
 *   stubs/accounts.txt, the character list, creating a character (kept for the run), selecting
 *   one, entering the world (the player, a map, NPCs, monsters), moving, and the NPCs' menus;
 *   the maps' exits, walls and zones, and teleporting to an NPC; each character's items: the bag,
 *   its actions and the storage box; casting skills at the monsters (damage, death, exp, a drop,
 *   the monster's return, buffs); the other players on the map, the player menu's requests and
 *   trading between two players; each character's Auto Pro, kept with its time left.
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
import java.util.regex.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class StandInServer {
	// The protocol's short strings: a length byte, then that many indexes into this table. A length
	// byte of 0 is followed by the string as DataOutputStream.writeUTF writes it.
	static final String TABLE = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()"
			+ "aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstu"
			+ "úùủũụưứừửữựvxyýỳỷỹỵzw" + "AÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNO"
			+ "ÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
	static final String[] MAPS = {"Thôn Đá", "Rừng Tre", "Suối Ngọc", "Hang Sói"};
	// NPC templates by id, with the role shown beside the name; the client's map panel and quest
	// tracker name templates up to 102.
	static final String[] NPCS = new String[103];
	static final String[] NPC_ROLES = new String[103];
	static final String[] MOBS = {"Sói xám", "Nhím rừng"};
	// The archive's items (index = template id): their names, their types (0 to 9 are worn, in
	// the body slot of their type; the others stack; 15 and 16 are the potions auto play uses for
	// hp and mp) and the hp and mp a use of one restores.
	static final String[] ITEMS = {"Kiếm gỗ", "Bình máu", "Áo vải", "Bình mana"};
	static final int[] ITEM_TYPES = {1, 15, 2, 16};
	static final int[][] ITEM_USE = {{0, 0}, {30, 0}, {0, 0}, {0, 20}};
	// The skills: a template's name and category (1 a buff), then one row a level: template, level,
	// level needed, mp cost, cooldown (ms, also how long a buff lasts), value (the damage, or what
	// a buff adds to it).
	static final String[] SKILL_NAMES = {"Đánh thường", "Hỏa cầu", "Hộ thể"};
	static final int[] SKILL_CATEGORIES = {0, 0, 1};
	static final int[][] SKILLS = {{0, 1, 1, 0, 1000, 30}, {1, 1, 1, 5, 3000, 80}, {2, 1, 1, 10, 10000, 20}};
	// The items a monster template drops, one a kill in turn.
	static final int[][] DROPS = {{1, 0}, {1}};
	static final long RESPAWN_MILLIS = 10000;

	static class Hero {
		int id, cls;
		String name;
		short x = 400, y = 300;
		int map, zone;
		int hp = 60, hpFull = 100, mp = 50, mpFull = 50;
		short level = 1;
		// The containers (null for an empty cell), and the money in hand and in the box, both by
		// the currency type of the client's RewardDialog: 0 bạc, 1 bạc khóa, 2 vàng, 3 vàng khóa.
		Item[] bag = new Item[36], box = new Item[36], body = new Item[24], body2 = new Item[24], extend = new Item[3];
		long[] money = new long[4], boxMoney = new long[4];
		long exp;
		// The learned skills: template, level.
		Map<Integer, Integer> skills = new TreeMap<>(Map.of(0, 1, 1, 1, 2, 1));
		int currentSkill;
		// The buffs: option code, duration, start time, value.
		List<long[]> buffs = new ArrayList<>();
		// The trade: whom this character asked, its partner once open, its locked offer of bạc
		// (-1 before it locks) and bag cells, and whether it confirmed.
		Hero asked, partner;
		int offerGold = -1;
		short[] offer;
		boolean confirmed;
		// Auto Pro: whether it is on, when its time runs out, and its settings.
		boolean pro;
		long proEnds;
		String proSettings = "";
	}

	/**
	 * An item in a container: its archive template and how many (1 for what is worn).
	 */
	static class Item {
		int template, count;

		Item(int template, int count) {
			this.template = template;
			this.count = count;
		}
	}

	static class Npc {
		int id, template, x, y;

		Npc(int id, int template, int x, int y) {
			this.id = id;
			this.template = template;
			this.x = x;
			this.y = y;
		}
	}

	static class Mob {
		int id, template, x, y, level, hp, maxHp, kills;

		Mob(int id, int template, int x, int y, int level, int maxHp) {
			this.id = id;
			this.template = template;
			this.x = x;
			this.y = y;
			this.level = level;
			this.hp = this.maxHp = maxHp;
		}

		int exp() {
			return 10 * level;
		}
	}

	/**
	 * A way to another map: stepping into the box on this map moves the character to (arriveX,
	 * arriveY) on the other.
	 */
	static class Exit {
		int map, left, top, right, bottom, arriveX, arriveY;

		Exit(int map, int left, int top, int right, int bottom, int arriveX, int arriveY) {
			this.map = map;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.arriveX = arriveX;
			this.arriveY = arriveY;
		}
	}

	/**
	 * A map of the world (its id is its index in MAPS and in the archive's map table). A wall is
	 * the x, y pairs of its closed outline, clockwise; level is the level a character needs to
	 * walk in.
	 */
	static class GameMap {
		int id, width, height, level = 1, zones = 15;
		List<Npc> npcs = new ArrayList<>();
		List<Mob> mobs = new ArrayList<>();
		List<Exit> exits = new ArrayList<>();
		List<int[]> walls = new ArrayList<>();
		// The items lying on the map: drop id, item template, x, y.
		List<int[]> drops = new ArrayList<>();

		GameMap(int id, int width, int height) {
			this.id = id;
			this.width = width;
			this.height = height;
		}
	}

	static final List<GameMap> WORLD = new ArrayList<>();

	static {
		GameMap village = new GameMap(0, 1600, 800);
		village.npcs.add(new Npc(0, 2, 300, 280));
		village.npcs.add(new Npc(1, 3, 500, 280));
		for (int i = 0; i < 4; i++) {
			village.mobs.add(new Mob(100 + i, i % 2, 280 + 80 * i, 370 + 20 * (i % 2), 1 + i, 200));
		}
		WORLD.add(village);
		GameMap forest = new GameMap(1, 1600, 800);
		GameMap spring = new GameMap(2, 1600, 800);
		GameMap cave = new GameMap(3, 1600, 800);
		WORLD.addAll(List.of(forest, spring, cave));
		cave.level = 10;
		cave.zones = 9;
		village.exits.add(new Exit(1, 1500, 340, 1560, 420, 170, 400));
		village.exits.add(new Exit(2, 40, 340, 100, 420, 1430, 400));
		village.exits.add(new Exit(3, 760, 60, 840, 140, 800, 600));
		forest.exits.add(new Exit(0, 40, 340, 100, 420, 1430, 400));
		forest.exits.add(new Exit(2, 1500, 340, 1560, 420, 170, 400));
		spring.exits.add(new Exit(1, 40, 340, 100, 420, 1430, 400));
		spring.exits.add(new Exit(0, 1500, 340, 1560, 420, 170, 400));
		cave.exits.add(new Exit(0, 760, 660, 840, 740, 800, 220));
		village.walls.add(new int[] {700, 200, 740, 200, 740, 560, 700, 560, 700, 200});
		forest.walls.add(new int[] {500, 400, 1100, 400, 1100, 440, 500, 440, 500, 400});
		spring.walls.add(new int[] {1100, 150, 1140, 150, 1140, 560, 1100, 560, 1100, 150});
		cave.walls.add(new int[] {400, 450, 1200, 450, 1200, 480, 400, 480, 400, 450});
		int[][] npcs = {{1, 99, 330, 330}, {1, 100, 600, 300}, {1, 45, 900, 550}, {1, 21, 1200, 300},
				{2, 47, 300, 300}, {2, 97, 500, 300}, {2, 102, 800, 250}, {2, 32, 1000, 300}, {2, 59, 1200, 350},
				{2, 98, 700, 720}, {2, 28, 900, 720}, {2, 93, 1100, 720}, {3, 73, 600, 300}, {3, 76, 1000, 300}};
		for (int[] n : npcs) {
			WORLD.get(n[0]).npcs.add(new Npc(10 + WORLD.get(n[0]).npcs.size() + 10 * n[0], n[1], n[2], n[3]));
		}
		for (GameMap m : List.of(forest, spring, cave)) {
			for (int i = 0; i < 4; i++) {
				m.mobs.add(new Mob(100 * m.id + 100 + i, i % 2, 250 + 350 * i, 500 + 30 * (i % 2), m.level + 2 * m.id + i, 200 * m.id + 200));
			}
		}
		Arrays.fill(NPCS, "");
		Arrays.fill(NPC_ROLES, "");
		String[][] named = {{"2", "Trưởng thôn", ""}, {"3", "Thợ rèn", ""}, {"99", "Lão Hạc", "Nhiệm vụ"},
				{"100", "Bà Tám", "Vũ khí"}, {"45", "Cô Lan", "Thuốc"}, {"21", "Thợ khảm", "Khảm ngọc"},
				{"47", "Lái đò", "Dịch chuyển"}, {"97", "Quản gia", "Gia tộc"}, {"102", "Sứ giả", "Đổi quà"},
				{"32", "Tiểu Đồng", "Tân thủ"}, {"59", "Võ sư", "Hằng ngày"}, {"98", "Trọng tài", "Đấu trường"},
				{"28", "Thủ kho", "Kho đồ"}, {"93", "Lão Mộc", "Sự kiện"}, {"73", "Thầy bói", "Bói toán"},
				{"76", "Lính canh", "Canh gác"}};
		for (String[] n : named) {
			NPCS[Integer.parseInt(n[0])] = n[1];
			NPC_ROLES[Integer.parseInt(n[0])] = n[2];
		}
	}

	/**
	 * One connected game: its account, and the character it plays once one is selected.
	 */
	static class Client {
		final OutputStream out;
		String user;
		Hero hero;

		Client(OutputStream out) {
			this.out = out;
		}

		/**
		 * A packet of the type, written by body; types -125..-123 get the sub and a result of 0
		 * first, types 2 and 3 the sub (the window or kind their requests name).
		 */
		void send(int type, int sub, Body body) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			if (type >= -125 && type <= -123 || type == 2 || type == 3) {
				d.writeByte(sub);
			}
			if (type >= -125 && type <= -123) {
				d.writeByte(0);
			}
			body.write(d);
			synchronized (this) {
				StandInServer.send(out, type, b.toByteArray());
			}
		}
	}

	interface Body {
		void write(DataOutputStream r) throws IOException;
	}

	/**
	 * The answer to one request: reads the request's fields from p and writes the reply's into r.
	 * Nothing written means no reply. A Refusal thrown instead is sent as a notice.
	 */
	interface Handler {
		void answer(Client c, DataInputStream p, DataOutputStream r) throws IOException;
	}

	/**
	 * A request that is refused: the client shows the text as the notice of Session.notice.
	 */
	static class Refusal extends RuntimeException {
		Refusal(String text) {
			super(text);
		}
	}

	static final Map<String, String> accounts = new HashMap<>();
	static final Map<String, List<Hero>> heroes = new HashMap<>();
	static final Map<Integer, Handler> handlers = new HashMap<>();
	static final List<Client> online = new ArrayList<>();
	static int nextId = 1;
	static int nextDrop = 1;
	static final Timer clock = new Timer(true);
	static byte[] archive;

	/**
	 * Handles requests of the type and sub: the byte after the type for -125..-123, and the first
	 * byte (the window or kind asked for) for 2 and 3; 0 for the other types.
	 */
	static void on(int type, int sub, Handler h) {
		handlers.put(type * 256 + sub, h);
	}

	/**
	 * Sends the packet to every client in the world on the map, but the one left out.
	 */
	static void toMap(int map, Client except, int type, int sub, Body body) throws IOException {
		for (Client o : online) {
			if (o != except && o.hero != null && o.hero.map == map) {
				o.send(type, sub, body);
			}
		}
	}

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
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/serverlist.txt") ? list : path.equals("/data/arr_data_game") ? archive
					: path.endsWith(".png") ? image(path) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		http.start();
		registerAccounts();
		registerPlayers();
		registerMaps();
		registerNpcs();
		registerItems();
		registerFight();
		registerAuto();
		ServerSocket server = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in: http://127.0.0.1:" + httpPort + "/ and game server 127.0.0.1:" + tcpPort);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/**
	 * One client: reads packets ([type][short size][data], [-80][type][short size][deflated data]
	 * or [-128][type][int size][deflated data]) and answers each through its handler. Replies of
	 * types -125..-123 start with the request's sub and a result byte (0, or 1 and the text of a
	 * refusal), those of 2 and 3 with the sub; a refused request of another type is answered with
	 * the notice as type -123 with the request's type as its sub.
	 */
	static void serve(Socket s) {
		Client c = null;
		try (s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			c = new Client(s.getOutputStream());
			synchronized (heroes) {
				online.add(c);
			}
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
				boolean extended = type >= -125 && type <= -123;
				int sub = extended || type == 2 || type == 3 ? p.readByte() : 0;
				Handler h = handlers.get(type * 256 + sub);
				if (h == null || c.user == null && !(type == -123 && sub == -127)) {
					System.out.println("stand-in: packet " + type + "/" + sub + " not answered");
					continue;
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				DataOutputStream r = new DataOutputStream(reply);
				try {
					synchronized (heroes) {
						h.answer(c, p, r);
					}
				} catch (Refusal e) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					DataOutputStream d = new DataOutputStream(b);
					d.writeByte(extended ? sub : type);
					notice(d, e.getMessage());
					synchronized (c) {
						send(c.out, extended ? type : -123, b.toByteArray());
					}
					continue;
				}
				if (reply.size() > 0) {
					c.send(type, sub, d -> d.write(reply.toByteArray()));
				}
			}
		} catch (IOException e) {
			System.out.println("stand-in: client gone (" + e + ")");
		} finally {
			synchronized (heroes) {
				online.remove(c);
				leave(c);
			}
		}
	}

	/**
	 * Login, the character list, creating and selecting a character, and moving.
	 */
	static void registerAccounts() {
		on(-123, -127, (c, p, r) -> {
			String name = readString(p), pass = readString(p);
			if (!pass.equals(accounts.get(name))) {
				throw new Refusal("Sai tài khoản hoặc mật khẩu.");
			}
			leave(c);
			c.user = name;
			c.hero = null;
			writeResources(r);
			writeHeroes(r, c.user);
		});
		on(-124, -128, (c, p, r) -> {
			int cls = p.readByte();
			String name = readString(p).trim();
			List<Hero> mine = heroes.computeIfAbsent(c.user, k -> new ArrayList<>());
			if (name.isEmpty() || name.length() > 12 || cls < 0 || cls > 8) {
				throw new Refusal("Tên hoặc lớp không hợp lệ.");
			} else if (mine.size() >= 3) {
				throw new Refusal("Đã đủ số nhân vật.");
			} else if (heroes.values().stream().flatMap(List::stream).anyMatch(h -> h.name.equalsIgnoreCase(name))) {
				throw new Refusal("Tên đã có người dùng.");
			}
			Hero h = new Hero();
			h.id = nextId++;
			h.cls = cls;
			h.name = name;
			giveStarterItems(h);
			mine.add(h);
			writeHeroes(r, c.user);
		});
		on(-124, -127, (c, p, r) -> {
			List<Hero> mine = heroes.getOrDefault(c.user, List.of());
			int slot = p.readByte();
			if (slot < 0 || slot >= mine.size()) {
				throw new Refusal("Không có nhân vật này.");
			}
			leave(c);
			c.hero = mine.get(slot);
			sendItems(c);
			writeWorld(r, c.hero);
			moved(c, -1, -1);
		});
		// Top-up (the main menu's "Nạp tiền"): billing is not had here, so nothing is ever paid.
		on(2, 72, (c, p, r) -> {
			throw new Refusal("Không thể nạp tiền ở máy chủ này.");
		});
		on(1, 0, (c, p, r) -> {
			// The position is kept for the next entry into the world.
			if (c.hero != null) {
				int map = c.hero.map, zone = c.hero.zone;
				c.hero.x = p.readShort();
				c.hero.y = p.readShort();
				useExit(c.hero, r);
				moved(c, map, zone);
				pickUp(c);
			}
		});
	}

	/**
	 * A hero who stops by an item lying on the map (a monster wanders, so within 80) picks it up
	 * into the bag, and the map is told it is gone (1: byte 4, short drop id).
	 */
	static void pickUp(Client c) throws IOException {
		Hero h = c.hero;
		List<int[]> drops = WORLD.get(h.map).drops;
		for (int[] drop : new ArrayList<>(drops)) {
			if (Math.abs(drop[2] - h.x) <= 80 && Math.abs(drop[3] - h.y) <= 80 && addToBag(h, new Item(drop[1], 1))) {
				drops.remove(drop);
				toMap(h.map, null, 1, 0, d -> {
					d.writeByte(4);
					d.writeShort(drop[0]);
				});
				sendItems(c);
			}
		}
	}

	/**
	 * Other players, and the requests made to one by name: each client in the world is told of the
	 * others in its map and zone as type 1 (the move's type): byte 2 and the player as writePlayer
	 * writes it when one arrives, byte 1, int id, short x, short y when one moves, byte 0 and
	 * int id when one leaves.
	 */
	static void registerPlayers() {
		on(15, 0, (c, p, r) -> tell(player(c, readString(p)), 15, c.hero.name + " muốn kết bạn với bạn."));
		on(16, 0, (c, p, r) -> tell(player(c, readString(p)), 16, c.hero.name + " mời bạn vào nhóm."));
		on(24, 0, (c, p, r) -> tell(player(c, readString(p)), 24, c.hero.name + " thách đấu với bạn."));
		on(17, 0, (c, p, r) -> player(c, readString(p)));
		on(26, 0, (c, p, r) -> player(c, readString(p)));
		on(18, 0, askTrade(18));
		on(86, 0, askTrade(86));
		on(82, 0, (c, p, r) -> {
			Hero h = c.hero, o = h.partner;
			int gold = p.readInt();
			short[] offer = new short[p.readByte()];
			for (int i = 0; i < offer.length; i++) {
				offer[i] = p.readShort();
			}
			if (o == null || h.offerGold >= 0) {
				return;
			}
			h.offerGold = gold;
			h.offer = offer;
			checkOffer(h);
			clientOf(o).send(82, 0, d -> {
				d.writeInt(gold);
				d.writeByte(offer.length);
				for (short slot : offer) {
					writeItem(d, h.bag[slot], slot);
				}
			});
		});
		on(81, 0, (c, p, r) -> {
			Hero h = c.hero, o = h.partner;
			if (o == null || h.offerGold < 0 || o.offerGold < 0 || h.confirmed) {
				return;
			}
			h.confirmed = true;
			clientOf(o).send(81, 0, d -> {
			});
			if (o.confirmed) {
				checkOffer(h);
				checkOffer(o);
				swap(h, o);
				endTrade(h);
			}
		});
		on(83, 0, (c, p, r) -> endTrade(c.hero));
	}

	static Client clientOf(Hero h) {
		for (Client o : online) {
			if (o.hero == h) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The locked offer must still be the hero's: as much bạc, the items in their bag cells, and
	 * room in the partner's bag for them. Else the trade ends with the refusal.
	 */
	static void checkOffer(Hero h) throws IOException {
		Hero o = h.partner;
		String refusal = h.offerGold > h.money[0] || h.offerGold < 0 ? "Không đủ bạc" : null;
		for (int i = 0; i < h.offer.length; i++) {
			short slot = h.offer[i];
			boolean twice = false;
			for (int k = 0; k < i; k++) {
				twice |= h.offer[k] == slot;
			}
			if (slot < 0 || slot >= h.bag.length || h.bag[slot] == null || twice) {
				refusal = "Không có vật phẩm này.";
			}
		}
		if (refusal == null && o.offer != null
				&& Arrays.stream(o.bag).filter(Objects::isNull).count() + o.offer.length < h.offer.length) {
			refusal = o.name + ": hành trang đã đầy.";
		}
		if (refusal != null) {
			endTrade(h);
			throw new Refusal(refusal);
		}
	}

	/**
	 * Each side's offered items and bạc go to the other.
	 */
	static void swap(Hero h, Hero o) {
		List<Item> fromH = new ArrayList<>(), fromO = new ArrayList<>();
		for (short slot : h.offer) {
			fromH.add(h.bag[slot]);
			h.bag[slot] = null;
		}
		for (short slot : o.offer) {
			fromO.add(o.bag[slot]);
			o.bag[slot] = null;
		}
		fromH.forEach(item -> addToBag(o, item));
		fromO.forEach(item -> addToBag(h, item));
		h.money[0] += o.offerGold - h.offerGold;
		o.money[0] += h.offerGold - o.offerGold;
	}

	/**
	 * Ends the hero's trade, done or not: both sides' windows close (83) and get their containers.
	 */
	static void endTrade(Hero h) throws IOException {
		Hero o = h.partner;
		if (o == null) {
			return;
		}
		for (Hero t : new Hero[] {h, o}) {
			t.partner = null;
			t.offerGold = -1;
			t.offer = null;
			t.confirmed = false;
			Client tc = clientOf(t);
			if (tc != null) {
				tc.send(83, 0, d -> {
				});
				sendItems(tc);
			}
		}
	}

	/**
	 * The online client that plays the named character, other than c; else a refusal.
	 */
	static Client player(Client c, String name) {
		for (Client o : online) {
			if (o != c && o.hero != null && o.hero.name.equals(name)) {
				return o;
			}
		}
		throw new Refusal(name + " không trực tuyến.");
	}

	/**
	 * A notice the client shows at once, as a refusal of a request of type sub would be shown.
	 */
	static void tell(Client o, int sub, String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeByte(sub);
		notice(d, text);
		synchronized (o) {
			send(o.out, -123, b.toByteArray());
		}
	}

	/**
	 * A trade request (string name) to a player in the same map and zone: that player is asked
	 * (byte 0 and the asker's name, in the request's type); if that player had asked first, the
	 * trade opens on both sides (byte 1 and the partner's name).
	 */
	static Handler askTrade(int type) {
		return (c, p, r) -> {
			Client o = player(c, readString(p));
			if (o.hero.map != c.hero.map || o.hero.zone != c.hero.zone) {
				throw new Refusal(o.hero.name + " không ở gần đây.");
			} else if (c.hero.partner != null || o.hero.partner != null) {
				throw new Refusal("Đang giao dịch.");
			} else if (o.hero.asked != c.hero) {
				c.hero.asked = o.hero;
				o.send(type, 0, d -> {
					d.writeByte(0);
					writeString(d, c.hero.name);
				});
				return;
			}
			o.hero.asked = null;
			c.hero.partner = o.hero;
			o.hero.partner = c.hero;
			r.writeByte(1);
			writeString(r, o.hero.name);
			o.send(type, 0, d -> {
				d.writeByte(1);
				writeString(d, c.hero.name);
			});
		};
	}

	/**
	 * Auto play and each character's Auto Pro, which stays on while its time lasts: 8 (auto
	 * switched on) is answered with how the Auto Pro stands (string, empty while off); -123/-47
	 * (byte action: 0 off, 1 on with the settings, 2 new settings, 3 an hour more; string
	 * settings), 48 (start, while time is left), 49 (stop) and -123/-41 (go on, as 48) with its
	 * state: bool on, bool kept (the settings are kept while on), int when its time runs out (in
 * seconds since 1970; 0 before any is bought).
	 */
	static void registerAuto() {
		on(8, 0, (c, p, r) -> writeString(r, proSeconds(c.hero) > 0 ? "còn " + (proSeconds(c.hero) + 59) / 60 + " phút" : ""));
		on(-123, -47, (c, p, r) -> {
			Hero h = c.hero;
			int action = p.readByte();
			String settings = readString(p);
			if (action == 0) {
				h.pro = false;
			} else if (action == 1 && h.proEnds <= System.currentTimeMillis()) {
				throw new Refusal("Auto Pro đã hết hạn, hãy gia hạn.");
			} else if (action == 3) {
				h.proEnds = Math.max(h.proEnds, System.currentTimeMillis()) + 3600000;
			} else if (action != 1 && action != 2) {
				throw new Refusal("Không có thao tác này.");
			}
			if (action == 1 || action == 2) {
				h.pro |= action == 1;
				h.proSettings = settings;
			}
			writePro(r, h);
		});
		Handler start = (c, p, r) -> {
			c.hero.pro = c.hero.proEnds > System.currentTimeMillis();
			writePro(r, c.hero);
		};
		on(48, 0, start);
		on(-123, -41, start);
		on(49, 0, (c, p, r) -> {
			c.hero.pro = false;
			writePro(r, c.hero);
		});
	}

	/**
	 * The seconds left of the hero's Auto Pro while it is on, else 0.
	 */
	static int proSeconds(Hero h) {
		return h.pro ? (int) Math.max(0, (h.proEnds - System.currentTimeMillis()) / 1000) : 0;
	}

	static void writePro(DataOutputStream r, Hero h) throws IOException {
		boolean on = h.pro && h.proEnds > System.currentTimeMillis();
		r.writeBoolean(on);
		r.writeBoolean(on);
		r.writeInt((int) (h.proEnds / 1000));
	}

	/**
	 * The client's character leaves its map, if it is in the world.
	 */
	static void leave(Client c) {
		if (c.hero == null) {
			return;
		}
		c.hero.asked = null;
		try {
			endTrade(c.hero);
			for (Client o : online) {
				if (o != c && o.hero != null && o.hero.map == c.hero.map && o.hero.zone == c.hero.zone) {
					o.send(1, 0, d -> {
						d.writeByte(0);
						d.writeInt(c.hero.id);
					});
				}
			}
		} catch (IOException e) {
			System.out.println("stand-in: " + e);
		}
	}

	/**
	 * The client's character has stepped, or come from the map and zone given (-1 when it enters
	 * the world): the players it left are told it left, those where it is now that it arrived or
	 * where it walks.
	 */
	static void moved(Client c, int map, int zone) throws IOException {
		Hero h = c.hero;
		boolean stayed = h.map == map && h.zone == zone;
		for (Client o : online) {
			if (o == c || o.hero == null) {
				continue;
			} else if (o.hero.map == h.map && o.hero.zone == h.zone) {
				o.send(1, 0, d -> {
					d.writeByte(stayed ? 1 : 2);
					if (stayed) {
						d.writeInt(h.id);
						d.writeShort(h.x);
						d.writeShort(h.y);
					} else {
						writePlayer(d, h);
					}
				});
			} else if (!stayed && o.hero.map == map && o.hero.zone == zone) {
				o.send(1, 0, d -> {
					d.writeByte(0);
					d.writeInt(h.id);
				});
			}
		}
	}

	/**
	 * The zones of the map (-6), changing zone (-7: byte zone), teleporting to an NPC (30: short
	 * template) and where an NPC is (31: short template, answered with short map, short template).
	 * A map or zone change is answered with the new place as writeMap writes it. Two of the NPCs
	 * the map panel lists get a menu.
	 */
	static void registerMaps() {
		NPC_MENUS.put(99, new Menu("Việc lớn của làng đều qua tay ta.",
				new Choice("Hỏi đường", say("Qua Thôn Đá về phía bắc là Hang Sói, đủ cấp 10 hãy vào."))));
		NPC_MENUS.put(47, new Menu("Đò sang làng khác, có lên không?",
				new Choice("Hỏi đường", say("Rừng Tre ở phía tây, Thôn Đá ở phía đông."))));
		on(-6, 0, (c, p, r) -> {
			GameMap m = WORLD.get(c.hero.map);
			r.writeByte(c.hero.zone);
			r.writeShort((int) online.stream().filter(o -> o.hero != null && o.hero.map == m.id).count());
			r.writeByte(m.zones);
			for (int z = 0; z < m.zones; z++) {
				int zone = z;
				r.writeShort((int) online.stream().filter(o -> o.hero != null && o.hero.map == m.id && o.hero.zone == zone).count());
			}
		});
		on(-7, 0, (c, p, r) -> {
			int zone = p.readByte();
			if (zone < 0 || zone >= WORLD.get(c.hero.map).zones) {
				throw new Refusal("Không có khu vực này.");
			}
			int before = c.hero.zone;
			c.hero.zone = zone;
			writeMap(r, c.hero);
			moved(c, c.hero.map, before);
		});
		on(30, 0, (c, p, r) -> {
			int[] at = findNpc(c.hero, p.readShort());
			int map = c.hero.map, zone = c.hero.zone;
			if (at[0] != c.hero.map) {
				c.hero.map = at[0];
				c.hero.zone = 0;
			}
			c.hero.x = (short) (at[1] + 40);
			c.hero.y = (short) at[2];
			writeMap(r, c.hero);
			moved(c, map, zone);
		});
		on(31, 0, (c, p, r) -> {
			int template = p.readShort();
			r.writeShort(findNpc(c.hero, template)[0]);
			r.writeShort(template);
		});
	}

	/**
	 * The map and place of an NPC of the template, on the character's map first.
	 */
	static int[] findNpc(Hero h, int template) {
		List<GameMap> maps = new ArrayList<>(WORLD);
		maps.add(0, WORLD.get(h.map));
		for (GameMap m : maps) {
			for (Npc n : m.npcs) {
				if (n.template == template) {
					return new int[] {m.id, n.x, n.y};
				}
			}
		}
		throw new Refusal("Không tìm thấy NPC này.");
	}

	/**
	 * A character standing in an exit's box goes to the exit's map, if its level is enough, and
	 * the answer is byte 3 and the new place.
	 */
	static void useExit(Hero h, DataOutputStream r) throws IOException {
		for (Exit e : WORLD.get(h.map).exits) {
			if (h.x >= e.left && h.x <= e.right && h.y >= e.top && h.y <= e.bottom) {
				if (h.level < WORLD.get(e.map).level) {
					throw new Refusal("Cần đạt cấp " + WORLD.get(e.map).level + " để vào " + MAPS[e.map] + ".");
				}
				h.map = e.map;
				h.zone = 0;
				h.x = (short) e.arriveX;
				h.y = (short) e.arriveY;
				r.writeByte(3);
				writeMap(r, h);
				return;
			}
		}
	}

	/**
	 * int id, the character as writeHero writes it, short x, short y.
	 */
	static void writePlayer(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.id);
		writeHero(r, h);
		r.writeShort(h.x);
		r.writeShort(h.y);
	}

	/**
	 * A menu of an NPC, or the second level of one of its options: the message, and the options in
	 * the order shown.
	 */
	static class Menu {
		final String message;
		final List<Choice> choices = new ArrayList<>();

		Menu(String message, Choice... choices) {
			this.message = message;
			this.choices.addAll(List.of(choices));
		}
	}

	/**
	 * An option of a menu: its label, and what choosing it sends, or the second level it opens.
	 */
	static class Choice {
		final String label;
		final Answer answer;
		final Menu nested;

		Choice(String label, Answer answer) {
			this.label = label;
			this.answer = answer;
			this.nested = null;
		}

		Choice(String label, Menu nested) {
			this.label = label;
			this.answer = null;
			this.nested = nested;
		}
	}

	/**
	 * What choosing an option sends: the reply that opens its window, of that window's own request
	 * type (window() for the client's windows that need no data), or what the NPC says (say()).
	 */
	interface Answer {
		void send(Client c, Npc npc) throws IOException;
	}

	// The NPCs' menus, by NPC template.
	static final Map<Integer, Menu> NPC_MENUS = new HashMap<>();

	static {
		NPC_MENUS.put(2, new Menu("Thôn Đá chào người mới. Cần gì cứ hỏi ta.",
				new Choice("Hỏi chuyện", new Menu("Muốn biết về nơi nào?",
						new Choice("Thôn Đá", say("Thôn Đá là nơi mọi lữ khách bắt đầu hành trình.")),
						new Choice("Rừng Tre", say("Rừng Tre có sói xám và nhím rừng, đi đâu cũng phải cẩn thận.")))),
				new Choice("Cài đặt trò chơi", window(900)),
				new Choice("Rương đồ", (c, npc) -> sendBox(c))));
		NPC_MENUS.put(3, new Menu("Lò rèn lúc nào cũng đỏ lửa.",
				new Choice("Xem hành trang", window(200)),
				new Choice("Nghề rèn", say("Sắt tốt phải nung ba lần, rèn ba lần."))));
	}

	/**
	 * A window of the client that needs no data, by the id of its ChoiceDialog local action: 53,
	 * short id.
	 */
	static Answer window(int id) {
		return (c, npc) -> c.send(53, 0, r -> r.writeShort(id));
	}

	/**
	 * What the NPC says: its menu packet with the text and no options.
	 */
	static Answer say(String text) {
		return (c, npc) -> c.send(28, 0, r -> writeMenu(r, npc, new Menu(text)));
	}

	/**
	 * Talking to an NPC (28) and choosing an option of its menu (53).
	 */
	static void registerNpcs() {
		on(28, 0, (c, p, r) -> {
			Npc npc = npcOf(c, p.readShort());
			writeMenu(r, npc, NPC_MENUS.get(npc.template));
		});
		on(53, 0, (c, p, r) -> {
			Npc npc = npcOf(c, p.readShort());
			Choice choice = choose(NPC_MENUS.get(npc.template), p.readByte());
			if (choice.nested != null) {
				choice = choose(choice.nested, p.readByte());
			}
			choice.answer.send(c, npc);
		});
	}

	/**
	 * Casting a skill (61): the damage to the monster, its death with exp and a drop, its return
	 * after RESPAWN_MILLIS, and buffs. The caster and the others on the map get the same answer.
	 */
	static void registerFight() {
		on(61, 0, (c, p, r) -> {
			Hero h = c.hero;
			int template = p.readShort();
			int id = p.available() > 0 ? p.readShort() : -1;
			int[] skill = Arrays.stream(SKILLS).filter(s -> s[0] == template && s[1] == h.skills.getOrDefault(template, 0)).findFirst()
					.orElseThrow(() -> new Refusal("Chưa học kỹ năng này."));
			Mob target = WORLD.get(h.map).mobs.stream().filter(m -> m.id == id).findFirst().orElse(null);
			boolean buff = SKILL_CATEGORIES[template] == 1;
			if (h.mp < skill[3]) {
				throw new Refusal("Không đủ MP để dùng " + SKILL_NAMES[template]);
			} else if (!buff && target == null) {
				throw new Refusal("Không có mục tiêu.");
			} else if (!buff && target.hp <= 0) {
				throw new Refusal("Mục tiêu đã chết.");
			}
			long now = System.currentTimeMillis();
			h.buffs.removeIf(b -> now - b[2] >= b[1]);
			h.mp -= skill[3];
			List<int[]> drops = new ArrayList<>();
			Mob mob = buff ? null : target;
			if (buff) {
				h.buffs.add(new long[] {0, skill[4], now, skill[5]});
			} else {
				// The skill's value, with what the buffs add, less twice the monster's level; a
				// monster that lives strikes back for its level, leaving the hero 1 hp at least.
				int damage = skill[5] - 2 * mob.level;
				for (long[] b : h.buffs) {
					damage += b[3];
				}
				mob.hp = Math.max(0, mob.hp - Math.max(1, damage));
				if (mob.hp > 0) {
					h.hp = Math.max(1, h.hp - mob.level);
				} else {
					h.exp += mob.exp();
					h.level = (short) levelOf(h.exp);
					drops.add(new int[] {nextDrop++, DROPS[mob.template][mob.kills++ % DROPS[mob.template].length], mob.x, mob.y});
					WORLD.get(h.map).drops.addAll(drops);
					respawn(h.map, mob);
				}
			}
			Body result = d -> {
				d.writeByte(0);
				d.writeInt(h.id);
				d.writeShort(template);
				d.writeInt(h.hp);
				d.writeInt(h.mp);
				d.writeShort(h.level);
				d.writeLong(h.exp);
				d.writeByte(h.buffs.size());
				for (long[] b : h.buffs) {
					d.writeShort((int) b[0]);
					d.writeInt((int) b[1]);
					d.writeLong(now - b[2]);
					d.writeInt((int) b[3]);
				}
				d.writeShort(mob == null ? -1 : mob.id);
				if (mob != null) {
					d.writeInt(mob.hp);
					d.writeByte(drops.size());
					for (int[] drop : drops) {
						d.writeShort(drop[0]);
						d.writeShort(drop[1]);
					}
				}
			};
			toMap(h.map, c, 61, 0, result);
			result.write(r);
		});
	}

	/**
	 * The NPC of that id on the hero's map, if it has a menu.
	 */
	static Npc npcOf(Client c, int id) {
		for (Npc n : c.hero == null ? List.<Npc>of() : WORLD.get(c.hero.map).npcs) {
			if (n.id == id && NPC_MENUS.containsKey(n.template)) {
				return n;
			}
		}
		throw new Refusal("Người này không có gì để nói.");
	}

	static Choice choose(Menu menu, int index) {
		if (index < 0 || index >= menu.choices.size()) {
			throw new Refusal("Không có lựa chọn này.");
		}
		return menu.choices.get(index);
	}

	/**
	 * short actionCode (the NPC's id, which a choice sends back), string message, byte n, n options;
	 * a nested option goes as "label#message#,option,option", as ChoiceDialog reads it.
	 */
	static void writeMenu(DataOutputStream r, Npc npc, Menu menu) throws IOException {
		r.writeShort(npc.id);
		writeString(r, menu.message);
		r.writeByte(menu.choices.size());
		for (Choice choice : menu.choices) {
			String label = choice.label;
			if (choice.nested != null) {
				label += "#" + choice.nested.message + "#";
				for (Choice sub : choice.nested.choices) {
					label += "," + sub.label;
				}
			}
			writeString(r, label);
		}
	}

	/**
	 * The bag, its actions and the storage box. Each answer is the changed containers: the bag's
	 * in writeItems' layout, the box's in writeBox's.
	 */
	static void registerItems() {
		on(-56, 0, (c, p, r) -> writeItems(r, c.hero));
		on(4, 0, (c, p, r) -> {
			use(c.hero, container(c.hero, p.readByte()), p.readShort());
			writeItems(r, c.hero);
		});
		on(112, 0, (c, p, r) -> {
			use(c.hero, c.hero.extend, p.readByte());
			writeItems(r, c.hero);
		});
		on(36, 0, (c, p, r) -> {
			short slot = p.readShort();
			if (!worn(at(c.hero.bag, slot).template)) {
				throw new Refusal("Vật phẩm này không mặc được.");
			}
			use(c.hero, c.hero.bag, slot);
			writeItems(r, c.hero);
		});
		on(111, 0, (c, p, r) -> {
			short slot = p.readShort();
			at(c.hero.bag, slot);
			c.hero.bag[slot] = null;
			writeItems(r, c.hero);
		});
		on(118, 0, (c, p, r) -> {
			// A part of the stack goes to a cell of its own.
			short slot = p.readShort(), count = p.readShort();
			Item item = at(c.hero.bag, slot);
			int free = Arrays.asList(c.hero.bag).indexOf(null);
			if (count <= 0 || count >= item.count) {
				throw new Refusal("Số lượng không hợp lệ");
			} else if (free < 0) {
				throw new Refusal("Hành trang đã đầy.");
			}
			item.count -= count;
			c.hero.bag[free] = new Item(item.template, count);
			writeItems(r, c.hero);
		});
		on(2, 98, (c, p, r) -> {
			sort(c.hero.bag);
			writeItems(r, c.hero);
		});
		on(115, 0, (c, p, r) -> {
			move(c.hero.bag, p.readShort(), c.hero.box, "Rương đã đầy.");
			writeBox(r, c.hero);
		});
		on(114, 0, (c, p, r) -> {
			move(c.hero.box, p.readShort(), c.hero.bag, "Hành trang đã đầy.");
			writeBox(r, c.hero);
		});
		on(-123, -82, (c, p, r) -> {
			sort(c.hero.box);
			writeBox(r, c.hero);
		});
		on(-123, -45, (c, p, r) -> {
			int type = p.readByte(), amount = p.readInt();
			if (type < 0 || type > 3 || amount <= 0 || amount > c.hero.boxMoney[type]) {
				throw new Refusal("Trong rương không đủ tiền.");
			}
			c.hero.boxMoney[type] -= amount;
			c.hero.money[type] += amount;
			writeBox(r, c.hero);
		});
		on(6, 0, (c, p, r) -> r.writeByte(p.readByte()));
	}

	/**
	 * A new character's things: a weapon and a coat, a stack of potions of each kind, money in
	 * hand and in the box.
	 */
	static void giveStarterItems(Hero h) {
		addToBag(h, new Item(0, 1));
		addToBag(h, new Item(2, 1));
		addToBag(h, new Item(1, 5));
		h.extend[0] = new Item(3, 3);
		h.money[0] = 5000;
		h.money[2] = 1000;
		h.boxMoney[0] = 2000;
	}

	static boolean worn(int template) {
		return ITEM_TYPES[template] <= 9;
	}

	/**
	 * Puts the item into the hero's bag (onto a stack of its kind, or into the first free cell);
	 * false when the bag is full. Send the client its changed containers with sendItems.
	 */
	static boolean addToBag(Hero h, Item item) {
		return put(item, h.bag);
	}

	/**
	 * Sends the client its hero's containers and money, as the bag window's -56 is answered.
	 */
	static void sendItems(Client c) throws IOException {
		c.send(-56, 0, r -> writeItems(r, c.hero));
	}

	/**
	 * Opens the storage box on the client, as its sort is answered.
	 */
	static void sendBox(Client c) throws IOException {
		c.send(-123, -82, r -> writeBox(r, c.hero));
	}

	static boolean put(Item item, Item[] into) {
		int free = -1;
		for (int i = into.length - 1; i >= 0; i--) {
			if (into[i] == null) {
				free = i;
			} else if (into[i].template == item.template && !worn(item.template)) {
				into[i].count += item.count;
				return true;
			}
		}
		if (free >= 0) {
			into[free] = item;
		}
		return free >= 0;
	}

	static Item[] container(Hero h, int code) {
		Item[][] all = {h.bag, h.box, h.body, h.body2, h.extend};
		if (code < 0 || code >= all.length) {
			throw new Refusal("Không có vật phẩm này.");
		}
		return all[code];
	}

	/**
	 * The item in the cell; an empty or missing cell is refused.
	 */
	static Item at(Item[] items, int slot) {
		if (slot < 0 || slot >= items.length || items[slot] == null) {
			throw new Refusal("Không có vật phẩm này.");
		}
		return items[slot];
	}

	/**
	 * Using what is worn puts it on, in the body slot of its type (what was there takes its cell);
	 * using one of a stack restores what its kind restores.
	 */
	static void use(Hero h, Item[] items, int slot) {
		Item item = at(items, slot);
		int[] restores = ITEM_USE[item.template];
		if (worn(item.template)) {
			items[slot] = h.body[ITEM_TYPES[item.template]];
			h.body[ITEM_TYPES[item.template]] = item;
			return;
		} else if (restores[0] == 0 && restores[1] == 0) {
			throw new Refusal("Vật phẩm này không dùng được.");
		}
		h.hp = Math.min(h.hpFull, h.hp + restores[0]);
		h.mp = Math.min(h.mpFull, h.mp + restores[1]);
		if (--item.count == 0) {
			items[slot] = null;
		}
	}

	static void move(Item[] from, int slot, Item[] to, String full) {
		if (!put(at(from, slot), to)) {
			throw new Refusal(full);
		}
		from[slot] = null;
	}

	/**
	 * The filled cells to the front, by template.
	 */
	static void sort(Item[] items) {
		List<Item> kept = Arrays.stream(items).filter(Objects::nonNull).sorted(Comparator.comparingInt(i -> i.template)).toList();
		Arrays.fill(items, null);
		for (int i = 0; i < kept.size(); i++) {
			items[i] = kept.get(i);
		}
	}

	/**
	 * int hp, int mp, long money by currency type (bạc, bạc khóa, vàng, vàng khóa), then the bag,
	 * box, body, second body and extension bag, each as short length and an item per cell.
	 */
	static void writeItems(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.hp);
		r.writeInt(h.mp);
		for (long m : h.money) {
			r.writeLong(m);
		}
		for (Item[] items : new Item[][] {h.bag, h.box, h.body, h.body2, h.extend}) {
			r.writeShort(items.length);
			for (int i = 0; i < items.length; i++) {
				writeItem(r, items[i], i);
			}
		}
	}

	/**
	 * The containers, then the money in the box: long bạc, int bạc khóa, int vàng, int vàng khóa.
	 */
	static void writeBox(DataOutputStream r, Hero h) throws IOException {
		writeItems(r, h);
		r.writeLong(h.boxMoney[0]);
		for (int i = 1; i < 4; i++) {
			r.writeInt((int) h.boxMoney[i]);
		}
	}

	/**
	 * As ItemInstance.readFrom reads it: short template (-1 for none), bool premium, long expiry,
	 * then for what is worn byte element (0, none), byte level, string options, else int count;
	 * short cell.
	 */
	static void writeItem(DataOutputStream r, Item item, int cell) throws IOException {
		if (item == null) {
			r.writeShort(-1);
			return;
		}
		r.writeShort(item.template);
		r.writeBoolean(false);
		r.writeLong(-1);
		if (worn(item.template)) {
			r.writeByte(0);
			r.writeByte(0);
			writeString(r, "");
		} else {
			r.writeInt(item.count);
		}
		r.writeShort(cell);
	}

	/**
	 * The monster comes back with all its hp, and the map is told (61: byte 1, the monster).
	 */
	static void respawn(int map, Mob mob) {
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (heroes) {
					mob.hp = mob.maxHp;
					try {
						toMap(map, null, 61, 0, d -> {
							d.writeByte(1);
							writeMob(d, mob);
						});
					} catch (IOException e) {
						System.out.println("stand-in: " + e);
					}
				}
			}
		}, RESPAWN_MILLIS);
	}

	/**
	 * The level that the exp reaches, by the archive's experience table.
	 */
	static int levelOf(long exp) {
		int level = 0;
		for (int i = 0; i < 10 && exp >= levelExp(i); i++) {
			exp -= levelExp(i);
			level++;
		}
		return level;
	}

	static long levelExp(int i) {
		return i == 0 ? 0 : 100L << i;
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
	 * short check id, int size. They are the archive and the world map with its marker.
	 */
	static void writeResources(DataOutputStream r) throws IOException {
		r.writeShort(3);
		writeString(r, "data/arr_data_game");
		writeString(r, "arr_data_game");
		r.writeShort(1);
		r.writeInt(archive.length);
		for (int i = 0; i < 2; i++) {
			writeString(r, "mapmini/" + i + ".png");
			writeString(r, "mapmini_" + i);
			r.writeShort(2 + i);
			r.writeInt(image("/mapmini/" + i + ".png").length);
		}
	}

	/**
	 * A blank image: a map's picture (img/x<zoom>/map/<id>.png) at an eighth of the map's size
	 * times the zoom, the world map (mapmini/0.png) at 600x320, any other 1x1.
	 */
	static byte[] image(String path) throws IOException {
		Matcher m = Pattern.compile(".*/x(\\d+)/map/(\\d+)\\.png").matcher(path);
		int w = 1, h = 1;
		if (m.matches() && Integer.parseInt(m.group(2)) < WORLD.size()) {
			w = WORLD.get(Integer.parseInt(m.group(2))).width / 8 * Integer.parseInt(m.group(1));
			h = WORLD.get(Integer.parseInt(m.group(2))).height / 8 * Integer.parseInt(m.group(1));
		} else if (path.equals("/mapmini/0.png")) {
			w = 600;
			h = 320;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", png);
		return png.toByteArray();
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
		r.writeShort(h.level);
		r.writeLong(h.exp);
		r.writeInt(h.hp);
		r.writeInt(h.hpFull);
		r.writeInt(h.mp);
		r.writeInt(h.mpFull);
		r.writeByte((int) Arrays.stream(h.body).filter(Objects::nonNull).count());
		for (int i = 0; i < h.body.length; i++) {
			if (h.body[i] != null) {
				r.writeByte(i);
				writeItem(r, h.body[i], i);
			}
		}
	}

	/**
	 * byte n, then per skill: short template, byte level; short the current skill.
	 */
	static void writeSkills(DataOutputStream r, Hero h) throws IOException {
		r.writeByte(h.skills.size());
		for (Map.Entry<Integer, Integer> s : h.skills.entrySet()) {
			r.writeShort(s.getKey());
			r.writeByte(s.getValue());
		}
		r.writeShort(h.currentSkill);
	}

	/**
	 * The player (int id, then as in the list), its skills, then the map as writeMap writes it.
	 */
	static void writeWorld(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.id);
		writeHero(r, h);
		writeSkills(r, h);
		writeMap(r, h);
	}

	/**
	 * The character's place: short x, short y; its map: short id, short width, short height,
	 * byte zone; short n exits: short map, short left, short top, short right, short bottom;
	 * short n walls: byte n points, n times short x, short y; short n NPCs: short id, byte status,
	 * short template, short x, short y; short n monsters: short id, bool showName, string title,
	 * short template, short x, short y, short level, byte element, byte status, int hp,
	 * int maxHp, int exp, byte brand, byte 0 buffs; short n other players there as writePlayer
	 * writes them.
	 */
	static void writeMap(DataOutputStream r, Hero h) throws IOException {
		GameMap m = WORLD.get(h.map);
		r.writeShort(h.x);
		r.writeShort(h.y);
		r.writeShort(m.id);
		r.writeShort(m.width);
		r.writeShort(m.height);
		r.writeByte(h.zone);
		r.writeShort(m.exits.size());
		for (Exit e : m.exits) {
			r.writeShort(e.map);
			r.writeShort(e.left);
			r.writeShort(e.top);
			r.writeShort(e.right);
			r.writeShort(e.bottom);
		}
		r.writeShort(m.walls.size());
		for (int[] wall : m.walls) {
			r.writeByte(wall.length / 2);
			for (int v : wall) {
				r.writeShort(v);
			}
		}
		r.writeShort(m.npcs.size());
		for (Npc n : m.npcs) {
			r.writeShort(n.id);
			r.writeByte(0);
			r.writeShort(n.template);
			r.writeShort(n.x);
			r.writeShort(n.y);
		}
		r.writeShort(m.mobs.size());
		for (Mob mob : m.mobs) {
			writeMob(r, mob);
		}
		List<Hero> players = online.stream().map(o -> o.hero).filter(o -> o != null && o != h && o.map == h.map && o.zone == h.zone).toList();
		r.writeShort(players.size());
		for (Hero o : players) {
			writePlayer(r, o);
		}
	}

	static void writeMob(DataOutputStream r, Mob mob) throws IOException {
		r.writeShort(mob.id);
		r.writeBoolean(true);
		writeString(r, MOBS[mob.template]);
		r.writeShort(mob.template);
		r.writeShort(mob.x);
		r.writeShort(mob.y);
		r.writeShort(mob.level);
		r.writeByte(mob.id % 5 + 1);
		r.writeByte(mob.hp > 0 ? 2 : 4);
		r.writeInt(mob.hp);
		r.writeInt(mob.maxHp);
		r.writeInt(mob.exp());
		r.writeByte(0);
		r.writeByte(0);
	}

	/**
	 * The game-data archive, in the layout documented above DataCenter.readArrDataGame: a few
	 * items, the buffs' option, skills with their effects, NPCs, monsters with their hit effect,
	 * maps, the character tables and a projectile's map block; the other tables are empty.
	 */
	static byte[] buildArchive() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// 1. items
		d.writeShort(ITEMS.length);
		for (int i = 0; i < ITEMS.length; i++) {
			writeString(d, ITEMS[i]);
			writeString(d, "");
			d.writeBoolean(!worn(i));
			d.writeByte(2);
			d.writeByte(ITEM_TYPES[i]);
			d.writeByte(-1);
			d.writeShort(200 + i);
			d.writeShort(1);
			d.writeInt(0);
			d.writeShort(-1);
			d.writeShort(-1);
		}
		// 2. item options: the buffs' option; 3. skill templates, 4. skills, one row a level
		d.writeShort(1);
		writeString(d, "Tấn công +#");
		d.writeByte(0);
		d.writeByte(0);
		writeString(d, "");
		d.writeShort(SKILL_NAMES.length);
		for (int i = 0; i < SKILL_NAMES.length; i++) {
			writeString(d, SKILL_NAMES[i]);
			writeString(d, "");
			d.writeShort(i);
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(SKILL_CATEGORIES[i]);
			d.writeShort(SKILLS[i][4] / 1000);
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(10);
			d.writeShort(0);
		}
		d.writeShort(SKILLS.length);
		for (int[] s : SKILLS) {
			d.writeShort(0);
			d.writeShort(s[0]);
			d.writeByte(s[1]);
			d.writeShort(s[2]);
			d.writeShort(s[3]);
			d.writeInt(s[4]);
			d.writeShort(s[5]);
			d.writeShort(0);
			d.writeByte(SKILL_CATEGORIES[s[0]] == 1 ? 0 : 1);
			writeString(d, "");
		}
		// 5., 6. clan skills, skill level values: none; 7. skill effects, one a skill template
		// (SkillEffect's id), then the monsters' hit effect: one hit each
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(SKILL_NAMES.length + 1);
		for (int i = 0; i <= SKILL_NAMES.length; i++) {
			d.writeByte(0);
			d.writeShort(1);
			d.writeByte(i);
			writeString(d, "");
			writeString(d, "");
			d.writeShort(0);
			d.writeShort(0);
			d.writeShort(0);
		}
		// 8. NPCs
		d.writeShort(NPCS.length);
		for (int i = 0; i < NPCS.length; i++) {
			writeString(d, NPCS[i]);
			writeString(d, NPC_ROLES[i]);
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
			// hit effects: the projectile of map block 0, the last skill effect
			d.writeShort(1);
			d.writeShort(0);
			d.writeShort(1);
			d.writeShort(SKILL_NAMES.length);
		}
		// 10. maps: those of WORLD, then the other maps the map panel names (70 to 88)
		d.writeShort(89);
		for (int i = 0; i < 89; i++) {
			writeString(d, i < MAPS.length ? MAPS[i] : "Vùng " + i);
			d.writeByte(0);
		}
		// 11. the maps' points on the world map (mapmini_0: 300x160 at zoom 2)
		int[][] points = {{0, 150, 90}, {1, 230, 90}, {2, 70, 90}, {3, 150, 35}};
		d.writeShort(points.length);
		for (int[] point : points) {
			d.writeShort(point[0]);
			d.writeShort(point[1]);
			d.writeShort(point[2]);
		}
		// 12.-13. quests, daily tasks: none; 14. class names (entry 0 unused)
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			writeString(d, i == 0 ? "" : "Hệ " + i);
		}
		// 15. class sprites; 16. none; 17. the item types worn on the body; 18. none; 19. map
		// blocks: a projectile that flies straight, 6 a tick; 20. none
		d.writeShort(9);
		for (int i = 0; i < 9; i++) {
			d.writeShort(100 + 10 * i);
		}
		d.writeShort(0);
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			d.writeByte(i);
		}
		d.writeShort(0);
		d.writeShort(1);
		d.write(new byte[] {0, 0, 6, 0, 0, 0});
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(1);
		d.writeShort(500);
		d.writeShort(0);
		// 21. experience per level, the upgrade tables empty; 22., 23. none
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			d.writeLong(levelExp(i));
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
