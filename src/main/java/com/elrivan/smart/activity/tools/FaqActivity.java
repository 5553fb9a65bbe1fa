/*
 * Loads a server page into a JavaScript-enabled WebView, choosing the URL from the "Trancode"
 * extra of the starting intent. The URL is AppConfig.serverUrl, then the code, then
 * ".tran?EPOSFLG=1". FaqWebViewClient shows a progress dialog during each load and keeps it in the
 * package-visible progressDialog field.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ResourceUtil;

public class FaqActivity extends Activity {
	private TextView titleView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a non-null "Trancode"; otherwise getExtras or equals
		// throws.
		String code = extras.getString("Trancode");
		setContentView(ResourceUtil.getResId(this, "layout", "faq"));
		titleView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "faq_title"));
		WebView webView = (WebView) findViewById(ResourceUtil.getResId(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		titleView.setText("帮助");
		// For example "300134" loads serverUrl + "300134.tran?EPOSFLG=1&&PHONENUMBER=" plus the
		// session account id; "200132" only changes the title.
		if (code.equals("300134")) {
			webView.loadUrl(com.elrivan.smart.config.AppConfig.serverUrl + code + ".tran?EPOSFLG=1&&PHONENUMBER=" + Session.getInstance().getAccountId());
		} else {
			if (code.equals("200132")) {
				titleView.setText("常见问题");
			}
			webView.loadUrl(com.elrivan.smart.config.AppConfig.serverUrl + code + ".tran?EPOSFLG=1");
		}
		webView.setWebViewClient(new FaqWebViewClient(this));
	}
	
	public void back(View view) {
		finish();
	}
}
