/*
 * Negative-button listener for the exit dialog that Back raises; it keeps the activity but only
 * dismisses the dialog.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class SwipeCardDismissListener implements
		DialogInterface.OnClickListener {

	final SwipeCardActivity activity;
	SwipeCardDismissListener(SwipeCardActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the dialog; the swipe-card screen stays open.
	 */
	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
