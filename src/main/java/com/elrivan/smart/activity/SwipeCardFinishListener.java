/*
 * Positive-button listener for the exit dialog that Back raises; it closes the swipe-card screen.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class SwipeCardFinishListener implements
		DialogInterface.OnClickListener {

	final SwipeCardActivity activity;
	SwipeCardFinishListener(SwipeCardActivity activity) {
		this.activity = activity;
	}

	/**
	 * Dismisses the dialog before finishing, so it does not outlive the swipe-card screen.
	 */
	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
