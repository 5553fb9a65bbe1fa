/*
 * Transfer form. onClick checks the network, that all five fields are filled, the payee phone and
 * AppConfig.authStatus, then shows a confirm dialog. Confirming puts the payee details in
 * AppConfig and opens DectectDeviceActivity with the amount. onActivityResult shows a success
 * dialog for RESULT_OK or the returned message for code 101, and both dialogs end through
 * TransferFinishListener. openlayout toggles a drop-down popup under the title bar.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.ValidateUtil;

/**
 * 转账: the payer swipes a card and the amount goes to the payee's card (708101).
 */
public class TransferActivity extends Activity implements View.OnClickListener {

	/**
	 * The anchor view that the popup drops below in openlayout.
	 */
	public RelativeLayout titleLayout;
	private DropDownPopup popup;
	private EditText cardNoEdit, nameEdit, phoneEdit, idNumberEdit, cashSumEdit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "transfer"));
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "id", "titleLayout"));
		popup = new DropDownPopup(this, (Button) findViewById(ResourceUtil.getResId(this, "id", "upBtn")));
		cardNoEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "cardNo"));
		nameEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "accountName"));
		phoneEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "phoneNumber"));
		idNumberEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "IDNumber"));
		cashSumEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "cashSum"));
		findViewById(ResourceUtil.getResId(this, "id", "sureBtn")).setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	public void openlayout(View v) {
		// The button shows icon_up while the popup is open and icon_down after it closes.
		if (popup.isShowing()) {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "icon_down"));
			popup.dismiss();
		} else {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "icon_up"));
			popup.showAsDropDown(titleLayout);
		}
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络设置");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			builder.show();
			return;
		}
		// Held in finals so that the confirm callback uses the values from click time, not later
		// edits.
		final String cardNo = cardNoEdit.getText().toString();
		final String name = nameEdit.getText().toString();
		final String phone = phoneEdit.getText().toString();
		final String idNumber = idNumberEdit.getText().toString();
		final String cashSum = cashSumEdit.getText().toString();
		// Any empty field stops here. Only the phone gets a format check; the card number, name,
		// id number and amount only need to be non-empty.
		if (cardNo.equals("") || name.equals("") || phone.equals("") || idNumber.equals("") || cashSum.equals("")) {
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.isPhoneNumber(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("6")) {
			Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("3")) {
			Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("5")) {
			Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("收款卡号         " + cardNo + "\n转账金额               " + cashSum + "元")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The swipe tasks read the 708101 fields from these AppConfig carriers.
							AppConfig.swipeFrom = "TransferActivity";
							AppConfig.transferCardNo = cardNo;
							AppConfig.transferName = name;
							AppConfig.transferPhone = phone;
							// The id type is always 01 with the name 身份证, because the form offers
							// no other type.
							AppConfig.transferIdType = "01";
							AppConfig.transferIdTypeName = "身份证";
							AppConfig.transferIdNumber = idNumber;
							Intent intent = new Intent(TransferActivity.this, DectectDeviceActivity.class);
							intent.putExtra("amount", cashSum);
							intent.putExtra("from", "TransferActivity");
							// Request code 100 is the code onActivityResult matches.
							startActivityForResult(intent, 100);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Defaults to true when the extra is missing; the success dialog below is shown either
			// way.
			if (data.getBooleanExtra("result", true)) {
				Intent intent = new Intent();
				intent.setAction("com.aichuang.aishua.dealsuccessful");
				sendBroadcast(intent);
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage("转账成功")
					.setCancelable(false)
					.setPositiveButton("确定", new TransferFinishListener(this)).show();
		} else if (requestCode == 100 && resultCode == 101) {
			// For code 101, the "result" extra carries a message string rather than a boolean, and
			// it is shown as is.
			new AlertDialog.Builder(this).setTitle("提示").setMessage(data.getStringExtra("result"))
					.setCancelable(false)
					.setPositiveButton("确定", new TransferFinishListener(this)).show();
		}
	}
}
