/*
 * Opens the configured card reader, runs one swipe and returns the card number. It also holds
 * static animation and reader helpers that GetDeviceIdActivity reuses. onCreate shows the detect
 * layout with a spinning image, openReader builds the Xpos or Bpos reader objects around this
 * screen's handler, and startDetect starts the first step for the reader type. The reader objects
 * live in AppConfig statics, so they are shared with any other reader screen, and onDestroy
 * releases them. The static helpers take the activity as an argument, so they can be called from
 * outside an instance.
 */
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
import com.elrivan.smart.device.KeyLoadThread;
import com.elrivan.smart.device.SwipeStartThread;
import com.elrivan.smart.device.SwipeWaitThread;
import com.elrivan.smart.pos.base.PosTaskFactory;
import com.elrivan.smart.reader.BbposSwipeListener;
import com.elrivan.smart.reader.ItronSwipeListener;
import com.elrivan.smart.reader.XSwipeListener;
import com.elrivan.smart.util.ErrorMessages;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;
import com.itron.cswiper4.CSwiper;

import java.util.Map;

/**
 * Swipes a card only to read its number, on the reader named in AppConfig.posType. The result
 * is RESULT_OK with the "cardNo" extra, set by GetCardNoHandler.
 */
public class GetCardNoActivity extends Activity {

	/**
	 * Created with the screen, so every listener, thread and task started here posts to this one
	 * handler.
	 */
	private Handler handler = new GetCardNoHandler(this);
	Map dataMap;
	/**
	 * Guards startDetect so that a second call while a detection runs does nothing; resetToConnect
	 * clears it to allow another attempt.
	 */
	boolean busy = false;

	static void resetToConnect(GetCardNoActivity activity) {
		activity.busy = false;
	}

	static void showWaiting(GetCardNoActivity activity) {
		// Swaps in the swiping layout first, because showSwiping looks up the card view in
		// whatever layout is current.
		activity.setContentView(ResourceUtil.getResId(activity, "layout", "swiping"));
		showSwiping(activity);
	}

	/** Moves the card image of the swiping layout; GetDeviceIdActivity shows the same. */
	static void showSwiping(Activity activity) {
		// Slides from 30% of the parent's width left of its place to 30% right, with no vertical
		// move, over 1.5 s, restarting forever.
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

	static void showDealing(Activity activity) {
		// Fades the img view in from fully transparent to opaque over 2 s, restarting forever.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		ImageView img = (ImageView) activity.findViewById(ResourceUtil.getResId(activity, "id", "img"));
		img.setAnimation(anim);
		anim.startNow();
	}

	final void startLoadingAnimation() {
		startLoadingAnimation(this);
	}

	static void startLoadingAnimation(Activity activity) {
		// One full turn each second around the view's own centre; fillAfter keeps the last frame
		// if the animation is ever stopped.
		Animation anim = new RotateAnimation(0, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setFillAfter(true);
		ImageView img = (ImageView) activity.findViewById(ResourceUtil.getResId(activity, "id", "img"));
		img.setAnimation(anim);
		anim.startNow();
	}

	/**
	 * Opens the reader as DectectDeviceActivity.startDeviceDetection does, without an amount.
	 */
	final void startDetect() {
		// Ignored while busy, so repeated taps or calls cannot open the reader twice.
		if (busy) {
			return;
		}
		busy = true;
		// For Spos, the listener and CSwiper are made here rather than in openReader, and the
		// service receiver is registered before the swipe thread starts.
		if (AppConfig.posType.equals("Spos")) {
			AppConfig.itronListener = new ItronSwipeListener(handler);
			AppConfig.cswiper = CSwiper.GetInstance(this, AppConfig.itronListener);
			AppConfig.cswiper.registerServiceReceiver();
			new SwipeStartThread(handler).start();
		} else if (AppConfig.posType.equals("Xpos")) {
			// When AppConfig.signedIn is true, the wait for a card starts at once; otherwise the
			// PosTaskFactory task runs first, with no amount or extra data.
			if (AppConfig.signedIn) {
				new SwipeWaitThread(handler, this).start();
			} else {
				PosTaskFactory.create(this, handler, null, null).execute();
			}
		} else if (AppConfig.posType.equals("Bpos")) {
			// A Bpos with no reader attached skips the threads and posts message 1 with
			// "OnDeviceUnPresent" straight to the handler.
			if (AppConfig.cswiperController.isDevicePresent()) {
				if (AppConfig.signedIn) {
					new KeyLoadThread(handler).start();
				} else {
					PosTaskFactory.create(this, handler, null, null).execute();
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "OnDeviceUnPresent"));
			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "detect_device"));
		startLoadingAnimation();
		// Must run before startDetect, because the Bpos branch there reads
		// AppConfig.cswiperController, which openReader creates.
		openReader(this, handler);
		startDetect();
	}

	/** Sets up the Xpos or Bpos reader object with the screen's handler; Spos is opened by startDetect. */
	static void openReader(Activity activity, Handler handler) {
		if (AppConfig.posType.equals("Xpos")) {
			AppConfig.posManage = POSManage.getInstance();
			AppConfig.xswipeListener = new XSwipeListener(handler);
			// ErrorMessages.init runs before the listener is attached to POSManage.
			ErrorMessages.init();
			AppConfig.posManage.setListener(activity, AppConfig.xswipeListener);
		} else if (AppConfig.posType.equals("Bpos")) {
			AppConfig.bbposListener = new BbposSwipeListener(handler);
			AppConfig.cswiperController = CSwiperController.createInstance(
					activity.getApplicationContext(), AppConfig.bbposListener);
			AppConfig.cswiperController.setDetectDeviceChange(true);
		}
	}

	/**
	 * Releases the reader as DectectDeviceActivity does; back and the Back key both end here.
	 */
	@Override
	protected void onDestroy() {
		releaseReader();
		super.onDestroy();
	}

	/**
	 * Only the reader type named in AppConfig.posType is released, and only if its object exists.
	 * Spos and Bpos clear their field, so a second release skips them, while Xpos leaves posManage
	 * set.
	 */
	static void releaseReader() {
		if (AppConfig.posType.equals("Spos") && AppConfig.cswiper != null) {
			AppConfig.cswiper.deleteCSwiper();
			AppConfig.cswiper = null;
		} else if (AppConfig.posType.equals("Xpos") && AppConfig.posManage != null) {
			AppConfig.posManage.Destroy();
		} else if (AppConfig.posType.equals("Bpos") && AppConfig.cswiperController != null) {
			AppConfig.cswiperController.deleteCSwiper();
			AppConfig.cswiperController = null;
		}
	}
}
