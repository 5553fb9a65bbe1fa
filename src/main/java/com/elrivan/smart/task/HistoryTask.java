/*
 * Queries the account's history records of one type and shows them in the DropDownPopup it was
 * given. If the query fails, it shows the error as a toast instead.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.widget.Toast;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.DropDownPopup;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询历史记录的异步线程
 */
public final class HistoryTask extends PosTaskBase {
	private String tranCode = "199039";
	private DropDownPopup popup;
	// 1:提现 2:还款 3:充值 4:转账
	private int type;
	/**
	 * Set only on success in the background; onPostExecute runs afterwards on the UI thread and
	 * reads it.
	 */
	private List historyList;

	public HistoryTask(Activity activity, DropDownPopup popup, int type) {
		super(activity);
		this.popup = popup;
		this.type = type;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryHistory();
	}

	private String queryHistory() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		// The type is sent as decimal text, e.g. 3 becomes "3".
		requestMap.put("TYPE", String.valueOf(type));

		List items = new ArrayList();
		String errorMsg = exchange(tranCode, requestMap, "YOUR_KEY_SEED", null, items);
		if (errorMsg == null) {
			historyList = items;
		}
		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		// On error the popup is not shown at all.
		if (errorMsg != null) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			popup.showHistory(historyList);
		}
	}
}
