/*
 * Tracks the resource check and downloads for the in-game screen, through static helpers that take
 * the instance. refreshState marks resources whose stored size matches as loaded, starts a thread
 * for each of the others, and records it in pending. Download tasks then call markLoaded or
 * markFailed. noticeFailure, polled every frame, turns a failure into a logout and an error
 * dialog. pending is shared with those threads, so markLoaded locks it while removing entries.
 */
package unnamed;

import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.DataCenter;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Vector;

/**
 * The loading side of the in-game screen: the resource list it checks against the stored
 * arr_check_ sizes, the downloads still pending, and the flags other screens leave for the next
 * login. WorldScreen is the one screen built on it.
 */
public abstract class GameState extends ListScreen {
	public static final int loginMode = 1;
	public static int nextMode;
	public static boolean enteredCharSelect;
	public static boolean returningToServerList;
	public static boolean needsReload;
	public static boolean downloadFailed;
	public static boolean hasError;
	protected static WorldScreen instance;

	/**
	 * ResourceEntry records of the files the game needs, as the server lists them.
	 */
	public Vector resources = new Vector();
	private final Vector pending = new Vector();
	private int counter;

	public static WorldScreen getInstance() {
		if (instance == null) {
			instance = new WorldScreen();
		}
		return instance;
	}

	public static int getCounter(GameState gs) {
		return gs.counter;
	}

	public static void incrementCounter(GameState gs) {
		gs.counter++;
	}

	public static void resetCounter(GameState gs) {
		gs.counter = 0;
	}

	public static Vector getPending(GameState gs) {
		return gs.pending;
	}

	public static Vector pendingDownloads(GameState gs) {
		return gs.pending;
	}

	/**
	 * Called by a download task after it set its entry's loaded flag.
	 */
	public static void markLoaded(GameState gs) {
		synchronized (gs.pending) {
			// Walking from the end keeps the indexes of entries not yet visited valid while
			// removing.
			for (int i = gs.pending.size() - 1; i >= 0; i--) {
				if (((ResourceEntry) gs.pending.elementAt(i)).loaded) {
					gs.pending.removeElementAt(i);
				}
			}
		}
	}

	public static void downloadSucceeded(GameState gs) {
		markLoaded(gs);
	}

	/**
	 * A failed entry stays unloaded; noticeFailure tells the user.
	 */
	public static void markFailed(GameState gs) {
		downloadFailed = true;
	}

	/**
	 * Run every frame: once a download has failed, the game closes its session (the login cannot
	 * go on without the file) and shows the notice on the screen the user is on; its retry logs
	 * in again from the login screen.
	 */
	public static void noticeFailure() {
		if (downloadFailed || hasError) {
			// Both flags are cleared first, so several failing tasks still produce a single
			// dialog.
			downloadFailed = hasError = false;
			AppListener.gI().logout();
			AbstractMenuScreen screen = DataCenter.gI().getScreen();
			MessageDialog notice = new MessageDialog();
			notice.show(Caption.errorMessage, screen);
			screen.pushScreen(notice);
		}
	}

	public static void downloadFailed(GameState gs) {
		markFailed(gs);
	}

	/**
	 * Checks every listed resource, archives and map images first. One whose stored arr_check_
	 * size matches is taken as loaded; the others are downloaded, atlas zips by AtlasDownloader
	 * and data files by ResourceDownloadTask, each on its own thread. Entries of an earlier list
	 * no longer wait, so a new login fetches what failed again.
	 */
	public static void refreshState(GameState gs) {
		// Only entries still in the current list stay pending; retainAll compares them with
		// equals.
		gs.pending.retainAll(gs.resources);
		// The sort works on a copy, so the order of resources is left unchanged.
		Vector list = new Vector(gs.resources);
		Collections.sort(list, new EntryPriorityComparator());
		for (int i = 0; i < list.size(); i++) {
			ResourceEntry entry = (ResourceEntry) list.elementAt(i);
			if (entry.loaded || gs.pending.contains(entry)) {
				continue;
			}
			byte[] stored = Binary.read("arr_check_" + entry.checkId);
			// The stored record must be exactly four bytes, read as a big-endian int, which is
			// ByteBuffer's default order. Example: entry.size 5120 matches only a record holding
			// 5120. A missing record, or one of another length, means the file is fetched.
			if (stored != null && stored.length == 4 && ByteBuffer.wrap(stored).getInt() == entry.size) {
				entry.loaded = true;
				continue;
			}
			// The entry joins pending before its thread starts, so a repeated refresh skips it and
			// markLoaded can find it.
			gs.pending.addElement(entry);
			if (entry.fileName.endsWith(".zip")) {
				new Thread(new AtlasDownloader(gs, entry)).start();
			} else {
				new Thread(new ResourceDownloadTask(gs, entry)).start();
			}
		}
	}

	/**
	 * Loads the loading-screen background and checks the resources, each on its own thread.
	 */
	public final void startBackgroundTask() {
		// Flags are cleared before the threads start, so a failure left over from an earlier
		// attempt cannot raise noticeFailure for this one.
		downloadFailed = false;
		hasError = false;
		new Thread(new LoadTask((WorldScreen) this)).start();
		new Thread(new RefreshTask(this)).start();
	}
}
