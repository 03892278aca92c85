/*
 * Lazily created singleton holding the mode flags; isActive reports active alone, whatever enabled
 * and locked hold.
 */
package unnamed;

/**
 * The server-switched event mode in which brand-3 monsters become targetable.
 */
public class GameMode {
	private static GameMode instance;
	public boolean active;
	public boolean enabled;
	public boolean locked;

	public static GameMode getInstance() {
		if (instance == null) {
			instance = new GameMode();
		}
		return instance;
	}

	public final boolean isActive() {
		return this.active;
	}
}
