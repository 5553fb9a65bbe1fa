/*
 * Test helpers that drive the app's real activities under Robolectric. startBackend points the
 * app's server addresses at a local Backend, and open builds an activity from an intent. waitFor
 * advances the main looper and fake clock while the test thread sleeps, so work on other threads
 * can finish; nextStarted, finished and toast are waitFor with different probes. login and
 * swipeAndPin chain these steps into whole user flows, which read static state in AppConfig and
 * Card, so resetReader and startBackend must run before the screens that use it.
 */
package com.elrivan.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sim.Card;

/** Drives screens under Robolectric as Android would: starts what the app starts and lets its tasks and timers run. */
public final class Screens {

	private Screens() {
	}

	/** Starts the backend stand-in on this machine and points the app at it. */
	public static Backend startBackend() {
		Backend backend;
		try {
			// Port 0 lets the system pick a free port; port() then reports the one chosen.
			backend = Backend.start(0);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		String url = "http://127.0.0.1:" + backend.port() + "/Vpm/";
		AppConfig.serverUrl = url;
		AppConfig.cardServerUrl = url;
		AppConfig.pageServerUrl = url;
		return backend;
	}

	/** Creates, starts and resumes the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component name, so the intent must name a
			// component, or getComponent() is null here.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume, so the views exist and onCreate and onResume
			// have run before the test touches the activity.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper, the clock and background tasks run until the app starts an activity, and returns its intent. */
	public static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each started activity is handed
		// out once and the next call waits for a newer one.
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Lets the app run until the activity has finished. */
	public static void finished(Activity activity) {
		waitFor(() -> activity.isFinishing() ? activity : null);
	}

	public interface Probe<T> {
		T get();
	}

	/** Runs the main looper, 100 ms of clock at a time, until the probe gives a value (20 s at most). */
	public static <T> T waitFor(Probe<T> probe) {
		// The 20 s limit is on the real clock, so a stuck test ends after 20 s of wall time
		// however much fake time has passed.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the fake clock 100 ms and runs the main-looper tasks due by then; a
			// task the app posts 250 ms ahead runs on the third pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = probe.get();
			if (value != null) {
				return value;
			}
			try {
				// The real sleep gives background threads, such as HTTP calls to the Backend, time
				// to post their results before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Logs in through the login screen, as the user does, and returns the intent of the screen it opens. */
	public static Intent login(String phone, String password) {
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, "phoneno", phone);
		type(login, "password", password);
		// The button is found by its shown text, so a changed label fails here with the screen's
		// visible texts in the message.
		click(login, "登录");
		return nextStarted();
	}

	/** A fresh reader state, as after the app's start: the card reader plugged in with the default card, no device signed in. */
	public static void resetReader() {
		// These fields are static and outlive one test, so they are set back to a known start.
		Card.present = true;
		Card.chip = false;
		Card.pan = "6222020200112233445";
		AppConfig.signedIn = false;
		AppConfig.swipeFrom = "";
		AppConfig.repayCardNo = null;
		AppConfig.repayPhone = null;
		AppConfig.ksn = null;
		AppConfig.track = null;
		AppConfig.cardNo = null;
		AppConfig.cardSeqNo = null;
		AppConfig.isIcCard = false;
		AppConfig.cswiper = null;
		AppConfig.cswiperController = null;
	}

	/** Opens the reader screen, lets the reader (and the device sign-in) run to the PIN screen, and types the PIN there. */
	public static Activity swipeAndPin(Intent detectIntent, String pin) {
		Activity detect = open(detectIntent);
		Intent pinIntent = nextStarted();
		Activity pinScreen = open(pinIntent);
		// The PIN field is touched at (1, 1), inside its top-left corner, before any key is
		// tapped.
		tap(pinScreen.findViewById(ResourceUtil.getId(pinScreen, "id", "pwdTxt")), 1, 1);
		KeyboardView keys = pinScreen.findViewById(ResourceUtil.getId(pinScreen, "id", "keyboard_view"));
		for (char digit : pin.toCharArray()) {
			// A digit with no key of that label is skipped without error.
			for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
				if (String.valueOf(digit).equals(String.valueOf(key.label))) {
					// Taps the key's middle in keyboard coordinates: a key at x 0, y 40, 120 wide
					// and 80 high is tapped at 60, 80.
					tap(keys, key.x + key.width / 2, key.y + key.height / 2);
				}
			}
		}
		click(pinScreen, "确定");
		// The reader screen stays open and is returned so the test can inspect it after the PIN
		// screen's result arrives.
		returnResult(detect, pinIntent, pinScreen);
		return detect;
	}

	/** A finger's tap at x, y on the view. */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share down time t, with the up 50 ms later, so the view sees one short press
		// at a single point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs any click handling the view posted instead of running at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the view with that id name. */
	public static void type(Activity activity, String id, String text) {
		((TextView) activity.findViewById(ResourceUtil.getId(activity, "id", id))).setText(text);
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	public static void returnResult(Activity parent, Intent started, Activity child) {
		finished(child);
		// The two activities were built separately, so receiveResult passes the child's code and
		// data to the parent's onActivityResult by hand.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The text of the latest toast, once one is shown. */
	public static String toast() {
		return waitFor(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Presses the visible view that shows the text, as a user would. */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " on " + describe(activity));
		}
		// performClick calls the click listener directly with no touch events, unlike tap.
		view.performClick();
	}

	/**
	 * Depth-first, in child order; the first visible TextView whose text equals text exactly wins.
	 */
	private static View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Buttons match too, being TextViews; contentEquals compares the characters, so styled
		// text still matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity's name and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Uses the same order and visibility rule as find, so describe lists exactly the texts click
	 * could have matched.
	 */
	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
