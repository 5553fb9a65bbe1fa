/*
 * Handler bound to ToolsActivity that turns every message into a page change, using msg.what as
 * the ViewPager page index.
 */
package com.elrivan.smart.activity.tools;

import android.os.Handler;
import android.os.Message;

final class ToolsMessageHandler extends Handler {
	final ToolsActivity activity;
	ToolsMessageHandler(final ToolsActivity toolsActivity) {activity = toolsActivity;}
	
	@Override
	public final void handleMessage(final Message msg) {
		activity.viewPager.setCurrentItem(msg.what);
		super.handleMessage(msg);
	}
}
