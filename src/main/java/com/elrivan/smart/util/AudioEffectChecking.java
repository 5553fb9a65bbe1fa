/*
 * start must come before stop. stop restores savedVolume, which stays 0 until start has run.
 * Calling start a second time overwrites the saved level with the maximum.
 */
package com.elrivan.smart.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the media volume at its maximum while the audio-jack reader is in use, since the
 * reader's signal travels on the audio jack; stop() puts back the volume that start() found.
 */
public final class AudioEffectChecking {

	private final AudioManager audioManager;
	private int savedVolume;

	public AudioEffectChecking(Activity activity) {
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A flags value of 0 changes the level without showing the volume panel or playing a
		// sound.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	public void stop() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}
}
