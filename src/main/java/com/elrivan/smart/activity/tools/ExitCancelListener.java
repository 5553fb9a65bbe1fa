/*
 * Negative-button handler for MoreSettingActivity's exit prompt; cancel closes the dialog and,
 * unlike dismiss, also fires any cancel listener.
 */
package com.elrivan.smart.activity.tools;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	ExitCancelListener(final MoreSettingActivity moreSettingActivity) {activity = moreSettingActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog,
    		final int which) {
		dialog.cancel();
    }
}
