/*
 * Signs a user in with phone and password and sends them on to MainActivity. login checks the
 * network, then a non-empty valid phone and a non-empty password, and runs LoginTask.
 * savePosTypeAndEnter maps a terminal type name to a stored posType code and, for supported types,
 * calls enterMainActivity, which loads AppConfig from the "aishua" preferences and sets the
 * Session account. MainActivity is started with request code 100, and its return ends this
 * activity and kills the process.
 */
package com.elrivan.smart.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.RegisterActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.task.LoginTask;
import com.elrivan.smart.util.BaseActivity;
import com.elrivan.smart.util.IdCardValidator;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

public class LoginActivity extends BaseActivity{
	
	public EditText passwordEdit;
	private EditText phoneEdit;
	private String phone;
	private String password;
	
	private final int timeout=400000;
	private String	presetCode	= "199002";
	
	private SharedPreferences prefs;	
	private Handler handler = new LoginHandler(this);
	
	/**
	 * 进入主页面
	 */
	private void enterMainActivity(){
		// prefs is assigned only in savePosTypeAndEnter, so this must be reached through it.
		// ISbuue is committed as false just before it is read back, so AppConfig.enabled ends up
		// false here.
		prefs.edit().putBoolean("ISbuue", false).commit();
		AppConfig.posType=prefs.getString("posType", null);
		AppConfig.enabled=prefs.getBoolean("ISbuue", true);
		// phone and password are the values captured in login when LoginTask was started.
		Session.getInstance().setAccount(phone, password);
		startActivityForResult(new Intent(this, MainActivity.class),100);
	}
	
	/**
	 * 保存当前使用的POS终端，并且进入到下一个流程
	 * @param termType
	 */
	public final void savePosTypeAndEnter(String termType)
	{
		// Each supported branch commits posType before enterMainActivity reads it back into
		// AppConfig.
		prefs = this.getSharedPreferences("aishua", MODE_PRIVATE);
		
		// A null type is stored as "None" and still lets the user in.
		if(termType == null) {
			prefs.edit().putString("posType", "None").commit();
			enterMainActivity();
		}
		else if(termType.equals("SKTPOS")) {
			prefs.edit().putString("posType", "Spos").commit();
			enterMainActivity();
		}
		else if(termType.equals("XPOS") || termType.equals("芯片XPOS")) {
			prefs.edit().putString("posType", "Xpos").commit();
			enterMainActivity();
		}
		else if (termType.equals("BBPOS-刷卡头")) {
			prefs.edit().putString("posType", "Bpos").commit();
			enterMainActivity();
		}
		else {
			// An unknown type neither stores a posType nor enters, so the user stays on the login
			// screen.
			Toast.makeText(this, "抱歉,"+AppConfig.appName+"不支持此账户所绑定的设备",Toast.LENGTH_LONG).show();
		}
	}
	
	public void help(View v){
		Intent i = new Intent(LoginActivity.this,ChangePwdActivity1.class);
		i.putExtra("fromChangePwdActivity1", false);
		startActivity(i);
	}
	
	public void login(View v){
		// With no network, a dialog that cannot be cancelled offers a jump to wireless settings
		// instead of checking the fields.
		if (NetworkUtil.isNetworkAvailable(this)) {
			if(phoneEdit.getText().toString() == null || phoneEdit.getText().toString().equals(""))
			{
				Toast.makeText(this,  "账号不能为空",Toast.LENGTH_SHORT).show();
			}
			else{
				if(!IdCardValidator.isMobileNumber(phoneEdit.getText().toString())){
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
				else{
					if(passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals(""))
					{
						Toast.makeText(this,  "密码不能为空",Toast.LENGTH_SHORT).show();
					}
					else{
						phone = phoneEdit.getText().toString();
						password = passwordEdit.getText().toString();
						// The fields are captured before the task runs so that enterMainActivity
						// can later store them in the Session.
						new LoginTask(this, phone, password).execute();
					}
				}
			}
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("请检查网络设置");
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", new GoToSettingsListener(this));
			dialog.show();
		}
	}
	
	public void register(View v){
		startActivity(new Intent(this,RegisterActivity.class));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fires for any result from MainActivity, including cancel, and ends the whole process.
		if(requestCode == 100){
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
				// A first Back press, not a held-key repeat, kills the app process instead of only
				// closing this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this , "layout", "login"));
		phoneEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "phoneno"));
		passwordEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "password"));
		SharedPreferences pref = this.getSharedPreferences("aishua", MODE_PRIVATE);
		// Prefills the phone field from the saved PHONENUMBER, or with an empty string if none was
		// saved.
		String phoneno = pref.getString("PHONENUMBER", "");
		if(phoneno != null || phoneno != ""){
			phoneEdit.setText(phoneno);
		}
	}
}
