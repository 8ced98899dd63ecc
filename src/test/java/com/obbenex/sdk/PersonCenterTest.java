/*
 * Tests the customer-service centre for a logged-in account against the in-process server. Before
 * each test, openTheCentre seeds and logs in one account with unread mail and asks the SDK to open
 * the centre. It builds the started AkCustomerAct from the intent that the game activity launched,
 * then waits for the centre's SdkOnlineEventLog request. Tests reach widgets by resource-id name
 * through view and press. They check changes on the shared Accounts.Account, whose fields the
 * server updates.
 */
package com.obbenex.sdk;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.view.DkmRedRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.sylerel.framework.extend.AkCustomerAct;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import sdkserver.Accounts;

import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service centre, opened from the game once a user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
	/**
	 * game, account and center are set again by openTheCentre before each test.
	 */
	private DemoGame game;
	private Accounts.Account account;
	private AkCustomerAct center;

	@Before
	public void openTheCentre() throws Exception {
		game = DemoGame.started();
		account = game.server.accounts.add("player21", "secret21", "", "1");
		// Unread mail is what lights the red dots checked in
		// userTabShowsTheUserAndTheServersRedDots.
		account.unreadMail = true;
		game.accountLogin("player21", "secret21");

		AkSDK.getInstance().openCustomerserviceCenter();
		// Under Robolectric, starting an activity only records the intent, so the centre is taken
		// from the game activity's shadow and built and set up here.
		center = Robolectric.buildActivity(AkCustomerAct.class,
				shadowOf(game.activity).getNextStartedActivity()).setup().get();
		// The request is sent from the centre as it loads; idle then runs the main-thread work its
		// reply posts.
		waitFor(() -> !game.server.requestsFor("SdkOnlineEventLog").isEmpty());
		DemoGame.idle();
	}

	/**
	 * The generic return lets a caller assign the view to any View subtype without a cast; a wrong
	 * type fails at the assignment.
	 */
	private <T extends View> T view(String id) {
		return center.findViewById(ResourcesUtil.getViewID(center, id));
	}

	private void press(String id) {
		// Idling after the click lets posted UI work finish before the next lookup.
		view(id).performClick();
		DemoGame.idle();
	}

	private void userTab() {
		press("dkm_personcenter_user");
	}

	@Test
	public void opensOnTheServicePageFromTheServer() {
		WebView web = view("openwebview");
		String url = shadowOf(web).getLastLoadedUrl();
		// The service page address comes from the server's SdkOpenUrl and carries the kefu type
		// and the logged-in user id.
		assertTrue(url, url.startsWith("http://127.0.0.1:18931/sdk/?m=SdkOpenUrl"));
		assertTrue(url.contains("type=kefu&"));
		assertTrue(url.contains("user_id=" + account.userId));

		// a page's upload on an older WebView is answered (no file chosen there), not left waiting
		int[] answered = {0};
		android.webkit.ValueCallback<android.net.Uri> upload = chosen -> answered[0]++;
		((com.obbenex.sdk.activity.DkmPersoncenter.MyWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(upload);
		assertEquals(1, answered[0]);
	}

	@Test
	public void userTabShowsTheUserAndTheServersRedDots() {
		userTab();
		assertEquals("账户：player21", ((TextView) view("dkm_personcenter_username")).getText().toString());
		// The unread mail shows a dot on the mail button and on the user tab, but not on the news
		// tab.
		assertTrue(((DkmRedRadioButton) view("dkmnew_useremail")).isShowSmallDot());
		assertTrue(((DkmRedRadioButton) view("dkm_personcenter_user2")).isShowSmallDot());
		assertFalse(((DkmRedRadioButton) view("dkm_personcenter_news2")).isShowSmallDot());
	}

	/**
	 * The new password is typed twice so the confirmation always matches; only the old password
	 * varies between tests.
	 */
	private void changePassword(String old, String fresh) {
		userTab();
		press("dkmnew_pwdedit");
		((EditText) view("ed_oldpwd")).setText(old);
		((EditText) view("ed_newpwd")).setText(fresh);
		((EditText) view("ed_surepwd")).setText(fresh);
		press("pwdOldbtn_sure");
	}

	@Test
	public void changesThePasswordByTheOldOne() {
		changePassword("secret21", "fresh321");
		// Both the server-side password change and the success toast must happen.
		waitFor(() -> "fresh321".equals(account.password) && "修改密码成功！".equals(DemoGame.toast()));
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() {
		changePassword("notmine21", "fresh321");
		waitFor(() -> "原密码错误".equals(DemoGame.toast()));
		// After the refused change the server still holds the old password.
		assertEquals("secret21", account.password);
	}

	@Test
	public void bindsAPhoneWithAnSmsCode() {
		userTab();
		press("dkmnew_bindphone");
		((EditText) view("et_phonenum")).setText("13800000021");
		press("dkm_get_veticode");
		// The server records each sent code in smsCodes by phone; the test reads it back in place
		// of the text message.
		waitFor(() -> game.server.accounts.smsCodes.containsKey("13800000021"));
		((EditText) view("dkm_edt_veficode")).setText(game.server.accounts.smsCodes.get("13800000021"));
		press("btn_bind");
		waitFor(() -> "13800000021".equals(account.phone));
	}

	@Test
	public void realNameCheck() {
		userTab();
		press("dkm_personcenter_authuser");
		((EditText) view("ed_name")).setText("李四");
		((EditText) view("ed_idcard")).setText("110105194912310021");
		press("btn_sure");
		waitFor(() -> "110105194912310021".equals(account.idCard));
		// Name and id card are stored by the same request, so once the id card is seen the name is
		// checked directly.
		assertEquals("李四", account.realName);
	}

	@Test
	public void logoutGivesTheGameTheChangeAccountResultAndTheNextLoginShowsTheLoginScreen() {
		userTab();
		// Logging out from the centre reports RESULT_CHANGE_ACCOUNT, not RESULT_LOGOUT, and closes
		// the centre.
		assertEquals(AkSDK.RESULT_CHANGE_ACCOUNT, game.resultOf(() -> press("dkm_personcenter_logout")));
		assertTrue(center.isFinishing());
		game.press("login");
		// The next login goes straight to the account screen instead of the login-type screen.
		assertTrue(DkmLoginActivity.getInstance(null).isShowing());
	}
}
