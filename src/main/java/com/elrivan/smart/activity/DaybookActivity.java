/*
 * Shows the day's transaction records, their count and the sum of one transaction type, and
 * filters the list by typed month-day text. Records are queried through QueryDayBookTask on each
 * onResume and on refresh. The screen also listens for the deal-success broadcast through
 * DealSuccessfulReceiver. showDayRecords renders whatever list it is given. onTextChanged filters
 * dayRecords into filteredRecords and puts in a new adapter, and the cancel button clears the text
 * so the full list comes back.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.adapter.DaybookAdapter;
import com.elrivan.smart.receiver.DealSuccessfulReceiver;
import com.elrivan.smart.task.QueryDayBookTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.RUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DaybookActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	private TextView todayText;
	private TextView moneyText;
	private TextView centText;

	private ListView recordListView;
	private DaybookAdapter recordAdapter;
	/**
	 * The full record list that the search filters. onTextChanged does nothing while it is null.
	 */
	public List dayRecords;

	private EditText searchDateEdit;
	// 输入框输入的文字
	private String searchText;
	// 符合条件的交易记录列表
	private List filteredRecords;

	/**
	 * Tracks whether dealSuccessReceiver is registered, so onDestroy unregisters it only once.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver noisyReceiver = new DaybookHeadsetReceiver(this);

	/**
	 * 取消搜索按钮
	 */
	private Button cancelSearchButton;
	private DealSuccessfulReceiver dealSuccessReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getResId(this, "layout", "daybook"));

		todayText = (TextView) findViewById(RUtil.getResId(this, "id", "today"));
		moneyText = (TextView) findViewById(RUtil.getResId(this, "id", "money"));
		centText = (TextView) findViewById(RUtil.getResId(this, "id", "cent"));
		
		searchDateEdit = (EditText) findViewById(RUtil.getResId(this, "id", "searchDate"));
		cancelSearchButton = (Button) findViewById(RUtil.getResId(this, "id", "cancel_search"));
		
		searchDateEdit.addTextChangedListener(this);
		cancelSearchButton.setOnClickListener(this);

		// 交易成功广播的receiver
		dealSuccessReceiver = new DealSuccessfulReceiver(this);
		IntentFilter filter = new IntentFilter(
				"com.aichuang.aishua.dealsuccessful");
		registerReceiver(dealSuccessReceiver, filter);
		receiverRegistered = true;

		try {
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(noisyReceiver, headsetFilter);
		} catch (Exception e) {
		}

	}

	protected void onResume() {
		super.onResume();
		if (NetworkUtil.isNetworkAvailable(this)) {
			// Passes false. refresh passes true unless the clicked view's tag is "true".
			new QueryDayBookTask(this, false).execute();
		} else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A bare View has no tag, so this refresh queries with true.
			refresh(new View(this));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(dealSuccessReceiver);
			receiverRegistered = false;
		}
		unregisterReceiver(noisyReceiver);
	}

	public void back(View view) {
		this.finish();
	}

	public void refresh(View view) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// A tag of "true" means repeat, which becomes false for the task. Any other tag, or no
			// tag, gives true.
			String flag = view.getTag() == null ? null : view.getTag()
					.toString();
			boolean repeat = flag != null && "true".equals(flag);
			new QueryDayBookTask(this, !repeat).execute();
		} else {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reverses the given list in place, so the caller's list is reordered too. A null list shows a
	 * count of 0 and 0.00.
	 */
	public final void showDayRecords(List dayRecords) {
		double total = 0;
		if (dayRecords != null) {
			Collections.reverse(dayRecords);
			for (Map record : (List<Map>) dayRecords) {
				String tradeType = (String) record.get("TXNCD");
				// Only records whose TXNCD is "0200000000" add to the total, while the count
				// includes every record.
				if (tradeType.equals("0200000000")) {
					String amtStr = (String) record.get("TXNAMT");
					// After conversion, the last character is dropped and any "RMB" or "RBM" text
					// is removed before parsing. Anything non-numeric left over throws
					// NumberFormatException.
					amtStr = com.itron.a.d.a.a(amtStr);
					amtStr = amtStr.substring(0, amtStr.length() - 1).replace(
							"RMB", "").trim().replace("RBM", "").trim();
					total += Double.parseDouble(amtStr);
				}
			}
			// Formatting to two decimals and then splitting on the dot fills both text views. For
			// example, a total of 12.5 becomes "12.50", shown as "12." and "50".
			DecimalFormat df = new DecimalFormat("0.00");
			String totalStr = df.format(total);
			Log.i("DaybookActivity", total + "kkkkkkkkkkkkkkkkkkk" + totalStr);
			todayText.setText(String.valueOf(dayRecords.size()));
			moneyText.setText(totalStr.split("\\.")[0] + ".");
			centText.setText(totalStr.split("\\.")[1]);

			// The list view is looked up here. onTextChanged reuses it, or looks it up itself if
			// this has not run yet.
			recordListView = (ListView) findViewById(RUtil.getResId(this, "id", "lv"));

			recordAdapter = new DaybookAdapter(this, dayRecords);
			recordListView.setAdapter(recordAdapter);
		} else {
			todayText.setText("0");
			moneyText.setText("0.");
			centText.setText("00");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (dayRecords == null) {
			return;
		}
		searchText = s.toString();
		// The previous filtered list, which the old adapter still holds, is cleared before a new
		// one is built. That adapter is replaced below.
		if (filteredRecords != null) {
			filteredRecords.clear();
		}
		filteredRecords = new ArrayList();
		for (int i = 0; i < dayRecords.size(); i++) {
			Map record = (Map) dayRecords.get(i);
			String dateStr = (String) record.get("SYSDAT");
			// Each SYSDAT is parsed with this pattern and reformatted as "yyyy-MM-dd E HH:mm:ss".
			// Characters 5 to 9 of the result are the "MM-dd" part, which is matched against the
			// typed text.
			String dateSource = "yyyyMMddhhmmss";
			SimpleDateFormat dateFormatSource = new SimpleDateFormat(dateSource);
			Date sourceDate = null;
			try {
				sourceDate = dateFormatSource.parse(dateStr);
			} catch (ParseException e) {
				Log.e("DaybookAdapter", e.getMessage());
			}

			String dateTarget = "yyyy-MM-dd E HH:mm:ss";
			SimpleDateFormat dateFormatTarget = new SimpleDateFormat(
					dateTarget, Locale.CHINA);
			String targetDate = dateFormatTarget.format(sourceDate);
			targetDate = targetDate.substring(5, 10);
			// An empty search text matches every record, because indexOf("") returns 0.
			int index = targetDate.indexOf(searchText);
			if (index != -1) {
				filteredRecords.add(dayRecords.get(i));
			}
		}

		if (recordListView == null) {
			recordListView = (ListView) findViewById(RUtil.getResId(this, "id", "lv"));
		}
		recordAdapter = new DaybookAdapter(this, filteredRecords);
		recordListView.setAdapter(recordAdapter);
	}

	@Override
	public void onClick(View v) {
		// Clearing the text fires onTextChanged with an empty string, which brings back every
		// record.
		searchDateEdit.setText("");
	}

}
