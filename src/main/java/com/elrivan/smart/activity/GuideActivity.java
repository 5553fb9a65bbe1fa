/*
 * Shows the first-run guide once, then moves on to login.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.util.ResourceUtil;

/**
 * First-run guide. WelcomeActivity shows it while the pref "first" is true.
 */
public class GuideActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "guide"));
		// The flag is cleared as soon as the guide shows, so the guide is skipped on the next
		// launch even if the user leaves without pressing enter.
		getSharedPreferences("aishua", MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	public void enter(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing here means Back from login does not return to the guide.
		finish();
	}
}
