package com.elrivan.smart.pos.signin;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ParamEncoder;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sign-in task for the "Bpos" device; a null result leaves the activity open, while any other
 * string is shown as a toast and ends the activity.
 */
public class BPosSigninTask extends PosTaskBase{
	
	private boolean ready;
	private final byte[] key = new byte[16];
	private Handler handler;
	private AsyncTask task;
	private String terminalNo;
	public static byte[] swipeBuffer = new byte[0x8];
	public static int[] swipeStatus = new int[2];
	
	private com.itron.a.f.a logger = com.itron.a.f.a
			.a(BPosSigninTask.class);
	
	public BPosSigninTask(Activity activity, Handler handler ,AsyncTask task,String terminalNo){
		super(activity);
		this.handler = handler;
		this.task = task;
		this.terminalNo = terminalNo;
		this.ready = true;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return buildSignRequest();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String)result);
		if (result != null) {
			Toast.makeText(activity,
					(String) result, Toast.LENGTH_LONG).show();
			Log.e("BPosDeviceSigninTask", (String) result);
			// Any non-null result, such as a failed sign-in, ends the activity.
			activity.finish();
		}
	}
	
	// 设备签到指令
	private static String buildSignRequest(){
		System.out.println("pos state "+AppConfig.cswiperController.getCSwiperState());
		AppConfig.ksn = null;
		AppConfig.cswiperController.getCSwiperKsn();
		// wait until the KSN has been reported by the device
		while(AppConfig.ksn==null||AppConfig.ksn.equals("")){
			// Polls every 100 ms until a KSN is set; an interrupt (the task cancelled) ends the wait.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
		System.out.println("appconfig.devid=*****"+AppConfig.ksn);
		// LinkedHashMap keeps insertion order, so the XML and the encoded parameters list fields
		// in the order they are put.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", "199020");
		map.put("PHONENUMBER", Session.getInstance().getAccountId());
		map.put("TERMINALNUMBER", AppConfig.ksn);
		map.put("PSAMCARDNO", AppConfig.ksn);
		map.put("TERMINALSERIANO", Session.getInstance().getTerminalNo());
		// The digest covers only the five fields above, because PACKAGEMAC is added after toXml
		// runs and so ends up last.
		map.put("PACKAGEMAC", DigestUtil.digest((XmlBuilder.toXml(map))));
		System.out.println("map*****"+map.toString());
		String content= ParamEncoder.signIn(map);
		if(AppConfig.signedIn){
			// pinKey is split as everything except the last 8 characters, then those last 8
			// characters padded with "00000000". For example, 40 characters give a 32-character
			// tek and a 16-character kcv. Fewer than 8 characters throws
			// StringIndexOutOfBoundsException.
			String tekInHex = AppConfig.pinKey.substring(0, AppConfig.pinKey.length()-8);
			String kcvInHex = AppConfig.pinKey.substring(AppConfig.pinKey.length()-8) + "00000000";
			System.out.println("kcvInHex****"+kcvInHex);
			String[] tmkArray = { tekInHex };
			String[] tmkkcvArray = { kcvInHex };
			AppConfig.cswiperController.startCSwiper(1, tmkArray, tmkkcvArray);
			// Returns null so that onPostExecute shows nothing and keeps the activity open.
			return null;
		}
		return content;
	}
}
