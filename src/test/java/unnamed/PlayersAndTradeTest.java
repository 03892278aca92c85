package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dnd.Char;
import dnd.DataCenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two players on one map, the game's and a second client driven over a socket: each sees the
 * other arrive, walk and leave; the player menu asks to trade, and the trade runs to its end.
 */
public class PlayersAndTradeTest {
	private static Peer bo;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		StandIn.enterWorld("demo", "123456", "Aki");
		bo = new Peer("demo2", "Bo");
	}

	@AfterClass
	public static void stop() throws IOException {
		bo.socket.close();
		StandIn.stop();
	}

	/**
	 * A second game over its own connection: it logs in, creates and plays a character, and keeps
	 * every packet it gets as [type][payload].
	 */
	static class Peer {
		final Socket socket;
		final DataOutputStream out;
		final BlockingQueue<DataInputStream> in = new LinkedBlockingQueue<>();

		Peer(String user, String name) throws Exception {
			socket = new Socket("127.0.0.1", DataCenter.gI().portServer);
			out = new DataOutputStream(socket.getOutputStream());
			new Thread(() -> {
				try {
					DataInputStream s = new DataInputStream(socket.getInputStream());
					while (true) {
						// Large payloads come deflated: [-80][type][short size] or [-128][type][int size].
						byte form = s.readByte(), type = form == -80 || form == -128 ? s.readByte() : form;
						byte[] data = new byte[form == -128 ? s.readInt() : s.readUnsignedShort()];
						s.readFully(data);
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						b.write(type);
						b.write(type == form ? data : new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes());
						in.add(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
					}
				} catch (IOException e) {
				}
			}).start();
			send(-123, d -> {
				d.writeByte(-127);
				string(d, user);
				string(d, "123456");
			});
			send(-124, d -> {
				d.writeByte(-128);
				d.writeByte(1);
				string(d, name);
			});
			send(-124, d -> {
				d.writeByte(-127);
				d.writeByte(0);
			});
			expect(-124, -127);
		}

		interface Body {
			void write(DataOutputStream d) throws IOException;
		}

		void send(int type, Body body) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			body.write(new DataOutputStream(b));
			out.writeByte(type);
			out.writeShort(b.size());
			out.write(b.toByteArray());
			out.flush();
		}

		static void string(DataOutputStream d, String s) throws IOException {
			d.writeByte(0);
			d.writeUTF(s);
		}

		static String string(DataInputStream d) throws IOException {
			d.readByte();
			return d.readUTF();
		}

		/**
		 * The next packet of the type (and sub, for -125..-123), after its type and sub.
		 */
		DataInputStream expect(int type, int sub) throws Exception {
			while (true) {
				DataInputStream p = in.poll(30, TimeUnit.SECONDS);
				assertTrue("no packet " + type + "/" + sub, p != null);
				if (p.readByte() == type && (type < -125 || type > -123 || p.readByte() == sub)) {
					return p;
				}
			}
		}
	}

	private static Char other(String name) {
		return WorldScreen.getInstance().findCharByName(name);
	}

	/**
	 * Two taps on the player, as a user makes them, then the menu's option with that label.
	 */
	private static void choose(Char c, String label) throws Exception {
		WorldScreen world = WorldScreen.getInstance();
		for (int i = 0; i < 2; i++) {
			world.onPointerPressed(new GuiEvent(2001, 0, 0, 0, 0, null, world), c.cx - WorldScreen.camX, c.cy - 10 - WorldScreen.camY);
		}
		ChoiceDialog menu = (ChoiceDialog) world.currentScreen;
		Field field = ChoiceDialog.class.getDeclaredField("optionList");
		field.setAccessible(true);
		ScrollBar list = (ScrollBar) field.get(menu);
		list.hoverIndex = java.util.Arrays.asList(com.tgame.model.Caption.playerMenu).indexOf(label);
		menu.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, list, menu), 0, 0);
	}

	private static ItemBagPanel trade() {
		return (ItemBagPanel) WorldScreen.getInstance().currentScreen;
	}

	/**
	 * What the bag's "Bỏ vào" and the deposit dialog's OK do, then the confirm button.
	 */
	private static void offer(int templateId, int gold) throws Exception {
		ItemBagPanel panel = trade();
		for (ItemInstance item : Char.gI().arrItemBag) {
			if (item != null && item.templateId == templateId) {
				ItemTooltipDialog tip = new ItemTooltipDialog(0, 0, 100, panel, item);
				tip.onPointerPressed(new GuiEvent(125, 0, 0, 0, 0, null, tip), 0, 0);
				break;
			}
		}
		DepositDialog deposit = new DepositDialog(WorldScreen.getInstance(), panel);
		Field field = DepositDialog.class.getDeclaredField("amountField");
		field.setAccessible(true);
		((TextField) field.get(deposit)).setText("" + gold);
		deposit.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, null, deposit), 0, 0);
		panel.onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, null, panel), 0, 0);
	}

	@Test
	public void playersSeeEachOtherAndTrade() throws Exception {
		StandIn.waitFor(() -> other("Bo") != null);
		Char seen = other("Bo");
		bo.send(1, d -> {
			d.writeShort(seen.cx + 60);
			d.writeShort(seen.cy);
		});
		StandIn.waitFor(() -> seen.cx == 460);

		// Aki asks from the player menu, Bo asks back: the trade opens.
		choose(seen, "Giao dịch");
		DataInputStream ask = bo.expect(86, 0);
		assertEquals(0, ask.readByte());
		assertEquals("Aki", Peer.string(ask));
		bo.send(86, d -> Peer.string(d, "Aki"));
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof ItemBagPanel);
		StandIn.waitFor(() -> Char.gI().bac == 5000);

		// Aki offers the sword and 300 bạc, Bo its coat (cell 1) and 200; both confirm once the
		// countdown has run.
		offer(0, 300);
		bo.send(82, d -> {
			d.writeInt(200);
			d.writeByte(1);
			d.writeShort(1);
		});
		StandIn.waitFor(() -> trade().readyCount == 1 && trade().storageItems[0] != null);
		assertEquals(2, trade().storageItems[0].templateId);
		assertEquals(200, trade().bonusAmount);
		Thread.sleep(5200);
		trade().onPointerPressed(new GuiEvent(1001, 0, 0, 0, 0, null, trade()), 0, 0);
		assertEquals(2, trade().confirmState);
		bo.send(81, d -> {
		});
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen == WorldScreen.getInstance());
		StandIn.waitFor(() -> Char.gI().bac == 4900);
		assertEquals(0, Char.gI().countItemsInBag(0));
		assertEquals(2, Char.gI().countItemsInBag(2));

		// Bo asks, Aki accepts the prompt and offers a potion; Bo offers more bạc than it has and
		// is refused, which ends the trade: the potion is back in Aki's bag.
		bo.send(86, d -> Peer.string(d, "Aki"));
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof MessageDialog2);
		WorldScreen.getInstance().currentScreen.onPointerPressed(new GuiEvent(2086, 0, 0, 0, 0, null, null), 0, 0);
		StandIn.waitFor(() -> WorldScreen.getInstance().currentScreen instanceof ItemBagPanel);
		offer(1, 100);
		assertEquals(0, Char.gI().countItemsInBag(1));
		bo.send(82, d -> {
			d.writeInt(100000);
			d.writeByte(0);
		});
		DataInputStream refusal = bo.expect(-123, 82);
		assertEquals(1, refusal.readByte());
		assertEquals("Không đủ bạc", Peer.string(refusal));
		StandIn.waitFor(() -> !(WorldScreen.getInstance().currentScreen instanceof ItemBagPanel));
		StandIn.waitFor(() -> Char.gI().countItemsInBag(1) == 5 && Char.gI().bac == 4900);

		bo.socket.close();
		StandIn.waitFor(() -> other("Bo") == null);
	}
}
