/*
 * Submits a withdrawal for the logged-in account. The constructor turns the amount in yuan into a
 * 12-digit amount in fen and maps the tag to TYPE. withdraw sends the account id from Session
 * together with both values through exchange, with no reply map, because no response field is
 * used. On success the screen shows a toast and closes.
 */
package com.elrivan.smart.task;

import android.widget.Toast;

import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 描述:提现的异步线程
 *
 */
public final class WithdrawTask extends PosTaskBase {
	private String amount;
	private String type;
	private String tranCode = "199040";
	public WithdrawTask(TakeCashActivity2 activity, String cashSum, String tag){
		super(activity);
		// 提现金额（元）转为12位的分
		amount = new DecimalFormat("0.00").format(Double.valueOf(cashSum)).replace(".", "");
		while (amount.length() < 12) {
			amount = "0" + amount;
		}
		// 1:快速提现 0:普通提现
		type = tag.equals("1") ? "1" : "0";
	}
	@Override
	protected Object doInBackground(Object... params) {
		return withdraw();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "提现申请已提交", Toast.LENGTH_LONG).show();
			// The screen is closed only on success, so after an error the user stays on it and can
			// try again.
			activity.finish();
		}
	}
	
	/**
	* withdraw
	* 描述:提现
	* @return 错误信息字串
	 */
	private String withdraw(){
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		requestElemMap.put("TXNAMT", amount);
		requestElemMap.put("TYPE", type);
		return exchange(tranCode, requestElemMap, "dynamicode", null, null);
	}
}
