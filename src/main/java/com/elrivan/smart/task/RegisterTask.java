/*
 * Posts the registration request string under code 199001. On success it tells the user to log in
 * and closes RegisterActivity.
 */
package com.elrivan.smart.task;

import android.widget.Toast;

import com.elrivan.smart.activity.RegisterActivity;
import com.elrivan.smart.pos.base.PosTaskBase;

/**
 * 描述:提交注册信息的异步线程
 */
public final class RegisterTask extends PosTaskBase {
	private RegisterActivity hostActivity;
	/**
	 * An already-built request string, passed unchanged to exchange.
	 */
	private String requestData;
	private String tranCode = "199001";

	public RegisterTask(RegisterActivity activity, String requestData) {
		super(activity);
		this.hostActivity = activity;
		this.requestData = requestData;
	}

	private String sendRequest() {
		return exchange(this.tranCode, this.requestData, "dynamicode", null, null);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sendRequest();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		// The activity's dialog is dismissed on both outcomes; a failure keeps the screen open
		// with the message.
		this.hostActivity.progressDialog.dismiss();
		if (ret != null) {
			Toast.makeText(this.hostActivity, ret, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this.hostActivity, "注册成功，请登录", Toast.LENGTH_LONG).show();
		this.hostActivity.finish();
	}
}
