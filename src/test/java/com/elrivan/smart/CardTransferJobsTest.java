/*
 * Runs card-payment jobs from the tools and merchant tabs against a new local backend, with the
 * simulated card in sim.Card. login() sets the reader id, swipe() sets the card number and passes
 * the reader and PIN, and each screen's result is handed back to the activity that started it.
 * Outcomes are read from the latest alert dialog or from text fields, including balances queried
 * afterwards through the app. The device-id tests walk the real-name screen's reader list instead
 * of a payment.
 */
package com.elrivan.smart;

import static com.elrivan.smart.Screens.click;
import static com.elrivan.smart.Screens.nextStarted;
import static com.elrivan.smart.Screens.open;
import static com.elrivan.smart.Screens.returnResult;
import static com.elrivan.smart.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.CollectDepositeActivity;
import com.elrivan.smart.activity.RepayCreditCardActivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.activity.tools.ToolsActivity;
import com.elrivan.smart.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sim.Card;

/** Top-up, repayment, transfer and deposit, card number and device id, each from its screen through a reader kind. */
@RunWith(RobolectricTestRunner.class)
public class CardTransferJobsTest {
	/**
	 * Merchant phones bound to the Spos, Xpos and Bpos readers; login() pairs each with its reader
	 * id.
	 */
	private static final String SPOS = "13800000001", XPOS = "13800000002", BPOS = "13800000003";
	/**
	 * PAYER pays with PIN 123456, PAYEE answers PIN 654321, and CREDIT is the card being repaid.
	 */
	private static final String PAYER = "6222020200112233445", PAYEE = "6217000010009988776", CREDIT = "6225880122334455";
	private Backend backend;

	@Before
	public void setUp() {
		backend = Screens.startBackend();
		Screens.resetReader();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Job 10 on Spos: no swipe until the reader's plug is heard, then 708103. */
	@Test
	public void phoneTopUpOnSposWaitsForTheReaderPlug() {
		login(SPOS, "5350000000000001");
		Activity recharge = tool("话费充值");
		type(recharge, "phoneNumber", "13912345678");
		click(recharge, "确定");
		confirm();
		// Login here sends no plug broadcast, so the first 确定 ends in this dialog.
		assertEquals("请插入刷卡器", message());
		// A plain broadcast is enough here because the open recharge screen is already registered
		// for it. The second 确定 then reaches the reader.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		click(recharge, "确定");
		confirm();
		swipe(recharge, PAYER, "123456");
		assertEquals("充值成功", message());
	}

	/** A top-up on Bpos (its sign-in first) with a card short of the amount shows the backend's refusal. */
	@Test
	public void phoneTopUpOnBposWithShortBalanceShowsTheRefusal() {
		login(BPOS, "4250000000000003");
		Activity recharge = tool("话费充值");
		type(recharge, "phoneNumber", "13912345678");
		click(recharge, "确定");
		confirm();
		// PAYEE's balance is short of the top-up, so the backend refuses after the Bpos sign-in
		// and PIN.
		swipe(recharge, PAYEE, "654321");
		assertEquals("余额不足", message());
	}

	/**
	 * Job 11 on Bpos: a masked card number (as Spos reads it) is refused and debits nothing; the number read by a swipe
	 * is then paid 708102 by the payer's card, whose balance falls by that amount alone.
	 */
	@Test
	public void repaymentOnBposReadsTheCardNumberThenPays() {
		login(BPOS, "4250000000000003");
		Activity repay = tool("信用卡还款");
		// A number masked the way Spos reads it has stars in it, so it is refused before any
		// debit, as the final balance check confirms.
		type(repay, "ccardNo", "622588******4455");
		type(repay, "cashSum", "100");
		type(repay, "pheNumber", "13912345678");
		repay(repay);
		assertEquals("无效卡号，请核对收款卡号", message());
		// On Bpos the swipe fills the field with CREDIT in full, which the second repay() then
		// pays.
		assertEquals(CREDIT, readCardNo(repay, CREDIT));
		repay(repay);
		assertEquals("还款成功", message());
		Activity balance = tool("余额查询");
		click(balance, "查询余额");
		swipe(balance, PAYER, "123456");
		// The asserted 4900.00 means the 100 repaid was the only debit; the refused first attempt
		// took nothing.
		assertEquals("￥4900.00元", text(balance, "account"));
	}

	/** Confirms the repayment screen's form and pays it with the payer's card on the PIN screen. */
	private static void repay(Activity repay) {
		click(repay, "确定");
		confirm();
		// The repayment screen starts a PIN screen, which in turn starts the reader. The PIN
		// screen's result goes back to the repayment screen only after the swipe.
		Intent pinStep = nextStarted();
		Activity inputPin = open(pinStep);
		swipe(inputPin, PAYER, "123456");
		returnResult(repay, pinStep, inputPin);
	}

	/** Job 12 on Xpos with a chip card (708101); the payee card's balance, queried through the app, grows. */
	@Test
	public void transferOnXposChipCreditsThePayeeCard() {
		login(XPOS, "5850000000000002");
		Activity transfer = tool("转账");
		type(transfer, "cardNo", PAYEE);
		type(transfer, "accountName", "孙浩");
		type(transfer, "phoneNumber", "13912345678");
		type(transfer, "IDNumber", "110101198001010011");
		type(transfer, "cashSum", "12.50");
		click(transfer, "确定");
		confirm();
		// Card.chip is on only for the transfer's swipe, then off again so the balance query after
		// it reads the stripe.
		Card.chip = true;
		swipe(transfer, PAYER, "123456");
		assertEquals("转账成功", message());
		Card.chip = false;
		Activity balance = tool("余额查询");
		click(balance, "查询余额");
		swipe(balance, PAYEE, "654321");
		// The 12.50 typed as cashSum is checked through the payee card's own total, queried with
		// PAYEE's PIN after the transfer.
		assertEquals("￥42.50元", text(balance, "account"));
	}

	/** Job 14 on Spos from the merchant tab: the fixed deposit once the reader is plugged. */
	@Test
	public void collectedDepositFromTheMerchantTab() {
		login(SPOS, "5350000000000001");
		Activity vendor = open(new Intent(RuntimeEnvironment.getApplication(), VendorActivity.class));
		click(vendor, "收取押金");
		Activity deposit = open(nextStarted());
		// The plug is announced only after the deposit screen is open, so that screen's own
		// receiver hears it before 确定.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		click(deposit, "确定");
		confirm();
		swipe(deposit, PAYER, "123456");
		assertEquals("收取成功", message());
	}

	/** The repayment and deposit screens stop listening for the reader's plug once they are closed. */
	@Test
	public void closedRepaymentAndDepositScreensStopListeningForThePlug() {
		Robolectric.buildActivity(RepayCreditCardActivity.class).setup().destroy();
		Robolectric.buildActivity(CollectDepositeActivity.class).setup().destroy();
		// Once both screens are destroyed, no receiver for ACTION_HEADSET_PLUG may remain
		// registered on the application.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
	}

	/** Job 34 on Spos (its masked number) and Xpos (after its sign-in); Bpos is read in the repayment. */
	@Test
	public void cardNumberIsReadOnSposAndXpos() {
		login(SPOS, "5350000000000001");
		// Spos gives back the first 6 and last 4 digits with 9 stars between, all 19 places of
		// PAYER. Xpos, after its sign-in, gives the number in full.
		assertEquals("622202*********3445", readCardNo(tool("信用卡还款"), PAYER));
		login(XPOS, "5850000000000002");
		assertEquals(PAYER, readCardNo(tool("信用卡还款"), PAYER));
	}

	/** Job 18's reader part: the chosen reader kind's id fills the terminal field, on all three kinds. */
	@Test
	public void deviceIdIsReadOnEachReaderKind() {
		// a merchant still to be authenticated, whose terminal field is open
		login("13800000005", "5350000000000001");
		// Rows 0, 1 and 2 of the model list pick the Spos, Xpos and Bpos kinds, each read with its
		// own reader id set in Card.ksn.
		assertEquals("5350000000000007", readDeviceId(0, "5350000000000007"));
		assertEquals("5850000000000005", readDeviceId(1, "5850000000000005"));
		assertEquals("4250000000000006", readDeviceId(2, "4250000000000006"));
	}

	/** Job 18: after a reader that gives no id (all zeros), the Bpos reader picked next on the list is read anew. */
	@Test
	public void bposDeviceIdIsReadAnewAfterAReaderWithNoId() {
		login("13800000005", "0000000000000000");
		Activity auth = open(new Intent(RuntimeEnvironment.getApplication(), AuthInfoActivity1.class));
		// The real-name screen shows a dialog while it loads. Returning null keeps waiting, and
		// the screen is returned once the dialog no longer shows.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : auth);
		click(auth, "获取终端号");
		Intent listIntent = nextStarted();
		Activity list = open(listIntent);
		ListView rows = list.findViewById(ResourceUtil.getId(list, "id", "deviceTypeList"));
		// Row 0 with the zero reader id reads nothing, and the reader screen it starts must finish
		// by itself.
		rows.performItemClick(null, 0, 0);
		Screens.finished(open(nextStarted()));
		// The Bpos id is set before row 2 is picked, so the new read must return it rather than
		// anything kept from row 0.
		Card.ksn = "4250000000000006";
		rows.performItemClick(null, 2, 2);
		Intent readIntent = nextStarted();
		returnResult(list, readIntent, open(readIntent));
		returnResult(auth, listIntent, list);
		assertEquals("4250000000000006", text(auth, "posNo"));
	}

	private static void login(String phone, String readerId) {
		Card.ksn = readerId;
		Screens.login(phone, "123456");
	}

	/** Opens the tools tab and presses one of its buttons. */
	private static Activity tool(String label) {
		Activity tools = open(new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class));
		click(tools, label);
		return open(nextStarted());
	}

	/** Presses 确定 on the latest dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the next dialog or started
		// intent is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(ResourceUtil.getId(activity, "id", id))).getText().toString();
	}

	/** The starter has started the reader screen: the card is swiped, its PIN typed, and the result handed back. */
	private static void swipe(Activity starter, String pan, String pin) {
		// Card.pan is static, so the card set here is the one every later read sees until it is
		// changed.
		Card.pan = pan;
		Intent detectIntent = nextStarted();
		returnResult(starter, detectIntent, Screens.swipeAndPin(detectIntent, pin));
	}

	/** Job 34: 刷卡读卡号 on the repayment screen swipes the card; returns the number put in the card field. */
	private static String readCardNo(Activity repay, String pan) {
		Card.pan = pan;
		click(repay, "刷卡读卡号");
		Intent started = nextStarted();
		// The swipe screen's result goes straight back to the repayment screen, which fills
		// ccardNo from it.
		returnResult(repay, started, open(started));
		return text(repay, "ccardNo");
	}

	/** From 获取终端号 on the real-name screen, picks the model at that row; returns the terminal field's text. */
	private static String readDeviceId(int row, String readerId) {
		Card.ksn = readerId;
		Activity auth = open(new Intent(RuntimeEnvironment.getApplication(), AuthInfoActivity1.class));
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : auth);
		click(auth, "获取终端号");
		Intent listIntent = nextStarted();
		Activity list = open(listIntent);
		ListView rows = list.findViewById(ResourceUtil.getId(list, "id", "deviceTypeList"));
		// The row's click starts the reader screen. Its result comes back to the list, and the
		// list's result to the real-name screen, in that order.
		rows.performItemClick(null, row, row);
		Intent readIntent = nextStarted();
		returnResult(list, readIntent, open(readIntent));
		returnResult(auth, listIntent, list);
		return text(auth, "posNo");
	}
}
