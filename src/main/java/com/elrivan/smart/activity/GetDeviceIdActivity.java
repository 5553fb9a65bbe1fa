/*
 * Reads the reader's terminal id, reusing GetCardNoActivity's animations and its static reader
 * open and release. onCreate keeps the "from" extra, starts the spinner, opens the reader and
 * starts DeviceDetectThread once. The busy flag blocks a second thread until resetToConnect clears
 * it.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.device.DeviceDetectThread;
import com.elrivan.smart.util.ResourceUtil;

/**
 * Reads the reader's terminal id into AppConfig.ksn through DeviceDetectThread. GetDeviceIdHandler
 * returns RESULT_OK to the screen named by the "from" extra.
 */
public class GetDeviceIdActivity extends Activity {

	private Handler handler = new GetDeviceIdHandler(this);
	/**
	 * The caller named by the "from" extra; null when the extra was not passed.
	 */
	String fromSource;
	boolean busy = false;

	static void resetToConnect(GetDeviceIdActivity activity) {
		activity.busy = false;
	}

	static void showSwiping(GetDeviceIdActivity activity) {
		GetCardNoActivity.showSwiping(activity);
	}

	static void showDealing(GetDeviceIdActivity activity) {
		GetCardNoActivity.showDealing(activity);
	}

	final void startLoadingAnimation() {
		GetCardNoActivity.startLoadingAnimation(this);
	}

	final void startDetect() {
		// A second call while a thread is running is ignored.
		if (busy) {
			return;
		}
		busy = true;
		new DeviceDetectThread(this, handler).start();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "detect_device"));
		fromSource = getIntent().getStringExtra("from");
		startLoadingAnimation();
		// The thread reads the Xpos and Bpos readers through these objects; Spos it opens itself.
		GetCardNoActivity.openReader(this, handler);
		startDetect();
	}

	/**
	 * Releases the reader as DectectDeviceActivity does; back and the Back key both end here.
	 */
	@Override
	protected void onDestroy() {
		GetCardNoActivity.releaseReader();
		super.onDestroy();
	}
}
