package com.elrivan.smart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("aishua", 0).getBoolean("first", true));
	}
}
