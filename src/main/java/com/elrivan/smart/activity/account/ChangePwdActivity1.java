/*
 * Runs the first step of a forgotten-password flow: the user enters a phone number, asks for a
 * verification code, then submits the code. getVerCode checks the number, starts the 60-second
 * VerCodeTimer that locks the code button, shows the progress dialog and runs VerCodeTask.
 * nextStep runs RegisterSubmitTask with the code and the number. openSetNewPassword passes the
 * stored phone to SetNewPasswordActivity under request code 100, and a RESULT_OK for that request
 * closes this screen. onCreate must run first, because it creates the timer and dialog that the
 * handlers use.
 */
package com.elrivan.smart.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.SetNewPasswordActivity;
import com.elrivan.smart.task.RegisterSubmitTask;
import com.elrivan.smart.task.VerCodeTask;
import com.elrivan.smart.util.IdCardValidator;
import com.elrivan.smart.util.ResourceUtil;

public class ChangePwdActivity1 extends Activity{

	private EditText phoneEdit;
	private EditText codeEdit;
	private String phone;
	private String code;
	
	/**验证码间隔计时器 */
	private VerCodeTimer timer;
	/**获取验证码按钮 */
	Button verCodeBtn;
	/**数据加载提示窗口 */
	public ProgressDialog progressDialog;
	
	/**
	 * 重置验证码间隔计数器
	 */
	public final void resetVerCodeTimer()
	{
		// Does nothing when no timer exists. Otherwise it stops the countdown, puts a new timer in
		// its place, and restores the button label and clickability that onTick had changed.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			timer = new VerCodeTimer(this);
			verCodeBtn.setText("获取验证码");
			verCodeBtn.setClickable(true);
		}
	}
	
	public final void openSetNewPassword(){
		Intent i = new Intent();
		i.setClass(ChangePwdActivity1.this, SetNewPasswordActivity.class);
		Bundle b = new Bundle();
		// Only the phone captured by the last getVerCode or nextStep call is passed, so edits to
		// the field made after that are not seen.
		b.putString("phoneNumber", phone);
		i.putExtras(b);
		// Request code 100 is matched in onActivityResult below.
		startActivityForResult(i, 100);
	}
	
	public void back(View v){
		finish();
	}
	
	public void getVerCode(View v){
		phone = phoneEdit.getText().toString();
		// The empty check runs first, so the format check only sees non-empty input.
		if(phone.equals("")){
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		}
		else if(!IdCardValidator.isMobileNumber(phone)){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}else{
			// Starting the timer makes onTick lock the button for the 60-second countdown, which
			// blocks repeat code requests while it runs.
			timer.start();
			progressDialog.show();
			new VerCodeTask(this,phone,"forget").execute();
		}
	}
	
	public void nextStep(View v){
		code = codeEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		// Only emptiness is checked here, and the phone is read again from the field, so edits
		// made after the code was requested are what get submitted.
		if(code.equals("") || phone.equals("")){
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_LONG).show();
		}
		else{
			new RegisterSubmitTask(this,code,phone,"forget").execute();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out, leaves this screen open.
		if(requestCode == 100 && resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "changepwd1"));
		phoneEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "phone"));
		codeEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "code"));
		verCodeBtn = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "getVercodeBtn"));
		timer = new VerCodeTimer(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Makes the dialog window half transparent over a fully dimmed background.
		params.alpha = 0.5f;
        params.dimAmount = 1f;
        dialogWindow.setAttributes(params);
	}

}
