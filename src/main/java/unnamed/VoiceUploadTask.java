/*
 * Uploads one recording. It packs the samples as little-endian 16-bit bytes and sends them with
 * Utlis.sendBinaryData to VoiceRecorder.uploadUrl, trying a second time after 1 s if the first
 * attempt fails. After a successful send it reports the handler's startRequested flag in the -33
 * packet. The recorder is disposed whatever the outcome.
 */
package unnamed;

import dnd.Utlis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class VoiceUploadTask implements Runnable {

    private short[] samples;
    private VoiceSampleListener owner;

    VoiceUploadTask(VoiceSampleListener listener, short[] data) {
        this.owner = listener;
        this.samples = data;
    }

    @Override
    public void run() {
        try {
            // Skipped when no URL is set, or when recordedSeconds is 0 because the hold was too
            // short or was discarded.
            if (VoiceRecorder.uploadUrl.length() != 0 && VoiceRecorder.getSampleCount(this.owner.permission.recorder) != 0) {
                byte[] dataBuffer;
                // Two bytes per sample, so 10000 samples give 20000 bytes.
                ByteBuffer.wrap(dataBuffer = new byte[this.samples.length << 1])
                        .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(this.samples);

                if (Utlis.sendBinaryData(dataBuffer, VoiceRecorder.uploadUrl)) {
                    VoiceRecorder recorder = this.owner.permission.recorder;
                    VoiceRecorder.sendRecordingState(this.owner.permission.startRequested);
                } else {
                    // one retry after a short pause
                    Utlis.sleep(1000L);
                    if (Utlis.sendBinaryData(dataBuffer, VoiceRecorder.uploadUrl)) {
                        VoiceRecorder recorder = this.owner.permission.recorder;
                        VoiceRecorder.sendRecordingState(this.owner.permission.startRequested);
                    }
                }
                // Cleared after the attempts, successful or not, so each URL is used for at most
                // one recording.
                VoiceRecorder.uploadUrl = "";
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including early skips and exceptions, and releases the audio
            // device.
            this.owner.permission.recorder.dispose();
        }

    }
}
