/*
 * Capture loop that VoicePermissionHandler runs on its own thread. Outside iOS, it reads
 * 4000-sample chunks while a press is in progress and collects them in a Vector. Once the
 * recorder's recording flag is cleared (by finishRecording, by resetState, or here when
 * lastSkillCast returns to 0), it joins the chunks into one array and passes it to deliverSamples
 * as a success. On iOS it delivers an empty failure at once, which disposes the recorder.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

class VoiceRecordingTask implements Runnable {
    private VoiceRecorder recorder;


    VoiceRecordingTask(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        try {
            if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                Vector sampleBuffers = new Vector();
                int totalSamples = 0;

                while (true) {
                    // The flag is checked before each read, so the loop ends on the pass after the
                    // flag is cleared.
                    if (!VoiceRecorder.isRecording(this.recorder)) {
                        // Three chunks, for example, give 12000 samples, which is 6 s at 2000 Hz.
                        // deliverSamples then trims or zero-pads this to recordedSeconds × 2000.
                        short[] combinedSamples = new short[totalSamples];
                        int index = 0;

                        int bufferIndex;
                        for (bufferIndex = 0; bufferIndex < sampleBuffers.size(); ++bufferIndex) {
                            for (int sampleIndex = 0; sampleIndex < ((short[]) sampleBuffers.get(bufferIndex)).length; ++sampleIndex) {
                                combinedSamples[index] = ((short[]) sampleBuffers.get(bufferIndex))[sampleIndex];
                                ++index;
                            }
                        }

                        VoiceRecorder.deliverSamples(this.recorder, combinedSamples, true);
                        return;
                    }

                    try {
                        if (WorldScreen.getInstance().lastSkillCast != 0L) {
                            short[] samples = new short[4000];
                            VoiceRecorder.getRecorder(this.recorder).read(samples, 0, samples.length);
                            sampleBuffers.add(samples);
                            totalSamples += samples.length;
                        } else {
                            // If the press ended without finishRecording clearing the flag, this
                            // clears it so the loop ends on the next pass.
                            VoiceRecorder.clearRecording(this.recorder);
                        }
                    } catch (Exception exception) {
                    }
                }
            }
            // Reached only on iOS.
            VoiceRecorder.deliverSamples(this.recorder, new short[0], false);
        } catch (Exception exception) {
        }

    }
}
