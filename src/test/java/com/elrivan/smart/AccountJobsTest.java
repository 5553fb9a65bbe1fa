/*
 * Robolectric tests that drive the account, settings, tab, web page, push and exit screens through
 * the Screens helper, against a Backend started for each test. Each test begins logged out with no
 * reader kind set. settings() logs in and opens the settings screen, and it also records the
 * manage screen and the settings intent that later steps use. toastAfter, loaded and pressBack
 * read the toast, the loaded URL, and the effect of Back.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elrivan.smart.activity.BulletinActivity;
import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.ManageActivity;
import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.SetNewPasswordActivity;
import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.activity.tools.ToolsActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ResourceUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account, settings, navigation, page and push jobs (jobs.md 3-7, 24-25, 27-30, 32-33) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Robolectric's application, used to build intents, read string resources and inspect which
	 * activity was started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	/**
	 * Set only by settings(). The log-out and page tests read these fields, so they must call
	 * settings() first.
	 */
	private ManageActivity manage;
	private Intent settingsIntent;

	@Before
	public void setUp() {
		// Each test gets its own backend, which tearDown stops. The later tests log in with the
		// original passwords, which the password tests change, so they depend on this per-test
		// start.
		backend = Screens.startBackend();
		// Session and AppConfig.posType are static and outlive a test, so both are cleared here.
		Session.getInstance().clear();
		AppConfig.posType = null;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	// Job 3 and its rule: each bound terminal type opens the tabs with its reader kind.
	@Test
	public void loginOpensTabsWithTheReaderKindOfTheBoundTerminal() {
		// Each row is a phone number and the reader kind its login must set. The "None" row still
		// has to reach MainActivity.
		String[][] cases = { { "13800000001", "Spos" }, { "13800000002", "Xpos" }, { "13800000003", "Bpos" }, { "13800000004", "None" } };
		for (String[] c : cases) {
			assertEquals(MainActivity.class.getName(), Screens.login(c[0], "123456").getComponent().getClassName());
			// posType is checked after every login, so each row must overwrite the value left by
			// the row before it.
			assertEquals(c[1], AppConfig.posType);
		}
	}

	@Test
	public void loginWithWrongPasswordShowsTheRefusal() {
		Activity login = Screens.open(new Intent(app, LoginActivity.class));
		Screens.type(login, "phoneno", "13800000001");
		Screens.type(login, "password", "999999");
		assertEquals("用户密码错误", toastAfter(() -> Screens.click(login, "登录")));
		// No activity was started, so the user stays on the login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// Job 4: a wrong SMS code is refused; the sent one registers an account that can log in.
	@Test
	public void registerWithTheSmsCode() {
		Activity login = Screens.open(new Intent(app, LoginActivity.class));
		Screens.click(login, "注册");
		Activity register = Screens.open(Screens.nextStarted());
		Screens.click(register, "用户协议");
		// The agreement screen's description must contain the agreement text resource in brackets.
		assertTrue(Screens.describe(Screens.open(Screens.nextStarted())).contains("[" + app.getString(R.string.agreement_text) + "]"));
		String phone = "13900000009";
		Screens.type(register, "phoneNumber", phone);
		assertEquals("验证码已发送，请查看信息", toastAfter(() -> Screens.click(register, "获取验证码")));
		// Reads the code the backend issued for this phone with type 100001, which is the type
		// VerCodeTask sends for "register".
		String code = backend.smsCode(phone, "100001");
		// Picks a code that is certainly wrong: "111111" if the real code is "000000", and
		// "000000" otherwise.
		Screens.type(register, "verCode", code.equals("000000") ? "111111" : "000000");
		Screens.type(register, "password", "abc12345");
		Screens.type(register, "confirmPwd", "abc12345");
		Screens.click(register, "同意");
		// The same screen is then used with the right code, so a refusal must leave the other
		// fields as they were.
		assertEquals("验证码错误", toastAfter(() -> Screens.click(register, "注册")));
		Screens.type(register, "verCode", code);
		assertEquals("注册成功，请登录", toastAfter(() -> Screens.click(register, "注册")));
		Screens.finished(register);
		assertEquals(MainActivity.class.getName(), Screens.login(phone, "abc12345").getComponent().getClassName());
	}

	// Job 5: the SMS code opens the new-password screen; the new password then logs in.
	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		Activity login = Screens.open(new Intent(app, LoginActivity.class));
		Screens.click(login, "忘记密码");
		Activity step1 = Screens.open(Screens.nextStarted());
		Screens.type(step1, "phone", "13800000002");
		assertEquals("验证码已发送，请查看信息", toastAfter(() -> Screens.click(step1, "获取验证码")));
		// Type 100002 is the code that VerCodeTask sends for "forget".
		Screens.type(step1, "code", backend.smsCode("13800000002", "100002"));
		Screens.click(step1, "下一步");
		Intent next = Screens.nextStarted();
		// The first step must pass the phone number to the second as the "phoneNumber" extra.
		assertEquals("13800000002", next.getStringExtra("phoneNumber"));
		SetNewPasswordActivity step2 = Screens.open(next);
		Screens.type(step2, "Password", "654321");
		Screens.type(step2, "confirmPassword", "654321");
		assertEquals("密码设置成功，请重新登录", toastAfter(() -> Screens.click(step2, "确定")));
		// Hands the second step's result back to the first step, which must then finish.
		Screens.returnResult(step1, next, step2);
		Screens.finished(step1);
		assertEquals(MainActivity.class.getName(), Screens.login("13800000002", "654321").getComponent().getClassName());
	}

	// Job 6: a wrong old password is refused; the right one changes it for the next login.
	@Test
	public void changePasswordWhileLoggedIn() {
		Activity settings = settings();
		Screens.click(settings, "修改密码");
		Activity change = Screens.open(Screens.nextStarted());
		Screens.type(change, "oldpwd", "999999");
		Screens.type(change, "newpwd", "abcdef");
		Screens.type(change, "newpwd2", "abcdef");
		assertEquals("用户密码错误", toastAfter(() -> Screens.click(change, "确定")));
		Screens.type(change, "oldpwd", "123456");
		assertEquals("密码修改成功", toastAfter(() -> Screens.click(change, "确定")));
		Screens.finished(change);
		// Logging in with the new password shows that the change reached the backend.
		assertEquals(MainActivity.class.getName(), Screens.login("13800000001", "abcdef").getComponent().getClassName());
	}

	// Job 7: the first tab is the default; each radio button shows its tab's screen.
	@Test
	public void tabsFollowTheRadioButtons() {
		MainActivity main = Screens.open(Screens.login("13800000001", "123456"));
		TabHost tabs = main.getTabHost();
		assertEquals("swipecard", tabs.getCurrentTabTag());
		// Each row gives the button text, the tab tag, and the activity class under
		// com.elrivan.smart.activity. The last row returns to the first tab through its own
		// button.
		String[][] cases = { { "工具", "tools", "tools.ToolsActivity" }, { "商户", "vendor", "VendorActivity" },
				{ "提现", "takecash", "MyAccountActivity" }, { "管理", "manage", "ManageActivity" }, { "刷卡", "swipecard", "SwipeCardActivity" } };
		for (String[] c : cases) {
			Screens.click(main, c[0]);
			assertEquals(c[1], tabs.getCurrentTabTag());
			// Checks the class named in the tab's content intent, not an activity that was
			// actually started.
			assertEquals("com.elrivan.smart.activity." + c[2],
					shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
	}

	// Job 27: the backend's latest version is the app's own.
	@Test
	public void checkVersionFromSettings() {
		Activity settings = settings();
		// This toast appears only when the reply's NEEDUPDATE is not "1" and the settings screen
		// is not the welcome screen.
		assertEquals("当前已是最新版本", toastAfter(() -> Screens.click(settings, "检查更新")));
	}

	// Job 28: confirming the dialog empties the cache folder.
	@Test
	public void clearCacheAfterConfirming() throws Exception {
		// The file sits inside a subfolder, so the depth-first deletion of folders is exercised
		// too.
		File cached = new File(app.getCacheDir(), "webview/page.html");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		Activity settings = settings();
		Screens.click(settings, "清除缓存");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清除缓存？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor returns only once the supplier yields the file, and the supplier yields it only
		// after the file is gone.
		Screens.waitFor(() -> cached.exists() ? null : cached);
		// The subfolder must be gone as well, not only the file inside it.
		assertEquals(0, app.getCacheDir().list().length);
	}

	// Job 29.
	@Test
	public void sendFeedback() {
		Activity settings = settings();
		Screens.click(settings, "意见反馈");
		Activity feedback = Screens.open(Screens.nextStarted());
		Screens.type(feedback, "content", "刷卡器偶尔连接不上");
		assertEquals("反馈已提交，感谢您的宝贵意见", toastAfter(() -> Screens.click(feedback, "提交")));
		Screens.finished(feedback);
	}

	// Job 30: logging out ends the session and returns to the login screen with the phone filled in.
	@Test
	public void logOutReturnsToLogin() {
		Activity settings = settings();
		Screens.click(settings, "退出");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings screen's result goes back to the manage screen, which must then finish.
		Screens.returnResult(manage, settingsIntent, settings);
		Screens.finished(manage);
		Activity login = Screens.open(Screens.nextStarted());
		assertTrue(login instanceof LoginActivity);
		assertNull(Session.getInstance().getAccountId());
		// The phone field of the new login screen must hold the number of the account that logged
		// out.
		assertEquals("13800000001", ((TextView) login.findViewById(ResourceUtil.getId(login, "id", "phoneno"))).getText().toString());
	}

	// Jobs 24, 25, 33: each page is loaded from the backend address setting.
	@Test
	public void bulletinFaqAndReferencePagesComeFromTheBackend() {
		settings();
		// All pages must be built from the test backend's port and the /Vpm/ path.
		String base = "http://127.0.0.1:" + backend.port() + "/Vpm/";
		Screens.click(manage, "消息中心");
		Activity bulletin = Screens.open(Screens.nextStarted());
		assertEquals(base + "199023.tran?EPOSFLG=1", loaded(bulletin));
		WebView page = (WebView) bulletin.findViewById(ResourceUtil.getId(bulletin, "id", "webview"));
		// The page events are fired by hand: a start for the bare base URL, then a start and a
		// finish for the page. After that, no shown dialog may still be visible.
		page.getWebViewClient().onPageStarted(page, base, null);
		page.getWebViewClient().onPageStarted(page, base + "199023.tran?EPOSFLG=1", null);
		page.getWebViewClient().onPageFinished(page, base + "199023.tran?EPOSFLG=1");
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		Screens.click(manage, "常见问题");
		Activity faq = Screens.open(Screens.nextStarted());
		assertTrue(Screens.describe(faq).contains("[常见问题]"));
		assertEquals(base + "200132.tran?EPOSFLG=1", loaded(faq));
		Activity vendor = Screens.open(new Intent(app, VendorActivity.class));
		Screens.click(vendor, "参考信息");
		// The reference page adds the logged-in phone number as a parameter.
		assertEquals(base + "199012.tran?EPOSFLG=1&phoneNumber=13800000001", loaded(Screens.open(Screens.nextStarted())));
	}

	// Job 32: an opened notification opens the bulletin with the push's extras.
	@Test
	public void openedPushNotificationOpensTheBulletin() {
		// setPackage limits delivery of the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m1").putExtra(JPushInterface.EXTRA_ALERT, "系统升级公告"));
		Intent started = Screens.nextStarted();
		assertEquals(BulletinActivity.class.getName(), started.getComponent().getClassName());
		// The bulletin is started from a receiver rather than an activity, and the test requires
		// FLAG_ACTIVITY_NEW_TASK on that intent.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("m1", started.getStringExtra(JPushInterface.EXTRA_MSG_ID));
	}

	// Tools tags 5-12: each button still to be built says so.
	@Test
	public void toolsNotYetBuiltSaySo() {
		Activity tools = Screens.open(new Intent(app, ToolsActivity.class));
		for (int tag = 5; tag <= 12; tag++) {
			// The tags are looked up as the strings "5" to "12", so the buttons must carry String
			// tags.
			View button = tools.getWindow().getDecorView().findViewWithTag(String.valueOf(tag));
			assertEquals("该功能正在建设中", toastAfter(button::performClick));
		}
	}

	// About: after the confirm, the phone is dialled and the web site opened from their string resources.
	@Test
	public void aboutDialsThePhoneAndOpensTheWebSite() {
		Activity settings = settings();
		Screens.click(settings, "关于");
		Activity about = Screens.open(Screens.nextStarted());
		// Each entry first shows a confirm dialog; only its positive button starts the intent.
		Screens.click(about, app.getString(R.string.phone));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = Screens.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.phone), dial.getDataString());
		Screens.click(about, app.getString(R.string.web_url));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + app.getString(R.string.web_url), view.getDataString());
	}

	// Exit: Back on each tab asks first; 取消 keeps the tab, 确定 closes it. Back on the login screen ends the app at once.
	@Test
	public void backOnATabAsksBeforeExitingAndOnLoginExits() {
		Screens.login("13800000001", "123456");
		Class<?>[] tabs = { ToolsActivity.class, VendorActivity.class, MyAccountActivity.class, ManageActivity.class, SwipeCardActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			Activity tab = Screens.open(new Intent(app, tabs[i]));
			pressBack(tab);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(tabs[i].getName(), dialog.isShowing());
			assertEquals("确认退出程序么？", shadowOf(dialog).getMessage().toString());
			// The last tab confirms the exit and every other tab cancels. Only the last tab may
			// therefore be finishing.
			boolean last = i == tabs.length - 1;
			dialog.getButton(last ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the work posted to the main looper, so that the dismiss and the finish can be
			// seen before the assertions.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertEquals(last, tab.isFinishing());
		}
		pressBack(Screens.open(new Intent(app, LoginActivity.class)));
		// ShadowProcess records that the app killed its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Logs in, opens the manage tab and, from it, the settings screen. */
	private Activity settings() {
		Screens.open(Screens.login("13800000001", "123456"));
		manage = Screens.open(new Intent(app, ManageActivity.class));
		Screens.click(manage, "更多设置");
		settingsIntent = Screens.nextStarted();
		return Screens.open(settingsIntent);
	}

	/** The toast shown after the action. */
	private static String toastAfter(Runnable action) {
		// Cleared first, so that a toast from an earlier step cannot be returned.
		ShadowToast.reset();
		action.run();
		return Screens.toast();
	}

	/** The address the screen's web view loads. */
	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(ResourceUtil.getId(activity, "id", "webview"))).getLastLoadedUrl();
	}

	/** Presses the Back key on the screen, as the device does. */
	private static void pressBack(Activity activity) {
		// Only the key-down event is sent, so the screens must act on key down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
