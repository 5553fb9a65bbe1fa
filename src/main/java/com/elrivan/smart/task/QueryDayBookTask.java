/*
 * Queries the current day's transactions for the account and stores them on DaybookActivity, which
 * then displays them. The progress dialog is optional, which lets DealSuccessfulReceiver refresh
 * the list silently.
 */
package com.elrivan.smart.task;

import android.app.ProgressDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询当日交易流水的异步线程
 */
public final class QueryDayBookTask extends PosTaskBase {
	private String tranCode = "199035";
	private DaybookActivity daybookActivity;
	// 是否显示加载提示框
	private boolean showDialog;
	/**
	 * Created only when showDialog is true; otherwise it stays null.
	 */
	private ProgressDialog progressDialog;

	public QueryDayBookTask(DaybookActivity activity, boolean showDialog) {
		super(activity);
		this.daybookActivity = activity;
		this.showDialog = showDialog;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryDayBook();
	}

	private String queryDayBook() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		List items = new ArrayList();
		String errorMsg = exchange(tranCode, requestMap, "YOUR_KEY_SEED", null, items);
		if (errorMsg == null) {
			// dayRecords is replaced only on success, so a failure keeps the list already shown.
			daybookActivity.dayRecords = items;
		}
		return errorMsg;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// The dialog cannot be dismissed by the user, and its window is drawn at half opacity
		// (alpha 0.5).
		if (showDialog) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);

			Window dialogWindow = progressDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.alpha = 0.5f;
			dialogWindow.setAttributes(lp);

			progressDialog.show();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		// The same flag guards the dismiss, because the dialog is null when it was never shown.
		if (showDialog) {
			progressDialog.dismiss();
		}
		if (errorMsg != null) {
			Toast.makeText(daybookActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			// Shows the list that doInBackground stored on the activity.
			daybookActivity.showDayRecords(daybookActivity.dayRecords);
		}
	}
}
