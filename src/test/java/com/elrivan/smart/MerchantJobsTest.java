/*
 * Exercises the merchant screens against a new local backend, with a Spos reader id and a present
 * card set in sim.Card. MerchantInfo's public static fields are cleared before each test so that
 * no merchant's data carries into the next. Most checks read views through text(), which waits
 * until the view shows non-empty text, so asynchronous loads need no separate wait. sale() posts a
 * signed sale straight through SignatureTask from a bare host activity to put receipts on the
 * backend, which the day-book and receipt tests then read. Screens are chained by opening each
 * started intent and handing results back innermost first.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.CollectDepositeActivity;
import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.activity.MerchantInfo;
import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.ReferenceActivity;
import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.task.SignatureTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The merchant jobs: status tab, real-name authentication, my account and withdrawal, day book, receipts. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

	/**
	 * The Robolectric application, used to start screens and resolve view ids.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;

	@Before
	public void setUp() throws IllegalAccessException {
		backend = Screens.startBackend();
		sim.Card.present = true;
		sim.Card.ksn = "5350000000000001";
		// Reflection clears every public field, booleans to false and all others to null. Passing
		// null as the target works only because these fields are static.
		for (Field f : MerchantInfo.class.getFields()) {
			f.set(null, f.getType() == boolean.class ? (Object) false : null);
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Job 16: the merchant tab shows the status and opens authentication, deposit and reference. */
	@Test
	public void vendorTabShowsStatusAndOpensItsScreens() {
		Screens.login("13800000005", "123456");
		VendorActivity vendor = Screens.open(new Intent(app, VendorActivity.class));
		assertEquals("您尚未进行认证，请尽快提交实名资料！", text(vendor, "statusText"));
		// 0xffff0000 is opaque red as an ARGB int, the status colour shown for an unauthenticated
		// merchant.
		assertEquals(0xffff0000, vendor.statusLabel.getCurrentTextColor());
		Screens.click(vendor, "实名认证");
		// started() takes the next started intent, so each click's target is checked in the order
		// the buttons are pressed.
		assertEquals(AuthInfoActivity1.class.getName(), started());
		Screens.click(vendor, "收取押金");
		assertEquals(CollectDepositeActivity.class.getName(), started());
		Screens.click(vendor, "参考信息");
		assertEquals(ReferenceActivity.class.getName(), started());
	}

	/** Jobs 17-20: an unauthenticated merchant reads the reader's id, fills steps 1-3 and is then under review. */
	@Test
	public void realNameAuthenticationEndToEnd() throws Exception {
		Screens.login("13800000005", "123456");
		// This reader id is the one the Xpos chip row should read into posNo below.
		sim.Card.ksn = "5850000000000005";
		AuthInfoActivity1 step1 = Screens.open(new Intent(app, AuthInfoActivity1.class));
		// Waits until the loading dialog closes before the fields are typed.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
		Screens.type(step1, "userName", "王芳");
		Screens.type(step1, "IDNumber", "110101199003078048");
		Screens.type(step1, "merName", "清河书店");
		Screens.type(step1, "merAddr", "北京市海淀区清河路5号");
		Screens.click(step1, "获取终端号");
		Intent listIntent = Screens.nextStarted();
		Activity list = Screens.open(listIntent);
		ListView types = (ListView) list.findViewById(id("deviceTypeList"));
		// The row at position 1 is built through the adapter so its label can be checked before it
		// is picked.
		assertEquals("芯片XPOS刷卡器", text(types.getAdapter().getView(1, null, types), "typeTxt"));
		types.performItemClick(null, 1, 1);
		Intent readIntent = Screens.nextStarted();
		Activity reader = Screens.open(readIntent);
		Screens.returnResult(list, readIntent, reader);
		Screens.returnResult(step1, listIntent, list);
		assertEquals("5850000000000005", text(step1, "posNo"));

		Screens.click(step1, "下一步");
		Intent step2Intent = Screens.nextStarted();
		// Port 1 makes step 2's bank list fail to load, so 下一步 finds the form incomplete even with
		// the card and branch typed.
		AppConfig.serverUrl = "http://127.0.0.1:1/Vpm/";
		Activity noBanks = Screens.open(step2Intent);
		Screens.type(noBanks, "cardNo", "6222020200556677881");
		Screens.type(noBanks, "branchBankName", "工商银行清河支行");
		Screens.click(noBanks, "下一步");
		assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With the backend's own port back, step 2 is opened again from the same intent and this
		// time loads its banks.
		AppConfig.serverUrl = "http://127.0.0.1:" + backend.port() + "/Vpm/";
		Activity step2 = Screens.open(step2Intent);
		Spinner banks = (Spinner) step2.findViewById(id("bankSp"));
		Screens.waitFor(() -> banks.getSelectedView());
		// Idling lets the spinner's posted selection settle before the selected item is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("中国工商银行北京分行", banks.getSelectedItem());
		assertEquals("王芳", text(step2, "accountName"));
		Screens.type(step2, "cardNo", "6222020200556677881");
		Screens.type(step2, "branchBankName", "工商银行清河支行");
		Screens.click(step2, "下一步");
		Intent step3Intent = Screens.nextStarted();
		Activity step3 = Screens.open(step3Intent);
		// The provider must be registered before the first photo, because the camera result is
		// scanned through MediaStore's authority.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		for (String pic : new String[] { "userImg", "IDImg1", "IDImg2", "cardImg" }) {
			step3.findViewById(id(pic)).performClick();
			Intent camera = Screens.nextStarted();
			Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (InputStream in = Backend.class.getResourceAsStream("/backend/terminal.png")) {
				// The test acts as the camera, writing the PNG resource to the file the screen
				// named in EXTRA_OUTPUT.
				Files.write(new File(photo.getPath()).toPath(), in.readAllBytes());
			}
			// RESULT_OK with null data, like a camera that wrote to the given output, leaves the
			// screen to read the file itself.
			shadowOf(step3).receiveResult(camera, Activity.RESULT_OK, null);
			Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
		}
		Screens.click(step3, "提交");
		assertEquals("认证信息已提交，请等待审核", Screens.toast());
		// Step 3's result goes to step 2 and step 2's to step 1, after which step 1 must finish.
		Screens.returnResult(step2, step3Intent, step3);
		Screens.returnResult(step1, step2Intent, step2);
		Screens.finished(step1);

		VendorActivity vendor = Screens.open(new Intent(app, VendorActivity.class));
		// After submission the backend reports the merchant as under review, no longer
		// unauthenticated.
		assertEquals("实名认证正在审核中！", text(vendor, "statusText"));
	}

	/** Issue 5's MerchantInfo join: a merchant's real-name data on record shows in step 1's fields, locked. */
	@Test
	public void recordedRealNameDataFillsStep1() {
		Screens.login("13800000001", "123456");
		AuthInfoActivity1 step1 = Screens.open(new Intent(app, AuthInfoActivity1.class));
		assertEquals("张伟", text(step1, "userName"));
		assertEquals("110101198001010011", text(step1, "IDNumber"));
		assertEquals("星河便利店", text(step1, "merName"));
		assertEquals("北京市朝阳区建国路1号", text(step1, "merAddr"));
		assertEquals("5350000000000001", text(step1, "posNo"));
		// Recorded data is shown disabled; userName is checked for all the locked fields.
		assertFalse(step1.findViewById(id("userName")).isEnabled());
	}

	/** Job 15: balance and bank details; a fast withdrawal takes amount and fee off the balance and shows in the history. */
	@Test
	public void myAccountWithdrawalLowersBalanceAndIsListed() {
		Screens.login("13800000001", "123456");
		// A controller, rather than Screens.open, keeps the lifecycle in hand for the pause and
		// resume below.
		ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity account = controller.get();
		assertEquals("￥1250.00", text(account, "myBalance"));
		assertEquals("星河便利店", text(account, "MERNAM"));
		assertEquals("6222020200998877661", text(account, "bankNoTxt"));
		assertEquals("工商银行建国路支行", text(account, "bankNameTxt"));
		assertEquals("5350000000000001", text(account, "posIDTxt"));
		Screens.click(account, "提现");
		TakeCashActivity2 takeCash = withdraw(account, "200", "快速提现");
		assertEquals("提现申请已提交", Screens.toast());
		Screens.finished(takeCash);
		// Pausing and resuming runs the screen's resume path again, where the new balance is
		// expected to appear.
		controller.pause().resume();
		// 1250.00 minus 200 withdrawn minus the 2.00 fee gives 1048.00.
		Screens.waitFor(() -> "￥1048.00".equals(text(account, "myBalance")) ? true : null);

		Screens.click(account, "记录");
		// 记录 shows the history in a popup window whose content view is the list.
		ListView history = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Waits until the list has an adapter, then builds its first row, the withdrawal just
		// made.
		View row = Screens.waitFor(() -> history.getAdapter() == null ? null : history.getAdapter().getView(0, null, history));
		assertEquals("快速提现", text(row, "value2Txt"));
		assertEquals("￥200.00元", text(row, "value3Txt"));
		assertEquals("￥2.00元", text(row, "value4Txt"));
	}

	/** Job 15: an amount out of the way's range is refused by the screen, one above the balance by the backend. */
	@Test
	public void withdrawalOutOfRangeOrAboveBalanceIsRefused() {
		Screens.login("13800000001", "123456");
		MyAccountActivity account = Screens.open(new Intent(app, MyAccountActivity.class));
		// Reading myBalance waits until the account has loaded before 提现 is pressed.
		text(account, "myBalance");
		Screens.click(account, "提现");
		// 20000 is above fast withdrawal's 10000 limit and .5 is below its 100 floor. Ordinary
		// withdrawal allows 100 to 100000, which .5 also misses.
		Screens.type(account, "cashSumTxt", "20000");
		Screens.click(account, "快速提现");
		assertEquals("快速提现金额只能在100~10000元之间", Screens.toast());
		Screens.type(account, "cashSumTxt", ".5");
		Screens.click(account, "快速提现");
		assertEquals("快速提现金额只能在100~10000元之间", ShadowToast.getTextOfLatestToast());
		Screens.type(account, "cashSumTxt", ".5");
		Screens.click(account, "普通提现");
		assertEquals("普通提现金额只能在100~100000元之间", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// 2000 is inside ordinary withdrawal's range but above the 1250.00 balance, so only the
		// backend refuses it. The confirm screen stays open and a reopened account shows the
		// balance unchanged.
		TakeCashActivity2 takeCash = withdraw(account, "2000", "普通提现");
		assertEquals("余额不足", Screens.toast());
		assertFalse(takeCash.isFinishing());
		assertEquals("￥1250.00", text(Screens.open(new Intent(app, MyAccountActivity.class)), "myBalance"));
	}

	/** Job 21: the day book, opened from the swipe tab, counts and sums today's sales and lists them masked. */
	@Test
	public void daybookCountsAndSumsTodaysSales() {
		Screens.login("13800000001", "123456");
		// Amounts are 12-digit fen strings: 000000012345 is 123.45 and 000000001000 is 10.00. They
		// sum to 133.45, shown split as 133. and 45.
		sale("000000012345");
		sale("000000001000");
		SwipeCardActivity swipe = Screens.open(new Intent(app, SwipeCardActivity.class));
		Screens.click(swipe, "今日交易");
		DaybookActivity daybook = Screens.open(Screens.nextStarted());
		assertEquals("2", text(daybook, "today"));
		assertEquals("133.", text(daybook, "money"));
		assertEquals("45", text(daybook, "cent"));
		ListView lv = (ListView) daybook.findViewById(id("lv"));
		View row = lv.getAdapter().getView(0, null, lv);
		// The card keeps its first 4 and last 4 digits with 11 stars between, 19 places in all.
		assertEquals("6222***********3445", text(row, "cardno"));
		assertEquals("消费成功", text(row, "TXNSTS"));
		((Map) lv.getAdapter().getItem(1)).put("TXNSTS", "F");
		assertEquals("", ((TextView) lv.getAdapter().getView(1, row, lv).findViewById(id("TXNSTS"))).getText().toString());
	}

	/** Job 22: a day-book row's detail button opens the receipt the backend keeps for that sale. */
	@Test
	public void daybookRowOpensReceiptDetail() {
		Screens.login("13800000001", "123456");
		sale("000000012345");
		DaybookActivity daybook = Screens.open(new Intent(app, DaybookActivity.class));
		// Reading today first waits until the day book has loaded its list.
		text(daybook, "today");
		ListView lv = (ListView) daybook.findViewById(id("lv"));
		lv.getAdapter().getView(0, null, lv).findViewById(id("deal_detail")).performClick();
		Activity ticket = Screens.open(Screens.nextStarted());
		assertEquals("RMB 123.45元", text(ticket, "TXNAMT"));
		assertEquals("星河便利店", text(ticket, "MERNAM"));
		assertEquals("898110000000001", text(ticket, "MERCID"));
		assertEquals("消费", text(ticket, "TXNTYP"));
	}

	/** Job 23: after a sale, 完成 then 发送 opens the e-receipt screen, which sends it to the merchant's phone. */
	@Test
	public void resultOfDealSendsEReceipt() {
		Screens.login("13800000001", "123456");
		String logNo = sale("000000012345");
		// AppConfig.swipeFrom is static state, set before the result screen opens because that
		// screen is started here directly rather than from the swipe tab.
		AppConfig.swipeFrom = "SwipeCardActivity";
		Intent deal = new Intent(app, ResultOfDealActivity.class).putExtra("result", true).putExtra("LOGNO", logNo).putExtra("cash", "123.45");
		ResultOfDealActivity result = Screens.open(deal);
		assertEquals("交易成功!", text(result, "text"));
		Screens.click(result, "完成");
		// 完成 raises a dialog whose positive button starts the e-receipt screen. That screen is
		// keyed by logNo in lower case, unlike the LOGNO the sale returned.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent ticketIntent = Screens.nextStarted();
		assertEquals(logNo, ticketIntent.getStringExtra("logNo"));
		Activity ticket = Screens.open(ticketIntent);
		assertEquals("13800000001", text(ticket, "phoneNumber"));
		Screens.click(ticket, "发送电子小票");
		assertEquals("小票信息已发送到手机，请查看", Screens.toast());
		Screens.finished(ticket);
	}

	/** DealSuccessfulReceiver: the deal-successful broadcast refreshes an open day book. */
	@Test
	public void dealSuccessfulBroadcastRefreshesOpenDaybook() {
		Screens.login("13800000001", "123456");
		DaybookActivity daybook = Screens.open(new Intent(app, DaybookActivity.class));
		assertEquals("0", text(daybook, "today"));
		sale("000000012345");
		// The broadcast is sent only after the sale is on the backend, so the day book's refresh
		// finds one sale of 123.45.
		app.sendBroadcast(new Intent("com.aichuang.aishua.dealsuccessful"));
		Screens.waitFor(() -> "1".equals(text(daybook, "today")) ? true : null);
		assertEquals("123.", text(daybook, "money"));
	}

	/** Asks for a withdrawal of the amount by the way named and confirms it on the next screen. */
	private static TakeCashActivity2 withdraw(MyAccountActivity account, String amount, String way) {
		Screens.type(account, "cashSumTxt", amount);
		Screens.click(account, way);
		TakeCashActivity2 takeCash = Screens.open(Screens.nextStarted());
		// The amount shows as typed between ￥ and 元, e.g. 200 as ￥200元.
		assertEquals("￥" + amount + "元", text(takeCash, "cashSum"));
		Screens.click(takeCash, "确认提现");
		return takeCash;
	}

	/** Posts a signed Spos sale of a known card with the app's SignatureTask, as ShowSignatureActivity does; gives its LOGNO. */
	private static String sale(String amount) {
		// Map.of gives an immutable map, so its seven fields are copied into a LinkedHashMap that
		// can be changed. TRACK is the track text as upper-case hex, and TPINBLK is the PIN
		// encrypted with the digest of dynamicode.
		Map<String, String> map = new LinkedHashMap<>(Map.of("TRANCODE", "199053", "PHONENUMBER", "13800000001", "IDFID", "1",
				"TRACK", HexFormat.of().withUpperCase().formatHex("6222020200112233445=301210100000".getBytes()), "CTXNAT", amount, "ELESIGNA", "iVBORw0KGgo=",
				"TPINBLK", CryptoUtil.encrypt("123456", DigestUtil.digest("dynamicode"))));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The task answers on a handler for the main looper. The host is expected to finish with a
		// result whose result extra is true and which carries the LOGNO.
		new SignatureTask(host, map, new Handler(Looper.getMainLooper())).execute();
		Screens.finished(host);
		assertTrue(shadowOf(host).getResultIntent().getBooleanExtra("result", false));
		return shadowOf(host).getResultIntent().getStringExtra("LOGNO");
	}

	/** Stands in for the media provider that Android scans a camera intent's output file through: the file is its own item. */
	private static final class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Class name of the component of the next started intent.
	 */
	private static String started() {
		return Screens.nextStarted().getComponent().getClassName();
	}

	private int id(String name) {
		return ResourceUtil.getId(app, "id", name);
	}

	/** The text the view shows, once it shows one. */
	private static String text(Activity activity, String id) {
		// Searching from the decor view finds views anywhere in the activity's window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, String id) {
		TextView view = (TextView) parent.findViewById(ResourceUtil.getId(parent.getContext(), "id", id));
		// Waits until the text is non-empty, so an expected empty text must be read without this
		// helper.
		return Screens.waitFor(() -> view.getText().length() > 0 ? view.getText().toString() : null);
	}
}
