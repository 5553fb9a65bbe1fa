/*
 * Lists the POS types passed in the "map" extra. When one is tapped, it sets the global
 * AppConfig.posType from the chosen TRMMODNO and opens GetDeviceIdActivity for request 1. If that
 * screen returns OK, this screen also returns OK and closes.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrivan.smart.adapter.DeviceTypeAdapter;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.RUtil;

import java.util.List;
import java.util.Map;

public class DeviceTypeListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView typeListView;
	private DeviceTypeAdapter typeAdapter;
	public List posTypes;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra must be a List of Maps that each have a TRMMODNO entry. It is read before the
		// adapter is built from it.
		posTypes = (List) getIntent().getSerializableExtra("map");
		
		setContentView(RUtil.getResId(this, "layout", "device_list_activity"));
		typeListView = (ListView) findViewById(RUtil.getResId(this, "id", "deviceTypeList"));
		typeAdapter = new DeviceTypeAdapter(this, posTypes);
		typeListView.setAdapter(typeAdapter);
		typeListView.setOnItemClickListener(this);
	}

	public void back(View view) {
		this.finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		intent.setClass(this, GetDeviceIdActivity.class);
		
		intent.putExtra("from", "DeviceTypeListActivity");
		
		Map map = (Map) posTypes.get(position);
		String posModel = (String) map.get("TRMMODNO");
		// A model that matches none of these names leaves AppConfig.posType unchanged, keeping
		// whatever was set earlier.
		if (posModel.equals("SKTPOS")) {
			AppConfig.posType = "Spos";
		} else if (posModel.equals("XPOS") || posModel.equals("芯片XPOS")) {
			AppConfig.posType = "Xpos";
		} else if (posModel.equals("BBPOS-刷卡头")) {
			AppConfig.posType = "Bpos";
		}
		System.out.println("select pos type"+AppConfig.posType);
		 startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode" + requestCode + "   resultCode" + resultCode);
		if(requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent(DeviceTypeListActivity.this,
					AuthInfoActivity1.class));// 机器ID填写成功
			finish();
		}
	}
}
