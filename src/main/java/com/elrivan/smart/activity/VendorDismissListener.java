/*
 * Dialog button handler that only closes the dialog and leaves the vendor activity open; the
 * stored activity is not used.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class VendorDismissListener implements
		DialogInterface.OnClickListener {

	final VendorActivity activity;
	VendorDismissListener(VendorActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
