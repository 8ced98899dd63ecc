/*
 * Tests paying through the Youyu entry of the native pay picker, against a JoyPayStub server on
 * port 18932. Each test starts from an initialized game with a guest logged in. chooseYouyu
 * presses pay, picks the third channel and pays, then waits until the SDK server holds an order.
 * payActivity turns the intent JoyPay's flow starts into a resumed PayActivity. Results then come
 * through the page's JsBrige calls, the back key or the repayment service, and a shown
 * PayTipsDialog marks the order-check fail path.
 */
package com.bellanix.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.bellanix.service.RePaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cc.sylerel.framework.dialog.NativePayDialog;
import cc.sylerel.framework.dialog.PayTipsDialog;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import joypay.JoyPayStub;

import static cc.sylerel.openapi.DemoGame.click;
import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Youyu channel of the picker: YouYuPay, JoyPay's order, PayActivity and the repayment reminder. */
@RunWith(RobolectricTestRunner.class)
public class JoyPayTest {
	private DemoGame game;
	private JoyPayStub joyPay;
	/**
	 * The guest's user id. JoyPay accepts the app only when yyapp plus this id is in joyPay.apps.
	 */
	private String userId;

	@Before
	public void loggedIn() throws Exception {
		game = DemoGame.started();
		userId = game.guestLogin();
		joyPay = JoyPayStub.start(18932);
		JoyPay.setTest(true);
	}

	/** Chooses Youyu in the picker; returns the order id once JoyPay has answered. */
	private String chooseYouyu() {
		game.press("pay");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(picker), picker instanceof NativePayDialog);
		// The channel list is the first child of layoutcontiner, and index 2 is taken as Youyu, so
		// a change in channel order breaks these tests.
		ViewGroup flow = (ViewGroup) ((ViewGroup) picker.findViewById(
				ResourcesUtil.getViewID(game.activity, "layoutcontiner"))).getChildAt(0);
		flow.getChildAt(2).findViewById(ResourcesUtil.getViewID(game.activity, "rb_recharge_center_channel")).performClick();
		click(picker, "rl_recharge_center_onpay");
		// Each test pays once, so the first key is that test's only order.
		waitFor(() -> !game.server.orders.byId.isEmpty());
		return game.server.orders.byId.keySet().iterator().next();
	}

	/** The PayActivity that JoyPay started, resumed. */
	private PayActivity payActivity() {
		// The wait only peeks, leaving the intent queued. getNextStartedActivity then removes it
		// before it is built into an activity, since Robolectric starts none itself.
		waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	private void tipsDialog() {
		// Polls until the latest dialog is a PayTipsDialog that is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayTipsDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void youyuOrdersWithJoyPayAndThePayPageLoadsItsUrl() throws Exception {
		joyPay.apps.add("yyapp" + userId);
		String orderId = chooseYouyu();
		PayActivity pay = payActivity();
		// The JoyPayStub keys its orders as order= plus the SDK order id.
		JoyPayStub.Order order = joyPay.orders.get("order=" + orderId);
		assertEquals("yyapp" + userId, order.appno);
		// The page must load exactly the go URL derived from the order's param.
		assertEquals(JoyPayStub.goUrl(order.param), shadowOf(pay.payWebView).getLastLoadedUrl());
	}

	@Test
	public void thePagesResultLeadsToTheOrderCheckUnpaidThenPaid() throws Exception {
		joyPay.apps.add("yyapp" + userId);
		String orderId = chooseYouyu();
		PayActivity pay = payActivity();
		pay.jsBrige.updatePay("{\"paystatus\":\"success\",\"retCode\":0}");
		tipsDialog(); // the SDK server has no payment for it: the fail path

		// Once the server marks the order paid, the next updatePay must yield RESULT_PAY_SUCCESS
		// as the next logged result.
		game.server.orders.markPaid(orderId);
		assertEquals(AkSDK.RESULT_PAY_SUCCESS, game.resultOf(() -> pay.jsBrige.updatePay("{\"retCode\":0}")));

		// after the result (history cleared) a load error shows the error page
		shadowOf(pay.payWebView).getWebViewClient().onReceivedError(pay.payWebView, -2, "offline", "http://test.pay.example/h5/next");
		assertTrue(shadowOf(pay.payWebView).getLastLoadData().data.contains("支付错误"));
		// a page asking for the app's info on an https page gets it by script, the page stays
		pay.payWebView.loadUrl("https://test.pay.example/h5/pay");
		pay.jsBrige.getAppInfo();
		DemoGame.idle();
		// The info comes back as a javascript: URL calling agentGetAppInfoResult. No
		// loadDataWithBaseURL is recorded, so the page was not replaced.
		assertTrue(shadowOf(pay.payWebView).getLastLoadedUrl().startsWith("javascript:agentGetAppInfoResult("));
		assertEquals(null, shadowOf(pay.payWebView).getLastLoadDataWithBaseURL());
		// the pay page recreated without the game's listener (the process was restarted) takes a result
		PayActivity.listener = null;
		// No assertion follows: with the listener null, the call and the idle after it must finish
		// without throwing.
		pay.jsBrige.updatePay("{\"retCode\":0}");
		DemoGame.idle();
	}

	@Test
	public void anOrderJoyPayRefusesGoesToTheListenerAndTheOrderCheck() {
		// No yyapp entry is added to apps here.
		chooseYouyu(); // JoyPay does not know this app
		tipsDialog();
		// No PayActivity intent was started.
		assertTrue(shadowOf(game.activity).peekNextStartedActivity() == null);
	}

	@Test
	public void backInThePayPageConfirmsAndQueriesJoyPay() {
		joyPay.apps.add("yyapp" + userId);
		String orderId = chooseYouyu();
		PayActivity pay = payActivity();
		pay.onBackPressed();
		// The back key shows a confirm dialog. Its positive button leads to the tips dialog and a
		// finishing activity.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出支付？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tipsDialog(); // JoyPay says processing: cancelled, and the order check finds it unpaid
		assertTrue(pay.isFinishing());
	}

	@Test
	public void theRepaymentReminderPostsItsNotification() throws Exception {
		joyPay.apps.add("yyapp" + userId);
		chooseYouyu();
		PayActivity pay = payActivity();
		// Maps a user id to the reminder's title, text and tap URL.
		joyPay.reminders.put(userId, new String[]{"还款提醒", "您有一笔账单今日到期", "http://test.pay.example/h5/repay"});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// ncTime is written in Asia/Shanghai time one minute in the past, so the reminder is
		// already due whatever the zone of the machine running the test.
		String ncTime = format.format(new Date(System.currentTimeMillis() - 60000));
		((JsBrige) shadowOf(pay.payWebView).getJavascriptInterface("joypay")).saveRepaymentInfo("{\"ncTime\":\"" + ncTime + "\",\"ncUrl\":\"http://test.pay.example/sdk/repayment?uid=" + userId + "\"}");

		Intent started = shadowOf(pay).getNextStartedService();
		// Started-service intents are taken in order until one names RePaymentService; a null ends
		// the loop.
		while (started != null && !started.getComponent().getClassName().equals(RePaymentService.class.getName())) {
			started = shadowOf(pay).getNextStartedService(); // the push services the game started before
		}
		assertEquals(RePaymentService.class.getName(), started.getComponent().getClassName());
		// Robolectric runs no started service, so the service is created from the intent and a
		// TIME_TICK broadcast is then sent.
		Robolectric.buildService(RePaymentService.class, started).create();
		pay.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		NotificationManager nm = (NotificationManager) pay.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is expected under notification id 2.
		waitFor(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("还款提醒", shadowOf(n).getContentTitle().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("http://test.pay.example/h5/repay", tap.getStringExtra("rePaymentUrl"));

		// the tapped reminder opens the repayment page once, not again on each resume
		org.robolectric.android.controller.ActivityController<PayActivity> repay = Robolectric.buildActivity(PayActivity.class, tap).setup();
		// After a pause and resume, webHistoryPath must hold one entry and the last load must
		// still be the repay page.
		repay.pause().resume();
		assertEquals(1, repay.get().webHistoryPath.size());
		assertEquals("http://test.pay.example/h5/repay", shadowOf(repay.get().payWebView).getLastLoadedUrl());
	}

	@Test
	public void anAppOrderWhoseYouyuAppWasRemovedSaysSoAndGoesToTheOrderCheck() {
		joyPay.apps.add("yyapp" + userId);
		// The JoyPayStub now answers with trade type APP, and the Youyu package is installed in
		// the shadow package manager.
		joyPay.tradeType = "APP";
		android.content.pm.PackageInfo youyu = new android.content.pm.PackageInfo();
		youyu.packageName = "com.lajiaolc.joy";
		shadowOf(game.activity.getPackageManager()).installPackage(youyu);
		chooseYouyu();
		// The wait is on the started intent, so the package can be removed between that start and
		// building PayActivity.
		waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
		shadowOf(game.activity.getPackageManager()).removePackage("com.lajiaolc.joy"); // before the pay page opens
		PayActivity pay = payActivity();
		tipsDialog();
		// The toast is the expected text when the Youyu app is missing, and the page finishes.
		assertEquals("请前往游娱宝官网下载最新版APP", DemoGame.toast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void thePagesFirstUserRecordIsSaved() throws Exception {
		joyPay.apps.add("yyapp" + userId);
		chooseYouyu();
		PayActivity pay = payActivity();
		// The storage permissions are granted before the save, which the read below looks for
		// under external storage.
		shadowOf(pay.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		JsBrige bridge = (JsBrige) shadowOf(pay.payWebView).getJavascriptInterface("joypay");
		// The record has uid, token and userType; only uid is checked on read-back.
		bridge.saveXbtFile("{\"uid\":\"" + userId + "\",\"token\":\"t1\",\"userType\":\"1\"}");
		String saved = com.bellanix.tools.Tools.readLastInfoToFile(new java.io.File(
				android.os.Environment.getExternalStorageDirectory(), "user.config/user.dat.config").getPath());
		assertEquals(userId, new org.json.JSONObject(saved).getString("uid"));
	}
}
