/*
 * Wraps GameConfig's 60 FPS limit flag. Every public method runs the one-time migration first, so
 * no separate setup call is needed. limitFrameTime takes the millisecond time a frame began and
 * sleeps off what is left of the 33 ms budget.
 */
package unnamed;

import dnd.Utlis;

public final class AutoConfig {

	private AutoConfig() {
	}

	private static boolean migrated;

	// Moves the legacy frame-limit flag to its new slot, once per run.
	private static void migrateSettings() {
		if (migrated)
			return;

		// Set first so the migration runs at most once per process.
		migrated = true;

		// Both flags are read before either is written.
		boolean oldValue = GameConfig.getInstance().getFlag(GameConfig.LIMIT_FRAMERATE);
		boolean newValue = GameConfig.getInstance().getFlag(GameConfig.LIMIT_FPS_60);

		if (oldValue && !newValue)
			GameConfig.getInstance().setFlag(GameConfig.LIMIT_FPS_60, true);

		// Clearing the legacy flag stops later runs from re-enabling LIMIT_FPS_60 after the user
		// has turned it off.
		if (oldValue)
			GameConfig.getInstance().setFlag(GameConfig.LIMIT_FRAMERATE, false);
	}

	public static boolean isFrameLimitEnabled() {
		migrateSettings();
		return GameConfig.getInstance().getFlag(GameConfig.LIMIT_FPS_60);
	}

	public static void setFrameLimitEnabled(boolean enabled) {
		migrateSettings();

		// An unchanged value causes no write.
		if (GameConfig.getInstance().getFlag(GameConfig.LIMIT_FPS_60) == enabled)
			return;

		GameConfig.getInstance().setFlag(GameConfig.LIMIT_FPS_60, enabled);

		boolean applied = GameConfig.getInstance().getFlag(GameConfig.LIMIT_FPS_60);
	}

	/** Frame time budget in milliseconds (about 30 FPS). */
	private static final long TARGET_FRAME_MS = 33L;

	public static void limitFrameTime(long frameStartMs) {
		if (!isFrameLimitEnabled())
			return;

		// Example: a 20 ms frame leaves 13 ms to sleep; 2 ms or less is skipped.
		long budgetLeft = TARGET_FRAME_MS - (System.currentTimeMillis() - frameStartMs);

		if (budgetLeft > 2)
			Utlis.sleep(budgetLeft);
	}
}
