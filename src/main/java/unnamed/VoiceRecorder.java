/*
 * Lazily built singleton that drives push-to-talk recording and upload. A -123/-33 packet with
 * false stores the upload URL and, through start and stop, replaces the instance and asks the
 * platform for record permission. On grant, VoicePermissionHandler starts VoiceRecordingTask,
 * which keeps reading samples until the recording flag is cleared. finishRecording runs when the
 * hold ends: it turns the hold time kept in WorldScreen.lastSkillCast into recordedSeconds and
 * clears the flag. deliverSamples then cuts the audio to that length and hands it to the listener,
 * which uploads it. The static uploadUrl and the recording flag are shared between the UI thread
 * and these worker threads.
 */
package unnamed;

import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.Disposable;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.Utlis;

import java.io.IOException;
import java.util.Arrays;

public class VoiceRecorder implements Disposable {
    /**
     * An empty value means no upload is pending; VoiceUploadTask empties it again after its
     * attempts.
     */
    public static String uploadUrl = "";
    public boolean recording;
    public static long lastRecordTime;
    private int recordedSeconds;
    private static VoiceRecorder instance;
    private int sampleRate = 8000;
    VoiceSampleListener listener;
    AudioRecorder recorder;
    // 0 = not checked yet, 1 = granted, 2 = denied
    private static int permissionState;


    public static boolean checkPermission() {
        // The platform is asked only once; later calls return the cached answer.
        if (permissionState == 0) {
            boolean result;
            if (result = AppListener.gI().app.hasRecordPermission()) {
                permissionState = 1;
            } else {
                permissionState = 2;
            }
            return result;
        } else if (permissionState == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public final void finishRecording() {
        boolean isSuccess = false;
        boolean isDisposed = false;
        try {
            // Set before anything can fail, so the cleanup in finally always runs, including on
            // the early returns.
            isDisposed = true;
            if (WorldScreen.getInstance().lastSkillCast <= 0L) {
                return;
            }
            // A hold of at least 1 s counts. Whole seconds are kept and 2 are added, so a 3.4 s
            // hold gives 5, and deliverSamples keeps 10000 samples. Clearing recording lets
            // VoiceRecordingTask leave its loop and deliver the audio.
            if (Utlis.time() - WorldScreen.getInstance().lastSkillCast >= 1000L) {
                isSuccess = true;
                this.recordedSeconds = (int) ((Utlis.time() - WorldScreen.getInstance().lastSkillCast) / 1000L) + 2;
                this.recording = false;
                return;
            }
            // For a shorter hold, the toast appears only when a URL is set and permission is held.
            // In every case finally then discards the recording through resetState.
            if (uploadUrl.length() > 0 && AppListener.gI().app.hasRecordPermission()) {
                WorldScreen.getInstance().showLargeToast(Caption.shortRecordingMessage, -1);
                return;
            }
        } catch (Exception exception) {
            return;
        } finally {
            if (isDisposed) {
                if (!isSuccess) {
                    this.recordedSeconds = 0;
                    this.resetState();
                }
                WorldScreen.getInstance().lastSkillCast = 0L;
                VoiceState.getInstance().idle = true;
            }
        }


    }

    @Override
    public void dispose() {
        try {
            // Cleared first, so the next getInstance builds a fresh recorder; exceptions from
            // disposal are dropped.
            instance = null;
            if (this.recorder != null) {
                this.recorder.dispose();
            }
        } catch (Exception e) {
        }

    }

    private void resetState() {
        try {
            this.recording = false;
            if (this.recorder != null) {
                this.recorder.dispose();
            } else {
                // With no AudioRecorder open, this falls back to dispose, which also drops the
                // singleton.
                this.dispose();
            }
        } catch (Exception e) {
        }

    }

    public static void start(boolean flag, String url) {
        uploadUrl = url;
        lastRecordTime = Utlis.time();
        // lastRecordTime holds when the URL arrived; the hold itself is timed from
        // WorldScreen.lastSkillCast.
        stop(flag);
    }

    public static void stop(boolean flag) {
        if (instance != null) {
            // The old instance is disposed first, so getInstance then creates the one that
            // requests permission.
            instance.dispose();
        }
        getInstance().requestPermissionAndStart(flag);
    }

    private void requestPermissionAndStart(boolean flag) {
        // Nothing is requested unless a press is in progress, that is, unless
        // UpgradeDialog.update4 has stamped lastSkillCast.
        if (WorldScreen.getInstance().lastSkillCast != 0L) {
            try {
                AppListener.gI().app.requestRecordPermission(new VoicePermissionHandler(this, flag));
            } catch (Exception e) {
                // If the request itself throws, the toast is shown and this instance is disposed.
                WorldScreen.getInstance().showLargeToast(Caption.recordPermissionErrorMessage, -65536);
                this.dispose();
            }
        }
    }

    static void deliverSamples(VoiceRecorder recorder, short[] samples, boolean success) {
        try {
            // On failure, or with no listener attached, the recorder is disposed instead of
            // delivering.
            if (success) {
                recorder.recording = false;
                // Arrays.copyOf trims or pads with zeros to 2000 × recordedSeconds, e.g. 5 s gives
                // 10000 samples.
                short[] trimmedSamples = Arrays.copyOf(samples, 2000 * recorder.recordedSeconds);
                if (recorder.listener != null) {
                    recorder.listener.onSamplesRecorded(trimmedSamples);
                    return;
                }
            }
            recorder.dispose();
        } catch (Exception e) {
        }

    }

    static AudioRecorder getRecorder(VoiceRecorder recorder) {
        return recorder.recorder;
    }

    static boolean isRecording(VoiceRecorder recorder) {
        return recorder.recording;
    }

    static boolean clearRecording(VoiceRecorder recorder) {
        recorder.recording = false;
        // Always returns false.
        return false;
    }

    static int getSampleCount(VoiceRecorder recorder) {
        return recorder.recordedSeconds;
    }

    /**
     * -123/-33: bool false and the URL a recording is uploaded to, which starts it; or bool true
     * and the URL of someone's voice line, which is played.
     */
    public static void read(Packet msg) {
        if (msg.readBool()) {
            new Thread(new AudioDownloadTask(AppListener.gI().canvas, msg)).start();
        } else {
            start(true, msg.readString());
        }
    }

    static void sendRecordingState(boolean isPlaying) throws IOException {
        Packet packet;
        (packet = Packet.createPacket123((byte) -33)).writeBool(isPlaying);
        packet.send();
    }
}
