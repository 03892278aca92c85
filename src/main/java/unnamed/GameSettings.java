/*
 * Lazily created singleton holding the airborneMode setting, which is false until set.
 */
package unnamed;

public class GameSettings {
	private static GameSettings instance;
	public boolean airborneMode;

	public static GameSettings getInstance() {
		if (instance == null) {
			instance = new GameSettings();
		}
		return instance;
	}
}
