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
import unnamed.CharSelectScreen;
import unnamed.DataWriter;
import unnamed.GameState;
import unnamed.ItemBagDialog;
import unnamed.ItemBagPanel;
import unnamed.ItemBoxPanel;
import unnamed.LoginPCScreen;
import unnamed.MainMenuDialog;
import unnamed.MapPanel;
import unnamed.MessageDialog;
import unnamed.MessageDialog3;
import unnamed.MessageDialog4;
import unnamed.Monster;
import unnamed.Packet;
import unnamed.PacketReader;
import unnamed.PathWalker;
import unnamed.ReceiveThread;
import unnamed.ResourceEntry;
import unnamed.SessionSender;
import unnamed.SessionTimeoutWatcher;
import unnamed.SettingsTab;
import unnamed.WorldScreen;

/**
 * The connection to the game server at DataCenter's ipServer and portServer. Outgoing packets are
 * queued as bytes in vMessage and written by SessionSender; ReceiveThread reads them with receive.
 */
public class Session {
	private static Session instance;

	// Raised by WorkerSleepLoop when the clock runs too fast, counted down by GameScreen.
	public static int r;

	public boolean isConnected;
	public boolean isConnecting;
	public PacketReader reader;
	public DataWriter writer;
	public Vector vMessage = new Vector();
	public final Object lockSendMessage = new Object();
	public final Object lockTimeOut = new Object();
	public boolean waitThreadRecv;
	public boolean waitThreadSend;
	public int countSend;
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
		if (this.isConnected || this.isConnecting) {
			return;
		}
		this.isConnecting = true;
		DataCenter.gI().closedByUser = DataCenter.gI().serverChangePending = false;
		Socket s = this.socket = new Socket();
		new Thread(new SessionTimeoutWatcher(this)).start();
		new Thread(() -> {
			try {
				s.connect(new InetSocketAddress(DataCenter.gI().ipServer, DataCenter.gI().portServer));
				this.writer = new DataWriter(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
				this.reader = new PacketReader(new BufferedInputStream(s.getInputStream()));
				this.countSend = 0;
				this.isConnected = true;
				this.isConnecting = false;
				synchronized (this.lockTimeOut) {
					this.lockTimeOut.notifyAll();
				}
				new Thread(new SessionSender(this)).start();
				new ReceiveThread(this).start();
			} catch (Exception e) {
				Utlis.println(e);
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
		boolean lost = DataCenter.gI().isNetworkReady && !DataCenter.gI().closedByUser && !DataCenter.gI().serverChangePending;
		DataCenter.gI().isNetworkReady = false;
		this.isConnected = false;
		this.isConnecting = false;
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException e) {
			Utlis.println(e);
		}
		this.socket = null;
		this.reader = null;
		this.writer = null;
		synchronized (this.lockSendMessage) {
			this.lockSendMessage.notifyAll();
		}
		synchronized (this.lockTimeOut) {
			this.lockTimeOut.notifyAll();
		}
		if (lost) {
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
		dialog.show(Caption.qg, screen);
		screen.pushScreen(dialog);
	}

	/**
	 * Queues the packet's wire bytes for SessionSender. A packet without a writer gives no bytes
	 * and is dropped.
	 */
	public void sendMessage(Packet msg) {
		byte[] data = msg.toBytes();
		if (data != null) {
			synchronized (this.lockSendMessage) {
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
		byte type = reader.stream.readByte();
		int size;
		boolean deflated = type == -80 || type == -128;
		if (deflated) {
			byte form = type;
			type = reader.stream.readByte();
			size = form == -80 ? reader.stream.readUnsignedShort() : reader.stream.readInt();
		} else {
			size = reader.stream.readUnsignedShort();
		}
		byte[] data = new byte[size];
		reader.stream.readFully(data);
		onMessage(new Packet(type, deflated ? inflate(data) : data));
	}

	private static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(chunk);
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
	 * of the map after -6; the item containers (the bag window's -56, the bag actions, 2/98 the bag
	 * sorted) and the box (its actions, -123/-82 also when it opens); 6, a container closed; 61 a
	 * cast; 8 (auto switched on) the Auto Pro menu, and the Auto Pro state after -123/-47, 48, 49
	 * and -123/-41.
	 */
	public static void onMessage(Packet msg) {
		boolean extended = msg.type >= -125 && msg.type <= -123;
		byte sub = extended || msg.type == 2 || msg.type == 3 ? msg.readByte() : 0;
		byte result = extended && sub != 0 ? msg.readByte() : 0;
		if (result != 0) {
			notice(msg, result);
		} else if (msg.type == -125 || msg.type == -123 && sub == -127) {
			onLogin(msg);
		} else if (msg.type == -124 && sub == -128) {
			Gdx.app.postRunnable(() -> showCharList(msg));
		} else if (msg.type == -124 && sub == -127) {
			Gdx.app.postRunnable(() -> enterWorld(msg));
		} else if (msg.type == 18 || msg.type == 86 || msg.type >= 81 && msg.type <= 83) {
			Gdx.app.postRunnable(() -> ItemBagPanel.read(msg));
		} else if (msg.type == 28 || msg.type == 53) {
			Gdx.app.postRunnable(() -> DataCenter.gI().currentScreen.onPacket(msg));
		} else if (msg.type == 1) {
			Gdx.app.postRunnable(() -> WorldScreen.readStep(msg));
		} else if (msg.type == 30 || msg.type == -7) {
			Gdx.app.postRunnable(() -> WorldScreen.readMap(msg));
		} else if (msg.type == 31) {
			Gdx.app.postRunnable(() -> WorldScreen.readNpcPlace(msg));
		} else if (msg.type == -6) {
			Gdx.app.postRunnable(() -> MapPanel.instance.readZones(msg));
		} else if (msg.type == -56 || msg.type == 4 || msg.type == 36 || msg.type == 111 || msg.type == 112 || msg.type == 118
				|| msg.type == 29 || msg.type == 2 && sub == 98) {
			Gdx.app.postRunnable(() -> Char.gI().readItems(msg));
		} else if (msg.type == 114 || msg.type == 115 || msg.type == -123 && (sub == -82 || sub == -45)) {
			Gdx.app.postRunnable(() -> ItemBoxPanel.show(msg));
		} else if (msg.type == 6) {
			Gdx.app.postRunnable(ItemBagDialog::closeContainer);
		} else if (msg.type == 61) {
			Gdx.app.postRunnable(() -> Monster.readCast(msg));
		} else if (msg.type == 8) {
			Gdx.app.postRunnable(() -> MainMenuDialog.show(msg));
		} else if (msg.type == 48 || msg.type == 49 || msg.type == -123 && (sub == -47 || sub == -41)) {
			Gdx.app.postRunnable(() -> AutoProDialog.show(msg));
		} else {
			System.out.println("[Session] Unknown packet type " + msg.type + "/" + sub);
		}
	}

	/**
	 * 1: string text; 2: the captcha image as int length and bytes, answered through
	 * showConfirmDialog; 3: string lines (split on "\n") and short id of the button that answers
	 * them; 4: int amount, the out-of-date version notice.
	 */
	private static void notice(Packet msg, byte result) {
		DataCenter.gI().INPUT_CAPTCHA = result == 2;
		Gdx.app.postRunnable(() -> {
			AbstractMenuScreen screen = DataCenter.gI().currentScreen;
			if (result == 2) {
				screen.showConfirmDialog(Binary.createImage(msg.readAllBytes()));
			} else if (result == 3) {
				screen.pushScreen(new MessageDialog3(Utlis.split(msg.readString(), "\n"), screen, 0, msg.readShort()));
			} else if (result == 4) {
				screen.pushScreen(new MessageDialog4(screen, msg));
			} else {
				screen.createDialog(msg.readString());
			}
		});
	}

	/**
	 * A login that went through: short n resources (string fileName, string group, short checkId,
	 * int size), which are checked and fetched at once, then the character list. The list is shown
	 * once the game data they bring is read.
	 */
	private static void onLogin(Packet msg) {
		DataCenter.gI().isNetworkReady = true;
		DataCenter.gI().INPUT_CAPTCHA = false;
		Vector list = new Vector();
		for (int i = msg.readShort(); i > 0; i--) {
			ResourceEntry entry = new ResourceEntry();
			entry.fileName = msg.readString();
			entry.group = msg.readString();
			entry.checkId = msg.readShort();
			entry.size = msg.readInt();
			list.addElement(entry);
		}
		Gdx.app.postRunnable(() -> {
			GameState.getInstance().resources = list;
			GameState.refreshState(GameState.getInstance());
		});
		while (!DataCenter.isReady() && gI().isConnected) {
			Utlis.sleep(100L);
		}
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
		try {
			screen.readCharList(msg);
		} catch (IOException e) {
			Utlis.println(e);
		}
		DataCenter.gI().setScreen(screen);
	}

	/**
	 * The player (int id, then as Char.read reads it) and its skills (as Char.readSkills reads
	 * them), then the map as WorldScreen.readMap reads it.
	 */
	private static void enterWorld(Packet msg) {
		Char me = Char.gI();
		me.idEntity = msg.readInt();
		me.read(msg);
		me.readSkills(msg);
		WorldScreen.readMap(msg);
		if (!walking) {
			walking = true;
			PathWalker.start2();
		}
		DataCenter.gI().setScreen(GameState.getInstance());
		SettingsTab.enterWorld();
	}
}
