/*
 * Dialog button handler that closes the dialog and then finishes the transfer activity that owns
 * it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class TransferFinishListener implements
		DialogInterface.OnClickListener {
	
	final TransferActivity activity;
	TransferFinishListener(TransferActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
