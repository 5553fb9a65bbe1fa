/*
 * Collects a credit card number, repayment amount and phone number and passes them to
 * InputPinActivity, which performs the repayment. The submit path checks network, empty fields,
 * phone format and AppConfig.authStatus, in that order. It then shows a confirmation dialog and
 * starts InputPinActivity with request code 100, and onActivityResult turns the outcome into a
 * success or error dialog. Request code 103 goes to GetCardNoActivity, which fills the card number
 * field. onCreate also copies the stored POS type into AppConfig, shows a one-time help dialog and
 * registers an audio receiver that onDestroy unregisters.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.ValidateUtil;

public class RepayCreditCardActivity extends Activity implements OnClickListener{
	
	/**
	 * Anchor under which openlayout drops the popup.
	 */
	public RelativeLayout titleLayout;
	private Button upButton;
	private DropDownPopup popupHelper;
	
	private EditText cardNoEdit;
	private EditText cashSumEdit;
	private EditText phoneEdit;
	private Button sureButton;
	private Button getNoButton;
	
	String cardNo;
	String cashSum;
	String phoneNumber;
	/**
	 * Only ever cleared in this class, by audioReceiver.
	 */
	boolean initialized = false;
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * Receives the headset-plug and audio-becoming-noisy broadcasts registered in onCreate; either
	 * one clears initialized.
	 */
	private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
	    	initialized = false;
	    	return;
		} 	
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode****"+requestCode);
		System.out.println("resultCode****"+resultCode);
		// Request 100 is the InputPinActivity round trip. On RESULT_OK the result extra defaults
		// to true when absent, so a missing flag still sends the broadcast. The success dialog is
		// shown either way and closes this screen when confirmed.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			boolean result = data.getBooleanExtra("result",true);
			String logNo=data.getStringExtra("LOGNO");
			if (result) {
				// 广播交易成功
				Intent mIntent = new Intent();
				mIntent.setAction("com.aichuang.aishua.dealsuccessful");
				sendBroadcast(mIntent);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("还款成功");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
		}else if(requestCode == 100 && resultCode == 101){
			String errMsg = data.getStringExtra("result");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(errMsg);
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
		}else if (requestCode == 103 && resultCode == RESULT_OK) {
			// Request 103 returns the card number picked in GetCardNoActivity and puts it in the
			// card field.
			cardNoEdit.setText(data.getStringExtra("cardNo"));
		}
		
	}

	@Override
	public void onClick(View view) {
		// Only sureButton and getNoButton use this listener, so every click that is not getNoBtn
		// comes from the submit button.
		if (view.getId()==ResourceUtil.getId(this,"id", "getNoBtn")) {
			Intent intent=new Intent();
			intent.setClass(this,GetCardNoActivity.class);
			startActivityForResult(intent, 103);
		}else {
			// 如果网络未连接，则提示错误
			if (!NetworkUtil.isNetworkAvailable(RepayCreditCardActivity.this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RepayCreditCardActivity.this);
				builder.setMessage("请检查网络设置");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
				});
		        builder.show();
			}else {
				cardNo=cardNoEdit.getText().toString();
				cashSum=cashSumEdit.getText().toString();
				phoneNumber=phoneEdit.getText().toString();
				// All three fields must be non-empty before any format or status check runs.
				if (cardNo==null||cardNo.equals("")||cashSum==null||cashSum.equals("")||phoneNumber==null||phoneNumber.equals("")) {
					Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				}else {
					if (!ValidateUtil.isPhoneNumber(phoneNumber)) {
						Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					}else if (AppConfig.authStatus.equals("6")) {
						Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
					}else if (AppConfig.authStatus.equals("3")) {
						Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
					}else if (AppConfig.authStatus.equals("5")) {
						Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
					}else{
						// The dialog only displays the entered card and amount. Confirming copies
						// the three field values into the InputPinActivity intent; cancel just
						// closes the dialog.
						new AlertDialog.Builder(this).setTitle("提示")
	                    .setMessage("信用卡卡号         "+cardNo+"\n"+"还款金额              "+cashSum+"元")
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	Intent intent = new Intent(); 
	                        	intent.setClass(RepayCreditCardActivity.this, InputPinActivity.class);
                        		intent.putExtra("cash", cashSum);
	                        	intent.putExtra("cardNo", cardNo);
	                        	intent.putExtra("phoneNumber", phoneNumber);
	                        	startActivityForResult(intent, 100);
	                        }
	                    }).setNegativeButton("取消", null).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getId(this,"layout", "repay_creditcard"));
		this.upButton=(Button)findViewById(ResourceUtil.getId(this,"id", "upBtn"));
		this.titleLayout =(RelativeLayout)findViewById(ResourceUtil.getId(this,"id", "titleLayout"));
		popupHelper=new DropDownPopup(RepayCreditCardActivity.this,upButton);
		// The stored POS type is copied into the shared AppConfig on every create, and is null if
		// it was never saved.
		SharedPreferences prefs = getSharedPreferences("aishua", MODE_PRIVATE);
		AppConfig.posType=prefs.getString("posType", null);
		try{
			// Registration failures are swallowed, so the screen still opens without the receiver.
			IntentFilter filter = new IntentFilter(); filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(audioReceiver, filter);
		}
		catch(Exception e){	}
		this.cardNoEdit=(EditText)findViewById(ResourceUtil.getId(this,"id","ccardNo"));
		this.cashSumEdit=(EditText)findViewById(ResourceUtil.getId(this,"id","cashSum"));
		this.phoneEdit=(EditText)findViewById(ResourceUtil.getId(this, "id","pheNumber"));
		this.sureButton=(Button)findViewById(ResourceUtil.getId(this,"id","sureBtn"));
		this.getNoButton=(Button)findViewById(ResourceUtil.getId(this,"id","getNoBtn"));
		this.sureButton.setOnClickListener(this);
		this.getNoButton.setOnClickListener(this);
		//第一次进入弹出提示界面
		boolean isFirst=prefs.getBoolean("RepayFirst", true);
		if (isFirst) {
			prefs.edit().putBoolean("RepayFirst", false).commit();
			int styleId =ResourceUtil.getId(this, "style", "Dialog_Fullscreen");
			final Dialog dialog = new Dialog(this,styleId);
			dialog.setContentView(ResourceUtil.getId(this, "layout", "help_dialog"));
			Button dialogBtn=(Button)dialog.findViewById(ResourceUtil.getId(this,"id", "help_dialog_btn"));
			// Full-screen help dialog, closed by its own button.
			dialogBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public void openlayout(View v) {
		// Toggles the drop-down. The tapped view's icon flips between down and up to match whether
		// the popup is open.
		if (popupHelper.isShowing()) {
			v.setBackgroundResource(ResourceUtil.getId(this,"drawable", "icon_down"));
			popupHelper.dismiss();
		}else {
			v.setBackgroundResource(ResourceUtil.getId(this,"drawable", "icon_up"));
			popupHelper.showAsDropDown(titleLayout);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(audioReceiver);
	}
}
