/*
 * Base libGDX screen that sets up the camera, viewport, stage and input, picks a zoom level from
 * display size and settings, and drives each frame. render calls runFrame, which bumps the shared
 * tick counters and runs the subclass's update2. It then clears the screen and calls draw between
 * batch begin and end, draws the task-tracker overlay, disposes queued textures, expires stale
 * images and throttles the frame. On pause outside desktop, a BackgroundTicker thread keeps
 * calling runFrame without drawing until resume clears the paused flag. The static queues and
 * counters are shared with other code such as FrameSequence.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Scaling;

import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;

import java.util.Vector;

public abstract class GameScreen implements Screen {

	/**
	 * Sum of libGDX frame deltas in seconds, increased once per runFrame, background frames
	 * included.
	 */
	public static float elapsedTime;
	public CanvasRenderer drawer;
	public OrthographicCamera camera;
	public int viewWidth;
	public int viewHeight;
	private ScaledViewport viewport;
	private InputMultiplexer inputMultiplexer;
	private Stage stage;
	private int targetFps = 30;
	/**
	 * Textures queued here are disposed near the end of the next runFrame, on whichever thread
	 * runs that frame.
	 */
	public static Vector texturesToDispose = new Vector();
	/**
	 * Holds ImageData entries checked every frame; an entry not used for more than 10000 ms is
	 * removed and its texture disposed.
	 */
	public static Vector expiringObjects = new Vector();
	/**
	 * Set by pause on Android and iOS and cleared by resume; BackgroundTicker loops while it is
	 * true.
	 */
	private boolean paused = false;
	/**
	 * When set, the next runFrame rebuilds the sprite batch and shape renderer, then clears the
	 * flag.
	 */
	public static boolean needsRendererReset = false;
	public static int globalStep;
	public static long lastTrace;

	public GameScreen() {
		try {
			this.initialize();
		} catch (Exception exc) {
			Utlis.println(exc);
		}
	}

	/**
	 * Order matters here. The camera must exist before CanvasRenderer, and computeZoomLevel must
	 * run before the viewport size, which divides by zoomLevelScreen. The stage shares the
	 * drawer's sprite batch, and the gesture handler is added before the stage so it sees input
	 * first.
	 */
	public final void initialize() {
		try {
			this.viewWidth = Gdx.graphics.getWidth();
			this.viewHeight = Gdx.graphics.getHeight();
			Vector2 offset = new Vector2();
			// offset is a fresh zero vector, so margin and borderThickness are both 0 and
			// viewWidth stays unchanged.
			int margin = (int) offset.x;
			int borderThickness = (int) offset.y;
			this.viewWidth -= margin << 1;
			this.camera = new OrthographicCamera(this.viewWidth, this.viewHeight);
			// Y-down camera: origin at the top-left corner
			this.camera.setToOrtho(true, this.viewWidth, this.viewHeight);
			this.drawer = new CanvasRenderer(this);
			this.computeZoomLevel();
			CanvasRenderer.disposeFonts();
			// Viewport size is the view size times zoomLevel / zoomLevelScreen, minus the view
			// size modulo zoomLevelScreen. For example, width 1920 with zoomLevel 3 and
			// zoomLevelScreen 4 gives 1920*3/4 - 0 = 1440.
			this.viewport = new ScaledViewport(Scaling.fill, this.viewWidth * DataCenter.gI().zoomLevel / DataCenter.gI().zoomLevelScreen - this.viewWidth % DataCenter.gI().zoomLevelScreen,
					this.viewHeight * DataCenter.gI().zoomLevel / DataCenter.gI().zoomLevelScreen - this.viewHeight % DataCenter.gI().zoomLevelScreen, this.camera);
			this.viewport.fixedScreenX = margin;
			this.viewport.margin = borderThickness;
			this.stage = new Stage(this.viewport, this.drawer.getSpriteBatch());
			this.inputMultiplexer = new InputMultiplexer();
			this.inputMultiplexer.addProcessor(new GestureHandler(this, -margin, 0));
			this.inputMultiplexer.addProcessor(this.stage);
			Gdx.input.setInputProcessor(this.inputMultiplexer);
		} catch (Exception exc) {
			Utlis.println(exc);
		}
	}

	/**
	 * On Android and iOS the level grows with resolution from 1 to 6. For example, 1920x1080
	 * misses level 5 because 1080 < 1200 and gets 4. Other platforms get 2 from 640x480 up,
	 * otherwise 1.
	 */
	public final void computeZoomLevel() {
		if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {
			if (this.viewWidth >= 2560 && this.viewHeight >= 1440) {
				DataCenter.gI().zoomLevel = 6;
			} else if (this.viewWidth >= 1920 && this.viewHeight >= 1200) {
				DataCenter.gI().zoomLevel = 5;
			} else if (this.viewWidth >= 1280 && this.viewHeight >= 960) {
				DataCenter.gI().zoomLevel = 4;
			} else if (this.viewWidth >= 960 && this.viewHeight >= 720) {
				DataCenter.gI().zoomLevel = 3;
			} else if (this.viewWidth >= 640 && this.viewHeight >= 480) {
				DataCenter.gI().zoomLevel = 2;
			} else {
				DataCenter.gI().zoomLevel = 1;
			}
		} else {
			if (this.viewWidth >= 640 && this.viewHeight >= 480) {
				DataCenter.gI().zoomLevel = 2;
			} else {
				DataCenter.gI().zoomLevel = 1;
			}
		}
		// Config flag 15 lowers the level by one but never below 1.
		if (GameConfig.getInstance().getFlag(15) && DataCenter.gI().zoomLevel > 1) {
			--DataCenter.gI().zoomLevel;
		}
		// zoomLevelScreen keeps the screen-based level, while zoomLevel may drop below it through
		// config byte 2 and is capped at 4. For example, a level-6 device with byte 2 = 0 ends
		// with zoomLevelScreen 6 and zoomLevel 3.
		DataCenter.gI().zoomLevelScreen = DataCenter.gI().zoomLevel;
		if (DataCenter.gI().zoomLevelScreen == 3 && (GameConfig.getInstance().getByte(2) == 0 || GameConfig.getInstance().getByte(2) == 3)) {
			DataCenter.gI().zoomLevel = 2;
		} else if ((DataCenter.gI().zoomLevelScreen == 4 || DataCenter.gI().zoomLevelScreen == 5 || DataCenter.gI().zoomLevelScreen == 6) && GameConfig.getInstance().getByte(2) == 0) {
			DataCenter.gI().zoomLevel = 3;
		}
		if (DataCenter.gI().zoomLevel > 4) {
			DataCenter.gI().zoomLevel = 4;
		}
	}

	/**
	 * drawAllowed is false for background frames. Those frames still run update2, the tick
	 * counters, the texture cleanup and the frame limiter, but issue no GL calls.
	 */
	private void runFrame(boolean drawAllowed) {
		elapsedTime += Gdx.graphics.getDeltaTime();
		long frameStartMs = System.currentTimeMillis();
		try {
			if (GameScreen.needsRendererReset) {
				// Recreate the batch and shape renderer against the current camera projection
				GameScreen.needsRendererReset = false;
				CanvasRenderer drawer = this.drawer;

				try {
					if (drawer.spriteBatch != null) {
						drawer.spriteBatch.dispose();
						drawer.spriteBatch = null;
					}

					drawer.getSpriteBatch().setProjectionMatrix(drawer.parent.camera.combined);
					drawer.shapeRenderer.dispose();
					drawer.shapeRenderer = new ShapeRenderer();
					drawer.shapeRenderer.setProjectionMatrix(drawer.parent.camera.combined);
				} catch (Exception ex) {
					Utlis.println(ex);
				}
			}

			// gameTick drives CharacterRenderer's three-tick refresh split and the cursor bob
			// below.
			DataCenter.gI().gameTick++;
			DataCenter.gI().frameCounter++;
			// Cleared every frame, so the cursor overlay below shows only if something sets visible
			// during update2() or draw().
			DataCenter.gI().taskProgressTracker.visible = false;
			this.camera.update();
			this.update2();
			if (drawAllowed) {
				if (!CanvasRenderer.isAppPaused()) {
					// 16384 and 3042 are the GL colour-buffer bit and blend capability: the screen
					// is cleared to opaque black, blending is enabled, and line width follows
					// zoomLevel.
					Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
					Gdx.gl.glClear(16384);
					Gdx.gl.glEnable(3042);
					Gdx.gl20.glLineWidth((float) DataCenter.gI().zoomLevel);
					CanvasRenderer drawer = this.drawer;

					try {
						drawer.shapeRenderer.setProjectionMatrix(drawer.parent.camera.combined);
						drawer.getSpriteBatch().setProjectionMatrix(drawer.parent.camera.combined);
					} catch (Exception exc) {
						Utlis.println(exc);
					}

					CanvasRenderer batchDrawer = this.drawer;

					try {
						// When config byte 18 is above 1, begin and end are skipped and
						// disposeBatch runs only if the batch is null. Otherwise the batch begins
						// with blending and the shape renderer starts in line mode.
						if (GameConfig.getInstance().getByte(18) > 1) {
							if (batchDrawer.spriteBatch == null) {
								batchDrawer.disposeBatch();
							}
						} else {
							batchDrawer.getSpriteBatch().begin();
							batchDrawer.getSpriteBatch().enableBlending();
							batchDrawer.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
						}
					} catch (Exception exc) {
						Utlis.println(exc);
					}

					// Offset and clip bounds are reset to the full logical screen before the
					// subclass draws.
					this.drawer.resetOffset();
					this.drawer.setBounds(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
					this.draw(this.drawer);
					TaskTracker tracker = DataCenter.gI().taskProgressTracker;
					CanvasRenderer overlayDrawer = this.drawer;
					// The overlay is drawn only when update2 or draw set the tracker visible, the
					// world screen is ready, and its tooltip is not a ChoiceMenu.
					if (tracker.visible && WorldScreen.getInstance().isReady()) {
						boolean autoLoot = WorldScreen.getInstance().autoLoot;
						WidgetContainer container = WorldScreen.getInstance();
						if (container.tooltip == null || !(container.tooltip instanceof ChoiceMenu)) {
							// cursor bobs by one pixel every three ticks
							int i;
							// Ticks 6 to 8 draw at offset 0 and ticks 9 to 11 at offset 1.
							if (DataCenter.gI().gameTick % 6 >= 3) {
								i = 1;
							} else {
								i = 0;
							}

							SpriteDrawer.drawSprite(overlayDrawer, 419, 0, tracker.lastX + i, tracker.lastY + i, 20);
							// When tracking has changed and the type is at most 4, the highlight
							// sprite is drawn. The screen outside a 50-unit square centred on
							// lastX, lastY is then covered by four rectangles at alpha 60. For
							// lastX 100, the left strip is 75 wide and the right strip starts at
							// 125.
							if (tracker.changed && TaskTracker.sprites != null && tracker.trackedType <= 4) {
								overlayDrawer.drawTextureRotated(TaskTracker.sprites, 0, 0, TaskTracker.sprites.width, TaskTracker.sprites.height, 0, tracker.lastX - 25, tracker.lastY - 25,
										50 * DataCenter.gI().zoomLevel, 50 * DataCenter.gI().zoomLevel, 0);
								overlayDrawer.setOpaqueTint(0);
								overlayDrawer.setAlpha(60);
								// dim everything around the highlighted spot
								overlayDrawer.drawSolidRect(0, 0, tracker.lastX - 25, DataCenter.gI().heightScreen);
								overlayDrawer.drawSolidRect(tracker.lastX + 25, 0, DataCenter.gI().widthScreen - (tracker.lastX + 25), DataCenter.gI().heightScreen);
								overlayDrawer.drawSolidRect(tracker.lastX - 25, 0, 50, tracker.lastY - 25);
								overlayDrawer.drawSolidRect(tracker.lastX - 25, tracker.lastY + 25, 50, DataCenter.gI().heightScreen - (tracker.lastY + 25));
								// Alpha and tint are restored so later drawing is not dimmed.
								overlayDrawer.alpha = 1.0F;
								overlayDrawer.resetTint();
							}
						}
					}

					try {
						if (GameConfig.getInstance().getByte(18) > 1) {
							if (batchDrawer.spriteBatch == null) {
								batchDrawer.disposeBatch();
							}
						} else {
							// The scissor pop runs only when the drawer reports it is not clipped;
							// errors in this block are dropped without logging.
							batchDrawer.scissorActive = false;
							batchDrawer.getSpriteBatch().end();
							CanvasRenderer endDrawer = this.drawer;
							endDrawer.shapeRenderer.end();
							if (!endDrawer.isClipped()) {
								endDrawer.getSpriteBatch().flush();
								ScissorStack.popScissors();
							}
						}
					} catch (Exception exc) {
					}
				} else {
					Gdx.gl.glClear(16384);
				}
			}

			// Each texture is removed before its dispose call, so a failing dispose is logged and
			// the loop still moves on.
			while (GameScreen.texturesToDispose.size() > 0) {
				try {
					Texture image = (Texture) GameScreen.texturesToDispose.remove(0);
					image.dispose();
				} catch (Exception exc) {
					Utlis.println("khong xoa dc textures");
				}
			}

			// release images unused for more than ten seconds
			for (int i = GameScreen.expiringObjects.size() - 1; i >= 0; --i) {
				try {
					ImageData data = (ImageData) GameScreen.expiringObjects.get(i);
					if (frameStartMs - data.lastUsedTime > 10000L) {
						GameScreen.expiringObjects.remove(data);
						data.disposeTexture();
					}
				} catch (Exception exc) {
					Utlis.println("khong xoa dc textures");
				}
			}
		} catch (Exception exceptionObj) {
			Utlis.println(exceptionObj);
		}

		// This runs after every frame, even one that threw, and throttles from the frame's start
		// time. Session.r then counts down by one per frame and stops at 0.
		AutoConfig.limitFrameTime(frameStartMs);
		if (Session.r > 0) {
			--Session.r;
		}
	}

	@Override
	public void render(float f) {
		this.runFrame(true);
		this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
		this.stage.draw();
	}

	/**
	 * Either branch yields the view width in logical units per zoomLevelScreen, since the else
	 * branch runs only when both levels are equal; 1920 at level 4 gives 480.
	 */
	public final int getScaledWidth() {
		if (DataCenter.gI().zoomLevel != DataCenter.gI().zoomLevelScreen) {
			return this.viewWidth / DataCenter.gI().zoomLevelScreen;
		} else {
			return this.viewWidth / DataCenter.gI().zoomLevel;
		}
	}

	public final int getScaledHeight() {
		if (DataCenter.gI().zoomLevel != DataCenter.gI().zoomLevelScreen) {
			return this.viewHeight / DataCenter.gI().zoomLevelScreen;
		} else {
			return this.viewHeight / DataCenter.gI().zoomLevel;
		}
	}

	public abstract void update2();

	public abstract void draw(CanvasRenderer renderer);

	public abstract void keyDown(int keycode);

	public abstract void keyUp(int keycode);

	public abstract void keyTyped(char character);

	public abstract void touchDown(int x, int y);

	public abstract void touchUp(int x, int y);

	public abstract void touchDragged(int x, int y);

	@Override
	public void show() {
	}

	/**
	 * The new size is ignored: the stage viewport is updated to the size stored by initialize and
	 * the camera is centred.
	 */
	@Override
	public void resize(int in_width, int in_height) {
		this.stage.getViewport().update(this.viewWidth, this.viewHeight, true);
	}

	/**
	 * Mutes audio and stops every effect-group player. On Android the paused flag is set and a
	 * ticker thread starts; on iOS only the flag is set; desktop sets neither.
	 */
	@Override
	public void pause() {
		AudioManager manager = AudioManager.getInstance();
		manager.muted = true;
		manager.pauseAll();
		int i;
		if (WorldScreen.getInstance().effectGroups.size() > 0) {
			for (i = WorldScreen.getInstance().effectGroups.size() - 1; i >= 0; --i) {
				MusicPlayer player = (MusicPlayer) WorldScreen.getInstance().effectGroups.get(i);
				player.stop();
			}
		}

		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			this.paused = true;
			// keep the game logic ticking while the app is in the background
			if (Gdx.app.getType() != Application.ApplicationType.iOS) {
				(new Thread(new BackgroundTicker(this))).start();
			}
		}
	}

	/**
	 * Clearing paused ends the BackgroundTicker loop after its current frame. Music restarts only
	 * if config flag 1 is set, and every effect-group player is resumed.
	 */
	@Override
	public void resume() {
		this.paused = false;
		AudioManager manager = AudioManager.getInstance();
		manager.muted = false;
		manager.secondaryStarted = false;

		try {
			if (GameConfig.getInstance().getFlag(1)) {
				manager.playMusic();
			}

			if (WorldScreen.getInstance().effectGroups.size() > 0) {
				for (int i = WorldScreen.getInstance().effectGroups.size() - 1; i >= 0; --i) {
					MusicPlayer player = (MusicPlayer) WorldScreen.getInstance().effectGroups.get(i);
					player.play();
				}
			}
		} catch (Exception exc) {
			Utlis.println(exc);
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		AudioManager manager = AudioManager.getInstance();
		manager.disposeSounds();
		manager.disposeMusic();
	}

	/**
	 * These static accessors let BackgroundTicker read the private flag and run a frame without
	 * drawing.
	 */
	static boolean isPaused(GameScreen screen) {
		return screen.paused;
	}

	static void runFrameWithoutDraw(GameScreen screen) {
		screen.runFrame(false);
	}
}
