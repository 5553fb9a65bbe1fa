/*
 * Main-thread handler that turns card-reader status messages into screen changes on the
 * card-number screen and returns a read card number to the caller. Most messages are matched by
 * the text of msg.obj. An unplugged or absent reader goes back to the connect layout, and a
 * plugged one starts detection. A swipe tag ends the activity with RESULT_OK and the card number.
 * Errors and timeouts show a toast and close the screen.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

import java.util.Map;

final class GetCardNoHandler extends Handler {
	
	final GetCardNoActivity activity;
	GetCardNoHandler(GetCardNoActivity activity) {
		this.activity = activity;
	}

	 public final void handleMessage(Message msg) {
	       	
		  	System.out.println("handler******"+msg.obj.toString());
			 
		   // This chain picks at most one screen state; the ifs after it are separate and are
		   // checked for every message as well.
		   if(msg.obj != null && "OnDeviceUnPresent".equals(msg.obj.toString())){
				
				GetCardNoActivity.resetToConnect(activity);
			   activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "connect_phone"));
			}
			else if(msg.obj != null && "OnDeviceUnPlug".equals(msg.obj.toString())){
				
				GetCardNoActivity.resetToConnect(activity);
				activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "connect_phone"));
			}
			else if(msg.obj != null && "OnDevicePlug".equals(msg.obj.toString())){
				
				// Plugging the reader switches to the detection layout, then starts the loading
				// animation and detection on the activity.
				activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "detect_device"));
				activity.startLoadingAnimation();
				activity.startDetect();
			}
			else if(msg.obj != null && "OnWaitingOper".equals(msg.obj.toString())){
				GetCardNoActivity.showWaiting(activity);
			}
			else if(msg.obj != null && "dealing".equals(msg.obj.toString())){
				
				// In Spos mode the dealing message leaves the current layout untouched.
				if (!AppConfig.posType.equals("Spos")) {
					activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "dealing"));
					GetCardNoActivity.showDealing(activity);
				}
				
			}else if(msg.what == 9){
				
				// A what of 9 is tested only after every text match above fails; its obj text is
				// shown as a toast before the screen closes.
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				activity.finish();
			 }
			// Both swipe tags return whatever AppConfig.cardNo holds at this moment, under the
			// cardNo extra with RESULT_OK.
			if (msg.obj!=null&&"xswipecard".equals(msg.obj.toString())){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("cardNo",AppConfig.cardNo);
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			
			if(msg.obj!=null&&"Bswipecard".equals(msg.obj.toString())){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("cardNo",AppConfig.cardNo);
				System.out.println("cardNo****"+AppConfig.cardNo);
				intent.putExtras(bundle);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			
			
			if(msg.obj != null && "操作超时".equals(msg.obj.toString())){
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				activity.finish();
			}
			
			///任务异常的Toast提示；  
			if(msg.obj != null && "设备异常".equals(msg.obj.toString())){
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				activity.finish();
			}else if(msg.obj != null && "未能获取到终端号".equals(msg.obj.toString())){
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
				activity.finish();
			}
			// In Spos mode a message with what 2 carries a Map, not text; it is kept on the
			// activity and its maskedPAN value becomes the returned cardNo.
			if (AppConfig.posType.equals("Spos")) {
				if(msg.what == 2) {
					activity.dataMap = (Map)msg.obj;
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					String cardNo = (String)activity.dataMap.get("maskedPAN");
					bundle.putString("cardNo",cardNo);
					intent.putExtras(bundle);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
	 }
}
