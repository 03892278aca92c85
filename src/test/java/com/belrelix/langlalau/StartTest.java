/*
 * Starts the game once on libGDX's headless backend and checks that it reaches the login screen
 * holding the account handed in through AutoPro. It then drives the Swing account manager and the
 * login screen against the same storage folder. startGame installs a GL20 proxy, points
 * Binary.storagePath at a temporary folder and sets AutoPro's saved user before the application is
 * built, since the game reads them while it starts. AccountAndServerTest calls startGame too. The
 * helpers poll for a condition, read private fields by reflection and search a Swing container
 * tree for a button by its label.
 */
package com.belrelix.langlalau;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.boot.GameM;

import dnd.AutoPro;
import dnd.Binary;
import dnd.DataCenter;
import unnamed.LoginPCScreen;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game on libGDX's headless backend in an 800x480 window, with a GL that does nothing but
 * report shaders as built, and storage in a fresh folder. The account manager's window needs an
 * X display.
 */
public class StartTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Every run gets an empty folder, so accounts and settings saved by earlier runs cannot
		// reach the assertions.
		Binary.storagePath = Files.createTempDirectory("langla").toString() + "/";
		// Every GL call goes through this proxy. Compile and link status queries get 1 written
		// into the IntBuffer's first slot, so shader setup sees success. glCreate calls return 1
		// as a nonzero handle. Any other call returning a primitive yields that type's zero value,
		// and object and void calls yield null.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (proxy, method, args) -> {
			// args.length is tested first so that glGet calls with fewer arguments are never
			// indexed; args[1] is the queried parameter name.
			if (method.getName().startsWith("glGet") && args.length == 3 && args[2] instanceof IntBuffer
					&& ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
				((IntBuffer) args[2]).put(0, 1);
			}
			Class<?> type = method.getReturnType();
			if (method.getName().startsWith("glCreate")) {
				return 1;
			}
			// Array.newInstance(type, 1) builds a one-element array whose element is the type's
			// default, for example 0 for int or false for boolean, and Array.get boxes it. void is
			// excluded because void.class cannot be an array component.
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		});
		// as DesktopLauncher does with "user pass" from the account manager
		AutoPro.savedUser = "carol";
		AutoPro.savedPassword = "pw3";
		// Reports a fixed 800x480 size, whatever MockGraphics itself would answer.
		MockGraphics window = new MockGraphics() {
			@Override
			public int getWidth() {
				return 800;
			}

			@Override
			public int getHeight() {
				return 480;
			}
		};
		ApplicationListener game = GameM.getAppListener();
		// Each lifecycle call passes through this proxy, which reinstalls the 800x480 window as
		// Gdx.graphics and then forwards the call unchanged to the game. The game therefore sees
		// that window whatever graphics object the headless backend has assigned.
		new HeadlessApplication((ApplicationListener) Proxy.newProxyInstance(StartTest.class.getClassLoader(), new Class[] {ApplicationListener.class}, (proxy, method, args) -> {
			Gdx.graphics = window;
			return method.invoke(game, args);
		}));
	}

	/**
	 * Polls every 100 ms, up to 300 times (about 30 seconds), then asserts the condition, so a
	 * timeout fails instead of hanging.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Object get(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field inherited from a
		// superclass is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			// Searches depth-first. A component that is not the wanted button is cast to Container
			// and searched in turn, which relies on every component in the tree being a Container,
			// as Swing's JComponents are. Returns null when no button has exactly that text.
			JButton found = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c : button((Container) c, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void gameGoesThroughLoadingBarToLoginScreenWithTheAccount() throws Exception {
		waitFor(() -> DataCenter.gI().currentScreen instanceof LoginPCScreen);
		LoginPCScreen login = (LoginPCScreen) DataCenter.gI().currentScreen;
		assertEquals("carol", login.accountField.getText());
		assertEquals("pw3", login.passwordField.getText());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void accountsSavedByOneSideAreReadByTheOther() throws Exception {
		// The name goes in with surrounding spaces and a capital letter, and the login side must
		// read it back as "alice": the manager trims and lower-cases a name when it adds it.
		AccountManagerLauncher manager = new AccountManagerLauncher();
		((JTextField) get(manager, "txtUser")).setText(" Alice ");
		((JPasswordField) get(manager, "txtPass")).setText("pw1");
		button(((JFrame) get(manager, "frame")).getContentPane(), "Th\u00eam").doClick();
		LoginPCScreen login = new LoginPCScreen();
		// The login screen fills savedAccounts after construction, so the list is polled until it
		// holds the one entry.
		waitFor(() -> login.savedAccounts != null && login.savedAccounts.size() == 1);
		assertArrayEquals(new String[] {"alice", "pw1"}, (String[]) login.savedAccounts.get(0));

		// The reverse direction: an account saved by the login screen must be read by a fresh
		// manager as the second entry, after alice.
		login.saveAccount("bob", "pw2", true);
		AccountManagerLauncher reopened = new AccountManagerLauncher();
		// loadAccounts is invoked explicitly, so the accounts vector reflects the file as it is
		// now written.
		Method load = AccountManagerLauncher.class.getDeclaredMethod("loadAccounts");
		load.setAccessible(true);
		load.invoke(reopened);
		Vector<String[]> accounts = (Vector<String[]>) get(reopened, "accounts");
		assertEquals(2, accounts.size());
		assertArrayEquals(new String[] {"bob", "pw2"}, accounts.get(1));
	}

	/**
	 * Start All launches the rows whose ticks stickIndices holds, by position.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void addKeepsOneRowPerNameAndTicksFollowTheirRowsOnDelete() throws Exception {
		AccountManagerLauncher manager = new AccountManagerLauncher();
		JButton add = button(((JFrame) get(manager, "frame")).getContentPane(), "Th\u00eam");
		// "B" differs from "b" only in case, so adding it replaces b's row in place. Three rows
		// remain, with b at index 1 holding the newer password "B1".
		for (String name : new String[] {"a", "b", "c", "B"}) {
			((JTextField) get(manager, "txtUser")).setText(name);
			((JPasswordField) get(manager, "txtPass")).setText(name + "1");
			add.doClick();
		}
		Vector<String[]> accounts = (Vector<String[]>) get(manager, "accounts");
		assertEquals(3, accounts.size());
		assertArrayEquals(new String[] {"b", "B1"}, accounts.get(1));

		DefaultTableModel table = (DefaultTableModel) get(manager, "tableModel");
		// Ticks rows 0 (a) and 2 (c) in column 1. Removing row 1 must move c's tick down to index
		// 1, leaving the set {0, 1}.
		table.setValueAt(true, 0, 1);
		table.setValueAt(true, 2, 1);
		// Only the index shifting is invoked, not a whole delete; the accounts vector still has
		// three rows.
		Method delete = AccountManagerLauncher.class.getDeclaredMethod("shiftStickIndicesAfterRemoval", int.class);
		delete.setAccessible(true);
		delete.invoke(manager, 1);
		assertEquals(new HashSet<>(Arrays.asList(0, 1)), get(manager, "stickIndices"));
	}
}
