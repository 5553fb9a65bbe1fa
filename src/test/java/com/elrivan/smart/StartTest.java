/*
 * Start-up tests: one runs the launcher flow to the login screen and checks that the first-run
 * flag was stored, the other checks that a failed version check still moves on to the guide.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.elrivan.smart.activity.GuideActivity;
import com.elrivan.smart.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Splash and version check, the first-run guide, then the login screen; the guide is not shown again. */
	@Test
	public void startReachesLoginThroughTheGuideOnce() {
		assertNotNull(AppStart.start());
		// "first" is read with a default of true, so false means the app stored false for it.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("aishua", 0).getBoolean("first", true));
	}

	/** The version check at the start moves on to the next screen even when the backend cannot be reached. */
	@Test
	public void startGoesOnWhenTheVersionCheckFails() {
		// The server address is pointed at port 1 on this machine, where the version request is
		// expected to fail to connect.
		AppConfig.serverUrl = "http://127.0.0.1:1/Vpm/";
		// The launch intent names the app's launcher activity, so the app starts as it does from
		// the home screen.
		Screens.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		assertEquals(GuideActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
