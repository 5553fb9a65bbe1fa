/*
 * Positive-button handler for the About dialog that, on click, starts whatever intent the activity
 * last stored in actionIntent, using its hostActivity field.
 */
package com.elrivan.smart.activity.tools;

import android.content.DialogInterface;

final class AboutAishuaConfirmListener implements DialogInterface.OnClickListener {
	final AboutAishuaActivity activity;
	AboutAishuaConfirmListener(final AboutAishuaActivity aboutAishuaActivity) {activity = aboutAishuaActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog,
    		final int which) {
    	activity.hostActivity.startActivity(activity.actionIntent);
    }
}
