/*
 * Writes one PcmAudioPlayer's samples to its audio device at full volume, then disposes the
 * player. Nothing happens when the samples are null, and any exception is swallowed.
 */
package unnamed;

public class AudioWriteTask implements Runnable {

	private PcmAudioPlayer player;

	public AudioWriteTask(PcmAudioPlayer player) {
		this.player = player;
	}


	public void run() {
		if (PcmAudioPlayer.getSamples(player) != null) {
			try {
				PcmAudioPlayer.getAudioDevice(player).setVolume(1);
				if (PcmAudioPlayer.canPlay()) {
					PcmAudioPlayer.getAudioDevice(player).writeSamples(PcmAudioPlayer.getSamples(player), 0,
							PcmAudioPlayer.getSamples(player).length);
				}
				player.dispose();
			} catch (Exception e) {
			}
		}
	}
}
