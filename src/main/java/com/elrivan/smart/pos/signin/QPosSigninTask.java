/*
 * Runs the Xpos sign-in off the UI thread. performSignin reads the device id through
 * AppConfig.posManage, stores its hex form in AppConfig.ksn, and builds a MAC-signed sign-in map
 * for ParamEncoder.signIn. When AppConfig.signedIn is set, it loads the joined keys, tells the
 * handler it is waiting, and requests a card swipe. The returned string, null on success, reaches
 * onPostExecute, which shows any other text and closes the activity.
 */
package com.elrivan.smart.pos.signin;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.device.common.util.ByteConverter;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ErrorMessages;
import com.elrivan.smart.util.ParamEncoder;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sign-in task for the "Xpos" device. It reads the device id, builds the sign-in request, and in
 * once signed in loads keys and then requests a swipe.
 */
public final class QPosSigninTask extends PosTaskBase{

	private boolean ready;
	private byte[] fixedKey = new byte[8];
	private final byte[] key = new byte[16];
	private Handler handler;
	private AsyncTask task;
	private String terminalNo;
	/**
	 * Public and static, so every instance shares it; it is the buffer handed to requestSwipeCard.
	 */
	public static byte[] swipeBuffer = new byte[0x8];
	public static int[] swipeStatus = new int[2];
	
	
	public QPosSigninTask(Activity activity, Handler handler , AsyncTask task,String terminalNo){
		super(activity);
		this.handler = handler;
		this.task = task;
		this.terminalNo = terminalNo;
		this.ready = true;
	}
	
	// 设备签到指令
	private String performSignin() {
		String result = null;
		int[] status = new int[2];
		String[] form = new String[1];
		byte[] deviceInfo = new byte[9];
	    byte[] devid = new byte[8];
	    try {
			// Pauses before querying the device; an interrupt is only printed, and the query still
			// runs.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    int ret = AppConfig.posManage.getDeviceInfo(status, form, devid, deviceInfo);     
        System.out.println("ret******"+ret);
        // AppConfig.ksn is overwritten even when ret is non-zero.
        AppConfig.ksn = ByteConverter.toHexString(devid);
		System.out.println("appconfig.devid=*****"+AppConfig.ksn);
		if(ret==0){
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("TRANCODE", "199020");
			map.put("PHONENUMBER", Session.getInstance().getAccountId());
			map.put("TERMINALNUMBER", AppConfig.ksn);
			map.put("PSAMCARDNO", AppConfig.ksn);
			map.put("TERMINALSERIANO", Session.getInstance().getTerminalNo());
			map.put("PACKAGEMAC", DigestUtil.digest((XmlBuilder.toXml(map))));
			// When not signed in, result is whatever ParamEncoder.signIn returns, and
			// onPostExecute treats a non-null value as text to show before finishing the activity.
			result= ParamEncoder.signIn(map);
			if(AppConfig.signedIn){
				System.out.println("isSigned ***");
				//同步密钥
				String keys = AppConfig.pinKey+AppConfig.macKey+AppConfig.trackKey;
				int ret1 = AppConfig.posManage.Change_KEY(keys);
				System.out.println("change key ret ***"+ret1);
				if(ret1==0){
					// The handler is notified before the swipe request, so it must be non-null once
					// signed in.
					Message message = new Message();
					message.obj = "OnWaitingOper";
					handler.sendMessage(message);
					int swipeRet = AppConfig.posManage.requestSwipeCard(swipeBuffer, status);
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// a first status value of 3 or below means the reader's battery is low
					if(status[0] <= 3){
						result = "小刷卡头电量过低";
					} else if(swipeRet == 0){
						result = null;
					} else if(swipeRet == 10100){
						result = "设备忙";
					} else {
						result = "获取设备版本失败，错误码信息："+ErrorMessages.messages.get(swipeRet)+"~错误码："+swipeRet;
					}
				} else {
					if(ret1==10100){
						result = "设备忙";
					}else{
						result = "获取设备版本失败，错误码信息："+ErrorMessages.messages.get(ret1)+"~错误码："+ret1;
					}
				}
			}
		}else{
			result = "未能获取到终端号";
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return performSignin();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String)result);
		// The isNotDevicePresent marker is neither shown nor allowed to close the activity.
		if (result != null && !((String) result).equals("isNotDevicePresent")) {
			Toast.makeText(activity, (String) result, Toast.LENGTH_LONG).show();
			Log.e("QPosDeviceSigninTask", (String) result);
			activity.finish();
		}
	}
}
