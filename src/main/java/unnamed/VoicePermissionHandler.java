/*
 * Permission callback passed to VoiceRecorder's permission request. On grant, if the shared
 * VoiceRecorder is not already recording, it opens a 2000 Hz mono AudioRecorder, attaches a
 * VoiceSampleListener that points back to this handler, sets the recording flag and starts
 * VoiceRecordingTask on a new thread. startRequested is later sent as the state flag after a
 * successful upload.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.listener.VoiceRecordPermissionCallback;

class VoicePermissionHandler implements VoiceRecordPermissionCallback {
    VoiceRecorder recorder;
    boolean startRequested;

    VoicePermissionHandler(VoiceRecorder recorder, boolean flag) {
        this.recorder = recorder;
        this.startRequested = flag;
    }

    @Override
    public void onPermissionGranted() {
        VoiceRecorder voiceRecorder = VoiceRecorder.getInstance();
        VoiceSampleListener sampleListener = new VoiceSampleListener(this);
        // A second grant while capture is running changes nothing.
        if (!voiceRecorder.recording) {
            voiceRecorder.recorder = Gdx.audio.newAudioRecorder(2000, true);
            voiceRecorder.listener = sampleListener;
            voiceRecorder.recording = true;
            new Thread(new VoiceRecordingTask(voiceRecorder)).start();
        }
    }
}
