/*
 * Settings screen whose public View-taking methods act as click handlers, each opening another
 * screen or a confirmation dialog. Clear-cache and exit are confirmed through AlertDialogs whose
 * buttons use the ClearCache and Exit listener classes; confirming exit clears the Session and
 * finishes this screen with RESULT_OK. checkVersion starts a VersionCheckTask only when a network
 * is available.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.activity.SubmitFeedbackActivity;
import com.elrivan.smart.activity.account.ChangePwdActivity2;
import com.elrivan.smart.task.VersionCheckTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.SessionInfo;

public class MoreSettingActivity extends Activity {
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "setting"));
	}

	public void aboutaishua(final View v) {
		startActivity(new Intent(this, AboutAishuaActivity.class));
	}

	public void back(final View v) {
		finish();
	}
	
	public void changepwd(final View v) {
		Intent changePwdIntent = new Intent(this, ChangePwdActivity2.class);

		// This entry point always passes false for fromChangePwdActivity1.
		changePwdIntent.putExtra("fromChangePwdActivity1", false);
		startActivity(changePwdIntent);
	}

	public void checkVersion(final View v) {
        // SessionInfo is tagged with this class name and read before the network check;
        // String.valueOf turns a null id into the text "null".
        SessionInfo sessionInfo = new SessionInfo(this, "MoreSettingActivity");
        String sessionId = sessionInfo.getInfo();
		// Without a network the method returns silently, with no message and no task started.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			return;
		}

		// The task receives this activity, the session id text and the same SessionInfo instance.
		VersionCheckTask checkTask = new VersionCheckTask(MoreSettingActivity.this,
				String.valueOf(sessionId), sessionInfo);
		checkTask.execute();
	}

	public void clearCache(final View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		alert.setTitle("提示");
		alert.setMessage("确认清除缓存？");
		// Confirm clears the cache through CacheUtil; cancel only dismisses the dialog.
		alert.setPositiveButton("确定", new ClearCacheConfirmListener(this));
		alert.setNegativeButton("取消", new ClearCacheCancelListener(this));
		alert.show();
	}

	public void exit(final View v) {
		new AlertDialog.Builder(this).setMessage("确定要退出?").setPositiveButton("确定", new ExitConfirmListener(this)).setNegativeButton("取消", new ExitCancelListener(this)).create().show();
	}
		
	public void feedback(final View v) {
		startActivity(new Intent(this, SubmitFeedbackActivity.class));
	}
}
