/* Stand-in for the Easemob SDK (com.easemob.util), which no registry serves. */
package com.easemob.util;

import android.content.Context;
import android.os.Handler;

/**
 * Tracks whether a clip is being recorded. It records no audio itself (the app's RecordVoice
 * records the same clip from the microphone at the same time) and never posts to the handler
 * (the callers' mic-level handler has no images to show).
 */
public class VoiceRecorder {
	private boolean recording;

	public VoiceRecorder(Handler handler) {
	}

	/** Starts the clip; returns null, as no file is written. */
	public String startRecording(String appKey, String name, Context context) {
		recording = true;
		return null;
	}

	public void discardRecording() {
		recording = false;
	}

	public boolean isRecording() {
		return recording;
	}
}
