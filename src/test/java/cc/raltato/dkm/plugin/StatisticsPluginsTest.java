package cc.raltato.dkm.plugin;

import android.webkit.WebView;

import com.obbenex.sdk.activity.DkmLoginTypeSelect;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TDGAAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import vendorcalls.VendorCalls;

import static cc.sylerel.openapi.DemoGame.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the statistics and crash plug-ins hand their vendors when the demo game drives AkSDK. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPluginsTest {
	private DemoGame game;

	@Before
	public void start() throws Exception {
		game = DemoGame.started();
	}

	private static List<Object> last(String call) {
		List<List<Object>> calls = VendorCalls.of(call);
		assertTrue("no call " + call, calls.size() > 0);
		return calls.get(calls.size() - 1);
	}

	private void roleReports() {
		game.press("createRole");
		game.press("enterGame");
		game.press("levelUpdate");
	}

	@Test
	public void reyunPluginsGetTheirKeysAndEveryRoleReport() {
		assertEquals(Arrays.asList("trackingio-demo", "100"), last("TrackingIO.initWithKeyAndChannelId"));
		assertEquals(Arrays.asList("reyun-demo", "100"), last("ReYunTrack.initWithKeyAndChannelId"));
		int trackingIO = VendorCalls.of("TrackingIO.setEvent").size();
		int reyun = VendorCalls.of("ReYunTrack.setEvent").size();
		roleReports();
		List<List<Object>> expected = Arrays.asList(Arrays.<Object>asList("event_1"), Arrays.<Object>asList("event_2"),
				Arrays.<Object>asList("event_3"));
		assertEquals(expected, VendorCalls.of("TrackingIO.setEvent").subList(trackingIO, trackingIO + 3));
		assertEquals(expected, VendorCalls.of("ReYunTrack.setEvent").subList(reyun, reyun + 3));
	}

	@Test
	public void talkingDataPluginsGetTheirKeysAndTheRolesValues() {
		assertEquals(Arrays.asList("talkingdata-demo", "demo-channel"), last("TalkingDataGA.init"));
		assertEquals(Arrays.asList("talkingdata-track-demo", "100"), last("TalkingDataAppCpa.init"));
		roleReports();
		TDGAAccount account = TDGAAccount.ACCOUNTS.get("1_10001");
		assertEquals("测试角色", account.accountName);
		assertEquals("一区", account.gameServer);
		assertEquals(2, account.level);
		assertEquals(TDGAAccount.AccountType.REGISTERED, account.accountType);
		assertEquals(Arrays.asList("测试角色"), last("TalkingDataAppCpa.onCreateRole"));
	}

	@Test
	public void toutiaoStartsOnALifecycleCallAndReportsTheLogin() throws Exception {
		AkSDK.getInstance().onPause();
		assertEquals(Arrays.asList("dsgcq", "100", 1234), last("TeaAgent.init"));

		game.press("login");
		int code = game.resultOf(() -> click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_fast_login"));
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, code);
		assertEquals(Arrays.asList("官方sdk", true), last("EventUtils.setLogin"));
		assertEquals(game.resultData(game.results().size() - 1).getString("user_id"), last("TeaAgent.setUserUniqueID").get(0));
	}

	@Test
	public void myPluginPostsTheInitRecordToTheServer() {
		DemoGame.waitFor(() -> !game.server.requestsFor("API_UserTrack").isEmpty());
		Map<String, String> record = game.server.requestsFor("API_UserTrack").get(0);
		assertEquals("init", record.get("type"));
		assertEquals("1001", record.get("game_id"));
		assertEquals("dsgcq", record.get("game_pkg"));
	}

	@Test
	public void reyunPluginsGetTheStartAndTheEndOfAPaidOrder() throws Exception {
		game.guestLogin();
		game.press("pay");
		click(ShadowDialog.getLatestDialog(), "rl_recharge_center_onpay");
		wapPaymentActivity cashier = (wapPaymentActivity) ShadowDialog.getLatestDialog();
		String orderId = cashier.getAkPayParam().getOrderID();
		DemoGame.fetch(shadowOf((WebView) cashier.findViewById(ResourcesUtil.getViewID(game.activity, "sylerel_pay_webview"))).getLastLoadedUrl());
		List<Object> payment = Arrays.asList(orderId, "", "CNY", 6f);
		assertEquals(payment, last("TrackingIO.setPaymentStart"));
		assertEquals(payment, last("ReYunTrack.setPaymentStart"));
		game.server.orders.markPaid(orderId);
		assertEquals(AkSDK.RESULT_PAY_SUCCESS, game.resultOf(() -> ShadowDialog.getLatestDialog().dismiss()));
		payment = Arrays.asList(orderId, "wxpay", "CNY", 6f);
		assertEquals(payment, last("TrackingIO.setPayment"));
		assertEquals(payment, last("ReYunTrack.setPayment"));
	}

	@Test
	public void crashPluginInitialisesBuglyAndSetsTheUserAfterLogin() throws Exception {
		assertEquals("demo", CrashReport.getAppID());
		assertEquals("1001", CrashReport.getAppChannel());
		game.press("login");
		game.resultOf(() -> click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_fast_login"));
		assertEquals(game.resultData(game.results().size() - 1).getString("user_id"), CrashReport.getUserId());
	}
}
