/*
 * Keeps the one connection to the game server and turns its bytes into client actions. connect
 * opens the socket on a worker thread, then starts SessionSender, which drains vMessage under
 * lockSendMessage, and ReceiveThread, which calls receive for each frame. receive unpacks and,
 * when needed, inflates the frame, and onMessage routes it by type and sub. Almost every handler
 * is posted to the libGDX render thread, while onLogin runs on the receiving thread and waits
 * there for DataCenter's tables. close tears everything down, wakes the waiting threads and
 * reports a lost connection only when a logged-in session drops without being asked to.
 */
package dnd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import unnamed.AbstractMenuScreen;
import unnamed.AutoProDialog;
import unnamed.BagScreen;
import unnamed.CharSelectScreen;
import unnamed.ChatLog;
import unnamed.ClanDialog;
import unnamed.CombineDialog;
import unnamed.CombineScreen;
import unnamed.ConfirmDialog3;
import unnamed.DataWriter;
import unnamed.DuelWaitDialog;
import unnamed.EnhanceDialog;
import unnamed.EquipDialog;
import unnamed.EventScheduleScreen;
import unnamed.FusionScreen;
import unnamed.GameController;
import unnamed.GameState;
import unnamed.GemUpgradeDialog;
import unnamed.GemUpgradeDialog2;
import unnamed.HeavenEquipmentScreen;
import unnamed.InventoryScreen;
import unnamed.ItemBagDialog;
import unnamed.ItemBagPanel;
import unnamed.ItemBagScreen;
import unnamed.ItemBoxPanel;
import unnamed.ItemEnhanceDialog;
import unnamed.ItemInstance;
import unnamed.ItemListPanel;
import unnamed.ItemShopDialog;
import unnamed.ItemSlotPanel;
import unnamed.ItemTooltip;
import unnamed.ItemTradeDialog;
import unnamed.LoginPCScreen;
import unnamed.MainMenuDialog;
import unnamed.MapPanel;
import unnamed.MarketScreen;
import unnamed.MergeScreen;
import unnamed.MessageDialog;
import unnamed.MessageDialog3;
import unnamed.MessageDialog4;
import unnamed.MessageDialog5;
import unnamed.Monster;
import unnamed.Packet;
import unnamed.PacketReader;
import unnamed.PartyRoster2;
import unnamed.PathWalker;
import unnamed.PhucLoiPanel;
import unnamed.QuestRewardDialog;
import unnamed.QuestSelectDialog;
import unnamed.QuickSlotPanel;
import unnamed.ReceiveThread;
import unnamed.RefineScreen;
import unnamed.ResourceEntry;
import unnamed.RewardWheelScreen;
import unnamed.SessionSender;
import unnamed.SessionTimeoutWatcher;
import unnamed.SettingsTab;
import unnamed.SocialDialog;
import unnamed.SpecialEquipDialog;
import unnamed.VoiceRecorder;
import unnamed.TextInputDialog2;
import unnamed.TradeDialog;
import unnamed.VersusListDialog;
import unnamed.WorldScreen;

/**
 * The connection to the game server at DataCenter's ipServer and portServer. Outgoing packets are
 * queued as bytes in vMessage and written by SessionSender; ReceiveThread reads them with receive.
 */
public class Session {
	/**
	 * Created lazily by gI and reused across reconnects; connect and close change its state rather
	 * than making a new object.
	 */
	private static Session instance;

	// Raised by WorkerSleepLoop when the clock runs too fast, counted down by GameScreen.
	public static int r;

	public boolean isConnected;
	public boolean isConnecting;
	/**
	 * Reader and writer are replaced on each successful connect and set to null by close; they
	 * wrap the socket's buffered streams.
	 */
	public PacketReader reader;
	public DataWriter writer;
	/**
	 * Byte arrays from Packet.toBytes, in send order; each add and its wake-up happen under
	 * lockSendMessage.
	 */
	public Vector vMessage = new Vector();
	public final Object lockSendMessage = new Object();
	/**
	 * Notified when connect succeeds and when close runs, which wakes SessionTimeoutWatcher before
	 * its 15 s are up.
	 */
	public final Object lockTimeOut = new Object();
	public boolean waitThreadRecv;
	public boolean waitThreadSend;
	public int countSend;
	/**
	 * The socket of the latest connect attempt; the worker thread compares against it, so a
	 * failure in an older attempt cannot close a newer one.
	 */
	private Socket socket;
	// PathWalker's worker runs from the first entry into the world on.
	private static boolean walking;

	public static Session gI() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	/**
	 * Connects on a thread of its own and returns at once. SessionTimeoutWatcher closes the session
	 * if it is still connecting after 15 s.
	 */
	public void connect() {
		// A call while a socket is open or still opening does nothing, so at most one attempt runs
		// at a time.
		if (this.isConnected || this.isConnecting) {
			return;
		}
		this.isConnecting = true;
		// Both flags are cleared so that a later drop of this new session is reported as lost
		// again.
		DataCenter.gI().closedByUser = DataCenter.gI().serverChangePending = false;
		// Also kept in a local, because the worker needs this attempt's socket even after close
		// has nulled this.socket or a new connect has replaced it.
		Socket s = this.socket = new Socket();
		new Thread(new SessionTimeoutWatcher(this)).start();
		new Thread(() -> {
			try {
				// Blocks with no timeout of its own; the watcher started above bounds the wait by
				// closing the session.
				s.connect(new InetSocketAddress(DataCenter.gI().ipServer, DataCenter.gI().portServer));
				this.writer = new DataWriter(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
				this.reader = new PacketReader(new BufferedInputStream(s.getInputStream()));
				this.countSend = 0;
				// The flags are set before the notify, so the woken watcher sees a connected
				// session and leaves it open.
				this.isConnected = true;
				this.isConnecting = false;
				synchronized (this.lockTimeOut) {
					this.lockTimeOut.notifyAll();
				}
				// Started only after reader and writer exist, since both threads use them at once.
				new Thread(new SessionSender(this)).start();
				new ReceiveThread(this).start();
			} catch (Exception e) {
				Utlis.println(e);
				// Example: a first attempt hangs, close nulls the socket and a second connect
				// stores a new one. When the first attempt then fails, s differs from this.socket,
				// and the new session is left alone.
				if (s == this.socket) {
					this.close();
				}
			}
		}).start();
	}

	/**
	 * Safe to call more than once. It also wakes the sender and the timeout watcher so they end.
	 * The close of a logged-in session that the user did not ask for (log out, exit, changing
	 * server) is a lost connection.
	 */
	public synchronized void close() {
		// Computed before isNetworkReady is cleared below; in the other order, no close would ever
		// count as lost.
		boolean lost = DataCenter.gI().isNetworkReady && !DataCenter.gI().closedByUser && !DataCenter.gI().serverChangePending;
		DataCenter.gI().isNetworkReady = false;
		this.isConnected = false;
		this.isConnecting = false;
		try {
			if (this.socket != null) {
				// Closing the socket makes a blocked read on it, or a connect still in progress,
				// end with an exception.
				this.socket.close();
			}
		} catch (IOException e) {
			Utlis.println(e);
		}
		this.socket = null;
		this.reader = null;
		this.writer = null;
		// The sender and the watcher wait on these locks; without the wake-up they would keep
		// sleeping after the session is gone.
		synchronized (this.lockSendMessage) {
			this.lockSendMessage.notifyAll();
		}
		synchronized (this.lockTimeOut) {
			this.lockTimeOut.notifyAll();
		}
		if (lost) {
			// Posted so the dialog is built on the render thread, since close itself may run on
			// any thread.
			Gdx.app.postRunnable(Session::onLostConnection);
		}
	}

	/**
	 * Keeps the spot in arr_reset with status 0 for LoginPCScreen's reconnect and shows the
	 * lost-connection dialog over the screen.
	 */
	private static void onLostConnection() {
		SettingsTab.saveResetRecord(0);
		AbstractMenuScreen screen = DataCenter.gI().currentScreen;
		MessageDialog dialog = new MessageDialog();
		dialog.show(Caption.lostConnectionMessage, screen);
		// The dialog goes over whatever screen is current when the runnable runs.
		screen.pushScreen(dialog);
	}

	/**
	 * Queues the packet's wire bytes for SessionSender. A packet without a writer gives no bytes
	 * and is dropped.
	 */
	public void sendMessage(Packet msg) {
		// The bytes are built outside the lock, so encoding a packet never holds up the sender.
		byte[] data = msg.toBytes();
		if (data != null) {
			synchronized (this.lockSendMessage) {
				// Appended under the lock and announced with notifyAll, so a sender waiting on an
				// empty queue wakes for it.
				this.vMessage.addElement(data);
				this.lockSendMessage.notifyAll();
			}
		}
	}

	/**
	 * Reads one packet in the framing of Packet.toBytes and hands it to onMessage:
	 * [type][size: 2 bytes][payload], [-80][type][size: 2 bytes][deflated payload] or
	 * [-128][type][size: 4 bytes][deflated payload]. Every caller passes false for the flag, and
	 * nothing reads it.
	 */
	public static void receive(Session session, PacketReader reader, boolean flag) throws IOException, DataFormatException {
		// In a plain frame the first byte is the type itself, so types -80 and -128 can only
		// appear as the markers of the deflated forms.
		byte type = reader.stream.readByte();
		int size;
		boolean deflated = type == -80 || type == -128;
		if (deflated) {
			byte form = type;
			type = reader.stream.readByte();
			// Example: bytes -80, 27, 0x01, 0x00 give type 27 with 256 deflated bytes to follow;
			// the -128 form's 4-byte length allows payloads beyond 65535 bytes.
			size = form == -80 ? reader.stream.readUnsignedShort() : reader.stream.readInt();
		} else {
			// Read unsigned, so a plain frame carries 0 to 65535 bytes; 0xFF 0xFF means 65535, not
			// -1.
			size = reader.stream.readUnsignedShort();
		}
		byte[] data = new byte[size];
		// Waits for the whole payload; if the stream ends first, EOFException goes to the caller.
		reader.stream.readFully(data);
		// onMessage runs here on the receiving thread; only what it posts moves to the render
		// thread.
		onMessage(new Packet(type, deflated ? inflate(data) : data));
	}

	private static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		// Fills 1024-byte chunks until the deflate stream reports its end, so the output size need
		// not be known in advance.
		while (!inflater.finished()) {
			int n = inflater.inflate(chunk);
			// No output before the end means the input ran out or a preset dictionary is needed;
			// without this throw the loop would never end.
			if (n == 0) {
				throw new DataFormatException("truncated deflated payload");
			}
			out.write(chunk, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}

	/**
	 * Dispatches one incoming packet by its type. The server answers a request with a packet of
	 * the request's type (and sub); what it sends unasked has the type of the request it belongs
	 * to. Replies of types -123, -124 and -125 start with the request's byte, then a result byte:
	 * 0, or a notice as notice() reads it; those of 2 and 3 start with the window or kind their
	 * request named. A refused request of another type is answered with such a notice as type
	 * -123, with the request's type as its sub. Handled: -123/-127 login and -125 the answer to its
	 * captcha, -124/-128 create and -124/-127 select a character; 28 an NPC's menu and 53 the
	 * answer to a choice in it go to the current screen's onPacket; a new map or zone after 1 (a
	 * step into an exit), 30 (teleport) and -7 (zone), the place of an NPC after 31, and the zones
	 * of the map after -6; the item containers (the bag window's -56, the bag actions, 113 taking
	 * off, 2/98 the bag sorted) and the box (its actions, -123/-82 also when it opens); 6, a
	 * container closed; 61 a cast; 27 a chat line; -123/-33 voice; 2 [54] the event schedule;
	 * 2 [56] welfare, refreshed by -123/-70, -66 and -65; the lucky wheel's 72, 74 and -24; the
	 * answer to a gift code (-123/-110); the server's prompts -93, -92 and -123/-106; the character
	 * sheet (-95, the stats 63 and 62, titles, visibility, costume, innate, learning 14 and using
	 * 126 a skill, viewing a character); a shop's tab after 2 [category] or 3 [category][int tab],
	 * the premium shop's after 2 [6, 7, 39, 40, 41], the offer of QuickSlotPanel after 2 [86], the
	 * containers after a purchase (121); the market's own listings (100, and with the containers
	 * after 99, 98, -19) and its pages (101); the mailbox after 87 (also when mail comes), 88, 95,
	 * 96 and -123/-50; the quest state after 10, 11, 12 and -123/-51; the friends, the enemies and
	 * the party (43 and the requests of SocialDialog.read); the clan's data after its window's
	 * request (2 [60]), each of the clan's requests (-123/-99 to -93, -91, -90 and -68) and a clan
	 * invitation or request to join (-104, -105); the item workshop's windows, each opened by and
	 * getting the results of its own type (ItemBagDialog.workshop); the exchange's list after
	 * -123/-87, -88 and -89; 8 (auto switched on) the Auto Pro menu, and the Auto Pro state after
	 * -123/-47, 48, 49 and -123/-41; the rankings' rows (-22, -54) and groups (-123/-57, -123/-55),
	 * the reward table (-123/-92), a match over the list of matches (-123/-40), the duel and the
	 * list of matches (24), a cast at a character (20), a monster's stats (13) and the server's
	 * Auto Pro notice (-89).
	 */
	public static void onMessage(Packet msg) {
		// Types -125 to -123 carry a sub byte, plus a result byte when the sub is not 0; types 2
		// and 3 carry only the sub. Both bytes are consumed here, so handlers start reading after
		// them.
		boolean extended = msg.type >= -125 && msg.type <= -123;
		byte sub = extended || msg.type == 2 || msg.type == 3 ? msg.readByte() : 0;
		// Example: -123 with bytes [-127][0] is a login that went through; -123 with [-40][1] goes
		// to notice with result 1; -125 with sub 0 reads no result byte and goes to onLogin.
		byte result = extended && sub != 0 ? msg.readByte() : 0;
		if (result != 0) {
			notice(msg, result);
		} else if (msg.type == -125 || msg.type == -123 && sub == -127) {
			// Called directly, not posted, because it waits for the game data, and the reading of
			// later packets waits with it.
			onLogin(msg);
		} else if (msg.type == -124 && sub == -128) {
			Gdx.app.postRunnable(() -> showCharList(msg));
		} else if (msg.type == -124 && sub == -127) {
			Gdx.app.postRunnable(() -> enterWorld(msg));
		} else if (msg.type == 27) {
			Gdx.app.postRunnable(() -> ChatLog.read(msg));
		} else if (msg.type == -123 && sub == -33) {
			Gdx.app.postRunnable(() -> VoiceRecorder.read(msg));
		} else if (msg.type == 18 || msg.type == 86 || msg.type >= 81 && msg.type <= 83) {
			Gdx.app.postRunnable(() -> ItemBagPanel.read(msg));
		} else if (msg.type == 28 || msg.type == 53) {
			// Goes to whichever screen is current when the runnable runs.
			Gdx.app.postRunnable(() -> DataCenter.gI().currentScreen.onPacket(msg));
		} else if (msg.type == 1) {
			Gdx.app.postRunnable(() -> WorldScreen.readStep(msg));
		} else if (msg.type == 30 || msg.type == -7) {
			Gdx.app.postRunnable(() -> WorldScreen.readMap(msg));
		} else if (msg.type == 31) {
			Gdx.app.postRunnable(() -> WorldScreen.readNpcPlace(msg));
		} else if (msg.type == -6) {
			Gdx.app.postRunnable(() -> MapPanel.instance.readZones(msg));
		} else if (msg.type == -56 || msg.type == 4 || msg.type == 36 || msg.type == 111 || msg.type == 112 || msg.type == 113 || msg.type == 118
				|| msg.type == 29 || msg.type == 2 && sub == 98) {
			Gdx.app.postRunnable(() -> Char.gI().readItems(msg));
		} else if (msg.type == 114 || msg.type == 115 || msg.type == -123 && (sub == -82 || sub == -45 || sub == -44)) {
			Gdx.app.postRunnable(() -> ItemBoxPanel.show(msg));
		} else if (msg.type == 6) {
			Gdx.app.postRunnable(ItemBagDialog::closeContainer);
		} else if (msg.type == 61) {
			Gdx.app.postRunnable(() -> Monster.readCast(msg));
		} else if (msg.type == 13) {
			Gdx.app.postRunnable(() -> ItemTooltip.read(msg));
		} else if (msg.type == 107) {
			Gdx.app.postRunnable(() -> EnhanceDialog.read(msg));
		} else if (msg.type == 108) {
			Gdx.app.postRunnable(() -> CombineScreen.read(msg));
		} else if (msg.type == 105) {
			Gdx.app.postRunnable(() -> MergeScreen.read(msg));
		} else if (msg.type == 104) {
			Gdx.app.postRunnable(() -> CombineDialog.read(msg));
		} else if (msg.type == -47) {
			Gdx.app.postRunnable(() -> GemUpgradeDialog.read(msg));
		} else if (msg.type == -46 || msg.type == -123 && sub == -69) {
			Gdx.app.postRunnable(() -> GemUpgradeDialog2.read(msg));
		} else if (msg.type == -50) {
			Gdx.app.postRunnable(() -> ItemEnhanceDialog.read(msg));
		} else if (msg.type == -51 || msg.type == -52) {
			Gdx.app.postRunnable(() -> ItemTradeDialog.read(msg));
		} else if (msg.type == -123 && (sub == -38 || sub == -39)) {
			Gdx.app.postRunnable(() -> FusionScreen.read(msg));
		} else if (msg.type == -123 && sub == -40 && WorldScreen.getInstance().currentScreen instanceof VersusListDialog) {
			Gdx.app.postRunnable(() -> WorldScreen.getInstance().pushScreen(new DuelWaitDialog(WorldScreen.getInstance(), msg)));
		} else if (msg.type == -123 && sub == -40) {
			Gdx.app.postRunnable(() -> RefineScreen.read(msg));
		} else if (msg.type == -123 && sub == -17) {
			Gdx.app.postRunnable(() -> EquipDialog.read(msg));
		} else if (msg.type == -123 && sub == -27) {
			Gdx.app.postRunnable(() -> SpecialEquipDialog.read(msg));
		} else if (msg.type == -123 && sub == -22) {
			Gdx.app.postRunnable(() -> HeavenEquipmentScreen.read(msg));
		} else if (msg.type == -123 && sub == -48) {
			Gdx.app.postRunnable(() -> ItemBagDialog.workshop(BagScreen.class, BagScreen::new));
		} else if (msg.type == -123 && sub == -53) {
			Gdx.app.postRunnable(() -> ItemBagDialog.workshop(ItemSlotPanel.class, ItemSlotPanel::new));
		} else if (msg.type == -123 && (sub == -85 || sub == -86)) {
			Gdx.app.postRunnable(() -> ItemBagScreen.read(msg));
		} else if (msg.type == -123 && sub >= -89 && sub <= -87) {
			Gdx.app.postRunnable(() -> TradeDialog.read(msg));
		} else if (msg.type == 2 && sub == 54) {
			Gdx.app.postRunnable(() -> DataCenter.gI().currentScreen.pushScreen(new EventScheduleScreen(DataCenter.gI().currentScreen, msg)));
		} else if (msg.type == 2 && sub == 56 || msg.type == -123 && (sub == -70 || sub == -66 || sub == -65)) {
			Gdx.app.postRunnable(() -> PhucLoiPanel.read(msg));
		} else if (msg.type == 72 || msg.type == 74 || msg.type == -24) {
			Gdx.app.postRunnable(() -> RewardWheelScreen.read(msg));
		} else if (msg.type == -123 && sub == -110) {
			Gdx.app.postRunnable(() -> ConfirmDialog3.read(msg));
		} else if (msg.type == -93 || msg.type == -92 || msg.type == -123 && sub == -106) {
			Gdx.app.postRunnable(() -> TextInputDialog2.read(msg));
		} else if (msg.type == -95 || msg.type == -123 && (sub == -74 || sub == -109 || sub == -58)) {
			Gdx.app.postRunnable(() -> GameController.readSheet(msg));
		} else if (msg.type == 63 || msg.type == 62) {
			Gdx.app.postRunnable(() -> GameController.readStats(msg));
		} else if (msg.type == -123 && sub == -76) {
			Gdx.app.postRunnable(() -> GameController.readInnate(msg));
		} else if (msg.type == 14 || msg.type == 126) {
			Gdx.app.postRunnable(() -> GameController.readSkills(msg));
		} else if (msg.type == 26 || msg.type == 17 || msg.type == -123 && sub == -73) {
			Gdx.app.postRunnable(() -> GameController.readPlayer(msg));
		} else if (msg.type == 2 && (sub >= 0 && sub <= 5 || sub == 18 || sub == 19 || sub == 30 || sub == 37 || sub == 38) || msg.type == 3) {
			Gdx.app.postRunnable(() -> ItemShopDialog.show(msg, sub));
		} else if (msg.type == 2 && (sub == 6 || sub == 7 || sub >= 39 && sub <= 41)) {
			Gdx.app.postRunnable(() -> ItemListPanel.show(msg));
		} else if (msg.type == 2 && sub == 86) {
			Gdx.app.postRunnable(() -> WorldScreen.getInstance().pushScreen(new QuickSlotPanel(WorldScreen.getInstance(), msg)));
		} else if (msg.type == 121) {
			// A purchase answer refreshes the containers through the same reader as the container
			// updates above.
			Gdx.app.postRunnable(() -> Char.gI().readItems(msg));
		} else if (msg.type == 100 || msg.type == 99 || msg.type == 98 || msg.type == -19) {
			Gdx.app.postRunnable(() -> MarketScreen.show(msg));
		} else if (msg.type == 101) {
			Gdx.app.postRunnable(() -> MarketScreen.showPage(msg));
		} else if (msg.type == 87 || msg.type == 88 || msg.type == 95 || msg.type == 96 || msg.type == -123 && sub == -50) {
			Gdx.app.postRunnable(() -> InventoryScreen.read(msg));
		} else if (msg.type >= 10 && msg.type <= 12 || msg.type == -123 && sub == -51) {
			Gdx.app.postRunnable(() -> WorldScreen.readQuest(msg));
		} else if (msg.type >= 41 && msg.type <= 47 || msg.type == 15 || msg.type == 16 || msg.type == 22 || msg.type == 23
				|| msg.type == 25 || msg.type == 76 || msg.type == 79 || msg.type == -18) {
			Gdx.app.postRunnable(() -> SocialDialog.read(msg));
		} else if (msg.type == 2 && sub == 60
				|| msg.type == -123 && (sub >= -99 && sub <= -93 || sub == -91 || sub == -90 || sub == -68 || sub == -104 || sub == -105)) {
			Gdx.app.postRunnable(() -> ClanDialog.read(msg));
		} else if (msg.type == 8) {
			Gdx.app.postRunnable(() -> MainMenuDialog.show(msg));
		} else if (msg.type == 48 || msg.type == 49 || msg.type == -123 && (sub == -47 || sub == -41)) {
			Gdx.app.postRunnable(() -> AutoProDialog.show(msg));
		} else if (msg.type == -89) {
			Gdx.app.postRunnable(() -> DataCenter.gI().currentScreen.pushScreen(new MessageDialog5(msg.readString(), DataCenter.gI().currentScreen)));
		} else if (msg.type == -22 || msg.type == -54 || msg.type == -123 && (sub == -57 || sub == -55)) {
			Gdx.app.postRunnable(() -> QuestSelectDialog.read(msg));
		} else if (msg.type == -123 && sub == -92) {
			Gdx.app.postRunnable(() -> WorldScreen.getInstance().pushScreen(new QuestRewardDialog(WorldScreen.getInstance(), msg)));
		} else if (msg.type == 24) {
			Gdx.app.postRunnable(() -> WorldScreen.readDuel(msg));
		} else if (msg.type == 20) {
			Gdx.app.postRunnable(() -> Char.readHit(msg));
		} else {
			// Unmatched packets are only logged: their bytes are dropped and the session carries
			// on.
			System.out.println("[Session] Unknown packet type " + msg.type + "/" + sub);
		}
	}

	/**
	 * 1: string text; 2: the captcha image as int length and bytes, answered through
	 * showConfirmDialog; 3: string lines (split on "\n") and short id of the button that answers
	 * them; 4: int amount, the out-of-date version notice.
	 */
	private static void notice(Packet msg, byte result) {
		// Set at once on the calling thread, before the dialog is posted, so the flag is already
		// up while the dialog is still pending.
		DataCenter.gI().INPUT_CAPTCHA = result == 2;
		Gdx.app.postRunnable(() -> {
			AbstractMenuScreen screen = DataCenter.gI().currentScreen;
			if (result == 2) {
				// Every byte left in the packet is taken as the image.
				screen.showConfirmDialog(Binary.createImage(msg.readAllBytes()));
			} else if (result == 3) {
				// Example: the string "a\nb" with id 7 shows two lines, answered by button id 7.
				screen.pushScreen(new MessageDialog3(Utlis.split(msg.readString(), "\n"), screen, 0, msg.readShort()));
			} else if (result == 4) {
				screen.pushScreen(new MessageDialog4(screen, msg));
			} else {
				// Result 1, and any value without its own branch, reads one string for a plain
				// dialog.
				screen.createDialog(msg.readString());
			}
		});
	}

	/**
	 * A login that went through: short n resources (string fileName, string group, short checkId,
	 * int size), which are checked and fetched at once, then the character list. The list is shown
	 * once the game data they bring is read, and not when the session closed before.
	 */
	private static void onLogin(Packet msg) {
		// Raised first, so a drop during the wait below counts as a lost connection.
		DataCenter.gI().isNetworkReady = true;
		DataCenter.gI().INPUT_CAPTCHA = false;
		Vector list = new Vector();
		// Counts down from the short count; a count of 0 or below reads no entries.
		for (int i = msg.readShort(); i > 0; i--) {
			ResourceEntry entry = new ResourceEntry();
			entry.fileName = msg.readString();
			entry.group = msg.readString();
			entry.checkId = msg.readShort();
			entry.size = msg.readInt();
			list.addElement(entry);
		}
		// The list goes to GameState on the render thread, where the checks and fetches start; the
		// wait below ends once DataCenter reports its tables read.
		Gdx.app.postRunnable(() -> {
			GameState.getInstance().resources = list;
			GameState.refreshState(GameState.getInstance());
		});
		// Polls every 100 ms and ends early if the connection drops, in which case nothing more is
		// shown.
		while (!DataCenter.isReady() && gI().isConnected) {
			Utlis.sleep(100L);
		}
		if (!DataCenter.isReady()) {
			return;
		}
		// The character list is read from where the resource entries ended, because msg keeps its
		// read position across threads.
		Gdx.app.postRunnable(() -> {
			if (LoginPCScreen.instance != null) {
				LoginPCScreen.instance.saveFormAccount();
				Char.gI().username = LoginPCScreen.instance.accountField.getText().trim();
			}
			showCharList(msg);
		});
	}

	private static void showCharList(Packet msg) {
		CharSelectScreen screen = new CharSelectScreen();
		// A read error is logged, and the screen is still shown with whatever was read.
		try {
			screen.readCharList(msg);
		} catch (IOException e) {
			Utlis.println(e);
		}
		DataCenter.gI().setScreen(screen);
	}

	/**
	 * The player (int id, then as Char.read reads it) and its skills (as Char.readSkills reads
	 * them), then the map as WorldScreen.readMap reads it, then long the time (in seconds) until
	 * which the chat may take a colour, then the enhancement glow's animations as
	 * ItemInstance.loadWingData reads them.
	 */
	private static void enterWorld(Packet msg) {
		Char me = Char.gI();
		// These reads must follow the packet's order; a change in any one reader shifts every read
		// after it.
		me.idEntity = msg.readInt();
		me.read(msg);
		me.readSkills(msg);
		// A fresh roster on every entry into the world, so entries from before do not carry over.
		WorldScreen.blackList = new PartyRoster2();
		WorldScreen.readMap(msg);
		WorldScreen.count = msg.readLong();
		ItemInstance.loadWingData(msg);
		// Only the first entry starts the walker; later entries, such as after a reconnect, keep
		// the one already running.
		if (!walking) {
			walking = true;
			PathWalker.start2();
		}
		// The world screen is set only after everything is read, so its onOpen sees the new map
		// and player.
		DataCenter.gI().setScreen(GameState.getInstance());
		SettingsTab.enterWorld();
	}
}
