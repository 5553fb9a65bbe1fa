/*
 * Confirmation screen. onCreate reads the tag and cashSum extras and shows them, and submit sends
 * both unchanged to WithdrawTask.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivan.smart.task.WithdrawTask;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 提现确认: shows the way and amount chosen on MyAccountActivity and sends the withdrawal.
 */
public class TakeCashActivity2 extends Activity {

	private String tag;
	private String cashSum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "take_cash"));
		Bundle bundle = getIntent().getExtras();
		tag = bundle.getString("tag");
		cashSum = bundle.getString("cashSum");
		TextView takeWayText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "takeWayTxt"));
		// Tag "1" shows 快速提现; any other value, including an empty one, shows 普通提现.
		takeWayText.setText(tag.equals("1") ? "快速提现" : "普通提现");
		TextView cashSumText = (TextView) findViewById(ResourceUtil.getResId(this, "id", "cashSum"));
		// The amount is shown as given, so "100" appears as ￥100元.
		cashSumText.setText("￥" + cashSum + "元");
	}

	public void back(View v) {
		finish();
	}

	public void submit(View v) {
		new WithdrawTask(this, cashSum, tag).execute();
	}
}
