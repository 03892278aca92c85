/*
 * Keeps a 30-byte settings array, loaded from and saved to "arr_config" through Binary, behind a
 * lazily created singleton. Getters and setters index the array directly, each setter saves the
 * full array at once, and any exception during access rebuilds the defaults.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import dnd.Binary;
import dnd.DataCenter;

public class GameConfig {

	public static final int EFFECT_CACHE_MODE = 18;

	/** @deprecated Frame limit is now user-controlled via LIMIT_FPS_60. */
	public static final int LIMIT_FRAMERATE = 25;

	public static final int LIMIT_FPS_60 = 29;

	private static GameConfig instance;

	private byte[] data = Binary.read("arr_config");

	/**
	 * Expected array size; a stored array of any other length is rebuilt at construction.
	 */
	private int dataLength = 30;

	public GameConfig() {
		if (data == null || data.length != dataLength)
			initDefaults();
	}

	/**
	 * Builds the default values and, only when the old array is shorter than 30, copies its bytes
	 * over the front so existing settings survive; a stored 25-byte array keeps bytes 0 to 24 and
	 * takes defaults for 25 to 29. A longer or full-length array is replaced entirely. The result
	 * is written out immediately.
	 */
	private void initDefaults() {
		byte[] newdata = new byte[dataLength];
		int a = 0;

		newdata[0] = 1;
		newdata[1] = 1;
		newdata[2] = (byte) (DataCenter.gI().zoomLevelScreen == 2 && DataCenter.gI().typeOS != 2
				? 0
				: 1);

		newdata[3] = 1;
		newdata[4] = 0;

		newdata[5] = 0;
		newdata[6] = 1;
		newdata[7] = 0;
		newdata[8] = 1;
		newdata[9] = (byte) (Gdx.app.getType() == Application.ApplicationType.Desktop ? 2 : 1);
		newdata[10] = 0;
		newdata[11] = 0;
		newdata[12] = 0;
		newdata[13] = 0;
		newdata[14] = 1;
		newdata[15] = 0;
		newdata[16] = 0;
		newdata[17] = 0;
		newdata[18] = 0;
		newdata[19] = 0;
		newdata[20] = 1;
		newdata[21] = 0;
		newdata[22] = 0;
		newdata[23] = 1;
		newdata[24] = 1;
		newdata[25] = 0;
		newdata[26] = 0;
		newdata[27] = 0;
		newdata[28] = 0;
		newdata[29] = 0;

		if (data != null && data.length < newdata.length) {
			for (a = 0; a < data.length; a++)
				newdata[a] = data[a];
		}

		data = newdata;
		Binary.write("arr_config", data);
	}

	private void saveData() {
		Binary.write("arr_config", data);
	}

	public static GameConfig getInstance() {
		if (instance == null)
			instance = new GameConfig();

		return instance;
	}

	/**
	 * True only for a stored value of exactly 1. An index outside 0 to 29 runs initDefaults, which
	 * with a full-length array resets every setting, and then returns false.
	 */
	public final boolean getFlag(int index) {
		try {
			return data[index] == 1;
		} catch (Exception ex) {
			initDefaults();
		}

		return false;
	}

	public final byte getByte(int index) {
		try {
			return data[index];
		} catch (Exception ex) {
			initDefaults();
		}

		return 0;
	}

	public final void setFlag(int index, boolean val) {
		try {
			if (val)
				data[index] = 1;
			else
				data[index] = 0;
			saveData();
		} catch (Exception ex) {
			initDefaults();
		}

	}

	public final void setByte(int index, int val) {
		try {
			if (data != null) {
				data[index] = (byte) val;
				saveData();
			}
		} catch (Exception ex) {
			initDefaults();
		}

	}

	/**
	 * Reads without creating the singleton, so it returns 0 until getInstance has run.
	 */
	public static byte getCacheMode() {
		try {
			if (instance == null)
				return 0;

			return instance.data[EFFECT_CACHE_MODE];
		} catch (Exception ex) {
		}

		return 0;
	}
}
