/*
 * Drives the SDK's login screens under Robolectric against the in-process server that DemoGame
 * holds. It checks what the game is told and what the server and device keep. Each test starts a
 * game with DemoGame.started and seeds accounts through game.server.accounts. It opens screens
 * with game.press("login"), reaches the shown dialogs through their static getInstance(null)
 * accessors, and acts on widgets by resource-id name with click and type. Outcomes are read from
 * game.results and game.resultData. A test that expects no success records the result count before
 * acting and compares it afterwards.
 */
package com.obbenex.sdk;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.obbenex.sdk.activity.DkmFastLogin;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmLoginTypeSelect;
import com.obbenex.sdk.activity.DkmQuickAccountInfoPage;
import com.obbenex.sdk.activity.DkmRegisterActivity;
import com.obbenex.sdk.view.quickloginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import sdkserver.Accounts;

import static cc.sylerel.openapi.DemoGame.click;
import static cc.sylerel.openapi.DemoGame.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void accountLoginFromTheLoginTypeScreen() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account account = game.server.accounts.add("player01", "secret01", "13800000001", "1");

		game.press("login");
		DkmLoginTypeSelect select = DkmLoginTypeSelect.getInstance(null);
		assertTrue(select.isShowing());
		click(select, "dkm_login_type_ll_account_login");
		DkmLoginActivity login = DkmLoginActivity.getInstance(null);
		assertTrue(login.isShowing());
		type(login, "et_username", "player01");
		type(login, "et_pwd", "secret01");

		// resultOf runs the click and returns the result code the SDK sent to the game, so this
		// assertion covers the whole round trip to the server.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(login, "btn_login")));
		// The last entry of results is the login just reported; its data bundle carries the
		// server's user id and token for that account.
		int last = game.results().size() - 1;
		assertEquals(account.userId, game.resultData(last).getString("user_id"));
		assertEquals(account.token, game.resultData(last).getString("token"));
		// The logged-in name is also saved on the device; index 0 is checked because this is the
		// only account saved in this test's storage.
		assertEquals("player01", AppUtil.getAllUserData(game.activity).get(0).getUserName());
	}

	/** Opens the account screen from the login-type screen and fills it in. */
	private static DkmLoginActivity accountScreen(DemoGame game, String user, String password) {
		// Callers may pass empty strings, as registerANewAccountLogsItIn does, when they only need
		// the screen open.
		game.press("login");
		click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_account_login");
		DkmLoginActivity login = DkmLoginActivity.getInstance(null);
		type(login, "et_username", user);
		type(login, "et_pwd", password);
		return login;
	}

	@Test
	public void registerANewAccountLogsItIn() throws Exception {
		DemoGame game = DemoGame.started();
		// The account screen is used here only as the way into the register link, so nothing is
		// typed into it.
		DkmLoginActivity login = accountScreen(game, "", "");
		click(login, "tv_register");
		DkmRegisterActivity register = DkmRegisterActivity.getInstance(null);
		assertTrue(register.isShowing());
		type(register, "et_username", "newbie01");
		type(register, "et_pwd", "pass1234");

		// Registration reports a login success by itself, so no separate login step follows.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(register, "btn_register")));
		Accounts.Account account = game.server.accounts.byName("newbie01");
		assertNotNull(account);
		// The server keeps the password exactly as typed, which lets the test read it back.
		assertEquals("pass1234", account.password);
		assertEquals(account.userId, game.resultData(game.results().size() - 1).getString("user_id"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndNoSuccess() throws Exception {
		DemoGame game = DemoGame.started();
		game.server.accounts.add("player02", "secret02", "", "1");
		DkmLoginActivity login = accountScreen(game, "player02", "wrong-pass");
		// Result count before the click; an equal count afterwards means no result of any kind
		// reached the game.
		int seen = game.results().size();

		click(login, "btn_login");
		// Waiting for the single SdkUserLogin request first makes the toast check below see the
		// reply to that request.
		DemoGame.waitFor(() -> game.server.requestsFor("SdkUserLogin").size() == 1);
		DemoGame.waitFor(() -> "用户名或密码错误".equals(DemoGame.toast()));
		assertEquals(seen, game.results().size());
		// The screen stays open so the player can try again.
		assertTrue(login.isShowing());
	}

	@Test
	public void emptyUserNameIsRefusedByTheScreenWithoutARequest() throws Exception {
		DemoGame game = DemoGame.started();
		DkmLoginActivity login = accountScreen(game, "", "secret02");

		click(login, "btn_login");
		// Checked at once, without waitFor, because the empty name is refused on the screen with
		// no round trip.
		assertEquals("请输入用户名", DemoGame.toast());
		assertTrue(game.server.requestsFor("SdkUserLogin").isEmpty());
	}

	@Test
	public void guestLogin() throws Exception {
		DemoGame game = DemoGame.started();
		game.press("login");

		// The fast-login entry of the type screen makes a guest account on the server and logs it
		// in with no further screen.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS,
				game.resultOf(() -> click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_fast_login")));
		Accounts.Account guest = game.server.accounts.byId.get(game.resultData(game.results().size() - 1).getString("user_id"));
		assertEquals("5", guest.userType);
	}

	@Test
	public void nextStartLogsInAutomaticallyThenLogoutOffersTheQuickLoginScreen() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account account = game.server.accounts.add("player03", "secret03", "13800000003", "1");
		DkmLoginActivity login = accountScreen(game, "player03", "secret03");
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(login, "btn_login")));

		// next start of the game: init and login again, with no screen
		DemoGame next = DemoGame.restarted(game);
		// The second game logs in with no screen, so restarted must carry over the login saved by
		// the first game.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, next.resultOf(() -> next.press("login")));
		// The automatic login goes through SdkUserTokenLogin with the sdk token from the first
		// login, not with the password.
		assertEquals(1, next.server.requestsFor("SdkUserTokenLogin").size());
		assertEquals(account.sdkToken, next.server.requestsFor("SdkUserTokenLogin").get(0).get("sdk_token"));

		assertEquals(AkSDK.RESULT_LOGOUT, next.resultOf(() -> next.press("logout")));
		next.press("login");
		// After a logout, the saved account is offered on the DkmFastLogin screen instead of the
		// login-type screen.
		DkmFastLogin fast = DkmFastLogin.getInstance(null);
		assertTrue(fast.isShowing());
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, next.resultOf(() -> click(fast, "btn_login")));
		assertFalse(fast.isShowing());
		// The quick screen logs in through a second token request rather than a password login.
		assertEquals(2, next.server.requestsFor("SdkUserTokenLogin").size());

		// a name typed on the quick screen that is not saved does not log the saved account in
		assertEquals(AkSDK.RESULT_LOGOUT, next.resultOf(() -> next.press("logout")));
		next.press("login");
		int seen = next.results().size();
		type(DkmFastLogin.getInstance(null), "et_username", "nobody99");
		click(DkmFastLogin.getInstance(null), "btn_login");
		DemoGame.waitFor(() -> next.server.requestsFor("SdkUserTokenLogin").size() == 3);
		// The third request carries an empty sdk_token because the typed name matches no saved
		// account. The account screen then opens and no new result reaches the game.
		assertEquals("", next.server.requestsFor("SdkUserTokenLogin").get(2).get("sdk_token"));
		DemoGame.waitFor(() -> DkmLoginActivity.getInstance(null) != null && DkmLoginActivity.getInstance(null).isShowing());
		assertEquals(seen, next.results().size());
	}

	@Test
	public void aSecondLoadingToastCallsBackOnceAndStops() throws Exception {
		DemoGame game = DemoGame.started();
		// calls[0] counts callbacks from the first toast and calls[1] from the second.
		int[] calls = {0, 0};
		com.obbenex.sdk.view.loginloadingToast.Show(game.activity, "player04", result -> calls[0]++);
		com.obbenex.sdk.view.loginloadingToast.Show(game.activity, "player04", result -> calls[1]++);
		DemoGame.waitFor(() -> calls[1] == 1);
		// After the second toast has called back, the sleep and idle give any pending timer of the
		// first toast time to run. Its count must still be zero and the second must not call back
		// again.
		Thread.sleep(2500);
		DemoGame.idle();
		assertEquals(0, calls[0]);
		assertEquals(1, calls[1]);
	}

	@Test
	public void theDropDownsOfAnAdapterWithoutTheNameLayoutShowTheirRows() {
		// The adapters get one saved user, the same EditText for both field arguments and null for
		// the rest; the test only checks that getView builds a row for position 0.
		java.util.ArrayList<cc.sylerel.framework.util.UserData> users = new java.util.ArrayList<>();
		users.add(new cc.sylerel.framework.util.UserData("5", "player05", "", "pw05", "", "", "", false, "1"));
		android.app.Activity activity = org.robolectric.Robolectric.buildActivity(
				com.evvetro.zzcq.a.dkm.mubao.MainActivity.class).setup().get();
		android.widget.EditText name = new android.widget.EditText(activity);
		ListView list = new ListView(activity);
		assertNotNull(new com.obbenex.sdk.adapter.LoginAdapter(activity, users, name, name, null, null, null).getView(0, null, list));
		assertNotNull(new com.obbenex.sdk.adapter.MobileLoginAdapter(activity, users, name, name, null, null, null).getView(0, null, list));
	}

	/**
	 * Resolves the id by name in the parent's context and reads the TextView's text; a missing
	 * view or one that is not a TextView makes this throw.
	 */
	private static String text(android.view.View parent, String id) {
		return ((TextView) parent.findViewById(ResourcesUtil.getViewID(parent.getContext(), id))).getText().toString();
	}

	@Test
	public void theQuickAccountScreensShowTheSavedChannelAccountsAndEnterTheGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the album is on the device's storage
		DemoGame game = DemoGame.started();
		// accounts saved on the device: two of the three came from a channel (they have a partner id)
		FileOutputStream out = new FileOutputStream(new File(game.activity.getFilesDir(), "dkm_users.json"));
		out.write(("[{'uid':'1','userName':'chan01','password':'pw01','partnerId':'7','serverName':'S1','roleName':'R1','roleLevel':'10'},"
				+ "{'uid':'2','userName':'own02','password':'pw02'},{'uid':'3','userName':'chan03','password':'pw03','partnerId':'7'}]").getBytes("UTF-8"));
		out.close();
		DkmQuickAccountInfoPage page = new DkmQuickAccountInfoPage(game.activity);
		page.show();
		DemoGame.idle();
		ListView list = page.findViewById(ResourcesUtil.getViewID(game.activity, "quick_login_info_listview"));
		// Two rows: own02, which has no partnerId, is left out.
		assertEquals(2, list.getChildCount());
		assertEquals("chan01", text(list.getChildAt(0), "dkm_account_info_username"));
		assertEquals("S1", text(list.getChildAt(0), "dkm_account_info_service_name"));
		// Row 1 is chan03, so the row order follows the order in the file.
		assertEquals("pw03", text(list.getChildAt(1), "dkm_account_info_password"));
		// Showing the page saves the account info as a picture and tells the player with this
		// toast.
		assertEquals("相关信息已保存到相册", DemoGame.toast());
		// The toast count is taken here so the relayout below can be shown to add no toast.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		page.getWindow().getDecorView().requestLayout(); // a later layout of the page saves and tells nothing again
		DemoGame.idle();
		assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
		// The picture is written under DCIM/Camera on external storage, named after the app, and
		// must not be empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/星辰账号信息" + AppInfo.getAppName() + ".jpg").length() > 0);

		// entered counts calls from the enter-game button.
		int[] entered = {0};
		quickloginInfo.Show(game.activity, "chan01", "pw01", result -> entered[0]++);
		Dialog show = ShadowDialog.getLatestDialog();
		assertEquals("账号:chan01", text(show.getWindow().getDecorView(), "tv_user"));
		assertEquals("密码:pw01", text(show.getWindow().getDecorView(), "tv_pwd"));
		// The button label ends in a countdown that starts at 4.
		assertEquals("进入游戏(4)", text(show.getWindow().getDecorView(), "btn_entergame"));
		// Clicking before the countdown ends calls back once and dismisses the dialog.
		click(show, "btn_entergame");
		assertEquals(1, entered[0]);
		assertFalse(show.isShowing());
	}
}
