/*
 * Positive-button handler for ToolsActivity's exit prompt: it dismisses the dialog, sets RESULT_OK
 * for the caller, then finishes the activity.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.content.DialogInterface;

final class ToolsExitConfirmListener implements DialogInterface.OnClickListener {
	final ToolsActivity activity;
	ToolsExitConfirmListener(final ToolsActivity toolsActivity) {activity = toolsActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog,
    		final int which) {
    	dialog.dismiss();
    	activity.setResult(Activity.RESULT_OK);
    	activity.finish();
    }
}
