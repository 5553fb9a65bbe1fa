/*
 * Main-thread handler that maps card-reader status messages to layouts on the device-ID screen and
 * closes the screen when the ID step ends. All branches form one else-if chain, so each message
 * triggers at most one action. On "getDeviceId" it sets RESULT_OK and finishes only when
 * fromSource names one of two known callers. Error and timeout texts show a toast and finish.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

final class GetDeviceIdHandler extends Handler
{
	final GetDeviceIdActivity activity;
	GetDeviceIdHandler(GetDeviceIdActivity activity) {
		this.activity = activity;
	}
		
	public final void handleMessage(Message msg) { 	
	  	System.out.println("handler******"+msg.obj.toString());
		 
	   if(msg.obj != null && "OnDeviceUnPresent".equals(msg.obj.toString())){
			
		   // Here the layout is set before resetToConnect runs, the reverse of the order in the
		   // card-number handler.
		   activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "connect_phone"));
			GetDeviceIdActivity.resetToConnect(activity);
		}
		else if(msg.obj != null && "OnDeviceUnPlug".equals(msg.obj.toString())){
			
			activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "connect_phone"));
			GetDeviceIdActivity.resetToConnect(activity);
		}
		else if(msg.obj != null && "OnDevicePlug".equals(msg.obj.toString())){
			
			activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "detect_device"));
			activity.startLoadingAnimation();
			activity.startDetect();
		}
		else if(msg.obj != null && "OnWaitingOper".equals(msg.obj.toString())){
			// Waiting for the user swaps to the swiping layout before showSwiping updates it.
			activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "swiping"));
			GetDeviceIdActivity.showSwiping(activity);
		}
		else if(msg.obj != null && "dealing".equals(msg.obj.toString())){
			
			if (!AppConfig.posType.equals("Spos")) {
				activity.setContentView(ResourceUtil.getResourceId(activity, "layout", "dealing"));
				GetDeviceIdActivity.showDealing(activity);
			}
			
		}else if(msg.what == 9){
			
			// A what of 9 is tested only after the text matches above fail, and its obj text is
			// shown before closing.
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
			activity.finish();
		 }
		else if(msg.obj != null && msg.obj.toString().equals("getDeviceId"))
		{
			System.out.println("handler  getDeviceId");
			
			// Any other fromSource value leaves the activity open with no result set.
			if(activity.fromSource.equals("AuthInfoActivity1")){
				
				// setResult hands this intent back to the caller as result data; it does not start
				// AuthInfoActivity1.
				Intent intent = new Intent(activity, AuthInfoActivity1.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}else if(activity.fromSource.equals("DeviceTypeListActivity")){
				
				Intent intent = new Intent(activity, DeviceTypeListActivity.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				
			}
			
		
		}
		
		// /任务异常的Toast提示；
		
		else if (msg.obj != null && "操作超时".equals(msg.obj.toString())) {
		
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
					.show();
			activity.finish();
		}
		

		// /任务异常的Toast提示；
		else if (msg.obj != null && "设备异常".equals(msg.obj.toString())) {
		
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
					.show();
			activity.finish();
		} else if (msg.obj != null && "未能获取到终端号".equals(msg.obj.toString())) {
			System.out.println("未能获取到终端号");
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
					.show();
			activity.finish();
		}
     }
	
}
