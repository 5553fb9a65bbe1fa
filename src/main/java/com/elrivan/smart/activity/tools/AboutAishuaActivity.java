/*
 * Shows a screen with web and phone entries; tapping one builds a matching intent and asks for
 * confirmation in an AlertDialog before launching it. The pending intent and the host activity sit
 * in package-visible fields so AboutAishuaConfirmListener can start the intent when the positive
 * button is pressed.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.util.ResourceUtil;

public class AboutAishuaActivity extends Activity {
	/**
	 * Set to this in onCreate; the confirm listener launches the stored intent from it.
	 */
	Activity hostActivity;
	Intent actionIntent;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "aboutaishua"));
		hostActivity = this;
	}

	public void back(final View v) {
		finish();
	}
	
	/**
	 * Clicks from any other view match neither branch and show no dialog.
	 */
	public void event(final View v) {
		int id = v.getId();

		if(id == ResourceUtil.getResId(this, "id", "web")) {
			showActionDialog(2);
		} else if(id == ResourceUtil.getResId(this, "id", "phone")) {
			showActionDialog(1);
		}
	}
	
	private void showActionDialog(final int viewType) {
		String text = "";
		// Reset on every call so the confirm listener always sees the intent of the latest dialog.
		actionIntent = null;
		
		// Type 1 dials the phone string, type 2 opens web_url; any other value leaves actionIntent
		// null, so no dialog appears.
		switch(viewType) {
		case 1:
			actionIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" 
					+ getResources().getString(ResourceUtil.getResId(this, "string", "phone"))));
			text = "拨打" + getResources().getString(ResourceUtil.getResId(this, "string", "phone"));
			break;
			
		case 2:
			Uri uri = Uri.parse("http://" 
					+ getResources().getString(ResourceUtil.getResId(this, "string", "web_url")));
			actionIntent = new Intent(Intent.ACTION_VIEW, uri);
			text = "打开" + getResources().getString(ResourceUtil.getResId(this, "string", "web_url"));
			break;
		}
		
		if(actionIntent != null) {
			new AlertDialog.Builder(hostActivity).
			setMessage(text).
			setPositiveButton("确定", new AboutAishuaConfirmListener(this)).
			setNegativeButton("取消", null).
			create().
			show();
		}
	}
}
