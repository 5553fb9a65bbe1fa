/*
 * Positive-button handler for MoreSettingActivity's exit prompt: it dismisses the dialog, clears
 * the shared Session singleton and finishes the activity with RESULT_OK.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.content.DialogInterface;

import com.elrivan.smart.session.Session;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	ExitConfirmListener(final MoreSettingActivity moreSettingActivity) {activity = moreSettingActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog,
    		final int which) {
		dialog.dismiss();
		Session.getInstance().clear();
		// setResult must come before finish, because the result is handed back when the activity
		// finishes.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
    }
}
