package dnd;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.listener.AppEventListener;
import com.listener.SDKListener;
import com.listener.VoiceRecordPermissionCallback;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.TargetDataLine;

import unnamed.ChannelOptionsWindow;
import unnamed.DataLoadTask;
import unnamed.FontDisposeTask;
import unnamed.GameScreen;
import unnamed.GraphicsUtil;
import unnamed.ImageData;
import unnamed.ListScreen;
import unnamed.LoadingBar;
import unnamed.LoginPCScreen;
import unnamed.ResourceReloadScreen;
import unnamed.ScreenInputHandler;
import unnamed.ScreenUpdateLoop;
import unnamed.SpriteDrawer;

/**
 * The game's libGDX application. create() builds the screen, shows the loading bar and starts the
 * loaders; every frame goes to the canvas. Until a host hands in its own AppEventListener, this
 * class answers the application events itself.
 */
public class AppListener implements ApplicationListener, AppEventListener {

	private static AppListener instance;
	public static ImageData background;
	public static ImageData d;
	public static ImageData e;
	public GameScreen canvas;
	public AppEventListener app = this;
	public SDKListener listener;
	public int offsetX;
	public int menuOffsetX;
	public int o;
	public int width;
	public int height;
	public int serverListDelay;
	public int exitTimer;
	public int resetDelay;
	public int reloadCountdown;
	public int delayTicks;
	public String accountName;
	public String accountPassword;
	public String accountToken;
	public Runnable pendingLaunch;
	private boolean paused;
	private LoadingBar loadingBar;

	public static AppListener gI() {
		if (instance == null) {
			instance = new AppListener();
		}
		return instance;
	}

	public static boolean isDesktop() {
		return Gdx.app.getType() == Application.ApplicationType.Desktop;
	}

	public static void exit() {
		Gdx.app.exit();
	}

	public static void handlePendingLaunch() {
		gI().pendingLaunch.run();
	}

	@Override
	public void create() {
		applyScreenSettings();
		createCanvas();
		// The desktop backend runs posted tasks after a frame: the fonts must be there for the first.
		new FontDisposeTask().run();
		background = GraphicsUtil.loadImage("a");
		d = GraphicsUtil.loadImage("d");
		e = GraphicsUtil.loadImage("e");
		ChannelOptionsWindow.loadSettings();
		ListScreen screen = new ListScreen();
		DataCenter.gI().setScreen(screen);
		loadingBar = new LoadingBar(screen);
		screen.pushScreen(loadingBar);
		new Thread(new DataLoadTask(DataCenter.gI(), false)).start();
		DataCenter.gI().requestServerList();
		new Thread(new ScreenUpdateLoop()).start();
	}

	/**
	 * The loading bar fills up once DataLoadTask has finished. A reset or reload request shows
	 * its wait dialog for its countdown, then goes back to the login screen or reloads.
	 */
	@Override
	public void render() {
		if (loadingBar != null && !SpriteDrawer.loading) {
			loadingBar.progressBar.autoFill = true;
		}
		if (resetDelay > 0 && --resetDelay == 0 || delayTicks > 0 && --delayTicks == 0) {
			logout();
			DataCenter.gI().setScreen(LoginPCScreen.reopenScreen());
		}
		if (reloadCountdown > 0 && --reloadCountdown == 0) {
			DataCenter.gI().setScreen(new ResourceReloadScreen());
		}
		canvas.render(Gdx.graphics.getDeltaTime());
	}

	public void onLoadingComplete() {
		loadingBar = null;
	}

	/**
	 * Reads the saved window size ("arr_screen"); DesktopLauncher and SettingsDialog size the window.
	 */
	public void applyScreenSettings() {
		short[] size = Binary.loadScreenResolutionArray();
		width = size[0];
		height = size[1];
	}

	public void createCanvas() {
		canvas = new ScreenInputHandler();
		canvas.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		DataCenter.gI().widthScreen = canvas.getScaledWidth();
		DataCenter.gI().heightScreen = canvas.getScaledHeight();
		DataCenter.gI().renderWidth = canvas.viewWidth;
		DataCenter.gI().renderHeight = canvas.viewHeight;
	}

	public void setAppEventListener(AppEventListener appEventListener) {
		app = appEventListener;
	}

	/**
	 * Sign-in goes through the host's SDK; the desktop program has none, so no token arrives.
	 */
	public void requestLogin() {
	}

	public void logout() {
		accountToken = null;
		DataCenter.gI().closedByUser = true;
		Session.gI().close();
	}

	@Override
	public void resize(int w, int h) {
		canvas.resize(w, h);
	}

	@Override
	public void pause() {
		paused = true;
		canvas.pause();
	}

	@Override
	public void resume() {
		paused = false;
		canvas.resume();
	}

	/**
	 * The image and clock workers never stop, so the desktop process is ended here.
	 */
	@Override
	public void dispose() {
		canvas.dispose();
		if (isDesktop()) {
			System.exit(0);
		}
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	/**
	 * On the desktop, recording is allowed where the machine has a capture line (a microphone).
	 */
	@Override
	public boolean hasRecordPermission() {
		return AudioSystem.isLineSupported(new Line.Info(TargetDataLine.class));
	}

	/**
	 * Without a microphone the request fails, and VoiceRecorder shows that it may not record.
	 */
	@Override
	public void requestRecordPermission(VoiceRecordPermissionCallback callback) {
		if (!this.hasRecordPermission()) {
			throw new IllegalStateException("no capture line");
		}
		callback.onPermissionGranted();
	}
}
