/*
 * Relay screen with no layout of its own. It hands the repayment card, phone and amount to the
 * swipe screen, then passes that screen's result code and data back unchanged.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;

/**
 * Repayment step: sets the 708102 context as CollectDepositeDetectListener does, runs the swipe
 * screen and hands its result back to RepayCreditCardActivity.
 */
public class InputPinActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// These are set before the swipe screen starts; only the amount and the source travel as
		// extras.
		AppConfig.swipeFrom = "RepayCreditCardActivity";
		AppConfig.repayCardNo = intent.getStringExtra("cardNo");
		AppConfig.repayPhone = intent.getStringExtra("phoneNumber");
		Intent detCardTypeIntent = new Intent(this, DectectDeviceActivity.class);
		detCardTypeIntent.putExtra("amount", intent.getStringExtra("cash"));
		detCardTypeIntent.putExtra("from", "RepayCreditCardActivity");
		startActivityForResult(detCardTypeIntent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code and any result, cancel included, is forwarded, and then this screen
		// closes.
		setResult(resultCode, data);
		finish();
	}
}
