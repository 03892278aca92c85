/*
 * AppListener.requestRecordPermission calls it at once when a capture line exists, and throws
 * otherwise.
 */
package com.listener;

public interface VoiceRecordPermissionCallback {
	void onPermissionGranted();
}
