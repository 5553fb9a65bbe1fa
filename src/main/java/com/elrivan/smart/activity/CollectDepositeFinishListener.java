/*
 * Dialog button handler that closes the clicked dialog and then finishes the deposit-collection
 * activity that created it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class CollectDepositeFinishListener implements
		DialogInterface.OnClickListener {

	final CollectDepositeActivity activity;
	CollectDepositeFinishListener(CollectDepositeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
