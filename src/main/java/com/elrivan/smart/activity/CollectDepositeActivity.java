/*
 * Shows a fixed collection amount and receiver, and confirms the collection only after network and
 * status checks. onCreate copies the saved posType into AppConfig and registers a headset and
 * noisy-audio receiver, which onDestroy removes. onClick either opens card-number lookup or shows
 * the confirm dialog. onActivityResult turns the outcome for request 100 into a broadcast and a
 * closing dialog.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.RUtil;

public class CollectDepositeActivity extends Activity implements
		android.view.View.OnClickListener {

	private TextView receiverText;
	private TextView amountText;
	private Button sureButton;
	boolean headsetPlugged = false;
	String depCardNo;
	String depAmount;
	String depPhone;

	private BroadcastReceiver noisyReceiver = new DepositHeadsetReceiver(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getResId(this, "layout", "collect_deposite"));

		SharedPreferences sp = getSharedPreferences("aishua", Context.MODE_PRIVATE);
		// Copies the posType saved in the "aishua" preferences into the global AppConfig, or null
		// if none was saved, so other screens see it.
		AppConfig.posType = sp.getString("posType", null);
		
		// Any error while registering is ignored, so the screen still opens.
		try {
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(noisyReceiver, headsetFilter);
		} catch (Exception e) {
		}

		// The card number, amount and phone all come from string resources, not from user input.
		depCardNo = getString(RUtil.getResId(getApplication(), "string", "depCardNo"));
		depAmount = getString(RUtil.getResId(getApplication(), "string", "depAmount"));
		depPhone = getString(RUtil.getResId(getApplication(), "string", "depPhone"));
		amountText = (TextView) findViewById(RUtil.getResId(this, "id", "amount"));
		receiverText = (TextView) findViewById(RUtil.getResId(this, "id", "receiver"));
		receiverText.setText(getString(RUtil.getResId(getApplication(), "string",
				"depReceiver")));
		amountText.setText(depAmount + "元");

		sureButton = (Button) findViewById(RUtil.getResId(this, "id", "sureBtn"));
		sureButton.setOnClickListener(this);
	}

	public void back(View view) {
		this.finish();
	}

	public void onClick(View v) {
		// The getNoBtn view opens GetCardNoActivity for a result under code 103. Any other clicked
		// view is treated as the confirm button.
		if (v.getId() == RUtil.getResId(this, "id", "getNoBtn")) {
			Intent i = new Intent();
			i.setClass(this, GetCardNoActivity.class);
			startActivityForResult(i, 103);
		} else if (NetworkUtil.isNetworkAvailable(this)) {
			// authStatus values "6", "3" and "5" each block the collection with their own message.
			// Any other value leads to the amount confirmation dialog.
			if (AppConfig.authStatus.equals("6")) {
				Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
			} else if (AppConfig.authStatus.equals("3")) {
				Toast.makeText(this, "实名认证未通过，请重新实名认证",
						Toast.LENGTH_SHORT).show();

			} else if (AppConfig.authStatus.equals("5")) {
				Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setTitle("提示")
						.setMessage("收款金额为" + depAmount + "元")
						.setPositiveButton("确定",
								new CollectDepositeDetectListener(this))
						.setNegativeButton("取消", null).show();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络设置");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new CollectDepositeSettingsListener(
					this));
			builder.show();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode****" + requestCode);
		System.out.println("resultCode****" + resultCode);

		// For code 100 with RESULT_OK, the boolean "result" extra is true when absent. When it is
		// true, the deal-success broadcast tells receivers such as DaybookActivity's to refresh.
		if(requestCode == 100 && resultCode == RESULT_OK) {
			boolean result = data.getBooleanExtra("result", true);
			String logNo = data.getStringExtra("LOGNO");
			if(result){
				//发广播通知刷新交易记录
				Intent intent = new Intent();
				intent.setAction("com.aichuang.aishua.dealsuccessful");
				sendBroadcast(intent);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("收取成功");
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new CollectDepositeFinishListener(this));
			builder.show();
		} else if(requestCode == 100 && resultCode == 101){
			String msg = data.getStringExtra("result");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(msg);
			
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new CollectDepositeCloseListener(this));
			builder.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(noisyReceiver);
	}
}
