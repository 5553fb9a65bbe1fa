/*
 * Fetches the POS models the account may bind and stores them on AuthInfoActivity1. With exactly
 * one model it sets AppConfig.posType and goes straight to reading the device ID. Otherwise it
 * opens a list to choose from. Both screens report back with request code 2.
 */
package com.elrivan.smart.task;

import android.content.Intent;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.DeviceTypeListActivity;
import com.elrivan.smart.activity.GetDeviceIdActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:查询可绑定机型列表的异步线程
 */
public final class DeviceIdTask extends PosTaskBase {
	private String tranCode = "199034";
	private AuthInfoActivity1 activity1;

	public DeviceIdTask(AuthInfoActivity1 activity1) {
		super(activity1);
		this.activity1 = activity1;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryDeviceTypes();
	}

	private String queryDeviceTypes() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		// The account id is sent under the PHONENUMBER field.
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		List items = new ArrayList();
		String errorMsg = exchange(tranCode, requestMap, "KEY_PLACEHOLDER", null, items);
		if (errorMsg == null) {
			activity1.dataList = items;
		}
		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		if (errorMsg != null) {
			Toast.makeText(activity1, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// Only exactly one model skips the list; an empty result takes the else branch and opens
		// the list screen with no entries.
		if (activity1.dataList.size() == 1) {
			// 只有一种机型时直接获取机器ID
			String posModel = (String) ((Map) activity1.dataList.get(0)).get("TRMMODNO");
			// Known model names map to a reader type, e.g. "SKTPOS" to "Spos" and "芯片XPOS" to
			// "Xpos". An unmatched name leaves AppConfig.posType as it was.
			if (posModel.equals("SKTPOS")) {
				AppConfig.posType = "Spos";
			} else if (posModel.equals("XPOS") || posModel.equals("芯片XPOS")) {
				AppConfig.posType = "Xpos";
			} else if (posModel.equals("BBPOS-刷卡头")) {
				AppConfig.posType = "Bpos";
			}
			intent.setClass(activity1, GetDeviceIdActivity.class);
			intent.putExtra("from", "AuthInfoActivity1");
		} else {
			intent.setClass(activity1, DeviceTypeListActivity.class);
			intent.putExtra("map", (Serializable) activity1.dataList);
		}
		// Both paths use request code 2, so activity1 handles either screen's result under that
		// code.
		activity1.startActivityForResult(intent, 2);
	}
}
