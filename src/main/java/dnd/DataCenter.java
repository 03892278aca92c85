/*
 * Holds the client's one shared state object: screen size and zoom, the chosen game server, the
 * current screen and the game data tables. gI creates the instance lazily. readArrDataGame fills
 * the tables from the stored archive through the private read helpers, and raises ready only at
 * the end; Session's login handling polls that flag before it shows the character list. setServer
 * supplies the host and port that Session.connect dials, createSession starts that connection, and
 * setScreen swaps the screen that Session's packet handlers address.
 */
package dnd;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.*;

/**
 * Client state and the game data tables. The tables are filled by readArrDataGame.
 */
public class DataCenter {
	/**
	 * Created by the first gI call and kept for the life of the process; every static helper here
	 * reaches the tables through it.
	 */
	private static DataCenter instance;
	/**
	 * Written by readArrDataGame on whatever thread loads the archive and read by Session.onLogin
	 * on the receiving thread; volatile makes the raised flag visible across those threads.
	 */
	private static volatile boolean ready;

	public static int debugCounter2;
	public static boolean altLayout;
	public static boolean ar;
	public static boolean restrictedMode;
	public static boolean hideLoadingBarOnIos;
	public static boolean loadingFinished;
	/**
	 * Cleared by requestServerList before its loader thread starts; volatile so a reader on
	 * another thread sees the current value.
	 */
	public static volatile boolean serverListReady;

	public int widthScreen;
	public int heightScreen;
	public int renderWidth;
	public int renderHeight;
	/**
	 * Starts at 1, so chooseAtlasTier gives tier 0 until the zoom is changed.
	 */
	public int zoomLevel = 1;
	public int zoomLevelScreen = 1;
	public int globalScale = 1;
	public int typeOS;
	public int gameTick;
	public int frameCounter;

	/**
	 * Session.connect reads these when it opens the socket; setServer keeps them in step with
	 * currentServer.
	 */
	public String ipServer;
	public int portServer;
	public ServerInfo currentServer;
	public ServerInfo selectServer;
	public ServerGroup[] arrayServers;
	/**
	 * Together with closedByUser, checked by Session.close: while either is set, closing a
	 * logged-in session is not reported as a lost connection. Session.connect clears both.
	 */
	public boolean serverChangePending;
	public boolean closedByUser;

	/**
	 * Raised by Session.onLogin and cleared by Session.close; a close counts as a lost connection
	 * only while this is set.
	 */
	public boolean isNetworkReady;
	/**
	 * Set by Session.notice when a refusal carries a captcha image (result 2), and cleared by a
	 * login that goes through.
	 */
	public boolean INPUT_CAPTCHA;
	public int VER1 = 1;
	public int VER2 = 100;
	public boolean pendingIosLoad = true;
	public boolean aH;
	public boolean blackListChanged;

	/**
	 * The web host (server list, game data, resource files); the LANGLA_WEB setting points it
	 * elsewhere, e.g. LANGLA_WEB=http://127.0.0.1:8088/ for the stand-in in stubs/.
	 */
	public static String webHost = System.getenv("LANGLA_WEB");
	/**
	 * Fixed per instance at construction; with LANGLA_WEB unset, the built-in host is used.
	 */
	public String baseUrl = webHost != null ? webHost : "http://data.example/";
	public String cdnPath1 = "img/x";

	public AbstractMenuScreen currentScreen;
	public TaskTracker taskProgressTracker = new TaskTracker();

	public ItemTemplate[] ItemTemplate;
	public ItemOptionTemplate[] ItemOptionTemplate;
	public SkillTemplate[] SkillTemplate;
	public SkillInstance[] Skill;
	public SkillClanTemplate[] SkillClan;
	public SkillValueCalc[] skillLevelCalcs;
	public SkillEffectGroup[] skillGroupData;
	public NpcTemplate[] NpcTemplate;
	public MonsterTemplate[] MobTemplate;
	public MapTemplate[] MapTemplate;
	public MapCoord[] coordData;
	public QuestState[] Task;
	public CountLabelHolder[] DataTaskDay;
	public NameEntry[] DataNameChar;
	public CharIcon[] DataIconChar;
	public NameEntry[] DataNameClass;
	public BodyItemType[] DataTypeItemBody;
	public CharacterInstance[] characterData;
	public CharacterData[] mapBlockData;
	public Hashtable tileMapById = new Hashtable();
	public long[] exps;
	public long[] pointGhepDa;
	public int[] bacKhoaGhepDa;
	public int[] bacKhoaUpgradeVuKhi;
	public int[] bacKhoaUpgradeTrangBi;
	public int[] bacKhoaUpgradePhuKien;
	public long[] pointUpgradeVuKhi;
	public long[] pointUpgradeTrangBi;
	public long[] pointUpgradePhuKien;
	public int[] ngocKhamUpgrade;
	public int[][] dataGiftQuaySo;
	public String[][] dataTreoCho;
	public int n;

	/**
	 * Synchronized so that two threads calling at once cannot build two instances; both the
	 * receiving thread and the render thread call it.
	 */
	public static synchronized DataCenter gI() {
		if (instance == null) {
			instance = new DataCenter();
		}
		return instance;
	}

	/**
	 * True once readArrDataGame has filled the tables.
	 */
	public static boolean isReady() {
		return ready;
	}

	public static boolean isMobileDevice() {
		// Every other libGDX application type, such as desktop or web, gives false.
		return Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS;
	}

	/**
	 * Asks for the character icons now, so the character screens find them loaded.
	 */
	public static void preloadClientIcons() {
		// The null check sits in the loop condition, so nothing is requested before
		// readArrDataGame has run. Each icon id goes to SpriteDrawer.getImage only to start its
		// load; the returned image is dropped.
		for (int i = 0; gI().DataIconChar != null && i < gI().DataIconChar.length; i++) {
			SpriteDrawer.getImage(gI().DataIconChar[i].iconId);
		}
	}

	/**
	 * Atlases are kept per zoom level, so tier 0 holds the zoom-1 images.
	 */
	public static int chooseAtlasTier(String fileName) {
		// Example: zoomLevel 2 gives tier 1; the file name does not change the tier.
		return gI().zoomLevel - 1;
	}

	/**
	 * Drawing is allowed on iOS, and elsewhere while the app is not in the background.
	 */
	public boolean isIosOrBackgroundAllowed() {
		return Gdx.app.getType() == Application.ApplicationType.iOS || !CanvasRenderer.isAppPaused();
	}

	public AbstractMenuScreen getScreen() {
		return currentScreen;
	}

	/**
	 * The screen becomes the one that is updated, drawn and given input.
	 */
	public void setScreen(AbstractMenuScreen screen) {
		// Assigned before onOpen, so code run by onOpen already finds this screen as
		// currentScreen. A null argument is stored and then throws NullPointerException at onOpen.
		currentScreen = screen;
		screen.onOpen();
	}

	/**
	 * The chosen server is remembered under "arr_server" as "host:port".
	 */
	public void setServer(ServerInfo server) {
		// A null server is ignored, and the previous host, port and stored record stay as they
		// were.
		if (server == null) {
			return;
		}
		currentServer = server;
		ipServer = server.host;
		portServer = server.port;
		// Example: a server on port 19128 is stored as its host followed by ":19128".
		Binary.writeUTF("arr_server", server.host + ":" + server.port);
	}

	public void requestServerList() {
		// Cleared before the thread starts, so nothing reads the previous list as ready. Each call
		// starts a fresh loader thread.
		serverListReady = false;
		new Thread(new ServerListLoader(AppListener.gI())).start();
	}

	public void createSession() {
		// Returns at once; whether the socket opened is known only later, from
		// Session.isConnected.
		Session.gI().connect();
	}

	/**
	 * The game-data archive is stored under Binary key "arr_data_game". Numbers are big-endian as
	 * DataInputStream reads them; str is PacketReader.readString (a byte 0 then writeUTF, or a
	 * length byte 1..255 then that many mFont.charset indexes, as DataWriter.writeString writes
	 * it). Every count is a short; "T[]" is a count then that many T. The parts, in this order:
	 *  1. ItemTemplate[] (index = id): str name, str detail, bool isXepChong, byte gender,
	 *     byte type, byte classId, short idIcon, short levelNeed, int wealthRequire, short idMob,
	 *     short idChar
	 *  2. ItemOptionTemplate[] (index = id): str name, byte type, byte group, str template
	 *  3. SkillTemplate[] (index = id): str name, str description, short sortOrder,
	 *     byte rangeType, byte castMode, byte category, short cooldownSeconds, byte classId,
	 *     byte group, byte requiredCount (highest level), short iconIndex
	 *  4. Skill[]: short slot, short templateIndex, byte flags (level), short minLevel,
	 *     short mpCost, int cooldownMillis, short maxLevel, short damageBonus, byte targetType,
	 *     str iconName
	 *  5. SkillClan[]: int clanId, str name, str description, int requiredCount, str entriesText,
	 *     int tier, int cost
	 *  6. skillLevelCalcs[]: 3 times short[] levelValues
	 *  7. skillGroupData[]: byte groupType, effects[]: byte effectId, str animName, str label,
	 *     short delay, short offsetX, short offsetY
	 *  8. NpcTemplate[] (index = id): str name, str description, int subType, int type,
	 *     short shadowWidth, short shadowHeight, short bodyWidth, short bodyHeight,
	 *     frames[]: byte[], animations[]: anim
	 *     where anim = parts[]: short spriteId, short offsetX, short offsetY, byte transform
	 *  9. MobTemplate[] (index = id): str name, str title, byte type, byte category,
	 *     byte templateKind, byte moveType, byte speed, int typeFlag, short width, short height,
	 *     short range, animations[]: byte[] (frame indexes), frames[]: anim, short[] hitEffectIds,
	 *     short[] hitEffectVariants
	 * 10. MapTemplate[]: str name, byte mapType
	 * 11. coordData[]: short mapId, short x, short y
	 * 12. Task[] (index = id): str name, short npcId, int typeId (map), int offsetX, int offsetY,
	 *     int minLevel, bool multiStep, steps[]: int type, str name, int value, int cost,
	 *     int rank, int level, int power, int bonus, int slot, str description, str valueText
	 * 13. DataTaskDay[]: str label, int total, int count
	 * 14. DataNameChar[]: str name
	 * 15. DataIconChar[]: short iconId
	 * 16. DataNameClass[]: str name
	 * 17. DataTypeItemBody[]: byte type
	 * 18. characterData[]: int level, int state, int team
	 * 19. mapBlockData[]: byte kind, byte grade, byte tier, byte rank, bool enabled,
	 *     bool visible, short[] frameIds, frameGroups[]: short[]
	 * 20. tileMapById[]: short chunkId (the key), int originX, int originY, rows[]: tiles[]:
	 *     byte type, byte layer, short tileId, byte rotation, byte variant, short objectId,
	 *     byte collision, byte light
	 * 21. long[] exps, long[] pointGhepDa, int[] bacKhoaGhepDa, int[] bacKhoaUpgradeVuKhi,
	 *     int[] bacKhoaUpgradeTrangBi, int[] bacKhoaUpgradePhuKien, long[] pointUpgradeVuKhi,
	 *     long[] pointUpgradeTrangBi, long[] pointUpgradePhuKien, int[] ngocKhamUpgrade
	 * 22. dataGiftQuaySo[]: int[]
	 * 23. dataTreoCho[]: str[]
	 * A first load (isReload false) is skipped once the tables are filled; a reload reads again.
	 */
	public void readArrDataGame(boolean isReload) {
		// A reload skips this test and reads every table again, replacing each array as its part
		// is read.
		if (ready && !isReload) {
			return;
		}
		PacketReader r = Binary.createReader("arr_data_game");
		// With no archive stored yet, ready stays false, so Session.onLogin keeps waiting.
		if (r == null) {
			return;
		}
		try {
			DataInputStream in = r.stream;
			// Each count is a signed short, so a table holds at most 32767 entries. A negative
			// count throws; the catch below logs it and ready stays unchanged.
			ItemTemplate = new ItemTemplate[in.readShort()];
			for (int i = 0; i < ItemTemplate.length; i++) {
				// The loop index becomes the template's id, so ItemTemplate[id] finds it; every
				// table built with new X(i), and Task below, gets its ids the same way.
				ItemTemplate t = ItemTemplate[i] = new ItemTemplate(i);
				t.name = r.readString();
				t.detail = r.readString();
				t.isXepChong = in.readBoolean();
				t.gender = in.readByte();
				t.type = in.readByte();
				t.classId = in.readByte();
				t.idIcon = in.readShort();
				t.levelNeed = in.readShort();
				t.wealthRequire = in.readInt();
				t.idMob = in.readShort();
				t.idChar = in.readShort();
			}
			ItemOptionTemplate = new ItemOptionTemplate[in.readShort()];
			for (int i = 0; i < ItemOptionTemplate.length; i++) {
				ItemOptionTemplate t = ItemOptionTemplate[i] = new ItemOptionTemplate(i);
				t.name = r.readString();
				t.type = in.readByte();
				t.group = in.readByte();
				t.template = r.readString();
			}
			SkillTemplate = new SkillTemplate[in.readShort()];
			for (int i = 0; i < SkillTemplate.length; i++) {
				SkillTemplate t = SkillTemplate[i] = new SkillTemplate(i);
				t.name = r.readString();
				t.description = r.readString();
				t.sortOrder = in.readShort();
				t.rangeType = in.readByte();
				t.castMode = in.readByte();
				t.category = in.readByte();
				t.cooldownSeconds = in.readShort();
				t.classId = in.readByte();
				t.group = in.readByte();
				t.requiredCount = in.readByte();
				t.iconIndex = in.readShort();
			}
			Skill = new SkillInstance[in.readShort()];
			for (int i = 0; i < Skill.length; i++) {
				SkillInstance s = Skill[i] = new SkillInstance();
				s.slot = in.readShort();
				s.templateIndex = in.readShort();
				s.flags = in.readByte();
				s.minLevel = in.readShort();
				s.mpCost = in.readShort();
				s.cooldownMillis = in.readInt();
				s.maxLevel = in.readShort();
				s.damageBonus = in.readShort();
				s.targetType = in.readByte();
				s.iconName = r.readString();
			}
			SkillClan = new SkillClanTemplate[in.readShort()];
			for (int i = 0; i < SkillClan.length; i++) {
				SkillClanTemplate t = SkillClan[i] = new SkillClanTemplate();
				t.clanId = in.readInt();
				t.name = r.readString();
				t.description = r.readString();
				t.requiredCount = in.readInt();
				t.entriesText = r.readString();
				t.tier = in.readInt();
				t.cost = in.readInt();
			}
			skillLevelCalcs = new SkillValueCalc[in.readShort()];
			for (int i = 0; i < skillLevelCalcs.length; i++) {
				skillLevelCalcs[i] = new SkillValueCalc();
				// Each calculator always holds exactly three short lists, each list with its own
				// count.
				for (int j = 0; j < 3; j++) {
					skillLevelCalcs[i].levelValues[j] = readShorts(in);
				}
			}
			skillGroupData = new SkillEffectGroup[in.readShort()];
			for (int i = 0; i < skillGroupData.length; i++) {
				SkillEffectGroup g = skillGroupData[i] = new SkillEffectGroup();
				g.groupType = in.readByte();
				g.effects = new SkillHitData[in.readShort()];
				for (int j = 0; j < g.effects.length; j++) {
					// The effect id is read first and given to the constructor; the remaining
					// fields follow in stream order.
					SkillHitData e = g.effects[j] = new SkillHitData(in.readByte());
					e.animName = r.readString();
					e.label = r.readString();
					e.delay = in.readShort();
					e.offsetX = in.readShort();
					e.offsetY = in.readShort();
				}
			}
			NpcTemplate = new NpcTemplate[in.readShort()];
			for (int i = 0; i < NpcTemplate.length; i++) {
				NpcTemplate t = NpcTemplate[i] = new NpcTemplate(i);
				t.name = r.readString();
				t.description = r.readString();
				t.subType = in.readInt();
				t.type = in.readInt();
				t.shadowWidth = in.readShort();
				t.shadowHeight = in.readShort();
				t.bodyWidth = in.readShort();
				t.bodyHeight = in.readShort();
				// NPCs store the byte lists as frames and the sprite-part lists as animations;
				// monsters below read the same two shapes in the same order but store them under
				// the opposite names.
				t.frames = readByteLists(in);
				t.animations = readAnimationFrames(in);
			}
			MobTemplate = new MonsterTemplate[in.readShort()];
			for (int i = 0; i < MobTemplate.length; i++) {
				MonsterTemplate t = MobTemplate[i] = new MonsterTemplate(i);
				t.name = r.readString();
				t.title = r.readString();
				t.type = in.readByte();
				t.category = in.readByte();
				t.templateKind = in.readByte();
				t.moveType = in.readByte();
				t.speed = in.readByte();
				t.typeFlag = in.readInt();
				t.width = in.readShort();
				t.height = in.readShort();
				t.range = in.readShort();
				t.animations = readByteLists(in);
				t.frames = readAnimationFrames(in);
				t.hitEffectIds = readShorts(in);
				t.hitEffectVariants = readShorts(in);
			}
			MapTemplate = new MapTemplate[in.readShort()];
			for (int i = 0; i < MapTemplate.length; i++) {
				MapTemplate t = MapTemplate[i] = new MapTemplate();
				t.name = r.readString();
				t.mapType = in.readByte();
			}
			coordData = new MapCoord[in.readShort()];
			for (int i = 0; i < coordData.length; i++) {
				MapCoord c = coordData[i] = new MapCoord();
				c.mapId = in.readShort();
				c.x = in.readShort();
				c.y = in.readShort();
			}
			Task = new QuestState[in.readShort()];
			for (int i = 0; i < Task.length; i++) {
				QuestState q = Task[i] = new QuestState();
				q.id = i;
				q.name = r.readString();
				q.npcId = in.readShort();
				q.typeId = in.readInt();
				q.offsetX = in.readInt();
				q.offsetY = in.readInt();
				q.minLevel = in.readInt();
				q.multiStep = in.readBoolean();
				// The step count is consumed by counting down and is not stored; steps are
				// appended to the new QuestState's list in archive order.
				for (int j = in.readShort(); j > 0; j--) {
					ItemInfo3 step = new ItemInfo3();
					step.type = in.readInt();
					step.name = r.readString();
					step.value = in.readInt();
					step.cost = in.readInt();
					step.rank = in.readInt();
					step.level = in.readInt();
					step.power = in.readInt();
					step.bonus = in.readInt();
					step.slot = in.readInt();
					step.description = r.readString();
					step.valueText = r.readString();
					q.steps.addElement(step);
				}
			}
			DataTaskDay = new CountLabelHolder[in.readShort()];
			for (int i = 0; i < DataTaskDay.length; i++) {
				CountLabelHolder t = DataTaskDay[i] = new CountLabelHolder();
				t.label = r.readString();
				t.total = in.readInt();
				t.count = in.readInt();
			}
			// Character names and icons are separate tables read one after the other; DataIconChar
			// is what preloadClientIcons walks.
			DataNameChar = readNames(r);
			DataIconChar = new CharIcon[in.readShort()];
			for (int i = 0; i < DataIconChar.length; i++) {
				(DataIconChar[i] = new CharIcon()).iconId = in.readShort();
			}
			DataNameClass = readNames(r);
			DataTypeItemBody = new BodyItemType[in.readShort()];
			for (int i = 0; i < DataTypeItemBody.length; i++) {
				(DataTypeItemBody[i] = new BodyItemType()).type = in.readByte();
			}
			characterData = new CharacterInstance[in.readShort()];
			for (int i = 0; i < characterData.length; i++) {
				CharacterInstance c = characterData[i] = new CharacterInstance();
				c.level = in.readInt();
				c.state = in.readInt();
				c.team = in.readInt();
			}
			mapBlockData = new CharacterData[in.readShort()];
			for (int i = 0; i < mapBlockData.length; i++) {
				CharacterData d = mapBlockData[i] = new CharacterData();
				d.kind = in.readByte();
				d.grade = in.readByte();
				d.tier = in.readByte();
				d.rank = in.readByte();
				d.enabled = in.readBoolean();
				d.visible = in.readBoolean();
				d.frameIds = readShorts(in);
				d.frameGroups = new short[in.readShort()][];
				for (int j = 0; j < d.frameGroups.length; j++) {
					d.frameGroups[j] = readShorts(in);
				}
			}
			// Built in a local table and swapped in only after every chunk is read, so tileMapById
			// never holds a partial map.
			Hashtable chunks = new Hashtable();
			// If two chunks share a chunkId, the later one replaces the earlier under that key.
			for (int i = in.readShort(); i > 0; i--) {
				MapChunk c = new MapChunk();
				c.chunkId = in.readShort();
				c.originX = in.readInt();
				c.originY = in.readInt();
				// Each row has its own tile count, so rows may differ in length.
				c.tiles = new TileData[in.readShort()][];
				for (int j = 0; j < c.tiles.length; j++) {
					c.tiles[j] = new TileData[in.readShort()];
					for (int k = 0; k < c.tiles[j].length; k++) {
						TileData t = c.tiles[j][k] = new TileData();
						t.type = in.readByte();
						t.layer = in.readByte();
						t.tileId = in.readShort();
						t.rotation = in.readByte();
						t.variant = in.readByte();
						t.objectId = in.readShort();
						t.collision = in.readByte();
						t.light = in.readByte();
					}
				}
				chunks.put(c.chunkId, c);
			}
			tileMapById = chunks;
			// Read in the exact order of part 21. Swapping two reads of the same element type
			// would fill each table with its neighbour's numbers without any error.
			exps = readLongs(in);
			pointGhepDa = readLongs(in);
			bacKhoaGhepDa = readInts(in);
			bacKhoaUpgradeVuKhi = readInts(in);
			bacKhoaUpgradeTrangBi = readInts(in);
			bacKhoaUpgradePhuKien = readInts(in);
			pointUpgradeVuKhi = readLongs(in);
			pointUpgradeTrangBi = readLongs(in);
			pointUpgradePhuKien = readLongs(in);
			ngocKhamUpgrade = readInts(in);
			// One int list per row, each with its own length.
			dataGiftQuaySo = new int[in.readShort()][];
			for (int i = 0; i < dataGiftQuaySo.length; i++) {
				dataGiftQuaySo[i] = readInts(in);
			}
			// One row of strings per entry; each row has its own count of readString values.
			dataTreoCho = new String[in.readShort()][];
			for (int i = 0; i < dataTreoCho.length; i++) {
				dataTreoCho[i] = new String[in.readShort()];
				for (int j = 0; j < dataTreoCho[i].length; j++) {
					dataTreoCho[i][j] = r.readString();
				}
			}
			// Raised only after the last part is read. An exception earlier leaves it as it was: a
			// failed first load keeps Session.onLogin waiting, and a failed reload keeps the
			// earlier true.
			ready = true;
		} catch (Exception e) {
			// Read errors are logged and not rethrown; tables read before the error keep their new
			// contents.
			Utlis.println(e);
		} finally {
			// The reader is closed on every path, success or failure.
			r.close();
		}
	}

	/**
	 * The count comes from the raw stream, but the names come through readString, because strings
	 * use PacketReader's own encoding.
	 */
	private static NameEntry[] readNames(PacketReader r) throws IOException {
		NameEntry[] a = new NameEntry[r.stream.readShort()];
		for (int i = 0; i < a.length; i++) {
			(a[i] = new NameEntry()).name = r.readString();
		}
		return a;
	}

	private static byte[][] readByteLists(DataInputStream in) throws IOException {
		byte[][] a = new byte[in.readShort()][];
		for (int i = 0; i < a.length; i++) {
			// readFully waits for the whole list and throws EOFException if the archive ends
			// first.
			in.readFully(a[i] = new byte[in.readShort()]);
		}
		return a;
	}

	/**
	 * Each frame is a list of sprite parts (sprite id, x and y offset, transform); NPC and monster
	 * templates both use this reader.
	 */
	private static AnimationFrame[] readAnimationFrames(DataInputStream in) throws IOException {
		AnimationFrame[] a = new AnimationFrame[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = new AnimationFrame();
			a[i].parts = new TeleportPointInfo[in.readShort()];
			for (int j = 0; j < a[i].parts.length; j++) {
				TeleportPointInfo p = a[i].parts[j] = new TeleportPointInfo();
				p.spriteId = in.readShort();
				p.offsetX = in.readShort();
				p.offsetY = in.readShort();
				p.transform = in.readByte();
			}
		}
		return a;
	}

	/**
	 * Example: bytes 00 02 00 05 FF FF give {5, -1}.
	 */
	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	/**
	 * Same layout as readShorts: a short count, then that many big-endian ints.
	 */
	private static int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	/**
	 * The count stays a short even for long values, so each list has at most 32767 entries.
	 */
	private static long[] readLongs(DataInputStream in) throws IOException {
		long[] a = new long[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readLong();
		}
		return a;
	}
}
