/*
 * Fetches the bank list for the province and city stored in MerchantInfo and stores it on
 * AuthInfoActivity2. onPostExecute then dismisses the activity's progress dialog and shows either
 * the error or the banks.
 */
package com.elrivan.smart.task;

import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity2;
import com.elrivan.smart.activity.MerchantInfo;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询城市下银行列表的异步线程
 */
public final class BanksTask extends PosTaskBase {
	private String tranCode = "199033";
	private AuthInfoActivity2 activity2;

	public BanksTask(AuthInfoActivity2 activity2) {
		super(activity2);
		this.activity2 = activity2;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryBanks();
	}

	private String queryBanks() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		// The codes are read from MerchantInfo's static fields when the background work runs, so
		// they must be set before execute.
		requestMap.put("PROCOD", MerchantInfo.provinceCode);
		requestMap.put("AREACOD", MerchantInfo.cityCode);

		List items = new ArrayList();
		String errorMsg = exchange(tranCode, requestMap, "KEY_PLACEHOLDER", null, items);
		// bankList is replaced only on success; a failure leaves the previous list in place.
		if (errorMsg == null) {
			activity2.bankList = items;
		}
		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		// The dialog is dismissed on both outcomes; populateBanks runs only after success.
		activity2.progressDialog.dismiss();
		if (errorMsg != null) {
			Toast.makeText(activity2, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			activity2.populateBanks();
		}
	}
}
