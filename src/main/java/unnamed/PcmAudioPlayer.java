/*
 * Holds a short PCM sample array and a mono AudioDevice opened at 2000 samples per second. Static
 * accessors let AudioWriteTask write the samples, and that task then calls dispose.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.utils.Disposable;

public class PcmAudioPlayer implements Disposable {

	private int sampleRate = 8000;

	private AudioDevice audioDevice;

	private short[] samples;

	public PcmAudioPlayer(short[] samples) {
		// Opens a mono device (the second argument is true) at 2000 samples per second, and the
		// samples play at that rate.
		this.audioDevice = Gdx.audio.newAudioDevice(2000, true);
		this.samples = samples;
	}

	
	public void dispose() {
		try {
			// On iOS the device is not disposed.
			if (Gdx.app.getType() != Application.ApplicationType.iOS) {
				if (audioDevice != null) {
					audioDevice.dispose();
				}
			}
		} catch (Exception e) {

		}
	}

	static short[] getSamples(PcmAudioPlayer player) {
		return player.samples;
	}

	static AudioDevice getAudioDevice(PcmAudioPlayer player) {
		return player.audioDevice;
	}

	// Playback is always allowed.
	static boolean canPlay() {
		return true;
	}

}
