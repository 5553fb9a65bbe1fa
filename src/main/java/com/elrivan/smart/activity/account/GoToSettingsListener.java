/*
 * Handles the positive button of LoginActivity's no-network dialog by closing the dialog and
 * opening the system wireless settings through that activity.
 */
package com.elrivan.smart.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class GoToSettingsListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	GoToSettingsListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void onClick(DialogInterface di, int i) {
		di.dismiss();
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
