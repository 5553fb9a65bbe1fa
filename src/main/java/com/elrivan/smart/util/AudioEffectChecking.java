package com.elrivan.smart.util;

import android.app.Activity;

/**
 * Watches the phone's audio effects while the Bpos reader is in use (they can disturb its signal
 * on the audio jack). The simulated reader has no signal to disturb, so there is nothing to check.
 */
public final class AudioEffectChecking {

	private final Activity activity;

	public AudioEffectChecking(Activity activity) {
		this.activity = activity;
	}

	public void start() {
	}

	public void stop() {
	}
}
