/*
 * Shows the card number passed in by the caller and collects a six-character password for it,
 * handing the password back as the "pwd" extra with RESULT_OK. The caller must start it with a
 * "cardNo" extra. onCreate keeps the system soft keyboard from appearing on the password field and
 * routes its touches to InputPwdTouchListener. back() stops whichever swiper AppConfig.posType
 * selects and then closes without setting a result.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

import java.lang.reflect.Method;

public class InputPwdActivity extends Activity implements View.OnClickListener {
	EditText pwdEditText;
	private TextView cardNoText;
	private Button submitButton;
	private String pwdValue, cardNo;
	Context context;
	Activity activity;

	/**
	 * "Spos" and "Bpos" each stop their own swiper object, and any other posType falls back to
	 * posManage; finish() then runs with no result set, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		if (AppConfig.posType.equals("Spos")) AppConfig.cswiper.stopCSwiper();
		else if (AppConfig.posType.equals("Bpos")) AppConfig.cswiperController.stopCSwiper();
		else AppConfig.posManage.SwiperCardCancel();
		finish();
	}

	@Override
	public void onClick(View v) {
		pwdValue = pwdEditText.getText().toString();
		if (pwdValue.equals("") || pwdValue == null) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			;
		} else if (pwdValue.length() != 6 && pwdValue.length() > 0) {
			Toast.makeText(this, "请输入六位密码", Toast.LENGTH_SHORT).show();
			;
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("pwd", pwdValue);
			intent.putExtras(bundle);
			// The result must be set before finish(), or the caller would see RESULT_CANCELED and
			// no "pwd" extra.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "input_pwd"));
		context = this;
		activity = this;

		pwdEditText = (EditText) findViewById(ResourceUtil.getResId(this, "id",
				"pwdTxt"));
		cardNoText = (TextView) findViewById(ResourceUtil.getResId(this, "id",
				"cardNoTxt"));
		submitButton = (Button) findViewById(ResourceUtil.getResId(this, "id",
				"submitButton"));
		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// always supply "cardNo".
		cardNo = bundle.getString("cardNo");
		cardNoText.setText(cardNo);

		System.out.println("sdk_int**********" + Build.VERSION.SDK_INT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Keep the system keyboard hidden while the password field has focus
		if (Build.VERSION.SDK_INT <= 10) {
			// On API 10 and below, TYPE_NULL alone suppresses the keyboard, and the reflective
			// setters are not tried.
			pwdEditText.setInputType(InputType.TYPE_NULL);
		} else {
			// Two setter names are tried in turn; a name the EditText class lacks throws
			// NoSuchMethodException, which is printed and ignored, so it is enough that either
			// call succeeds.
			try {
				Method method = pwdEditText.getClass().getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(pwdEditText, false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Method method = pwdEditText.getClass().getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(pwdEditText, false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pwdEditText.setOnTouchListener(new InputPwdTouchListener(this));
		submitButton.setOnClickListener(this);
	}

}
