/*
 * Shows the text of each message's obj as a short toast on LoginActivity and also logs it at error
 * level; msg.obj must be non-null, or the toString call throws.
 */
package com.elrivan.smart.activity.account;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class LoginHandler extends Handler {
	final LoginActivity activity;

	LoginHandler(LoginActivity loginActivity) {
		super();
		activity = loginActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String mesg = msg.obj.toString();
		Toast.makeText(activity, mesg, Toast.LENGTH_SHORT).show();
		Log.e("LoginActivity", mesg);
	}
}
