/*
 * Lets the user set a new password, either arriving from the forgotten-password flow or while
 * logged in, and submits it with ChangePasswordTask. onCreate reads the launch extras. When
 * fromChangePwdActivity1 is true, the old-password field and its label are hidden and the phone
 * comes from the PHONENUMBER extra; otherwise the phone is the Session account id. submit checks
 * the inputs in order and stops with a toast at the first failure.
 */
package com.elrivan.smart.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.task.ChangePasswordTask;
import com.elrivan.smart.util.ResourceUtil;

public class ChangePwdActivity2 extends Activity{
	
	private boolean fromChangePwdActivity1;
	private String phoneNumber;

	public void back(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "changepwd2"));
		fromChangePwdActivity1 = getIntent().getBooleanExtra("fromChangePwdActivity1", false);
		String password=getIntent().getStringExtra("PASSWORD");
		EditText oldPwdEdit=(EditText)findViewById(ResourceUtil.getResourceId(this, "id", "oldpwd"));
		// Prefills the old password from the PASSWORD extra.
		oldPwdEdit.setText(password);
		if(fromChangePwdActivity1){
			// Hiding the field goes together with submit skipping the old-password check when
			// fromChangePwdActivity1 is true.
			findViewById(ResourceUtil.getResourceId(this, "id", "oldpwd")).setVisibility(View.GONE);
			findViewById(ResourceUtil.getResourceId(this, "id", "pwdTv")).setVisibility(View.GONE);
			findViewById(ResourceUtil.getResourceId(this, "id", "oldpwd")).setEnabled(false);
			phoneNumber = getIntent().getStringExtra("PHONENUMBER");
		}else{
			phoneNumber = Session.getInstance().getAccountId();
		}
	}
	
	public void submit(View v){
		EditText tvoldpwd=(EditText)findViewById(ResourceUtil.getResourceId(this, "id", "oldpwd"));
		// The old password is required only outside the reset flow.
		if(!fromChangePwdActivity1){
			if(tvoldpwd.getText() == null || "".equals(tvoldpwd.getText().toString().trim()))
			{
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		EditText tvnewpwd=(EditText)findViewById(ResourceUtil.getResourceId(this, "id", "newpwd"));
		if(tvnewpwd.getText() == null || "".equals(tvnewpwd.getText().toString().trim()))
		{
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		EditText tvnewpwd2 = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "newpwd2"));
		int newPwdLen=tvnewpwd.getText().toString().trim().length();
		int confirmPwdLen=tvnewpwd2.getText().toString().trim().length();
		// Both entries must be 6 to 10 characters after trimming; for example, a 5-character new
		// password or an 11-character confirmation is rejected before the two are compared.
		if(newPwdLen<6||newPwdLen>10||confirmPwdLen<6||confirmPwdLen>10){
			Toast.makeText(this, "密码必须为6~10位", Toast.LENGTH_SHORT).show();
			return;
		}
		// The comparison uses untrimmed text, so "abcdef " and "abcdef" pass the length rule but
		// fail here.
		if(tvnewpwd.getText().toString().equals(tvnewpwd2.getText().toString())){
			// The old-password text is passed even in the reset flow, where it holds whatever the
			// PASSWORD extra set.
			new ChangePasswordTask(this,tvoldpwd.getText().toString(),tvnewpwd.getText().toString(),phoneNumber).execute();
		}else{
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}
	}

}
