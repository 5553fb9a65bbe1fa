/*
 * Asks the server whether a newer version exists than the installed versionName. checkVersion
 * reads the installed version, sends it with the session id through exchange, and keeps VERSION
 * and NEEDUPDATE from the reply. onPostExecute always moves on from the welcome screen, whatever
 * the result. On any other screen it shows the error, the new version number, or "up to date".
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.elrivan.smart.activity.welcom.WelcomeActivity;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.SessionInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:检查新版本的异步线程
 *
 */
public final class VersionCheckTask extends PosTaskBase {
	private String sessionId;
	private String tranCode = "199009";
	private String latestVersion;
	private String needUpdate;
	public VersionCheckTask(Activity activity, String sessionId, SessionInfo sessionInfo){
		super(activity);
		this.sessionId = sessionId;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return checkVersion();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// 启动页：无论结果如何都进入下一页
		if (activity instanceof WelcomeActivity) {
			((WelcomeActivity) activity).goToNextScreen();
		} else if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		} else if (needUpdate.equals("1")) {
			Toast.makeText(activity, "发现新版本：" + latestVersion, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	* checkVersion
	* 描述:查询最新版本
	* @return 错误信息字串
	 */
	private String checkVersion(){
		String version;
		try {
			// If the app's own package info cannot be found, its message is returned as the error
			// and no request is sent.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return e.getMessage();
		}
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("SESSIONID", sessionId);
		requestElemMap.put("VERSION", version);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		String result = exchange(tranCode, requestElemMap, "dynamicode", reply, null);
		if (result == null) {
			// These fields are set only when exchange returns null, and onPostExecute reads them
			// only in that case.
			latestVersion = reply.get("VERSION");
			needUpdate = reply.get("NEEDUPDATE");
		}
		return result;
	}
}
