/*
 * Fetches audio on a worker thread. The string read from the packet goes to Utlis.downloadFile,
 * and the returned bytes become 16-bit little-endian samples in a PcmAudioPlayer. An
 * AudioWriteTask for that player then runs on another new thread.
 */
package unnamed;

import dnd.Utlis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioDownloadTask implements Runnable {

    private Packet packet;
    private GameScreen client;

    public AudioDownloadTask(GameScreen client, Packet packet) {
        this.client = client;
        this.packet = packet;
    }

    @Override
    public void run() {
        try {
            byte[] data;
            if ((data = Utlis.downloadFile(packet.reader.readString())) != null) {
                // Integer division drops an odd trailing byte: 5 bytes give 2 samples, and the
                // fifth byte is never read.
                short[] audioData = new short[data.length / 2];
                ShortBuffer shortBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                shortBuffer.get(audioData);
                PcmAudioPlayer player = new PcmAudioPlayer(audioData);
                new Thread(new AudioWriteTask(player)).start();
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
}
