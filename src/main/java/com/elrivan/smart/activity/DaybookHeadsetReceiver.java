/*
 * Headset-plug receiver for the day book screen; onReceive ignores every broadcast and only keeps
 * a reference to the activity.
 */
package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the day book for reader plug events. The day book starts no swipe, so there is
 * nothing to record.
 */
final class DaybookHeadsetReceiver extends BroadcastReceiver {

	final DaybookActivity activity;
	DaybookHeadsetReceiver(DaybookActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
	}
}
