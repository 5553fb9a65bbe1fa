/*
 * Dialog button handler that closes the clicked dialog and then finishes the phone-recharge
 * activity that created it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class PhoneRechargeCloseListener implements
		DialogInterface.OnClickListener {

	final PhoneRechargeAcitivity activity;
	PhoneRechargeCloseListener(PhoneRechargeAcitivity acitivity) {
		this.activity = acitivity;
		
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.finish();
	}
}
