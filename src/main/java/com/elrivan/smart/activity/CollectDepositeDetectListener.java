/*
 * Dialog button handler that starts card-reader detection for a deposit collection, unless Spos
 * mode finds no reader plugged in. It copies card number and phone into shared AppConfig fields
 * first, then opens the detection screen for a result.
 */
package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;

final class CollectDepositeDetectListener implements
		DialogInterface.OnClickListener {

	final CollectDepositeActivity activity;
	CollectDepositeDetectListener(CollectDepositeActivity activity) {
		this.activity = activity;
	}

	/**
	 * In Spos mode with no reader plugged in, only a prompt is shown and nothing starts.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		//如果检测到用户未插入刷卡设备，提示用户插入刷卡设备
		if (AppConfig.posType.equals("Spos")
				&& !activity.headsetPlugged) {
			new AlertDialog.Builder(activity).setTitle("提示")
					.setMessage("请插入刷卡器")
					.setPositiveButton("确定", null).show();
		} else { // 启动设备检测activity
			// The source tag written here is the credit-card repayment one, the same string sent
			// as the "from" extra below.
			AppConfig.swipeFrom = "RepayCreditCardActivity";
			AppConfig.repayCardNo = activity.depCardNo;
			AppConfig.repayPhone = activity.depPhone;
			Intent detCardTypeIntent = new Intent(
					activity,
					DectectDeviceActivity.class);
			detCardTypeIntent.putExtra("amount", activity.depAmount);
			detCardTypeIntent.putExtra("from",
					"RepayCreditCardActivity");
			// Request code 100 marks this result when it comes back to the activity.
			activity.startActivityForResult(detCardTypeIntent, 100);
		}
	}
}
