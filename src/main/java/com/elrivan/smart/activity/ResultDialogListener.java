/*
 * Click listener for the balance screen's failure dialog; it keeps the activity but only dismisses
 * the dialog.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class ResultDialogListener implements DialogInterface.OnClickListener {

	final AccountBlanaceActivity activity;
	ResultDialogListener(AccountBlanaceActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the failure dialog; the balance screen stays open for another query.
	 */
	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
