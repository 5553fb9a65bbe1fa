/*
 * Drives card jobs through the real screens under Robolectric, against a new local backend for
 * each test. Each helper logs in as the merchant bound to a reader kind and sets the simulated
 * card in sim.Card. It then walks the tools or swipe tab through the reader and PIN, and hands
 * each started activity's result back to its starter, innermost first. sale() also keeps the
 * fields sent to the signature screen in signed, which the time test reads after each call. Card,
 * the reader and the default time zone are shared static state: every test resets the reader, and
 * the time test puts back the zone it changes.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrivan.smart.activity.ShowSignatureActivity;
import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.activity.tools.ToolsActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import sim.Card;

/** Jobs 8 and 9 (sale with signature, card balance) and the PIN refusal, on each reader kind, from screen to result. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleTest {

	/** A reader kind: the merchant bound to it, its reader id (backend-data.txt) and whether the card is read by its chip. */
	private enum Kind {
		/**
		 * XPOS and XPOS_CHIP share merchant and reader id and differ only in chip, which loginAt
		 * copies into Card.chip. In these tests PIN 123456 gives a 5000.00 balance on every kind.
		 */
		SPOS("13800000001", "5350000000000001", false), XPOS("13800000002", "5850000000000002", false),
		XPOS_CHIP("13800000002", "5850000000000002", true), BPOS("13800000003", "4250000000000003", false);

		final String phone;
		final String ksn;
		final boolean chip;

		Kind(String phone, String ksn, boolean chip) {
			this.phone = phone;
			this.ksn = ksn;
			this.chip = chip;
		}
	}

	private Backend backend;
	/** The request fields the last sale() handed to the signature screen. */
	private Map<?, ?> signed;

	@Before
	public void setUp() {
		// A new backend for each test is what lets sold() expect the day's first LOGNO.
		// resetReader clears the reader state an earlier test left behind.
		backend = Screens.startBackend();
		Screens.resetReader();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void saleOnSpos() {
		sold(sale(Kind.SPOS, "123456"));
	}

	@Test
	public void saleOnXposStripe() {
		sold(sale(Kind.XPOS, "123456"));
	}

	@Test
	public void saleOnXposChip() {
		sold(sale(Kind.XPOS_CHIP, "123456"));
	}

	@Test
	public void saleOnBpos() {
		sold(sale(Kind.BPOS, "123456"));
	}

	@Test
	public void balanceOnSpos() {
		assertEquals("￥5000.00元", balance(Kind.SPOS, "123456"));
	}

	@Test
	public void balanceOnXposStripe() {
		assertEquals("￥5000.00元", balance(Kind.XPOS, "123456"));
	}

	@Test
	public void balanceOnXposChip() {
		assertEquals("￥5000.00元", balance(Kind.XPOS_CHIP, "123456"));
	}

	@Test
	public void balanceOnBpos() {
		assertEquals("￥5000.00元", balance(Kind.BPOS, "123456"));
	}

	// Once signed in, the next swipe skips the sign-in: SwipeWaitThread (Xpos) and KeyLoadThread (Bpos) with the keys it gave.
	@Test
	public void signedInXposSwipesAgain() {
		// The first query performs the reader's sign-in, so only the second, asserted query runs
		// on the signed-in path.
		balance(Kind.XPOS, "123456");
		assertEquals("￥5000.00元", balance(Kind.XPOS, "123456"));
	}

	@Test
	public void signedInBposSwipesAgain() {
		balance(Kind.BPOS, "123456");
		assertEquals("￥5000.00元", balance(Kind.BPOS, "123456"));
	}

	// A balance of a few fen shows its yuan and its two decimals.
	@Test
	public void balanceOfAFewFenShowsBothDecimals() {
		Activity tools = Screens.open(new Intent(loginAt(Kind.SPOS), ToolsActivity.class));
		Screens.click(tools, "余额查询");
		Activity query = Screens.open(Screens.nextStarted());
		Screens.click(query, "查询余额");
		// The reader screen is skipped: the query screen is handed a result whose blanace extra is
		// 5 straight away. 5 fen must show as ￥0.05元, with both decimals kept.
		shadowOf(query).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("blanace", "5"));
		assertEquals("￥0.05元", ((TextView) query.findViewById(ResourceUtil.getId(query, "id", "account"))).getText().toString());
	}

	// Back on the signature preview, with nothing being sent, returns to the signature pad.
	@Test
	public void backOnTheSignaturePreviewClosesIt() {
		// An empty map gives a preview with no request fields, so nothing is being sent when back
		// is pressed.
		Activity show = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ShowSignatureActivity.class).putExtra("map", new HashMap<>()));
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(show.isFinishing());
	}

	// A wrong PIN: each kind's own swipe task brings the backend's refusal back to the balance screen's dialog.
	@Test
	public void wrongPinRefusedOnSpos() {
		assertEquals("密码错误", balance(Kind.SPOS, "111111"));
	}

	@Test
	public void wrongPinRefusedOnXposStripe() {
		assertEquals("密码错误", balance(Kind.XPOS, "111111"));
	}

	@Test
	public void wrongPinRefusedOnBpos() {
		assertEquals("密码错误", balance(Kind.BPOS, "111111"));
	}

	// The Bpos reader screen holds the media volume at its maximum while the reader is in use, and puts back the one it found.
	@Test
	public void bposReaderScreenHoldsTheVolumeAtItsMaximum() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The starting volume 3 is the value expected back once 返回 leaves the reader screen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Activity tools = Screens.open(new Intent(loginAt(Kind.BPOS), ToolsActivity.class));
		Screens.click(tools, "余额查询");
		Activity query = Screens.open(Screens.nextStarted());
		Screens.click(query, "查询余额");
		Activity detect = Screens.open(Screens.nextStarted());
		// The intent the reader screen started is only taken off the started list, not opened,
		// while the volume is read.
		Screens.nextStarted();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Screens.click(detect, "返回");
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// A device sign-in that fails shows its text and ends the reader screen, whichever sign-in task asked (ParamEncoder answers both).
	@Test
	public void failedSignInEndsTheReaderScreen() {
		Activity tools = Screens.open(new Intent(loginAt(Kind.XPOS), ToolsActivity.class));
		// Port 1 on the loopback is set after login, so only the reader's sign-in request goes
		// there and fails. The screen is expected to finish and toast the network error.
		AppConfig.serverUrl = "http://127.0.0.1:1/Vpm/";
		Screens.click(tools, "余额查询");
		Activity query = Screens.open(Screens.nextStarted());
		Screens.click(query, "查询余额");
		Screens.finished(Screens.open(Screens.nextStarted()));
		assertEquals("网络连接出错，请检查您的网络", Screens.toast());
	}

	// A sale is posted only after the signature: SignatureTask brings the refusal (the same for every kind) to the result screen.
	@Test
	public void wrongPinRefusesTheSignedSale() {
		String shown = Screens.describe(Screens.open(sale(Kind.BPOS, "111111")));
		assertTrue(shown, shown.contains("交易失败!") && shown.contains("密码错误"));
	}

	// An afternoon sale sends its time (TTXNTM, and the chip's 9F21) on the 24-hour clock, whichever kind's task builds it.
	@Test
	public void afternoonSaleSendsTheTimeOnTheTwentyFourHourClock() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now half past three in the afternoon
		TimeZone.setDefault(new SimpleTimeZone((int) (55800000L - System.currentTimeMillis() % 86400000L), "PM"));
		try {
			for (Kind kind : Kind.values()) {
				// setUp resets the reader only once per test, so each kind's sale gets its own
				// reset here.
				Screens.resetReader();
				sale(kind, "123456");
				String time = (String) signed.get("TTXNTM"), chip = (String) signed.get("ICDAT");
				// An hour of 15 shows the 24-hour clock, where a 12-hour format would give 03. The
				// chip data must contain 9F21 followed by 03 and 15, checked only for chip kinds.
				assertTrue(kind + " " + time + " " + chip, time.startsWith("15") && (!kind.chip || chip.contains("9F210315")));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Swipe tab: amount and rate, reader, PIN, two-stroke signature and SignatureTask; gives the result screen's intent. */
	private Intent sale(Kind kind, String pin) {
		SwipeCardActivity swipe = Screens.open(new Intent(loginAt(kind), SwipeCardActivity.class));
		// Waits until swipe.rateList is set, so the amount and 刷卡收款 act on a screen whose rates
		// have loaded.
		Screens.waitFor(() -> swipe.rateList);
		Screens.type(swipe, "cashSum", "50");
		Screens.click(swipe, "刷卡收款");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent detectIntent = Screens.nextStarted();
		Activity detect = Screens.swipeAndPin(detectIntent, pin);
		Intent signIntent = Screens.nextStarted();
		// The request fields are read from the signature screen's intent before that screen opens,
		// so the time test can inspect them.
		signed = (Map<?, ?>) signIntent.getSerializableExtra("map");
		Activity sign = Screens.open(signIntent);
		View pad = sign.findViewById(ResourceUtil.getId(sign, "id", "signature"));
		// Two crossing strokes give the pad a signature to save before 确定 is pressed.
		stroke(pad, 10, 10, 60, 40);
		stroke(pad, 20, 50, 80, 20);
		Screens.click(sign, "确定");
		Intent showIntent = Screens.nextStarted();
		Activity show = Screens.open(showIntent);
		Screens.click(show, "提交");
		// Results unwind innermost first: preview to pad, pad to reader screen, reader screen to
		// swipe tab, each to the activity that started it. The swipe tab then starts the result
		// screen, whose intent is returned.
		Screens.returnResult(sign, showIntent, show);
		Screens.returnResult(detect, signIntent, sign);
		Screens.returnResult(swipe, detectIntent, detect);
		return Screens.nextStarted();
	}

	/** The result screen shows the sale's success, with the first LOGNO the backend gives today. */
	private static void sold(Intent result) {
		String shown = Screens.describe(Screens.open(result));
		assertTrue(shown, shown.contains("交易成功!") && shown.contains("交易金额:50元"));
		// Because each test has a new backend, this sale is its first of the day, numbered as
		// today's yyyyMMdd followed by 000001.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "000001", result.getStringExtra("LOGNO"));
	}

	/** Tools tab, balance query, reader, PIN: the balance shown, or the refusal the dialog shows. */
	private String balance(Kind kind, String pin) {
		Activity tools = Screens.open(new Intent(loginAt(kind), ToolsActivity.class));
		Screens.click(tools, "余额查询");
		Activity query = Screens.open(Screens.nextStarted());
		Screens.click(query, "查询余额");
		Intent detectIntent = Screens.nextStarted();
		Screens.returnResult(query, detectIntent, Screens.swipeAndPin(detectIntent, pin));
		String shown = ((TextView) query.findViewById(ResourceUtil.getId(query, "id", "account"))).getText().toString();
		// An empty account field means no balance came back. The refusal is then the latest alert
		// dialog's message, e.g. 密码错误 for PIN 111111.
		return shown.isEmpty() ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString() : shown;
	}

	/** Logs in as the merchant bound to the kind's reader, with that reader plugged into the jack and a card ready. */
	private static Context loginAt(Kind kind) {
		// Card.ksn and Card.chip are static, so the reader kind stays set for later screens until
		// the next loginAt.
		Card.ksn = kind.ksn;
		Card.chip = kind.chip;
		Screens.login(kind.phone, "123456");
		// The plug broadcast is sticky, so a reader screen that registers for ACTION_HEADSET_PLUG
		// later still receives state 1 at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		return RuntimeEnvironment.getApplication();
	}

	private static void stroke(View pad, float x1, float y1, float x2, float y2) {
		// All four events share the down time t and follow in 20 ms steps through the stroke's
		// midpoint, ending with ACTION_UP at the end point.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}
