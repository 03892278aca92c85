/*
 * Holds all world state in static fields. The packet readers (readMap, readQuest, readStep,
 * readDuel, readGoods, readNpcPlace) overwrite these fields, and the single instance reads them
 * each frame. update4 does nothing of its own until isReady. Then it runs auto-move toward
 * attackTarget, key and drag-pad movement, and update3's tick: characters, monsters, effects, the
 * target mark, one queued dialog and the camera. draw translates by the camera, paints the map
 * entities sorted by TilePoint.entityComparator, then effects and shadows, then the HUD groups in
 * screen space. Taps, HUD commands and the send helpers turn input into packets.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * The in-game screen: the map and everything on it, the camera that follows the player, the HUD
 * groups, the queue of dialogs waiting to open, the player's quest state and the requests the
 * game sends. Until the map and its resources are in, it shows the loading background.
 */
public class WorldScreen extends GameState {
	/**
	 * -1 until the first readMap, and getMapTemplate indexes by it, so map lookups need a map
	 * first.
	 */
	public static short mapId = -1;
	/**
	 * 0 until readMap; isReady needs it above 0, and the camera clamps to it.
	 */
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Map pixels per minimap pixel.
	 */
	public static int attackMode = 8;
	/**
	 * readDuel sets it together with duelMode. canAttackTarget and tryUseItem read it.
	 */
	public static boolean specialZone;
	/**
	 * Rebuilt from the walls in effectList on every readMap.
	 */
	public static ObstacleSet collision;
	public static PositionData[] frames;
	/**
	 * Holds the map's wall Polygons, read by readMap and tested by hasEdge.
	 */
	public static Vector effectList = new Vector();
	public static Vector dropList = new Vector();
	/**
	 * Holds the map's exits as SpeechBubbles; updateAutoMove matches their templateIndex against a
	 * destination map id.
	 */
	public static Vector bodyItems = new Vector();
	public static Vector npcs = new Vector();
	public static Vector monsters = new Vector();
	public static Vector charList = new Vector();
	/**
	 * Holds the items lying on the map as ActorSprites, each carrying its ItemInstance in target.
	 */
	public static Vector actionStack = new Vector();
	/**
	 * Holds running SkillEffect, FloatingText2 and Projectile entries. update3 advances them and
	 * drops the ones that finish.
	 */
	public static Vector actionQueue = new Vector();
	/**
	 * The hits that skill effects on the map spawn (SkillEffect.advance) play on in actionQueue.
	 */
	public static Vector historyList = actionQueue;
	public static Vector effectGroups = new Vector();
	public static Vector entityList = new Vector();
	public static Vector allItems = new Vector();
	public static Vector targetList = new Vector();
	public static Vector imageTempList = new Vector();
	public static Vector activeBuffs = new Vector();
	public static Vector items = new Vector();
	public static Vector friendEntries = new Vector();
	public static Vector cacheList = new Vector();
	public static Vector<PlayerData> buttonList = new Vector<PlayerData>();
	public static PartyRoster2 blackList = new PartyRoster2();
	public static RecordEntry[] sellItems = new RecordEntry[0];
	public static RecordEntry[] useItems = new RecordEntry[0];
	public static SkillInstance[] skills = new SkillInstance[0];
	/**
	 * The selected entity. readMap clears it, and so does readStep when that player leaves.
	 */
	public static Entity target;
	/**
	 * The mark on the ground under the target, which follows it; none without a target.
	 */
	public static OverheadLabel targetMark;
	/**
	 * The target that targetMark was last built for; update3 compares it by reference to notice a
	 * new target.
	 */
	private static Entity marked;
	public static SpriteState attackTarget;
	/**
	 * Advanced once per tick in update3.
	 */
	public static FloatingText2 cameraPoint = new FloatingText2(0, 0, 0, -1);
	/**
	 * camX and camY are the top-left of the view in map pixels, clamped to the map in update3.
	 */
	public static int camX;
	public static int camY;
	/**
	 * tryUseItem sets it when it asks to teleport, and readMap clears it. While it is set, isReady
	 * is false and the world stops updating.
	 */
	public static boolean isLoading;
	public static ImageData bagManager;
	public static String lastMessage = "";

	/**
	 * An index into DataCenter.Task; an index out of range means there is no current quest.
	 */
	public static int currentTaskIndex;
	/**
	 * The step of the current quest the player is on; -1 before it is taken.
	 */
	public static int lastMp = -1;
	/**
	 * Progress within the current step.
	 */
	public static int lastExp;
	public static boolean stepCompleted;
	public static int guideMode;
	public static QuestState buffEffect;
	public static QuestState debuffEffect;
	public static QuestState curseEffect;
	public static QuestState skillSet4;
	public static QuestState skillSet5;
	public static DailyTaskProgress flagEffect;
	public static QuestTask mountManager;
	public static PetTask fightRoute;
	public static DataEntry routeRecorder;

	public static WidgetGroup layerE;
	/**
	 * The quest tracker on the HUD, in layerE; built with the first quest state.
	 */
	public static TaskTracker taskTracker;
	public static WidgetGroup playerPanel;
	public static WidgetGroup infoPanel;
	public static WidgetGroup effectPanel;
	/**
	 * The HUD icon cluster (kind 3), one Button on each of its icons.
	 */
	public static WidgetGroup iconPanel;
	/**
	 * The skill bar: one slot a skill of activeBuffs, with its cooldown.
	 */
	public static WidgetGroup skillPanel;
	public static MapPanel minimap;
	public static Button shortcutButton;
	public static PageFrame confirmButton;
	public static UpgradeDialog chatPanel3;
	public static TextField cameraPet;
	public static WidgetContainer activeDialog;
	/**
	 * A first-in, first-out queue; update3 opens the oldest dialog, one a tick, while WorldScreen
	 * itself is on top.
	 */
	private static Vector pendingDialogs = new Vector();

	public static FeatureGate autoConfig = new FeatureGate();
	public static boolean autoLoot;
	public static boolean autoPickup;
	public static boolean duelMode;
	/**
	 * The player who last challenged this one; accepting (2024) challenges them back.
	 */
	public static String duelAsker = "";
	public static boolean flagEnabled;
	public static boolean needsRepair;
	public static boolean showGrid;
	public static boolean hasPendingRequest;
	public static boolean moving;
	public static int side;
	public static byte chatChannel;
	public static String chatPrefix = "";
	public static String lastChat = "";
	public static String lastLog = "";
	public static long count;
	public static int lastItemId = -1;
	public static int lastPickId = -1;
	public static int bagItemId = -1;
	public static short buffId;
	public static int maxMp;
	public static byte mode5 = -1;
	public static byte phase;
	public static byte mpPercent;
	public static byte scrollIndex;
	public static byte openState;
	/**
	 * The lucky wheel's last known state.
	 */
	public static WheelState bagSettings = new WheelState();
	/**
	 * Bit 1 and bit 2: which of the two luck charms are active.
	 */
	public static int charmFlags;
	public static int maxLevel;
	public static int maxEnhanceMaterials = 16;
	public static int mpPotionCount;
	public static int skillRadius;
	public static long expGained;
	public static long killCount;
	public static long pkTime;
	public static long lastSkillCast;
	public static long mapType;
	public static long serverTime;
	public static long cooldownEnd;
	public static int lastCharacterTab;
	public static int bagCount;
	public static int pageCount;
	public static int idleCount;

	public WorldScreen() {
		// instance must be set first, since static readers such as readQuest and readDuel use it.
		instance = this;
		layerE = new WidgetGroup(this, (byte) 0, 0);
		playerPanel = new WidgetGroup(this, (byte) 0, 4);
		infoPanel = new WidgetGroup(this, (byte) 1, 2);
		// The info panel sits 120 px from the right edge.
		infoPanel.setXY(DataCenter.gI().widthScreen - 120, 0);
		effectPanel = new WidgetGroup(this, (byte) 0, 6);
		// This PageFrame is also the drag pad: actOnKeys reads its dragger position and isPressed.
		confirmButton = new PageFrame(10, DataCenter.gI().heightScreen - 46, 80, 46, "", this, 0, 3000, 0);
		this.addChild(confirmButton);
		// Sends 3001, so it opens the same main menu as the first HUD icon.
		shortcutButton = this.addLabel(DataCenter.gI().widthScreen - 40, DataCenter.gI().heightScreen - 80, "", this, 3001, 0);
		// The chat button, whose command 5001 raises the quick-chat field.
		this.addLabel(DataCenter.gI().widthScreen - 40, DataCenter.gI().heightScreen - 105, "", this, 5001, 38);
		// cameraPet is the quick-chat field, parked hidden at -200, -200 until 5001. It takes up
		// to 80 characters, and Enter sends 5002.
		cameraPet = this.addButton(-200, -200, 160, "", this, 5002, 0);
		cameraPet.maxLength = 80;
		cameraPet.sendOnEnter = true;
		cameraPet.setHidden(true);
		iconPanel = new WidgetGroup(this, (byte) 0, 3);
		for (int i = 0; i < HUD_ICONS.length; i++) {
			// Five icons a row and rows 25 px apart. For example, icon 7 sits at column offset 50
			// (i % 5 = 2) in row 1, at y 28.
			iconPanel.insertChild(this.addLabel(DataCenter.gI().widthScreen - 118 + HUD_ICON_X[i % 5], 3 + 25 * (i / 5), "", this, HUD_ICONS[i], -1));
		}
		skillPanel = new WidgetGroup(this, (byte) 0, 5);
		skillPanel.effectSlots = new Vector();
		// Five slots 30 px apart, starting 165 px from the right edge, each 25 by 25 px.
		for (int i = 0; i < 5; i++) {
			// A slot's action is the code of its skill key (15 to 19).
			Button slot = new Button(DataCenter.gI().widthScreen - 165 + 30 * i, DataCenter.gI().heightScreen - 30, 25, 25, "", this, 15 + i, -1);
			this.addChild(slot);
			skillPanel.insertChild(slot);
			// effectSlots keeps the slots in order, so slot i on the bar is activeBuffs element i
			// in fillSkillBar and castSkillSlot.
			skillPanel.effectSlots.addElement(slot);
		}
		// The party on the HUD, under the player's bars and the row of buffs (effectPanel); a tap
		// opens the friends and party window.
		CacheListWidget party = new CacheListWidget(2, 64, 80, 32, this);
		this.addChild(party);
		layerE.insertChild(party);
	}

	/**
	 * The commands of the icon cluster's cells, top row then bottom row, at the columns of
	 * HUD_ICON_X: main menu, premium shop, bag, friends, chat; character sheet, clan, mailbox,
	 * mini map, rankings.
	 */
	private static final int[] HUD_ICONS = {3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010};
	/**
	 * Column offsets from widthScreen - 118; the fifth column is 20 px after the fourth instead of
	 * 25.
	 */
	private static final int[] HUD_ICON_X = {0, 25, 50, 75, 95};

	/**
	 * The world's main menu (the side menu with the character header), the windows of the HUD
	 * icons and the skill bar's slots. 5001, the chat button: the quick-chat field comes up for
	 * typing; 5002, Enter in the field: the line goes out on the current channel and the field
	 * goes away.
	 */
	@Override
	public void onCommand(int command, Object data, BaseScreen sender) {
		switch (command) {
		case 3001: {
			// The same ids index Caption.menuOptionLabels and go into MenuData, so each label
			// stays paired with its icon.
			short[] icons = {0, 1, 2, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16};
			String[] labels = new String[icons.length];
			for (int i = 0; i < icons.length; i++) {
				labels[i] = Caption.menuOptionLabels[icons[i]];
			}
			this.pushScreen(new CharacterMenuDialog(this, new MenuData(0, icons, labels), 1));
			break;
		}
		case 3002:
			sendItemRequest(6);
			break;
		case 3003:
			this.pushScreen(new ScreenWrapper(this));
			break;
		case 3004:
			this.pushScreen(new FriendListScreen(this, 0));
			break;
		case 3005:
			// A single chat window: a tap while chatPanel3 is set does nothing.
			if (chatPanel3 == null) {
				this.pushScreen(new UpgradeDialog(this, chatChannel, null));
			}
			break;
		case 3006:
			// Packet -95 goes out with no fields before the controller is pushed.
			new Packet((byte) -95).send();
			this.setController(new GameController(this, Char.gI(), skills));
			break;
		case 3007:
			// The clan window has no request of its own in the code: it asks for window 60, which
			// no other code asks for, answered with the clan's data (ClanDialog.read).
			sendItemRequest(60);
			break;
		case 3008:
			this.pushScreen(new InventoryScreen(this));
			break;
		case 3009:
			// minimap keeps the map panel opened last.
			this.pushScreen(minimap = new MapPanel(this));
			break;
		case 3010:
			this.pushScreen(new QuestSelectDialog(this));
			break;
		case 5001:
			cameraPet.setHidden(false);
			// The field is centred horizontally 60 px above the bottom and raised over the other
			// children before the text dialog opens on it.
			cameraPet.setXY(DataCenter.gI().widthScreen / 2 - cameraPet.width / 2, DataCenter.gI().heightScreen - 60);
			this.bringToFront(cameraPet);
			GraphicsUtil.showTextDialog(cameraPet, cameraPet.getText(), "");
			break;
		case 5002:
			// The line goes out and the field is emptied before it is parked hidden off screen
			// again.
			this.sendChatInput(cameraPet);
			cameraPet.setXY(-200, -200);
			cameraPet.setHidden(true);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			// For example, command 17 casts slot 2.
			castSkillSlot(command - 15);
			break;
		}
	}

	public static WorldScreen getActive() {
		// Null until a WorldScreen has been constructed.
		return instance;
	}

	/**
	 * On entering a map: the ambient players of the map left stop, and the map's own starts.
	 */
	public static void startAmbient() {
		// Every element is cast to MusicPlayer, so nothing else may be put into effectGroups.
		for (int i = 0; i < effectGroups.size(); i++) {
			((MusicPlayer) effectGroups.elementAt(i)).stop();
		}
		effectGroups.clear();
		// Needs mapId set, since the template lookup indexes by it; the player is started with the
		// current time.
		effectGroups.addElement(new MusicPlayer(mapId, Utlis.time(), new BackgroundLayer[0], getInstance().getMapTemplate().mapType));
	}

	public final boolean isReady() {
		// Ready means no teleport in flight, a map received (width above 0) and an empty
		// getPending for this screen. update4, draw and map taps all wait on it.
		return !isLoading && mapWidth > 0 && getPending(this).isEmpty();
	}

	public final MapTemplate getMapTemplate() {
		// A plain array index, so mapId -1 or an id past the table throws.
		return DataCenter.gI().MapTemplate[mapId];
	}

	public final boolean isSpecialZone() {
		return specialZone;
	}

	public final QuestState getCurrentQuest() {
		return currentTaskIndex >= 0 && currentTaskIndex < DataCenter.gI().Task.length ? DataCenter.gI().Task[currentTaskIndex] : null;
	}

	public final QuestState getCurrentTask() {
		return this.getCurrentQuest();
	}

	/**
	 * The step the player is on, or null before the quest is taken or after its last step.
	 */
	public final ItemInfo3 getCurrentTaskStep() {
		QuestState quest = this.getCurrentQuest();
		// For example, with a quest of 3 steps, lastMp 0 to 2 give a step, and -1 or 3 give null.
		if (quest == null || lastMp < 0 || lastMp >= quest.steps.size()) {
			return null;
		}
		return (ItemInfo3) quest.steps.elementAt(lastMp);
	}

	public final ItemInfo3 getCurrentStep() {
		return this.getCurrentTaskStep();
	}

	/**
	 * True when the segment from a to b crosses a wall of the map.
	 */
	public final boolean hasEdge(TilePoint a, TilePoint b) {
		for (int i = 0; i < effectList.size(); i++) {
			// The first wall crossed ends the search; a segment that crosses no wall gives false.
			if (((Polygon) effectList.elementAt(i)).intersectWith(a, b) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Another player on the map: int id, the character as Char.read reads it, short x, short y.
	 */
	public static Char readPlayer(Packet msg) {
		// The fields must be read in the server's order: id, the character body, then x and y.
		Char c = new Char(msg.readInt());
		c.read(msg);
		c.setXY(msg.readShort(), msg.readShort());
		return c;
	}

	public final Char findCharByName(String name) {
		// The player's own character is checked before the others on the map.
		if (Char.gI().name.equals(name)) {
			return Char.gI();
		}
		for (int i = 0; i < charList.size(); i++) {
			Char c = (Char) charList.elementAt(i);
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Other players can be attacked in a duel and in the special (PK) zones.
	 */
	public final boolean canAttackTarget(Char c) {
		// The player's own character is never a valid target.
		return !c.isMe() && (duelMode || specialZone);
	}

	public final boolean isFriend(String name) {
		for (int i = 0; i < friendEntries.size(); i++) {
			// Names must match exactly, including case.
			if (((SortEntry) friendEntries.elementAt(i)).label.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public final boolean containsFriend(String name) {
		return this.isFriend(name);
	}

	/**
	 * The item lying on the map whose template is templateId.
	 */
	public final TilePoint findItemDropById(int templateId) {
		for (int i = 0; i < actionStack.size(); i++) {
			ActorSprite drop = (ActorSprite) actionStack.elementAt(i);
			// The first match in list order wins, and drops without an item are skipped.
			if (drop.target != null && drop.target.templateId == templateId) {
				return drop;
			}
		}
		return null;
	}

	public final int getBagItemCount() {
		int n = 0;
		// Counts filled cells; empty cells between items are not counted.
		for (int i = 0; i < Char.gI().arrItemBag.length; i++) {
			if (Char.gI().arrItemBag[i] != null) {
				n++;
			}
		}
		return n;
	}

	public static int countActiveCharms() {
		return charmFlags & 3;
	}

	public final void setOpenState(byte state) {
		openState = state;
	}

	/**
	 * Opens the dialog once no other dialog is on top of the world.
	 */
	public final void addPending(WidgetContainer dialog) {
		// Queued, not pushed; update3 opens it once the world is the top screen.
		pendingDialogs.addElement(dialog);
	}

	/**
	 * An effect that goes on playing on the map by itself. SkillEffect offers its hits on every
	 * call, so one already playing is not added again.
	 */
	public final void addPending(Entity effect) {
		// contains goes by equals, so the same effect offered twice stays in once.
		if (!actionQueue.contains(effect)) {
			actionQueue.addElement(effect);
		}
	}

	public final void addDialog(WidgetContainer dialog) {
		// Pushes at once, unlike addPending, which waits for the world to be on top.
		this.pushScreen(dialog);
	}

	public final void setController(GameController controller) {
		this.pushScreen(controller);
	}

	/**
	 * 28: an NPC's menu (or what it says, without options): short actionCode, string message,
	 * byte n, n options as ChoiceDialog reads them. 53: the answer to a choice that opens a
	 * window needing no data: short id of ChoiceDialog's local actions; or 213, the exchange,
	 * followed by its list as TradeDialog reads it.
	 */
	@Override
	public void onPacket(Packet packet) {
		if (packet.type == 28) {
			short code = packet.readShort();
			String message = packet.readString();
			// The option count is a byte, so a menu has at most 127 options.
			String[] options = new String[packet.readByte()];
			for (int i = 0; i < options.length; i++) {
				options[i] = packet.readString();
			}
			// The menu waits in the pending queue instead of opening over a dialog already on
			// screen.
			this.addPending(new ChoiceDialog(this, message, options, code));
		} else if (packet.type == 53) {
			short id = packet.readShort();
			if (id == 213) {
				TradeDialog.read(packet);
			} else {
				ChoiceDialog.runAction(this, null, id);
			}
		}
	}

	/**
	 * Private chat with name: the whisper target is set and the chat window opens on its last tab,
	 * in the whisper view, whose channel a line from there goes out on. A chat window handed in as
	 * the source is the one opened.
	 */
	public final void enterChatMode(String name, Object source) {
		// sendChatString reads ChatLog.selectedName as the receiver while the channel is 6.
		ChatLog.selectedName = name;
		chatChannel = 6;
		if (source instanceof UpgradeDialog) {
			this.pushScreen((UpgradeDialog) source);
		} else if (chatPanel3 == null) {
			this.pushScreen(new UpgradeDialog(this, chatChannel, null));
		}
		// The three calls below need chatPanel3 to be non-null by this point.
		chatPanel3.selectTab(chatPanel3.getLastIndex());
		chatPanel3.itemList.setSelectedIndex(1);
		chatPanel3.reloadSelection();
	}

	/**
	 * The learned active skills of the list, in its order, take the skill bar's slots.
	 */
	public final void fillSkillBar() {
		// Rebuilt from scratch, so a skill forgotten since the last fill drops off the bar.
		activeBuffs.clear();
		for (int i = 0; i < skills.length; i++) {
			// flags above 0 marks a learned skill, and the bar fills in list order; for example,
			// with seven learned active skills the first five take the five slots.
			if (skills[i].flags > 0 && skills[i].isActiveSkill() && activeBuffs.size() < skillPanel.effectSlots.size()) {
				activeBuffs.addElement(skills[i]);
			}
		}
		// Slots past the last skill get anchor -1, which empties them.
		for (int i = 0; i < skillPanel.effectSlots.size(); i++) {
			((Button) skillPanel.effectSlots.elementAt(i)).setAnchor(i < activeBuffs.size() ? ((SkillInstance) activeBuffs.elementAt(i)).getTemplate().iconIndex : -1);
		}
	}

	/**
	 * Casts the skill of the skill bar's slot at the target, once its cooldown is over and the mp
	 * covers its cost; a slot's button and the skill keys come here.
	 */
	public static void castSkillSlot(int slot) {
		// A slot with no skill is ignored.
		if (slot >= 0 && slot < activeBuffs.size()) {
			SkillInstance skill = (SkillInstance) activeBuffs.elementAt(slot);
			// tryCast decides cooldown and mp. Only when it passes are the cooldown started and
			// the cast task created, aimed at target, which may be null.
			if (skill.tryCast(Char.gI())) {
				skill.startCooldown();
				new SkillCastTask(skill, 0, Char.gI(), target);
			}
		}
	}

	public final void saveMovePosition() {
		// SettingsTab keeps the player's x, y and map for later use.
		SettingsTab.lastX = Char.gI().cx;
		SettingsTab.lastY = Char.gI().cy;
		SettingsTab.lastMapId = mapId;
	}

	/**
	 * Draws the dark frame of a HUD panel into its cached pixmap.
	 */
	public static void drawFrame(Pixmap p, BaseWindow panel) {
		// Fills the whole pixmap in 60% black, then draws an outline one pixel wide around its
		// edge.
		p.setColor(new Color(0f, 0f, 0f, 0.6f));
		p.fill();
		p.setColor(new Color(0.8f, 0.65f, 0.3f, 1f));
		p.drawRectangle(0, 0, p.getWidth(), p.getHeight());
	}

	public static void openWebsite() {
		// Opens DataCenter.baseUrl through libGDX's Gdx.net.
		Gdx.net.openURI(DataCenter.gI().baseUrl);
	}

	/**
	 * The map holding the NPC the entry points at: the current map when the NPC is here, else the
	 * first of the entry's candidate maps (children, as Integer map ids); without any, the server
	 * is asked where the NPC is (31), and its answer walks there.
	 */
	public static void chooseNearestMap(SpriteState entry) {
		// If the NPC stands on this map, the current map is the answer.
		if (findNpc(entry.frameId) != null) {
			entry.currentType = mapId;
			return;
		}
		if (entry.children != null && entry.children.size() > 0) {
			// The current map is preferred when it is among the candidates; otherwise the first
			// candidate is used.
			entry.currentType = entry.children.contains(Integer.valueOf(mapId)) ? mapId : ((Integer) entry.children.firstElement()).intValue();
		} else {
			// Sends 31; readNpcPlace takes the answer and sets attackTarget.
			setBagItem(entry.frameId);
		}
	}

	private static NpcObject findNpc(int templateId) {
		for (int i = 0; i < npcs.size(); i++) {
			if (((NpcObject) npcs.elementAt(i)).templateId == templateId) {
				return (NpcObject) npcs.elementAt(i);
			}
		}
		return null;
	}

	public final void navigateTo2(SpriteState destination) {
		// updateAutoMove picks the destination up on the next ready tick.
		attackTarget = destination;
	}

	/**
	 * A map entry, at login and on every change of map or zone: short x, short y (the player);
	 * the map: short id, short width, short height, byte zone; short n exits: short map, short
	 * left, short top, short right, short bottom; short n walls: byte n points, n times short x,
	 * short y (a closed outline, clockwise); short n NPCs: short id, byte status, short template,
	 * short x, short y; short n monsters as Monster.loadFromPacket reads them; short n other
	 * players as readPlayer reads them; short n items lying there: short id, short item template,
	 * short x, short y.
	 */
	public static void readMap(Packet msg) {
		// The player's position comes before the map fields.
		Char.gI().setXY(msg.readShort(), msg.readShort());
		// Any move and path from the previous map are dropped, so the player does not keep walking
		// an old route.
		Char.gI().pointMove = null;
		PathWalker.getPath().removeAllElements();
		mapId = msg.readShort();
		mapWidth = msg.readShort();
		mapHeight = msg.readShort();
		// The zone byte is stored in buffId.
		buffId = msg.readByte();
		bodyItems.clear();
		// The exit count is a short, and each exit's index in the list is passed first.
		for (short i = 0, n = msg.readShort(); i < n; i++) {
			SpeechBubble exit = new SpeechBubble(0, 0);
			exit.setLayout(i, msg.readShort(), msg.readShort(), msg.readShort(), msg.readShort(), msg.readShort(), (short) 0, (short) 0);
			bodyItems.addElement(exit);
		}
		effectList.clear();
		for (int i = msg.readShort(); i > 0; i--) {
			Polygon wall = new Polygon();
			// A wall outline holds at most 127 points, the count being a byte.
			wall.points = new TilePoint[msg.readByte()];
			for (int k = 0; k < wall.points.length; k++) {
				wall.points[k] = TilePoint.create(msg.readShort(), msg.readShort());
			}
			effectList.addElement(wall);
		}
		// collision is rebuilt only after every wall has been read.
		collision = new ObstacleSet((Polygon[]) effectList.toArray(new Polygon[0]));
		npcs.clear();
		for (int i = msg.readShort(); i > 0; i--) {
			short id = msg.readShort();
			// The constructor takes status, template, x and y in packet order; the entity id read
			// before them is set afterwards.
			NpcObject npc = new NpcObject(msg.readByte(), msg.readShort(), msg.readShort(), msg.readShort());
			npc.idEntity = id;
			npcs.addElement(npc);
		}
		monsters.clear();
		for (int i = msg.readShort(); i > 0; i--) {
			Monster monster = new Monster();
			monster.loadFromPacket(msg);
			monsters.addElement(monster);
		}
		charList.clear();
		for (int i = msg.readShort(); i > 0; i--) {
			charList.addElement(readPlayer(msg));
		}
		actionStack.clear();
		for (int i = msg.readShort(); i > 0; i--) {
			ActorSprite drop = new ActorSprite();
			drop.idEntity = msg.readShort();
			drop.target = new ItemInstance(msg.readShort());
			drop.setXY(msg.readShort(), msg.readShort());
			actionStack.addElement(drop);
		}
		// The target belonged to the old map and is dropped.
		target = null;
		// From here isReady can turn true and the world starts ticking again.
		isLoading = false;
		AudioManager.getInstance().setMusicId(mapId);
		startAmbient();
		// The side quests' kill lines name and lead to the monsters of the map the player is on.
		if (taskTracker != null) {
			taskTracker.rebuildLines();
		}
		// When the map panel is the open screen, -6 is sent with no fields.
		if (MapPanel.instance != null && instance.currentScreen == MapPanel.instance) {
			new Packet((byte) -6).send();
		}
	}

	/**
	 * The quest state, as 10, 11, 12 and -123/-51 answer, and as 10 on entering the world and when
	 * a kill counts: short quest (an index of DataCenter.Task), short step (-1 before it is taken),
	 * short progress in the step, bool step completed; of the side quests, the round of kills (bool,
	 * then short monster level, short target, short progress, string description) and the beast to
	 * hunt (bool, then string beast, short kind, bool done, string title); then byte n lines that
	 * the NPC and the player say: byte position (0 the NPC, 1 the player, 2 no portrait), short NPC
	 * template, string text; after any lines, short choice as DialogueScreen takes it. A quest that
	 * moved on took the items put into an open QuestItemPanel.
	 */
	public static void readQuest(Packet msg) {
		// The old quest and step are kept to tell afterwards whether the state moved on.
		int task = currentTaskIndex;
		int step = lastMp;
		currentTaskIndex = msg.readShort();
		lastMp = msg.readShort();
		lastExp = msg.readShort();
		stepCompleted = msg.readBool();
		mountManager = new QuestTask();
		// The assignment stores the flag, and the four fields follow only when it is true;
		// fightRoute below works the same way.
		if (mountManager.enabled = msg.readBool()) {
			mountManager.level = msg.readShort();
			mountManager.target = msg.readShort();
			mountManager.progress = msg.readShort();
			mountManager.description = msg.readString();
		}
		fightRoute = new PetTask();
		if (fightRoute.active = msg.readBool()) {
			fightRoute.progress = msg.readString();
			fightRoute.count = msg.readShort();
			fightRoute.done = msg.readBool();
			fightRoute.title = msg.readString();
		}
		// The tracker is built on the first quest state and reused after that.
		if (taskTracker == null) {
			taskTracker = new TaskTracker(5, 105, 90, 31, instance);
			instance.addChild(taskTracker);
			layerE.insertChild(taskTracker);
		}
		taskTracker.rebuildLines();
		// A change of quest or step closes an open QuestItemPanel.
		if ((task != currentTaskIndex || step != lastMp) && instance.currentScreen instanceof QuestItemPanel) {
			QuestItemPanel panel = (QuestItemPanel) instance.currentScreen;
			// The slots are emptied first, then the panel is closed.
			Arrays.fill(panel.itemSlots, null);
			panel.closeScreen();
		}
		Vector lines = new Vector();
		for (int i = msg.readByte(); i > 0; i--) {
			byte position = msg.readByte();
			short npc = msg.readShort();
			String text = msg.readString();
			// The portrait depends on position: 0 takes the NPC template's first animation, 1 the
			// player's equipment, and 2 none. The NPC template is read for every line.
			lines.addElement(position == 0 ? new DialogLine(DataCenter.gI().NpcTemplate[npc].animations[0], text, position)
					: new DialogLine(position == 1 ? Char.gI().getEquipmentRenderList() : null, text, position));
		}
		// The choice short is read only after lines; with a count of 0 the packet ends at that
		// byte.
		if (lines.size() > 0) {
			instance.addPending(new DialogueScreen(instance, lines, msg.readShort()));
		}
	}

	/**
	 * 1 from the server: byte 3, then the map as readMap reads it, when the player's own step took
	 * it through an exit. For another player on the map: byte 2 and the player as readPlayer reads
	 * it when it arrives; byte 1, int id, short x, short y when it walks there; byte 0, int id when
	 * it leaves. Byte 4, short drop id: an item lying on the map was picked up.
	 */
	public static void readStep(Packet msg) {
		byte kind = msg.readByte();
		// Kind 3 is a whole new map, read as readMap reads it.
		if (kind == 3) {
			readMap(msg);
			return;
		} else if (kind == 4) {
			short drop = msg.readShort();
			// Walks backwards so that removing keeps the indexes valid, and removes every drop
			// with that id.
			for (int i = actionStack.size() - 1; i >= 0; i--) {
				if (((ActorSprite) actionStack.elementAt(i)).idEntity == drop) {
					actionStack.removeElementAt(i);
				}
			}
			return;
		}
		// Kind 2 carries a whole player, whose id comes from it; kinds 0 and 1 carry the id as an
		// int.
		Char c = kind == 2 ? readPlayer(msg) : null;
		int id = c != null ? c.idEntity : msg.readInt();
		// Backwards so that removal keeps the indexes valid.
		for (int i = charList.size() - 1; i >= 0; i--) {
			Char other = (Char) charList.elementAt(i);
			if (other.idEntity != id) {
				continue;
			} else if (kind == 1) {
				// Kind 1 starts a walk to x, y for the matching player at its own speed and
				// returns without removing it.
				other.pointMove = new MovingObject(msg.readShort(), msg.readShort(), other.speedMove, other.speedMove);
				other.updateFacingDirection(other.pointMove);
				return;
			}
			// Kinds 0 and 2 remove the listed player with that id, so an arriving player already
			// listed is replaced.
			charList.removeElementAt(i);
			// A player who leaves while targeted no longer stays the target.
			if (target == other) {
				target = null;
			}
		}
		// The fresh copy goes at the end of the list.
		if (c != null) {
			charList.addElement(c);
		}
	}

	/**
	 * 24, the duel: byte 0 and string name, that player challenges this one; byte 1 and int
	 * seconds, the duel begins and lasts at most that long: the other players can be attacked and
	 * the time it runs shows under the map's info; byte 2, the duel is over; byte 3, the list of
	 * duels as VersusListDialog reads it.
	 */
	public static void readDuel(Packet msg) {
		byte kind = msg.readByte();
		if (kind == 0) {
			duelAsker = msg.readString();
			// A yes answers with event 2024, which challenges duelAsker back.
			instance.showMessage(Utlis.replaceAll(Caption.duelAsk, duelAsker), 2024, instance);
			return;
		} else if (kind == 3) {
			instance.pushScreen(new VersusListDialog(instance, msg));
			return;
		}
		// Kind 1 turns both duelMode and specialZone on; kind 2 or any other kind turns both off.
		duelMode = specialZone = kind == 1;
		// Seconds become milliseconds in a long; for example, 90 becomes 90000, kept in killCount,
		// and 0 when the duel is over.
		killCount = duelMode ? msg.readInt() * 1000L : 0;
		// The start time against which the duel's running time is measured.
		pkTime = Utlis.time();
	}

	/**
	 * A shop's goods into items: short n, then per item the item (ItemInstance.readFrom), short
	 * slotPriority (what a purchase names), int price in gold, silver, copper, token, point and gem
	 * (the one above 0 is the currency), int reservedA (the price before a sale).
	 */
	public static void readGoods(Packet msg) {
		// The old goods are cleared first, so items holds one shop at a time.
		items.removeAllElements();
		for (int i = msg.readShort(); i > 0; i--) {
			ItemInstance item = new ItemInstance();
			item.readFrom(msg);
			// The fields after the item must be read in the packet's order.
			item.slotPriority = msg.readShort();
			item.goldAmount = msg.readInt();
			item.silverAmount = msg.readInt();
			item.copperAmount = msg.readInt();
			item.tokenAmount = msg.readInt();
			item.pointAmount = msg.readInt();
			item.gemAmount = msg.readInt();
			item.reservedA = msg.readInt();
			items.addElement(item);
		}
	}

	/**
	 * The answer to 31: short map, short NPC template. The player walks to that NPC, through the
	 * exits to its map, and talks to it.
	 */
	public static void readNpcPlace(Packet msg) {
		short map = msg.readShort();
		// The map is read before the NPC template; updateAutoMove takes over from the next ready
		// tick.
		attackTarget = new SpriteState(msg.readShort(), -1, -1, map, 0, 0);
	}

	/**
	 * Walks toward attackTarget: to the exit that leads to its map, then to its NPC (which is then
	 * talked to) or to its point. The target is dropped on arrival.
	 */
	public final void updateAutoMove() {
		SpriteState t = attackTarget;
		// Waits while the world is not ready or a move is still under way, so the walk goes one
		// leg at a time.
		if (t == null || !this.isReady() || Char.gI().hasPendingMovement()) {
			return;
		}
		// A currentType below 0 or equal to mapId means the goal is on this map.
		if (t.currentType >= 0 && t.currentType != mapId) {
			for (int i = 0; i < bodyItems.size(); i++) {
				SpeechBubble exit = (SpeechBubble) bodyItems.elementAt(i);
				if (exit.templateIndex == t.currentType) {
					// Standing in it, the player waits for the next map.
					if (exit.getDistanceToPlayer() > 0) {
						Char.gI().navigateTo(exit.cx, exit.cy);
					}
					// Either way the search stops at the first exit leading to that map.
					return;
				}
			}
			// No exit leads to that map, so the walk is given up.
			attackTarget = null;
			return;
		}
		TilePoint goal = null;
		NpcObject npc = null;
		if (t.frameId >= 0) {
			npc = findNpc(t.frameId);
			// frameId names an NPC, or failing that a dropped item of that template.
			goal = npc != null ? npc : this.findItemDropById(t.frameId);
		} else if (t.offsetX != 0 || t.offsetY != 0) {
			// Without an NPC template, a non-zero offset is the point to walk to.
			goal = TilePoint.create(t.offsetX, t.offsetY);
		}
		// Nothing to reach, or closer than 30, ends the walk. For example, 25 away from the NPC,
		// it becomes the target and is talked to (28).
		if (goal == null || goal.getDistanceToPlayer() < 30) {
			attackTarget = null;
			if (npc != null) {
				target = npc;
				sendPickItem(npc);
			}
			return;
		}
		Char.gI().navigateTo(goal.cx, goal.cy);
	}

	/**
	 * The keys HotkeyManager binds: the skill keys (KeyState slots 15 to 19) cast the skill of
	 * their slot on the skill bar, pick-up (slot 20) walks to the nearest item on the ground; the
	 * move keys (slots 2 up, 8 down, 4 left, 6 right) and the
	 * drag pad walk the player a step at a time while they are held.
	 */
	private void actOnKeys() {
		for (int i = 0; i < 5; i++) {
			// pressed fires once per key press, so holding a skill key casts only once.
			if (this.offset.pressed[15 + i]) {
				castSkillSlot(i);
			}
		}
		if (this.offset.pressed[20]) {
			// Pick up: walk to the nearest item lying on the map; the server takes it into the bag
			// when the player stops by it.
			TilePoint drop = null;
			for (int i = 0; i < actionStack.size(); i++) {
				TilePoint d = (TilePoint) actionStack.elementAt(i);
				// The nearest drop wins, and a tie keeps the first in list order.
				if (drop == null || d.getDistanceToPlayer() < drop.getDistanceToPlayer()) {
					drop = d;
				}
			}
			if (drop != null) {
				Char.gI().navigateTo(drop.cx, drop.cy);
			}
		}
		// Held keys step 30 px: right (6) minus left (4), down (8) minus up (2). For example, 6
		// and 8 held gives dx 30 and dy 30.
		int dx = (this.offset.held[6] ? 30 : 0) - (this.offset.held[4] ? 30 : 0);
		int dy = (this.offset.held[8] ? 30 : 0) - (this.offset.held[2] ? 30 : 0);
		PageFrame pad = confirmButton;
		// The dragger's offset from the pad's centre.
		int padX = pad.dragger.cx - pad.offsetX - pad.width / 2;
		int padY = pad.dragger.cy - pad.offsetY - pad.height / 2;
		int padDistance = Utlis.getRange2(0, 0, padX, padY);
		// A pressed pad more than 5 off centre overrides the keys, with the step scaled to 30. For
		// example, if getRange2 gives 10 for an offset of 6, 8, then dx is 18 and dy is 24.
		if (pad.isPressed() && padDistance > 5) {
			dx = padX * 30 / padDistance;
			dy = padY * 30 / padDistance;
		}
		if ((dx != 0 || dy != 0) && !Char.gI().hasPendingMovement()) {
			// The step is clamped to the map, and a new one starts only once the last has
			// finished.
			Char.gI().navigateTo(Math.max(0, Math.min(mapWidth, Char.gI().cx + dx)), Math.max(0, Math.min(mapHeight, Char.gI().cy + dy)));
		}
	}

	/**
	 * One tick of the world: characters, monsters, effects, and the next waiting dialog.
	 */
	public final void update3() {
		if (!this.isReady()) {
			return;
		}
		// The player updates before the other characters.
		Char.gI().onUpdate();
		for (int i = charList.size() - 1; i >= 0; i--) {
			((Char) charList.elementAt(i)).onUpdate();
		}
		for (int i = monsters.size() - 1; i >= 0; i--) {
			Monster m = (Monster) monsters.elementAt(i);
			// Each monster updates first, then the TimedEffects attached to it.
			m.update();
			for (int k = m.nearbyEntities.size() - 1; k >= 0; k--) {
				if (m.nearbyEntities.elementAt(k) instanceof TimedEffect) {
					((TimedEffect) m.nearbyEntities.elementAt(k)).update();
				}
			}
		}
		for (int i = npcs.size() - 1; i >= 0; i--) {
			NpcObject npc = (NpcObject) npcs.elementAt(i);
			// An NPC's overlay is dropped once placeAt reports true.
			if (npc.overlay != null && npc.overlay.placeAt(npc.cx, npc.cy - npc.height - 12)) {
				npc.overlay = null;
			}
		}
		for (int i = 0; i < actionStack.size(); i++) {
			((ActorSprite) actionStack.elementAt(i)).step();
		}
		// Walks backwards so that removing finished effects keeps the indexes valid.
		for (int i = actionQueue.size() - 1; i >= 0; i--) {
			Object e = actionQueue.elementAt(i);
			boolean done = false;
			if (e instanceof SkillEffect) {
				((SkillEffect) e).advance();
				done = ((SkillEffect) e).isFinished();
			} else if (e instanceof FloatingText2) {
				((FloatingText2) e).advance();
				done = ((FloatingText2) e).isFinished();
			} else if (e instanceof Projectile) {
				((Projectile) e).moveTowardTarget();
				done = ((Projectile) e).hasReached();
			}
			if (done) {
				actionQueue.removeElementAt(i);
			}
		}
		cameraPoint.advance();
		// A new mark is made when the target changes; otherwise the existing one follows the
		// target.
		if (target != marked) {
			marked = target;
			targetMark = target == null ? null : new OverheadLabel(true, target.cx, target.cy, target);
		} else if (target != null) {
			targetMark.setXY(target.cx, target.cy);
		}
		// Opens one waiting dialog per tick, the oldest first, and only when no other screen is on
		// top.
		if (pendingDialogs.size() > 0 && this.currentScreen == this) {
			this.pushScreen((WidgetContainer) pendingDialogs.firstElement());
			pendingDialogs.removeElementAt(0);
		}
		// Centres the view on the player, clamped to the map. For example, with a screen 800 wide
		// on a map 2000 wide, a player at x 1900 gives min(1500, 1200) = 1200, and at x 300 gives
		// 0. A map narrower than the screen gives 0.
		camX = Math.max(0, Math.min(Char.gI().cx - DataCenter.gI().widthScreen / 2, mapWidth - DataCenter.gI().widthScreen));
		camY = Math.max(0, Math.min(Char.gI().cy - DataCenter.gI().heightScreen / 2, mapHeight - DataCenter.gI().heightScreen));
	}

	@Override
	public void update4() {
		if (!this.isReady()) {
			// While loading, only the base screen updates.
			super.update4();
			return;
		}
		// The order matters: auto-move, then keys, then the world tick, then the HUD animations.
		this.updateAutoMove();
		this.actOnKeys();
		this.update3();
		layerE.updateAnimation();
		playerPanel.updateAnimation();
		infoPanel.updateAnimation();
		effectPanel.updateAnimation();
		iconPanel.updateAnimation();
		skillPanel.updateAnimation();
	}

	/**
	 * Everything on the map, front-most last.
	 */
	private Vector mapEntities() {
		Vector all = new Vector();
		all.addAll(bodyItems);
		all.addAll(npcs);
		all.addAll(monsters);
		all.addAll(actionStack);
		all.addAll(charList);
		all.addElement(Char.gI());
		// A new list is built and sorted on every call; draw and the tap test both rely on the
		// same order.
		Collections.sort(all, TilePoint.entityComparator);
		return all;
	}

	@Override
	public void draw(CanvasRenderer g) {
		if (!this.isReady()) {
			super.draw(g);
			return;
		}
		g.resetOffset();
		// From here on, drawing is in map coordinates.
		g.translate(-camX, -camY);
		if (targetMark != null) {
			// The target mark is drawn before the entities, so it lies under them.
			targetMark.render(g);
		}
		Vector all = this.mapEntities();
		for (int i = 0; i < all.size(); i++) {
			Entity e = (Entity) all.elementAt(i);
			e.render(g);
			// Entities attached to an entity are drawn right after it.
			for (int k = 0; k < e.nearbyEntities.size(); k++) {
				((Entity) e.nearbyEntities.elementAt(k)).render(g);
			}
		}
		// Running effects are drawn after all map entities.
		for (int i = 0; i < actionQueue.size(); i++) {
			((Entity) actionQueue.elementAt(i)).render(g);
		}
		// Shadows are drawn in a separate pass, after all entities and effects.
		for (int i = 0; i < all.size(); i++) {
			((Entity) all.elementAt(i)).renderShadow(g);
		}
		// The HUD is drawn in screen coordinates.
		g.resetOffset();
		playerPanel.draw(g);
		infoPanel.draw(g);
		effectPanel.draw(g);
		skillPanel.draw(g);
		layerE.draw(g);
		iconPanel.draw(g);
	}

	@Override
	public Vector buildHitRegions() {
		Vector v = new Vector();
		// A single full-screen region; onPointerPressed works out what was tapped from the
		// position.
		v.addElement(new GuiEvent(2001, 0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen, null, this));
		return v;
	}

	/**
	 * A tap on a buff's icon opens its popup. A tap on the map picks the entity under it as the
	 * target, or walks there. A second tap on the target talks to an NPC, opens the player menu on
	 * another player and the info of a monster. 2086 accepts the trade that ItemBagPanel.asker
	 * asked for; 2023 joins the party SocialDialog.asker invited to, 2016 lets SocialDialog.asker
	 * into the party; 2024 takes up the duel duelAsker challenged to.
	 */
	@Override
	public void onPointerPressed(GuiEvent event, int x, int y) {
		if (event.type == 2100) {
			// Accepted: the quest tracker turns to the side quests.
			taskTracker.setFilter(true);
			return;
		}
		if (event.type == 2991) {
			AppListener.gI().exit();
			return;
		}
		if (event.type == 2086) {
			// Sends 86 with the name of the player who asked to trade.
			sendName(86, ItemBagPanel.asker);
			return;
		}
		if (event.type == 2016 || event.type == 2023) {
			// 2016 sends 16 and 2023 sends 23, naming SocialDialog.asker.
			sendName(event.type - 2000, SocialDialog.asker);
			return;
		}
		if (event.type == 2024) {
			// Sends 24 with duelAsker's name, challenging them back.
			sendPacketB(duelAsker);
			return;
		}
		// Other events, and map taps before the world is ready, go to the base screen.
		if (event.type != 2001 || !this.isReady()) {
			super.onPointerPressed(event, x, y);
			return;
		}
		for (int i = 0; i < Char.gI().vEffect.size(); i++) {
			CharEffect effect = (CharEffect) Char.gI().vEffect.elementAt(i);
			// The icons are drawn 18 apart, each centred on the place it keeps.
			if (Utlis.inRange(effect.cx - 9, effect.cy - 9, effect.cx + 9, effect.cy + 9, x, y)) {
				this.showPopup(new CountdownPopup(effect.cx - 5, effect.cy + 17, this, effect));
				return;
			}
		}
		// Converts the tap from screen coordinates to map coordinates.
		int mx = x + camX;
		int my = y + camY;
		Vector all = this.mapEntities();
		// Tested front-most first, the reverse of draw order, so the entity drawn on top wins the
		// tap.
		for (int i = all.size() - 1; i >= 0; i--) {
			Entity e = (Entity) all.elementAt(i);
			// The player and the exits cannot be picked.
			if (e != Char.gI() && !(e instanceof SpeechBubble) && Utlis.inRange(e.getLeft(), e.getTop(), e.getRight(), e.getBottom(), mx, my)) {
				// A first tap only selects; a tap on the entity already targeted acts on it.
				if (target == e && e instanceof NpcObject) {
					sendPickItem((NpcObject) e);
				} else if (target == e && e instanceof Char) {
					this.pushScreen(new ChoiceDialog(this, e.getName(), Caption.playerMenu, new int[]{50, 51, 53, 54, 55, 59, 62, 60, 61}, e));
				} else if (target == e && e instanceof Monster) {
					// under the target's panel, clear of the HUD's controls
					this.showPopup(new ItemTooltip(130, 45, this, (Monster) e));
				}
				// A tap on any entity makes it the target, acted on or not.
				target = e;
				return;
			}
		}
		// A tap on empty ground walks there.
		Char.gI().navigateTo(mx, my);
	}

	/**
	 * The popup (a monster's info, a buff's) in place of the one open, kept inside the screen.
	 */
	private void showPopup(AbstractWidgetGroup popup) {
		// Keeps the popup inside the screen. For example, x 130 with width 200 on a screen 320
		// wide moves to 120.
		popup.setXY(Math.min(popup.cx, DataCenter.gI().widthScreen - popup.width), Math.min(popup.cy, DataCenter.gI().heightScreen - popup.height));
		// The open popup is removed before the new one becomes the tooltip.
		this.removeChild(this.tooltip);
		this.addChild(this.tooltip = popup);
	}

	// Requests. Each is one packet: type, then the fields listed.

	/**
	 * 2: byte id. Asks the server for the window, shop or action with that id.
	 */
	public static void sendItemRequest(int id) {
		sendBytes(2, new int[]{id});
	}

	/**
	 * 3: byte kind, int value. A request with one argument, such as a shop tab or an element.
	 */
	public static void sendItemPair(int kind, int value) {
		try {
			// Failures are logged, not rethrown, as in the other senders that use try.
			Packet p = new Packet((byte) 3);
			p.writeByte(kind);
			p.writeInt(value);
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * 4: byte container, short slot. Uses the item.
	 */
	public static void sendRequest(ItemInstance item) {
		// Sends 4 with no extra field.
		sendItem(4, item, null);
	}

	/**
	 * 29: byte container, short slot, bool keep. Sells or drops the item.
	 */
	public static void sendItemAction(ItemInstance item, boolean keep) {
		sendItem(29, item, Boolean.valueOf(keep));
	}

	/**
	 * 6: byte container. Closes the server side of a container window.
	 */
	public static void sendUseItem(int container) {
		sendBytes(6, new int[]{container});
	}

	/**
	 * 8: no fields. Stores the player's position before leaving.
	 */
	public static void sendSaveRequest() {
		sendBytes(8, new int[0]);
	}

	/**
	 * 9: byte item type. Activates the equipment set of that type.
	 */
	public static void sendSimpleRequest(byte type) {
		sendBytes(9, new int[]{type});
	}

	/**
	 * 28: short entity id. Talks to the NPC.
	 */
	public static void sendPickItem(NpcObject npc) {
		try {
			Packet p = new Packet((byte) 28);
			p.writeShort(npc.idEntity);
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * 30: short NPC template. Teleports to that NPC; only in the special zones.
	 */
	public static boolean tryUseItem(short npcTemplate) {
		if (!specialZone) {
			return false;
		}
		// Set before sending, so the world stops updating until readMap arrives.
		isLoading = true;
		try {
			Packet p = new Packet((byte) 30);
			p.writeShort(npcTemplate);
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
		return true;
	}

	/**
	 * 31: short NPC template. Asks to be taken to that NPC (the event NPCs of the schedule and the
	 * map panel).
	 */
	public static void setBagItem(int npcTemplate) {
		try {
			Packet p = new Packet((byte) 31);
			p.writeShort(npcTemplate);
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	/**
	 * 27: byte channel, string text, and on the whisper channel (6) string name, the player it goes
	 * to (ChatLog.selectedName). The chat prefix (a colour code) goes before the text.
	 */
	public static void sendChatString(String text) {
		// A null or blank line sends nothing and leaves lastChat as it was.
		if (text == null || text.trim().length() == 0) {
			return;
		}
		lastChat = text;
		try {
			Packet p = new Packet((byte) 27);
			p.writeByte(chatChannel);
			// The prefix is sent as part of the text.
			p.writeString(chatPrefix + text);
			// Only on the whisper channel 6 does the receiver's name follow.
			if (chatChannel == 6) {
				p.writeString(ChatLog.selectedName);
			}
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	public final void sendChatInput(TextField field) {
		sendChatString(field.getText());
		// The field is emptied after sending, even when the line was blank and nothing was sent.
		field.setText("");
	}

	/**
	 * 15: string name. Asks the player to be friends.
	 */
	public static void sendTradeText(String name) {
		sendName(15, name);
	}

	/**
	 * 16: string name. Invites the player into the party.
	 */
	public static void sendRequestText(String name) {
		sendName(16, name);
	}

	/**
	 * 17: string name. Asks for the player's equipment to view.
	 */
	public static void sendChatRequest(String name) {
		sendName(17, name);
	}

	/**
	 * 18: string name. Asks the player to trade; sent back to a player who asked, it accepts.
	 */
	public static void sendAddFriend(String name) {
		sendName(18, name);
	}

	/**
	 * 21: string name. Party invitation.
	 */
	public static void sendInvite(String name) {
		sendName(21, name);
	}

	/**
	 * 22: string name. Removes the player from the list it is shown in.
	 */
	public static void sendRemove(String name) {
		sendName(22, name);
	}

	/**
	 * 23: string name. Asks to join that player's party.
	 */
	public static void sendJoinParty(String name) {
		sendName(23, name);
	}

	/**
	 * 24: string name. Duel challenge.
	 */
	public static void sendPacketB(String name) {
		sendName(24, name);
	}

	/**
	 * 25: string name. Removes the player from the list it is shown in.
	 */
	public static void sendPacketC(String name) {
		sendName(25, name);
	}

	/**
	 * 26: string name. Asks for the player's information.
	 */
	public static void sendPacketD(String name) {
		sendName(26, name);
	}

	private static void sendName(int type, String name) {
		try {
			Packet p = new Packet((byte) type);
			p.writeString(name);
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	private static void sendBytes(int type, int[] values) {
		// Unlike the other senders, this one has no try, so exceptions reach the caller.
		Packet p = new Packet((byte) type);
		for (int i = 0; i < values.length; i++) {
			p.writeByte(values[i]);
		}
		p.send();
	}

	private static void sendItem(int type, ItemInstance item, Boolean flag) {
		try {
			Packet p = new Packet((byte) type);
			// The item's container (extraCount) and cell (ownerId), the pair onClose in the
			// dialogs uses.
			p.writeByte(item.extraCount);
			p.writeShort(item.ownerId);
			// The bool is written only when a flag is given, as with 29.
			if (flag != null) {
				p.writeBool(flag.booleanValue());
			}
			p.send();
		} catch (Exception e) {
			Utlis.println(e);
		}
	}
}
