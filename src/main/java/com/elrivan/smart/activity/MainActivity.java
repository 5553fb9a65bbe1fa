/*
 * Hosts five tabs, each backed by its own activity, and switches between them from a RadioGroup
 * whose button ids are resolved by name at run time. On creation it also copies the Session
 * account id into the "aishua" preferences under "PHONENUMBER", where ReferenceActivity reads it
 * back.
 */
package com.elrivan.smart.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.elrivan.smart.activity.tools.ToolsActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ResourceUtil;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost tabHost;
	private Intent tabIntent = new Intent();
	public static boolean activeFlag = false;

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {

		// Ids are looked up through ResourceUtil on every change, and a checked id matching none
		// of the five names leaves the current tab as it is.
		if (id == ResourceUtil.getResId(this, "id", "swipecard")) {
			tabHost.setCurrentTabByTag("swipecard");
		} else if (id == ResourceUtil.getResId(this, "id", "tools")) {
			tabHost.setCurrentTabByTag("tools");
		} else if (id == ResourceUtil.getResId(this, "id", "vendor")) {
			tabHost.setCurrentTabByTag("vendor");
		} else if (id == ResourceUtil.getResId(this, "id", "takecash")) {
			tabHost.setCurrentTabByTag("takecash");
		} else if (id == ResourceUtil.getResId(this, "id", "manage")) {
			tabHost.setCurrentTabByTag("manage");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "main"));

		SharedPreferences preferences = getSharedPreferences("aishua", MODE_PRIVATE);
		String phoneNumber = Session.getInstance().getAccountId();
		// commit() writes synchronously, so the number is stored before any tab activity below is
		// created.
		preferences.edit().putString("PHONENUMBER", phoneNumber).commit();

		tabHost = getTabHost();
		// Each tag given to newTabSpec must equal the string used in onCheckedChanged, or that
		// radio button will not reach its tab.
		tabHost.addTab(tabHost
				.newTabSpec("swipecard")
				.setIndicator("swipecard")
				.setContent(
						new Intent(this, SwipeCardActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tools").setIndicator("tools")
				.setContent(new Intent(this, ToolsActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("vendor")
				.setIndicator("vendor")
				.setContent(
						new Intent(this, VendorActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("takecash")
				.setIndicator("takecash")
				.setContent(
						new Intent(this, MyAccountActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("manage")
				.setIndicator("manage")
				.setContent(new Intent(this, ManageActivity.class)));

		// The listener is attached only after all five tabs exist, so any tag it selects is
		// already registered.
		RadioGroup radiogroup = (RadioGroup) findViewById(ResourceUtil.getResId(this, "id", "radiogroup"));
		radiogroup.setOnCheckedChangeListener(this);
	}
}
