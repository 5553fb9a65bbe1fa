/*
 * Sets a new login password for a phone number during password recovery. On success it returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.widget.Toast;

import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:找回密码时设置新密码的异步线程
 *
 */
public final class SetPasswordTask extends PosTaskBase {
	private String phoneNumber;
	private String password;
	private String tranCode = "199004";
	public SetPasswordTask(Activity activity, String phoneNumber, String password){
		super(activity);
		this.phoneNumber = phoneNumber;
		this.password = password;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return setPassword();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// On error the screen stays open with the message.
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "密码设置成功，请重新登录", Toast.LENGTH_LONG).show();
			// RESULT_OK tells the calling screen that the password was set.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	
	/**
	* setPassword
	* 描述:设置新密码
	* @return 错误信息字串
	 */
	private String setPassword(){
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("PASSWORD", password);
		return exchange(tranCode, requestElemMap, "dynamicode", null, null);
	}
}
