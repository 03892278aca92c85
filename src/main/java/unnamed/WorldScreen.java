package unnamed;

public class WorldScreen extends GameState {
	private static WorldScreen instance;

	public static WorldScreen getInstance() {
		if (instance == null) {
			instance = new WorldScreen();
		}
		return instance;
	}
}
