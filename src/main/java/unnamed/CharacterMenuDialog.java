/*
 * Builds a 220-pixel side menu that slides over the current screen. Its header shows either the
 * player's account, character and level progress or the app icon, title and version, and a
 * scrollable option list sits below it. The constructor sizes the rows and loads the icon, and
 * draw paints the header, the rows and the task-tracker position on every frame. buildHitRegions
 * maps taps to region ids, which onPointerPressed dispatches. Closing sets a flag and starts a
 * slide-out, and update4 closes the screen only after that animation has ended.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.listener.SDKListener;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class CharacterMenuDialog extends BaseDialog {
	/**
	 * Set by the close handlers. update4 checks it together with animation, so the screen closes
	 * only after the slide-out finishes.
	 */
	private boolean closing;
	private ScrollBar optionList;
	private MenuData options;
	private String versionText;
	private ImageData iconImage;
	/**
	 * Chooses the header. 1 draws character details and enables the row-1 badge, and 0 loads the
	 * app icon. Any value other than 1 draws the icon layout.
	 */
	private int mode7;

	public CharacterMenuDialog(AbstractMenuScreen parentScreen, MenuData menuData, int infoMode) {
		super.screen = parentScreen;
		options = menuData;
		mode7 = infoMode;
		setXY(0, 0);
		setSize(220, DataCenter.gI().heightScreen);
		// Starts the panel's scroll animation across its own width. The close handlers start it
		// again with a negative amount.
		scrollBy(width, (byte) 1);
		// close button in the top-right corner
		addLabel(width - 28, 8, "", this, 1102, 6).setXY(width - 28, 8);
		// At most 10 rows share the height below the 50 px header, and the list scrolls through the
		// rest. For example, height 480 with 12 options gives 10 rows of (480 - 50) / 10 = 43 px.
		int optionCount = menuData.options.length;
		if (optionCount > 10) {
			optionCount = 10;
		}
		int itemHeight = (height - 50) / optionCount;
		// The list's height covers only the visible rows, but it is given the full option count so
		// it can scroll through the rest.
		optionList = new ScrollBar((byte) 1, 2, 50, width - 4, optionCount * itemHeight, itemHeight, menuData.options.length);
		mode = 2;
		versionText = Utlis.formatVersionNumber(DataCenter.gI().VER2);
		// The icon is loaded only in mode 0 and scaled by zoomLevel / 4, so at zoom level 2 a
		// 40-pixel image becomes 20 pixels. Any exception while loading or scaling is swallowed.
		if (infoMode == 0) {
			try {
				iconImage = Binary.createImage(GraphicsUtil.openResource("/4.png").readRemaining());
				iconImage = GraphicsUtil.resizeImage(iconImage,
						iconImage.width * DataCenter.gI().zoomLevel / 4,
						iconImage.height * DataCenter.gI().zoomLevel / 4);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onCommand(int id, Object source, BaseScreen parent) {
	}

	@Override
	public final void onAction(int actionId) {
	}

	@Override
	public final void draw(CanvasRenderer canvas) {
		SpriteDrawer.drawSpriteScaled(canvas, 643, 0, 0, 3, (width - 3) * DataCenter.gI().zoomLevel,
				(height - 3) * DataCenter.gI().zoomLevel, 30, 30, width - 3, 170, 20);
		// The offset is saved before translating to the origin for the frame edges and restored
		// afterwards, so later drawing stays relative to the dialog.
		int previousX = canvas.offsetX;
		int previousY = canvas.offsetY;
		canvas.translate(0, 0);
		GraphicsUtil.drawScaledRegion(canvas, 646, 0, 0, 0, width - 20, 20);
		GraphicsUtil.drawScaledRegion(canvas, 645, -360, width - 20, 20, 20, height - 20);
		SpriteDrawer.drawSprite(canvas, 644, -360, width, 0, 24);
		saveRestoreTransform(canvas, previousX, previousY);
		canvas.resetTint();
		if (mode7 == 1) {
			SpriteDrawer.drawSprite(canvas, 92, 0, 37, 27, 3);
			SpriteDrawer.drawSprite(canvas, DataCenter.gI().DataIconChar[Char.gI().idChar].iconId, 0, 37, 27, 3);
			mFont.drawText(mFont.fontMedium, canvas, Caption.accountPrefix + Char.gI().username, 63, 10, 0, -2560,
					-10275328);
			mFont.drawText(mFont.fontMedium, canvas, Caption.characterPrefix + Char.gI().name, 63, 25, 0, -2560,
					-10275328);
			// Walks the per-level thresholds, subtracting each one that exp reaches. level ends as
			// the first threshold not reached, and exp as the remainder within it. For example,
			// thresholds {100, 200} and exp 150 give level 1 with 50 left, which shows as 50 * 100
			// / 200 = 25%.
			long exp = Char.gI().exp;
			int level;
			for (level = 0; level < DataCenter.gI().exps.length; level++) {
				if (exp < DataCenter.gI().exps[level]) {
					break;
				}
				exp -= DataCenter.gI().exps[level];
			}
			int expPercent = 0;
			// When exp reaches every threshold, level equals the array length. The lookup then
			// throws, the exception is caught and logged, and the percent stays 0.
			try {
				expPercent = (int) (exp * 100L / DataCenter.gI().exps[level]);
			} catch (Exception e) {
				Utlis.println(e);
			}
			mFont.drawText(mFont.fontMedium, canvas, Caption.levelPrefix + level + " + " + expPercent + "%", 63, 40, 0,
					-2560, -10275328);
		} else {
			canvas.drawTexture(iconImage, 15, 10);
			mFont.drawText(mFont.fontMedium, canvas, Caption.appTitle(), 52, 17, 0, -2560, -10275328);
			mFont.drawText(mFont.fontMedium, canvas, Caption.versionPrefix + versionText, 52, 32, 0, -2560,
					-10275328);
		}
		// cy is read after the list is drawn, so the tracker positions below use the offset in
		// effect at that point.
		drawChild(canvas, optionList);
		int cy = canvas.offsetY;
		for (int i = 0; i < options.options.length; i++) {
			// The pressed row is drawn one pixel right and down so it looks pushed.
			if (i == optionList.pressIndex) {
				mFont.drawText(mFont.fontSmall, canvas, options.options[i], width / 2 + 1,
						i * optionList.itemSize + optionList.itemSize / 2 + 1, 2, 0xffffffff, -10275328);
			} else {
				mFont.drawText(mFont.fontSmall, canvas, options.options[i], width / 2,
						i * optionList.itemSize + optionList.itemSize / 2, 2, 0xffffffff, -10275328);
			}
			GraphicsUtil.drawScaledRegion(canvas, 5, 0, 13, i * optionList.itemSize + 1, optionList.width - 30, 20);
			// In character mode, the second row gets a badge while the world screen has a pending
			// request.
			if (i == 1 && mode7 == 1 && WorldScreen.getInstance().hasPendingRequest) {
				SpriteDrawer.drawSprite(canvas, 713, 0, width / 2 + 50,
						i * optionList.itemSize + optionList.itemSize / 2 - 2, 20);
			}
			// Moves the task tracker to the middle of the icon-12 row (task 0, lastMp 1) or the
			// icon-10 row (task 14, lastMp 0), and only while no animation runs. This code only
			// ever sets the tracker visible.
			if (options.optionIcons[i] == 12 && WorldScreen.getInstance().currentTaskIndex == 0
					&& WorldScreen.getInstance().lastMp == 1 && !isAnimating()) {
				int tx = width / 2 + 20;
				int ty = cy + optionList.itemSize / 2 + i * optionList.itemSize;
				DataCenter.gI().taskProgressTracker.setPosition(tx, ty + 1);
				DataCenter.gI().taskProgressTracker.visible = true;
			} else if (options.optionIcons[i] == 10 && WorldScreen.getInstance().currentTaskIndex == 14
					&& WorldScreen.getInstance().lastMp == 0 && !isAnimating()) {
				int tx = width / 2 + 20;
				int ty = cy + optionList.itemSize / 2 + i * optionList.itemSize;
				DataCenter.gI().taskProgressTracker.setPosition(tx, ty + 1);
				DataCenter.gI().taskProgressTracker.visible = true;
			}
		}
		clearBackground(canvas);
	}

	@Override
	public final void update4() {
		// closeScreen waits until the slide-out started by a close handler has cleared animation.
		if (closing && animation == null) {
			closeScreen();
		}
		optionList.animate();
	}

	@Override
	public final Vector buildHitRegions() {
		// Regions are added in this order: the option list, the header icon area, a region
		// covering the panel whose handler does nothing, and last a region covering the whole
		// screen that closes the menu.
		Vector regions = new Vector<>();
		regions.add(optionList.createEvent(1100, this));
		regions.add(new GuiEvent(1103, 15, 5, 58, 48, null, this));
		regions.add(new GuiEvent(1101, 0, 0, width, height, null, this));
		regions.add(
				new GuiEvent(1102, 0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen, null, this));
		return regions;
	}

	@Override
	public final void onClose() {
		if (iconImage != null) {
			iconImage.recycle();
		}
		super.onClose();
	}

	@Override
	public final void onPointerPressed(GuiEvent event, int offsetX, int offsetY) {
		// Taps are ignored while the panel is moving.
		if (animation != null) {
			return;
		}
		switch (event.type) {
		case 1101:
			break;
		case 1102:
			closing = true;
			setXY(-width, 0);
			scrollBy(-width / 2, (byte) 0);
			AudioManager.getInstance().playSoundFive();
			break;
		case 1103:
			// Besides closing the menu, this sends packet -95 and gives the world screen a new
			// GameController built from the current character and its skills.
			closing = true;
			setXY(-width, 0);
			scrollBy(-width / 2, (byte) 0);
			new Packet((byte) -95).send();
			WorldScreen.getInstance()
					.setController(
							new GameController(WorldScreen.getInstance(), Char.gI(), WorldScreen.getInstance().skills));
			AudioManager.getInstance().playCancelSound();
			break;
		case 1100:
			boolean closeAfter = false;
			// The row under the pointer is mapped through optionIcons, so the action depends on
			// the option's icon id rather than its position.
			int selectedOption = optionList.hoverIndex;
			switch (options.optionIcons[selectedOption]) {
			case 1:
				// The ids 2001, 2002 and 2003 passed to showMessage are handled by the last cases
				// of this method.
				super.screen.showMessage(Caption.deleteDataConfirm, 2001, this);
				closeAfter = true;
				break;
			case 2:
				screen.pushScreen(new SettingsDialog(screen));
				closeAfter = true;
				break;
			case 6:
				super.screen.showMessage(Caption.exitConfirm, 2002, this);
				closeAfter = true;
				break;
			case 7:
				WorldScreen.getInstance().sendItemRequest(72);
				closeAfter = true;
				break;
			case 9:
				screen.pushScreen(new SocialDialog(WorldScreen.getInstance()));
				closeAfter = true;
				break;
			case 0:
				super.screen.pushScreen(new DisplaySettingsDialog(super.screen));
				closeAfter = true;
				break;
			case 5:
				super.screen.showMessage(Caption.logoutConfirm, 2003, this);
				closeAfter = true;
				break;
			case 3:
			case 4:
				closeAfter = true;
				break;
			case 14:
				super.screen.pushScreen(new ConfirmDialog3(super.screen));
				closeAfter = true;
				break;
			case 11:
				super.screen.pushScreen(new TextInputDialog(super.screen));
				closeAfter = true;
				break;
			case 15:
				if (AppListener.gI().listener != null) {
					SDKListener listener = AppListener.gI().listener;
				}
				closeAfter = true;
				break;
			case 12:
				// Resets the shared settings tab to type 0 and step 0 before showing it, then
				// clears the world screen's queued actions.
				SettingsTab dialog = SettingsTab.getInstance();
				dialog.syncFromState();
				dialog.refreshChecks();
				dialog.dialogType = 0;
				dialog.tutorialStep = 0;
				dialog.setDialogSize(dialog.width, dialog.height);
				screen.pushScreen(dialog);
				WorldScreen.getInstance().actionStack.clear();
				closeAfter = true;
				break;
			case 10:
				WorldScreen.getInstance().sendItemRequest(54);
				closeAfter = true;
				break;
			case 13:
				// Empties the children of the newly created dialog, then flags a reload and sets
				// the app listener's countdown to 50.
				WidgetContainer confirmDialog = (WidgetContainer) super.screen.createDialog(Caption.reloadTitle);
				confirmDialog.children.clear();
				GameState.needsReload = true;
				AppListener.gI().reloadCountdown = 50;
				closeAfter = true;
				break;
			case 8:
			default:
				break;
			case 16:
				super.screen.pushScreen(new ModUpdateScreen(super.screen, null));
				closeAfter = true;
				break;
			// The two link options open a page in the browser and leave closeAfter false, so the
			// menu stays open.
			case 17:
				Gdx.net.openURI("https://www.facebook.com/sample.page/");
				break;
			case 18:
				Gdx.net.openURI("http://game.example/");
				break;
			}
			if (closeAfter) {
				closeScreen();
			}
			break;
		case 2001:
			// Confirming deletion wipes all stored binary data.
			Binary.deleteAll();
			break;
		case 2002:
			AppListener.gI().exit();
			break;
		case 2003:
			// After logout, the login screen is reopened, its scroll is reset, and it becomes the
			// current screen.
			AppListener.gI().logout();
			LoginPCScreen loginScreen = LoginPCScreen.reopenScreen();
			loginScreen.resetScrollY();
			DataCenter.gI().setScreen(loginScreen);
			break;
		case 2004:
			Gdx.net.openURI("http://game.example/");
		}
	}
}
