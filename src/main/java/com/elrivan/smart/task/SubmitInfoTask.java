/*
 * Posts the prepared real-name verification request under code P77022. On success it reports that
 * the submission awaits review and returns RESULT_OK.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity3;
import com.elrivan.smart.pos.base.PosTaskBase;

/**
 * 描述:提交实名认证图片信息的异步线程
 */
public final class SubmitInfoTask extends PosTaskBase {
	private AuthInfoActivity3 hostActivity;
	/**
	 * An already-built request string, passed unchanged to exchange.
	 */
	private String requestData;
	private String tranCode = "P77022";

	public SubmitInfoTask(AuthInfoActivity3 activity, String requestData) {
		super(activity);
		this.hostActivity = activity;
		this.requestData = requestData;
	}

	private String sendRequest() {
		return exchange(this.tranCode, this.requestData, "YOUR_KEY_SEED", null, null);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sendRequest();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		// The activity's dialog is dismissed on both outcomes; an error keeps the screen open.
		this.hostActivity.progressDialog.dismiss();
		if (ret != null) {
			Toast.makeText(this.hostActivity, ret, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this.hostActivity, "认证信息已提交，请等待审核", Toast.LENGTH_LONG).show();
		// RESULT_OK lets the caller know the information was submitted.
		this.hostActivity.setResult(Activity.RESULT_OK);
		this.hostActivity.finish();
	}
}
