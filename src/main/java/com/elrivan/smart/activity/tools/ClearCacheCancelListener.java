/*
 * Negative-button handler for the clear-cache prompt; it only dismisses the dialog and never uses
 * the stored activity.
 */
package com.elrivan.smart.activity.tools;

import android.content.DialogInterface;

final class ClearCacheCancelListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	ClearCacheCancelListener(final MoreSettingActivity moreSettingActivity) {activity = moreSettingActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
    }
}
