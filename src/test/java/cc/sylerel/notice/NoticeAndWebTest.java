/*
 * Covers the notice dialog shown after a guest login, DkmGameWebViewManager's two WebView kinds
 * and its loading dialog, UrlCache's disk cache, and an event uploaded around a logout and
 * re-login. gameWithNotice puts the notice flag, partner_out and a notice page on the server
 * before init runs. The cache test counts the server's file requests to tell disk hits from
 * downloads.
 */
package cc.sylerel.notice;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbenex.sdk.activity.DkmFastLogin;
import com.quanenex.web.DkmGameSystemWebView;
import com.quanenex.web.DkmGameWebViewManager;
import com.quanenex.web.DkmGameX5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utilsweb.UrlCache;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.DemoGame;

import static cc.sylerel.openapi.DemoGame.click;
import static cc.sylerel.openapi.DemoGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice page after login, the game WebView manager, the web cache and event upload. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndWebTest {

	/**
	 * Only the notice value differs between tests: 1 is expected to bring the dialog after login,
	 * 0 not.
	 */
	private static DemoGame gameWithNotice(int notice) throws Exception {
		DemoGame game = new DemoGame();
		game.server.initData.put("notice", notice).put("partner_out", "1");
		game.server.pages.put("notice", "维护公告");
		game.init();
		return game;
	}

	@Test
	public void aLoginWithTheNoticeFlagOnOpensTheNoticeWhichBackGameCloses() throws Exception {
		DemoGame game = gameWithNotice(1);
		game.guestLogin();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof DkmNoticeActivity);
		assertTrue(notice.isShowing());
		// Layout ids are looked up by resource name through ResourcesUtil, with the activity as
		// context.
		WebView web = notice.findViewById(ResourcesUtil.getViewID(game.activity, "sylerel_notice_webview"));
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL is fetched over plain HTTP to check that it serves the notice text put on
		// the server.
		assertTrue(DemoGame.fetch(url).contains("维护公告"));
		// This is the same bridge object registered on the WebView, so calls reach the instance
		// the page would use.
		NoticeJsplugin bridge = (NoticeJsplugin) shadowOf(web).getJavascriptInterface(NoticeJsplugin.ANDROIDJSPLUG);
		// a site the notice links to cannot use the bridge; the notice page itself can
		shadowOf(game.activity).clearNextStartedActivities();
		// After a page start on another host, forward(..., 2, "") starts nothing. After a page
		// start on the notice URL, the same call opens an activity whose data is the APK link.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/", null);
		bridge.forward("http://other.example/x.apk", 2, "");
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		bridge.forward("http://other.example/x.apk", 2, "");
		assertEquals("http://other.example/x.apk", shadowOf(game.activity).getNextStartedActivity().getDataString());
		bridge.backGame();
		assertFalse(notice.isShowing());
	}

	@Test
	public void withTheNoticeFlagOffThereIsNoNotice() throws Exception {
		DemoGame game = gameWithNotice(0);
		game.guestLogin();
		// Only the latest dialog's type is checked.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DkmNoticeActivity);
	}

	@Test
	public void theManagerGivesASystemWebViewOrAnX5OneAndLoadsTheUrl() throws Exception {
		DemoGame game = DemoGame.started();
		DkmGameWebViewManager manager = DkmGameWebViewManager.getInstance();
		// false gives DkmGameSystemWebView, a WebView that the cast below relies on; true gives
		// the X5 kind.
		ViewGroup web = manager.getWebView(game.activity, false);
		assertTrue(web instanceof DkmGameSystemWebView);
		manager.loadUrl("http://127.0.0.1:18931/sdk/?m=SdkOpenUrl&type=game");
		assertEquals("http://127.0.0.1:18931/sdk/?m=SdkOpenUrl&type=game", shadowOf((WebView) web).getLastLoadedUrl());
		assertTrue(manager.getWebView(game.activity, true) instanceof DkmGameX5WebView);

		// the game restarted in a new Activity: its loading dialog belongs to the new one
		manager.createDialog(game.activity);
		DemoGame.idle();
		game.activity.finish();
		android.app.Activity next = org.robolectric.Robolectric.buildActivity(
				com.evvetro.zzcq.a.dkm.mubao.MainActivity.class).setup().get();
		manager.createDialog(next);
		DemoGame.idle();
		assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissed here so that the manager's singleton does not carry a showing dialog into
		// later tests.
		manager.dismissDlg();
	}

	@Test
	public void theWebCacheServesTheSecondLoadFromDiskUntilMaxAgeIsPast() throws Exception {
		DemoGame game = new DemoGame();
		game.server.files.put("index.html", "<html>游戏首页</html>".getBytes("UTF-8"));
		// Files are served with max-age 60, which the 61-second backdating below passes.
		game.server.fileMaxAge = 60;
		String url = PlatformConfig.getInstance().getData("AK_URL", "") + "files/index.html";
		UrlCache cache = new UrlCache(game.activity);
		// The first load is a miss and returns null while the file is fetched in the background,
		// hence the two waits.
		assertNull(cache.load(url, "index.html", "text/html", "utf-8", UrlCache.ONE_HOUR));
		// The copy lives at getCacheDir()/APP_WEB/index.html.
		File cached = new File(new File(UrlCache.getCacheDir(), UrlCache.APP_WEB), "index.html");
		waitFor(cached::exists);
		waitFor(() -> cache.load(url, "index.html", "text/html", "utf-8", UrlCache.ONE_HOUR) != null);
		WebResourceResponse response = cache.load(url, "index.html", "text/html", "utf-8", UrlCache.ONE_HOUR);
		assertNotNull(response);
		assertEquals("<html>游戏首页</html>", new java.util.Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next());
		// Still one file request, so the hit after the wait came from disk.
		assertEquals(1, game.server.requestsFor("file").size());

		// Backdating by 61000 ms makes the file 61 s old, one second past the 60 s max-age.
		cached.setLastModified(System.currentTimeMillis() - 61000); // max-age is past
		// Both stale loads return null. The wait then looks for the request count at 2 with the
		// file back on disk.
		assertNull(cache.load(url, "index.html", "text/html", "utf-8", UrlCache.ONE_HOUR));
		assertNull(cache.load(url, "index.html", "text/html", "utf-8", UrlCache.ONE_HOUR));
		waitFor(() -> game.server.requestsFor("file").size() == 2 && cached.exists());

		// a download that failed is tried again on a later load
		String later = PlatformConfig.getInstance().getData("AK_URL", "") + "files/later.html";
		// later.html is not on the server, so its fetch fails. A later load must send a new
		// request, the fourth.
		assertNull(cache.load(later, "later.html", "text/html", "utf-8", UrlCache.ONE_HOUR));
		waitFor(() -> game.server.requestsFor("file").size() == 3);
		waitFor(() -> cache.load(later, "later.html", "text/html", "utf-8", UrlCache.ONE_HOUR) == null
				&& game.server.requestsFor("file").size() == 4);
	}

	@Test
	public void anEventTrackedDuringLoginReachesTheServerWithTheUserAndRole() throws Exception {
		DemoGame game = DemoGame.started();
		game.server.accounts.add("player41", "secret41", "13800000041", "1");
		String userId = game.accountLogin("player41", "secret41");
		// The test sets no role itself, so the role_id and server_name checked below reach the
		// event through the demo game's own steps from here on.
		game.press("enterGame");
		// resultOf counts the results before the press, so the code returned is the first one
		// logged after it.
		assertEquals(AkSDK.RESULT_LOGOUT, game.resultOf(() -> game.press("logout")));
		game.press("login");
		// The fast-login screen logs the account back in; the event must still carry the same
		// user_id.
		assertEquals(AkSDK.RESULT_LOGIN_SUCCESS, game.resultOf(() -> click(DkmFastLogin.getInstance(null), "btn_login")));
		// The event is picked by its name among all SdkEventLogForParam requests rather than by
		// position.
		waitFor(() -> game.server.requestsFor("SdkEventLogForParam").stream()
				.anyMatch(e -> "logout_twice_operation".equals(e.get("event"))));
		Map<String, String> event = game.server.requestsFor("SdkEventLogForParam").stream()
				.filter(e -> "logout_twice_operation".equals(e.get("event"))).findFirst().get();
		assertEquals(userId, event.get("user_id"));
		assertEquals("10001", event.get("role_id"));
		assertEquals("一区", event.get("server_name"));
		assertEquals("4", event.get("ext1"));
	}
}
