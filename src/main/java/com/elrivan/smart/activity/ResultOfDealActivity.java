/*
 * Shows the outcome of a transaction, taken from the launching intent. A true result extra changes
 * the screen only when AppConfig.swipeFrom names the card-swipe flow; it then shows success, the
 * amount from the cash extra and a 完成 button. A false or missing result shows failure with the msg
 * extra and a 返回 button. onClick decides what to do from the button's current label, so the text
 * set in onCreate acts as the screen's state.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 交易信息回显
 */
public class ResultOfDealActivity extends Activity implements OnClickListener {

	private Button actionButton;
	/**
	 * Log number from the LOGNO extra, handed to TicketActivity when the user chooses to send a
	 * receipt.
	 */
	String logNo;

	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getId(this, "layout", "result_of_deal"));
		actionButton = (Button) findViewById(ResourceUtil.getId(this, "id", "button"));
		actionButton.setOnClickListener(this);
		// Defaults to false, so an intent without the result extra shows the failure view.
		boolean result = getIntent().getBooleanExtra("result",false);
		
		String msg = getIntent().getStringExtra("msg");
		System.out.println("result msg******"+msg);
		if (result) {
			// For a successful result from any other flow, no view is changed here and the
			// layout's own content stays.
			if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {//刷卡交易
				logNo=getIntent().getStringExtra("LOGNO").toString();
				ImageView imgView = (ImageView) this.findViewById(ResourceUtil.getId(this, "id",
						"img"));
				imgView.setImageResource(ResourceUtil.getId(this, "drawable", "success"));
				TextView textView = (TextView) this.findViewById(ResourceUtil.getId(this, "id",
						"text"));
				textView.setText("交易成功!");
				textView = (TextView) this.findViewById(ResourceUtil.getId(this, "id", "detail"));
				textView.setText("交易金额:"
						+ getIntent().getStringExtra("cash") + "元");
				actionButton.setText("完成");
			}
		} else {
			ImageView imgView = (ImageView) this.findViewById(ResourceUtil.getId(this, "id",
					"img"));
			imgView.setImageResource(ResourceUtil.getId(this, "drawable", "failed"));
			TextView textView = (TextView) this.findViewById(ResourceUtil.getId(this, "id",
					"text"));
			textView.setText("交易失败!");
			textView = (TextView) this.findViewById(ResourceUtil.getId(this, "id", "detail"));
			textView.setText(getIntent().getStringExtra("msg"));
			actionButton.setText("返回");
		}
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		// On 完成 the user is asked about an electronic receipt: sending opens TicketActivity and
		// keeps this screen, not sending closes it. Any other label does nothing.
		if (button.getText().toString().equals("完成")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否需要发送电子小票?");
			builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ResultOfDealActivity.this,TicketActivity.class);
					intent.putExtra("logNo", logNo);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("不发送", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else if (button.getText().toString().equals("返回")) {
			finish();
		}
	}
}
