/*
 * Dialog button handler that closes the dialog and then finishes the account activity that owns
 * it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class MyAccountFinishListener implements DialogInterface.OnClickListener {

	final MyAccountActivity activity;
	MyAccountFinishListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
