/*
 * Covers phone-code login, password reset, guest binding to a phone or a name and password, the
 * real-name check and the customer-service screen. Each runs against the in-process server. SMS
 * codes are never guessed: smsCode asks the screen to send one and reads it from the server's
 * smsCodes map once it appears. phoneScreen and accountScreen bring up their screens from whatever
 * state a test has left. login pairs accountScreen with a click and returns the SDK's result code.
 * Failure cases compare the result count before and after, so no result at all may reach the game.
 */
package com.obbenex.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbenex.sdk.activity.DkmAccountSaftbind;
import com.obbenex.sdk.activity.DkmAuth;
import com.obbenex.sdk.activity.DkmAuthSureDialog;
import com.obbenex.sdk.activity.DkmFastLogin;
import com.obbenex.sdk.activity.DkmForgetPwdCustom;
import com.obbenex.sdk.activity.DkmForgetpwd;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmLoginTypeSelect;
import com.obbenex.sdk.activity.DkmMobileLogin;
import com.obbenex.sdk.activity.DkmSaftbind;
import com.obbenex.sdk.activity.DkmSaftbindTips;
import com.obbenex.sdk.activity.DkmSetPwd;
import com.obbenex.sdk.model.DkmUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import sdkserver.Accounts;

import static cc.sylerel.openapi.DemoGame.click;
import static cc.sylerel.openapi.DemoGame.type;
import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndBindingTest {

	/** Asks the screen for an SMS code and returns the code the stand-in sent to the phone. */
	private static String smsCode(DemoGame game, Dialog screen, String phone) {
		click(screen, "dkm_get_veticode");
		// waitFor polls until the server's map holds an entry for this exact phone string, so the
		// key must match what was typed.
		waitFor(() -> game.server.accounts.smsCodes.containsKey(phone));
		return game.server.accounts.smsCodes.get(phone);
	}

	private static DkmMobileLogin phoneScreen(DemoGame game, String phone) {
		game.press("login");
		// This check lets the helper work both on a fresh start, where the type screen opens
		// directly, and after a logout.
		if (DkmFastLogin.getInstance(null) != null && DkmFastLogin.getInstance(null).isShowing()) {
			click(DkmFastLogin.getInstance(null), "tv_otherlogintip"); // after a logout: other ways to log in
		}
		click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_mobile_login");
		DkmMobileLogin mobile = DkmMobileLogin.getInstance(null);
		type(mobile, "et_account", phone);
		return mobile;
	}

	private static DkmLoginActivity accountScreen(DemoGame game, String user, String password) {
		// Unlike the helper in LoginTest, this one passes the game activity and shows the screen
		// itself if it is hidden, so it works after other screens have replaced it.
		DkmLoginActivity login = DkmLoginActivity.getInstance(game.activity);
		if (!login.isShowing()) login.show();
		type(login, "et_username", user);
		type(login, "et_pwd", password);
		return login;
	}

	private static int login(DemoGame game, String user, String password) {
		DkmLoginActivity login = accountScreen(game, user, password);
		// Returns the result code the click produced, so callers can compare it with AkSDK
		// constants.
		return game.resultOf(() -> click(login, "btn_login"));
	}

	@Test
	public void phoneLoginWithACode() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account account = game.server.accounts.add("player11", "secret11", "13800000011", "1");
		DkmMobileLogin mobile = phoneScreen(game, "13800000011");
		type(mobile, "dkm_edt_veficode", smsCode(game, mobile, "13800000011"));

		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(mobile, "btn_mobile_login")));
		assertEquals(account.userId, game.resultData(game.results().size() - 1).getString("user_id"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndNoSuccess() throws Exception {
		DemoGame game = DemoGame.started();
		DkmMobileLogin mobile = phoneScreen(game, "13800000012");
		String code = smsCode(game, mobile, "13800000012");
		// The typed code always differs from the sent one: "000000", unless that was the code
		// sent, then "111111".
		type(mobile, "dkm_edt_veficode", code.equals("000000") ? "111111" : "000000");
		int seen = game.results().size();

		click(mobile, "btn_mobile_login");
		waitFor(() -> "验证码错误".equals(DemoGame.toast()));
		assertEquals(seen, game.results().size());
	}

	@Test
	public void forgotPasswordSetsANewOneForAccountLogin() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account account = game.server.accounts.add("player13", "oldpass13", "13800000013", "1");
		// Starting one short of MAX_FAILED_LOGINS, the single bad password below reaches the
		// limit, and the reply brings up a dialog with a reset button.
		account.failedLogins = Accounts.MAX_FAILED_LOGINS - 1;
		game.press("login");
		click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_account_login");
		DkmLoginActivity login = DkmLoginActivity.getInstance(null);
		type(login, "et_username", "player13");
		type(login, "et_pwd", "badpass13");
		click(login, "btn_login");
		// The wait looks for the dialog holding the negative button, so it can skip any other
		// dialog that shows first.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewID(game.activity, "btn_dialog_negative")) != null);
		click(ShadowDialog.getLatestDialog(), "btn_dialog_negative"); // 重置密码

		DkmForgetpwd forget = DkmForgetpwd.getInstance(null);
		assertTrue(forget.isShowing());
		type(forget, "et_mobile", "13800000013");
		type(forget, "dkm_edt_veficode", smsCode(game, forget, "13800000013"));
		click(forget, "btn_sure");
		// Only a verified code leads on to the set-password screen.
		waitFor(() -> DkmSetPwd.getInstance(null) != null && DkmSetPwd.getInstance(null).isShowing());
		DkmSetPwd setPwd = DkmSetPwd.getInstance(null);
		type(setPwd, "et_pwd", "newpass13");
		click(setPwd, "btn_sure_pwd");
		waitFor(() -> "newpass13".equals(account.password));
		// Saving the new password returns the flow to the phone login screen.
		waitFor(() -> DkmMobileLogin.getInstance(null) != null && DkmMobileLogin.getInstance(null).isShowing());

		int seen = game.results().size();
		// The old password must now fail without any result reaching the game, and the new one
		// must succeed.
		click(accountScreen(game, "player13", "oldpass13"), "btn_login");
		waitFor(() -> "用户名或密码错误".equals(DemoGame.toast()));
		assertEquals(seen, game.results().size());
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, login(game, "player13", "newpass13"));
	}

	/** A guest's second login, which shows the bind prompt; returns the guest. */
	private static Accounts.Account guestWithBindPrompt(DemoGame game) throws Exception {
		game.press("login");
		// The first fast login makes the guest. Its result is not checked because the next login
		// is the one under test.
		game.resultOf(() -> click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_fast_login"));
		// The second press logs the saved guest in automatically and then shows the bind prompt.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> game.press("login")));
		DkmSaftbindTips tips = DkmSaftbindTips.getInstance(null);
		assertTrue(tips.isShowing());
		click(tips, "btn_savebird_tips_bird");
		assertTrue(DkmSaftbind.getInstance(null).isShowing());
		// The guest is looked up on the server by the user id of the latest result.
		return game.server.accounts.byId.get(game.resultData(game.results().size() - 1).getString("user_id"));
	}

	@Test
	public void aGuestBindsAPhoneAndLogsInWithIt() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account guest = guestWithBindPrompt(game);
		DkmSaftbind bind = DkmSaftbind.getInstance(null);
		type(bind, "et_phonenum", "13800000014");
		type(bind, "dkm_edt_veficode", smsCode(game, bind, "13800000014"));
		// Binding the phone reports a login success to the game again.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(bind, "btn_bind")));
		assertEquals("13800000014", guest.phone);

		assertEquals(AkSDK.RESULT_LOGOUT, game.resultOf(() -> game.press("logout")));
		DkmUserModel.setLoginUserInfo(null);
		DkmMobileLogin mobile = phoneScreen(game, "13800000014");
		type(mobile, "dkm_edt_veficode", smsCode(game, mobile, "13800000014"));
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(mobile, "btn_mobile_login")));
		// Logging in by the bound phone reaches the same user id the guest had.
		assertEquals(guest.userId, game.resultData(game.results().size() - 1).getString("user_id"));
	}

	@Test
	public void aGuestBindsAUserNameAndPasswordAndLogsInWithThem() throws Exception {
		DemoGame game = DemoGame.started();
		Accounts.Account guest = guestWithBindPrompt(game);
		// A guest is offered binding by name and password;
		// anAccountUserWithoutAPhoneIsOfferedThePhoneBindingOnly expects this link hidden.
		assertTrue(DkmSaftbind.getInstance(null).findViewById(ResourcesUtil.getViewID(game.activity, "tv_account_bird")).isShown());
		click(DkmSaftbind.getInstance(null), "tv_account_bird");
		DkmAccountSaftbind bind = DkmAccountSaftbind.getInstance(null);
		assertTrue(bind.isShowing());
		type(bind, "et_account", "guestacc15");
		type(bind, "et_pwd", "guestpw15");
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(bind, "btn_account_bind")));
		// Binding renames the guest's account on the server instead of making a new one.
		assertEquals("guestacc15", guest.userName);
		// the account picture saved for the player holds the whole name and password
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof com.obbenex.sdk.activity.DkmAccountInfoPage);
		View content = info.findViewById(ResourcesUtil.getViewID(game.activity, "content"));
		// Measured without limits, the content takes the width its full text needs, which the
		// saved picture must match.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		android.graphics.BitmapFactory.Options picture = new android.graphics.BitmapFactory.Options();
		picture.inJustDecodeBounds = true;
		// SAVE_REAL_PATH is read by reflection, and decoding only the bounds yields the picture's
		// width without loading its pixels.
		android.graphics.BitmapFactory.decodeFile(org.robolectric.util.ReflectionHelpers.getStaticField(
				com.obbenex.sdk.activity.DkmAccountInfoPage.class, "SAVE_REAL_PATH") + "游戏用户guestacc15.jpg", picture);
		assertEquals(content.getMeasuredWidth(), picture.outWidth);

		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, login(game, "guestacc15", "guestpw15"));
		// The new name and password reach the guest's original user id.
		assertEquals(guest.userId, game.resultData(game.results().size() - 1).getString("user_id"));
	}

	@Test
	public void anAccountUserWithoutAPhoneIsOfferedThePhoneBindingOnly() throws Exception {
		DemoGame game = DemoGame.started();
		game.server.accounts.add("player17", "secret17", "", "1");
		// For an account user with no phone, the bind screen opens right after login.
		game.accountLogin("player17", "secret17");
		DkmSaftbind bind = DkmSaftbind.getInstance(null);
		assertTrue(bind.isShowing());
		assertFalse(bind.findViewById(ResourcesUtil.getViewID(game.activity, "tv_account_bird")).isShown());
	}

	@Test
	public void realNameCheckAfterLogin() throws Exception {
		DemoGame game = DemoGame.started();
		// requireIdCheck makes the server ask for the real-name check after login.
		game.server.accounts.requireIdCheck = true;
		Accounts.Account account = game.server.accounts.add("player16", "secret16", "13800000016", "1");
		// The type screen is moved past first, so the account screen that accountScreen reuses is
		// the one the flow opened.
		game.press("login");
		click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_account_login");
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, login(game, "player16", "secret16"));
		DkmAuth auth = DkmAuth.getInstance(null);
		assertTrue(auth.isShowing());

		type(auth, "ed_name", "张三");
		click(auth, "btn_auth");
		TextView tips = auth.findViewById(ResourcesUtil.getViewID(game.activity, "ed_errortips"));
		assertEquals("请输入有效的证件号码", tips.getText().toString());
		// With the id card left empty, the screen shows its error and sends no SdkIdCheck request.
		assertTrue(game.server.requestsFor("SdkIdCheck").isEmpty());

		// An id card ending in X is accepted and sent.
		type(auth, "ed_idcard", "11010519491231002X");
		click(auth, "btn_auth");
		waitFor(() -> DkmAuthSureDialog.getInstance(null) != null && DkmAuthSureDialog.getInstance(null).isShowing());
		// After the check succeeds, the SDK's login user records idCheck as 1.
		assertEquals(1, DkmUserModel.getLoginUserInfo().getIdCheck());
		assertEquals("11010519491231002X", account.idCard);
	}

	@Test
	public void customerServiceShowsThePhoneAndOpensTheOnlinePage() throws Exception {
		// The game is built and initialised in two steps so the service phone can be put in the
		// init data first.
		DemoGame game = new DemoGame();
		game.server.initData.put("service_phone", "020-8888-6666");
		game.init();
		game.press("login");
		click(DkmLoginTypeSelect.getInstance(null), "dkm_login_type_ll_account_login");
		click(DkmLoginActivity.getInstance(null), "tv_forgetpwd");
		DkmForgetPwdCustom service = DkmForgetPwdCustom.getInstance(null);
		assertTrue(service.isShowing());

		click(service, "btn_phone");
		Intent dial = shadowOf(game.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the service number with its dashes removed.
		assertEquals("tel:02088886666", dial.getDataString());
		click(service, "btn_online");
		Intent online = shadowOf(game.activity.getApplication()).getNextStartedActivity();
		assertEquals(DkmGoWebsiteActivity.class.getName(), online.getComponent().getClassName());
		// The online page opens in DkmGoWebsiteActivity with a url whose type is kefuonline.
		assertTrue(online.getStringExtra("url").contains("type=kefuonline"));
	}
}
