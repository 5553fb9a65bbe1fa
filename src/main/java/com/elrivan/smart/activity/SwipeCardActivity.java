/*
 * Collection screen. onCreate listens for headset plugs and starts SwipeRateTask, which stores the
 * rates in rateList. Pressing sure checks the network, amount, rates and AppConfig.authStatus,
 * then confirms the amount. startSwipe checks the Spos reader, stores the source and the chosen
 * rate's IDFID in AppConfig, and opens DectectDeviceActivity. Its result is broadcast on success
 * and always shown on ResultOfDealActivity.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.activity.devicecheck.DectectDeviceActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.task.SwipeRateTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 刷卡收款: the first tab. Takes an amount and a rate, swipes through DectectDeviceActivity and
 * shows the signed sale in ResultOfDealActivity.
 */
public class SwipeCardActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows are maps holding RATENAM and IDFID; spinner positions match list indexes, and
	 * startSwipe relies on that.
	 */
	public List rateList;
	private Spinner rateSpinner;
	private EditText cashSumEdit;
	private Button sureButton;
	String cashSum;
	/**
	 * Changed only by headsetReceiver; ACTION_HEADSET_PLUG is a sticky broadcast, so registering
	 * delivers the current state at once.
	 */
	boolean headsetPlugged = false;

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A plug event sets the flag only for state 1, and any other action, such as becoming
			// noisy, clears it.
			headsetPlugged = Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
					&& intent.getIntExtra("state", 0) == 1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "swipe_card"));
		rateSpinner = (Spinner) findViewById(ResourceUtil.getResId(this, "id", "rateSp"));
		cashSumEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "cashSum"));
		sureButton = (Button) findViewById(ResourceUtil.getResId(this, "id", "sureBtn"));
		sureButton.setOnClickListener(this);
		// A failed registration is swallowed, which leaves headsetPlugged false.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headsetReceiver, filter);
		} catch (Exception e) {
		}
		// Rates load asynchronously; until they arrive, rateList is null and a press on sure is
		// refused with the no-rate toast.
		new SwipeRateTask(this).execute();
	}

	/**
	 * Shows the rates SwipeRateTask stored in rateList; the selected one is sent as IDFID.
	 */
	public void refreshRates() {
		// Names keep the list's order, so spinner position n is rateList entry n.
		List names = new ArrayList();
		for (Object rate : rateList) {
			names.add(((Map) rate).get("RATENAM"));
		}
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateSpinner.setAdapter(adapter);
	}

	public void daybook(View v) {
		startActivity(new Intent(this, DaybookActivity.class));
	}

	@Override
	public void onClick(View v) {
		// With no network, a dialog that cannot be cancelled offers the wireless settings, and
		// nothing else happens.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络设置");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			builder.show();
			return;
		}
		cashSum = cashSumEdit.getText().toString();
		// Checks run in order and the first failure wins. Only an empty amount is refused here,
		// and authStatus values 6, 3 and 5 each block the swipe with their own message, while any
		// other value lets it through.
		if (cashSum.equals("")) {
			Toast.makeText(this, "请输入收款金额", Toast.LENGTH_SHORT).show();
		} else if (rateList == null || rateList.isEmpty()) {
			Toast.makeText(this, "该商户尚未配置扣率，请联系客服!", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("6")) {
			Toast.makeText(this, "请先实名认证", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("3")) {
			Toast.makeText(this, "实名认证未通过，请重新实名认证", Toast.LENGTH_SHORT).show();
		} else if (AppConfig.authStatus.equals("5")) {
			Toast.makeText(this, "实名认证正在审核中", Toast.LENGTH_SHORT).show();
		} else {
			// The swipe starts only from the positive button of this confirm dialog.
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("收款金额为" + cashSum + "元")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startSwipe();
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	private void startSwipe() {
		// Only Spos needs the audio-jack reader plugged in; the other reader types go straight on.
		if (AppConfig.posType.equals("Spos") && !headsetPlugged) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请插入刷卡器")
					.setPositiveButton("确定", null).show();
			return;
		}
		AppConfig.swipeFrom = "SwipeCardActivity";
		// The selected spinner position indexes rateList directly, for example position 2 takes
		// the IDFID of the third rate.
		AppConfig.rateId = (String) ((Map) rateList.get(rateSpinner
				.getSelectedItemPosition())).get("IDFID");
		Intent intent = new Intent(this, DectectDeviceActivity.class);
		intent.putExtra("amount", cashSum);
		intent.putExtra("from", "SwipeCardActivity");
		// Request code 100 is the code onActivityResult matches.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or any other result shows nothing. A missing "result" extra counts as failure,
		// but the result screen still opens.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				Intent mIntent = new Intent();
				// Success is announced with this app-wide action before the result screen opens.
				mIntent.setAction("com.aichuang.aishua.dealsuccessful");
				sendBroadcast(mIntent);
			}
			Intent intent = new Intent(this, ResultOfDealActivity.class);
			intent.putExtra("result", result);
			intent.putExtra("LOGNO", data.getStringExtra("LOGNO"));
			intent.putExtra("msg", data.getStringExtra("msg"));
			intent.putExtra("cash", cashSum);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press asks; auto-repeats are passed to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("确认退出程序么？")
					.setPositiveButton("确定",
							new SwipeCardFinishListener(this))
					.setNegativeButton("取消",
							new SwipeCardDismissListener(this))
					.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(headsetReceiver);
	}
}
