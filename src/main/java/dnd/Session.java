package dnd;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import unnamed.DataWriter;
import unnamed.Packet;
import unnamed.PacketReader;
import unnamed.ReceiveThread;
import unnamed.SessionSender;
import unnamed.SessionTimeoutWatcher;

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
		Socket s = this.socket = new Socket();
		new Thread(new SessionTimeoutWatcher(this)).start();
		new Thread(() -> {
			try {
				s.connect(new InetSocketAddress(DataCenter.gI().ipServer, DataCenter.gI().portServer));
				this.writer = new DataWriter(new DataOutputStream(s.getOutputStream()));
				this.reader = new PacketReader(s.getInputStream());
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
	 */
	public void close() {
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
	}

	/**
	 * Queues the packet's wire bytes for SessionSender. A packet without a writer gives no bytes
	 * and is dropped.
	 */
	public void sendMessage(Packet msg) {
		byte[] data = msg.toBytes();
		if (data != null) {
			this.vMessage.addElement(data);
			synchronized (this.lockSendMessage) {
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
	 * Dispatches one incoming packet by its type.
	 */
	public static void onMessage(Packet msg) {
		switch (msg.type) {
		default:
			System.out.println("[Session] Unknown packet type " + msg.type);
		}
	}
}
