/*
 * Dialog button handler that only closes the dialog and leaves the account activity open; the
 * stored activity is not used.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class MyAccountDismissListener implements DialogInterface.OnClickListener {

	final MyAccountActivity activity;
	MyAccountDismissListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
