/*
 * Receipt-sending form. The phone box starts with the session's account id, and send passes the
 * log number and phone to SendTicketTask once IdCardValidator accepts the number.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.task.SendTicketTask;
import com.elrivan.smart.util.IdCardValidator;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 发送电子小票: sends the receipt of a sale to a phone, the merchant's own by default.
 */
public class TicketActivity extends Activity {

	private String logNo;
	private EditText phoneEdit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "ticket"));
		logNo = getIntent().getStringExtra("logNo");
		phoneEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "phoneNumber"));
		// The account id is filled in as the default phone number, and the user may overwrite it.
		phoneEdit.setText(Session.getInstance().getAccountId());
	}

	public void back(View v) {
		finish();
	}

	public void send(View v) {
		String phone = phoneEdit.getText().toString();
		// An invalid number only shows a toast, and nothing is sent.
		if (!IdCardValidator.isMobileNumber(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else {
			new SendTicketTask(this, logNo, phone).execute();
		}
	}
}
