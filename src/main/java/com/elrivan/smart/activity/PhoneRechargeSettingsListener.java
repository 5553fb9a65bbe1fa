/*
 * Dialog button handler that closes the dialog and opens the system wireless settings screen,
 * leaving the phone-recharge activity running instead of finishing it.
 */
package com.elrivan.smart.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class PhoneRechargeSettingsListener implements
		DialogInterface.OnClickListener {

	final PhoneRechargeAcitivity activity;
	PhoneRechargeSettingsListener(PhoneRechargeAcitivity acitivity) {
		this.activity = acitivity;
		
	}

	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

}
