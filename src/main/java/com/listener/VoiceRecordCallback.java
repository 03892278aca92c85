/*
 * Receives each block of recorded audio as an array of 16-bit samples.
 */
package com.listener;

public interface VoiceRecordCallback {
	void onSamplesRecorded(short[] samples);
}
