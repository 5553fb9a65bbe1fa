/*
 * Tool grid whose click handler reads the integer tag of the tapped view, opening phone recharge,
 * card repayment, transfer or balance for tags 1 to 4 and showing an "under construction" toast
 * for 5 to 12. Back is intercepted to ask for confirmation, and confirming finishes with
 * RESULT_OK. A ToolsMessageHandler bound to this activity turns each message into a viewPager page
 * change, using the message's what value as the index.
 */
package com.elrivan.smart.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.activity.AccountBlanaceActivity;
import com.elrivan.smart.activity.PhoneRechargeAcitivity;
import com.elrivan.smart.activity.RepayCreditCardActivity;
import com.elrivan.smart.activity.TransferActivity;
import com.elrivan.smart.util.ResourceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class ToolsActivity extends Activity {
	/**
	 * Package-visible so ToolsMessageHandler can switch its page.
	 */
	ViewPager viewPager = null;
	
	private ImageView[] iconViews = null;
	private ImageView selectedIcon = null;
	private AtomicInteger counter = new AtomicInteger(0);
	private boolean autoScroll = true;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity.
	 */
	private final Handler handler = new ToolsMessageHandler(this);
	
	public void click(final View v) {
		// Each view routed here needs a tag whose text parses as an integer; a missing tag throws
		// NullPointerException and non-numeric text throws NumberFormatException. Tags outside 1
		// to 12 do nothing.
		int clickType = Integer.parseInt(v.getTag().toString());

		switch(clickType) {
		case 1://话费
			startActivity(new Intent(this, PhoneRechargeAcitivity.class));
			break;

		case 2://还款
			startActivity(new Intent(this, RepayCreditCardActivity.class));
			break;
	
		case 3://转账
			startActivity(new Intent(this, TransferActivity.class));
			break;
	
		case 4://余额
			startActivity(new Intent(this, AccountBlanaceActivity.class));
			break;

		case 5:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;

		case 6:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;

		case 7:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;

		case 8:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;

		case 9:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;

		case 10:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;
	
		case 11:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;
	
		case 12:
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "tools"));
	}
	
	@Override
	public boolean onKeyDown(final int whichKey, final KeyEvent keyEvent) {
		boolean result;
		
		// Only the first Back event is handled: repeats from a held key (repeat count above 0) and
		// all other keys get the default handling.
		if(whichKey == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).
			setMessage("确认退出程序么？").
			setPositiveButton("确定", new ToolsExitConfirmListener(this)).
			setNegativeButton("取消", new ToolsExitCancelListener(this)).
			show();
			// Returning true consumes the press, so the activity stays open until the dialog is
			// confirmed.
			result = true;
		} else {
			result = super.onKeyDown(whichKey, keyEvent);
		}
		
		return result;
	}
}
