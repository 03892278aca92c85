/*
 * Stand-in for the game's two outside hosts, which can't be had here. It is not part of the game.
 * - The web host (HTTP on 127.0.0.1): /serverlist.txt names this program's TCP port,
 *   /data/arr_data_game is a small game-data archive, /infoTheThang and /infoTheVV the welfare
 *   cards' prices and gifts, every .png is a blank image (see image), /voice/<n> takes (POST) and
 *   gives back a voice recording, and /sg188/ holds the mod update texts; /refuse?file=<path> has
 *   it refuse one path for a while, /clock?skip=<seconds> moves its clock on.
 * - The game server (TCP on 127.0.0.1), in the client's packet framing: login with the accounts of
 *   stubs/accounts.txt, the character list, creating a character (kept for the run), selecting
 *   one, entering the world (the player, a map, NPCs, monsters), moving, and the NPCs' menus;
 *   the maps' exits, walls and zones, and teleporting to an NPC; each character's items: the bag,
 *   its actions and the storage box; casting skills at the monsters (damage, death, exp, a drop,
 *   the monster's return, buffs); the other players on the map, the player menu's requests and
 *   trading between two players; chat (lines and voice); the event schedule, welfare, the lucky
 *   wheel, gift codes and the prompts of the events' NPC; the character sheet (stats and points,
 *   titles, costume, innate, viewing a character, learning and choosing skills); the shops, the
 *   premium shop and the market; the characters' mailboxes (a welcome mail, sending mail with
 *   bạc and an item, reading, claiming, deleting); the quests (taking one, its steps, handing it
 *   back for its reward) and the side quests, counted as monsters die and paid on their hand-back;
 *   friends, enemies and parties; clans (founding one, joining, the clan window's requests, the clan
 *   chat channel); the item workshop at the smith (enhancing, combining and dismantling with stones,
 *   gems, and the other windows of his menu by plain rules); each character's Auto Pro, kept with
 *   its time left, and its notice when that runs out; the rankings, the events' reward groups, duels
 *   and their prizes; the exchange of vàng for bạc khóa.
 * Start it from the project root, then the game with LANGLA_WEB=http://127.0.0.1:<httpPort>/ :
 *     java stubs/StandInServer.java [httpPort] [tcpPort]
 */
import com.sun.net.httpserver.HttpExchange;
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
	// How fast the monsters of every template move.
	static final int MOB_SPEED = 2;
	// The archive's items (index = template id): their names, their types (0 to 9 are worn, in
	// the body slot of their type; the others stack, but for the workshop's stones of type 21; 17
	// and 18 are the potions auto play drinks for hp and mp) and the hp and mp a use of one restores. The stones are the templates of their rank in the
	// client's lists (4 to 7: "Đá cấp 5" to "Đá cấp 8"). The table goes on to the ids the client
	// names (the events' items, the workshop's gems; the others blank).
	static final String[] ITEMS = Arrays.copyOf(new String[] {"Kiếm gỗ", "Bình máu", "Áo vải", "Bình mana", "Đá cấp 5", "Đá cấp 6",
			"Đá cấp 7", "Đá cấp 8"}, 600);
	static final int[] ITEM_TYPES = Arrays.copyOf(new int[] {1, 17, 2, 18, 21, 21, 21, 21}, 600);
	static final int[][] ITEM_USE = Arrays.copyOf(new int[][] {{0, 0}, {30, 0}, {0, 0}, {0, 20}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}, 600);

	static {
		String[] named = {"8:Tinh thạch", "163:Rương sự kiện", "164:Túi bạc", "174:Mảnh trang bị", "175:Mảnh vũ khí", "176:Vé quay",
				"191:Huy hiệu", "192:Cờ thưởng", "216:Rương gia tộc", "218:Ngọc bội", "248:Thẻ đấu trường", "310:Bùa hộ mệnh",
				"354:Lồng đèn", "428:Trứng linh thú", "476:Bình trà", "562:Gỗ quý", "564:Sắt quý", "566:Da quý", "599:Danh hiệu thủ thành"};
		for (int i = 8; i < ITEMS.length; i++) {
			ITEMS[i] = "";
			ITEM_TYPES[i] = 15;
			ITEM_USE[i] = new int[2];
		}
		for (String n : named) {
			ITEMS[Integer.parseInt(n.split(":")[0])] = n.split(":")[1];
		}
	}


	// The shops' goods, from id 9 on: name and type.
	static {
		String[] goods = {"Kiếm sắt:1", "Giáp da:2", "Quạt giấy:1", "Ngựa chiến:34", "Đá Hỏa:21", "Đá Thủy:21", "Đá Phong:21",
				"Đá Lôi:21", "Đá Thổ:21", "Rương may mắn:16", "Kiếm ngọc:1", "Áo choàng:5", "Bình máu lớn:17", "Thẻ đổi tên:16"};
		for (int i = 0; i < goods.length; i++) {
			ITEMS[9 + i] = goods[i].split(":")[0];
			ITEM_TYPES[9 + i] = Integer.parseInt(goods[i].split(":")[1]);
		}
		ITEM_USE[21] = new int[] {100, 0};
	}

	// The skills: a template's name and category (1 a buff), then one row a level: template, level,
	// level needed, mp cost, cooldown (ms, also how long a buff lasts), value (the damage, or what
	// a buff adds to it).
	static final String[] SKILL_NAMES = {"Đánh thường", "Hỏa cầu", "Hộ thể"};
	static final int[] SKILL_CATEGORIES = {0, 0, 1};
	static final int[][] SKILLS = {{0, 1, 1, 0, 1000, 30}, {1, 1, 1, 5, 3000, 80}, {2, 1, 1, 10, 10000, 20}, {1, 2, 1, 6, 3000, 120},
			{2, 2, 5, 12, 10000, 30}};
	// The items a monster template drops, one a kill in turn.
	static final int[][] DROPS = {{1, 0}, {1}};
	static final long RESPAWN_MILLIS = 10000;

	static class Hero {
		int id, cls;
		String name;
		short x = 400, y = 300;
		int map, zone;
		int hp = 60, mp = 50;
		short level = 1;
		// Until when (in seconds) its chat lines may take a colour; a new character has a week.
		long colorChatUntil = now() / 1000 + 7 * 24 * 3600;
		// The containers (null for an empty cell), and the money in hand and in the box, both by
		// the currency type of the client's RewardDialog: 0 bạc, 1 bạc khóa, 2 vàng, 3 vàng khóa.
		Item[] bag = new Item[36], box = new Item[36], body = new Item[24], body2 = new Item[24], extend = new Item[3];
		long[] money = new long[4], boxMoney = new long[4];
		// Events: when it was made (its online time here), the welfare rewards claimed, the cards
		// bought (-1 none), the gift codes used, and the wheel's prize held: row (-1 none), type, slot.
		long since = now(), monthlyCard = -1, permanentCard = -1;
		Set<Integer> claimed = new HashSet<>();
		Set<String> codes = new HashSet<>();
		int[] wheel = {-1, 0, 0};
		// The gem sockets opened beyond an item's own (GemUpgradeDialog2's stoneCount).
		int sockets;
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
		// The character sheet: the points added to each stat (strength, agility, vitality, spirit),
		// the skill levels learned, the chosen title (-1 none), the costume mask, whether the info
		// is hidden, the innate (-1 none) and how many times it was opened; the tailed-beast
		// skills' items.
		int[] added = new int[4];
		int learned, title = -1, costume, innate = -1, innateOpens;
		boolean hidden;
		final long born = now() / 1000;
		Item[] beasts = new Item[6];
		// The mailbox.
		List<Mail> mails = new ArrayList<>();
		// The quest (an index of QUESTS), its step (-1 before it is taken) and the progress in it;
		// of the side quests, the monster level of the round of kills and the kills in it, and the
		// monster template of the beast to hunt.
		int quest, step = -1, progress;
		int roundLevel = 1, roundKills, beast = 1;
		boolean beastDone;
		// Its friends (name, and whether close) and enemies, by name; its party, the party it asked
		// to join and the player who invited it.
		Map<String, Boolean> friends = new LinkedHashMap<>();
		List<String> enemies = new ArrayList<>();
		Party party, askedTo;
		Hero inviter;
		// Auto Pro: whether it is on, when its time runs out, and its settings.
		boolean pro;
		long proEnds;
		String proSettings = "";
		// The duel: whom this character challenged, the duel it fights, and the arena's prizes it
		// took (by label).
		Hero challenged;
		Duel duel;
		Set<String> prizes = new HashSet<>();
	}

	/**
	 * A party: its members (at most 5), the leader first, and whether it is locked to those who
	 * ask to join.
	 */
	static class Party {
		final List<Hero> members = new ArrayList<>();
		boolean locked;
	}

	// The titles every character holds, and how long each lasts from the character's creation
	// (seconds, -1 for ever); the innates a random open gives in turn.
	static final String[] TITLES = {"Tân thủ", "Thợ săn"};
	static final long[] TITLE_SECONDS = {-1, 30L * 24 * 3600};
	static final String[] INNATES = {"Tấn công", "Chí mạng"};

	/**
	 * An item in a container: its archive template and how many (1 for what is worn).
	 */
	static class Item {
		int template, count;
		// What is worn: its enhancement level and its options, "id,value[,max,level];..." as
		// ItemInstance keeps them.
		int level;
		String options = "";

		Item(int template, int count) {
			this.template = template;
			this.count = count;
		}
	}

	/**
	 * A mail in a character's box: who sent it, whether it was read, the money it brings by
	 * currency type (as a hero's), the item it brings (null for none) and until when it is kept, in
	 * seconds.
	 */
	static class Mail {
		int id = nextMail++;
		boolean read;
		String from, subject, body;
		long[] money = new long[4];
		Item item;
		long expires = now() / 1000 + 30 * 24 * 3600;

		Mail(String from, String subject, String body) {
			this.from = from;
			this.subject = subject;
			this.body = body;
		}

		boolean brings() {
			return item != null || Arrays.stream(money).anyMatch(m -> m > 0);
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
		// The path its last voice recording is uploaded to.
		String voice;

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
	static final List<Party> parties = new ArrayList<>();
	// The voice recordings uploaded to the web host, by path; null until the upload.
	static final Map<String, byte[]> voices = Collections.synchronizedMap(new HashMap<>());
	static String web;
	static int nextId = 1;
	static int nextDrop = 1;
	static int nextMail = 1;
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
					: cardInfo(path) != null ? cardInfo(path) : path.endsWith(".png") ? image(path) : voices.get(path);
			if (ex.getRequestMethod().equals("POST") && voices.containsKey(path)) {
				voices.put(path, body = ex.getRequestBody().readAllBytes());
			}
			reply(ex, body);
		});
		registerWeb(http);
		http.start();
		web = "http://127.0.0.1:" + httpPort;
		registerAccounts();
		registerPlayers();
		registerMaps();
		registerNpcs();
		registerItems();
		registerFight();
		registerChat();
		registerSocial();
		registerEvents();
		registerSheet();
		registerShops();
		registerExchange();
		registerMail();
		registerQuests();
		registerClans();
		registerWorkshop();
		registerAuto();
		registerRankings();
		registerDuel();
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
			h.mails.add(welcomeMail());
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
			c.send(43, 0, d -> writeFriends(d, c.hero));
			sendMails(c, "");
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
	 * The web host's answer: the body, or 404 without one or for the refused path.
	 */
	static void reply(HttpExchange ex, byte[] body) throws IOException {
		if (ex.getRequestURI().getPath().equals(refused)) {
			body = null;
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// The mod's versions, oldest first, with what each brought.
	static final String[][] MOD_NOTES = {{"1.0", "Tự đánh quái với Auto Pro.\nTự nhặt vật phẩm đã chọn."},
			{"1.1", "Phím tắt đặt trong phần cài đặt.\nBản đồ nhỏ hiện NPC."}};
	// The path that the web host refuses, or null.
	static volatile String refused;
	// How far the stand-in's clock was moved on, in ms.
	static volatile long skipped;

	/**
	 * The stand-in's clock: the time, moved on by what /clock skipped.
	 */
	static long now() {
		return System.currentTimeMillis() + skipped;
	}

	/**
	 * The mod update texts: /sg188/checkmod.txt names the latest version, /sg188/text_mod/<v>.txt
	 * holds what version v brought. /refuse?file=<path> makes the web host refuse that path (for
	 * trying a failed download) until /refuse comes without it. /clock?skip=<seconds> moves the
	 * stand-in's clock on (for trying what time brings, such as the Auto Pro's hour running out).
	 */
	static void registerWeb(HttpServer http) {
		http.createContext("/sg188/", ex -> {
			String path = ex.getRequestURI().getPath();
			String text = path.equals("/sg188/checkmod.txt") ? MOD_NOTES[MOD_NOTES.length - 1][0] : null;
			for (String[] mod : MOD_NOTES) {
				if (path.equals("/sg188/text_mod/" + mod[0] + ".txt")) {
					text = mod[1];
				}
			}
			reply(ex, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/refuse", ex -> {
			String query = ex.getRequestURI().getQuery();
			refused = query != null && query.startsWith("file=") ? "/" + query.substring(5) : null;
			reply(ex, ("refused: " + refused + "\n").getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/clock", ex -> {
			String query = ex.getRequestURI().getQuery();
			skipped += query != null && query.startsWith("skip=") ? Long.parseLong(query.substring(5)) * 1000 : 0;
			reply(ex, ("clock: " + new Date(now()) + "\n").getBytes(StandardCharsets.UTF_8));
		});
	}

	/**
	 * Mail: each character keeps its box, which answers 96 [short id] (the mail is read),
	 * 95 [short id] (what it brings goes into the bag and the money, which follow), 88 [short n]
	 * [short id]×n (mails that bring nothing more are deleted) and -123/-50 (all that the box
	 * brings and the bag can hold is taken). 87 [string recipient][string subject][string body]
	 * [int bạc][short bag cell or -1] sends a mail for a fee of 10 bạc and 1% of the bạc: the bạc
	 * and the item go from the sender into the recipient's box; the sender gets its bag and money,
	 * then 87 with the recipient's name and its box, the recipient, when online, 87 with its box;
	 * a client entering the world gets that too.
	 */
	static void registerMail() {
		on(96, 0, (c, p, r) -> {
			mail(c.hero, p.readShort()).read = true;
			writeMails(r, c.hero);
		});
		on(95, 0, (c, p, r) -> {
			if (!claim(c.hero, mail(c.hero, p.readShort()))) {
				throw new Refusal("Hành trang đã đầy.");
			}
			sendItems(c);
			writeMails(r, c.hero);
		});
		on(-123, -50, (c, p, r) -> {
			c.hero.mails.forEach(m -> claim(c.hero, m));
			sendItems(c);
			writeMails(r, c.hero);
		});
		on(88, 0, (c, p, r) -> {
			List<Mail> gone = new ArrayList<>();
			for (int n = p.readShort(); n > 0; n--) {
				gone.add(mail(c.hero, p.readShort()));
			}
			if (gone.stream().anyMatch(Mail::brings)) {
				throw new Refusal("Vẫn còn phần thưởng chưa nhận");
			}
			c.hero.mails.removeAll(gone);
			writeMails(r, c.hero);
		});
		on(87, 0, (c, p, r) -> {
			String name = readString(p).trim(), subject = readString(p), body = readString(p);
			int gold = p.readInt(), cell = p.readShort();
			long most = Math.max(0, (c.hero.money[0] - 10) * 100 / 101);
			Hero to = heroes.values().stream().flatMap(List::stream).filter(h -> h.name.equalsIgnoreCase(name)).findFirst().orElse(null);
			if (to == null) {
				throw new Refusal("Không có người nhận này.");
			} else if (gold < 0 || gold > most) {
				throw new Refusal("Bạn chỉ có thể gửi tối đa " + most + " bạc");
			}
			Mail m = new Mail(c.hero.name, subject, body);
			if (cell >= 0) {
				m.item = at(c.hero.bag, cell);
				c.hero.bag[cell] = null;
			}
			m.money[0] = gold;
			c.hero.money[0] -= gold + 10 + gold / 100;
			to.mails.add(m);
			sendItems(c);
			sendMails(c, to.name);
			for (Client o : online) {
				if (o != c && o.hero == to) {
					sendMails(o, "");
				}
			}
		});
	}

	/**
	 * What a new character finds in its box.
	 */
	static Mail welcomeMail() {
		Mail m = new Mail("Trưởng thôn", "Chào mừng", "Chào mừng đến Thôn Đá! Quà tân thủ gửi kèm thư này.");
		m.money[0] = 1000;
		m.item = new Item(3, 5);
		return m;
	}

	static Mail mail(Hero h, int id) {
		return h.mails.stream().filter(m -> m.id == id).findFirst().orElseThrow(() -> new Refusal("Không có thư này."));
	}

	/**
	 * What the mail brings goes into the hero's bag and money; false, and it stays, when the bag
	 * has no room for its item.
	 */
	static boolean claim(Hero h, Mail m) {
		if (m.item != null && !addToBag(h, m.item)) {
			return false;
		}
		m.item = null;
		for (int i = 0; i < 4; i++) {
			h.money[i] += m.money[i];
			m.money[i] = 0;
		}
		return true;
	}

	/**
	 * 87: string the recipient of the client's mail that went out (empty when the box comes
	 * with mail), then its box as writeMails writes it.
	 */
	static void sendMails(Client c, String sentTo) throws IOException {
		c.send(87, 0, d -> {
			writeString(d, sentTo);
			writeMails(d, c.hero);
		});
	}

	/**
	 * short n, then per mail as PlayerData.read reads it: short id, bool read, string sender,
	 * string subject, string body, int bạc, int bạc khóa, int vàng, long vàng khóa, long 0, int
	 * the time it expires (in seconds), the item as writeItem writes it. Expired mail is dropped.
	 */
	static void writeMails(DataOutputStream r, Hero h) throws IOException {
		h.mails.removeIf(m -> m.expires < now() / 1000);
		r.writeShort(h.mails.size());
		for (Mail m : h.mails) {
			r.writeShort(m.id);
			r.writeBoolean(m.read);
			writeString(r, m.from);
			writeString(r, m.subject);
			writeString(r, m.body);
			for (int i = 0; i < 3; i++) {
				r.writeInt((int) m.money[i]);
			}
			r.writeLong(m.money[3]);
			r.writeLong(0);
			r.writeInt((int) m.expires);
			writeItem(r, m.item, 0);
		}
	}

	/**
	 * Chat, 27: byte channel, string text, and on the whisper channel (6) string name. A line goes
	 * as 27 [channel][speaker][text] to everyone in the speaker's map and zone (channel 0), to the
	 * named player and back to the speaker (6), to the speaker's clan (4) or party (5), or to
	 * everyone in the world (the others).
	 * Voice, -123/-33 [bool uploaded]: false is answered with [false][a URL of the web host that
	 * takes the recording]; true, once the recording is there, sends [true][that URL] to the
	 * others on the speaker's map.
	 */
	static void registerChat() {
		on(27, 0, (c, p, r) -> {
			int channel = p.readByte();
			String text = readString(p);
			List<Client> to = new ArrayList<>();
			if (c.hero == null) {
				return;
			}
			if (channel == 4 && clanOf(c.hero) == null) {
				throw new Refusal("Bạn chưa có gia tộc.");
			} else if (channel == 5 && c.hero.party == null) {
				throw new Refusal("Bạn chưa có nhóm.");
			} else if (channel == 6) {
				String name = readString(p);
				online.stream().filter(o -> o.hero != null && o.hero.name.equals(name)).forEach(to::add);
				if (to.isEmpty()) {
					throw new Refusal(name + " không trực tuyến.");
				} else if (!to.contains(c)) {
					to.add(c);
				}
			}
			for (Client o : channel == 6 ? to : online) {
				if (o.hero != null && (channel != 0 || o.hero.map == c.hero.map && o.hero.zone == c.hero.zone)
						&& (channel != 4 || clanOf(o.hero) == clanOf(c.hero)) && (channel != 5 || o.hero.party == c.hero.party)) {
					o.send(27, 0, d -> {
						d.writeByte(channel);
						writeString(d, c.hero.name);
						writeString(d, text);
					});
				}
			}
		});
		on(-123, -33, (c, p, r) -> {
			if (!p.readBoolean()) {
				c.voice = "/voice/" + voices.size();
				voices.put(c.voice, null);
				r.writeBoolean(false);
				writeString(r, web + c.voice);
			} else if (c.hero != null && voices.get(c.voice) != null) {
				String url = web + c.voice;
				toMap(c.hero.map, c, -123, -33, d -> {
					d.writeBoolean(true);
					writeString(d, url);
				});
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
		on(17, 0, (c, p, r) -> writeView(r, player(c, readString(p)).hero));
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

	static final String PRO_OVER = "Auto Pro đã hết hạn, hãy gia hạn.";

	/**
	 * Auto play and each character's Auto Pro, which stays on while its time lasts: 8 (auto
	 * switched on) is answered with how the Auto Pro stands (string, empty while off); -123/-47
	 * (byte action: 0 off, 1 on with the settings, 2 new settings, 3 an hour more; string
	 * settings), 48 (start, while time is left), 49 (stop) and -123/-41 (go on, as 48) with its
	 * state: bool on, bool kept (the settings are kept while on), int when its time runs out (in
	 * seconds since 1970; 0 before any is bought). When its time runs out while on, it goes off
	 * with a notice (-89: string text), checked each second for the characters in the world.
	 */
	static void registerAuto() {
		on(8, 0, (c, p, r) -> writeString(r, proSeconds(c.hero) > 0 ? "còn " + (proSeconds(c.hero) + 59) / 60 + " phút" : ""));
		on(-123, -47, (c, p, r) -> {
			Hero h = c.hero;
			int action = p.readByte();
			String settings = readString(p);
			if (action == 0) {
				h.pro = false;
			} else if (action == 1 && h.proEnds <= now()) {
				throw new Refusal(PRO_OVER);
			} else if (action == 3) {
				h.proEnds = Math.max(h.proEnds, now()) + 3600000;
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
			c.hero.pro = c.hero.proEnds > now();
			writePro(r, c.hero);
		};
		on(48, 0, start);
		on(-123, -41, start);
		on(49, 0, (c, p, r) -> {
			c.hero.pro = false;
			writePro(r, c.hero);
		});
		// The notice closed: nothing to answer.
		on(-89, 0, (c, p, r) -> {
		});
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (heroes) {
					for (Client c : online) {
						if (c.hero != null && c.hero.pro && c.hero.proEnds <= now()) {
							c.hero.pro = false;
							try {
								c.send(-89, 0, d -> writeString(d, PRO_OVER));
							} catch (IOException e) {
								System.out.println("stand-in: " + e);
							}
						}
					}
				}
			}
		}, 1000, 1000);
	}

	/**
	 * The seconds left of the hero's Auto Pro while it is on, else 0.
	 */
	static int proSeconds(Hero h) {
		return h.pro ? (int) Math.max(0, (h.proEnds - now()) / 1000) : 0;
	}

	static void writePro(DataOutputStream r, Hero h) throws IOException {
		boolean on = h.pro && h.proEnds > now();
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
		c.hero.asked = c.hero.challenged = null;
		try {
			endTrade(c.hero);
			if (c.hero.duel != null) {
				endDuel(c.hero.duel, c.hero.duel.other(c.hero));
			}
			if (c.hero.party != null) {
				leaveParty(c.hero, 44);
			}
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

	// A ranking gives its first page; the stand-in is server 1 of the server list, so the server
	// filter of the level ranking (1 to 3; the client offers it there only) keeps its characters
	// for 1 and none for the others.
	static final int RANKING_PAGE = 50, SERVER = 1;
	static final long OPENED = now(), DAY = 86400000L;

	/**
	 * A reward of an event: its label (rewards of one label are shown together), the duels a
	 * character must win for it at the arena (0 for the other events), and the item it gives.
	 */
	record Prize(String label, int wins, int template, int count) {
	}

	/**
	 * An event's reward group: name, description (paragraphs split by a literal \n), start and end
	 * (ms, -1 unset) and its rewards.
	 */
	record RewardGroup(String name, String description, long start, long end, Prize... prizes) {
	}

	static final Prize[] ARENA = {new Prize("Thắng 1 trận", 1, 192, 1), new Prize("Thắng 3 trận", 3, 191, 2),
			new Prize("Thắng 5 trận", 5, 248, 1)};
	static final RewardGroup[] REWARD_GROUPS = {
			new RewardGroup("Đấu trường", "Thách đấu người chơi khác.\\nThắng đủ số trận thì gặp Trọng tài ở Suối Ngọc nhận thưởng.", OPENED,
					OPENED + 7 * DAY, ARENA),
			new RewardGroup("Lôi đài", "Lên lôi đài thách đấu, người thắng nhận thưởng.", OPENED + DAY, OPENED + 8 * DAY,
					new Prize("Hạng 1", 0, 564, 1), new Prize("Hạng 1", 0, 428, 1), new Prize("Hạng 2 - 10", 0, 218, 1)),
			new RewardGroup("Bang chiến", "Các gia tộc tranh tài, gia tộc thắng nhận thưởng lớn.", -1, -1, new Prize("Gia tộc thắng", 0, 216, 1),
					new Prize("Tham gia", 0, 163, 2))};

	/**
	 * The rankings (-22: byte category, byte server filter): 0 level, 1 wealth, 2 power of the
	 * characters held, the best first; 3 and 6 the clans by level, 7 by funds, 8 by power; the
	 * other categories (fame, the events') rank nothing here. The arena's (-54) ranks the characters by duels won. The event reward groups
	 * (-123/-57), the arena's group (-123/-55), and the arena's prizes, taken at the referee
	 * (-123/-92: string label). The referee's menu opens the ranking windows, the list of duels
	 * and the prizes.
	 */
	static void registerRankings() {
		on(-22, 0, (c, p, r) -> {
			int category = p.readByte(), server = p.readByte();
			if (category == 3 || category >= 6 && category <= 8) {
				int kind = category == 3 ? 0 : category - 6;
				List<Clan> clans = CLANS.stream().sorted(Comparator.comparingLong(k -> -clanValue(k, kind))).limit(RANKING_PAGE).toList();
				r.writeShort(clans.size());
				for (Clan k : clans) {
					Hero leader = k.members.stream().filter(m -> m.rank == 5).findFirst().get().hero;
					writeString(r, k.name);
					r.writeInt(k.level);
					r.writeLong(kind == 0 ? k.level : clanValue(k, kind));
					r.writeInt(leader.cls);
					writeString(r, leader.name);
					writeString(r, "");
				}
				return;
			}
			List<Hero> ranked = category > 2 || category == 0 && server > 0 && server != SERVER ? List.of()
					: heroes.values().stream().flatMap(List::stream).sorted(Comparator.comparingLong(h -> -rankValue(h, category)))
							.limit(RANKING_PAGE).toList();
			r.writeShort(ranked.size());
			for (Hero h : ranked) {
				writeRow(r, h, category == 0 ? h.level : rankValue(h, category), clanOf(h) == null ? "" : clanOf(h).name);
			}
		});
		on(-54, 0, (c, p, r) -> {
			List<Hero> ranked = heroes.values().stream().flatMap(List::stream).filter(h -> wins(h) > 0)
					.sorted(Comparator.comparingLong(h -> -wins(h))).limit(RANKING_PAGE).toList();
			r.writeShort(ranked.size());
			for (Hero h : ranked) {
				writeRow(r, h, wins(h), clientOf(h) != null ? "Trực tuyến" : "Ngoại tuyến");
			}
		});
		on(-123, -57, (c, p, r) -> {
			r.writeByte(REWARD_GROUPS.length);
			for (RewardGroup g : REWARD_GROUPS) {
				writeGroup(r, g);
			}
		});
		on(-123, -55, (c, p, r) -> writeGroup(r, REWARD_GROUPS[0]));
		on(-123, -92, (c, p, r) -> {
			String label = readString(p);
			Prize prize = Arrays.stream(ARENA).filter(x -> x.label.equals(label)).findFirst().orElseThrow(() -> new Refusal("Không có phần thưởng này."));
			if (c.hero.prizes.contains(label)) {
				throw new Refusal("Đã nhận phần thưởng này.");
			} else if (wins(c.hero) < prize.wins) {
				throw new Refusal("Cần thắng " + prize.wins + " trận để nhận.");
			}
			give(c.hero, prize.template, prize.count);
			c.hero.prizes.add(label);
			sendItems(c);
			tell(c, -92, "Nhận được " + prize.count + " " + ITEMS[prize.template] + ".");
		});
		NPC_MENUS.put(98, new Menu("Đấu trường lúc nào cũng đông. Muốn xem gì?",
				new Choice("Bảng xếp hạng", window(15)),
				new Choice("Xếp hạng cao thủ", window(210)),
				new Choice("Xếp hạng đấu trường", window(211)),
				new Choice("Xếp hạng đồng hành", window(212)),
				new Choice("Danh sách thi đấu", (c, npc) -> c.send(24, 0, r -> {
					r.writeByte(3);
					writeDuels(r);
				})),
				new Choice("Phần thưởng thi đấu", (c, npc) -> c.send(-123, -92, r -> writePrizes(r, c.hero)))));
	}

	/**
	 * A character's value in a ranking: 0 its exp (its level follows from it), 1 its wealth (the
	 * bạc and vàng in hand and in the box), 2 its power (attack, hp, mp and defence as the
	 * character sheet shows them).
	 */
	static long rankValue(Hero h, int category) {
		if (category == 0) {
			return h.exp;
		} else if (category == 1) {
			return Arrays.stream(h.money).sum() + Arrays.stream(h.boxMoney).sum();
		}
		int[] v = statValues(h);
		return v[0] + v[1] + v[2] + v[3];
	}

	/**
	 * A clan's value in a ranking: 0 its level, then its exp, 1 its funds, 2 its members' power.
	 */
	static long clanValue(Clan k, int kind) {
		return kind == 0 ? k.level * 1000000000L + k.exp : kind == 1 ? k.funds : k.members.stream().mapToLong(m -> rankValue(m.hero, 2)).sum();
	}

	/**
	 * A row of a ranking, as ItemRecord2.readList reads it: the name, the level, the value, the
	 * class and the last column's text.
	 */
	static void writeRow(DataOutputStream r, Hero h, long value, String last) throws IOException {
		writeString(r, h.name);
		r.writeInt(h.level);
		r.writeLong(value);
		r.writeInt(h.cls);
		writeString(r, last);
		writeString(r, "");
	}

	/**
	 * As QuestSelectDialog.readGroups reads one group: name, description, long start, long end,
	 * byte n, then per reward its label and item.
	 */
	static void writeGroup(DataOutputStream r, RewardGroup g) throws IOException {
		writeString(r, g.name);
		writeString(r, g.description);
		r.writeLong(g.start);
		r.writeLong(g.end);
		r.writeByte(g.prizes.length);
		for (Prize x : g.prizes) {
			writeString(r, x.label);
			writeItem(r, new Item(x.template, x.count), 0);
		}
	}

	/**
	 * The arena's prizes as QuestRewardDialog reads them: short n, then per prize string the
	 * item's name, int count, int how far the hero is (%), int duels won, int duels needed,
	 * string the label its "Nhận" sends.
	 */
	static void writePrizes(DataOutputStream r, Hero h) throws IOException {
		r.writeShort(ARENA.length);
		for (Prize x : ARENA) {
			writeString(r, ITEMS[x.template]);
			r.writeInt(x.count);
			r.writeInt(Math.min(100, 100 * wins(h) / x.wins));
			r.writeInt(wins(h));
			r.writeInt(x.wins);
			writeString(r, x.label);
		}
	}

	/**
	 * The duels, as VersusListDialog reads them after the duel's byte 3: short n, then per duel short its number, string
	 * the challenger, string the challenged, int the result (1 the challenger won, 2 it lost, 0
	 * not over or a draw).
	 */
	static void writeDuels(DataOutputStream r) throws IOException {
		r.writeShort(DUELS.size());
		for (int i = 0; i < DUELS.size(); i++) {
			r.writeShort(i + 1);
			writeString(r, DUELS.get(i).b.name);
			writeString(r, DUELS.get(i).a.name);
			r.writeInt(DUELS.get(i).result());
		}
	}

	/**
	 * A duel (-123/-40: short its number), as DuelWaitDialog reads it: int the seconds left, string
	 * its fighters, byte n, then a row a zone of its map up to its own, each the last duel there
	 * (string challenger, string challenged, byte the result, as writeDuels writes it).
	 */
	static void writeMatch(Client c, DataInputStream p, DataOutputStream r) throws IOException {
		int number = p.readShort();
		if (number < 1 || number > DUELS.size()) {
			throw new Refusal("Không có trận đấu này.");
		}
		Duel duel = DUELS.get(number - 1);
		r.writeInt(duel.over ? 0 : (int) (DUEL_SECONDS - (now() - duel.start) / 1000));
		writeString(r, duel.b.name + " - " + duel.a.name);
		r.writeByte(duel.zone + 1);
		for (int zone = 0; zone <= duel.zone; zone++) {
			int z = zone;
			Duel there = DUELS.stream().filter(d -> d.map == duel.map && d.zone == z).reduce((first, last) -> last).orElse(null);
			writeString(r, there == null ? "" : there.b.name);
			writeString(r, there == null ? "" : there.a.name);
			r.writeByte(there == null ? 0 : there.result());
		}
	}

	static int wins(Hero h) {
		return (int) DUELS.stream().filter(d -> d.winner == h).count();
	}

	// How long a duel lasts at most (seconds), and the duels fought, in order.
	static final int DUEL_SECONDS = 180;
	static final List<Duel> DUELS = new ArrayList<>();

	/**
	 * A duel: a is the one who accepted, b the challenger; the map and zone it is fought in, when it
	 * began, and once it is over its winner (null for a draw).
	 */
	static class Duel {
		final Hero a, b;
		final int map, zone;
		final long start = now();
		boolean over;
		Hero winner;

		Duel(Hero a, Hero b) {
			this.a = a;
			this.b = b;
			this.map = a.map;
			this.zone = a.zone;
		}

		Hero other(Hero h) {
			return h == a ? b : a;
		}

		/**
		 * 1 the challenger won, 2 it lost, 0 not over or a draw.
		 */
		int result() {
			return winner == b ? 1 : winner == a ? 2 : 0;
		}
	}

	/**
	 * The duel: 24 (string name) challenges a player in the same map and zone, who is asked (24:
	 * byte 0, the challenger's name); a player who was challenged accepts by challenging back, and
	 * both are told it began (byte 1, int DUEL_SECONDS). A cast at a character (20: short skill,
	 * int id) hits only the opponent, as a cast hits a monster; every one on the map gets the
	 * answer (int caster id, short skill, its state, int target id, its state). The first whose hp
	 * runs out loses; at the time limit the one with more hp left wins. The end is told to both
	 * (byte 2, and a notice of the result). The referee's list of the duels is byte 3 and
	 * writeDuels.
	 */
	static void registerDuel() {
		on(24, 0, (c, p, r) -> {
			Client o = player(c, readString(p));
			Hero h = c.hero, t = o.hero;
			if (h.duel != null || t.duel != null) {
				throw new Refusal((h.duel != null ? h : t).name + " đang thách đấu.");
			} else if (t.map != h.map || t.zone != h.zone) {
				throw new Refusal(t.name + " không ở gần đây.");
			} else if (t.challenged != h) {
				h.challenged = t;
				o.send(24, 0, d -> {
					d.writeByte(0);
					writeString(d, h.name);
				});
				return;
			}
			t.challenged = null;
			Duel duel = new Duel(h, t);
			DUELS.add(duel);
			h.duel = t.duel = duel;
			for (Client side : List.of(c, o)) {
				side.send(24, 0, d -> {
					d.writeByte(1);
					d.writeInt(DUEL_SECONDS);
				});
			}
			clock.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (heroes) {
						try {
							endDuel(duel, duel.a.hp > duel.b.hp ? duel.a : duel.b.hp > duel.a.hp ? duel.b : null);
						} catch (IOException e) {
							System.out.println("stand-in: " + e);
						}
					}
				}
			}, DUEL_SECONDS * 1000L);
		});
		on(20, 0, (c, p, r) -> {
			Hero h = c.hero;
			int template = p.readShort(), id = p.readInt();
			Duel duel = h.duel;
			Hero o = duel == null ? null : duel.other(h);
			if (o == null || o.id != id) {
				throw new Refusal("Chỉ đánh được đối thủ đang thách đấu.");
			}
			int[] skill = skillOf(h, template);
			if (h.mp < skill[3]) {
				throw new Refusal("Không đủ MP để dùng " + SKILL_NAMES[template]);
			}
			long now = now();
			h.buffs.removeIf(b -> now - b[2] >= b[1]);
			h.mp -= skill[3];
			if (SKILL_CATEGORIES[template] == 1) {
				h.buffs.add(new long[] {0, skill[4], now, skill[5]});
			} else {
				// As at a monster: the skill's value with what the buffs add, less twice the
				// target's level.
				long damage = skill[5] + h.buffs.stream().mapToLong(b -> b[3]).sum() - 2 * o.level;
				o.hp = (int) Math.max(0, o.hp - Math.max(1, damage));
			}
			toMap(h.map, null, 20, 0, d -> {
				d.writeInt(h.id);
				d.writeShort(template);
				writeState(d, h, now);
				d.writeInt(o.id);
				writeState(d, o, now);
			});
			if (o.hp == 0) {
				endDuel(duel, h);
			}
		});
	}

	/**
	 * Ends the duel, if it is still on, with the winner (null for a draw).
	 */
	static void endDuel(Duel duel, Hero winner) throws IOException {
		if (duel.over) {
			return;
		}
		duel.over = true;
		duel.winner = winner;
		for (Hero h : List.of(duel.a, duel.b)) {
			h.duel = null;
			Client hc = clientOf(h);
			if (hc != null) {
				hc.send(24, 0, d -> d.writeByte(2));
				tell(hc, 24, winner == null ? "Trận đấu hòa." : winner.name + " thắng trận đấu.");
			}
		}
	}

	/**
	 * Friends, enemies and the party. The lists go (in 43, sent on entering the world too, and in
	 * the requests that change them) as short n friends: string name, bool online, byte 2 for a
	 * close friend (else 0); short n enemies: string name, bool online. 15 adds a character by
	 * name, 79 makes a friend close or not again; 76 takes the name off the friends, -18 off the
	 * enemies, 22 and 25 off either. A party goes to each member as writeParty writes it, in
	 * the type of the request that changed it (16 and 23 with a byte 1 first), and an empty one to
	 * who left it; 45 is answered with byte n and the parties. 16 invites a player and 23 asks to
	 * join a player's party: the one asked gets byte 0 and the asker's name in the request's type,
	 * and answering with the other request (23 to an invitation, 16 to a wish to join) makes the
	 * join, an inviter without a party making one then.
	 */
	static void registerSocial() {
		on(43, 0, (c, p, r) -> {
			if (c.hero != null) {
				writeFriends(r, c.hero);
			}
		});
		on(15, 0, (c, p, r) -> {
			String name = readString(p);
			if (name.equals(c.hero.name) || heroes.values().stream().flatMap(List::stream).noneMatch(h -> h.name.equals(name))) {
				throw new Refusal("Nhân vật " + name + " không tồn tại.");
			}
			c.hero.friends.putIfAbsent(name, false);
			writeFriends(r, c.hero);
		});
		on(76, 0, (c, p, r) -> {
			c.hero.friends.remove(friend(c.hero, readString(p)));
			writeFriends(r, c.hero);
		});
		on(79, 0, (c, p, r) -> {
			String name = friend(c.hero, readString(p));
			c.hero.friends.put(name, !c.hero.friends.get(name));
			writeFriends(r, c.hero);
		});
		Handler remove = (c, p, r) -> {
			String name = readString(p);
			if (c.hero.friends.remove(name) == null && !c.hero.enemies.remove(name)) {
				throw new Refusal(name + " không có trong danh sách.");
			}
			writeFriends(r, c.hero);
		};
		on(22, 0, remove);
		on(25, 0, remove);
		on(-18, 0, (c, p, r) -> {
			String name = readString(p);
			if (!c.hero.enemies.remove(name)) {
				throw new Refusal(name + " không có trong danh sách kẻ thù.");
			}
			writeFriends(r, c.hero);
		});
		on(41, 0, (c, p, r) -> {
			if (c.hero.party != null) {
				throw new Refusal("Bạn đã ở trong nhóm.");
			}
			join(c.hero, new Party(), 41);
		});
		on(42, 0, (c, p, r) -> {
			Party party = led(c.hero);
			party.locked = !party.locked;
			sendParty(party, 42);
		});
		on(44, 0, (c, p, r) -> leaveParty(c.hero, 44));
		on(45, 0, (c, p, r) -> {
			r.writeByte(parties.size());
			for (Party party : parties) {
				writeParty(r, party);
			}
		});
		on(46, 0, (c, p, r) -> {
			Party party = led(c.hero);
			Hero o = member(party, readString(p));
			party.members.remove(o);
			party.members.add(0, o);
			sendParty(party, 46);
		});
		on(47, 0, (c, p, r) -> leaveParty(member(led(c.hero), readString(p)), 47));
		on(16, 0, (c, p, r) -> {
			Client o = player(c, readString(p));
			if (o.hero.party != null) {
				throw new Refusal(o.hero.name + " đã ở trong nhóm.");
			} else if (c.hero.party != null) {
				Party party = led(c.hero);
				if (o.hero.askedTo == party) {
					join(o.hero, party, 16);
					return;
				}
				room(party);
			}
			o.hero.inviter = c.hero;
			o.send(16, 0, d -> {
				d.writeByte(0);
				writeString(d, c.hero.name);
			});
		});
		on(23, 0, (c, p, r) -> {
			Hero o = player(c, readString(p)).hero;
			Party party = o.party;
			if (c.hero.party != null) {
				throw new Refusal("Bạn đã ở trong nhóm.");
			} else if (c.hero.inviter == o) {
				if (party == null) {
					join(o, party = new Party(), 23);
				}
				join(c.hero, party, 23);
				return;
			} else if (party == null) {
				throw new Refusal(o.name + " chưa có nhóm.");
			} else if (party.locked) {
				throw new Refusal("Nhóm đã khóa.");
			}
			room(party);
			c.hero.askedTo = party;
			clientOf(party.members.get(0)).send(23, 0, d -> {
				d.writeByte(0);
				writeString(d, c.hero.name);
			});
		});
	}

	static void writeFriends(DataOutputStream d, Hero h) throws IOException {
		d.writeShort(h.friends.size());
		for (Map.Entry<String, Boolean> f : h.friends.entrySet()) {
			writeString(d, f.getKey());
			d.writeBoolean(isOnline(f.getKey()));
			d.writeByte(f.getValue() ? 2 : 0);
		}
		d.writeShort(h.enemies.size());
		for (String name : h.enemies) {
			writeString(d, name);
			d.writeBoolean(isOnline(name));
		}
	}

	static boolean isOnline(String name) {
		return online.stream().anyMatch(o -> o.hero != null && o.hero.name.equals(name));
	}

	static String friend(Hero h, String name) {
		if (!h.friends.containsKey(name)) {
			throw new Refusal(name + " không có trong danh sách bạn bè.");
		}
		return name;
	}

	/**
	 * The party the hero leads; else a refusal.
	 */
	static Party led(Hero h) {
		if (h.party == null || h.party.members.get(0) != h) {
			throw new Refusal("Chỉ trưởng nhóm mới làm được việc này.");
		}
		return h.party;
	}

	static Hero member(Party party, String name) {
		return party.members.stream().filter(m -> m.name.equals(name)).findFirst()
				.orElseThrow(() -> new Refusal(name + " không ở trong nhóm."));
	}

	static void room(Party party) {
		if (party.members.size() >= 5) {
			throw new Refusal("Nhóm đã đầy.");
		}
	}

	static void join(Hero h, Party party, int type) throws IOException {
		room(party);
		if (party.members.isEmpty()) {
			parties.add(party);
		}
		party.members.add(h);
		h.party = party;
		h.askedTo = null;
		h.inviter = null;
		sendParty(party, type);
	}

	/**
	 * The hero leaves its party (the next member leads if it led), which goes away once empty.
	 */
	static void leaveParty(Hero h, int type) throws IOException {
		Party party = h.party;
		if (party == null) {
			throw new Refusal("Bạn chưa ở trong nhóm.");
		}
		party.members.remove(h);
		h.party = null;
		if (party.members.isEmpty()) {
			parties.remove(party);
		}
		sendParty(party, type);
		Client hc = clientOf(h);
		if (hc != null) {
			hc.send(type, 0, d -> writeParty(d, new Party()));
		}
	}

	static void sendParty(Party party, int type) throws IOException {
		for (Hero m : party.members) {
			clientOf(m).send(type, 0, d -> {
				if (type == 16 || type == 23) {
					d.writeByte(1);
				}
				writeParty(d, party);
			});
		}
	}

	/**
	 * bool locked, byte n, then per member string name, short level, byte class, byte icon.
	 */
	static void writeParty(DataOutputStream d, Party party) throws IOException {
		d.writeBoolean(party.locked);
		d.writeByte(party.members.size());
		for (Hero m : party.members) {
			writeString(d, m.name);
			d.writeShort(m.level);
			d.writeByte(m.cls);
			d.writeByte(m.cls);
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
			writeMenu(r, npc, menuOf(c, npc));
		});
		on(53, 0, (c, p, r) -> {
			Npc npc = npcOf(c, p.readShort());
			Choice choice = choose(menuOf(c, npc), p.readByte());
			if (choice.nested != null) {
				choice = choose(choice.nested, p.readByte());
			}
			choice.answer.send(c, npc);
		});
	}

	/**
	 * Casting a skill (61): the damage to the monster, its death with exp and a drop, its return
	 * after RESPAWN_MILLIS, and buffs. The caster and the others on the map get the same answer. A
	 * monster's stats (13: short id).
	 */
	static void registerFight() {
		on(61, 0, (c, p, r) -> {
			Hero h = c.hero;
			int template = p.readShort();
			int id = p.available() > 0 ? p.readShort() : -1;
			int[] skill = skillOf(h, template);
			Mob target = mob(h, id);
			boolean buff = SKILL_CATEGORIES[template] == 1;
			if (h.mp < skill[3]) {
				throw new Refusal("Không đủ MP để dùng " + SKILL_NAMES[template]);
			} else if (!buff && target == null) {
				throw new Refusal("Không có mục tiêu.");
			} else if (!buff && target.hp <= 0) {
				throw new Refusal("Mục tiêu đã chết.");
			}
			long now = now();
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
					countKill(c, mob);
				}
			}
			Body result = d -> {
				d.writeByte(0);
				d.writeInt(h.id);
				d.writeShort(template);
				writeState(d, h, now);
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
		// 26 ints as ItemTooltip.read reads them, after the id: the attack (its level, what it
		// strikes back for), hp, defence (twice its level, what comes off a skill) and its
		// template's speed are what the rules above and the archive give; the others are 0.
		on(13, 0, (c, p, r) -> {
			Mob mob = mob(c.hero, p.readShort());
			if (mob == null) {
				throw new Refusal("Không có mục tiêu.");
			}
			int[] stats = new int[26];
			stats[0] = mob.level;
			stats[1] = mob.maxHp;
			stats[3] = 2 * mob.level;
			stats[14] = MOB_SPEED;
			r.writeShort(mob.id);
			for (int stat : stats) {
				r.writeInt(stat);
			}
		});
	}

	/**
	 * The monster of the id on the hero's map, or null.
	 */
	static Mob mob(Hero h, int id) {
		return WORLD.get(h.map).mobs.stream().filter(m -> m.id == id).findFirst().orElse(null);
	}

	/**
	 * The row of SKILLS of the skill at the level the hero learned; a refusal when it has not.
	 */
	static int[] skillOf(Hero h, int template) {
		return Arrays.stream(SKILLS).filter(s -> s[0] == template && s[1] == h.skills.getOrDefault(template, 0)).findFirst()
				.orElseThrow(() -> new Refusal("Chưa học kỹ năng này."));
	}

	/**
	 * What a fight changes on a character, as Char.readState reads it: int hp, int hpFull, int mp,
	 * int mpFull, short level, long exp, byte n buffs (short code, int duration, long elapsed, int
	 * value).
	 */
	static void writeState(DataOutputStream d, Hero h, long now) throws IOException {
		int[] full = statValues(h);
		d.writeInt(h.hp);
		d.writeInt(full[1]);
		d.writeInt(h.mp);
		d.writeInt(full[2]);
		d.writeShort(h.level);
		d.writeLong(h.exp);
		d.writeByte(h.buffs.size());
		for (long[] b : h.buffs) {
			d.writeShort((int) b[0]);
			d.writeInt((int) b[1]);
			d.writeLong(now - b[2]);
			d.writeInt((int) b[3]);
		}
	}

	/**
	 * A quest: its name, the NPC who gives it and takes it back (template, map), the level its
	 * steps need, its steps, and what the NPC and the player say in turn on taking it, while it is
	 * under way and on handing it back, where the NPC goes on to name the reward: bạc, and count
	 * of the item (none for 0).
	 */
	static class Quest {
		final String name;
		final int npc, map, level, silver, item, count;
		final Step[] steps;
		final String[] take, remind, done;

		Quest(String name, int npc, int map, int level, Step[] steps, String[] take, String[] remind, String[] done, int silver, int item,
				int count) {
			this.name = name;
			this.npc = npc;
			this.map = map;
			this.level = level;
			this.steps = steps;
			this.take = take;
			this.remind = remind;
			this.done = Arrays.copyOf(done, done.length + 1);
			this.done[done.length] = "Thưởng cho cháu: " + reward(silver, item, count) + ".";
			this.silver = silver;
			this.item = item;
			this.count = count;
		}
	}

	/**
	 * A step of a quest: type 5 talks to the NPC (what is said then is talk), 0 kills count monsters
	 * of the template target, 1 brings count items of the template target to the NPC; where to go
	 * is the NPC (template, or -1) on the map, or the place x, y on it.
	 */
	static class Step {
		final int type, target, npc, map, x, y, count;
		final String name;
		final String[] talk;

		Step(int type, String name, int target, int npc, int map, int x, int y, int count, String... talk) {
			this.type = type;
			this.name = name;
			this.target = target;
			this.npc = npc;
			this.map = map;
			this.x = x;
			this.y = y;
			this.count = count;
			this.talk = talk;
		}
	}

	static final Quest[] QUESTS = {
			new Quest("Chào Rừng Tre", 99, 1, 1,
					new Step[] {new Step(5, "Gặp Bà Tám", -1, 100, 1, 0, 0, 1,
							"Lão Hạc bảo cháu đến à? Rừng này nhiều sói, phải có vũ khí tốt.", "Cháu sẽ nhớ lời bà.")},
					new String[] {"Người mới đến Rừng Tre đấy à? Hãy sang chào Bà Tám bán vũ khí.", "Vâng, cháu đi ngay."},
					new String[] {"Bà Tám đứng bên đường, phía đông.", "Cháu đang đi đây."},
					new String[] {"Đã gặp Bà Tám rồi chứ? Tốt lắm.", "Bà ấy dặn cháu cẩn thận với sói."}, 500, 0, 0),
			new Quest("Diệt sói xám", 99, 1, 1,
					new Step[] {new Step(0, "Hạ Sói xám", 0, -1, 0, 360, 380, 2),
							new Step(1, "Nộp Bình máu cho Lão Hạc", 1, 99, 1, 0, 0, 2)},
					new String[] {"Sói xám ở Thôn Đá cắn chết gà của dân. Hạ hai con, rồi mang cho ta hai Bình máu.", "Cứ để cháu lo."},
					new String[] {"Sói xám quanh Thôn Đá còn nhiều lắm.", "Cháu sẽ quay lại ngay."},
					new String[] {"Hai con sói đã nằm xuống, thuốc cũng đủ. Dân làng cảm ơn cháu.", "Có gì đâu ạ."}, 1000, 1, 3),
			new Quest("Hang Sói", 99, 1, 10,
					new Step[] {new Step(5, "Gặp Thầy bói ở Hang Sói", -1, 73, 3, 0, 0, 1,
							"Ta đã thấy ngươi trong quẻ bói. Sói đầu đàn đang chờ.", "Cháu không sợ.")},
					new String[] {"Trong Hang Sói có Thầy bói biết chuyện sói đầu đàn. Đủ cấp 10 hãy vào gặp ông ấy.", "Cháu sẽ đi."},
					new String[] {"Thầy bói vẫn chờ ở Hang Sói.", "Cháu nhớ rồi."},
					new String[] {"Sói đầu đàn sắp ra mặt. Chuyện sau ta sẽ kể.", "Cháu chờ."}, 2000, 5, 2)};
	// The kills a round of the side quest asks for, and the bạc it pays a level of its monsters;
	// the item the beast's hunt pays.
	static final int ROUND = 3, ROUND_SILVER = 100, BEAST_PRIZE = 428;

	/**
	 * The quests: taking one (10), handing in its items (10 with byte n, n cells of the bag), giving
	 * it up (11), a talk step done (12), handing it back (-123/-51, which pays its reward); each is
	 * answered with the quest state as writeQuest writes it. An NPC who has a quest, or a step of
	 * one, for the character puts it first in its menu.
	 */
	static void registerQuests() {
		on(10, 0, (c, p, r) -> {
			Hero h = c.hero;
			if (p.available() > 0) {
				handIn(c, p);
			} else if (h.quest < QUESTS.length && h.step < 0) {
				h.step = 0;
			} else {
				throw new Refusal("Không có nhiệm vụ nào");
			}
			writeQuest(r, h, null, 0, 0);
		});
		on(11, 0, (c, p, r) -> {
			Hero h = c.hero;
			if (h.quest >= QUESTS.length || h.step < 0) {
				throw new Refusal("Không có nhiệm vụ nào");
			}
			h.step = -1;
			h.progress = 0;
			writeQuest(r, h, null, 0, 0);
		});
		on(12, 0, (c, p, r) -> {
			Hero h = c.hero;
			Step step = step(h);
			if (step == null || step.type != 5) {
				throw new Refusal("Không có nhiệm vụ nào");
			} else if (h.level < QUESTS[h.quest].level) {
				throw new Refusal("Cần đạt cấp " + QUESTS[h.quest].level);
			}
			h.step++;
			writeQuest(r, h, null, 0, 0);
		});
		on(-123, -51, (c, p, r) -> {
			Hero h = c.hero;
			if (h.quest >= QUESTS.length || h.step < QUESTS[h.quest].steps.length) {
				throw new Refusal("Không có nhiệm vụ nào");
			}
			giveReward(c, QUESTS[h.quest].silver, QUESTS[h.quest].item, QUESTS[h.quest].count);
			h.quest++;
			h.step = -1;
			h.progress = 0;
			writeQuest(r, h, null, 0, 0);
		});
	}

	/**
	 * The items put in for the step that asks for them (10: byte n, n cells of the bag).
	 */
	static void handIn(Client c, DataInputStream p) throws IOException {
		Hero h = c.hero;
		Step step = step(h);
		List<Item> given = new ArrayList<>();
		for (int i = p.readByte(); i > 0; i--) {
			int cell = p.readShort();
			if (step != null && cell >= 0 && cell < h.bag.length && h.bag[cell] != null && h.bag[cell].template == step.target) {
				given.add(h.bag[cell]);
			}
		}
		if (step == null || step.type != 1) {
			throw new Refusal("Không có nhiệm vụ nào");
		} else if (given.stream().mapToInt(item -> item.count).sum() < step.count) {
			throw new Refusal("Chưa bỏ đủ vật phẩm");
		}
		int left = step.count;
		for (Item item : given) {
			int taken = Math.min(left, item.count);
			item.count -= taken;
			left -= taken;
		}
		for (int i = 0; i < h.bag.length; i++) {
			if (h.bag[i] != null && h.bag[i].count == 0) {
				h.bag[i] = null;
			}
		}
		h.step++;
		sendItems(c);
	}

	/**
	 * The step the character is on, or null before the quest is taken, after its last step or
	 * after the last quest.
	 */
	static Step step(Hero h) {
		if (h.quest >= QUESTS.length || h.step < 0 || h.step >= QUESTS[h.quest].steps.length) {
			return null;
		}
		return QUESTS[h.quest].steps[h.step];
	}

	/**
	 * The NPC's menu (none but the quest's option, for an NPC without one), with first the option a
	 * quest has there for the character.
	 */
	static Menu menuOf(Client c, Npc npc) {
		Choice quest = questOption(c.hero, npc.template);
		Menu menu = NPC_MENUS.getOrDefault(npc.template, new Menu(""));
		if (quest == null) {
			return menu;
		}
		Menu withQuest = new Menu(menu.message, quest);
		withQuest.choices.addAll(menu.choices);
		return withQuest;
	}

	/**
	 * The option a quest has at an NPC of the template for the character, or null: ":-!" to take
	 * the quest or do a step, ":-?" to hand in items or the quest.
	 */
	static Choice questOption(Hero h, int template) {
		Quest q = h.quest < QUESTS.length ? QUESTS[h.quest] : null;
		Step step = step(h);
		if (step != null && step.npc == template && h.level >= q.level) {
			return step.type == 5 ? new Choice(":-!" + step.name, talk(step.talk, h.step)) : new Choice(":-?" + step.name, window(209));
		} else if (q != null && q.npc == template) {
			return h.step < 0 ? new Choice(":-!" + q.name, talk(q.take, -2))
					: step != null ? new Choice(":-?" + q.name, talk(q.remind, -1)) : new Choice(":-?" + q.name, talk(q.done, -10));
		} else if (template == 102 && h.roundKills >= ROUND) {
			return new Choice(":-?Nhiệm vụ tuần hoàn", (c, npc) -> {
				String paid = giveReward(c, ROUND_SILVER * h.roundLevel, 0, 0);
				h.roundLevel = h.roundLevel % 4 + 1;
				h.roundKills = 0;
				say("Thưởng đây: " + paid + ". Vòng mới: quái cấp " + h.roundLevel + ".").send(c, npc);
				sendQuest(c);
			});
		} else if (template == 98 && h.beastDone) {
			return new Choice(":-?Nhiệm vụ linh thú", (c, npc) -> {
				String paid = giveReward(c, 0, BEAST_PRIZE, 1);
				h.beast = (h.beast + 1) % MOBS.length;
				h.beastDone = false;
				say("Giỏi lắm. Thưởng đây: " + paid + ". Giờ đến lượt " + MOBS[h.beast] + ".").send(c, npc);
				sendQuest(c);
			});
		}
		return null;
	}

	/**
	 * A reward as the NPC names it: bạc, and count of the item (none for 0).
	 */
	static String reward(int silver, int item, int count) {
		return (silver > 0 ? silver + " bạc" : "") + (silver > 0 && count > 0 ? " và " : "") + (count > 0 ? count + " " + ITEMS[item] : "");
	}

	/**
	 * Pays a reward into the hero's bag (a full bag refuses it before anything is paid), sends the
	 * client its bag and money, and names it.
	 */
	static String giveReward(Client c, int silver, int item, int count) throws IOException {
		if (count > 0) {
			give(c.hero, item, count);
		}
		c.hero.money[0] += silver;
		sendItems(c);
		return reward(silver, item, count);
	}

	/**
	 * What the NPC and the player say in turn, with the choice the dialogue ends in: the quest
	 * state with the lines.
	 */
	static Answer talk(String[] lines, int choice) {
		return (c, npc) -> c.send(10, 0, r -> writeQuest(r, c.hero, lines, npc.template, choice));
	}

	/**
	 * A monster the character killed counts for the step that asks for its kind, for the round of
	 * its level and for the beast of its kind; the client gets the quest state when it counted.
	 */
	static void countKill(Client c, Mob mob) throws IOException {
		Hero h = c.hero;
		Step step = step(h);
		boolean counted = false;
		if (step != null && step.type == 0 && step.target == mob.template && h.level >= QUESTS[h.quest].level) {
			if (++h.progress >= step.count) {
				h.step++;
				h.progress = 0;
			}
			counted = true;
		}
		if (mob.level == h.roundLevel && h.roundKills < ROUND) {
			h.roundKills++;
			counted = true;
		}
		if (mob.template == h.beast && !h.beastDone) {
			h.beastDone = counted = true;
		}
		if (counted) {
			sendQuest(c);
		}
	}

	static void sendQuest(Client c) throws IOException {
		c.send(10, 0, r -> writeQuest(r, c.hero, null, 0, 0));
	}

	/**
	 * short quest, short step, short progress (of an item step, what the bag holds of the items),
	 * bool step completed (the bag holds the items of an item step); the round of kills: bool true,
	 * short monster level, short target, short kills, string description; the beast: bool true,
	 * string its name, short its template, bool done, string title; byte n lines, the NPC's and
	 * the player's in turn: byte 0 or 1, short the NPC's template, string text; short choice after
	 * any lines.
	 */
	static void writeQuest(DataOutputStream r, Hero h, String[] lines, int npc, int choice) throws IOException {
		Step step = step(h);
		int held = 0;
		for (Item item : h.bag) {
			held += item != null && step != null && step.type == 1 && item.template == step.target ? item.count : 0;
		}
		r.writeShort(h.quest);
		r.writeShort(h.step);
		r.writeShort(step != null && step.type == 1 ? Math.min(held, step.count) : h.progress);
		r.writeBoolean(step != null && step.type == 1 && held >= step.count);
		r.writeBoolean(true);
		r.writeShort(h.roundLevel);
		r.writeShort(ROUND);
		r.writeShort(h.roundKills);
		writeString(r, "Nhiệm vụ tuần hoàn");
		r.writeBoolean(true);
		writeString(r, MOBS[h.beast]);
		r.writeShort(h.beast);
		r.writeBoolean(h.beastDone);
		writeString(r, "Nhiệm vụ linh thú");
		r.writeByte(lines == null ? 0 : lines.length);
		for (int i = 0; lines != null && i < lines.length; i++) {
			r.writeByte(i % 2);
			r.writeShort(npc);
			writeString(r, lines[i]);
		}
		if (lines != null) {
			r.writeShort(choice);
		}
	}

	/**
	 * The NPC of that id on the hero's map, if it has a menu or a quest's option for the character.
	 */
	static Npc npcOf(Client c, int id) {
		for (Npc n : c.hero == null ? List.<Npc>of() : WORLD.get(c.hero.map).npcs) {
			if (n.id == id && (NPC_MENUS.containsKey(n.template) || questOption(c.hero, n.template) != null)) {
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
		// The item worn in the slot of the type goes back into the bag.
		on(113, 0, (c, p, r) -> {
			move(c.hero.body, p.readByte(), c.hero.bag, "Hành trang đã đầy.");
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
			move(c.hero.boxMoney, p.readByte(), p.readInt(), c.hero.money, "Trong rương không đủ tiền.");
			writeBox(r, c.hero);
		});
		on(-123, -44, (c, p, r) -> {
			move(c.hero.money, p.readByte(), p.readInt(), c.hero.boxMoney, "Trong hành trang không đủ tiền.");
			writeBox(r, c.hero);
		});
		on(6, 0, (c, p, r) -> r.writeByte(p.readByte()));
	}

	// What the shops sell, a row each: the category (the byte of 2 [category] or 3 [category][int
	// tab + 1]), the tab of the shop's window it shows in, the template (a template is sold in one
	// row only, and a purchase, 121, names it), the currency (an index of Hero.money), the price
	// and the price before a sale. 0 and 1 are the smith's (one window, tabs Nam and Nữ), 9 his
	// stones by element, 6, 7, 39, 40 and 41 the tabs of the premium shop.
	static final int[][] GOODS = {{0, 0, 9, 2, 100, 100}, {0, 0, 10, 0, 800, 800}, {0, 0, 1, 0, 10, 10},
			{1, 1, 11, 2, 100, 100}, {1, 1, 3, 1, 10, 10}, {1, 1, 12, 2, 5000, 5000}, {9, 0, 13, 0, 200, 200},
			{9, 1, 14, 0, 200, 200}, {9, 2, 15, 0, 200, 200}, {9, 3, 16, 0, 200, 200}, {9, 4, 17, 0, 200, 200},
			{6, 0, 18, 2, 50, 50}, {7, 1, 19, 2, 500, 500}, {39, 2, 20, 2, 300, 300}, {40, 3, 21, 2, 20, 40},
			{41, 4, 22, 2, 100, 100}};
	static final String[] CURRENCIES = {"bạc", "bạc khóa", "vàng", "vàng khóa"};
	// The eight things of the offer QuickSlotPanel shows (2 [86]).
	static final int[] OFFER = {19, 20, 12, 18, 21, 22, 13, 9};
	// The premium shop's sale (its tab 40) runs from the stand-in's start, with no end.
	static final long SALE_START = now();
	// The market: the categories of its spinner (archive table 23; 1 and 2 keep what is worn and
	// what is not), the listings of all characters, and the listings a page holds.
	static final String[] MARKET_CATEGORIES = {"Tất cả", "Trang bị", "Tiêu hao"};
	static final List<Listing> MARKET = new ArrayList<>();
	static final int PAGE = 10;
	static long nextListing = now();

	/**
	 * An item put up in the market: its id, who sells it, the price in bạc (the client's currency
	 * type 0, which its price field shows) and the end of its 24 hours (seconds since 1970).
	 */
	static class Listing {
		final long id;
		final Hero seller;
		final Item item;
		final int price;
		final long end = now() / 1000 + 86400;

		Listing(long id, Hero seller, Item item, int price) {
			this.id = id;
			this.seller = seller;
			this.item = item;
			this.price = price;
		}
	}

	/**
	 * The shops (2 and 3 answered with a tab of goods, 121 a purchase, 29 a sale from the bag),
	 * the offer of 2 [86], and the market (100 its info, 101 a page, 99 putting up an item, -19
	 * taking it back, 98 buying one). The smith sells, the village chief opens the market and the
	 * offer.
	 */
	static void registerShops() {
		NPC_MENUS.get(3).choices.add(new Choice("Cửa hàng", window(100)));
		NPC_MENUS.get(3).choices.add(new Choice("Đá ngũ hành", window(113)));
		NPC_MENUS.get(2).choices.add(new Choice("Chợ", (c, npc) -> c.send(100, 0, r -> writeMarket(r, c.hero))));
		NPC_MENUS.get(2).choices.add(new Choice("Quà nạp", window(11)));
		for (int category : new int[] {0, 1, 6, 7, 39, 40, 41}) {
			on(2, category, (c, p, r) -> writeGoods(r, category, -1));
		}
		on(3, 9, (c, p, r) -> {
			int tab = p.readInt() - 1;
			if (tab < 0 || tab > 4) {
				throw new Refusal("Không có quầy hàng này.");
			}
			writeGoods(r, 9, tab);
		});
		on(2, 86, (c, p, r) -> {
			for (int template : OFFER) {
				writeItem(r, new Item(template, 1), 0);
			}
		});
		on(121, 0, (c, p, r) -> {
			int template = p.readShort(), count = p.readShort();
			int[] goods = Arrays.stream(GOODS).filter(g -> g[2] == template).findFirst().orElseThrow(() -> new Refusal("Không có vật phẩm này."));
			boolean stacked = !worn(template) && Arrays.stream(c.hero.bag).anyMatch(i -> i != null && i.template == template);
			if (count < 1) {
				throw new Refusal("Số lượng không hợp lệ");
			} else if (c.hero.money[goods[3]] < (long) goods[4] * count) {
				throw new Refusal("Không đủ " + CURRENCIES[goods[3]] + ".");
			} else if (Arrays.stream(c.hero.bag).filter(Objects::isNull).count() < (worn(template) ? count : stacked ? 0 : 1)) {
				throw new Refusal("Hành trang đã đầy.");
			}
			c.hero.money[goods[3]] -= (long) goods[4] * count;
			for (int i = 0; i < (worn(template) ? count : 1); i++) {
				addToBag(c.hero, new Item(template, worn(template) ? 1 : count));
			}
			writeItems(r, c.hero);
		});
		on(29, 0, (c, p, r) -> {
			Item[] items = container(c.hero, p.readByte());
			short slot = p.readShort();
			// The sale price the client shows (ItemInstance.getCountText), in bạc: 50 000 for a
			// mount (type 34), a bạc per option for what is worn (the stand-in's have none).
			c.hero.money[0] += ITEM_TYPES[at(items, slot).template] == 34 ? 50000 : 0;
			items[slot] = null;
			writeItems(r, c.hero);
		});
		on(100, 0, (c, p, r) -> writeMarket(r, c.hero));
		on(101, 0, (c, p, r) -> {
			int category = p.readByte(), filter = p.readByte(), page = p.readShort();
			// The type filter's buttons: 0 all, 1 equipment (what is worn), 5 the rest.
			List<Listing> shown = MARKET.stream().filter(l -> (category == 0 || category == 1 == worn(l.item.template))
					&& (filter == 0 || filter == (worn(l.item.template) ? 1 : 5))).toList();
			page = Math.max(0, Math.min(page, (shown.size() - 1) / PAGE));
			r.writeShort(page);
			writeListings(r, shown.subList(page * PAGE, Math.min(shown.size(), page * PAGE + PAGE)));
		});
		on(99, 0, (c, p, r) -> {
			short slot = p.readShort();
			p.readByte();
			int price = p.readInt();
			Item item = at(c.hero.bag, slot);
			if (price <= 0) {
				throw new Refusal("Giá bán không hợp lệ.");
			}
			c.hero.bag[slot] = null;
			MARKET.add(new Listing(nextListing++, c.hero, item, price));
			writeMarket(r, c.hero);
		});
		on(-19, 0, (c, p, r) -> {
			Listing listing = listing(p.readLong());
			if (listing.seller != c.hero) {
				throw new Refusal("Đây không phải vật phẩm của bạn.");
			} else if (!addToBag(c.hero, listing.item)) {
				throw new Refusal("Hành trang đã đầy.");
			}
			MARKET.remove(listing);
			writeMarket(r, c.hero);
		});
		on(98, 0, (c, p, r) -> {
			Listing listing = listing(p.readLong());
			if (c.hero.money[0] < listing.price) {
				throw new Refusal("Không đủ bạc.");
			} else if (!addToBag(c.hero, listing.item)) {
				throw new Refusal("Hành trang đã đầy.");
			}
			// The seller is paid the price less the market's fee of 5%, and told as the buyer is.
			c.hero.money[0] -= listing.price;
			listing.seller.money[0] += listing.price - listing.price / 20;
			MARKET.remove(listing);
			for (Client o : online) {
				if (o.hero == listing.seller) {
					o.send(98, 0, w -> writeMarket(w, listing.seller));
				}
			}
			writeMarket(r, c.hero);
		});
	}

	/**
	 * A tab of a shop: byte tab (for a category of 2, the tab its rows show in), short n goods, each
	 * an item, short slotPriority (its template), int price in vàng, vàng khóa, bạc, bạc khóa,
	 * points and gems (the client's gold, silver, copper, token, point and gem), int the price
	 * before a sale; then for 39 a package per row (byte 1, the row's item, bool false: not sold
	 * out), for 40 long start and long end (-1) of the sale.
	 */
	static void writeGoods(DataOutputStream r, int category, int tab) throws IOException {
		List<int[]> goods = Arrays.stream(GOODS).filter(g -> g[0] == category && (tab < 0 || g[1] == tab)).toList();
		r.writeByte(tab >= 0 ? tab : goods.get(0)[1]);
		r.writeShort(goods.size());
		for (int[] g : goods) {
			writeItem(r, new Item(g[2], 1), 0);
			r.writeShort(g[2]);
			for (int money : new int[] {2, 3, 0, 1, -1, -1}) {
				r.writeInt(money == g[3] ? g[4] : 0);
			}
			r.writeInt(g[5]);
		}
		for (int[] g : category == 39 ? goods : List.<int[]>of()) {
			r.writeByte(1);
			writeItem(r, new Item(g[2], 1), 0);
			r.writeBoolean(false);
		}
		if (category == 40) {
			r.writeLong(SALE_START);
			r.writeLong(-1);
		}
	}

	/**
	 * The containers as writeItems writes them, then the character's own listings.
	 */
	static void writeMarket(DataOutputStream r, Hero h) throws IOException {
		writeItems(r, h);
		writeListings(r, MARKET.stream().filter(l -> l.seller == h).toList());
	}

	/**
	 * short n, then per listing: the item, string title (the item's name), int price, int end,
	 * long id.
	 */
	static void writeListings(DataOutputStream r, List<Listing> listings) throws IOException {
		r.writeShort(listings.size());
		for (Listing l : listings) {
			writeItem(r, l.item, 0);
			writeString(r, ITEMS[l.item.template]);
			r.writeInt(l.price);
			r.writeInt((int) l.end);
			r.writeLong(l.id);
		}
	}

	/**
	 * The listing of the id; one sold or taken back is refused.
	 */
	static Listing listing(long id) {
		return MARKET.stream().filter(l -> l.id == id).findFirst().orElseThrow(() -> new Refusal("Vật phẩm này không còn được bán."));
	}

	// The exchange at the Thủ kho: the bids for vàng paid in bạc khóa, the exchange's own two and
	// one a character at most, in the order they were made.
	static final List<Bid> EXCHANGE = new ArrayList<>(List.of(new Bid(null, 2000, 100), new Bid(null, 1000, 200)));

	/**
	 * A bid: its bidder (null for the exchange's own), the vàng still wanted, the bạc khóa a vàng
	 * and the vàng bid at first.
	 */
	static class Bid {
		final Hero hero;
		int wanted;
		final int rate, amount;

		Bid(Hero hero, int amount, int rate) {
			this.hero = hero;
			this.wanted = this.amount = amount;
			this.rate = rate;
		}
	}

	/**
	 * The exchange, window 213 of the Thủ kho's menu (53 [213] and the list): -123/-89 [int
	 * amount][int rate] bids for vàng, the amount × rate in bạc khóa held until the bid is filled
	 * or taken back; -123/-88 [string amount] sells vàng to the others' bids from the top, each
	 * vàng for its bid's rate in bạc khóa; -123/-87 takes the character's bid back with the bạc
	 * khóa it still holds. Each is answered with the list.
	 */
	static void registerExchange() {
		NPC_MENUS.put(28, new Menu("Bán vàng lấy bạc khóa, hay đặt mua vàng?", new Choice("Giao dịch", (c, npc) -> c.send(53, 0, r -> {
			r.writeShort(213);
			writeExchange(r, c.hero);
		}))));
		on(-123, -89, (c, p, r) -> {
			Hero h = c.hero;
			int amount = p.readInt(), rate = p.readInt();
			if (bidOf(h) != null) {
				throw new Refusal("Bạn đã có một lệnh mua vàng.");
			} else if (amount <= 0 || rate <= 0) {
				throw new Refusal("Hãy nhập số vàng muốn mua.");
			} else if (h.money[1] < (long) amount * rate) {
				throw new Refusal("Không đủ bạc khóa: cần " + (long) amount * rate + ".");
			}
			h.money[1] -= (long) amount * rate;
			EXCHANGE.add(new Bid(h, amount, rate));
			sendItems(c);
			writeExchange(r, h);
		});
		on(-123, -88, (c, p, r) -> {
			Hero h = c.hero;
			String typed = readString(p);
			int amount = typed.matches("\\d{1,9}") ? Integer.parseInt(typed) : 0;
			int wanted = EXCHANGE.stream().filter(b -> b.hero != h).mapToInt(b -> b.wanted).sum();
			if (amount == 0) {
				throw new Refusal("Hãy nhập số vàng muốn bán.");
			} else if (h.money[2] < amount) {
				throw new Refusal("Không đủ vàng.");
			} else if (wanted < amount) {
				throw new Refusal("Sàn chỉ cần mua thêm " + wanted + " vàng.");
			}
			h.money[2] -= amount;
			for (Iterator<Bid> i = EXCHANGE.iterator(); amount > 0;) {
				Bid b = i.next();
				int sold = b.hero == h ? 0 : Math.min(amount, b.wanted);
				amount -= sold;
				b.wanted -= sold;
				h.money[1] += (long) sold * b.rate;
				if (b.hero != null && sold > 0) {
					b.hero.money[2] += sold;
					if (clientOf(b.hero) != null) {
						sendItems(clientOf(b.hero));
					}
				}
				if (b.wanted == 0) {
					i.remove();
				}
			}
			sendItems(c);
			writeExchange(r, h);
		});
		on(-123, -87, (c, p, r) -> {
			Bid bid = bidOf(c.hero);
			if (bid == null) {
				throw new Refusal("Bạn không có lệnh mua vàng nào.");
			}
			c.hero.money[1] += (long) bid.wanted * bid.rate;
			EXCHANGE.remove(bid);
			sendItems(c);
			writeExchange(r, c.hero);
		});
	}

	static Bid bidOf(Hero h) {
		return EXCHANGE.stream().filter(b -> b.hero == h).findFirst().orElse(null);
	}

	/**
	 * bool whether the character has a bid (its "Khóa" then gives way to "Hủy"), byte n, then per
	 * bid: string bidder, int vàng wanted, int bạc khóa a vàng, int vàng bid at first.
	 */
	static void writeExchange(DataOutputStream r, Hero h) throws IOException {
		r.writeBoolean(bidOf(h) != null);
		r.writeByte(EXCHANGE.size());
		for (Bid b : EXCHANGE) {
			writeString(r, b.hero == null ? NPCS[28] : b.hero.name);
			r.writeInt(b.wanted);
			r.writeInt(b.rate);
			r.writeInt(b.amount);
		}
	}

	/**
	 * A new character's things: a weapon and a coat with their options, a stack of potions of each
	 * kind, stones and gems for the workshop, money in hand and in the box.
	 */
	static void giveStarterItems(Hero h) {
		Item sword = new Item(0, 1), coat = new Item(2, 1);
		sword.options = "0,10";
		coat.options = "1,8";
		addToBag(h, sword);
		addToBag(h, coat);
		addToBag(h, new Item(1, 5));
		for (int i = 0; i < 10; i++) {
			addToBag(h, new Item(i < 8 ? 4 : 5, 1));
		}
		addToBag(h, new Item(406, 6));
		h.extend[0] = new Item(3, 3);
		h.money[0] = 5000;
		h.money[2] = 1000;
		h.boxMoney[0] = 2000;
	}

	static boolean worn(int template) {
		return ITEM_TYPES[template] <= 9;
	}

	/**
	 * What stacks in one cell: all but what is worn and the workshop's stones, which it counts one
	 * a cell.
	 */
	static boolean stacks(int template) {
		return !worn(template) && ITEM_TYPES[template] != 21;
	}

	/**
	 * Puts the item into the hero's bag (onto a stack of its kind, or into the first free cell);
	 * false when the bag is full. Send the client its changed containers with sendItems.
	 */
	static boolean addToBag(Hero h, Item item) {
		return put(item, h.bag);
	}

	/**
	 * Sends the client its hero's containers and money, as the bag window's -56 is answered, and
	 * the quest state, whose item step counts what the bag holds.
	 */
	static void sendItems(Client c) throws IOException {
		c.send(-56, 0, r -> writeItems(r, c.hero));
		sendQuest(c);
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
			} else if (into[i].template == item.template && stacks(item.template)) {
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

	// The workshop's tables (archive part 21): by stone template (the stone's rank), its points and
	// what combining stones into it costs (bạc khóa, or vàng in the premium mode); by the level an
	// enhancement reaches, the points of stones it needs and its cost (upgradePoints, upgradeCost);
	// by a gem's level, the gems that level takes.
	static final long[] POINT_GHEP_DA = {0, 0, 0, 0, 10, 30, 90, 270};
	static final long[] BAC_KHOA_GHEP_DA = {0, 0, 0, 0, 0, 200, 600, 1800};
	static final long[] NGOC_KHAM_UPGRADE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
	// The item options (index = id, blank where unnamed): name, type (8 a gem in a socket, 14 a
	// learned part) and the values each level adds, as ItemOptionTemplate reads them.
	static final String[] OPTION_NAMES = new String[384], OPTION_LEVELS = new String[384];
	static final int[] OPTION_TYPES = new int[384];
	// The refine window's table by refine level (option 383): stones, bạc khóa, bạc, vàng, rate.
	static final int[][] REFINE = {{30, 5000000, 0, 0, 40}, {60, 10000000, 0, 0, 25}, {90, 20000000, 2000000, 0, 15},
			{150, 40000000, 4000000, 0, 10}, {300, 60000000, 8000000, 0, 8}, {500, 100000000, 10000000, 200, 6}};
	// The enhancement glow's animations (the ids of ItemInstance.updateWingEffect): id, ticks a
	// frame, y offset.
	static final int[][] WINGS = {{220, 2, -6}, {221, 2, -6}, {222, 3, -4}, {223, 3, -4}, {224, 4, -2}, {249, 2, -8}, {252, 2, -8}};
	// The effect a workshop plays on its result: the archive's last skill effect.
	static final int WORKSHOP_EFFECT = SKILL_NAMES.length;
	static final Random chance = new Random();

	static {
		ITEMS[406] = "Ngọc lửa";
		ITEMS[407] = "Ngọc băng";
		ITEM_TYPES[406] = ITEM_TYPES[407] = 32;
		Arrays.fill(OPTION_NAMES, "");
		Arrays.fill(OPTION_LEVELS, "");
		String gems = "10;20;30;40;50;60;70;80;90;100;110;120;130;140;150;160";
		String[][] named = {{"0", "Tấn công +#", "0", "3;3;3;3;4;4;4;4;5;5;5;5;6;6;6;6;7"},
				{"1", "Phòng thủ +#", "0", "2;2;2;2;3;3;3;3;4;4;4;4;5;5;5;5;6"}, {"165", "Chuyển hóa", "0", ""},
				{"199", "Ngọc lửa: tấn công +#", "8", gems}, {"200", "Ngọc băng: phòng thủ +#", "8", gems},
				{"361", "Lục Đạo", "0", ""}, {"374", "Thiên Đạo", "0", ""}, {"375", "Otsutsuki", "0", ""},
				{"383", "Tinh luyện +#", "0", ""}};
		for (String[] o : named) {
			int id = Integer.parseInt(o[0]);
			OPTION_NAMES[id] = o[1];
			OPTION_TYPES[id] = Integer.parseInt(o[2]);
			OPTION_LEVELS[id] = o[3];
		}
	}

	static long upgradePoints(int level) {
		return 30L * level;
	}

	static long upgradeCost(int level) {
		return 1200L * level;
	}

	/**
	 * The level an item's template needs: a stone's is its rank in the client's lists.
	 */
	static int levelNeed(int template) {
		return ITEM_TYPES[template] == 21 && template < POINT_GHEP_DA.length ? template : 1;
	}

	/**
	 * The item workshop at the smith: each window opens from his menu with its own answer, and
	 * each action is answered as writeResult writes it (the window finds its result there), but
	 * the windows that take things in and give nothing back, which close (6) and get the
	 * containers.
	 */
	static void registerWorkshop() {
		NPC_MENUS.get(3).choices.addAll(List.of(new Choice("Cường hóa", open(107, 0)), new Choice("Ghép đá", open(108, 0)),
				new Choice("Tách đồ", open(105, 0)),
				new Choice("Ngọc", new Menu("Khảm ngọc vào trang bị hay tháo ra?",
						new Choice("Khảm ngọc", (c, npc) -> c.send(-46, 0, r -> r.write(new byte[] {(byte) c.hero.sockets, 0}))),
						new Choice("Tháo ngọc", open(-47, 0)), new Choice("Ngọc bổ trợ", window(13)))),
				new Choice("Luyện đồ", new Menu("Luyện, phối hay chuyển hóa đồ?", new Choice("Tinh luyện", open(-123, -40)),
						new Choice("Phối đồ", (c, npc) -> c.send(-123, -38, r -> r.write(new byte[] {0, -1, -1}))),
						new Choice("Chuyển hóa", open(-123, -17)), new Choice("Otsutsuki", open(-123, -27)),
						new Choice("Thiên Đạo", open(-123, -22)), new Choice("Chuyển cấp", open(104, 0)), new Choice("Luyện", open(-50, 0)),
						new Choice("Tách luyện", open(-51, 0)))),
				new Choice("Đổi đồ", new Menu("Đổi hay nộp đồ?", new Choice("Đổi vật phẩm", (c, npc) -> c.send(-123, -86, r -> {})),
						new Choice("Đổi trang bị", (c, npc) -> c.send(-123, -48, r -> {})),
						new Choice("Nộp vật phẩm", (c, npc) -> c.send(-123, -53, r -> {}))))));
		// Enhancing: the item's level rises by one at the rate of the stones' points against the
		// table's (3 more with a support item); stones, support and cost go either way.
		on(107, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			int support = p.readShort();
			int[] stones = cells(p);
			int level = item.level + 1;
			if (!worn(item.template) || level > Math.min(19, enhanceCap(item))) {
				throw new Refusal("Không thể cường hóa");
			}
			long points = 0;
			for (int cell : stones) {
				points += points(at(h.bag, cell).template);
			}
			long rate = points * 100 / upgradePoints(level) + (support >= 0 ? 3 : 0);
			if (h.money[0] + h.money[1] < upgradeCost(level)) {
				throw new Refusal("Cần " + upgradeCost(level) + " bạc");
			} else if (rate < 10) {
				throw new Refusal("Tỉ lệ quá thấp");
			}
			pay(h, upgradeCost(level));
			if (support >= 0) {
				takeOne(h.bag, support);
			}
			for (int cell : stones) {
				takeOne(h.bag, cell);
			}
			boolean up = chance.nextInt(100) < rate;
			if (up) {
				setLevel(item, level);
			}
			writeResult(r, h, up ? 1 : 2);
		});
		// Combining: the stones' points against the next rank's give the rate of one stone of it
		// (short its cell, -1 when none comes).
		on(108, 0, (c, p, r) -> {
			Hero h = c.hero;
			boolean premium = p.readBoolean();
			int[] stones = cells(p);
			long points = 0;
			for (int cell : stones) {
				if (ITEM_TYPES[at(h.bag, cell).template] != 21) {
					throw new Refusal("Chỉ ghép được đá.");
				}
				points += points(h.bag[cell].template);
			}
			int rank = POINT_GHEP_DA.length - 1;
			while (rank >= 0 && points <= POINT_GHEP_DA[rank]) {
				rank--;
			}
			if (stones.length < 2) {
				throw new Refusal("Không đủ vật phẩm");
			} else if (rank + 1 >= POINT_GHEP_DA.length) {
				throw new Refusal("Đã đạt cấp tối đa");
			} else if (premium && h.money[2] < BAC_KHOA_GHEP_DA[rank + 1]) {
				throw new Refusal("Không đủ vàng.");
			}
			if (premium) {
				h.money[2] -= BAC_KHOA_GHEP_DA[rank + 1];
			} else {
				pay(h, BAC_KHOA_GHEP_DA[rank + 1]);
			}
			for (int cell : stones) {
				takeOne(h.bag, cell);
			}
			Item stone = new Item(rank + 1, 1);
			boolean made = chance.nextInt(100) < points * 100 / POINT_GHEP_DA[rank + 1] && addToBag(h, stone);
			writeResult(r, h, made ? 1 : 2);
			r.writeShort(made ? Arrays.asList(h.bag).indexOf(stone) : -1);
		});
		// Dismantling: the item goes back to +0 for a third of the points of its levels in stones,
		// the largest first, and a third of their cost.
		on(105, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			long points = 0, cost = 0;
			for (int level = Math.min(item.level, 19); level > 0; level--) {
				points += upgradePoints(level);
				cost += upgradeCost(level);
			}
			List<Item> stones = new ArrayList<>();
			points /= 3;
			for (int rank = POINT_GHEP_DA.length - 1; rank >= 0 && points > 0 && stones.size() < 16; rank--) {
				if (points >= POINT_GHEP_DA[rank]) {
					points -= POINT_GHEP_DA[rank];
					stones.add(new Item(rank, 1));
					rank = POINT_GHEP_DA.length;
				}
			}
			if (!worn(item.template) || item.level <= 0) {
				throw new Refusal("Chưa bỏ vật phẩm");
			} else if (Arrays.stream(h.bag).filter(Objects::isNull).count() < stones.size()) {
				throw new Refusal("Hành trang đã đầy.");
			}
			pay(h, cost / 3);
			setLevel(item, 0);
			stones.forEach(stone -> addToBag(h, stone));
			writeResult(r, h, 1);
		});
		// Taking gems out: every gem (upgrade id -1) or those of one kind come back as the gems
		// their levels took, for as many vàng (30% more for one kind, 600 at most).
		on(-47, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			int kind = p.readShort();
			List<int[]> kept = new ArrayList<>();
			List<Item> gems = new ArrayList<>();
			long fee = 0;
			for (int[] o : options(item)) {
				int gem = gemOf(o[0]);
				if (gem < 0 || kind != -1 && gem != kind) {
					kept.add(o);
					continue;
				}
				int count = 0;
				for (int level = 0; level <= (o.length > 3 ? o[3] : 0); level++) {
					count += NGOC_KHAM_UPGRADE[level];
				}
				gems.add(new Item(gem, count));
				fee += count;
			}
			fee = Math.min(600, kind != -1 ? (long) (fee * 1.3) : fee);
			if (gems.isEmpty()) {
				throw new Refusal("Không có ngọc để tháo.");
			} else if (h.money[2] < fee) {
				throw new Refusal("Không đủ vàng.");
			} else if (Arrays.stream(h.bag).filter(Objects::isNull).count() < gems.size()) {
				throw new Refusal("Hành trang đã đầy.");
			}
			h.money[2] -= fee;
			setOptions(item, kept);
			gems.stream().filter(gem -> gem.count > 0).forEach(gem -> addToBag(h, gem));
			writeResult(r, h, 1);
		});
		// Setting gems: gems of one kind go into the item's socket of that kind (a new one while
		// sockets are free) and raise it a level for each level's gems, up to the item's tier.
		on(-46, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			int[] cells = cells(p);
			int kind = -1;
			long gems = 0;
			for (int cell : cells) {
				kind = kind < 0 ? at(h.bag, cell).template : kind;
				if (at(h.bag, cell).template != kind) {
					throw new Refusal("Không thể nâng cấp");
				}
				gems += h.bag[cell].count;
			}
			List<int[]> options = options(item);
			int id = optionOf(kind), tier = tierType(options), sockets = 0;
			int[] gem = null;
			for (int[] o : options) {
				sockets += OPTION_TYPES[o[0]] == 8 ? 1 : 0;
				gem = o[0] == id && id >= 0 ? o : gem;
			}
			if (id < 0 || gem == null && sockets >= tierLevel(item) + h.sockets || gem != null && gem[3] >= tier) {
				throw new Refusal("Không thể nâng cấp");
			} else if (gem == null) {
				gem = new int[] {id, 0, -1, 0};
				options.add(gem);
			}
			int[] values = levelValues(id);
			int from = gem[3];
			long spent = 0;
			for (int level = from + 1; level <= values.length && level <= tier && gems - spent >= NGOC_KHAM_UPGRADE[level]; level++) {
				gem[1] = values[level - 1];
				gem[3] = level;
				spent += NGOC_KHAM_UPGRADE[level];
			}
			if (gem[3] == from) {
				throw new Refusal("Không thể nâng cấp");
			}
			for (int cell : cells) {
				long taken = Math.min(spent, h.bag[cell].count);
				spent -= taken;
				h.bag[cell].count -= taken;
				h.bag[cell] = h.bag[cell].count > 0 ? h.bag[cell] : null;
			}
			setOptions(item, options);
			r.writeByte(h.sockets);
			writeResult(r, h, 1);
		});
		// Opening a socket beyond the items' own, from level 40, three at most.
		on(-123, -69, (c, p, r) -> {
			Hero h = c.hero;
			if (h.sockets >= 3) {
				throw new Refusal("Đã đạt số ô tối đa");
			} else if (h.level < 40) {
				throw new Refusal("Cấp độ chưa đủ");
			} else if (h.money[0] < 500 * (h.sockets + 1)) {
				throw new Refusal("Không đủ bạc.");
			}
			h.money[0] -= 500 * ++h.sockets;
			r.writeByte(h.sockets);
			writeResult(r, h, 1);
		});
		// Refining: the stones and money of the refine table for the item's refine level, which
		// rises by one at the table's rate. The same request with a short alone asks for a duel
		// (writeMatch).
		on(-123, -40, (c, p, r) -> {
			if (p.available() == 2) {
				writeMatch(c, p, r);
				return;
			}
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			int[] cells = cells(p);
			List<int[]> options = options(item);
			int[] refine = options.stream().filter(o -> o[0] == 383).findFirst().orElse(null);
			int level = refine == null ? 0 : refine[1];
			long stones = 0;
			for (int cell : cells) {
				stones += at(h.bag, cell).count;
			}
			if (level >= REFINE.length) {
				throw new Refusal("Đã đạt cấp tối đa");
			}
			int[] cost = REFINE[level];
			if (stones < cost[0]) {
				throw new Refusal("Cần " + cost[0] + " đá tinh luyện");
			} else if (h.money[1] < cost[1] || h.money[0] < cost[2] || h.money[2] < cost[3]) {
				throw new Refusal("Không đủ tiền tinh luyện");
			}
			h.money[1] -= cost[1];
			h.money[0] -= cost[2];
			h.money[2] -= cost[3];
			long left = cost[0];
			for (int cell : cells) {
				long taken = Math.min(left, h.bag[cell].count);
				left -= taken;
				h.bag[cell].count -= taken;
				h.bag[cell] = h.bag[cell].count > 0 ? h.bag[cell] : null;
			}
			boolean up = chance.nextInt(100) < cost[4];
			if (up && refine == null) {
				options.add(new int[] {383, 1});
			} else if (up) {
				refine[1]++;
			}
			setOptions(item, options);
			writeResult(r, h, up ? 1 : 2);
		});
		on(-123, -17, transform(165, 150, 15000000));
		on(-123, -27, transform(375, 450, 30000000));
		on(-123, -22, transform(374, 300, 15000000));
		// Fusion: the item worn in the body slot of the item put in is the one it passes an option
		// to (-39 names it: short its body cell, -1 for none); -38 moves the option chosen among
		// the item's and takes the item and one of the catalyst.
		on(-123, -39, (c, p, r) -> {
			Item[] from = container(c.hero, p.readByte());
			r.writeByte(0);
			r.writeShort(wornLike(c.hero, at(from, p.readShort())));
		});
		on(-123, -38, (c, p, r) -> {
			Hero h = c.hero;
			Item[] from = container(h, p.readByte());
			int cell = p.readShort(), catalyst = p.readShort(), chosen = p.readByte();
			Item item = at(from, cell);
			int slot = wornLike(h, item);
			List<int[]> moved = options(item);
			at(h.bag, catalyst);
			if (slot < 0) {
				throw new Refusal("Chưa mặc trang bị chính");
			} else if (chosen < 0 || chosen >= moved.size()) {
				throw new Refusal("Chọn thuộc tính");
			}
			List<int[]> options = options(h.body[slot]);
			options.removeIf(o -> o[0] == moved.get(chosen)[0]);
			options.add(moved.get(chosen));
			setOptions(h.body[slot], options);
			from[cell] = null;
			takeOne(h.bag, catalyst);
			writeResult(r, h, 1);
			r.writeShort(slot);
		});
		// Moving a level: the first item's enhancement goes to the second, of its kind, and the
		// first goes back to +0; the material goes.
		on(104, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item from = at(container(h, p.readByte()), p.readShort());
			Item to = at(container(h, p.readByte()), p.readShort());
			int material = p.readShort();
			at(h.bag, material);
			if (from == to || !worn(from.template) || ITEM_TYPES[from.template] != ITEM_TYPES[to.template] || from.level <= 0) {
				throw new Refusal("Không thể ghép");
			}
			int level = from.level;
			setLevel(from, 0);
			setLevel(to, level);
			takeOne(h.bag, material);
			writeResult(r, h, 1);
		});
		// Learning: the target (the last of those of the first one's template, which come first
		// in the request) takes the options of all, summed by id, and for each other item the
		// option named as its template; its level is the count of those.
		on(-50, 0, (c, p, r) -> {
			Hero h = c.hero;
			List<Item[]> from = new ArrayList<>();
			List<Integer> cells = new ArrayList<>();
			for (int i = p.readByte(); i > 0; i--) {
				from.add(container(h, p.readByte()));
				cells.add((int) p.readShort());
			}
			int target = 0;
			while (target + 1 < from.size() && at(from.get(target + 1), cells.get(target + 1)).template == at(from.get(0), cells.get(0)).template) {
				target++;
			}
			List<int[]> options = new ArrayList<>(), added = new ArrayList<>();
			for (int i = 0; i < from.size(); i++) {
				Item item = at(from.get(i), cells.get(i));
				for (int[] o : options(item)) {
					int[] same = options.stream().filter(s -> s[0] == o[0]).findFirst().orElse(null);
					if (same == null) {
						options.add(o);
					} else {
						same[1] += o[1];
					}
				}
				int named = named(OPTION_NAMES, ITEMS[item.template]);
				if (i != target && named >= 0) {
					added.add(new int[] {named, 0, 0});
				}
			}
			if (added.isEmpty()) {
				throw new Refusal("Chọn trang bị cần luyện");
			}
			Item joined = from.get(target)[cells.get(target)];
			options.addAll(added);
			setOptions(joined, options);
			joined.level = added.size();
			for (int i = 0; i < from.size(); i++) {
				if (i != target) {
					from.get(i)[cells.get(i)] = null;
				}
			}
			writeResult(r, h, 1);
		});
		// Splitting what was learned: what the item gives back (-52, short n and the items), then
		// giving it (-51): its own template and the template named as each learned option.
		on(-52, 0, (c, p, r) -> {
			List<Item> parts = parts(at(container(c.hero, p.readByte()), p.readShort()));
			r.writeShort(parts.size());
			for (int i = 0; i < parts.size(); i++) {
				writeItem(r, parts.get(i), i);
			}
		});
		on(-51, 0, (c, p, r) -> {
			Hero h = c.hero;
			Item[] from = container(h, p.readByte());
			int cell = p.readShort();
			List<Item> parts = parts(at(from, cell));
			if (from[cell].level <= 0) {
				throw new Refusal("Chọn trang bị cần tháo ngọc");
			} else if (Arrays.stream(h.bag).filter(Objects::isNull).count() + (from == h.bag ? 1 : 0) < parts.size()) {
				throw new Refusal("Hành trang đã đầy.");
			}
			from[cell] = null;
			parts.forEach(part -> addToBag(h, part));
			writeResult(r, h, 1);
		});
		// What is handed in and gives nothing back here: the items go (with the fee shown), the
		// window closes.
		on(-123, -48, (c, p, r) -> handIn(c, List.<Item[]>of(container(c.hero, p.readByte())), List.of((int) p.readShort()), 1000000));
		on(-123, -53, (c, p, r) -> {
			List<Integer> cells = shorts(p);
			handIn(c, Collections.nCopies(cells.size(), c.hero.bag), cells, 0);
		});
		on(-20, 0, (c, p, r) -> handInGems(c, p));
		on(-34, 0, (c, p, r) -> {
			p.readByte();
			handInGems(c, p);
		});
		on(-39, 0, (c, p, r) -> {
			p.readByte();
			handInGems(c, p);
		});
		// The exchange (with its bag cells) takes them for its fee and lists them; without them, a
		// list's other mode: -85 the box's things (mode 1), -86 the bag's (mode 0).
		on(-123, -86, (c, p, r) -> {
			if (p.available() > 0) {
				List<Integer> cells = shorts(p);
				List<Item> taken = cells.stream().map(cell -> at(c.hero.bag, cell)).toList();
				handIn(c, Collections.nCopies(cells.size(), c.hero.bag), cells, 500000);
				writeList(r, taken, 0);
			} else {
				writeList(r, Arrays.asList(c.hero.bag), 0);
			}
		});
		on(-123, -85, (c, p, r) -> writeList(r, Arrays.asList(c.hero.box), 1));
	}

	/**
	 * A window of the workshop opened with its own answer: byte result 0.
	 */
	static Answer open(int type, int sub) {
		return (c, npc) -> c.send(type, sub, r -> r.writeByte(0));
	}

	/**
	 * A workshop's answer to an action: byte result (1 done; 2 not, as when a rate fails), short
	 * the effect to play, then the containers as writeItems writes them.
	 */
	static void writeResult(DataOutputStream r, Hero h, int result) throws IOException {
		r.writeByte(result);
		r.writeShort(WORKSHOP_EFFECT);
		writeItems(r, h);
	}

	/**
	 * short n, n items (the empty cells left out), byte the list's mode, as BagItemPickerDialog
	 * reads it.
	 */
	static void writeList(DataOutputStream r, List<Item> items, int mode) throws IOException {
		List<Item> shown = items.stream().filter(Objects::nonNull).toList();
		r.writeShort(shown.size());
		for (int i = 0; i < shown.size(); i++) {
			writeItem(r, shown.get(i), i);
		}
		r.writeByte(mode);
	}

	/**
	 * byte n, n shorts: the bag cells a workshop's request names.
	 */
	static int[] cells(DataInputStream p) throws IOException {
		int[] cells = new int[p.readByte()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = p.readShort();
		}
		return cells;
	}

	static List<Integer> shorts(DataInputStream p) throws IOException {
		return Arrays.stream(cells(p)).boxed().toList();
	}

	/**
	 * A hand-in of GemBonusDialog (after the byte of its type, but for -20): byte n, n times byte
	 * container, short cell.
	 */
	static void handInGems(Client c, DataInputStream p) throws IOException {
		List<Item[]> from = new ArrayList<>();
		List<Integer> cells = new ArrayList<>();
		for (int i = p.readByte(); i > 0; i--) {
			from.add(container(c.hero, p.readByte()));
			cells.add((int) p.readShort());
		}
		handIn(c, from, cells, 0);
	}

	/**
	 * Takes the items in the cells for the fee in bạc; the window on top closes (6) and the
	 * containers follow.
	 */
	static void handIn(Client c, List<Item[]> from, List<Integer> cells, long fee) throws IOException {
		Hero h = c.hero;
		for (int i = 0; i < cells.size(); i++) {
			at(from.get(i), cells.get(i));
		}
		if (cells.isEmpty()) {
			throw new Refusal("Không đủ vật phẩm");
		} else if (h.money[0] < fee) {
			throw new Refusal("Không đủ bạc.");
		}
		h.money[0] -= fee;
		for (int i = 0; i < cells.size(); i++) {
			from.get(i)[cells.get(i)] = null;
		}
		c.send(6, 0, r -> r.writeByte(0));
		sendItems(c);
	}

	/**
	 * A transformation: the item takes the option, for the fee of the window (bạc khóa, and vàng,
	 * rising every 10 levels the item needs) and one of each material.
	 */
	static Handler transform(int option, int silver, int gold) {
		return (c, p, r) -> {
			Hero h = c.hero;
			Item item = at(container(h, p.readByte()), p.readShort());
			int[] cells = cells(p);
			for (int cell : cells) {
				at(h.bag, cell);
			}
			int tier = levelNeed(item.template) / 10;
			List<int[]> options = options(item);
			if (cells.length == 0 || options.stream().anyMatch(o -> o[0] == option)) {
				throw new Refusal("Không thể chuyển hóa");
			} else if (h.money[2] < tier * 10000000L + gold) {
				throw new Refusal("Không đủ vàng.");
			}
			pay(h, tier * 100 + silver);
			h.money[2] -= tier * 10000000L + gold;
			for (int cell : cells) {
				takeOne(h.bag, cell);
			}
			options.add(new int[] {option, 1});
			setOptions(item, options);
			writeResult(r, h, 1);
		};
	}

	/**
	 * The body cell of what is worn of the item's type, -1 when nothing is.
	 */
	static int wornLike(Hero h, Item item) {
		return worn(item.template) && h.body[ITEM_TYPES[item.template]] != null ? ITEM_TYPES[item.template] : -1;
	}

	/**
	 * What splitting a learned item gives: one of its template, and one of each template named as
	 * one of its learned options (type 14).
	 */
	static List<Item> parts(Item item) {
		List<Item> parts = new ArrayList<>(List.of(new Item(item.template, 1)));
		for (int[] o : options(item)) {
			int named = OPTION_TYPES[o[0]] == 14 ? named(ITEMS, OPTION_NAMES[o[0]]) : -1;
			if (named >= 0) {
				parts.add(new Item(named, 1));
			}
		}
		return parts;
	}

	/**
	 * The first of the names that is the name, but for case and the spaces around it.
	 */
	static int named(String[] names, String name) {
		for (int i = 0; i < names.length && !name.isBlank(); i++) {
			if (names[i].trim().equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A stone's points; what is not a stone has none.
	 */
	static long points(int template) {
		return template < POINT_GHEP_DA.length ? POINT_GHEP_DA[template] : 0;
	}

	/**
	 * The highest level enhancing reaches, as the client's ItemInstance.isEnhanceable counts it for
	 * what is worn.
	 */
	static int enhanceCap(Item item) {
		List<int[]> options = options(item);
		int need = levelNeed(item.template);
		return options.stream().anyMatch(o -> o[0] == 375) ? 20 : options.stream().anyMatch(o -> o[0] == 361) ? 19
				: need >= 50 ? 16 : need >= 40 ? 14 : need >= 30 ? 12 : need >= 20 ? 8 : 4;
	}

	/**
	 * The sockets an item has of its own (ItemInstance.getTierLevel) and the highest level of its
	 * gems (getTierType).
	 */
	static int tierLevel(Item item) {
		int need = levelNeed(item.template);
		return need >= 50 ? 4 : need >= 40 ? 3 : need >= 30 ? 2 : 1;
	}

	static int tierType(List<int[]> options) {
		for (int[] o : options) {
			if (o[0] == 361) {
				return 18;
			} else if (o[0] == 159 || o[0] >= 163 && o[0] <= 165) {
				return 17;
			}
		}
		return 16;
	}

	/**
	 * The gem of a socket's option and the socket's option of a gem (ItemOption.getUpgradeId and
	 * getBaseId); -1 for the others.
	 */
	static int gemOf(int option) {
		return option >= 199 && option <= 206 ? option + 207 : option == 344 || option == 345 ? option + 482 : -1;
	}

	static int optionOf(int gem) {
		return gem >= 406 && gem <= 413 ? gem - 207 : gem == 826 || gem == 827 ? gem - 482 : -1;
	}

	/**
	 * The values each level of the option adds (17 at most but for a gem's).
	 */
	static int[] levelValues(int option) {
		int[] values = Arrays.stream(OPTION_LEVELS[option].split(";")).filter(v -> !v.isEmpty()).mapToInt(Integer::parseInt).toArray();
		return OPTION_TYPES[option] == 8 ? values : Arrays.copyOf(values, Math.min(17, values.length));
	}

	static List<int[]> options(Item item) {
		List<int[]> options = new ArrayList<>();
		for (String o : item.options.split(";")) {
			if (!o.isEmpty()) {
				options.add(Arrays.stream(o.split(",")).mapToInt(Integer::parseInt).toArray());
			}
		}
		return options;
	}

	static void setOptions(Item item, List<int[]> options) {
		item.options = String.join(";", options.stream().map(o -> String.join(",", Arrays.stream(o).mapToObj(String::valueOf).toList())).toList());
	}

	/**
	 * Sets the item's level as ItemInstance.setEnhanceLevel does: each level between the old and
	 * the new adds (or takes back) its value to each option but the gems'.
	 */
	static void setLevel(Item item, int level) {
		List<int[]> options = options(item);
		for (int[] o : options) {
			int[] values = OPTION_TYPES[o[0]] == 8 ? new int[0] : levelValues(o[0]);
			for (int l = Math.min(item.level, level) + 1; l <= Math.max(item.level, level) && l <= values.length; l++) {
				o[1] += level > item.level ? values[l - 1] : -values[l - 1];
			}
		}
		setOptions(item, options);
		item.level = level;
	}

	/**
	 * Takes the cost from the bạc khóa, the rest from the bạc, as the enhancing window counts it.
	 */
	static void pay(Hero h, long cost) {
		if (h.money[0] + h.money[1] < cost) {
			throw new Refusal("Không đủ bạc.");
		}
		long locked = Math.min(cost, h.money[1]);
		h.money[1] -= locked;
		h.money[0] -= cost - locked;
	}

	static void takeOne(Item[] items, int cell) {
		if (--at(items, cell).count <= 0) {
			items[cell] = null;
		}
	}

	/**
	 * The enhancement glow's animations: byte n, n times short id, int ticks a frame, int offset.
	 */
	static void writeWings(DataOutputStream r) throws IOException {
		r.writeByte(WINGS.length);
		for (int[] wing : WINGS) {
			r.writeShort(wing[0]);
			r.writeInt(wing[1]);
			r.writeInt(wing[2]);
		}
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
		int[] full = statValues(h);
		h.hp = Math.min(full[1], h.hp + restores[0]);
		h.mp = Math.min(full[2], h.mp + restores[1]);
		if (--item.count == 0) {
			items[slot] = null;
		}
	}

	/**
	 * Moves an amount of the money of a type (0 to 3) from one purse to the other, refusing an
	 * amount below 1 and what the first doesn't hold.
	 */
	static void move(long[] from, int type, int amount, long[] to, String lacking) {
		if (amount <= 0) {
			throw new Refusal("Số lượng không hợp lệ");
		} else if (type < 0 || type > 3 || amount > from[type]) {
			throw new Refusal(lacking);
		}
		from[type] -= amount;
		to[type] += amount;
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
			r.writeByte(item.level);
			writeString(r, item.options);
		} else {
			r.writeInt(item.count);
		}
		r.writeShort(cell);
	}

	/**
	 * A clan: its name, description, when it was founded, level, exp toward the next level, funds
	 * (bạc), members in the order they joined, notices (the newest last), the items of its storage,
	 * the clan skills learned (CLAN_SKILLS ids), and the characters it invited and those who asked
	 * to join it.
	 */
	static class Clan {
		String name, description;
		final long founded = now();
		int level = 1, exp, funds;
		final List<Member> members = new ArrayList<>();
		final List<String> notices = new ArrayList<>();
		final List<Item> items = new ArrayList<>();
		final Set<Integer> skills = new TreeSet<>();
		final Set<Hero> invited = new HashSet<>(), asking = new HashSet<>();
	}

	/**
	 * A character in a clan: its rank as ClanDialog names them (5 leader, 4 deputy, 3 elder, 0
	 * member), the bạc it gave and the devotion that earned, and whether it is shown.
	 */
	static class Member {
		final Clan clan;
		final Hero hero;
		int rank, contributed, devotion;
		boolean visible = true;

		Member(Clan clan, Hero hero, int rank) {
			this.clan = clan;
			this.hero = hero;
			this.rank = rank;
			clan.members.add(this);
		}
	}

	/**
	 * A clan skill of the archive: the clan level it needs, its options (as ItemOption reads them),
	 * its icon and its cost in funds.
	 */
	record ClanSkill(int id, String name, String description, int level, String options, int icon, int cost) {
	}

	static final ClanSkill[] CLAN_SKILLS = {new ClanSkill(1, "Đồng tâm", "Mọi thành viên tăng tấn công.", 1, "0,10", 700, 1000),
			new ClanSkill(2, "Hiệp lực", "Mọi thành viên tăng thêm tấn công.", 2, "0,25", 701, 3000)};
	static final String[] CLAN_RANKS = {"Thành viên", "", "", "Trưởng lão", "Tộc phó", "Tộc trưởng"};
	static final int CLAN_MAX_MEMBERS = 50;
	static final List<Clan> CLANS = new ArrayList<>();

	/**
	 * The clan: its window (2 [60]) and the requests of its dialogs, each answered to every online
	 * member (and to one who has just left) with the clan as writeClan writes it, in the
	 * request's type; founding one at the Quản gia; a clan invitation (-123/-104 [name]) and a
	 * request to join (-123/-105 [name]) from the player menu, the one answering the other.
	 * Ranks are checked as ClanDialog's menus offer them.
	 */
	static void registerClans() {
		on(2, 60, (c, p, r) -> {
			if (clanOf(c.hero) == null) {
				throw new Refusal("Bạn chưa có gia tộc. Quản gia ở Suối Ngọc giúp lập gia tộc; muốn vào gia tộc của ai, hãy xin người đó.");
			}
			writeClan(r, clanOf(c.hero));
		});
		NPC_MENUS.put(97, new Menu("Lập gia tộc để cùng nhau mạnh hơn.", new Choice("Lập gia tộc", (c, npc) -> {
			if (clanOf(c.hero) != null) {
				throw new Refusal("Bạn đã có gia tộc.");
			}
			Clan k = new Clan();
			k.name = "Gia tộc " + c.hero.name;
			k.description = "Gia tộc do " + c.hero.name + " lập.";
			k.items.add(new Item(216, 1));
			new Member(k, c.hero, 5);
			CLANS.add(k);
			changed(k, 2, c.hero.name + " lập gia tộc.");
		})));
		on(-123, -93, (c, p, r) -> {
			Member m = memberOf(c, 4);
			String name = readString(p).trim();
			if (name.isEmpty() || name.length() > 20 || CLANS.stream().anyMatch(k -> k.name.equalsIgnoreCase(name))) {
				throw new Refusal("Tên gia tộc trống, quá dài hoặc đã có.");
			}
			m.clan.name = name;
			changed(m.clan, -93, c.hero.name + " đổi tên gia tộc thành " + name + ".");
		});
		on(-123, -94, (c, p, r) -> pay(c, c.hero.name, p.readInt(), -94));
		on(-123, -98, (c, p, r) -> pay(c, readString(p), p.readInt(), -98));
		on(-123, -95, (c, p, r) -> {
			Member m = memberOf(c, 0);
			Clan k = m.clan;
			int amount = p.readInt();
			if (amount <= 0 || amount > c.hero.money[0]) {
				throw new Refusal("Không đủ bạc.");
			}
			c.hero.money[0] -= amount;
			k.funds += amount;
			m.contributed += amount;
			m.devotion += amount / 10;
			k.exp += amount / 10;
			String note = c.hero.name + " đóng góp " + amount + " bạc.";
			for (; k.exp >= clanLevelExp(k.level); k.level++) {
				k.exp -= clanLevelExp(k.level);
				note += " Gia tộc lên cấp " + (k.level + 1) + ".";
			}
			sendItems(c);
			changed(k, -95, note);
		});
		on(-123, -96, (c, p, r) -> {
			Member m = memberOf(c, 0);
			if (m.rank == 5) {
				throw new Refusal("Tộc trưởng cần nhường chức trước khi rời gia tộc.");
			}
			m.clan.members.remove(m);
			changed(m.clan, -96, c.hero.name + " rời gia tộc.", c.hero);
		});
		on(-123, -97, (c, p, r) -> {
			Member m = memberOf(c, 0), t = member(m.clan, readString(p));
			over(m, t);
			m.clan.members.remove(t);
			changed(m.clan, -97, t.hero.name + " bị đuổi khỏi gia tộc.", t.hero);
		});
		on(-123, -99, (c, p, r) -> {
			Member m = memberOf(c, 0), t = member(m.clan, readString(p));
			int rank = p.readByte();
			over(m, t);
			if (rank != 0 && rank < 3 || rank > (m.rank == 5 ? 5 : 3)) {
				throw new Refusal("Chức vụ của bạn không đủ.");
			} else if (rank == 5) {
				m.rank = 0;
			}
			t.rank = rank;
			changed(m.clan, -99, t.hero.name + " nay là " + CLAN_RANKS[rank] + ".");
		});
		on(-123, -91, (c, p, r) -> {
			Member m = memberOf(c, 0), t = member(m.clan, readString(p));
			if (m.rank == 0 || m.rank <= t.rank) {
				throw new Refusal("Chức vụ của bạn không đủ.");
			}
			t.visible = !t.visible;
			changed(m.clan, -91, null);
		});
		on(-123, -68, (c, p, r) -> {
			Member m = memberOf(c, 5);
			Clan k = m.clan;
			int id = p.readByte();
			ClanSkill skill = Arrays.stream(CLAN_SKILLS).filter(s -> s.id() == id).findFirst()
					.orElseThrow(() -> new Refusal("Không có kỹ năng này."));
			if (k.skills.contains(id)) {
				throw new Refusal("Đã học kỹ năng này.");
			} else if (k.level < skill.level()) {
				throw new Refusal("Cấp gia tộc chưa đủ.");
			} else if (k.funds < skill.cost()) {
				throw new Refusal("Ngân quỹ không đủ.");
			}
			k.funds -= skill.cost();
			k.skills.add(id);
			changed(k, -68, "Gia tộc học " + skill.name() + ".");
		});
		// The leader's button on an item of the storage takes it into the leader's bag.
		on(-123, -90, (c, p, r) -> {
			Member m = memberOf(c, 5);
			int index = p.readShort();
			if (index < 0 || index >= m.clan.items.size()) {
				throw new Refusal("Không có vật phẩm này.");
			} else if (!addToBag(c.hero, m.clan.items.get(index))) {
				throw new Refusal("Hành trang đã đầy.");
			}
			Item item = m.clan.items.remove(index);
			sendItems(c);
			changed(m.clan, -90, c.hero.name + " lấy " + ITEMS[item.template] + " khỏi kho.");
		});
		on(-123, -104, (c, p, r) -> {
			Clan k = memberOf(c, 0).clan;
			Client o = player(c, readString(p));
			if (clanOf(o.hero) != null) {
				throw new Refusal(o.hero.name + " đã có gia tộc.");
			} else if (k.asking.remove(o.hero)) {
				join(k, o, -104);
				return;
			}
			k.invited.add(o.hero);
			tell(o, -104, c.hero.name + " mời bạn vào " + k.name + ". Chọn Xin vào gia tộc ở " + c.hero.name + " để vào.");
			tell(c, -104, "Đã mời " + o.hero.name + ".");
		});
		on(-123, -105, (c, p, r) -> {
			Client o = player(c, readString(p));
			Clan k = clanOf(o.hero);
			if (clanOf(c.hero) != null) {
				throw new Refusal("Bạn đã có gia tộc.");
			} else if (k == null) {
				throw new Refusal(o.hero.name + " chưa có gia tộc.");
			} else if (k.invited.remove(c.hero)) {
				join(k, c, -105);
				return;
			}
			k.asking.add(c.hero);
			tell(o, -105, c.hero.name + " xin vào " + k.name + ". Chọn Mời vào gia tộc ở " + c.hero.name + " để nhận.");
			tell(c, -105, "Đã xin vào " + k.name + ".");
		});
	}

	static Clan clanOf(Hero h) {
		for (Clan k : CLANS) {
			if (k.members.stream().anyMatch(m -> m.hero == h)) {
				return k;
			}
		}
		return null;
	}

	/**
	 * The client's character in its clan, which must have the rank; else a refusal.
	 */
	static Member memberOf(Client c, int rank) {
		Clan k = clanOf(c.hero);
		if (k == null) {
			throw new Refusal("Bạn chưa có gia tộc.");
		}
		Member m = member(k, c.hero.name);
		if (m.rank < rank) {
			throw new Refusal("Chức vụ của bạn không đủ.");
		}
		return m;
	}

	static Member member(Clan k, String name) {
		return k.members.stream().filter(m -> m.hero.name.equals(name)).findFirst()
				.orElseThrow(() -> new Refusal(name + " không ở trong gia tộc."));
	}

	/**
	 * A member may act on another one as ClanDialog's member menu offers: the leader on anyone, a
	 * deputy on elders and members; else a refusal.
	 */
	static void over(Member m, Member t) {
		if (t == m || m.rank < 4 || m.rank == 4 && t.rank > 3) {
			throw new Refusal("Chức vụ của bạn không đủ.");
		}
	}

	/**
	 * The leader pays the named member (the leader too) from the funds, less a fee of 1%.
	 */
	static void pay(Client c, String name, int amount, int sub) throws IOException {
		Member m = memberOf(c, 5), to = member(m.clan, name);
		if (amount <= 0 || amount > m.clan.funds) {
			throw new Refusal("Ngân quỹ không đủ.");
		}
		m.clan.funds -= amount;
		to.hero.money[0] += amount - amount / 100;
		if (clientOf(to.hero) != null) {
			sendItems(clientOf(to.hero));
		}
		changed(m.clan, sub, to.hero.name + " nhận " + (amount - amount / 100) + " bạc từ ngân quỹ.");
	}

	/**
	 * The character joins the clan it asked or was invited to, if there is room.
	 */
	static void join(Clan k, Client o, int sub) throws IOException {
		if (k.members.size() >= 15 + 5 * k.level) {
			throw new Refusal("Gia tộc đã đủ thành viên.");
		}
		CLANS.forEach(other -> {
			other.invited.remove(o.hero);
			other.asking.remove(o.hero);
		});
		new Member(k, o.hero, 0);
		tell(o, sub, "Đã vào " + k.name + ".");
		changed(k, sub, o.hero.name + " vào gia tộc.");
	}

	/**
	 * The clan changed: the notice (if any) is kept, and every online member and each of those
	 * given gets the clan as the answer of the request's type (-123 and the sub, or 2 [60]).
	 */
	static void changed(Clan k, int sub, String notice, Hero... also) throws IOException {
		if (notice != null) {
			k.notices.add(notice);
		}
		for (Client o : online) {
			if (o.hero != null && (clanOf(o.hero) == k || Arrays.asList(also).contains(o.hero))) {
				o.send(sub == 2 ? 2 : -123, sub == 2 ? 60 : sub, d -> writeClan(d, k));
			}
		}
	}

	static int clanLevelExp(int level) {
		return 500 + 100 * level;
	}

	/**
	 * The clan as ClanDialog.loadClanData reads it: name, leader, founding time, level, exp and
	 * the exp of the level, devotion, funds, description, its place among the clans, the members,
	 * notices, storage, learned skills, a long unused and the most members a clan may have.
	 */
	static void writeClan(DataOutputStream r, Clan k) throws IOException {
		writeString(r, k.name);
		writeString(r, k.members.stream().filter(m -> m.rank == 5).map(m -> m.hero.name).findFirst().orElse(""));
		r.writeLong(k.founded);
		r.writeShort(k.level);
		r.writeInt(k.exp);
		r.writeInt(clanLevelExp(k.level));
		r.writeInt(k.exp);
		r.writeInt(k.funds);
		writeString(r, k.description);
		r.writeByte(1 + (int) CLANS.stream().filter(o -> o.level > k.level || o.level == k.level && o.exp > k.exp).count());
		r.writeShort(k.members.size());
		for (Member m : k.members) {
			r.writeByte(m.rank);
			r.writeByte(m.hero.cls);
			r.writeByte(m.hero.cls);
			r.writeShort(m.hero.level);
			writeString(r, m.hero.name);
			r.writeInt(m.contributed);
			r.writeInt(m.devotion);
			r.writeBoolean(clientOf(m.hero) != null);
			r.writeBoolean(m.visible);
		}
		r.writeShort(k.notices.size());
		for (String notice : k.notices) {
			writeString(r, notice);
		}
		r.writeShort(k.items.size());
		for (int i = 0; i < k.items.size(); i++) {
			writeItem(r, k.items.get(i), i);
		}
		r.writeByte(k.skills.size());
		for (int id : k.skills) {
			r.writeByte(id);
		}
		r.writeLong(0);
		r.writeShort(CLAN_MAX_MEMBERS);
	}

	/**
	 * The character sheet: its points, stats, titles, visibility, costume and innate, learning and
	 * choosing skills, and viewing a character by name.
	 */
	static void registerSheet() {
		on(-95, 0, (c, p, r) -> writeSheet(r, c.hero));
		on(63, 0, (c, p, r) -> writeStats(r, hero(readString(p))));
		// The four stats as the sheet's fields hold them; what they add is taken from the free points.
		on(62, 0, (c, p, r) -> {
			int[] stats = stats(c.hero), add = new int[4];
			for (int i = 0; i < 4; i++) {
				add[i] = p.readInt() - stats[i];
			}
			if (Arrays.stream(add).min().getAsInt() < 0 || Arrays.stream(add).sum() > freePoints(c.hero)) {
				throw new Refusal("Không đủ điểm tiềm năng.");
			}
			for (int i = 0; i < 4; i++) {
				c.hero.added[i] += add[i];
			}
			writeStats(r, c.hero);
		});
		on(-123, -74, (c, p, r) -> {
			int title = p.readByte();
			if (title >= TITLES.length) {
				throw new Refusal("Không có danh hiệu này.");
			}
			c.hero.title = Math.max(title, -1);
			writeSheet(r, c.hero);
		});
		on(-123, -109, (c, p, r) -> {
			c.hero.hidden = p.readBoolean();
			writeSheet(r, c.hero);
		});
		on(-123, -58, (c, p, r) -> {
			c.hero.costume = p.readByte() & 63;
			writeSheet(r, c.hero);
		});
		// 0 and 1 open a random innate (for gold, for locked silver), 2 asks for the one held.
		on(-123, -76, (c, p, r) -> {
			Hero h = c.hero;
			if (p.readByte() != 2) {
				if (h.level < 49) {
					throw new Refusal("Cần đạt cấp 49 và tài phú > 20.000 mới có thể mở nội tại.");
				}
				h.innate = h.innateOpens++ % INNATES.length;
			}
			r.writeByte(h.innate);
			writeString(r, h.innate < 0 ? "" : INNATES[h.innate]);
			r.writeInt(h.level / 10);
			r.writeShort(0);
			r.writeInt(1000 * h.level);
		});
		// Learning (14) takes a skill to its next level, which the archive must hold and the
		// character's level reach, for a skill point; using (126) makes a learned skill the current
		// one. Both answer with the skills, then the sheet.
		on(14, 0, (c, p, r) -> {
			Hero h = c.hero;
			int template = p.readInt(), next = h.skills.getOrDefault(template, 0) + 1;
			int[] row = Arrays.stream(SKILLS).filter(s -> s[0] == template && s[1] == next).findFirst()
					.orElseThrow(() -> new Refusal("Đã học tối đa"));
			if (row[2] > h.level) {
				throw new Refusal("Cần đạt cấp " + row[2] + " để học.");
			} else if (h.level - h.learned <= 0) {
				throw new Refusal("Không đủ điểm kỹ năng.");
			}
			h.skills.put(template, next);
			h.learned++;
			writeSkills(r, h);
			writeSheet(r, h);
		});
		on(126, 0, (c, p, r) -> {
			Hero h = c.hero;
			int template = p.readInt();
			if (h.skills.getOrDefault(template, 0) == 0) {
				throw new Refusal("Chưa học kỹ năng này.");
			}
			h.currentSkill = template;
			writeSkills(r, h);
			writeSheet(r, h);
		});
		Handler view = (c, p, r) -> writeView(r, hero(readString(p)));
		on(26, 0, view);
		on(-123, -73, view);
	}

	/**
	 * A character to view, as GameController.readPlayer reads it: int id, the hero with its worn
	 * items, its look and its skills.
	 */
	static void writeView(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.id);
		writeHero(r, h);
		writeLook(r, h);
		writeSkills(r, h);
	}

	/**
	 * The character of that name, of any account; else a refusal.
	 */
	static Hero hero(String name) {
		return heroes.values().stream().flatMap(List::stream).filter(h -> h.name.equals(name)).findFirst()
				.orElseThrow(() -> new Refusal("Không tìm thấy nhân vật " + name + "."));
	}

	/**
	 * Strength, agility, vitality and spirit: 5 each and 5 more in the one the class favours, with
	 * the points added.
	 */
	static int[] stats(Hero h) {
		int[] stats = new int[4];
		for (int i = 0; i < 4; i++) {
			stats[i] = 5 + (h.cls % 4 == i ? 5 : 0) + h.added[i];
		}
		return stats;
	}

	/**
	 * Ten points a level, less those added.
	 */
	static int freePoints(Hero h) {
		return 10 * h.level - Arrays.stream(h.added).sum();
	}

	/**
	 * short free stat points, short skill points (one a level, less the skill levels learned), the
	 * look, then the tailed-beast skills' items as short length and an item per cell.
	 */
	static void writeSheet(DataOutputStream r, Hero h) throws IOException {
		r.writeShort(freePoints(h));
		r.writeShort(h.level - h.learned);
		writeLook(r, h);
		r.writeShort(h.beasts.length);
		for (int i = 0; i < h.beasts.length; i++) {
			writeItem(r, h.beasts[i], i);
		}
	}

	/**
	 * byte costume mask, bool info hidden, byte n titles (string name, long the second it ends, -1
	 * for never), the first one standing for no title; byte the chosen one's place (-1 for none).
	 */
	static void writeLook(DataOutputStream r, Hero h) throws IOException {
		r.writeByte(h.costume);
		r.writeBoolean(h.hidden);
		r.writeByte(TITLES.length + 1);
		writeString(r, "Không danh hiệu");
		r.writeLong(-1);
		for (int i = 0; i < TITLES.length; i++) {
			writeString(r, TITLES[i]);
			r.writeLong(TITLE_SECONDS[i] < 0 ? -1 : h.born + TITLE_SECONDS[i]);
		}
		r.writeByte(h.title < 0 ? -1 : h.title + 1);
	}

	/**
	 * string name, int ×4 the stats, short free points, then the 17 values of the sheet's stat list
	 * and its 18 element values, int each, from the stats and the level.
	 */
	/**
	 * Attack, HP, MP, defence, accuracy, critical %, dodge, element attack, element resistance,
	 * counter, life steal, speed, damage cut, armour piercing, HP and MP regeneration, critical
	 * damage.
	 */
	static int[] statValues(Hero h) {
		int[] s = stats(h);
		int level = h.level;
		return new int[] {10 + 2 * s[0] + 3 * level, 100 + 10 * s[2] + 20 * level, 50 + 10 * s[3] + 10 * level, s[2] + 2 * level,
				2 * s[1], s[1] / 5, s[1], 2 * s[3], s[3], 0, 0, 4, 0, 0, s[2] / 5, s[3] / 5, 150};
	}

	static void writeStats(DataOutputStream r, Hero h) throws IOException {
		int[] s = stats(h);
		int level = h.level;
		writeString(r, h.name);
		for (int v : s) {
			r.writeInt(v);
		}
		r.writeShort(freePoints(h));
		for (int v : statValues(h)) {
			r.writeInt(v);
		}
		// Element attack and defence, then resistance to each of the five elements; the rest 0.
		for (int i = 0; i < 18; i++) {
			r.writeInt(i == 0 ? 2 * s[3] : i == 1 ? s[2] : i < 7 ? level : 0);
		}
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

	static final Random RANDOM = new Random();
	// The event schedule's intro and rows (title, text; paragraphs split by a literal \n), in the
	// order EventScheduleScreen gives them their rewards and join targets.
	static final String EVENT_INTRO = "Lễ hội Thôn Đá mở quanh năm: chiến trường, boss thế giới, lôi đài và nhiều hoạt động khác."
			+ "\\nChọn một hoạt động ở thẻ Lịch hoặc Phần thưởng rồi bấm Tham gia để tới nơi diễn ra.";
	static final String[][] EVENTS = {{"Hoạt động hằng ngày", "Mỗi ngày đều có hoạt động mới.\\nXem thẻ Lịch để biết giờ."},
			{"Lịch tuần", "Thứ 2 đến thứ 7 có lôi đài hoặc đấu trường.\\nChủ nhật có hộ tống và săn thưởng."},
			{"Nhiệm vụ tân thủ", "Gặp Tiểu Đồng để nhận nhiệm vụ tân thủ."},
			{"Đổi quà", "Gặp Sứ giả để đổi vật phẩm sự kiện lấy quà."},
			{"Đấu trường", "Đấu với người chơi khác tại đấu trường."},
			{"Nhiệm vụ hằng ngày", "Võ sư giao nhiệm vụ mỗi ngày."},
			{"Lôi đài", "Lên lôi đài thách đấu, người thắng nhận thưởng."},
			{"Boss thế giới", "Boss xuất hiện năm lần mỗi ngày."},
			{"Săn thưởng", "Săn quái có thưởng trên khắp bản đồ."},
			{"Hộ tống", "Hộ tống xe hàng tới nơi an toàn."},
			{"Nhiệm vụ Lão Hạc", "Lão Hạc có việc cần người giúp."},
			{"Chiến trường", "Chiến trường mở lúc 18:00 mỗi ngày."},
			{"Bang chiến", "Các gia tộc tranh tài, gia tộc thắng nhận thưởng lớn."},
			{"Thủ thành", "Cùng nhau giữ thành trước quái vật."},
			{"Vé", "Vé vào cổng mở ba lần mỗi ngày."},
			{"Vòng quay may mắn", "Gặp Lão Mộc ở Suối Ngọc để thử vận may."},
			{"Phúc lợi", "Online và lên cấp để nhận phúc lợi."},
			{"Mã quà tặng", "Nhập mã quà tặng ở mục Quà tặng."}};

	/**
	 * A welfare reward: the kind as PhucLoiPanel reads it (0 minutes online, 2 level, 19 the first
	 * deposit) and how much of it is needed, and the item it gives.
	 */
	record Reward(int id, String label, int kind, int need, int template, int count) {
	}

	static final Reward[] WELFARE = {new Reward(1, "Online 1 phút", 0, 1, 176, 5), new Reward(2, "Online 30 phút", 0, 30, 176, 10),
			new Reward(3, "Đạt cấp 1", 2, 1, 176, 10), new Reward(4, "Đạt cấp 10", 2, 10, 1, 5), new Reward(5, "Nạp lần đầu", 19, 1, 176, 50)};
	// The welfare cards (monthly, permanent): the web host's look-up page, its tag, the price in
	// vàng and what it gives each day.
	static final String[][] CARDS = {{"/infoTheThang", "InfoTheThang", "10000", "100 vàng", "5 Vé quay", "2 Bình máu"},
			{"/infoTheVV", "InfoVV", "40000", "300 vàng", "10 Vé quay", "5 Bình máu"}};
	// The lucky wheel's table (the archive's dataGiftQuaySo), by prize row: the bạc, vàng and exp
	// of a prize, the level of an item prize, and how many times it is given. A spin's cost in
	// tickets, by the option chosen.
	static final int[][] WHEEL = {{500, 1000, 2000, 5000, 10000, 20000, 50000}, {5, 10, 20, 50, 100, 200, 500},
			{100, 200, 500, 1000, 2000, 5000, 10000}, {0, 1, 2, 3, 4, 5, 6}, {1, 1, 1, 2, 2, 3, 5}};
	static final int[] WHEEL_COST = {2, 10, 50};
	static final int TICKET = 176, TICKET_PRICE = 100;
	// Gift codes: the items each gives (template, count, ...), once to each character.
	static final Map<String, int[]> GIFT_CODES = Map.of("TANTHU", new int[] {176, 10, 1, 5}, "LEHOI", new int[] {176, 20});
	static final List<String> WISHES = new ArrayList<>();

	/**
	 * The event schedule (2 [54]); welfare (2 [56]), its claims and cards; the lucky wheel (72, 74,
	 * -24); gift codes (-123/-110); and the menu of Lão Mộc (the events' NPC) with the prompts it
	 * opens (-93, -92, -123/-106).
	 */
	static void registerEvents() {
		on(2, 54, (c, p, r) -> {
			writeString(r, EVENT_INTRO);
			r.writeByte(EVENTS.length);
			for (String[] e : EVENTS) {
				writeString(r, e[0]);
				writeString(r, e[1]);
			}
		});
		on(2, 56, (c, p, r) -> writeWelfare(r, c.hero));
		on(-123, -70, (c, p, r) -> {
			int id = p.readShort();
			Reward w = Arrays.stream(WELFARE).filter(x -> x.id == id).findFirst().orElse(null);
			if (w == null || c.hero.claimed.contains(id) || progress(c.hero, w.kind) < w.need) {
				throw new Refusal("Chưa nhận được phần thưởng này.");
			}
			give(c.hero, w.template, w.count);
			c.hero.claimed.add(id);
			sendItems(c);
			writeWelfare(r, c.hero);
		});
		on(-123, -66, (c, p, r) -> buyCard(c, r, 0));
		on(-123, -65, (c, p, r) -> buyCard(c, r, 1));
		on(72, 0, (c, p, r) -> spin(c, r, p.readByte(), RANDOM.nextInt(2)));
		on(-24, 0, (c, p, r) -> {
			int type = p.readByte();
			if (type < 0 || type > 1) {
				throw new Refusal("Vòng quay chưa có phần thưởng loại này.");
			}
			spin(c, r, 0, type);
		});
		on(74, 0, (c, p, r) -> {
			// 1 takes the prize held, 0 lets it go.
			int[] w = c.hero.wheel;
			if (p.available() > 0 && p.readByte() == 1) {
				if (w[0] < 0) {
					throw new Refusal("Chưa có phần thưởng để nhận.");
				}
				c.hero.money[w[1] == 0 ? 0 : 2] += (long) WHEEL[w[1]][w[0]] * WHEEL[4][w[0]];
				sendItems(c);
			}
			w[0] = -1;
			writeWheel(r, c.hero);
		});
		on(-123, -110, (c, p, r) -> {
			String code = readString(p).trim().toUpperCase();
			int[] gift = GIFT_CODES.get(code);
			if (gift == null) {
				throw new Refusal("Mã quà tặng không đúng.");
			} else if (c.hero.codes.contains(code)) {
				throw new Refusal("Nhân vật này đã dùng mã quà tặng này.");
			}
			String got = "";
			for (int i = 0; i < gift.length; i += 2) {
				give(c.hero, gift[i], gift[i + 1]);
				got += (i > 0 ? ", " : "") + gift[i + 1] + " " + ITEMS[gift[i]];
			}
			c.hero.codes.add(code);
			sendItems(c);
			writeString(r, "Nhận được " + got + ".");
		});
		on(-93, 0, (c, p, r) -> {
			String wish = readString(p).trim();
			if (wish.isEmpty()) {
				throw new Refusal("Lời chúc còn trống.");
			}
			WISHES.add(c.hero.name + ": " + wish);
			tell(c, -93, "Lão Mộc đã treo lời chúc thứ " + WISHES.size() + " của lễ hội: " + wish);
		});
		on(-92, 0, (c, p, r) -> {
			int n = p.readInt();
			if (n <= 0 || n > 999) {
				throw new Refusal("Số lượng không hợp lệ");
			} else if (c.hero.money[0] < (long) n * TICKET_PRICE) {
				throw new Refusal("Không đủ bạc");
			}
			give(c.hero, TICKET, n);
			c.hero.money[0] -= (long) n * TICKET_PRICE;
			sendItems(c);
			tell(c, -92, "Đổi được " + n + " " + ITEMS[TICKET] + ".");
		});
		on(-123, -106, (c, p, r) -> {
			String name = readString(p).trim(), count = readString(p).trim();
			int n = count.matches("[0-9]{1,3}") ? Integer.parseInt(count) : 0;
			Hero to = heroes.values().stream().flatMap(List::stream).filter(h -> h.name.equalsIgnoreCase(name)).findFirst().orElse(null);
			if (to == null || to == c.hero) {
				throw new Refusal("Không có người nhận này.");
			} else if (n <= 0) {
				throw new Refusal("Số lượng không hợp lệ");
			}
			take(c.hero, TICKET, n);
			give(to, TICKET, n);
			sendItems(c);
			for (Client o : online) {
				if (o.hero == to) {
					sendItems(o);
				}
			}
			tell(c, -106, "Đã tặng " + n + " " + ITEMS[TICKET] + " cho " + to.name + ".");
		});
		NPC_MENUS.put(93, new Menu("Lễ hội đang vào mùa. Thử vận may hay nhận phúc lợi nào?",
				new Choice("Thử vận may", (c, npc) -> c.send(74, 0, r -> writeWheel(r, c.hero))),
				new Choice("Phúc lợi", window(903)),
				new Choice("Nhập mã quà tặng", window(904)),
				new Choice("Đổi vé quay", prompt(-92, "Đổi bao nhiêu vé quay? Mỗi vé " + TICKET_PRICE + " bạc.", 3)),
				new Choice("Tặng vé quay (tên và số vé)", (c, npc) -> c.send(-123, -106, r -> {
				})),
				new Choice("Gửi lời chúc", prompt(-93, "Lời chúc của bạn cho lễ hội:", 30))));
	}

	/**
	 * A prompt of the client for an answer of the request type: string prompt, byte max length.
	 */
	static Answer prompt(int type, String text, int maxLength) {
		return (c, npc) -> c.send(type, 0, r -> {
			writeString(r, text);
			r.writeByte(maxLength);
		});
	}

	/**
	 * How far the hero is in a welfare reward's kind: minutes online, level, vàng deposited (no
	 * top-up is had here).
	 */
	static long progress(Hero h, int kind) {
		return kind == 0 ? (now() - h.since) / 60000 : kind == 2 ? h.level : 0;
	}

	/**
	 * A card (0 monthly, 1 permanent) bought with vàng; the monthly one runs 30 days.
	 */
	static void buyCard(Client c, DataOutputStream r, int card) throws IOException {
		int price = Integer.parseInt(CARDS[card][2]);
		if (card == 0 ? c.hero.monthlyCard > now() : c.hero.permanentCard >= 0) {
			throw new Refusal("Đã mua thẻ này.");
		} else if (c.hero.money[2] < price) {
			throw new Refusal("Không đủ vàng.");
		}
		c.hero.money[2] -= price;
		if (card == 0) {
			c.hero.monthlyCard = now() + 30 * 86400000L;
		} else {
			c.hero.permanentCard = now();
		}
		sendItems(c);
		writeWelfare(r, c.hero);
	}

	/**
	 * The card look-up page of the web host: its tag, price and daily gifts, a line each.
	 */
	static byte[] cardInfo(String path) {
		for (String[] card : CARDS) {
			if (card[0].equals(path)) {
				return String.join("\n", Arrays.copyOfRange(card, 1, card.length)).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/**
	 * A spin for the option's tickets: a prize row of the table (more tickets, better odds) of the
	 * type, held until taken (74 [1]) or let go; another spin replaces it.
	 */
	static void spin(Client c, DataOutputStream r, int option, int type) throws IOException {
		if (option < 0 || option >= WHEEL_COST.length) {
			throw new Refusal("Không có lựa chọn này.");
		}
		take(c.hero, TICKET, WHEEL_COST[option]);
		int row = 0;
		for (int i = 0; i <= option; i++) {
			row = Math.max(row, RANDOM.nextInt(WHEEL[0].length));
		}
		c.hero.wheel = new int[] {row, type, RANDOM.nextInt(22)};
		sendItems(c);
		writeWheel(r, c.hero);
	}

	/**
	 * byte prize row (-1 none), byte type, byte slot, bool locked (never: a spin is answered at once).
	 */
	static void writeWheel(DataOutputStream r, Hero h) throws IOException {
		r.writeByte(h.wheel[0]);
		r.writeByte(h.wheel[1]);
		r.writeByte(h.wheel[2]);
		r.writeBoolean(false);
	}

	/**
	 * As PhucLoiPanel.readData reads it: milliseconds online, days online, vàng deposited, level, the
	 * deposits and spending of the day and week, the cards' expiry (-1 none), fields it skips, then
	 * the rewards (short id, string label, short kind, the item, bool claimable) and more it skips.
	 */
	static void writeWelfare(DataOutputStream r, Hero h) throws IOException {
		r.writeInt((int) (now() - h.since));
		r.writeByte(1);
		r.writeInt((int) progress(h, 19));
		r.writeInt((int) progress(h, 2));
		r.write(new byte[16]);
		r.writeLong(h.monthlyCard);
		r.writeLong(h.permanentCard);
		r.write(new byte[4 + 1 + 1 + 4 + 1 + 1 + 40 + 1 + 1 + 8]);
		r.writeShort(WELFARE.length);
		for (Reward w : WELFARE) {
			r.writeShort(w.id);
			writeString(r, w.label);
			r.writeShort(w.kind);
			writeItem(r, new Item(w.template, w.count), 0);
			r.writeBoolean(!h.claimed.contains(w.id) && progress(h, w.kind) >= w.need);
		}
		r.write(new byte[64 + 4 + 40]);
	}

	/**
	 * Puts count of the item into the hero's bag; a full bag is refused.
	 */
	static void give(Hero h, int template, int count) {
		if (!addToBag(h, new Item(template, count))) {
			throw new Refusal("Hành trang đã đầy.");
		}
	}

	/**
	 * Takes count of the item from the hero's bag; too few is refused.
	 */
	static void take(Hero h, int template, int count) {
		if (Arrays.stream(h.bag).filter(i -> i != null && i.template == template).mapToInt(i -> i.count).sum() < count) {
			throw new Refusal("Không đủ " + ITEMS[template] + ".");
		}
		for (int i = 0; i < h.bag.length && count > 0; i++) {
			if (h.bag[i] != null && h.bag[i].template == template) {
				int n = Math.min(count, h.bag[i].count);
				count -= n;
				if ((h.bag[i].count -= n) == 0) {
					h.bag[i] = null;
				}
			}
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
		int[] full = statValues(h);
		r.writeInt(h.hp);
		r.writeInt(full[1]);
		r.writeInt(h.mp);
		r.writeInt(full[2]);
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
	 * The player (int id, then as in the list), its skills, then the map as writeMap writes it,
	 * then long the end of the character's colour chat, in seconds, then the enhancement glow's
	 * animations as writeWings writes them.
	 */
	static void writeWorld(DataOutputStream r, Hero h) throws IOException {
		r.writeInt(h.id);
		writeHero(r, h);
		writeSkills(r, h);
		writeMap(r, h);
		r.writeLong(h.colorChatUntil);
		writeWings(r);
	}

	/**
	 * The character's place: short x, short y; its map: short id, short width, short height,
	 * byte zone; short n exits: short map, short left, short top, short right, short bottom;
	 * short n walls: byte n points, n times short x, short y; short n NPCs: short id, byte status,
	 * short template, short x, short y; short n monsters: short id, bool showName, string title,
	 * short template, short x, short y, short level, byte element, byte status, int hp,
	 * int maxHp, int exp, byte brand, byte 0 buffs; short n other players there as writePlayer
	 * writes them; short n items lying on the map: short id, short item template, short x, short y.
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
		r.writeShort(m.drops.size());
		for (int[] drop : m.drops) {
			for (int v : drop) {
				r.writeShort(v);
			}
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
			d.writeBoolean(stacks(i));
			d.writeByte(2);
			d.writeByte(ITEM_TYPES[i]);
			d.writeByte(-1);
			d.writeShort(200 + i);
			d.writeShort(levelNeed(i));
			d.writeInt(0);
			d.writeShort(-1);
			d.writeShort(-1);
		}
		// 2. item options (the buffs' option is the first); 3. skill templates, 4. skills, one row
		// a level
		d.writeShort(OPTION_NAMES.length);
		for (int i = 0; i < OPTION_NAMES.length; i++) {
			writeString(d, OPTION_NAMES[i]);
			d.writeByte(OPTION_TYPES[i]);
			d.writeByte(0);
			writeString(d, OPTION_LEVELS[i]);
		}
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
			// the highest level: that of the template's last row
			int template = i;
			d.writeByte(Arrays.stream(SKILLS).filter(row -> row[0] == template).mapToInt(row -> row[1]).max().getAsInt());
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
		// 5. clan skills; 6. skill level values: none; 7. skill effects, one a skill template
		// (SkillEffect's id), then the monsters' hit effect: one hit each
		d.writeShort(CLAN_SKILLS.length);
		for (ClanSkill s : CLAN_SKILLS) {
			d.writeInt(s.id());
			writeString(d, s.name());
			writeString(d, s.description());
			d.writeInt(s.level());
			writeString(d, s.options());
			d.writeInt(s.icon());
			d.writeInt(s.cost());
		}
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
			d.writeByte(MOB_SPEED);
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
		// 12. quests: a step's value is the monster or item it asks for, its cost the NPC, its level
		// the map, its power and bonus the place, its slot the count; 13. daily tasks: none
		d.writeShort(QUESTS.length);
		for (Quest q : QUESTS) {
			writeString(d, q.name);
			d.writeShort(q.npc);
			d.writeInt(q.map);
			d.writeInt(0);
			d.writeInt(0);
			d.writeInt(q.level);
			d.writeBoolean(false);
			d.writeShort(q.steps.length);
			for (Step step : q.steps) {
				d.writeInt(step.type);
				writeString(d, step.name);
				d.writeInt(step.target);
				d.writeInt(step.npc);
				d.writeInt(-1);
				d.writeInt(step.map);
				d.writeInt(step.x);
				d.writeInt(step.y);
				d.writeInt(step.count);
				writeString(d, "");
				writeString(d, "");
			}
		}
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
		// 21. experience per level, the workshop's tables (the three enhancement tables alike)
		d.writeShort(10);
		for (int i = 0; i < 10; i++) {
			d.writeLong(levelExp(i));
		}
		writeNumbers(d, POINT_GHEP_DA, true);
		writeNumbers(d, BAC_KHOA_GHEP_DA, false);
		for (int i = 0; i < 6; i++) {
			long[] table = new long[20];
			for (int level = 0; level < table.length; level++) {
				table[level] = i < 3 ? upgradeCost(level) : upgradePoints(level);
			}
			writeNumbers(d, table, i >= 3);
		}
		writeNumbers(d, NGOC_KHAM_UPGRADE, false);
		// 22. the lucky wheel's table; 23. the market's categories
		d.writeShort(WHEEL.length);
		for (int[] row : WHEEL) {
			d.writeShort(row.length);
			for (int v : row) {
				d.writeInt(v);
			}
		}
		d.writeShort(1);
		d.writeShort(MARKET_CATEGORIES.length);
		for (String category : MARKET_CATEGORIES) {
			writeString(d, category);
		}
		return b.toByteArray();
	}

	/**
	 * short n, then the n values as longs or as ints.
	 */
	static void writeNumbers(DataOutputStream d, long[] values, boolean longs) throws IOException {
		d.writeShort(values.length);
		for (long v : values) {
			if (longs) {
				d.writeLong(v);
			} else {
				d.writeInt((int) v);
			}
		}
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
