package dnd;

import unnamed.GraphicsUtil;
import unnamed.ImageData;

/**
 * The auto-play ("mod") state: the login remembered for the next start, the character to pick on
 * the character list, the auto switches and the mod's logo images.
 */
public class AutoPro {
	public static String modVersion = "1.0";
	public static String savedUser = "";
	public static String savedPassword = "";
	public static boolean autoLoginOnStart;
	public static int autoSelectCharIndex = -1;
	public static boolean[] autoFlags = new boolean[32];
	private static ImageData iconTool;
	private static ImageData iconTool2;

	public static boolean isAuto(int flag) {
		return flag >= 0 && flag < autoFlags.length && autoFlags[flag];
	}

	public static ImageData getIconTool() {
		if (iconTool == null) {
			iconTool = loadIcon("icon_tool");
		}
		return iconTool;
	}

	public static ImageData getIconTool2() {
		if (iconTool2 == null) {
			iconTool2 = loadIcon("icon_tool2");
		}
		return iconTool2;
	}

	private static ImageData loadIcon(String name) {
		ImageData image = GraphicsUtil.loadImage(name);
		return image != null ? image : ImageData.newBlank(1, 1);
	}

	/**
	 * One pass of the auto-play loop, run back to back by AutoProLoop: while any switch is on and
	 * the world is up, the player keeps walking to the current target; the pass then waits one
	 * world tick.
	 */
	public static void update() {
		for (int i = 0; i < autoFlags.length; i++) {
			if (autoFlags[i] && DataCenter.gI().currentScreen instanceof unnamed.WorldScreen) {
				unnamed.WorldScreen.getInstance().updateAutoMove();
				break;
			}
		}
		Utlis.sleep(28L);
	}
}
