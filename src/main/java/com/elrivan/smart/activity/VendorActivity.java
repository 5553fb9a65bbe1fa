/*
 * Merchant tab. onCreate binds the two status views and starts VendorInfoTask, tagged
 * "vendorActivity", whose result they show. The buttons open the authentication, deposit and
 * reference screens, and Back asks before closing.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrivan.smart.task.VendorInfoTask;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 商户: the merchant tab. Shows the authentication status that VendorInfoTask reads.
 */
public class VendorActivity extends Activity {

	/**
	 * Public and filled from outside this class once the status has been read.
	 */
	public TextView statusText;
	public TextView statusLabel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "vendor_activity"));
		statusText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "statusText"));
		statusLabel = (TextView) findViewById(ResourceUtil.getResId(this, "id", "statusLabel"));
		new VendorInfoTask(this, "vendorActivity").execute();
	}

	public void authInfo(View view) {
		startActivity(new Intent(this, AuthInfoActivity1.class));
	}

	public void collectDeposite(View view) {
		startActivity(new Intent(this, CollectDepositeActivity.class));
	}

	public void reference(View view) {
		startActivity(new Intent(this, ReferenceActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press asks. Auto-repeats and other keys go to the default
		// handling, and the two listeners decide what each dialog button does.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("确认退出程序么？")
					.setPositiveButton("确定",
							new VendorFinishListener(this))
					.setNegativeButton("取消",
							new VendorDismissListener(this))
					.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
