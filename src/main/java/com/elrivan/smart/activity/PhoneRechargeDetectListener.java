package com.elrivan.smart.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;

final class PhoneRechargeDetectListener implements
		DialogInterface.OnClickListener {

	final PhoneRechargeAcitivity activity;
	PhoneRechargeDetectListener(PhoneRechargeAcitivity acitivity) {
		this.activity = acitivity;
		
	}

	/**
	 * In Spos mode with no reader plugged in, only a prompt is shown.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// 如果检测到用户未插入刷卡设备，提示用户插入刷卡设备
		if (AppConfig.posType.equals("Spos")
				&& !activity.headsetPlugged) {
			new AlertDialog.Builder(activity).setTitle("提示")
					.setMessage("请插入刷卡器")
					.setPositiveButton("确定", null).show();
		} else { // 启动设备检测activity
			// The phone is stored in AppConfig.rechargePhone before the detect screen starts.
			AppConfig.swipeFrom = "PhoneRechargeAcitivity";
			AppConfig.rechargePhone = activity.phone;
			Intent detCardTypeIntent = new Intent(
					activity,
					DectectDeviceActivity.class);
			// The amount is the text before 元, e.g. "50元" gives "50"; cashSum must contain 元.
			int yuanIndex=activity.cashSum.indexOf("元");
			detCardTypeIntent.putExtra("amount", activity.cashSum.substring(0,yuanIndex));
			detCardTypeIntent.putExtra("from",
					"PhoneRechargeAcitivity");
			// The result comes back with request code 100.
			activity.startActivityForResult(detCardTypeIntent, 100);
		}
	}
}
