/*
 * Checks an SMS verification code for either registration or a password reset. On success it hands
 * control back to the calling screen: registration calls submitRegister, and a reset calls
 * openSetNewPassword.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.widget.Toast;

import com.elrivan.smart.activity.RegisterActivity;
import com.elrivan.smart.activity.account.ChangePwdActivity1;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:校验短信验证码的异步线程
 *
 */
public final class RegisterSubmitTask extends PosTaskBase {
	private String msgCode;
	private String phoneNumber;
	private String type;
	private String tranCode = "199019";
	/**
	 * "register" maps to "100001" and "forget" to "100002"; any other type leaves it null.
	 */
	private String typeCode;
	public RegisterSubmitTask(Activity activity, String msgCode, String phoneNumber, String type){
		super(activity);
		this.msgCode = msgCode;
		this.phoneNumber = phoneNumber;
		this.type = type;
		if(type.equals("register")){
			typeCode = "100001";
		}else if(type.equals("forget")){
			typeCode = "100002";
		}
	}
	@Override
	protected Object doInBackground(Object... params) {
		return checkSmsCode();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// The casts require a RegisterActivity for "register" and a ChangePwdActivity1 for
		// "forget". On error, only the register screen's progress dialog is dismissed.
		if(message != null){
			if (type.equals("register")) {
				((RegisterActivity) activity).progressDialog.dismiss();
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else if (type.equals("register")) {
			((RegisterActivity) activity).submitRegister();
		} else if (type.equals("forget")) {
			((ChangePwdActivity1) activity).openSetNewPassword();
		}
	}
	
	/**
	* checkSmsCode
	* 描述:校验短信验证码
	* @return 错误信息字串
	 */
	private String checkSmsCode(){
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("MSGCODE", msgCode);
		requestElemMap.put("TYPE", typeCode);
		return exchange(tranCode, requestElemMap, "dynamicode", null, null);
	}
}
