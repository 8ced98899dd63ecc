package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;

import static cc.sylerel.openapi.DemoGame.click;
import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AkSDK.pay from the demo game: the channel picker, the H5 cashier, the order check and the result dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private DemoGame game;

	@Before
	public void loggedIn() throws Exception {
		// Each test starts from a started demo game with a guest just logged in, so pay is pressed
		// as that user.
		game = DemoGame.started();
		game.guestLogin();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Looks the view up by its resource name in the dialog's own context and reads its text; a
	 * missing view or one that is not a TextView throws here.
	 */
	private static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), id))).getText().toString();
	}

	/** Presses pay and returns the picker. */
	private Dialog picker() {
		game.press("pay");
		Dialog picker = latest();
		assertTrue(picker instanceof NativePayDialog);
		assertTrue(picker.isShowing());
		return picker;
	}

	/** Pays with the picker's first channel (WeChat): the cashier loads the order's page; returns the order id. */
	private String payInCashier() throws Exception {
		click(picker(), "rl_recharge_center_onpay");
		Dialog cashier = latest();
		assertTrue(cashier instanceof wapPaymentActivity);
		WebView web = cashier.findViewById(ResourcesUtil.getViewID(game.activity, "sylerel_pay_webview"));
		String orderId = ((wapPaymentActivity) cashier).getAkPayParam().getOrderID();
		// The page itself is fetched from the test server, so the check covers what the cashier
		// shows: the order id, the wxpay channel and the 6 元 price.
		assertTrue(DemoGame.fetch(shadowOf(web).getLastLoadedUrl()).contains("订单 " + orderId + " wxpay 6 元"));
		return orderId;
	}

	/** Closes the cashier; the order check follows. */
	private void closeCashier() {
		latest().dismiss();
		// Running the main looper lets the order check that the dismiss starts get going before
		// the caller waits.
		DemoGame.idle();
	}

	@Test
	public void pickerShowsThePriceTheRoleAndTheServersChannels() {
		Dialog picker = picker();
		assertEquals("6元", text(picker, "tv_recharge_center_price"));
		assertEquals("充值角色：测试角色", text(picker, "tv_recharge_center_role"));
		ViewGroup flow = (ViewGroup) ((ViewGroup) picker.findViewById(
				ResourcesUtil.getViewID(game.activity, "layoutcontiner"))).getChildAt(0);
		// The first row of the channel container holds three channels; child 1 is the second.
		assertEquals(3, flow.getChildCount());
		assertEquals("支付宝", ((TextView) flow.getChildAt(1).findViewById(
				ResourcesUtil.getViewID(game.activity, "tv_recharge_center_payname"))).getText().toString());
	}

	@Test
	public void anUnpaidOrderLeadsToTheTipsThenPaymentDoneToTheFailDialog() throws Exception {
		payInCashier();
		closeCashier();
		// The order check answers asynchronously, so the tips dialog is waited for rather than
		// read at once.
		waitFor(() -> latest() instanceof PayTipsDialog && latest().isShowing());
		assertEquals("前往微信", text(latest(), "tv_recharge_center_desc"));
		assertEquals(AkSDK.RESULT_PAY_FAIL, game.resultOf(() -> click(latest(), "tv_recharge_center_fail_finishpay")));
		assertTrue(latest() instanceof PayFailDialog);
	}

	@Test
	public void anOrderThatIsPaidShowsTheSuccessDialog() throws Exception {
		String orderId = payInCashier();
		game.server.orders.markPaid(orderId);
		assertEquals(AkSDK.RESULT_PAY_SUCCESS, game.resultOf(this::closeCashier));
		assertTrue(latest() instanceof PaySuccessDialog);
		// The last result's data carries the paid order's id as "orderNo".
		assertEquals(orderId, game.resultData(game.results().size() - 1).getString("orderNo"));

		// the success page's bridge serves the SDK's own page, not a site that page links to
		WebView web = latest().findViewById(ResourcesUtil.getViewID(game.activity, "sylerel_recharge_success_webview"));
		PaySuccessDialog.DkmSdkPaySuccessJsplugin bridge = (PaySuccessDialog.DkmSdkPaySuccessJsplugin)
				shadowOf(web).getJavascriptInterface(PaySuccessDialog.DkmSdkPaySuccessJsplugin.ANDROIDJSPLUG);
		// the pay plug-in's Activity, which may be an earlier test's: its starts go to its own instrumentation
		Object host = shadowOf((android.app.Instrumentation)
				ReflectionHelpers.getField(((PaySuccessDialog) latest()).mContext, "mInstrumentation"));
		// Clears starts left by earlier tests, so the null check below sees only this test's.
		ReflectionHelpers.callInstanceMethod(host, "clearNextStartedActivities");
		// Once a foreign page has started, forward must start nothing.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/ad.html", null);
		bridge.forward("http://other.example/x.apk", 2, "");
		assertNull(ReflectionHelpers.callInstanceMethod(host, "getNextStartedActivity"));
		// Starting the success page's own URL again lets forward open the link.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		bridge.forward("http://other.example/x.apk", 2, "");
		assertEquals("http://other.example/x.apk", ((android.content.Intent) ReflectionHelpers.callInstanceMethod(host, "getNextStartedActivity")).getDataString());
	}

	@Test
	public void backOnThePickerShowsTheBackDialogWhoseGoReopensThePicker() {
		Dialog picker = picker();
		click(picker, "iv_recharge_center_back");
		assertFalse(picker.isShowing());
		Dialog back = latest();
		assertTrue(back instanceof PayBackDialog);
		click(back, "tv_recharge_center_go");
		assertTrue(latest() instanceof NativePayDialog);
		assertTrue(latest().isShowing());
	}

	@Test
	public void aResultForAnotherOrderIsIgnored() throws Exception {
		String first = payInCashier();
		closeCashier();
		waitFor(() -> latest() instanceof PayTipsDialog);
		assertEquals(AkSDK.RESULT_PAY_FAIL, game.resultOf(() -> click(latest(), "tv_recharge_center_fail_finishpay")));
		// The first order is paid only after its fail result was given, so a late result for it
		// could leak into the second check.
		game.server.orders.markPaid(first); // the first order, kept for checking, is paid late

		payInCashier();
		// Counted before the close, so any result for the first order during the second check
		// would show as a change.
		int seen = game.results().size();
		closeCashier();
		waitFor(() -> latest() instanceof PayTipsDialog && latest().isShowing());
		assertEquals(seen, game.results().size());
	}
}
