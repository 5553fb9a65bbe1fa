/*
 * Runs the app from a cold start. The local backend is brought up, then Android's launcher intent
 * for this package is opened. Each activity the current one starts is followed and printed until a
 * LoginActivity is reached, and the test checks that the walk ends there.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.elrivan.smart.activity.GuideActivity;
import com.elrivan.smart.activity.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: the backend stand-in on 127.0.0.1, then the app as Android starts it (SafeApplication, then the
 * launcher intent), printing each screen it reaches up to the login screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Starts the app and returns the login screen it reaches. */
	public static LoginActivity start() {
		Screens.startBackend();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Screens.open(launcher);
		System.out.println(Screens.describe(screen));
		// Every screen before the login is expected to start the next one. On the guide screen
		// 开始使用 is pressed first, and only then is the next started intent taken and opened.
		while (!(screen instanceof LoginActivity)) {
			if (screen instanceof GuideActivity) {
				Screens.click(screen, "开始使用");
			}
			screen = Screens.open(Screens.nextStarted());
			System.out.println(Screens.describe(screen));
		}
		return (LoginActivity) screen;
	}

	@Test
	public void run() {
		assertEquals(LoginActivity.class, start().getClass());
	}
}
