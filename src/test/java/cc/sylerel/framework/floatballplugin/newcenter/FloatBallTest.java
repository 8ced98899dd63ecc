package cc.sylerel.framework.floatballplugin.newcenter;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuBackgroundCls;
import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuManager;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;
import cc.sylerel.publicclass.floatball.FloatBallProxy;
import sdkserver.Accounts;

import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float ball after login in the demo game: dragging, showing and closing, its menu and bubbles. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
	private DemoGame game;
	private Accounts.Account account;

	@Before
	public void loggedIn() throws Exception {
		game = DemoGame.started();
		// Red dots come from the server: is_email 1 is the one this class turns on.
		account = game.server.accounts.add("player31", "secret31", "13800000031", "1");
		game.server.menuDots.put("is_email", 1);
		game.accountLogin("player31", "secret31");
	}

	private static View ball() {
		return FloatBallManager.getCurrentFloatBall().getMainFloatBall();
	}

	private static WindowManager.LayoutParams place() {
		return (WindowManager.LayoutParams) ball().getLayoutParams();
	}

	private static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same moment; each call obtains a fresh event.
		ball().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View menu() {
		return MenuBackgroundCls.getInstance().getBackground();
	}

	private static <T extends View> T menuView(String id) {
		return menu().findViewById(ResourcesUtil.getViewID(menu().getContext(), id));
	}

	private void tapBall() {
		// Down and up at the same point make a tap, not a drag.
		touch(MotionEvent.ACTION_DOWN, 10, 300);
		touch(MotionEvent.ACTION_UP, 10, 300);
		// The menu attaches asynchronously after the tap.
		waitFor(() -> menu().isAttachedToWindow());
	}

	@Test
	public void theBallShowsAtTheEdgeAndSnapsBackAfterADrag() {
		assertEquals(View.VISIBLE, ball().getVisibility());
		assertEquals(0, place().x);
		touch(MotionEvent.ACTION_DOWN, 10, 300);
		touch(MotionEvent.ACTION_MOVE, 700, 400);
		// A drag from x 10 to x 700 moves the ball by the difference: 700 - 10 = 690.
		assertEquals(690, place().x);
		touch(MotionEvent.ACTION_UP, 700, 400);
		// One second lets the snap to the edge finish.
		later(1000);
		int screenWidth = game.activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(screenWidth, place().x); // dropped on the right half: the right edge
		touch(MotionEvent.ACTION_DOWN, 700, 400);
		touch(MotionEvent.ACTION_MOVE, 100, 400);
		touch(MotionEvent.ACTION_UP, 100, 400);
		later(1000);
		// Dropped at x 100, on the left half, so it snaps to the left edge.
		assertEquals(0, place().x);
	}

	@Test
	public void closeFloatHidesTheBallAndShowFloatBringsItBack() {
		game.press("CloseFloat");
		assertEquals(View.INVISIBLE, ball().getVisibility());
		game.press("ShowFloat");
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void aTapOpensTheUserCentreWithTheServersRedDots() {
		tapBall();
		assertTrue(MenuBackgroundCls.getInstance().isUserViewVisible());
		assertEquals("player31", ((TextView) menuView("tv_username")).getText().toString());
		// The dots arrive from the server, so the email dot is waited for; the user dot is visible
		// by then and the gift dot, not set, stays hidden.
		waitFor(() -> menuView("iv_dot_email").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, menuView("iv_dot_user").getVisibility());
		assertEquals(View.INVISIBLE, menuView("iv_dot_gift").getVisibility());
	}

	@Test
	public void theMenusWebPagesLoadTheirUrlFromTheServer() {
		tapBall();
		String[][] pages = {{"rl_menu_user_sub_email", "layout_menu_web_email", "msg"},
				{"rl_menu_bottom_title_gift", "layout_menu_web_gift", "gift"},
				{"rl_menu_bottom_title_forum", "layout_menu_web_forum", "forum"},
				{"rl_menu_bottom_title_server", "layout_menu_server", "kefuonline"}};
		for (String[] page : pages) {
			menuView(page[0]).performClick();
			View container = menuView(page[1]);
			assertEquals(View.VISIBLE, container.getVisibility());
			WebView web = container.findViewById(ResourcesUtil.getViewID(menu().getContext(), "webview"));
			String url = shadowOf(web).getLastLoadedUrl();
			// The "&" after the type keeps one type from matching a longer one that starts with
			// it.
			assertTrue(url, url.startsWith("http://127.0.0.1:18931/sdk/?m=SdkOpenUrl") && url.contains("type=" + page[2] + "&"));
			// Going back must return to the user view before the next page is opened.
			menuView("iv_menu_web_retreat").performClick();
			assertTrue(MenuBackgroundCls.getInstance().isUserViewVisible());
		}
	}

	@Test
	public void aMenuPageIsTimedFromOpeningToClosingAndTheServicePageCallsAndShowsItsPrefecture() throws Exception {
		tapBall();
		Thread.sleep(300); // on the page the menu opens with
		menuView("rl_menu_bottom_title_server").performClick();
		// Leaving the page the menu opened with reports that page's stay as time_user_center.
		reportedAtLeast300ms("time_user_center");
		menuView("tv_menu_server_phone").performClick();
		// The phone number starts a dial Intent from the Application.
		assertEquals(android.content.Intent.ACTION_DIAL, shadowOf(game.activity.getApplication()).getNextStartedActivity().getAction());
		menuView("tv_menu_server_prefecture").performClick();
		WebView web = menuView("layout_menu_server").findViewById(ResourcesUtil.getViewID(menu().getContext(), "webview"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("type=kefu&"));

		menuView("rl_menu_bottom_title_gift").performClick();
		Thread.sleep(300);
		// Closing the menu ends the gift page's stay and reports it.
		MenuManager.onDismiss();
		reportedAtLeast300ms("time_center_gift");
	}

	/** Waits for the menu to report a stay of 0.3 s or more on a page. */
	private void reportedAtLeast300ms(String event) {
		// ext1 holds the stay in seconds as a decimal string, so 0.3 s is 300 ms.
		waitFor(() -> game.server.requestsFor("SdkEventLogForParam").stream()
				.anyMatch(r -> event.equals(r.get("event")) && Float.parseFloat(r.get("ext1")) >= 0.3f));
	}

	private void changePassword(String old, String fresh) {
		tapBall();
		MenuBackgroundCls.getInstance().setMenuUserPswModifyToPhone("0");
		menuView("rl_menu_user_sub_pswmodify").performClick();
		((EditText) menuView("et_menu_user_pswmodify_psw_oldpsw")).setText(old);
		((EditText) menuView("et_menu_user_pswmodify_psw_newpsw")).setText(fresh);
		menuView("btn_menu_user_pswmodify_psw_sure").performClick();
	}

	@Test
	public void aPasswordChangeByTheOldOneReachesTheServer() {
		changePassword("secret31", "fresh331");
		// The change goes through the server, so both the stored password and the success toast
		// are waited for.
		waitFor(() -> "fresh331".equals(account.password) && "修改密码成功！".equals(DemoGame.toast()));
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() {
		changePassword("notmine31", "fresh331");
		waitFor(() -> "原密码错误".equals(DemoGame.toast()));
		// A refused change leaves the server's password as it was.
		assertEquals("secret31", account.password);
	}

	@Test
	public void logoutFromTheMenuGivesTheGameTheChangeAccountResult() {
		tapBall();
		assertEquals(AkSDK.RESULT_CHANGE_ACCOUNT, game.resultOf(() -> menuView("btn_menu_user_exit").performClick()));
		// Logging out also takes the menu off the window.
		assertTrue(!menu().isAttachedToWindow());
	}

	@Test
	public void aBubbleShowsItsTextAndATapOpensTheMenuAndIsReported() {
		later(2000); // the ball has moved half out at the edge
		FloatBallProxy.showBubbleView("首充双倍", 5000, 77, null);
		later(1000);
		View bubble = null;
		WindowManager wm = (WindowManager) game.activity.getSystemService(android.content.Context.WINDOW_SERVICE);
		// The bubble is a window of its own, found by the view it holds; if none matches, bubble
		// stays null and the next line throws.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			if (v.findViewById(ResourcesUtil.getViewID(game.activity, "tv_menu_bubble_left")) != null) bubble = v;
		}
		TextView text = bubble.findViewById(ResourcesUtil.getViewID(game.activity, "tv_menu_bubble_left"));
		assertEquals("首充双倍", text.getText().toString());
		bubble.findViewById(ResourcesUtil.getViewID(game.activity, "view_menu_bubble_left_icon")).performClick();
		waitFor(() -> menu().isAttachedToWindow());
		waitFor(() -> !game.server.requestsFor("SdkPush").isEmpty());
		// The tap is reported with the message id given to showBubbleView (77) and type "14".
		assertEquals("77", game.server.requestsFor("SdkPush").get(0).get("msg_id"));
		assertEquals("14", game.server.requestsFor("SdkPush").get(0).get("type"));
	}
}
