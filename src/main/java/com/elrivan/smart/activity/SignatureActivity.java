/*
 * Captures a handwritten signature and hands off to ShowSignatureActivity for preview and upload.
 * ok turns the drawing into a bitmap and, if that works, forwards the intent's data map with
 * request code 100. The result either passes the confirmed outcome back to this screen's caller or
 * clears the pad for another attempt. The static busy flag stops repeated ok taps from opening
 * several previews, and it is released on every path back to signing.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.sinature.SignatureView;
import com.elrivan.smart.util.ResourceUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 签名主界面，签名完成后跳转到签名确认页面
 */
public class SignatureActivity extends Activity {

	SignatureView signatureView;

	private Map dataMap;

	private String cash;

	/**
	 * Static, so all instances share it; onCreate resets it to false.
	 */
	public static boolean busy;

	public TextView signMsgView;

	private void initViews() {
		// Also runs on configuration changes, reloading the amount and data map from the intent.
		cash = getIntent().getStringExtra("cash");
		dataMap = (Map) getIntent().getSerializableExtra("map");
		TextView cashView = (TextView) this.findViewById(ResourceUtil.getId(this, "id","cash"));
		cashView.setText("￥" + cash);
		signatureView = (SignatureView) findViewById(ResourceUtil.getId(this, "id","signature"));
		// Asks for focus on the pad after every layout pass.
		signatureView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						signatureView.requestFocus();
					}
				});
	}

	public void back(View view) {
		this.finish();
	}

	public void ok(View view) {
		if (!busy) {
			busy = true;
			// Only the null check on the returned bitmap is used here; the intent carries the data
			// map, not the image.
			Bitmap b = signatureView.createSignature();
			if (b != null) {
				Intent intent = new Intent(this, ShowSignatureActivity.class);
				intent.putExtra("map", (Serializable) dataMap);
				this.startActivityForResult(intent, 100);
			} else {
				// Released on failure so ok can be tapped again.
				busy = false;
				Toast.makeText(this, "生成签名图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void cancel(View view) {
		busy = false;
		signatureView.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			boolean signatured = data.getBooleanExtra("signatured", false);
			if (signatured) {
				// 签名已提交
				String msg = data.getStringExtra("msg");
				// The preview's intent, including its msg text, is forwarded unchanged to this
				// activity's caller.
				this.setResult(RESULT_OK, data);
				this.finish();
			} else {
				// 未完成签名，重新签名
				busy = false;
				signatureView.clear();
			}
		} else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
			busy = false;
			signatureView.clear();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getId(this, "layout", "signature"));
		signMsgView = (TextView) findViewById(ResourceUtil.getId(this, "id", "signMsg"));
		busy = false;
		initViews();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows the text in green and what 1 in red; other values are ignored.
			if (msg.what == 0) {
				signMsgView.setText(msg.obj.toString());
				signMsgView.setTextColor(Color.GREEN);
			} else if (msg.what == 1) {
				signMsgView.setText(msg.obj.toString());
				signMsgView.setTextColor(Color.RED);
			}
		}
	};
}
