/*
 * Counts down 60 seconds in 1-second ticks for ChangePwdActivity1, showing the seconds left on its
 * code button and keeping the button unclickable. When the countdown finishes, it restores the
 * original label and clickability.
 */
package com.elrivan.smart.activity.account;

import android.os.CountDownTimer;

final class VerCodeTimer extends CountDownTimer
{
	final ChangePwdActivity1 activity;
	public VerCodeTimer(ChangePwdActivity1 changePwdActivity)
	{
		super(60000, 1000);
		activity = changePwdActivity;
	}
	@Override
	public final void onFinish()
	{
		activity.verCodeBtn.setText("获取验证码");
		activity.verCodeBtn.setClickable(true);
	}
	@Override  
    public final void onTick(long millisUntilFinished) { 
		activity.verCodeBtn.setClickable(false);
		// Integer division drops the remainder, so 59500 ms shows as 59.
		activity.verCodeBtn.setText(millisUntilFinished/1000+"秒后重新获取"); 
	}  
}
