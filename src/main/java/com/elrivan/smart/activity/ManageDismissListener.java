/*
 * Dialog button handler that only closes the dialog and leaves the management activity open; the
 * stored activity is not used.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class ManageDismissListener implements DialogInterface.OnClickListener {

	final ManageActivity activity;
	ManageDismissListener(ManageActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
