/*
 * Loads a server page in a WebView. The address is built from AppConfig.pageServerUrl, a fixed
 * transaction path and the phone number MainActivity stored under "PHONENUMBER". If no number was
 * stored, the default null is concatenated as the text "null".
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrivan.smart.util.ResourceUtil;

public class ReferenceActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "reference"));
		WebView webView = (WebView) findViewById(ResourceUtil.getResId(this, "id",
				"webview"));
		SharedPreferences preferences = getSharedPreferences("aishua", MODE_PRIVATE);
		String phoneNumber = preferences.getString("PHONENUMBER", null);
		// The query becomes "?EPOSFLG=1&phoneNumber=" followed by the stored number, appended as
		// is.
		webView.loadUrl(com.elrivan.smart.config.AppConfig.pageServerUrl + "199012.tran"
				+ "?EPOSFLG=1&" + "phoneNumber=" + phoneNumber);
	}
}
