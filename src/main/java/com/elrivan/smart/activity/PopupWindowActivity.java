/*
 * Displays the "popup_window" layout, resolved by name, and holds no state or handlers.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elrivan.smart.util.ResourceUtil;

public class PopupWindowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "popup_window"));
	}

}
