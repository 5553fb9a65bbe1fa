/*
 * Phone top-up screen: the user enters a mobile number and picks an amount from a fixed list.
 * After checks on the network, the number format and AppConfig.authStatus, a confirmation dialog
 * hands off to PhoneRechargeDetectListener. A headset/audio receiver is registered in onCreate and
 * unregistered in onDestroy. A help dialog appears only on the first visit, and results for
 * request 100 are shown as success or error dialogs.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.IdCardValidator;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

public class PhoneRechargeAcitivity extends Activity implements View.OnClickListener {

	public RelativeLayout titleLayout;
	private DropDownPopup popup = null;
	TextView cashSumText;
	private Button upBtn, sureBtn;
	private EditText phoneEdit;
	String phone;
	String cashSum;
	boolean headsetPlugged = false;

	/**
	 * The receiver is built once at field initialisation, so the same instance is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver headsetReceiver = new RechargeHeadsetReceiver(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "phone_recharge"));
		phoneEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id",
				"phoneNumber"));
		cashSumText = (TextView) findViewById(ResourceUtil.getResId(this, "id",
				"cashSum"));
		sureBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "sureBtn"));
		upBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "upBtn"));
		sureBtn.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "id",
				"titleLayout"));
		popup = new DropDownPopup(this, upBtn);
		sureBtn.setOnClickListener(this);

		/* 插拔刷卡头广播 */
		try {
			// Both ACTION_AUDIO_BECOMING_NOISY and ACTION_HEADSET_PLUG reach the receiver; a
			// failure to register is swallowed, so the screen still opens.
			IntentFilter inFilter = new IntentFilter();
			inFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			inFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			this.registerReceiver(headsetReceiver, inFilter);
		} catch (Exception e) {
		}
		/** 帮助页 */
		SharedPreferences preferences = getSharedPreferences("aishua", MODE_PRIVATE);
		// The default of true makes a missing key count as a first visit, and the flag is
		// committed as false before the dialog shows, so the help appears only once.
		boolean isFirst = preferences.getBoolean("PhoneChargeFirst",
				true);
		if (isFirst) {
			preferences.edit().putBoolean("PhoneChargeFirst", false).commit();
			int styleId = ResourceUtil.getResId(this, "style",
					"Dialog_Fullscreen");
			final Dialog helpDialog = new Dialog(this, styleId);
			int helpLayoutId = ResourceUtil.getResId(this, "layout", "help_dialog");
			helpDialog.setContentView(helpLayoutId);
			Button shutButton = (Button) helpDialog.findViewById(ResourceUtil
					.getResId(this, "id", "help_dialog_btn"));
			shutButton
					.setOnClickListener(new PhoneRechargeDialogDismissListener(this, helpDialog));
			helpDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// "result" defaults to true when absent, so an OK result without that extra still
				// sends the broadcast; the dialog is shown for every RESULT_OK.
				boolean result = data.getBooleanExtra("result", true);
				String LOGNO = data.getStringExtra("LOGNO");
				if (result) {
					Intent intent = new Intent();
					intent.setAction("com.aichuang.aishua.dealsuccessful");
					sendBroadcast(intent);// 发一个广播
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage("充值成功");
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("确定",
						new PhoneRechargeFinishListener(this));
				alertDialog.show();
			} else if (resultCode == 101) {
				String message = data.getStringExtra("result");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage(message);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("确定",
						new PhoneRechargeCloseListener(this));
				alertDialog.show();
			}
		}
	}

	public void back(View v) {
		finish();
	}

	public void openlayout(View v) {
		if (popup.isShowing()) {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable",
					"icon_down"));
			popup.dismiss();
		} else {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "icon_up"));
			popup.showAsDropDown(titleLayout);
		}
	}

	public void chooseCashSum(View v) {
		// Passing -1 leaves nothing preselected; the listener gets the same array, so a clicked
		// index can be mapped back to its label.
		CharSequence[] chooseItem = { "50元", "100元", "200元", "300元" };
		AlertDialog.Builder chooseDialog = new AlertDialog.Builder(this);
		chooseDialog.setTitle("充值金额");
		chooseDialog.setSingleChoiceItems(chooseItem, -1,
				new PhoneRechargeItemClickListener(this, chooseItem));
		chooseDialog.create().show();
	}

	@Override
	public void onClick(View v) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// cashSum is the label text as displayed, e.g. "100元", and here it is used only in the
			// confirmation message.
			cashSum = cashSumText.getText().toString();
			phone = phoneEdit.getText().toString();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (!IdCardValidator.isMobileNumber(phone)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			} else {
				// Statuses "6", "3" and "5" each stop with their own message; any other value goes
				// on to the confirmation dialog.
				if (AppConfig.authStatus.equals("6")) {
					Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
				} else if (AppConfig.authStatus.equals("3")) {
					Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
				} else if (AppConfig.authStatus.equals("5")) {
					Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage(
									"手机号         " + phone + "\n充值金额               "
											+ cashSum)
							.setPositiveButton("确定",
									new PhoneRechargeDetectListener(this))
							.setNegativeButton("取消", null).show();
				}
			}
		} else {
			// When offline, a dialog that cannot be cancelled is shown, and its only button goes
			// to PhoneRechargeSettingsListener.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("请检查网络设置");
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("确定",
					new PhoneRechargeSettingsListener(this));
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(headsetReceiver);
	}
}
