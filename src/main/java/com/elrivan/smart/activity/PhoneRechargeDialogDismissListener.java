/*
 * View click handler that closes the custom Dialog given at construction; the activity reference
 * is kept but never used.
 */
package com.elrivan.smart.activity;

import android.app.Dialog;
import android.view.View;

final class PhoneRechargeDialogDismissListener implements View.OnClickListener {

	private final Dialog dialog;
	final PhoneRechargeAcitivity activity;
	PhoneRechargeDialogDismissListener(PhoneRechargeAcitivity acitivity,Dialog dialog) {
		this.activity = acitivity;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
