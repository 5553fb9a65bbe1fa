/*
 * Sixty-second countdown, ticking once a second, for the verification-code button. While it runs,
 * the button is disabled and shows the seconds left. On finish, its label, background and
 * clickability are restored.
 */
package com.elrivan.smart.activity;

import android.os.CountDownTimer;

import com.elrivan.smart.util.ResourceUtil;

final class RegisterCountDownTimer extends CountDownTimer {
	
	final RegisterActivity activity;
	public RegisterCountDownTimer(RegisterActivity activity) {
		super(60000L, 1000L);
		this.activity = activity;
	}

	public final void onFinish() {
		activity.verCodeButton.setText("获取验证码");
		activity.verCodeButton.setBackgroundResource(ResourceUtil.getResourceId(activity, "drawable", "swipe_btn_bg"));
		activity.verCodeButton.setClickable(true);
	}

	public final void onTick(long millisUntilFinished) {
		activity.verCodeButton.setClickable(false);
		activity.verCodeButton.setBackgroundResource(ResourceUtil.getResourceId(activity, "drawable", "btn_sign_cancel"));
		// Integer division floors the time left; for example, 59400 ms gives 59400 / 1000 = 59
		// seconds.
		activity.verCodeButton.setText(millisUntilFinished /1000 + "秒后重新获取");
	}
}
