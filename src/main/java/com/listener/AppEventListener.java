/*
 * AppListener implements this and serves as its own listener until setAppEventListener installs a
 * host's one.
 */
package com.listener;

/**
 * The host program's application events: pause state and the microphone permission.
 */
public interface AppEventListener {
	boolean isPaused();

	boolean hasRecordPermission();

	void requestRecordPermission(VoiceRecordPermissionCallback callback);
}
