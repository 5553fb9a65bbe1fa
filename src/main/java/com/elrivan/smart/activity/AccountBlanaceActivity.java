/*
 * Shows the account balance: a click launches the device-detection activity with request code 100
 * and an amount of "0". The result is then either formatted as yuan with two decimals or shown as
 * a failure message in a dialog.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 账户余额
 */
public class AccountBlanaceActivity extends Activity implements View.OnClickListener {
	
	private TextView amountText;
	private Button acquireButton;

    // 返回
    public void back(View v) {
        finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The balance comes back as a digit string in fen, and the last two digits become the
		// decimals. For example "12345" gives head "123" and tail "45", shown as ￥123.45元; "45"
		// gives ￥0.45元.
		if(requestCode == 100 && resultCode == RESULT_OK){
			String blanace = data.getStringExtra("blanace"); // 账户余额
			int length = blanace.length();
			if(length != 1){
				String head = length == 2 ? "0" : blanace.substring(0, length - 2);
				String tail = blanace.substring(length - 2);
			
				//显示成功信息
				amountText.setText("￥" + head + "." + tail + "元");
			}else{
				// A single digit such as "5" is padded to ￥0.05元.
				amountText.setText("￥0.0" + blanace + "元");
			}
		
		}else if(requestCode == 100 && resultCode == 101){
			amountText.setText("");
			//显示失败信息
			String res = data.getStringExtra("result");
			AlertDialog.Builder dialog = new AlertDialog.Builder(AccountBlanaceActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage(res);
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", new ResultDialogListener(AccountBlanaceActivity.this));
			dialog.show();
		}
	}

	public void onClick(View view) {
		// Records in shared AppConfig state which screen started the swipe flow before launching
		// it.
		AppConfig.swipeFrom = "AccountBlanaceActivity";
		System.out.println("AppConfig.swipeFrom****" + AppConfig.swipeFrom);
		Intent intent = new Intent(this, DectectDeviceActivity.class);
		intent.putExtra("amount", "0");
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "account_blanace"));
		this.amountText = (TextView) this.findViewById(ResourceUtil.getResourceId(this, "id", "account"));
		// The amount field is only a display.
		this.amountText.setEnabled(false);
		this.acquireButton = (Button) this.findViewById(ResourceUtil.getResourceId(this, "id", "aquireBtn"));
		this.acquireButton.setOnClickListener(this);
	}

}
