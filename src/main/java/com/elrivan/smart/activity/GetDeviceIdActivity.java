package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.device.DeviceDetectThread;
import com.elrivan.smart.reader.BbposSwipeListener;
import com.elrivan.smart.reader.XSwipeListener;
import com.elrivan.smart.util.ErrorMessages;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;

/**
 * Reads the reader's terminal id into AppConfig.ksn through DeviceDetectThread. GetDeviceIdHandler
 * returns RESULT_OK to the screen named by the "from" extra.
 */
public class GetDeviceIdActivity extends Activity {

	private Handler handler = new GetDeviceIdHandler(this);
	String fromSource;
	boolean busy = false;

	static void resetToConnect(GetDeviceIdActivity activity) {
		activity.busy = false;
	}

	static void showSwiping(GetDeviceIdActivity activity) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -0.3f,
				Animation.RELATIVE_TO_PARENT, 0.3f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(1500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		ImageView card = (ImageView) activity.findViewById(ResourceUtil.getResId(activity, "id", "card"));
		card.setAnimation(anim);
		anim.startNow();
	}

	static void showDealing(GetDeviceIdActivity activity) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		ImageView img = (ImageView) activity.findViewById(ResourceUtil.getResId(activity, "id", "img"));
		img.setAnimation(anim);
		anim.startNow();
	}

	final void startLoadingAnimation() {
		Animation anim = new RotateAnimation(0, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setFillAfter(true);
		ImageView img = (ImageView) findViewById(ResourceUtil.getResId(this, "id", "img"));
		img.setAnimation(anim);
		anim.startNow();
	}

	final void startDetect() {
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
		if (AppConfig.gatewayUrl.equals("Xpos")) {
			AppConfig.posManage = POSManage.getInstance();
			AppConfig.xswipeListener = new XSwipeListener(handler);
			ErrorMessages.init();
			AppConfig.posManage.setListener(this, AppConfig.xswipeListener);
		} else if (AppConfig.gatewayUrl.equals("Bpos")) {
			AppConfig.bbposListener = new BbposSwipeListener(handler);
			AppConfig.cswiperController = CSwiperController.createInstance(
					getApplicationContext(), AppConfig.bbposListener);
			AppConfig.cswiperController.setDetectDeviceChange(true);
		}
		startDetect();
	}

	/**
	 * Releases the reader as DectectDeviceActivity does; back and the Back key both end here.
	 */
	@Override
	protected void onDestroy() {
		if (AppConfig.gatewayUrl.equals("Spos") && AppConfig.cswiper != null) {
			AppConfig.cswiper.deleteCSwiper();
			AppConfig.cswiper = null;
		} else if (AppConfig.gatewayUrl.equals("Xpos") && AppConfig.posManage != null) {
			AppConfig.posManage.Destroy();
		} else if (AppConfig.gatewayUrl.equals("Bpos") && AppConfig.cswiperController != null) {
			AppConfig.cswiperController.deleteCSwiper();
			AppConfig.cswiperController = null;
		}
		super.onDestroy();
	}
}
