/*
 * Positive-button handler for the clear-cache prompt: it builds a CacheUtil on the application
 * context, calls clear, then dismisses the dialog.
 */
package com.elrivan.smart.activity.tools;

import android.content.DialogInterface;

import com.elrivan.smart.util.CacheUtil;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	ClearCacheConfirmListener(final MoreSettingActivity moreSettingActivity) {activity = moreSettingActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        // A new CacheUtil is made per click; no instance is kept between clicks.
        new CacheUtil(activity.getApplicationContext()).clear();
        dialog.dismiss();
    }
}
