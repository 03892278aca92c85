/*
 * A lazily created singleton holding a single idle flag, which is true from creation.
 */
package unnamed;

public class VoiceState {
	private static VoiceState instance;
	public boolean idle = true;

	public static VoiceState getInstance() {
		if (instance == null) {
			instance = new VoiceState();
		}
		return instance;
	}
}
