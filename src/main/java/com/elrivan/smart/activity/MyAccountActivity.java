/*
 * Account tab: shows the balance and takes a withdrawal amount, checks it against the limits of
 * the chosen method, then passes the method tag and amount to TakeCashActivity2. VendorInfoTask
 * runs once on create, and AccountBalanceTask runs on every resume. updateBalance stores the
 * account status, which chooseTakeWay requires to be "0". A slide-in panel and a drop-down popup
 * are toggled from the screen's buttons.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.activity.tools.FaqActivity;
import com.elrivan.smart.task.AccountBalanceTask;
import com.elrivan.smart.task.VendorInfoTask;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.util.ResourceUtil;

public class MyAccountActivity extends Activity implements View.OnClickListener {

	LinearLayout actLayout;
	private Button upBtn;
	public RelativeLayout titleLayout;
	private Button openBtn;
	public TextView balanceText, cashSumText;
	/**
	 * accountStatus stays null until updateBalance runs, so withdrawals are refused until a
	 * balance has been reported.
	 */
	private String cashSum, takeWayTag, accountStatus;
	private DropDownPopup popup = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "myacount"));
		balanceText = (TextView) findViewById(ResourceUtil.getResId(this, "id",
				"myBalance"));
		cashSumText = (TextView) findViewById(ResourceUtil.getResId(this, "id",
				"cashSumTxt"));
		actLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this, "id",
				"actLayout"));
		openBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "openBtn"));
		upBtn = (Button) findViewById(ResourceUtil.getResId(this, "id", "upBtn"));
		openBtn.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(this, "id",
				"titleLayout"));
		popup = new DropDownPopup(this, upBtn);
		// The panel starts hidden; onClick uses isShown() to decide which way to toggle it.
		actLayout.setVisibility(View.GONE);
		new VendorInfoTask(this, "myAccount").execute();

	}

	public void problem_click(View v) {
		Intent intent = new Intent();
		intent.setClass(this, FaqActivity.class);
		Bundle b = new Bundle();
		b.putString("Trancode", "300138");
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void onResume() {
		// Running the task in onResume reloads the balance each time the screen returns, e.g.
		// after a withdrawal screen closes.
		new AccountBalanceTask(this).execute();
		super.onResume();
	}

	public void back(View v) {
		finish();
	}

	public void chooseTakeWay(View v) {
		// A null or empty status asks for real-name verification first; any value other than "0"
		// gets the frozen-account message.
		if (accountStatus == null || accountStatus.equals("")) {
			Toast.makeText(this, "请先实名认证", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!accountStatus.equals("0")) {
				Toast.makeText(this, "此账户已被冻结，请联系客服", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The tapped view's tag chooses the method: "1" is the fast method with a 100 to 10000
		// range, and any other tag uses 100 to 100000.
		takeWayTag = v.getTag().toString();
		cashSum = cashSumText.getText().toString();
		if (cashSum.equals("")) {
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (takeWayTag.equals("1")) {
				// The whole-number part is length-checked before parseInt so it stays within int
				// range; e.g. "123456.5" has a six-digit whole part and is rejected at once, while
				// ".5" parses as "0" + "" = 0 and then fails the lower bound.
				int index = cashSum.indexOf(".");
				int fastCash = 0;
				if (index == -1) {
					if (cashSum.length() > 5) {
						Toast.makeText(this, "快速提现金额只能在100~10000元之间", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						fastCash = Integer.parseInt(cashSum);
					}
				} else {
					String fastCashStr = cashSum.substring(0, index);
					if (fastCashStr.length() > 5) {
						Toast.makeText(this, "快速提现金额只能在100~10000元之间", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						fastCash = Integer.parseInt("0" + fastCashStr);
					}
				}
				// The lower bound tests only the whole part, so "99.99" fails (99 < 100); the
				// upper bound uses the full decimal, so "10000.01" fails while "10000" passes.
				if (fastCash < 100 || Double.parseDouble(cashSum) > 10000) {
					Toast.makeText(this, "快速提现金额只能在100~10000元之间", Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				int index = cashSum.indexOf(".");
				int orCash = 0;
				if (index == -1) {
					if (cashSum.length() > 6) {
						Toast.makeText(this, "普通提现金额只能在100~100000元之间", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						orCash = Integer.parseInt(cashSum);
					}
				} else {
					String orCashStr = cashSum.substring(0, index);
					if (orCashStr.length() > 6) {
						Toast.makeText(this, "普通提现金额只能在100~100000元之间", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						orCash = Integer.parseInt("0" + orCashStr);
					}
				}
				// The same rules with a six-digit limit: "100000" passes, "100000.5" fails the
				// decimal check, and "1234567" is rejected by length.
				if (orCash < 100 || Double.parseDouble(cashSum) > 100000) {
					Toast.makeText(this, "普通提现金额只能在100~100000元之间", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// The field is cleared before launching, so it is empty on return; the amount is
			// passed on exactly as typed.
			cashSumText.setText("");
			Intent intent = new Intent();
			intent.setClass(this, TakeCashActivity2.class);
			Bundle b = new Bundle();
			b.putString("tag", takeWayTag);
			b.putString("cashSum", cashSum);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	public void openlayout(View v) {
		if (popup.isShowing()) {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable",
					"icon_down"));
			popup.dismiss();
		} else {
			v.setBackgroundResource(ResourceUtil.getResId(this, "drawable", "icon_up"));
			popup.showAsDropDown(titleLayout);
		}
	}

	public void onClick(View v) {
		// When closing, only the pop_exit animation and its listener are set, and visibility is
		// not changed here. Opening sets VISIBLE immediately with pop_enter.
		if (actLayout.isShown()) {
			openBtn.setBackgroundResource(ResourceUtil.getResId(this, "drawable",
					"close_btn_bg"));
			AnimationSet animation = (AnimationSet) AnimationUtils
					.loadAnimation(this,
							ResourceUtil.getResId(this, "anim", "pop_exit"));
			actLayout.setAnimation(animation);
			animation.setAnimationListener(new MyAccountAnimationListener(this));
		} else {
			openBtn.setBackgroundResource(ResourceUtil.getResId(this, "drawable",
					"open_btn_bg"));
			AnimationSet animation = (AnimationSet) AnimationUtils
					.loadAnimation(this,
							ResourceUtil.getResId(this, "anim", "pop_enter"));
			actLayout.setAnimation(animation);
			actLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("确认退出程序么？")
					.setPositiveButton("确定",
							new MyAccountFinishListener(this))
					.setNegativeButton("取消",
							new MyAccountDismissListener(this))
					.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public final void updateBalance(String balance, String status) {
		balanceText.setText("￥" + balance);
		accountStatus = status;
		// A status other than "0" disables the amount field; nothing here enables it again.
		if (!accountStatus.equals("0")) {
			cashSumText.setEnabled(false);
		}
	}
}
