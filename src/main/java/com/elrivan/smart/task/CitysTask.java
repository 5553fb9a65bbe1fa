/*
 * Fetches the cities of a given province and stores them on AuthInfoActivity2, which then
 * populates its city choices. On failure it closes the activity's progress dialog and shows the
 * error.
 */
package com.elrivan.smart.task;

import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity2;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询省份下城市列表的异步线程
 */
public final class CitysTask extends PosTaskBase {
	private String tranCode = "199032";
	private AuthInfoActivity2 activity2;
	private String provinceCode;

	public CitysTask(AuthInfoActivity2 activity2, String provinceCode) {
		super(activity2);
		this.activity2 = activity2;
		this.provinceCode = provinceCode;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryCitys();
	}

	private String queryCitys() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PROCOD", provinceCode);

		List items = new ArrayList();
		String errorMsg = exchange(tranCode, requestMap, "KEY_PLACEHOLDER", null, items);
		if (errorMsg == null) {
			// cityList is replaced only on success, so a failure keeps whatever was there.
			activity2.cityList = items;
		}
		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		// Unlike BanksTask, the dialog is dismissed here only on error; on success it stays up
		// while populateCities runs.
		if (errorMsg != null) {
			activity2.progressDialog.dismiss();
			Toast.makeText(activity2, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			activity2.populateCities();
		}
	}
}
