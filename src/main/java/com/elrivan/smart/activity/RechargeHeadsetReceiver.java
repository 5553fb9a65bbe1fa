/*
 * Keeps PhoneRechargeAcitivity.headsetPlugged in step with plug broadcasts. A plug event sets it
 * from its state extra, and a becoming-noisy event clears it.
 */
package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tracks whether the audio-jack reader is plugged in, for the Spos check before a top-up.
 */
final class RechargeHeadsetReceiver extends BroadcastReceiver {

	final PhoneRechargeAcitivity activity;
	RechargeHeadsetReceiver(PhoneRechargeAcitivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// State 1 means plugged; a missing extra defaults to 0, so it reads as unplugged.
			activity.headsetPlugged = intent.getIntExtra("state", 0) == 1;
		} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			activity.headsetPlugged = false;
		}
	}
}
