/*
 * Reloads the day book, with no progress dialog, each time this receiver gets a broadcast, and
 * stores the results on the DaybookActivity it was created with.
 */
package com.elrivan.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.task.QueryDayBookTask;

/**
 * Refreshes the day book when a payment screen reports a successful deal.
 */
public final class DealSuccessfulReceiver extends BroadcastReceiver {

	private final DaybookActivity activity;

	public DealSuccessfulReceiver(DaybookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// false keeps the refresh silent: no dialog opens while the list reloads.
		new QueryDayBookTask(activity, false).execute();
	}
}
