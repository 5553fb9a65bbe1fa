/*
 * Negative-button handler for ToolsActivity's exit prompt; it dismisses the dialog and leaves the
 * activity running.
 */
package com.elrivan.smart.activity.tools;

import android.content.DialogInterface;

final class ToolsExitCancelListener implements DialogInterface.OnClickListener {
	final ToolsActivity activity;
	ToolsExitCancelListener(final ToolsActivity toolsActivity) {activity = toolsActivity;}
	
    @Override
    public final void onClick(final DialogInterface dialog,
    		final int which) {
        dialog.dismiss();
    }
}
