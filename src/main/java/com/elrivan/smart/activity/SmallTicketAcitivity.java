/*
 * Loads one receipt. onCreate starts SmallTicketDetailTask with the row's log number, and
 * showTicketDetail fills the five labelled fields once the data is at hand.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivan.smart.task.SmallTicketDetailTask;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 小票详情: the receipt of one day-book row, read by SmallTicketDetailTask.
 */
public class SmallTicketAcitivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "small_ticket"));
		// The extra key is spelled "logoNo", so callers must put the log number under that exact
		// key.
		String logNo = getIntent().getExtras().getString("logoNo");
		new SmallTicketDetailTask(this, logNo).execute();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * The arguments map one to one onto the MERNAM, MERCID, TXNTYP, TXNDATE and TXNAMT views; only
	 * the amount is passed through a conversion before display.
	 */
	public void showTicketDetail(String mercName, String mercId, String txnType, String txnDate, String txnAmount) {
		((TextView) findViewById(ResourceUtil.getResId(this, "id", "MERNAM"))).setText(mercName);
		((TextView) findViewById(ResourceUtil.getResId(this, "id", "MERCID"))).setText(mercId);
		((TextView) findViewById(ResourceUtil.getResId(this, "id", "TXNTYP"))).setText(txnType);
		((TextView) findViewById(ResourceUtil.getResId(this, "id", "TXNDATE"))).setText(txnDate);
		((TextView) findViewById(ResourceUtil.getResId(this, "id", "TXNAMT"))).setText(com.itron.a.d.a.a(txnAmount));
	}
}
