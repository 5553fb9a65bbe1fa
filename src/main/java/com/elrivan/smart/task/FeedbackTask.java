/*
 * Submits the text the user typed as feedback for the current account. On success it thanks the
 * user and closes SubmitFeedbackActivity; on failure it shows the error and keeps the text on
 * screen.
 */
package com.elrivan.smart.task;

import android.widget.Toast;

import com.elrivan.smart.activity.SubmitFeedbackActivity;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:提交意见反馈的异步线程
 *
 */
public final class FeedbackTask extends PosTaskBase {
	private String content;
	private String tranCode = "199041";
	public FeedbackTask(SubmitFeedbackActivity activity, String content){
		super(activity);
		this.content = content;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return submitFeedback();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// An error leaves the screen open with its text, so the user can resubmit.
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "反馈已提交，感谢您的宝贵意见", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
	
	/**
	* submitFeedback
	* 描述:提交意见反馈
	* @return 错误信息字串
	 */
	private String submitFeedback(){
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		// The account id is sent under the PHONENUMBER field.
		requestElemMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		requestElemMap.put("CONTENT", content);
		return exchange(tranCode, requestElemMap, "dynamicode", null, null);
	}
}
