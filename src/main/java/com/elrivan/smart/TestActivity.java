/*
 * Shows a single full-screen TextView that holds fixed placeholder text, unless the launching
 * intent carries extras, in which case the text becomes the JPush notification title and alert.
 */
package com.elrivan.smart;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity {  
	  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	  
		TextView txt = new TextView(this);  
	  
		txt.setText("用户自定义打开的Activity");  
	  
		// Both getIntent() and its extras are checked because an intent without extras yields a
		// null bundle; a key missing from a present bundle is concatenated as "null".
		if (getIntent() != null && getIntent().getExtras() != null) {  
	
			Bundle bundle = getIntent().getExtras();  
			
			txt.setText("Title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)  
					+ "  " + "Content : " + bundle.getString(JPushInterface.EXTRA_ALERT));  
		}  
	  
		addContentView(txt, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,  
				ActionBar.LayoutParams.FILL_PARENT));  
	}  
}
