/*
 * Management tab: buttons open more settings, the bulletin list and the FAQ. When the settings
 * screen returns RESULT_OK for request 100, this screen closes and LoginActivity is opened. The
 * back key asks for confirmation before exiting.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.activity.tools.FaqActivity;
import com.elrivan.smart.activity.tools.MoreSettingActivity;
import com.elrivan.smart.util.ResourceUtil;

public class ManageActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "manage_activity"));
	}

	public void moreSettingClick(View view) {
		Intent intent = new Intent(this, MoreSettingActivity.class);
		// Request code 100 is matched in onActivityResult, where RESULT_OK from the settings
		// screen leads to the login screen.
		startActivityForResult(intent, 100);
	}

	public void msgCenterClick(View view) {
		Intent intent = new Intent(this, BulletinActivity.class);
		startActivity(intent);
	}

	public void faq(View view) {
		Intent intent = new Intent(this, FaqActivity.class);
		Bundle bundle = new Bundle();
		// The FAQ screen receives its content code through "Trancode"; MyAccountActivity passes a
		// different code to the same screen.
		bundle.putString("Trancode", "200132");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			Intent logoutIntent = new Intent();
			// finish() only marks this activity to close, so the startActivity call after it still
			// launches the login screen.
			this.finish();
			logoutIntent.setClass(this, LoginActivity.class);
			startActivity(logoutIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key opens the dialog, and returning true consumes
		// it; repeated events and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("确认退出程序么？")
					.setPositiveButton("确定",
							new ManageFinishListener(this))
					.setNegativeButton("取消",
							new ManageDismissListener(this))
					.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
