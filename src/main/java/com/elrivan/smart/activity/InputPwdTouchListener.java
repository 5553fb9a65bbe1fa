/*
 * Touch handler for the password field that builds and shows a new ShuffleKeyboard bound to the
 * password EditText on each touch event; returning false lets the field handle the touch too.
 */
package com.elrivan.smart.activity;

import android.view.MotionEvent;
import android.view.View;

import com.elrivan.smart.keyboard.ShuffleKeyboard;

final class InputPwdTouchListener implements View.OnTouchListener {

	final InputPwdActivity activity;
	InputPwdTouchListener(InputPwdActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v,
			MotionEvent event) {
		
		new ShuffleKeyboard(activity.activity,activity.context, activity.pwdEditText).show();
		return false;
	}
}
