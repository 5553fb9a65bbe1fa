/*
 * A full-width popup whose content is a ListView. The record type, 1 to 4, is chosen once from the
 * class of the host screen. showAsDropDown opens the still-empty list and starts a HistoryTask,
 * which hands the records back through showHistory. Closing the popup in any way sets the anchor
 * button's icon back to icon_down.
 */
package com.elrivan.smart.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.PhoneRechargeAcitivity;
import com.elrivan.smart.activity.RepayCreditCardActivity;
import com.elrivan.smart.adapter.HistoryAdapter;
import com.elrivan.smart.task.HistoryTask;

import java.util.List;

/**
 * The history list that drops down under a screen's title row. Each time it opens it queries
 * the host's records: withdrawals (MyAccountActivity), repayments (RepayCreditCardActivity),
 * top-ups (PhoneRechargeAcitivity) or transfers (TransferActivity).
 */
public final class DropDownPopup extends PopupWindow {

	private final Activity activity;
	private final Button button;
	private final ListView listView;
	private final int type;

	public DropDownPopup(Activity activity, Button button) {
		// The last argument makes the popup focusable. Its width matches the parent and its height
		// follows the list.
		super(new ListView(activity), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.button = button;
		this.listView = (ListView) getContentView();
		// Any host that is none of the three listed screens gets type 4. The same code goes to
		// both HistoryTask and HistoryAdapter.
		if (activity instanceof MyAccountActivity) {
			type = 1;
		} else if (activity instanceof RepayCreditCardActivity) {
			type = 2;
		} else if (activity instanceof PhoneRechargeAcitivity) {
			type = 3;
		} else {
			type = 4;
		}
		listView.setBackgroundColor(Color.WHITE);
		// A background lets a touch outside the list close it; the button then points down again.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The drawable is looked up by name through ResourceUtil, which gives 0 if the
				// name is missing.
				DropDownPopup.this.button.setBackgroundResource(ResourceUtil.getResId(DropDownPopup.this.activity, "drawable", "icon_down"));
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		// A new task is started each time the popup opens, so the list is reloaded on every open.
		// The old adapter stays in place until showHistory replaces it.
		new HistoryTask(activity, this, type).execute();
	}

	/** Shows the records HistoryTask got; called on the UI thread. */
	public void showHistory(List list) {
		listView.setAdapter(new HistoryAdapter(activity, list, type));
	}
}
