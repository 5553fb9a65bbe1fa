/*
 * Shows a page from the page server in a WebView with BulletinWebViewClient. back closes the
 * screen.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.elrivan.smart.util.RUtil;

public class BulletinActivity extends Activity {
	ProgressDialog progressDialog;

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getResId(this, "layout", "bulletin"));

		WebView webView = (WebView) findViewById(RUtil.getResId(this, "id", "webview"));
		// The URL is AppConfig.pageServerUrl with a fixed transaction path and query added. The
		// client is attached after loading has already started.
		webView.loadUrl(com.elrivan.smart.config.AppConfig.pageServerUrl + "199023.tran?EPOSFLG=1");
		webView.setWebViewClient(new BulletinWebViewClient(this));

	}

}
