/*
 * Dialog button handler that closes the dialog and then finishes the vendor activity that owns it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class VendorFinishListener implements
		DialogInterface.OnClickListener {

	final VendorActivity activity;
	VendorFinishListener(VendorActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
