/*
 * Registers a new user account from one screen, in two steps. getVerCode validates the phone
 * number, starts the resend countdown and fires VerCodeTask. submit works only once the agreement
 * box is checked: it copies all four inputs into fields, checks that they are complete, that each
 * password is 6–10 characters and that both match, then fires RegisterSubmitTask. submitRegister
 * later reads those same fields to build, MAC and encrypt the request for RegisterTask, so it
 * depends on submit having filled them first. resetVerCodeButton undoes the countdown state on the
 * code button.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.tools.FaqActivity;
import com.elrivan.smart.packet.PacketUtil;
import com.elrivan.smart.task.RegisterSubmitTask;
import com.elrivan.smart.task.RegisterTask;
import com.elrivan.smart.task.VerCodeTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.ValidateUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 注册：校验手机号，获取验证码，输入密码及确认密码，在客户端判断信息是否完整、密码长度以及两次输入的密码是否相同后提交
 */
public class RegisterActivity extends Activity {

	private String phoneNumber;// 手机号
	private String msgCode;// 验证码
	private String password;// 密码
	private String confirmPassword;// 确认密码

	private EditText phoneEdit;
	private EditText verCodeEdit;
	private EditText passwordEdit;
	private EditText confirmPwdEdit;

	private CheckBox agreeCheckBox;// 是否同意协议

	/**
	 * Fixed transaction code that submitRegister places first in the request map.
	 */
	private String tranCode = "199001";// 注册交易编号

	private String packedData;// 加密后的请求报文

	public ProgressDialog progressDialog;

	Button verCodeButton;

	private RegisterCountDownTimer countDownTimer;// 倒计时工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getId(this, "layout", "register"));
		this.phoneEdit = ((EditText) findViewById(ResourceUtil.getId(this,"id", "phoneNumber")));
		this.verCodeEdit = ((EditText) findViewById(ResourceUtil.getId(this,"id", "verCode")));
		this.passwordEdit = ((EditText) findViewById(ResourceUtil.getId(this,"id", "password")));
		this.confirmPwdEdit = ((EditText) findViewById(ResourceUtil.getId(this,"id", "confirmPwd")));
		verCodeButton = (Button) findViewById(ResourceUtil.getId(this,"id", "getVerCode"));
		this.agreeCheckBox = ((CheckBox) findViewById(ResourceUtil.getId(this,"id", "agreeCheckeBox")));
		countDownTimer = new RegisterCountDownTimer(this);
		// 加载提示框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		// Not cancelable, so the back key cannot close it. getVerCode and submit show it, but
		// nothing in this class dismisses it.
		progressDialog.setCancelable(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// alpha 0.5 makes the dialog window itself half transparent, while dimAmount 1.0 fully
		// darkens the activity behind it.
		lp.alpha = 0.5f;
		lp.dimAmount = 1.0f;
		window.setAttributes(lp);
	}

	/**
	 * 跳转到帮助页面，并传递交易码
	 */
	public void problem_click(View v) {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, FaqActivity.class);
		Bundle bundle=new Bundle();
		// The FAQ screen gets a fixed code under the Trancode key, passed through unchanged.
		bundle.putString("Trancode", "300133");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}

	// 获取验证码
	public void getVerCode(View v) {
		phoneNumber = this.phoneEdit.getText().toString();
		// The empty check runs before the format check, so a blank field gets its own prompt
		// instead of the invalid-number one.
		if (phoneNumber.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (!ValidateUtil.isPhoneNumber(phoneNumber)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		} else {
			progressDialog.show();
			// The countdown starts before the request is sent. resetVerCodeButton cancels it and
			// restores the button's text, background and clickability.
			countDownTimer.start();
			new VerCodeTask(RegisterActivity.this,phoneNumber,"register").execute();
		}
	}

	/**
	 * 注册提交
	 */
	public final void submitRegister() {
		// LinkedHashMap keeps insertion order, so the packed string always lists TRANCODE,
		// PHONENUMBER, MSGCODE, PASSWORD, CPASSWORD in that order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", tranCode);
		map.put("PHONENUMBER", phoneNumber);
		map.put("MSGCODE", msgCode);
		map.put("PASSWORD", password);
		map.put("CPASSWORD", confirmPassword);

		// The MAC is a digest of the five packed fields, taken before PACKAGEMAC is added, so it
		// covers exactly those fields. The map is then packed a second time with the MAC appended
		// last.
		String dataMac = DigestUtil.digest(PacketUtil.pack(map));
		map.put("PACKAGEMAC", dataMac);// 添加MAC
		packedData = PacketUtil.pack(map);
		// The whole packed string, MAC included, is encrypted with a key made by digesting a fixed
		// string.
		packedData = CipherUtil.encrypt(packedData, DigestUtil.digest("dynamicode"));
		new RegisterTask(this, packedData).execute();
	}

	/**
	 * 恢复获取验证码按钮初始状态
	 */
	public final void resetVerCodeButton() {
		if (countDownTimer != null) {
			// The running timer is cancelled and replaced with a new instance, so the next
			// getVerCode call starts a fresh one.
			countDownTimer.cancel();
			countDownTimer = null;
			countDownTimer = new RegisterCountDownTimer(RegisterActivity.this);
			verCodeButton.setText("获取验证码");
			verCodeButton.setBackgroundResource(ResourceUtil.getId(this,"drawable", "swipe_btn_bg"));
			verCodeButton.setClickable(true);
		}
	}

	// 跳转到弹出窗口页面
	public void showPopView(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PopupWindowActivity.class);
		startActivity(intent);
	}

	/**
	 * 提交注册：协议选中后，检查信息是否完整、密码长度以及两次密码是否相同
	 */
	public void submit(View view) {
		// With the agreement box unchecked, the tap does nothing and shows no message.
		if (this.agreeCheckBox.isChecked()) {
			this.msgCode = this.verCodeEdit.getText().toString();
			this.password = this.passwordEdit.getText().toString();
			this.phoneNumber = this.phoneEdit.getText().toString();
			this.confirmPassword = this.confirmPwdEdit.getText().toString();
			if (this.msgCode.equals("") || this.password.equals("")
					|| this.phoneNumber.equals("")
					|| this.confirmPassword.equals("")) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_LONG).show();
			} else {
				// Both entries must be 6 to 10 characters inclusive: 5 is rejected, 6 and 10 pass,
				// 11 is rejected. Length is tested before equality, so mismatched passwords of a
				// bad length get the length message.
				if(password.length()<6||password.length()>10||confirmPassword.length()<6||confirmPassword.length()>10){
					Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_LONG).show();
				}else{
					if (!this.password.equals(this.confirmPassword)) {
						Toast.makeText(this, "两次密码输入不相同", Toast.LENGTH_LONG).show();
					} else {
						progressDialog.show();
						// Only the phone number and SMS code go to RegisterSubmitTask. The
						// password fields stay in this activity for submitRegister.
						new RegisterSubmitTask(this,msgCode,phoneNumber,"register").execute();
					}
				}
			}
		}
	}
}
