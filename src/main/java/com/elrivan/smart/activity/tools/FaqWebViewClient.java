/*
 * Shows a half-transparent, non-cancelable "please wait" ProgressDialog while FaqActivity's
 * WebView loads a page, and dismisses it when loading finishes. The dialog lives in the activity's
 * progressDialog field.
 */
package com.elrivan.smart.activity.tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FaqWebViewClient extends WebViewClient {
	final FaqActivity activity;
	FaqWebViewClient(final FaqActivity faqActivity) {activity = faqActivity;}
	
    @Override
    public final void onPageFinished(final WebView view, final String url) {
    	activity.progressDialog.dismiss();
        super.onPageFinished(view, url);
    }
    
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    	// Any dialog still open from an earlier start, such as before a redirect, is dismissed
    	// first so dialogs do not stack.
    	if (activity.progressDialog != null) {
    		activity.progressDialog.dismiss();
    	}
    	activity.progressDialog = new ProgressDialog(activity);
    	activity.progressDialog.setMessage("请稍候...");
    	activity.progressDialog.setCancelable(false);
		Window window = activity.progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// An alpha of 0.5 makes the dialog window half transparent.
		wl.alpha = 0.5F;
		window.setAttributes(wl);
    	activity.progressDialog.show();
        super.onPageStarted(view, url, favicon);
    }
}
