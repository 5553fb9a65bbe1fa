/*
 * Handles JPush broadcasts: each intent's extras are logged, and then its action decides what
 * happens. Custom messages are re-sent inside this app as a MESSAGE_RECEIVED_ACTION intent
 * carrying the message text and any non-empty JSON extras, but only while MainActivity.activeFlag
 * is true. A tapped notification is reported back to JPush and then opens BulletinActivity with
 * the push extras. Received notifications, rich-push callbacks and connection changes are only
 * logged.
 */
package com.elrivan.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrivan.smart.activity.BulletinActivity;
import com.elrivan.smart.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	  
    /**
     * Builds one "\nkey:K, value:V" line per extra, in keySet order, so an empty bundle gives an
     * empty string. The notification id is read with getInt and the connection flag with
     * getBoolean because Bundle.getString returns null for a value stored as another type, so
     * those two would otherwise print as null.
     */
    private static String formatExtras(final Bundle data) {  
        StringBuilder sb = new StringBuilder();  
        for(String key : data.keySet())  
        {  
           if(key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){  
             sb.append("\nkey:" + key + ", value:" + data.getInt(key));  
           } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){  
             sb.append("\nkey:" + key + ", value:" + data.getBoolean(key));  
           }else{  
             sb.append("\nkey:" + key + ", value:" + data.getString(key));  
         }  
        }  
          return sb.toString();  
    }  
      
    // 自定义接受到 广播  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        Bundle bundle = intent.getExtras();  
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
 
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                        
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	            
				// Custom messages that arrive while MainActivity.activeFlag is false are dropped
				// here: nothing is re-sent, and nothing is logged beyond the line printed on
				// entry.
				if(MainActivity.activeFlag == true){
					
					//接收自定义消息  
		            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);  
		            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);  
		            Intent msgIntent;
				
		            // 自定义消息
		            msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");  
		            // Receivers in this app must register for exactly the action string above to get
		            // this broadcast; no other app receives it.
		            msgIntent.setPackage(context.getPackageName());
		            msgIntent.putExtra("message", message);  
		            // The extras key is added only when the raw text is non-empty per StringUtil
		            // and parses as a JSON object with at least one key. "{}" parses to length 0
		            // and is left off. Text that is not a JSON object throws JSONException, which
		            // is caught with nothing done, so receivers then see only "message".
		            if(!StringUtil.isEmpty(extras)){  
		                try {  
		                    JSONObject extraJson = new JSONObject(extras);  
		                    if(extraJson.length() > 0){  
		                        msgIntent.putExtra("extras", extras);  
		                    }  
		                     
		                } catch (JSONException e) {  
		                    
		                }  
		              
		            }  
		            //发送自定义消息，让其他地方接收告知处理  
		            context.sendBroadcast(msgIntent);  
				}
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
                
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	
            Log.d("JPush", "[MyReceiver] 用户点击打开了");

            // Reports the open to JPush using the message id carried in the push extras.
            JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
            
            //打开自定义的Activity  
            Intent i = new Intent(context, BulletinActivity.class);  
            // All push extras are copied, so BulletinActivity receives the same keys this receiver
            // got.
            i.putExtras(bundle);  
            // A BroadcastReceiver's Context is not an Activity, and Android refuses startActivity
            // from such a context unless FLAG_ACTIVITY_NEW_TASK is set; setFlags also replaces any
            // other flags on the new intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            context.startActivity(i);
            
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        	
            // Reads the connection flag from the intent itself and defaults to false when the
            // extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            
            Log.e("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            
        } else {
            // Any action not matched above is logged and otherwise ignored.
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }  
  
}
