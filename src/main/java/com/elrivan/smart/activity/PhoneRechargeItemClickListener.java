/*
 * List-dialog handler that copies the text of the tapped entry, indexed by which, from the items
 * array into the cash-sum field, then closes the dialog.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;

final class PhoneRechargeItemClickListener implements
		DialogInterface.OnClickListener {

	private final CharSequence[] items;

	
	final PhoneRechargeAcitivity activity;
	PhoneRechargeItemClickListener(PhoneRechargeAcitivity acitivity,CharSequence[] items) {
		this.activity = acitivity;
		this.items = items;
		
	}

	public final void onClick(DialogInterface di, int which) {
		activity.cashSumText.setText(items[which].toString());
		di.dismiss();
	}
}
