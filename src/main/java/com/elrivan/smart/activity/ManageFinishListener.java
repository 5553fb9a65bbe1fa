/*
 * Dialog button handler that closes the dialog and then finishes the management activity that owns
 * it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class ManageFinishListener implements DialogInterface.OnClickListener {

	final ManageActivity activity;
	ManageFinishListener(ManageActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
