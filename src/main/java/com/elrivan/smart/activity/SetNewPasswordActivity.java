/*
 * Lets a user set a new password for the phone number carried in the launching intent's extras.
 * The submit button checks that both fields are filled, that each is 6 to 10 characters and that
 * they are equal, then passes the phone number and password to SetPasswordTask. Each failed check
 * only shows a short toast.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.task.SetPasswordTask;
import com.elrivan.smart.util.ResourceUtil;

public class SetNewPasswordActivity extends Activity implements OnClickListener {

	private String password;// 密码
	private String confirmPassword;// 确认密码
	private String phoneNumber;// 手机号

	private Button submitButton;// 确认按钮
	
	private EditText passwordEdit;
	private EditText confirmEdit;
	

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View view) {
		// Only submitBtn registers this listener; the id check still filters out other views.
		if (view.getId() == ResourceUtil.getId(this, "id", "submitBtn")) {
			this.password = this.passwordEdit.getText().toString();
			this.confirmPassword = this.confirmEdit.getText().toString();
			if (this.password.equals("") || this.confirmPassword.equals("")) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			} else {
				// Same rule as registration: lengths 6 to 10 inclusive, so 5 fails and 10 passes.
				// Length is tested before equality.
				if(password.length()<6||password.length()>10||confirmPassword.length()<6||confirmPassword.length()>10){
					Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show();
				}else if(!password.equals(confirmPassword)){
					Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
				}else{
					new SetPasswordTask(this,phoneNumber,password).execute();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getId(this, "layout", "set_new_password"));
		passwordEdit=(EditText)findViewById(ResourceUtil.getId(this,"id", "Password"));  
		confirmEdit=(EditText)findViewById(ResourceUtil.getId(this,"id","confirmPassword"));
		this.submitButton = (Button) this.findViewById(ResourceUtil.getId(this, "id","submitBtn"));
		this.submitButton.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		// Read once here; it is the only identity sent with the new password.
		this.phoneNumber = bundle.getString("phoneNumber");
	}
}
