package com.elrivan.smart.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BulletinWebViewClient extends WebViewClient {

	final BulletinActivity activity;
	
	BulletinWebViewClient(BulletinActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the progress dialog that onPageStarted stored.
	 */
	public final void onPageFinished(WebView view, String url) {
		activity.progressDialog.dismiss();
		super.onPageFinished(view, url);
	}

	/**
	 * Every page start closes the dialog of the page before, makes a fresh non-cancelable,
	 * half-transparent progress dialog and stores it on the activity so onPageFinished can close it.
	 */
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage("请稍候...");
		activity.progressDialog.setCancelable(false);
		// 把透明度设置为0.5
		Window window = activity.progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.5f;
		window.setAttributes(params);
		activity.progressDialog.show();
		super.onPageStarted(view, url, favicon);
	}
}
