/*
 * Sends the phone number with the old and new login password in the background. On success it
 * confirms and closes the calling screen; on failure it shows the returned message and the screen
 * stays open.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.widget.Toast;

import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:修改登录密码的异步线程
 *
 */
public final class ChangePasswordTask extends PosTaskBase {
	private String oldPassword;
	private String newPassword;
	private String phoneNumber;
	private String tranCode = "199005";
	public ChangePasswordTask(Activity activity, String oldPassword, String newPassword, String phoneNumber){
		super(activity);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.phoneNumber = phoneNumber;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return changePassword();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// A non-null result is the error text, and the screen stays open so the user can try
		// again.
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
	
	/**
	* changePassword
	* 描述:修改登录密码
	* @return 错误信息字串
	 */
	private String changePassword(){
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("OLDPASSWORD", oldPassword);
		requestElemMap.put("NEWPASSWORD", newPassword);
		// exchange returns null on success or error text; the two nulls mean no reply list is
		// collected.
		return exchange(tranCode, requestElemMap, "dynamicode", null, null);
	}
}
