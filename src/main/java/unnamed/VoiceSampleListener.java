/*
 * Listener attached by VoicePermissionHandler. It uploads each non-null sample array on a new
 * VoiceUploadTask thread, which reaches the recorder and the start flag through the permission
 * field.
 */
package unnamed;

import com.listener.VoiceRecordCallback;

class VoiceSampleListener implements VoiceRecordCallback {
    VoicePermissionHandler permission;

    VoiceSampleListener(VoicePermissionHandler permissionHandler) {
        this.permission = permissionHandler;
    }

    @Override
    public void onSamplesRecorded(short[] samples) {
        if (samples != null) {
            new Thread(new VoiceUploadTask(this, samples)).start();
        }
    }
}
