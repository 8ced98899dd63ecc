/*
 * Checks small rules the SDK rests on, each test standing alone. It covers the order and content
 * of dkmHttp callbacks for a refused login and for a stopped server, how AppUtil keeps saved
 * accounts, CacheControl header parsing and VerifyUtil's phone check. Calls turns each callback
 * into a string, so a whole sequence can be compared at once.
 */
package cc.sylerel.framework.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.dkmhttp.CacheControl;
import cc.sylerel.openapi.DemoGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the SDK server's replies, the saved accounts, cache headers, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/** Records what a request's callback got, in order. */
	private static class Calls implements dkmHttp.HttpCallback {
		/**
		 * Each call in the order it came; a message is stored as message: followed by its text.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * The reply last passed to onFail. It stays null when onFail gets null.
		 */
		JSONObject fail;

		@Override public void onSuccess(JSONObject data) { calls.add("success"); }
		@Override public void onFail(JSONObject response) { calls.add("fail"); fail = response; }
		@Override public void onMessage(String info) { calls.add("message:" + info); }
		@Override public void onComplete() { calls.add("complete"); }
	}

	@Test
	public void aRefusalGivesTheWholeReplyThenTheMessageAndAnUnreachableServerGivesNull() throws Exception {
		DemoGame game = new DemoGame();
		// The request base comes from PlatformConfig, the same address DemoGame started its server
		// at.
		AkSDKConfig.AK_URL = PlatformConfig.getInstance().getData("AK_URL", "");
		Calls refused = new Calls();
		dkmHttp.SdkUserLogin("nobody01", "secret01", refused);
		DemoGame.waitFor(() -> refused.calls.contains("complete"));
		// A refusal still runs fail, then the reply's message, then complete. Code 102 is read
		// from the same object onFail received.
		assertEquals("[fail, message:用户不存在, complete]", refused.calls.toString());
		assertEquals(102, refused.fail.getInt("code"));

		// With the server stopped, the message is a network one and onFail gets null, as the
		// assertNull below shows.
		game.server.stop();
		Calls unreachable = new Calls();
		dkmHttp.SdkGuestLogin(unreachable);
		DemoGame.waitFor(() -> unreachable.calls.contains("complete"));
		assertEquals("[fail, message:网络连接失败，请稍后再试, complete]", unreachable.calls.toString());
		assertNull(unreachable.fail);
	}

	@Test
	public void savedAccountsKeepOneEntryAUserNewestFirst() throws Exception {
		new DemoGame();
		AppUtil.saveDatatoFile(new UserData("1", "first01", "first01", "p1", "t", "s1", "1", true, "1"));
		AppUtil.saveDatatoFile(new UserData("2", "second02", "second02", "p2", "t", "s2", "2", true, "1"));
		// Saving user 1 again with password p3 replaces its entry and moves it ahead of user 2.
		// Two entries remain, newest first.
		AppUtil.saveDatatoFile(new UserData("1", "first01", "first01", "p3", "t", "s3", "3", true, "1"));
		List<UserData> users = AppUtil.getAllUserData(cc.sylerel.framework.utils.x.app());
		assertEquals(2, users.size());
		assertEquals("p3", users.get(0).getPassword());
		assertEquals("second02", users.get(1).getUserName());
		AppUtil.deleteDataFile(users.get(0));
		// With the newest deleted, getUserData gives second02, the only entry left.
		assertEquals("second02", AppUtil.getUserData().getUserName());
	}

	@Test
	public void cacheControlGivesMaxAgeOrNoneAndNoStore() {
		// max-age is taken out of a directive list, 30 here; a null header gives -1.
		assertEquals(30, CacheControl.parse("public, max-age=30").maxAgeSeconds());
		assertEquals(-1, CacheControl.parse(null).maxAgeSeconds());
		// no-cache counts as noStore, while a bare max-age does not.
		assertTrue(CacheControl.parse("no-cache").noStore());
		assertFalse(CacheControl.parse("max-age=5").noStore());
	}

	@Test
	public void aPhoneNumberIsElevenDigitsStartingWithOne() {
		// 11 digits starting with 1 pass. The next cases fail on the first digit (2), on length
		// (10 digits) and on null.
		assertTrue(VerifyUtil.isPhone("13800000000"));
		assertFalse(VerifyUtil.isPhone("23800000000"));
		assertFalse(VerifyUtil.isPhone("1380000000"));
		assertFalse(VerifyUtil.isPhone(null));
	}
}
